/*
 * Loads the museum and creates the dialog helper on a bare Activity. It shows exhibition 11 and
 * reads the text views of the latest dialog, then closes it through its close button. It then
 * shows exhibition 12 and checks the same Dialog object again. That second check only passes if
 * showDialog refills and reuses one dialog rather than creating another.
 */
package com.alnemex.szczecinek.MuseumWelcomeScreen;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionDescriptionDialogTest extends ServerTestBase {

    /**
     * Throws ClassCastException if the id does not name a TextView in the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showDialogFillsTheExhibitionAndCloseDismissesIt() throws Exception {
        loadMuseum();
        ExhibitionDescriptionDialog description = new ExhibitionDescriptionDialog(Robolectric.buildActivity(Activity.class).setup().get());
        description.showDialog(storedExhibition(11), null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(description.isShow());
        assertEquals("History of the town", text(dialog, R.id.exhibitionName));
        // The expected type text is read from the string resource, so the check holds in any
        // locale.
        assertEquals(dialog.getContext().getString(R.string.Permanent_exhibition), text(dialog, R.id.exhibitionType));
        // trim ignores whitespace before and after the shown description.
        assertEquals("Eight centuries of Szczecinek history.", text(dialog, R.id.exhibitionInfoTextView).trim());
        assertEquals("4.2", text(dialog, R.id.averageGradeValue));
        assertEquals("0", text(dialog, R.id.userGradeValue));
        dialog.findViewById(R.id.closeDialog).performClick();
        assertFalse(description.isShow());

        // dialog is not fetched again here, so the name check below reads the dialog first shown.
        description.showDialog(storedExhibition(12), null);
        assertTrue(description.isShow());
        assertEquals("Birds of the Lakeland", text(dialog, R.id.exhibitionName));
    }
}

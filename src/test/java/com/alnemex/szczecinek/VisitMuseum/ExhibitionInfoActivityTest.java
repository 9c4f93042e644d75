/*
 * Tests the exhibition info screen. It shows the stored row named by the exhibitionID extra, with
 * its type, text and grades, and Sightsee starts VisitMuseum and finishes the screen. After
 * recreation it keeps its exhibition, and an exhibition no longer stored is shown from the
 * Exhibition in the e extra.
 */
package com.alnemex.szczecinek.VisitMuseum;

import android.content.Intent;
import android.widget.TextView;

import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionInfoActivityTest extends ServerTestBase {

    private static String text(ExhibitionInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredExhibitionAndSightseeOpensTheVisit() throws Exception {
        loadMuseum();
        // The stored row of "exhibitionID" is shown, whatever exhibition "e" carries.
        Intent intent = new Intent(context(), ExhibitionInfoActivity.class)
                .putExtra("e", storedExhibition(11)).putExtra("exhibitionID", 12);
        ExhibitionInfoActivity info = Robolectric.buildActivity(ExhibitionInfoActivity.class, intent).setup().get();

        assertEquals("Birds of the Lakeland", text(info, R.id.exhibitionName));
        assertEquals(info.getString(R.string.temporary_exhibition), text(info, R.id.exhibitionType));
        assertEquals("A temporary exhibition about lake birds.", text(info, R.id.exhibitionInfoTextView).trim());
        // Grades are checked as shown text: the average as 3.8, and no user grade as 0.
        assertEquals("3.8", text(info, R.id.averageGradeValue));
        assertEquals("0", text(info, R.id.userGradeValue));

        // Sightsee must both start the visit and finish this screen.
        info.findViewById(R.id.sightseeButton).performClick();
        Intent visit = shadowOf(info).getNextStartedActivity();
        assertEquals(VisitMuseum.class.getName(), visit.getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsItsExhibitionAndOneNotStoredIsShownFromTheIntent() throws Exception {
        loadMuseum();
        Exhibition history = storedExhibition(11);
        Intent intent = new Intent(context(), ExhibitionInfoActivity.class).putExtra("e", history);
        ActivityController<ExhibitionInfoActivity> info = Robolectric.buildActivity(ExhibitionInfoActivity.class, intent).setup();
        // recreate runs the destroy-and-create cycle of a configuration change, so the exhibition
        // must come back after the activity is rebuilt.
        info.recreate();
        assertEquals("History of the town", text(info.get(), R.id.exhibitionName));

        // With the row deleted, the second screen can only take the name from the Exhibition
        // carried in the e extra.
        db().getExhibitionDAO().delete(history);
        ExhibitionInfoActivity uncached = Robolectric.buildActivity(ExhibitionInfoActivity.class, intent).setup().get();
        assertEquals("History of the town", text(uncached, R.id.exhibitionName));
    }
}

/*
 * Tests the Settings screen on a Polish device. Choosing the second language saves its list
 * position, sets the default locale to en-US, stores the en-US museum and restarts Settings as a
 * new task. Each click on the headset row flips both its checkbox and the saved preference.
 */
package com.alnemex.szczecinek.SettingsDrawer.Settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the pl-rPL qualifier the language dialog opens with item 0 checked, so clicking item 1 is a
 * real change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl-rPL")
public class SettingsTest extends ServerTestBase {

    @Test
    public void choosingEnglishSwitchesLocaleStoresTheEnglishMuseumAndRestarts() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.chooseLanguageItem).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);

        assertEquals(1, PreferenceHelper.getIntPreferences(context(), PreferenceHelper.LANGUAGE_LIST_POSITION));
        assertEquals(new Locale("en", "US"), Locale.getDefault());
        // The museum in the new language arrives asynchronously; exactly one Museum row must
        // exist, and it must carry the en-US language.
        waitFor(() -> count(Museum.class) == 1);
        assertEquals(1, db().getMuseumDAO().queryForEq("language", "en-US").size());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.class.getName(), restart.getComponent().getClassName());
        // Flags are compared whole, so any flag added beside these two fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void headsetItemTogglesAndSavesTheSetting() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        CheckBox headset = settings.findViewById(R.id.headsetRequiredCheckBox);
        assertTrue(headset.isChecked());

        // The click goes to the row, not to the checkbox, and must flip both the box and the
        // stored boolean.
        settings.findViewById(R.id.headsetRequiredItem).performClick();
        assertFalse(headset.isChecked());
        assertFalse(PreferenceHelper.getBooleanPreferences(context(), PreferenceHelper.HEADSET));
        settings.findViewById(R.id.headsetRequiredItem).performClick();
        assertTrue(PreferenceHelper.getBooleanPreferences(context(), PreferenceHelper.HEADSET));
    }
}

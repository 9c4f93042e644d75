/*
 * Builds MainActivity against the stub, clicks its buttons, and reads each started intent from the
 * activity's shadow. After loadMuseum, the spinner must list the two active exhibitions. Each
 * button must open its screen, and exit must clear the task. With nothing stored, enter opens
 * nothing. Creating the screen fetches events and must save three MuseumEvent rows and a counter
 * of 2. A drawer tap followed by pause must send a log envelope that the stub writes to the test's
 * log file.
 */
package com.alnemex.szczecinek.MainScreen;

import android.content.Intent;
import android.widget.Spinner;

import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.MuseumEvent;
import com.alnemex.szczecinek.ExitActivity;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;
import com.alnemex.szczecinek.SettingsDrawer.Info.InfoActivity;
import com.alnemex.szczecinek.SettingsDrawer.News.News;
import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.szczecinek.VisitMuseum.ExhibitionInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    /**
     * performClick runs the listener synchronously; the result is the intent it started, or null
     * if it started none, and reading it removes it from the shadow.
     */
    private static Intent clickAndGetStarted(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void spinnerHoldsActiveExhibitionsAndButtonsOpenTheirScreens() {
        loadMuseum();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner exhibitions = main.findViewById(R.id.exhibitions);
        // The adapter items are exhibition names, in the order the two are compared below.
        assertEquals(2, exhibitions.getAdapter().getCount());
        assertEquals("History of the town", exhibitions.getAdapter().getItem(0));
        assertEquals("Birds of the Lakeland", exhibitions.getAdapter().getItem(1));

        // Selects "Birds of the Lakeland", the item whose source_id is 12, and idles so the
        // selection listener runs before enter is clicked.
        exhibitions.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent enter = clickAndGetStarted(main, R.id.enter_btn);
        assertEquals(ExhibitionInfoActivity.class.getName(), enter.getComponent().getClassName());
        // The chosen Exhibition travels as the parcelable extra "e".
        assertEquals(12, enter.<Exhibition>getParcelableExtra("e").getSource_id());
        assertEquals(InfoActivity.class.getName(), clickAndGetStarted(main, R.id.information_btn).getComponent().getClassName());
        assertEquals(News.class.getName(), clickAndGetStarted(main, R.id.news_btn).getComponent().getClassName());
        assertEquals(UpcomingEventsActivity.class.getName(), clickAndGetStarted(main, R.id.upcoming_events_btn).getComponent().getClassName());

        Intent exit = clickAndGetStarted(main, R.id.exit);
        // The comparison uses equality, so the intent must carry these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags());
        // Building ExitActivity with that intent must leave it finishing once setup returns.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void enterWithNoStoredExhibitionOpensNothing() {
        // loadMuseum is not called, so the database holds no exhibition for enter to open.
        assertNull(clickAndGetStarted(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.enter_btn));
    }

    @Test
    public void eventsFromTheServerAreStoredAndCounted() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The counter is saved before the last-call time, so both are waited for.
        waitFor(() -> PreferenceHelper.getEventCounter(context()) == 2
                && Long.parseLong(PreferenceHelper.getUpcomingEventLastCall(context())) > 0);
        // Three events are stored while the counter reads 2, so the row count and the counter are
        // checked separately.
        assertEquals(3, count(MuseumEvent.class));
    }

    @Test
    public void pauseAfterADrawerTapSendsTheScreensLogs() throws Exception {
        // The controller is kept so pause can be driven after the tap.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get().findViewById(R.id.settingsDrawer));
        main.pause();

        // The queue is cleared once the server has answered, after it wrote the envelope.
        waitFor(() -> main.get().logList.getData().isEmpty());
        // Each line of the log file is one envelope; the JSON is matched as substrings with no
        // spaces around the colons.
        String envelope = receivedLogs().get(0);
        assertTrue(envelope, envelope.contains("\"target_action\":\"museumListScreen\""));
        assertTrue(envelope, envelope.contains("\"source_action\":\"settingsDrawerButtonClick\""));
    }
}

/*
 * Opens News and UpcomingEventsActivity with Robolectric, taps their toolbar buttons with
 * ServerTestBase.tap, and reads each started intent from the activity's shadow. The first test
 * checks that a saved counter of 2 shows as the badge text. It also checks that each button opens
 * its screen, with the events intent carrying museum 652, and that back finishes the screen. The
 * second test checks that without a saved counter the events intent has no museumID, and that the
 * events button starts nothing on the events screen itself.
 */
package com.alnemex.szczecinek.HandlersAndHelpers;

import android.content.Intent;
import android.widget.TextView;

import com.alnemex.szczecinek.QrScanner.QrScanner;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;
import com.alnemex.szczecinek.SettingsDrawer.News.News;
import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopButtonToolbarHandlerTest extends ServerTestBase {

    @Test
    public void badgeShowsTheStoredCountAndButtonsOpenTheirScreens() {
        PreferenceHelper.saveEventCounter(context(), 2);
        // The wifi time is kept apart from the counter.
        PreferenceHelper.saveWifiTimestamp(context(), 1500L);
        News news = Robolectric.buildActivity(News.class).setup().get();
        // The badge shows the saved count as its decimal string.
        assertEquals("2", ((TextView) news.findViewById(R.id.upcoming_eventsBadge)).getText().toString());

        tap(news.findViewById(R.id.upcomingEventButton));
        // getNextStartedActivity removes the intent it returns, so each later read sees only what
        // the next tap started.
        Intent events = shadowOf(news).getNextStartedActivity();
        assertEquals(UpcomingEventsActivity.class.getName(), events.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison instead of passing by chance.
        assertEquals(652, events.getIntExtra("museumID", -1));
        tap(news.findViewById(R.id.qrScannerButton));
        assertEquals(QrScanner.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        tap(news.findViewById(R.id.backButton));
        assertTrue(news.isFinishing());
    }

    @Test
    public void eventsButtonSendsNoMuseumWithoutEventsAndDoesNothingOnTheEventsScreen() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        tap(news.findViewById(R.id.upcomingEventButton));
        // No counter was saved in this test, and the intent is then expected to have no museumID
        // extra at all.
        assertFalse(shadowOf(news).getNextStartedActivity().hasExtra("museumID"));

        UpcomingEventsActivity events = Robolectric.buildActivity(UpcomingEventsActivity.class).setup().get();
        tap(events.findViewById(R.id.upcomingEventButton));
        // null means the tap started no activity.
        assertEquals(null, shadowOf(events).getNextStartedActivity());
    }
}

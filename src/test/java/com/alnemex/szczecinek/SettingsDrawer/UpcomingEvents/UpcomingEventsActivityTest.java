/*
 * Tests the upcoming-events screen. A refresh fills the expandable list from the server and stores
 * the events, and the adapter's group and child views show them and collapse. A reopened screen
 * lists the stored events at once, and a refresh against a stopped server only turns the spinner
 * off. It also feeds an adapter built on an empty list to check that it grows past that size.
 */
package com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alnemex.szczecinek.Database.Model.MuseumEvent;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpcomingEventsActivityTest extends ServerTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ExpandableListView list(UpcomingEventsActivity events) {
        return events.findViewById(R.id.notificationList);
    }

    @Test
    public void pullToRefreshListsTheEventsWhichExpandAndCollapse() {
        UpcomingEventsActivity events = Robolectric.buildActivity(UpcomingEventsActivity.class).setup().get();
        assertEquals(0, list(events).getExpandableListAdapter().getGroupCount());
        // onRefresh is called directly, in place of a swipe, and the groups appear asynchronously.
        events.onRefresh();
        waitFor(() -> list(events).getExpandableListAdapter().getGroupCount() == 2);
        // Three events are stored but two groups are listed, so the list leaves one stored event
        // out.
        assertEquals(3, count(MuseumEvent.class));

        ExpandableListView list = list(events);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View night = adapter.getGroupView(0, false, null, list);
        assertEquals("Night at the museum", text(night, R.id.eventName));
        assertEquals("06/02/2027", text(night, R.id.date));
        String summary = text(night, R.id.shortDescription);
        // The short description must begin with the opening sentence and stay under 120
        // characters; the summary itself is the failure message.
        assertTrue(summary, summary.startsWith("Night at the museum at the Regional Museum.") && summary.length() < 120);

        list.expandGroup(0);
        View content = adapter.getChildView(0, 0, true, null, list);
        assertEquals("06/02/2027 - 07/02/2027", text(content, R.id.dateRange));
        assertTrue(text(content, R.id.fullDescription).contains("please sign up in advance"));
        assertEquals("https://muzeum.szczecinek.example/events/301", text(content, R.id.linkDescription));
        // A group drawn as expanded hides its short description with INVISIBLE, which, unlike
        // GONE, keeps its space in the layout.
        assertEquals(View.INVISIBLE, adapter.getGroupView(0, true, null, list).findViewById(R.id.shortDescription).getVisibility());
        content.findViewById(R.id.upIndicator).performClick();
        assertFalse(list.isGroupExpanded(0));
        // An event with no end time shows its start date alone.
        assertEquals("14/03/2027", text(adapter.getChildView(1, 0, true, null, list), R.id.dateRange));

        UpcomingEventsActivity reopened = Robolectric.buildActivity(UpcomingEventsActivity.class).setup().get();
        // The new screen lists both events with no onRefresh, so it reads what the earlier refresh
        // stored.
        assertEquals(2, list(reopened).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndAnAdapterTakesMoreEventsThanItBeganWith() {
        UpcomingEventsActivity events = Robolectric.buildActivity(UpcomingEventsActivity.class).setup().get();
        events.onRefresh();
        waitFor(() -> list(events).getExpandableListAdapter().getGroupCount() == 2);
        SwipeRefreshLayout swipe = events.findViewById(R.id.swipe_refresh_layout);
        // The spinner is switched on by hand so that the failed refresh has something to switch
        // off.
        swipe.setRefreshing(true);
        server.stop();
        events.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, list(events).getExpandableListAdapter().getGroupCount());

        // Built on an empty list and given the events afterwards, the adapter must still hand out
        // group 1. Drawn expanded after onGroupExpanded(1), that group hides its short
        // description.
        UpcomingEventsAdapter adapter = new UpcomingEventsAdapter(events, new ArrayList<>());
        adapter.addAll(events.museumNotificationList);
        adapter.onGroupExpanded(1);
        View birds = adapter.getGroupView(1, true, null, list(events));
        assertEquals(View.INVISIBLE, birds.findViewById(R.id.shortDescription).getVisibility());
    }
}

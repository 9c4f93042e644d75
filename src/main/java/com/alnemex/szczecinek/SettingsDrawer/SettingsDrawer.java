/*
 * Builds a hidden list of four screens and lays it over the given root view, below the toolbar.
 * Entry names and target screens are two arrays read by the same index, so the tapped position
 * picks the screen to start. openAndCollapseDrawerList toggles the list's visibility, and tapping
 * an entry hides the list before starting that screen.
 */
package com.alnemex.szczecinek.SettingsDrawer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.SettingsDrawer.Info.InfoActivity;
import com.alnemex.szczecinek.SettingsDrawer.News.News;
import com.alnemex.szczecinek.SettingsDrawer.Settings.Settings;
import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;

/**
 * The settings drawer: a list of the drawer's screens laid over the given root view, below the
 * toolbar. It starts hidden; openAndCollapseDrawerList shows or hides it, and tapping an entry
 * opens that screen and hides the list.
 */
public class SettingsDrawer {

    /**
     * Must stay in the same order and length as ENTRY_SCREENS: the name at index i opens the
     * screen at index i.
     */
    private static final int[] ENTRY_NAMES = {R.string.information, R.string.title_activity_news,
            R.string.title_activity_museum_event, R.string.settings};
    private static final Class<?>[] ENTRY_SCREENS = {InfoActivity.class, News.class,
            UpcomingEventsActivity.class, Settings.class};
    /**
     * Space in dp left above the list so it starts below the toolbar.
     */
    private static final int TOP_MARGIN_DP = 64;

    /**
     * The only state: the list's visibility is all that opening and closing changes.
     */
    private final ListView drawerList;

    public SettingsDrawer(View root, final Activity activity) {
        String[] names = new String[ENTRY_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = activity.getString(ENTRY_NAMES[i]);
        }
        // Names are read from resources once, so they stay in the language that was active when
        // the drawer was built.
        drawerList = new ListView(activity);
        drawerList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        drawerList.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundColor));
        // Starts hidden; the first call to openAndCollapseDrawerList shows it.
        drawerList.setVisibility(View.GONE);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hidden first, so the list is already closed when the user comes back to this
                // screen.
                drawerList.setVisibility(View.GONE);
                // The adapter lists the names in the same order as ENTRY_SCREENS, so position 1
                // starts News.
                activity.startActivity(new Intent(activity, ENTRY_SCREENS[position]));
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The 64 dp margin is turned into pixels by Settings.pxFromDp; root must be a ViewGroup,
        // and these FrameLayout params give the top gravity and margin their effect under a
        // FrameLayout parent.
        params.topMargin = (int) Settings.pxFromDp(activity, TOP_MARGIN_DP);
        ((ViewGroup) root).addView(drawerList, params);
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, counts as closed and makes the list
     * visible.
     */
    public void openAndCollapseDrawerList() {
        drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

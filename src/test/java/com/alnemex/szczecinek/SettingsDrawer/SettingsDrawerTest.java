/*
 * Tests the settings drawer, a ListView laid over the screen's content. On the main screen its
 * button shows it, and its fourth entry starts Settings and hides it again. On News the toolbar
 * button shows and hides it on alternate taps.
 */
package com.alnemex.szczecinek.SettingsDrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnemex.szczecinek.MainScreen.MainActivity;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.ServerTestBase;
import com.alnemex.szczecinek.SettingsDrawer.News.News;
import com.alnemex.szczecinek.SettingsDrawer.Settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest extends ServerTestBase {

    /**
     * The drawer's list is the last view laid over the screen's content.
     */
    private static ListView drawerList(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child of the content frame and casts it, so a view of another type added
        // after the drawer would make this throw ClassCastException.
        return (ListView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void mainScreenButtonOpensTheDrawerAndSettingsEntryStartsSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = drawerList(main);
        assertEquals(View.GONE, list.getVisibility());

        tap(main.findViewById(R.id.settingsDrawer));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(main.getString(R.string.settings), list.getAdapter().getItem(3));
        // Position 3 with id 3 is the entry just checked to read Settings; the view argument is
        // left null.
        list.performItemClick(null, 3, 3);

        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Choosing an entry must also hide the drawer, not only start the screen.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void toolbarButtonOpensTheDrawerAndASecondTapCollapsesIt() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        ListView list = drawerList(news);

        tap(news.findViewById(R.id.settingsDrawer));
        assertEquals(View.VISIBLE, list.getVisibility());
        tap(news.findViewById(R.id.settingsDrawer));
        assertEquals(View.GONE, list.getVisibility());
    }
}

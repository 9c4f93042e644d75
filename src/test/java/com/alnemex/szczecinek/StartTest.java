/*
 * Tests the splash screen Start. It stores the museum with its exhibitions and phones and opens
 * the main screen after a delay, and it holds that start while paused. It shows an update-or-close
 * dialog when isActual is false, leads on offline from a stored museum, and stays put with a toast
 * when the server fails and nothing is stored. Main-looper time moves only through idleFor and
 * idle, so delayed posts run only when a test lets them.
 */
package com.alnemex.szczecinek;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.Phones;
import com.alnemex.szczecinek.MainScreen.MainActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    @Test
    public void splashStoresTheMuseumAndOpensTheMainScreen() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> count(Museum.class) == 1);

        assertEquals(3, count(Exhibition.class));
        assertEquals(2, count(Phones.class));
        assertEquals("Regional Museum in Szczecinek",
                db().getMuseumDAO().queryForEq("source_id", 652).get(0).getName());
        // Advancing the main looper by 1500 ms, with no real wait, runs the delayed start of the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftBeforeTheMuseumLoadsOpensTheMainScreenOnlyOnReturn() {
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup().pause();
        waitFor(() -> count(Museum.class) == 1);
        // While paused, even 3000 ms start nothing; after resume, another 1500 ms do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(start.get()).getNextStartedActivity());

        start.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differentStoreVersionAsksToUpdateOrClose() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // What checkVersion sets when the store's version differs from versionName.
        start.isActual = false;
        waitFor(() -> count(Museum.class) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(start.alert.isShowing());

        start.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted to the main thread before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.alnemex.szczecinek", shadowOf(start).getNextStartedActivity().getDataString());
        start.alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Closing the dialog still opens the main screen and finishes the splash.
        assertTrue(start.isFinishing());
    }

    @Test
    public void cachedMuseumOpensTheMainScreenOfflineAndAReloadReplacesOldPhones() throws Exception {
        // A phone row with id 9 for museum 652 is stored first; Gson's lenient parsing accepts the
        // unquoted keys and single quotes. After the load only the server's two phones remain, so
        // the reload replaces the museum's old phones rather than adding to them.
        db().getPhonesDAO().create(new Gson().fromJson("{id: 9, museum_id: 652, number: '+48 1'}", Phones.class));
        loadMuseum();
        assertEquals(2, count(Phones.class));

        server.stop();
        // A null active network makes the app see no connection. It shows that toast and still
        // opens the main screen from the stored museum.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Start offline = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(ShadowToast.showedToast(offline.getString(R.string.no_connection_enable_wifi)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failingServerWithNoMuseumShowsServerDownAndStays() {
        server.stop();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(start.getString(R.string.server_down_explanation), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // With no museum stored, nothing is started even after the delay.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}

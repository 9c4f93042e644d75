package com.alnemex.szczecinek;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.alnemex.szczecinek.ApiHandlers.ApiClient;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.MuseumApiStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own museum API stand-in, with ApiClient pointed at it, a log file of
 * its own and a fresh database helper.
 */
public abstract class ServerTestBase {

    protected static final String ANDROID_ID = "0123456789abcdef";

    protected MuseumApiStub server;
    protected File logFile;

    @Before
    public void startServer() throws IOException {
        OpenHelperManager.setHelper(null);
        // A device has an ANDROID_ID; Robolectric's is empty until set.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        logFile = File.createTempFile("stub-api-log", ".jsonl");
        logFile.deleteOnExit();
        server = new MuseumApiStub(new File("stubs/server"), logFile, 0);
        System.setProperty(ApiClient.BASE_URL_SETTING, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ORMDatabaseHelper db() {
        return OpenHelperManager.getHelper(context(), ORMDatabaseHelper.class);
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T> long count(Class<T> table) {
        try {
            return db().getDao(table).countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the splash store museum 652, its phones and exhibitions from the server.
     */
    protected static void loadMuseum() {
        Robolectric.buildActivity(Start.class).setup();
        waitFor(() -> count(Museum.class) == 1);
    }

    protected static Exhibition storedExhibition(int sourceId) throws java.sql.SQLException {
        return db().getExhibitionDAO().queryBuilder().where().eq("source_id", sourceId)
                .and().eq("language", "en-US").queryForFirst();
    }

    /**
     * A finger put down on the view and lifted.
     */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The log envelopes the server received, one JSON text each.
     */
    protected List<String> receivedLogs() throws IOException {
        return Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
    }
}

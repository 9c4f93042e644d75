package com.alnemex.szczecinek;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;


import com.alnemex.szczecinek.ApiHandlers.ApiClient;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.MuseumApiStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own museum API stand-in, with ApiClient pointed at it and a fresh
 * database helper.
 */
public abstract class ServerTestBase {

    protected static final String ANDROID_ID = "0123456789abcdef";

    protected MuseumApiStub server;

    @Before
    public void startServer() throws IOException {
        OpenHelperManager.setHelper(null);
        // A device has an ANDROID_ID; Robolectric's is empty until set.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        server = MuseumApiStub.start();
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
}

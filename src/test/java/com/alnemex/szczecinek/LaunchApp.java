/*
 * Drives the launch by hand through Robolectric activity controllers and the paused main looper,
 * so timers posted by the splash run only as the loop advances the clock. Each polling round moves
 * looper time 250 ms forward and sleeps 50 ms of real time, so network threads outside the looper
 * can reach the stub. At most 40 rounds are run, which is up to 10 s of looper time. The splash is
 * paused before the next screen is set up and is stopped and destroyed after it, in Android's
 * order for switching activities.
 */
package com.alnemex.szczecinek;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.alnemex.szczecinek.ApiHandlers.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stub.MuseumApiStub;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: the museum API stand-in is started
 * and ApiClient pointed at it, the manifest's launcher activity is launched, the screen it opens
 * next is started in its place, and PNGs of both screens are written to target/screenshots.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws IOException {
        MuseumApiStub server = MuseumApiStub.start(0);
        try {
            System.setProperty(ApiClient.BASE_URL_SETTING, server.url());
            // Robolectric leaves ANDROID_ID empty until it is set, so a fixed value is stored
            // before any activity is created.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "launch-app-installation");

            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityController<? extends Activity> splash = launch(launcher);
            Intent next = null;
            // The loop ends early as soon as the splash has started an activity; 40 rounds without
            // one trips the assertion below.
            for (int i = 0; i < 40 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                sleep();
                next = shadowOf(splash.get()).getNextStartedActivity();
                // Only the first round writes the splash image, so each run produces one
                // splash.png.
                if (i == 0) {
                    screenshot(splash.get(), "splash");
                }
            }
            assertNotNull("the splash opened no screen", next);

            splash.pause();
            // Robolectric records the started intent but does not create that activity, so it is
            // built here from the same intent.
            ActivityController<? extends Activity> main = launch(next);
            splash.stop().destroy();
            // idle() runs only tasks already due and does not advance the clock; the 20 real
            // sleeps add about 1 s for network replies to arrive.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            screenshot(main.get(), "main");
        } finally {
            server.stop();
        }
    }

    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            // The class named by the intent's component is loaded; if it is not an Activity,
            // asSubclass throws ClassCastException, which is not caught here.
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activity, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, mkdirs creates target/screenshots when it
        // is missing, and a file with the same name is overwritten on each run.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }

    private static void sleep() {
        try {
            // Real time, unlike the looper clock, is what background threads need in order to
            // progress; an interrupt is turned into a test failure.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

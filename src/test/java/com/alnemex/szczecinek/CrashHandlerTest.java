/*
 * Sets a recording default handler and creates the Start activity twice. It then sends an
 * exception to whatever default handler is installed afterwards. The recorder must receive that
 * exception exactly once, so whatever Start installs has to pass crashes on to the handler it
 * found, without chaining again on a second creation.
 */
package com.alnemex.szczecinek;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionsReachTheHandlerInstalledBeforeStart() {
        List<Throwable> received = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> received.add(e));
        Robolectric.buildActivity(Start.class).create();
        Robolectric.buildActivity(Start.class).create();

        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // A count of exactly 1 also fails if the recorder was reached twice through a doubled
        // chain.
        assertEquals(1, received.size());
        assertEquals(crash, received.get(0));
    }
}

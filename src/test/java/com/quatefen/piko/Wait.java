package com.quatefen.piko;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Lets the AsyncTasks' real threads and the main looper run until a condition holds. */
public class Wait {

    public static void until(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Runs posted main-looper work, such as AsyncTask results, then sleeps so background
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

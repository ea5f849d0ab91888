/*
 * Checks MainActivity's services and navigation. Setup must start both background services, each
 * of the three buttons must start its own screen, and an exit intent must stop the services and
 * finish the activity. Robolectric only records started and stopped services and activities, so
 * the test drains those queues and compares class names. Singletons are reset on both sides of the
 * test.
 */
package com.quatefen.piko.activities;

import android.content.Intent;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.app.R;
import com.quatefen.piko.services.LogdatenDownloadService;
import com.quatefen.piko.services.WechselrichterBroadcastService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before and after the test, so singleton state from other tests cannot reach it and none
     * is left behind.
     */
    @Before
    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    @Test
    public void buttonsOpenTheirScreensAndExitStopsTheServices() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        Set<String> started = new HashSet<>();
        Intent service;
        // Drains every recorded service start into a set, because the order of the starts is not
        // asserted.
        while ((service = shadow.getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(WechselrichterBroadcastService.class.getName()));
        assertTrue(started.contains(LogdatenDownloadService.class.getName()));

        // The next started activity is read right after each click, so each intent is matched to
        // the button that produced it.
        activity.findViewById(R.id.splash_button_live).performClick();
        assertEquals(LiveViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.splash_button_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.splash_button_contact).performClick();
        assertEquals(ContactFormActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // newIntent hands the intent to the running activity as onNewIntent. EXTRA_FLAG_EXIT set
        // to true is the signal to exit.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra(MainActivity.EXTRA_FLAG_EXIT, true));
        Set<String> stopped = new HashSet<>();
        while ((service = shadow.getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        assertTrue(stopped.contains(WechselrichterBroadcastService.class.getName()));
        assertTrue(stopped.contains(LogdatenDownloadService.class.getName()));
        // Only finishing is checked; the test never destroys the activity.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs the live-data screens against HTTP servers from InverterStandIn and one demo inverter, with
 * the broadcast service driven through Robolectric controllers. storePlant and storeInverter fill
 * the configuration database first. The test then starts MainActivity, builds the service from the
 * intent it started, and opens LiveViewActivity and each detail screen through the touch areas of
 * LiveView. Every activity controller is added to screens, so a final pass can pause, resume and
 * compare each of them. waitForTexts and texts read what is on screen by walking the view tree for
 * TextView text.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.app.R;
import com.quatefen.piko.drawing.LiveView;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.services.WechselrichterBroadcastService;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.InverterStandIn;

/**
 * From MainActivity's live button, the live view gets the
 * broadcast of the running WechselrichterBroadcastService for a DXS and an SCB inverter (the
 * inverter stand-in) and a demo inverter; each quadrant opens its detail screen; share writes
 * share.png; every screen, paused and resumed, still takes broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveViewJobTest {

    /**
     * Holds every InverterStandIn that storeInverter creates, so stop can shut each one down after
     * the test.
     */
    private final List<InverterStandIn> standIns = new ArrayList<>();
    /**
     * Holds the controllers of LiveViewActivity and of each detail screen in the order they were
     * opened; index 0 is the live view.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ConfigurationDatabaseHelper db;

    @Before
    public void freshSingletons() throws Exception {
        Singletons.reset();
        // Fetched after the reset, so it refers to this test's fresh instance.
        db = ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        Singletons.reset();
        // Each server is stopped after the reset; @After runs even when the test has failed.
        for (InverterStandIn standIn : standIns) standIn.stop();
    }

    /**
     * Stores a Wechselrichter on the given plant and returns its primary key. A null kind makes a
     * demo inverter with no server; any other kind starts an InverterStandIn of that kind to serve
     * HTTP.
     */
    private int storeInverter(String name, int plant, String kind) throws Exception {
        Wechselrichter wr = new Wechselrichter();
        wr.setName(name);
        wr.setAnlagePrimaryKey(plant);
        wr.setHostname("127.0.0.1");
        if (kind == null) {
            wr.setDemoWr(true);
        } else {
            InverterStandIn standIn = new InverterStandIn(kind, null);
            standIns.add(standIn);
            // Of the ports returned by start, only the first is used, as the HTTP port the app
            // polls.
            wr.setHttpPort(standIn.start(0, 0)[0]);
            // Binding port 0 and closing the socket at once yields a port number with nothing
            // listening on it, so a communication port is set but cannot be reached.
            try (ServerSocket closed = new ServerSocket(0)) {
                wr.setKommPort(closed.getLocalPort());
            }
            wr.setBenutzername("pvserver");
            wr.setPasswort("pvwr");
        }
        // The cast assumes that the key returned by store fits into an int.
        return (int) db.store(wr);
    }

    private int storePlant(String name) {
        Anlage plant = new Anlage();
        plant.setName(name);
        return (int) db.store(plant);
    }

    @Test(timeout = 180000)
    public void liveViewShowsInvertersDetailsAndShares() throws Exception {
        // Two plants: Dach holds the DXS and SCB inverters and Garage holds only the demo one, so
        // switching plants changes which names appear.
        int dach = storePlant("Dach");
        int garage = storePlant("Garage");
        storeInverter("WR DXS", dach, "dxs");
        storeInverter("WR SCB", dach, "scb");
        storeInverter("WR Demo", garage, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(main).getNextStartedService(); // started first, by MainActivity.onCreate
        assertEquals(WechselrichterBroadcastService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself. Building it from the recorded
        // intent and calling create and startCommand makes its broadcasts begin.
        ServiceController<WechselrichterBroadcastService> broadcasts =
                Robolectric.buildService(WechselrichterBroadcastService.class, service).create().startCommand(0, 0);
        main.findViewById(R.id.splash_button_live).performClick();
        // The live button only records the intent. The activity is built from it, and its
        // controller becomes screens[0].
        screens.add(Robolectric.buildActivity(LiveViewActivity.class, shadowOf(main).getNextStartedActivity()).setup());
        LiveViewActivity live = (LiveViewActivity) screens.get(0).get();

        // the spinner starts on the first plant: its two inverters, each with the stand-in's AC power
        List<String> texts = waitForTexts(live, "WR DXS", "WR SCB");
        // A frequency of 2 means the first plant shows one reading per inverter rather than a
        // single summed value.
        assertEquals(2, Collections.frequency(texts, "2424W"));
        assertFalse(texts.contains("WR Demo"));
        // Data has arrived, so the dialog must already have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog

        // each quadrant opens its screen for that plant; the readings are in stubs/data
        // both batteries discharge (DXS direction flag, SCB's negative P)
        List<String> battery = openQuadrant(live, "BatteryButtonRect", LiveViewBatteryActivity.class);
        assertTrue(battery.contains("78%"));
        assertEquals(2, Collections.frequency(battery, live.getString(R.string.battery_uncharging)));
        assertTrue(openQuadrant(live, "HomeButtonRect", LiveViewHomeActivity.class).contains("736W"));
        List<String> grid = openQuadrant(live, "GridButtonRect", LiveViewGridActivity.class);
        // The grid screen must show both 4848W (2 × 2424) and 1472W (2 × 736).
        assertTrue(grid.contains("4848W") && grid.contains("1472W"));
        assertEquals(2, Collections.frequency(openQuadrant(live, "ModulesButtonRect", LiveViewDcActivity.class), "4554W"));
        List<String> wr = openQuadrant(live, "InverterButtonRect", LiveViewWrActivity.class);
        assertTrue(wr.contains("WR SCB") && wr.contains("4848W"));

        // share writes the diagram as share.png and offers it to a sharing app
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        live.findViewById(R.id.bt_liveview_share).performClick();
        File png = new File(Environment.getExternalStorageDirectory(), "Quatefen Piko App/share.png");
        // A PNG file starts with 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 show that
        // a real PNG was written.
        byte[] head = Files.readAllBytes(png.toPath());
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        Intent chooser = shadowOf(live).getNextStartedActivity();
        // Share starts a chooser; the ACTION_SEND intent is wrapped inside its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // "all plants" is the spinner's last entry; a plant picked then shows its inverters at once
        Spinner spinner = live.findViewById(R.id.toolbar_anlage_spinner);
        // getCount() - 1 picks the last entry. With three inverters stored, all three names must
        // then appear.
        spinner.setSelection(spinner.getCount() - 1);
        waitForTexts(live, "WR DXS", "WR SCB", "WR Demo");
        // Destroying the service stops further broadcasts, so the next plant switch must be drawn
        // from data the screen already holds.
        broadcasts.destroy();
        // Position 1 is the second plant stored, Garage, which holds only the demo inverter.
        spinner.setSelection(1);
        texts = waitForTexts(live, "WR Demo");
        assertFalse(texts.contains("WR DXS") || texts.contains("WR SCB"));

        // each screen, paused and resumed (a dialog over it), still takes the next broadcast: an empty one clears it
        List<List<String>> before = new ArrayList<>();
        // Records each screen's texts, then pauses and resumes it, so a receiver dropped at pause
        // has to be registered again for the test to pass.
        for (ActivityController<? extends Activity> screen : screens) {
            before.add(texts(screen.get().getWindow().getDecorView(), new ArrayList<String>()));
            screen.pause().resume();
        }
        // The service is destroyed, so the test sends an empty status list by hand. Every screen
        // showing data must change in response.
        live.sendBroadcast(new Intent(WechselrichterBroadcastService.BROADCAST_ACTION).putParcelableArrayListExtra(
                WechselrichterBroadcastService.BROADCAST_INTENT_EXTRA_NAME, new ArrayList<WechselrichterStatus>()));
        // Delivers the broadcast on the main looper before the screens are read again.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> stale = new ArrayList<>();
        for (int i = 0; i < screens.size(); i++) {
            // A screen whose texts did not change has not reacted to the broadcast, and its class
            // name is added to stale.
            if (before.get(i).equals(texts(screens.get(i).get().getWindow().getDecorView(), new ArrayList<String>())))
                stale.add(screens.get(i).get().getClass().getSimpleName());
        }
        // Comparing against "[]" makes a failure message list the stale screens by name.
        assertEquals("[]", stale.toString());
    }

    /**
     * Touches the centre of the LiveView RectF field named rectName, builds the detail activity
     * this starts, keeps its controller in screens, and returns its texts once the main looper is
     * idle.
     */
    private List<String> openQuadrant(LiveViewActivity live, String rectName, Class<? extends Activity> screen) throws Exception {
        LiveView liveView = live.findViewById(R.id.liveView);
        // getField finds only public fields, so rectName must name a public RectF field of
        // LiveView.
        RectF rect = (RectF) LiveView.class.getField(rectName).get(liveView);
        // A single ACTION_DOWN at the centre of the rectangle is enough for LiveView to start the
        // detail screen.
        liveView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(screen, intent).setup());
        Activity activity = screens.get(screens.size() - 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** Runs the main looper (the service's 2 s timers) until the screen shows every wanted text; at least 60 s real time. */
    private static List<String> waitForTexts(Activity activity, String... wanted) throws InterruptedException {
        List<String> texts = null;
        // Each round moves looper time forward by 200 ms, 240 s over 1200 rounds, then sleeps 50
        // ms so background threads polling the servers can make progress.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            texts = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
            if (texts.containsAll(Arrays.asList(wanted))) return texts;
            Thread.sleep(50);
        }
        // texts holds the last snapshot taken, so the failure message shows what was on screen.
        fail("live view shows " + texts);
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Walks the view tree depth first, appending each TextView's text to into and returning that
     * list. Buttons and EditTexts are included because they are TextView subclasses.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}

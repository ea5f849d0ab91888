package com.quatefen.piko.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.activities.MainActivity;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import standin.InverterStandIn;

/** The background log download against the inverter stand-in (stubs/data/LogDaten-ba.dat, akt. Zeit 40100000). */
@RunWith(RobolectricTestRunner.class)
public class LogdatenDownloadServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can stop it; it stays null until storeInverter runs.
     */
    private InverterStandIn standIn;

    @Before
    @After
    public void tearDown() throws Exception {
        if (standIn != null) standIn.stop();
        Singletons.reset();
    }

    /** Stores a DXS inverter with history sync (and force-complete) on, pointing at the stand-in. */
    private Wechselrichter storeInverter(String password) throws Exception {
        standIn = new InverterStandIn("dxs", null);
        int httpPort = standIn.start(0, 0)[0];
        Wechselrichter w = new Wechselrichter();
        w.setName("Dach Sued");
        w.setHostname("127.0.0.1");
        w.setHttpPort(httpPort);
        try (ServerSocket s = new ServerSocket(0)) {
            w.setKommPort(s.getLocalPort()); // closed: the DXS API answers
        }
        w.setPasswort(password);
        w.setHistorySync(true);
        w.setHistorySyncForceComplete(true);
        // store returns the new row id; setting it as the primary key lets the log rows and the
        // notification be matched to this inverter.
        w.setPrimaryKey((int) ConfigurationDatabaseHelper.getInstance(ctx).store(w));
        return w;
    }

    /** Advances the service's handler clock by one step and waits for the download it started. */
    private static void runCycle(LogdatenDownloadService service, Duration step) throws InterruptedException {
        // The thread held before advancing the clock; a different object afterwards shows that a
        // new download began.
        LogdatenDownloadService.DownloadThread before = service.dt;
        shadowOf(Looper.getMainLooper()).idleFor(step);
        assertTrue("no download started", service.dt != before);
        // Waits at most 20 s, so a stuck download fails the checks below rather than using up the
        // 60 s test timeout.
        service.dt.join(20000);
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test(timeout = 60000)
    public void cycleStoresLogRowsWithCorrectedTimesOnceAndNotifies() throws Exception {
        Wechselrichter w = storeInverter("pvwr");
        LogdatenDownloadService service = Robolectric.buildService(LogdatenDownloadService.class).create().startCommand(0, 0).get();
        // In seconds, taken just before the cycle; the 60 s tolerance below covers the time until
        // the download runs.
        long now = System.currentTimeMillis() / 1000;
        runCycle(service, Duration.ofSeconds(6));

        LogDatenDatabaseHelper log = LogDatenDatabaseHelper.getInstance(ctx);
        assertEquals(4, log.getCount());
        for (int id = 1; id <= 4; id++) {
            LogDatenEntity e = log.select(id);
            assertEquals(w.getPrimaryKey(), e.getWechselrichterPrimaryKey());
            // ZeitCorr = Zeit + (now - akt. Zeit): the last row (Zeit = akt. Zeit) is the download time
            assertEquals(now - (40100000 - e.getZeit()), e.getZeitCorr(), 60.0);
            assertEquals(78.0, e.getSOCH(), 0); // BA layout for UI 06.20
        }
        // the history's output chart: 4 rows in 45 min give 4 slots per hour, each row its own slot's mean
        DateTime from = new DateTime((now - 3 * 3600) * 1000, DateTimeZone.UTC);
        Double[] output = log.TotalOutput(w, from, from.plusHours(23), LogDatenEntity.LOGINTERVAL.DAY);
        assertEquals(24 * 4, output.length);
        // Expected AC power for each row id, each one the mean of a slot that holds only that row.
        double[] acP = { 498, 519, 540, 510 };
        for (int id = 1; id <= 4; id++)
            assertEquals(acP[id - 1], output[(int) ((log.select(id).getZeitCorr() - from.getMillis() / 1000) / 900)], 0);
        Notification n = notification(w.getPrimaryKey());
        assertEquals(ctx.getString(R.string.history_sync_finished_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // force-complete kept the old timestamp, so the next cycle downloads again: nothing new stored
        runCycle(service, Duration.ofSeconds(120));
        // The count is still 4 after the second download, so rows already stored are not added
        // again.
        assertEquals(4, log.getCount());
        assertTrue(ConfigurationDatabaseHelper.getInstance(ctx).selectWechselrichter(w.getPrimaryKey()).getLastHistorySync() >= now);
    }

    @Test(timeout = 60000)
    public void wrongPasswordGivesFailureNotification() throws Exception {
        Wechselrichter w = storeInverter("falsch");
        LogdatenDownloadService service = Robolectric.buildService(LogdatenDownloadService.class).create().startCommand(0, 0).get();
        runCycle(service, Duration.ofSeconds(6));

        assertEquals(0, LogDatenDatabaseHelper.getInstance(ctx).getCount());
        Notification n = notification(w.getPrimaryKey());
        assertEquals(ctx.getString(R.string.history_sync_finished_text_failure), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}

/*
 * Opens HistoryActivity from MainActivity's history button and checks the chart datasets it builds
 * in three cases: a demo inverter, rows stored in the log database, and an inverter whose data
 * comes from PortalStandIn. Charting finishes asynchronously, so every action is followed by
 * Wait.until, which idles the main looper until the view in history_chart has been replaced and
 * ChartingInProgress is false. Spinner positions choose the data type and the interval. A refused
 * combination shows a toast instead of a new chart. The singletons are reset around each test, so
 * db is a fresh helper.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.api.YieldCall;
import com.quatefen.piko.api.models.DateTimedValue;
import com.quatefen.piko.AppStart;
import com.quatefen.piko.Wait;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.PortalStandIn;

/**
 * History charts from MainActivity's history button: demo data, the local log database
 * and the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HistoryJobTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fetched again in openDatabase after the reset, so it belongs to this test's application.
     */
    private ConfigurationDatabaseHelper db;

    @Before
    public void openDatabase() throws Exception {
        Singletons.reset();
        db = ConfigurationDatabaseHelper.getInstance(context);
    }

    @After
    public void closeDatabases() throws Exception {
        Singletons.reset();
    }

    @Test(timeout = 60000)
    public void demoInverterChartsEveryDataTypeAndRefusesLongSpansForSocAndOutput() throws Exception {
        storeInverter(true, "", 0);
        HistoryActivity history = openHistory();
        XYChart chart = chartOf(history);
        // Data-type positions 0 to 3 must each give a first series with at least one point.
        // Position 0 is the chart openHistory already waited for, so it is not selected again.
        for (int type = 0; type < 4; type++) {
            if (type > 0)
                chart = select(history, R.id.history_datatype_spinner, type);
            XYMultipleSeriesDataset data = chart.getDataset();
            assertTrue("data type " + type, data.getSeriesCount() > 0 && data.getSeriesAt(0).getItemCount() > 0);
        }

        // Type 2 with interval 3 is refused with the SOC hint, and type 1 with interval 3 or 4
        // with the power hint. Switching back to type 2 while interval 4 is set gives the SOC hint
        // again, so the refusal is raised from either spinner.
        select(history, R.id.history_datatype_spinner, 2);
        select(history, R.id.history_interval_spinner, 3);
        assertEquals(history.getString(R.string.txt_history_soc_interval_hint), ShadowToast.getTextOfLatestToast());
        select(history, R.id.history_datatype_spinner, 1);
        assertEquals(history.getString(R.string.txt_history_power_interval_hint), ShadowToast.getTextOfLatestToast());
        select(history, R.id.history_interval_spinner, 4);
        assertEquals(history.getString(R.string.txt_history_power_interval_hint), ShadowToast.getTextOfLatestToast());
        select(history, R.id.history_datatype_spinner, 2);
        assertEquals(history.getString(R.string.txt_history_soc_interval_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test(timeout = 60000)
    public void dayYieldFromLogDatabaseIsTheSumOfItsRows() throws Exception {
        int wpk = storeInverter(false, "", 0);
        long midnight = todaysMidnight();
        // 10:00, 10:10, 10:20 and 12:00 (a gap over 1 h counts 0.1 h, as does the first row)
        int[] seconds = {36000, 36600, 37200, 43200};
        int[] watts = {1000, 2000, 3000, 4000};
        for (int i = 0; i < seconds.length; i++) {
            LogDatenEntity row = new LogDatenEntity();
            row.setWechselrichterPrimaryKey(wpk);
            // Both times are today's UTC midnight in epoch seconds plus the offset, so 36000 is
            // 10:00.
            row.setZeit((int) midnight + seconds[i]);
            row.setZeitCorr((int) midnight + seconds[i]);
            // The watts are split one half, one quarter and one quarter over the three AC phases,
            // so the phases add back to the total; 1000 becomes 500, 250 and 250.
            row.setAC1P(watts[i] / 2);
            row.setAC2P(watts[i] / 4);
            row.setAC3P(watts[i] / 4);
            LogDatenDatabaseHelper.getInstance(context).store(row);
        }
        // Worked out: the first row gives 1000 W for 0.1 h, which is 100 Wh. The 10:10 and 10:20
        // rows each follow 10 minutes after the previous one, giving 333.3 and 500 Wh. The 12:00
        // row follows a 100-minute gap and counts 0.1 h, giving 400 Wh. The total is 1.3333 kWh.
        double expectedKWh = (1000 * 0.1 + 2000 / 6.0 + 3000 / 6.0 + 4000 * 0.1) / 1000;

        XYSeries series = chartOf(openHistory()).getDataset().getSeriesAt(0);
        // The day chart has one bar per hour. Bar 12 holds only the 12:00 row's 0.4 kWh, while bar
        // 10 collects the other three rows.
        assertEquals(24, series.getItemCount());
        assertEquals(expectedKWh, sum(series), 1e-9);
        assertEquals(0.4, series.getY(12), 1e-9);
    }

    @Test(timeout = 60000)
    public void homeConsumptionFromLogDatabaseAddsUpTwoInverters() throws Exception {
        storeInverter(false, "", 0);
        Wechselrichter second = new Wechselrichter();
        second.setName("WR2");
        second.setAnlagePrimaryKey(db.getAllAnlagen().get(0).getPrimaryKey());
        db.store(second);
        int tenOClock = (int) todaysMidnight() + 36000;
        // Each inverter gets one 10:00 row whose house consumption is 400 + 800 + 1200 = 2400 W.
        for (Wechselrichter wr : db.getAllWechselrichter()) {
            LogDatenEntity row = new LogDatenEntity();
            row.setWechselrichterPrimaryKey(wr.getPrimaryKey());
            row.setZeit(tenOClock);
            row.setZeitCorr(tenOClock);
            row.setHC1P(400);
            row.setHC2P(800);
            row.setHC3P(1200);
            LogDatenDatabaseHelper.getInstance(context).store(row);
        }
        // a first row counts a quarter hour: 2400 W of each inverter gives 0.6 kWh
        XYMultipleSeriesDataset data = select(openHistory(), R.id.history_datatype_spinner, 3).getDataset();
        // Summing every series makes the check independent of how the chart splits the two
        // inverters: 2 x 0.6 = 1.2 kWh.
        double total = 0;
        for (int i = 0; i < data.getSeriesCount(); i++)
            total += sum(data.getSeriesAt(i));
        assertEquals(1.2, total, 1e-9);
    }

    @Test(timeout = 60000)
    public void swipingBackGoesToThePreviousMonthOrYear() throws Exception {
        storeInverter(false, "", 0);
        HistoryActivity history = openHistory();
        // cal is set directly on the activity before the interval changes, so the new chart starts
        // from that day. A month back from the 31st lands on the shorter month's last day, and
        // with the year interval the swipe steps back one whole year.
        history.cal.set(2025, Calendar.MARCH, 31);
        select(history, R.id.history_interval_spinner, 2);
        swipeRight(history);
        assertEquals("28.02.2025", history.DateInput.getText().toString());
        history.cal.set(2024, Calendar.DECEMBER, 31);
        select(history, R.id.history_interval_spinner, 3);
        swipeRight(history);
        assertEquals("31.12.2023", history.DateInput.getText().toString());
    }

    @Test(timeout = 60000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portalInverterShowsTheMonthsYieldBarsAndATapTellsABarsValue() throws Exception {
        // The app reads the portal address from the portal.url property. The finally block clears
        // it and stops the server even when an assertion fails.
        PortalStandIn portal = PortalStandIn.start(0);
        System.setProperty("portal.url", portal.getUrl());
        try {
            PortalAccount account = new PortalAccount();
            // A token is obtained through ApiCaller and stored with the account. The account is
            // then read back by email to get its generated key for the inverter.
            account.updateToken(new ApiCaller().ObtainToken("user@mail.example", "PASSWORD"));
            account.setEmail("user@mail.example");
            db.store(account);
            account = db.selectPortalAccountByEmail("user@mail.example");
            storeInverter(false, "inv-3e8f61a2", account.getPrimaryKey());

            HistoryActivity history = openHistory();
            XYChart chart = select(history, R.id.history_interval_spinner, 2);

            Calendar cal = Calendar.getInstance();
            // The expected values come from the same portal for the current month in UTC, from the
            // first day at midnight to one second before the next month, one value per day. Each
            // value divided by 1000 must equal its bar.
            DateTime start = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1, 0, 0, 0, DateTimeZone.UTC);
            ArrayList<DateTimedValue> expected = new YieldCall(new ApiCaller(), account)
                    .Call("inv-3e8f61a2", start, start.plusMonths(1).minusSeconds(1), YieldCall.Aggregator.Day);
            XYSeries series = chart.getDataset().getSeriesAt(0);
            assertEquals(cal.getActualMaximum(Calendar.DAY_OF_MONTH), expected.size());
            assertEquals(expected.size(), series.getItemCount());
            for (int i = 0; i < expected.size(); i++)
                assertEquals(expected.get(i).getValue() / 1000, series.getY(i), 1e-9);

            // render lays the window out at display size, so the chart view has a width and height
            // to hit-test against; the PNG is written as a side effect.
            View root = AppStart.render(history, new File("target/screens/HistoryActivity.png"));
            GraphicalView view = (GraphicalView) ((ViewGroup) root.findViewById(R.id.history_chart)).getChildAt(0);
            // Tapping bar 9 must toast its value in the 0.# format followed by kWh, so 12.34 would
            // show as 12.3.
            tap(view, barCentre(chart, view, 9));
            assertEquals(new java.text.DecimalFormat("0.#").format(series.getY(9)) + " kWh", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("portal.url");
            portal.stop();
        }
    }

    /** Stores a plant with one inverter and returns the inverter's primary key. */
    private int storeInverter(boolean demo, String portalId, int portalAccount) {
        // The plant's and the inverter's keys are read back from index 0 of the full lists, which
        // relies on these being the first plant and inverter stored in the test. The demo flag,
        // portal id and account key decide where the history data comes from.
        Anlage plant = new Anlage();
        plant.setName("Dach");
        db.store(plant);
        Wechselrichter wr = new Wechselrichter();
        wr.setName("WR1");
        wr.setHostname("127.0.0.1");
        wr.setDemoWr(demo);
        wr.setPortalId(portalId);
        wr.setPortalAccountPrimaryKey(portalAccount);
        wr.setAnlagePrimaryKey(db.getAllAnlagen().get(0).getPrimaryKey());
        db.store(wr);
        return db.getAllWechselrichter().get(0).getPrimaryKey();
    }

    /**
     * Calendar months start at 0, hence the +1. The local calendar date is taken at UTC midnight
     * and returned in seconds, not milliseconds.
     */
    private static long todaysMidnight() {
        Calendar today = Calendar.getInstance();
        return new DateTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 0, 0, 0, DateTimeZone.UTC).getMillis() / 1000;
    }

    /** MainActivity's history button, then the started HistoryActivity with its first chart. */
    private HistoryActivity openHistory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.splash_button_history).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // onResume charts once, then the spinners' first selections chart again: wait until it rests
        View[] last = {null};
        // One-element arrays let the lambda keep state from one poll to the next.
        int[] unchanged = {0};
        Wait.until(() -> {
            View now = chartView(history);
            // The counter grows only while the same chart view stays in place with no charting
            // running, and any replacement resets it. Ten steady polls are needed, which is at
            // least 200 ms given Wait's 20 ms sleep.
            unchanged[0] = now != null && now == last[0] && !history.ChartingInProgress ? unchanged[0] + 1 : 0;
            last[0] = now;
            return unchanged[0] >= 10;
        });
        return history;
    }

    /** Selects a spinner entry and waits for the chart it starts (or for the refusal). */
    private static XYChart select(HistoryActivity history, int spinner, int position) throws Exception {
        // Clearing the toasts makes sure only a refusal caused by this selection can end the wait.
        View before = chartView(history);
        ShadowToast.reset();
        ((Spinner) history.findViewById(spinner)).setSelection(position);
        Wait.until(() -> (chartView(history) != before || ShadowToast.getLatestToast() != null) && !history.ChartingInProgress);
        return chartOf(history);
    }

    /**
     * Returns null until the first chart has been added to the container.
     */
    private static View chartView(HistoryActivity history) {
        ViewGroup chart = (ViewGroup) history.findViewById(R.id.history_chart);
        return chart.getChildCount() == 0 ? null : chart.getChildAt(0);
    }

    private static XYChart chartOf(HistoryActivity history) {
        return ((GraphicalView) chartView(history)).getChart();
    }

    private static double sum(XYSeries series) {
        double sum = 0;
        for (int i = 0; i < series.getItemCount(); i++)
            sum += series.getY(i);
        return sum;
    }

    /** Screen position (in the view) of the middle of bar i: found by probing the chart's own hit test. */
    private static float[] barCentre(XYChart chart, View view, int point) {
        for (int x = 0; x < view.getWidth(); x += 2)
            for (int y = view.getHeight() - 1; y >= 0; y -= 4) {
                org.achartengine.model.SeriesSelection s = chart.getSeriesAndPointForScreenCoordinate(x, y, view.getWidth(), view.getHeight());
                if (s != null && s.getPointIndex() == point)
                    return new float[]{x, y};
            }
        fail("bar " + point + " not found");
        return null;
    }

    /** A swipe to the right over the chart, and the chart it starts. */
    private static void swipeRight(HistoryActivity history) throws Exception {
        // A 280 px move from left to right within 50 ms is the swipe that steps back one period.
        // The wait ends once a new chart has replaced this one.
        View before = chartView(history);
        long now = SystemClock.uptimeMillis();
        before.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 100, 0));
        before.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 320, 100, 0));
        Wait.until(() -> chartView(history) != before && !history.ChartingInProgress);
    }

    /**
     * Down and up at the same spot within 50 ms. Idling the main looper then runs the click
     * handling that shows the toast.
     */
    private static void tap(View view, float[] at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

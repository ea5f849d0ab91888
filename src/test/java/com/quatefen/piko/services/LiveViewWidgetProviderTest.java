/*
 * Stores two plants, creates a widget and sets it to the garage through the configuration
 * activity's list dialog. It then drives the widget provider with a status broadcast, a periodic
 * update on a fresh provider instance and two taps. The expected sums use only the garage's rows,
 * so a sum that also counted the roof would differ. The taps depend on the static
 * lastUpdateClickMillis: the first tap after clearing it refreshes the widget, and the next tap
 * within a short time opens MainActivity.
 */
package com.quatefen.piko.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.activities.MainActivity;
import com.quatefen.piko.activities.WidgetConfigurationActivity;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.WechselrichterStatusUpdateQuery;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** A widget configured for one plant shows that plant's sums, also on a periodic update; a tap refreshes, a double tap opens the app. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetSingletons() throws Exception {
        Singletons.reset();
    }

    /**
     * Returns the new row's id, narrowed from the long that store gives, for use as a plant key.
     */
    private int storePlant(String name) {
        Anlage anlage = new Anlage();
        anlage.setName(name);
        return (int) ConfigurationDatabaseHelper.getInstance(app).store(anlage);
    }

    private void storeDemoInverter(int anlageId) {
        Wechselrichter wr = new Wechselrichter();
        wr.setName("Demo");
        wr.setDemoWr(true);
        wr.setAnlagePrimaryKey(anlageId);
        ConfigurationDatabaseHelper.getInstance(app).store(wr);
    }

    /**
     * Fills only the plant id and the three power values that the widget sums.
     */
    private WechselrichterStatus status(int anlageId, double inverter, double home, double dc) {
        WechselrichterStatus status = new WechselrichterStatus();
        status.setAnlageId(anlageId);
        status.setWechselrichterAktuell(inverter);
        status.setHomeAktuell(home);
        status.setDcAktuell(dc);
        return status;
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test(timeout = 60000)
    public void showsChosenPlantAndTapsRefreshOrOpenTheApp() throws Exception {
        int roof = storePlant("Dach");
        int garage = storePlant("Garage");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow creates the widget with the given layout and later returns its rendered view
        // through getViewFor.
        int widgetId = widgets.createWidget(LiveViewWidgetProvider.class, R.layout.widget);

        Intent configure = new Intent(app, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfigurationActivity config = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup().get();
        // tap the one preference and pick the garage in its list dialog
        ListPreference pref = (ListPreference) config.findPreference(LiveViewWidgetProvider.SHARED_PREFS_SELECTED_ANLAGE_CFG);
        // Position 0 is the screen's first item, the one preference, and clicking it opens its
        // list dialog.
        config.getPreferenceScreen().onItemClick(null, null, 0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findIndexOfValue maps the garage's id, kept as a string value, to its row in the dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pref.findIndexOfValue(String.valueOf(garage)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A configuration activity reports RESULT_OK with the widget id and finishes; these three
        // checks cover that.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());

        // Worked sums for the garage: inverter 2000 + 500 = 2500, home 500 + 100 = 600, DC 2100 +
        // 600 = 2700. The roof row would raise the inverter sum to 3500 if it were counted.
        ArrayList<WechselrichterStatus> payload = new ArrayList<WechselrichterStatus>();
        payload.add(status(roof, 1000, 300, 1100));
        payload.add(status(garage, 2000, 500, 2100));
        payload.add(status(garage, 500, 100, 600));
        app.sendBroadcast(new Intent(WechselrichterBroadcastService.BROADCAST_ACTION)
                .putParcelableArrayListExtra(WechselrichterBroadcastService.BROADCAST_INTENT_EXTRA_NAME, payload));
        // Idling the main looper delivers the broadcast to the provider before the view is read.
        shadowOf(getMainLooper()).idle();

        View widget = widgets.getViewFor(widgetId);
        assertEquals("Garage", text(widget, R.id.widget_header));
        assertEquals("2500 W", text(widget, R.id.yieldInverter));
        assertEquals("600 W", text(widget, R.id.yieldHome));
        assertEquals("2700 W", text(widget, R.id.yieldDc));

        // a periodic update comes to a new receiver, which redraws from the last broadcast
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a launcher: new views replace the old
        new LiveViewWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { widgetId });
        widgets.setAlwaysRecreateViewsDuringUpdate(false);
        widget = widgets.getViewFor(widgetId);
        // The widget still shows the garage sum from the last broadcast, though no new broadcast
        // came.
        assertEquals("2500 W", text(widget, R.id.yieldInverter));

        // one tap: a fresh query of the stored (demo) inverters, shown for the chosen plant only
        storeDemoInverter(roof);
        storeDemoInverter(garage);
        // as the broadcast service does: one inverter per query, then both stay fresh for 30 s
        WechselrichterStatusUpdateQuery.getInstance().Update(app);
        WechselrichterStatusUpdateQuery.getInstance().Update(app);
        // Clearing the static time of the last tap makes this click count as a first tap, not the
        // second tap of a double tap.
        LiveViewWidgetProvider.lastUpdateClickMillis = 0;
        widget.findViewById(R.id.widget_canvas).performClick();
        // Polls up to 200 times, idling the looper and sleeping 50 ms each time, for about 10 s in
        // all, until the inverter text changes from 2500 W.
        for (int i = 0; i < 200 && text(widgets.getViewFor(widgetId), R.id.yieldInverter).equals("2500 W"); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The expected value comes from another Update call, summing only the garage's rows and
        // truncating to int to match the widget's text. By the comment above, this call reads the
        // same fresh values that the tap showed.
        double garagePower = 0;
        for (WechselrichterStatus status : WechselrichterStatusUpdateQuery.getInstance().Update(app))
            if (status.getAnlageId() == garage)
                garagePower += status.getWechselrichterAktuell();
        assertEquals((int) garagePower + " W", text(widgets.getViewFor(widgetId), R.id.yieldInverter));
        // A single tap must not start an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a second tap within 2.5 s opens the app
        widgets.getViewFor(widgetId).findViewById(R.id.widget_canvas).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Walks through adding, checking, searching for and deleting inverters from SettingsActivity's
 * inverter page. The app talks to a local InverterStandIn and, in one test, to a PortalStandIn
 * reached through the portal.url property. openFromSettings opens the page, triggers a menu item
 * or a row tap, and builds whatever activity was started. saveWithHttpPort fills in the form and
 * presses save, which starts the background check. Tests then wait on form.isFinishing, or on the
 * progress dialog giving way to a result dialog, and read the database. Before each test
 * storePlant stores one plant, and stop clears the portal property and stops any servers that were
 * started.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.Wait;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.NsdHelper;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNsdManager;

import standin.InverterStandIn;
import standin.PortalStandIn;

/**
 * From SettingsActivity's inverter page: an inverter is checked against the inverter
 * stand-in and stored (and linked to the portal by its serial), a demo inverter is stored and
 * deleted, and the network search opens the form with the found address.
 */
@RunWith(RobolectricTestRunner.class)
public class WechselrichterFormJobTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ConfigurationDatabaseHelper db;
    /**
     * Set only by tests that start an inverter server and otherwise left null, which is why stop
     * checks it.
     */
    private InverterStandIn inverter;
    private PortalStandIn portal;

    @Before
    public void storePlant() throws Exception {
        // Reset before db is fetched, so each test gets a fresh helper and no rows left over from
        // earlier tests.
        Singletons.reset();
        db = ConfigurationDatabaseHelper.getInstance(app);
        Anlage plant = new Anlage();
        plant.setName("Dach");
        // This is the only plant, so every new inverter is assigned to getAllAnlagen().get(0).
        db.store(plant);
    }

    @After
    public void stop() throws Exception {
        Singletons.reset();
        System.clearProperty("portal.url");
        if (inverter != null)
            inverter.stop();
        if (portal != null)
            portal.stop();
    }

    @Test(timeout = 60000)
    public void checkReadsSerialAndNameAndStoresInverter() throws Exception {
        Wechselrichter wr = addStandInInverter();

        // The form held only host, ports and user, so the serial number and the name come from the
        // server's replies.
        assertEquals("90525OGT00004", wr.getSeriennummer());
        assertEquals("Dach Sued", wr.getName());
        assertEquals("127.0.0.1", wr.getHostname());
        assertEquals(db.getAllAnlagen().get(0).getPrimaryKey(), wr.getAnlagePrimaryKey());
        // No portal account is stored in this test, so the portal id stays empty.
        assertEquals("", wr.getPortalId());
    }

    @Test(timeout = 60000)
    public void checkLinksInverterToPortalBySerial() throws Exception {
        // The portal is started and an account with a token is stored before the check, so the
        // check can find the inverter's serial on the portal.
        portal = PortalStandIn.start(0);
        System.setProperty("portal.url", portal.getUrl());
        PortalAccount account = new PortalAccount();
        account.updateToken(new ApiCaller().ObtainToken("user@mail.example", "PASSWORD"));
        account.setEmail("user@mail.example");
        db.store(account);

        Wechselrichter wr = addStandInInverter();

        // The serial read from the inverter matches a portal inverter, and its id and the
        // account's key are stored with it.
        assertEquals("inv-3e8f61a2", wr.getPortalId());
        assertEquals(db.selectPortalAccountByEmail("user@mail.example").getPrimaryKey(), wr.getPortalAccountPrimaryKey());
    }

    @Test(timeout = 60000)
    public void unreachableInverterIsStoredOnlyWhenConfirmedAndWithoutLiveData() throws Exception {
        // Nothing listens on the HTTP port, so the check fails.
        WechselrichterFormActivity form = saveWithHttpPort(closedPort(), "pvserver");
        // the check's progress dialog is an AlertDialog too
        Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Nothing is stored until the user confirms.
        assertTrue(db.getAllWechselrichter().isEmpty());

        // The positive button stores the inverter anyway.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wechselrichter wr = db.getAllWechselrichter().get(0);
        // With no reply from the inverter, the serial stays empty and live data is turned off,
        // even though the form had it on.
        assertEquals("", wr.getSeriennummer());
        assertFalse(wr.isQueryLiveData());
        assertTrue(form.isFinishing());
    }

    @Test(timeout = 60000)
    public void checkLogsInAsTheTypedUser() throws Exception {
        // The first save logs in as monteur and gets the not-found dialog; the retry as pvserver
        // succeeds.
        inverter = new InverterStandIn("scb", null);
        WechselrichterFormActivity form = saveWithHttpPort(inverter.start(0, 0)[0], "monteur");
        Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_wechselrichter_nicht_gefunden), shadowOf(notFound).getTitle().toString());
        // The negative button keeps the form open without storing anything, so the user name can
        // be edited and saved again.
        notFound.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(db.getAllWechselrichter().isEmpty());

        ((EditText) form.findViewById(R.id.wechselrichterdaten_benutzername)).setText("pvserver");
        shadowOf(form).clickMenuItem(R.id.settings_save);
        Wait.until(() -> form.isFinishing());
        // The stored serial shows that the second check logged in and read the inverter.
        assertEquals("90525OGT00004", db.getAllWechselrichter().get(0).getSeriennummer());
    }

    @Test(timeout = 60000)
    public void demoInverterIsStoredWithoutCheckAndDeleted() {
        // The add menu item opens a form with selectedPK 0, the new-inverter case.
        WechselrichterFormActivity form = openFromSettings(WechselrichterFormActivity.class, R.id.settings_add);
        assertEquals(0, form.getIntent().getIntExtra("selectedPK", -1));
        // With demo checked, save stores the inverter at once with no network check, so no wait
        // follows.
        form.findViewById(R.id.wechselrichterdaten_demowr).performClick();
        shadowOf(form).clickMenuItem(R.id.settings_save);

        Wechselrichter wr = db.getAllWechselrichter().get(0);
        assertTrue(wr.isDemoWr());
        // The form fills in this name for a demo inverter.
        assertEquals("Demo-Wechselrichter", wr.getName());
        assertTrue(form.isFinishing());

        // A menuItem of 0 taps the first list row, which is the demo inverter just stored.
        WechselrichterFormActivity opened = openFromSettings(WechselrichterFormActivity.class, 0);
        assertEquals(wr.getPrimaryKey(), opened.getIntent().getIntExtra("selectedPK", 0));
        assertTrue(((CheckBox) opened.findViewById(R.id.wechselrichterdaten_demowr)).isChecked());
        shadowOf(opened).clickMenuItem(R.id.settings_delete);
        // Confirms the delete; idle runs the click, so the delete happens before the checks below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getAllWechselrichter().isEmpty());
        assertTrue(opened.isFinishing());
    }

    @Test(timeout = 60000)
    public void searchListsFoundAddressAndOpensFormWithIt() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The search screen registers an NSD discovery listener for NsdHelper.SERVICE_TYPE, which
        // the loops below call directly.
        WechselrichterSearchActivity search = openFromSettings(WechselrichterSearchActivity.class, R.id.settings_search);

        // the network announces two inverters, the second before the first is resolved; NsdHelper resolves both
        NsdManager nsd = (NsdManager) search.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo[] services = {new NsdServiceInfo(), new NsdServiceInfo()};
        for (int i = 0; i < services.length; i++) {
            services[i].setServiceName("wr" + i);
            services[i].setServiceType(NsdHelper.SERVICE_TYPE);
            // The shadow keeps the registered listeners, so the test calls onServiceFound on the
            // first one itself.
            shadowOf(nsd).getDiscoveryListeners(NsdHelper.SERVICE_TYPE).get(0).onServiceFound(services[i]);
        }
        for (int i = 0; i < services.length; i++) {
            services[i].setHost(InetAddress.getByName("127.0.0.4" + i));
            // Each service has its own resolve listener, registered by NsdHelper when the service
            // was found.
            shadowOf(nsd).getResolveListeners(services[i]).get(0).onServiceResolved(services[i]);
        }
        // Half a second of looper time lets the posted list updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ListView list = (ListView) search.findViewById(android.R.id.list);
        // Two rows show that the second service was not lost while the first was still being
        // resolved.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(search).getNextStartedActivity();
        WechselrichterFormActivity form = Robolectric.buildActivity(WechselrichterFormActivity.class, next).setup().get();
        assertEquals("127.0.0.40", ((EditText) form.findViewById(R.id.wechselrichterdaten_host)).getText().toString());
    }

    @Test(timeout = 60000)
    public void searchAfterFailedStartEndsSpinnerAtPauseAndSearchesAgainAtResume() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ActivityController<WechselrichterSearchActivity> search = Robolectric.buildActivity(WechselrichterSearchActivity.class).setup();
        NsdManager nsd = (NsdManager) search.get().getSystemService(Context.NSD_SERVICE);
        // Taken before the reset, because ShadowNsdManager.reset clears the registered listeners.
        NsdManager.DiscoveryListener listener = shadowOf(nsd).getDiscoveryListeners(NsdHelper.SERVICE_TYPE).get(0);
        // The spinner dialog that is shown while the search runs.
        AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();

        // the platform drops the listener before it reports the failed start
        ShadowNsdManager.reset();
        // The failure is reported to a listener that the platform no longer holds.
        listener.onStartDiscoveryFailed(NsdHelper.SERVICE_TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        search.pause();
        // Pausing must close the spinner even though discovery never started.
        assertFalse(spinner.isShowing());
        search.resume();
        // Resume registers exactly one new listener, so a new search has started.
        assertEquals(1, shadowOf(nsd).getDiscoveryListeners(NsdHelper.SERVICE_TYPE).size());
    }

    /** Adds an inverter whose host and HTTP port point at the DXS stand-in; returns it as stored. */
    private Wechselrichter addStandInInverter() throws Exception {
        inverter = new InverterStandIn("dxs", null);
        WechselrichterFormActivity form = saveWithHttpPort(inverter.start(0, 0)[0], "pvserver");
        // The form finishes only after the check has succeeded and the inverter is stored.
        Wait.until(() -> form.isFinishing());

        assertEquals(1, db.getAllWechselrichter().size());
        return db.getAllWechselrichter().get(0);
    }

    /** A new inverter at 127.0.0.1 with live data on, the comm port closed; save starts the check. */
    private WechselrichterFormActivity saveWithHttpPort(int httpPort, String user) throws Exception {
        WechselrichterFormActivity form = openFromSettings(WechselrichterFormActivity.class, R.id.settings_add);
        ((EditText) form.findViewById(R.id.wechselrichterdaten_host)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.wechselrichterdaten_komm)).setText(String.valueOf(closedPort()));
        ((EditText) form.findViewById(R.id.wechselrichterdaten_httpport)).setText(String.valueOf(httpPort));
        ((EditText) form.findViewById(R.id.wechselrichterdaten_benutzername)).setText(user);
        ((CheckBox) form.findViewById(R.id.wechselrichterdaten_livedaten)).setChecked(true);
        // Save starts the check; the caller waits for its outcome.
        shadowOf(form).clickMenuItem(R.id.settings_save);
        return form;
    }

    /**
     * Binds a free port and closes the socket at once, returning a number with nothing listening
     * on it at that moment.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Settings, inverter page: the menu item, or 0 for a tap on the first row; opens what it starts. */
    private <T extends Activity> T openFromSettings(Class<T> screen, int menuItem) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.settings_pager_tabs)).getChildAt(1).performClick();
        if (menuItem != 0)
            shadowOf(settings).clickMenuItem(menuItem);
        else
            shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(0);
        // Either path only records the start. The activity is built from the recorded intent after
        // its class has been checked.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

/*
 * Runs portal jobs through PortalFormActivity and PortalSyncActivity against a local PortalStandIn
 * server, whose address reaches the app through the portal.url system property. Each test builds a
 * form or sync activity, fills it in or clicks it, and uses Wait.until to wait for background work
 * to show up in the database, a toast or a view. storeAccount gets a token through ApiCaller, so a
 * test can start from a stored account that is already valid. After each test the property is
 * cleared and the server is stopped. Two tests cover lifecycle timing: a token that arrives after
 * the form has gone, and a filter that is still pending when the sync screen is destroyed.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.api.ApiCaller;
import com.quatefen.piko.Wait;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalStandIn;

/**
 * Portal jobs through PortalFormActivity and PortalSyncActivity against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalActivitiesTest {

    private PortalStandIn portal;
    private ConfigurationDatabaseHelper db;

    @Before
    public void startPortal() throws Exception {
        Singletons.reset();
        portal = PortalStandIn.start(0);
        // The property is set before any activity or ApiCaller call runs in the test.
        System.setProperty("portal.url", portal.getUrl());
        db = ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopPortal() throws Exception {
        Singletons.reset();
        System.clearProperty("portal.url");
        portal.stop();
    }

    @Test
    public void newAccountIsStoredWithTokenAndOffersSync() throws Exception {
        PortalFormActivity form = startForm(0);
        // save sends this email and password to be checked in the background, so the test waits
        // for the account row to appear.
        save(form, "user@mail.example", "PASSWORD");
        Wait.until(() -> db.getAllPortalAccounts().size() == 1);

        PortalAccount stored = db.getAllPortalAccounts().get(0);
        assertEquals("user@mail.example", stored.getEmail());
        assertTrue(stored.isValid());

        // "sync now?" yes: the sync screen opens for the stored account
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the click handler, so the started activity gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(PortalSyncActivity.class.getName(), next.getComponent().getClassName());
        // selectedPK carries the stored account's key. Its default of 0 is the same value
        // startForm passes for a new account.
        assertEquals(stored.getPrimaryKey(), next.getIntExtra("selectedPK", 0));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingStored() throws Exception {
        // The server refuses this password, and the failure can only be observed through the
        // toast.
        save(startForm(0), "user@mail.example", "falsch");
        String failed = RuntimeEnvironment.getApplication().getString(R.string.txt_portal_check_failed);
        Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // Nothing is stored when the check fails.
        assertEquals(0, db.getAllPortalAccounts().size());
    }

    @Test
    public void openedAccountShowsProfile() throws Exception {
        // An account that is stored and has a token opens with its profile loaded in the
        // background; the wait ends when the name label has text.
        PortalFormActivity form = startForm(storeAccount("user@mail.example"));
        TextView name = (TextView) form.findViewById(R.id.lb_portal_user);
        Wait.until(() -> name.getText().length() > 0);

        assertEquals("Max Mustermann", name.getText().toString());
        assertEquals("DEU / de-DE", ((TextView) form.findViewById(R.id.lb_portal_country)).getText().toString());
        // For an existing valid account the password field is not in the layout, so findViewById
        // returns null.
        assertNull(form.findViewById(R.id.portal_account_password));
    }

    @Test
    public void accountWithFailedCheckCanChangeToNewEmail() throws Exception {
        // This account has only an email and no token, so opening it runs a check that fails.
        PortalAccount old = new PortalAccount();
        old.setEmail("alt@mail.example");
        db.store(old);
        // The key is looked up by email because the value returned by store is not used here.
        int pk = db.selectPortalAccountByEmail("alt@mail.example").getPrimaryKey();

        PortalFormActivity form = startForm(pk);
        String failed = form.getString(R.string.txt_portal_check_failed);
        Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Saving a new email and a correct password under the same key updates that account.
        save(form, "user@mail.example", "PASSWORD");
        Wait.until(() -> db.selectPortalAccount(pk).isValid());

        assertEquals("user@mail.example", db.selectPortalAccount(pk).getEmail());
        // A single row proves the old account was replaced in place, not joined by a second one.
        assertEquals(1, db.getAllPortalAccounts().size());
    }

    @Test
    public void syncImportsPlantWithItsInverter() throws Exception {
        int pk = storeAccount("user@mail.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalSyncActivity.class);
        intent.putExtra("selectedPK", pk);
        PortalSyncActivity sync = Robolectric.buildActivity(PortalSyncActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) sync.findViewById(R.id.sync_list_view);
        // The adapter is set once the plants have been loaded from the portal.
        Wait.until(() -> list.getExpandableListAdapter() != null);

        // No wait follows the save, so the import must be complete by the time the click returns.
        shadowOf(sync).clickMenuItem(R.id.settings_save);

        ArrayList<Anlage> plants = db.getAllAnlagen();
        assertEquals(1, plants.size());
        assertEquals("plant-5d21c8e0", plants.get(0).getPortalId());
        assertEquals("Sample BA System", plants.get(0).getName());
        ArrayList<Wechselrichter> inverters = db.getAllWechselrichter();
        assertEquals(1, inverters.size());
        assertEquals("inv-3e8f61a2", inverters.get(0).getPortalId());
        assertEquals("192.168.179.12", inverters.get(0).getHostname());
        // The inverter is linked to the imported plant through its local primary key.
        assertEquals(plants.get(0).getPrimaryKey(), inverters.get(0).getAnlagePrimaryKey());
        assertTrue(sync.isFinishing());
    }

    @Test
    public void tokenArrivingAfterCancelIsDropped() throws Exception {
        // the token request waits in the serial executor until the form is gone
        CountDownLatch hold = new CountDownLatch(1);
        // Tasks on SERIAL_EXECUTOR run one at a time, so this blocking task holds back everything
        // queued after it until hold counts down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalFormActivity.class);
        ActivityController<PortalFormActivity> form = Robolectric.buildActivity(PortalFormActivity.class, intent).setup();
        save(form.get(), "user@mail.example", "PASSWORD");
        // Pressing the negative button of the dialog shown after the save leaves the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.get().isFinishing());
        // Runs the rest of the lifecycle, so the form is fully destroyed before the token can
        // arrive.
        form.pause().stop().destroy();

        hold.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // This task is queued behind the token request on the same serial executor, so done
        // reaching zero means that request has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Runs any result posted back to the main thread; that result must not store the account.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllPortalAccounts().size());
    }

    @Test
    public void leavingSyncBeforeTheFilterDelayEndsDoesNotCrash() throws Exception {
        // A one-element array lets the lambda record an exception thrown uncaught on any thread.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is replaced only for this test; the finally block puts the previous one
        // back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<PortalSyncActivity> sync = Robolectric.buildActivity(PortalSyncActivity.class).setup();
            ((TextView) sync.get().findViewById(R.id.txtFilter)).setText("Sample");
            // Destroying the screen right after typing leaves the filter's delayed work pending
            // against an activity that no longer exists.
            sync.pause().stop().destroy();
            // A real 1500 ms sleep, meant to outlast the filter delay so any delayed task has run
            // by the time crash is checked.
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    /**
     * Opens the form with selectedPK set to pk; 0 means a new account.
     */
    private PortalFormActivity startForm(int pk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalFormActivity.class);
        intent.putExtra("selectedPK", pk);
        return Robolectric.buildActivity(PortalFormActivity.class, intent).setup().get();
    }

    /**
     * Types the email and password and presses the save menu item, which starts the check.
     */
    private void save(PortalFormActivity form, String email, String password) {
        ((EditText) form.findViewById(R.id.portal_account_name)).setText(email);
        ((EditText) form.findViewById(R.id.portal_account_password)).setText(password);
        shadowOf(form).clickMenuItem(R.id.settings_save);
    }

    /**
     * Gets a token from the server using the accepted password, stores the account, and returns
     * its key as read back by email.
     */
    private int storeAccount(String email) throws Exception {
        PortalAccount account = new PortalAccount();
        account.updateToken(new ApiCaller().ObtainToken(email, "PASSWORD"));
        account.setEmail(email);
        db.store(account);
        return db.selectPortalAccountByEmail(email).getPrimaryKey();
    }
}

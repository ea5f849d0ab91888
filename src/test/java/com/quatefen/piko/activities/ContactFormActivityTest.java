/*
 * Reaches ContactFormActivity through MainActivity's contact menu item and checks the mail intents
 * it sends. One plant is stored first, so the technical data has a plant name to include. The send
 * helper fills in the message and the checkbox, clicks send and unwraps the chooser's inner
 * intent. It returns null when the click started nothing.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contact form sends an e-mail intent through a chooser; an empty message is refused. */
@RunWith(RobolectricTestRunner.class)
public class ContactFormActivityTest {

    /**
     * Runs as both Before and After, so the singletons are reset around the test.
     */
    @Before
    @After
    public void closeDatabase() throws Exception {
        Singletons.reset();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only the intent
     * started by its own click.
     */
    private Intent send(ContactFormActivity activity, String message, boolean technicalData) {
        ((EditText) activity.findViewById(R.id.contact_message)).setText(message);
        ((CheckBox) activity.findViewById(R.id.contact_send_technical_data)).setChecked(technicalData);
        activity.findViewById(R.id.contact_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null)
            return null;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The timeout covers the whole flow, including MainActivity's start and the form's setup.
     */
    @Test(timeout = 60000)
    public void sendsMailWithTechnicalDataOnlyWhenTickedAndRefusesEmptyMessage() {
        Anlage anlage = new Anlage();
        anlage.setName("Dach Süd");
        ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).store(anlage);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.actionbar_settings_contact);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactFormActivity.class.getName(), next.getComponent().getClassName());
        ContactFormActivity activity = Robolectric.buildActivity(ContactFormActivity.class, next).setup().get();

        // An empty message starts no chooser and shows the no-message toast instead.
        assertNull(send(activity, "", true));
        assertEquals(activity.getString(R.string.contact_no_message_givven), ShadowToast.getTextOfLatestToast());

        Intent mail = send(activity, "Hallo", true);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {activity.getString(R.string.contact_recipient)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // With the box ticked, the message is followed by a blank line and the technical-data
        // marker, and the text includes the app version and the stored plant's name.
        assertTrue(text, text.startsWith("Hallo\n\n###Technical-Data###"));
        assertTrue(text, text.contains("App-Version: 1.0") && text.contains("Name: Dach Süd"));

        // With the box unticked, the text is exactly the message.
        assertEquals("Hallo", send(activity, "Hallo", false).getStringExtra(Intent.EXTRA_TEXT));
    }
}

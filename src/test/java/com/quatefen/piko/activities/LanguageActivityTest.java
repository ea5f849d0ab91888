package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.adapter.LanguageSpinnerAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Einstellungen;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language chosen in LanguageActivity is stored and applies to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private final Locale systemLocale = Locale.getDefault();

    @Before
    @After
    public void restore() throws Exception {
        // LocaleSelector calls Locale.setDefault
        Locale.setDefault(systemLocale);
        Singletons.reset();
    }

    @Test(timeout = 60000)
    public void englishIsStoredAndAppliedToTheNextScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.actionbar_settings_language);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());

        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.settings_spinner_language);
        spinner.setSelection(((LanguageSpinnerAdapter) spinner.getAdapter()).getPositionForItem(Einstellungen.Locales.ENGLISH));
        activity.findViewById(R.id.bt_settings_save).performClick();

        assertEquals(Einstellungen.Locales.ENGLISH,
                ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getEinstellungen().getLanguage());
        assertTrue(activity.isFinishing());
        ContactFormActivity contact = Robolectric.buildActivity(ContactFormActivity.class).setup().get();
        assertEquals(Locale.ENGLISH, contact.getResources().getConfiguration().locale);
    }
}

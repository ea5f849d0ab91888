/*
 * Drives the language setting end to end under Robolectric. A MainActivity is built, its menu
 * opens LanguageActivity, a language is picked in the spinner and saved, and then a fresh
 * MainActivity is built so its button labels can be read. The helper choose carries out that whole
 * round trip and returns the new main screen, so the test can chain a second choice onto it. The
 * default locale and the singletons are reset before and after each test, because saving a
 * language changes process-wide state.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The language chosen in LanguageActivity is stored and shows on the next screen; the tests start in German. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LanguageActivityTest {

    /**
     * This is captured when the test instance is created, before any test body runs, so restore
     * can put back the JVM default.
     */
    private final Locale systemLocale = Locale.getDefault();

    /**
     * Runs both before and after each test, so every test starts from the captured locale even if
     * an earlier test failed partway through.
     */
    @Before
    @After
    public void restore() throws Exception {
        // LocaleSelector calls Locale.setDefault
        Locale.setDefault(systemLocale);
        // Resets shared singleton state, so a language stored by one test is not seen by the next.
        Singletons.reset();
    }

    @Test(timeout = 60000)
    public void chosenLanguageIsStoredAndShownOnTheNextScreen() {
        // The first MainActivity comes up in German because of the de qualifier. choose returns a
        // different MainActivity, built after the save.
        MainActivity main = choose(Robolectric.buildActivity(MainActivity.class).setup().get(), Einstellungen.Locales.ENGLISH);
        assertEquals(Einstellungen.Locales.ENGLISH,
                ConfigurationDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getEinstellungen().getLanguage());
        // The confirmation toast is already in English, so the new language applies from the
        // moment of the save.
        assertEquals("The language applies to all newly opened screens.", ShadowToast.getTextOfLatestToast());
        // Only a newly built MainActivity is checked, because the toast limits the change to newly
        // opened screens.
        assertEquals("History", ((Button) main.findViewById(R.id.splash_button_history)).getText().toString());
        assertEquals("Contact", ((Button) main.findViewById(R.id.splash_button_contact)).getText().toString());

        // A second round trip starts from the English screen, to show that a later choice replaces
        // the stored one.
        main = choose(main, Einstellungen.Locales.FRENCH);
        assertEquals("Historique", ((Button) main.findViewById(R.id.splash_button_history)).getText().toString());
    }

    /** Picks the language in LanguageActivity, opened from MainActivity's menu, saves it and starts MainActivity again. */
    private static MainActivity choose(MainActivity main, Einstellungen.Locales language) {
        // In Robolectric, clicking the menu item only records the start intent. The test reads
        // that intent back and builds the activity from it by hand.
        shadowOf(main).clickMenuItem(R.id.actionbar_settings_language);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());

        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.settings_spinner_language);
        // Selects the position the adapter reports for the enum value, so the test does not depend
        // on the order of languages in the spinner.
        spinner.setSelection(((LanguageSpinnerAdapter) spinner.getAdapter()).getPositionForItem(language));
        activity.findViewById(R.id.bt_settings_save).performClick();
        // Saving finishes the language screen. The caller's old MainActivity is then dropped in
        // favour of a new one.
        assertTrue(activity.isFinishing());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}

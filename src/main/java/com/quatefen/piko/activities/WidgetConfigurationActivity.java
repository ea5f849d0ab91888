/*
 * Reads the widget id from the launching intent and gives up if it is missing. Otherwise it builds
 * a single ListPreference in code from the plants in the configuration database. The preference
 * uses the widget provider's key constant, so the stored value is the one the provider looks up.
 * The first change stores the choice, returns RESULT_OK with the same widget id, and finishes at
 * once.
 */
package com.quatefen.piko.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.PreferenceChangeListenerCustom;
import com.quatefen.piko.services.LiveViewWidgetProvider;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.ArrayList;

/**
 * Shown when a widget is placed: one list of the stored plants plus "all" (value "0"). The choice
 * is stored for the widget by PreferenceChangeListenerCustom, then the widget is accepted.
 */
public class WidgetConfigurationActivity extends PreferenceActivity {

    /**
     * This stays INVALID until it is read from the extras. The change listener reads it through
     * the enclosing instance.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSelector.SetCurrentLocale(this);

        // Leaving without a choice cancels placing the widget.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id there is no widget to configure, so the cancelled result stands.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        ArrayList<Anlage> anlagen = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllAnlagen();
        // The arrays have one extra slot for "all" at the end. For example, two plants give length
        // 3: indexes 0 and 1 hold the plants and index 2 holds "all".
        String[] entries = new String[anlagen.size() + 1];
        String[] entryValues = new String[anlagen.size() + 1];
        for (int i = 0; i < anlagen.size(); i++) {
            entries[i] = anlagen.get(i).getName();
            // Primary keys are turned into strings because ListPreference entry values are
            // strings.
            entryValues[i] = String.valueOf(anlagen.get(i).getPrimaryKey());
        }
        // 0 = all plants, as in the live view
        entries[anlagen.size()] = getResources().getString(R.string.all_anlagen_selector_name);
        entryValues[anlagen.size()] = "0";

        ListPreference anlagePref = new ListPreference(this);
        anlagePref.setKey(LiveViewWidgetProvider.SHARED_PREFS_SELECTED_ANLAGE_CFG);
        anlagePref.setTitle(R.string.widget_configuration_anlage);
        anlagePref.setDialogTitle(R.string.widget_configuration_anlage);
        anlagePref.setEntries(entries);
        anlagePref.setEntryValues(entryValues);
        anlagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // When the listener returns true, ListPreference also saves the new value itself;
                // false discards it.
                boolean result = new PreferenceChangeListenerCustom()
                        .onPreferenceChange(preference, value, mAppWidgetId, WidgetConfigurationActivity.this);

                Intent resultValue = new Intent();
                // The host expects the same widget id back with RESULT_OK before it keeps the
                // widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                return result;
            }
        });

        // The screen is built in code because its entries depend on the database contents.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.setTitle(R.string.widget_configuration_title);
        screen.addPreference(anlagePref);
        setPreferenceScreen(screen);
    }
}

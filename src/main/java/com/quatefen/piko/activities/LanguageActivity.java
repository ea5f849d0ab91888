/*
 * Lets the user pick the app language from a spinner that is preselected with the stored setting.
 * Saving writes the chosen locale back to the configuration database, reapplies the locale, shows
 * a hint and closes the screen. The settings are read once for the preselection and read again
 * when saving.
 */
package com.quatefen.piko.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatefen.piko.adapter.LanguageSpinnerAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.Einstellungen;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated, like the other activities do.
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.language_headline);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if(bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        // This copy is only used to preselect the spinner; saving reloads the settings.
        Einstellungen einstellungen = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getEinstellungen();

        Button btSettingsSave = (Button)findViewById( R.id.bt_settings_save);
        btSettingsSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                StoreEinstellungen(v);
            }
        });

        Spinner sp = (Spinner)findViewById(R.id.settings_spinner_language);
        // The adapter is built with the application context, not this activity.
        LanguageSpinnerAdapter adapter =  new LanguageSpinnerAdapter(getApplicationContext(), R.layout.language_spinner_layout);
        sp.setAdapter(adapter);

        // The adapter maps the stored language to its spinner position.
        sp.setSelection(adapter.getPositionForItem(einstellungen.getLanguage()));
    }


    private void StoreEinstellungen( View clickedView)
    {
        // The root view lets the spinner be found from the button that was clicked.
        View view = clickedView.getRootView();

        // The settings are reloaded so that only the language changes and every other stored field
        // is written back as it was.
        Einstellungen einstellungen = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getEinstellungen();

        Spinner sp = (Spinner)view.findViewById(R.id.settings_spinner_language);
        // With no selection the language falls back to DEFAULT; the cast assumes the adapter's
        // items are Locales values.
        if(sp.getSelectedItem() != null)
                einstellungen.setLanguage((Einstellungen.Locales)sp.getSelectedItem() );
        else
                einstellungen.setLanguage(Einstellungen.Locales.DEFAULT);

        ConfigurationDatabaseHelper.getInstance(getApplicationContext()).storeEinstellungen(einstellungen);
        // The locale is reapplied only after storing, so it picks up the new choice.
        LocaleSelector.SetCurrentLocale(this);

        Toast.makeText(this, getResources().getString(R.string.language_hint), Toast.LENGTH_LONG).show();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here by returning true; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // Adds nothing beyond the superclass behaviour.
        super.onDestroy();
    }
}

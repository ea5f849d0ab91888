package com.quatefen.piko.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Hosts AnlageFormFragment (declared in the layout). The fragment reads "selectedPK" from this
 * activity's intent and handles save and delete itself.
 */
public class AnlageFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated so its strings use the chosen locale.
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_anlage_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.anlage_form_headline);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        // Null when no action bar is set, in which case no Up arrow is shown.
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_navigation, menu);
        // Only save and delete are handled by the form fragment
        menu.findItem(R.id.settings_add).setVisible(false);
        // Search is hidden as well. Only save and delete stay visible.
        menu.findItem(R.id.settings_search).setVisible(false);
        // The super call returns true, so the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes this activity and returns to whatever started it.
            finish();
            return true;
        }
        // Not consumed here, so save and delete reach the fragment
        return super.onOptionsItemSelected(item);
    }
}

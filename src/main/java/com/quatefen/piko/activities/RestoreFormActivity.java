/*
 * Sets the locale and inflates a layout that already contains the restore fragment. It then titles
 * the toolbar with the restore tab's name and enables Up. No options menu is inflated, so Up is
 * the only item this activity acts on.
 */
package com.quatefen.piko.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Hosts RestoreFormFragment (in the layout) for the backup passed in the "selectedBackup" extra;
 * the fragment's buttons finish this activity.
 */
public class RestoreFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_restore_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tab_name_restore);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the form without restoring anything and returns to the backup list.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

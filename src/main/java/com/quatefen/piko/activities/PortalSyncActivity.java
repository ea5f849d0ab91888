/*
 * Sets the locale and a toolbar with Up, then adds the sync fragment once through the framework
 * fragment manager. It reuses the shared settings menu with add and delete hidden, so only the
 * items the fragment acts on stay visible. Up finishes back to the screen that started it.
 */
package com.quatefen.piko.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quatefen.piko.app.R;
import com.quatefen.piko.fragments.PortalSyncFragment;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Hosts PortalSyncFragment for the account in the int extra "selectedPK". The fragment handles
 * save (import) and search (show or hide the filter) itself.
 */
public class PortalSyncActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_portal_sync);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        // This guard keeps a recreated activity from adding a second fragment over the one the
        // manager restores.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.portal_sync_container, new PortalSyncFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_navigation, menu);
        menu.findItem(R.id.settings_add).setVisible(false);
        // Delete is hidden here, while the form screen hides search instead.
        menu.findItem(R.id.settings_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // save and search are left to the fragment
        return super.onOptionsItemSelected(item);
    }
}

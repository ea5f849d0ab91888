/*
 * Sets the locale and a toolbar with Up. On first creation it adds the portal form fragment
 * through the framework fragment manager, not the support one. It reuses the shared settings menu
 * with add and search hidden, so only the items the fragment acts on stay visible. When the
 * fragment asks for a sync, it hands over the account's int key, and this activity forwards that
 * key under the same "selectedPK" extra.
 */
package com.quatefen.piko.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quatefen.piko.app.R;
import com.quatefen.piko.fragments.PortalFormFragment;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Hosts PortalFormFragment for the account in the int extra "selectedPK" (0 = new account). The
 * fragment handles save and delete itself; a requested sync opens PortalSyncActivity.
 */
public class PortalFormActivity extends AppCompatActivity implements PortalFormFragment.OnSyncWithPortalAccountSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_portal_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the existing fragment, so adding it
        // again would stack a second form on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.portal_form_container, new PortalFormFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_navigation, menu);
        // The menu is shared with the list screens, so items with no meaning for a single account
        // are hidden rather than removed from the resource.
        menu.findItem(R.id.settings_add).setVisible(false);
        menu.findItem(R.id.settings_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // save and delete are left to the fragment
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSyncWithPortalAccountSelected(int portalAccountPrimaryKey) {
        // The key goes on as an int, the same type the sync screen reads it with.
        Intent intent = new Intent(this, PortalSyncActivity.class);
        intent.putExtra("selectedPK", portalAccountPrimaryKey);
        startActivity(intent);
    }
}

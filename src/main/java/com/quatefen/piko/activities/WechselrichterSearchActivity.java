package com.quatefen.piko.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Hosts WechselrichterSearchFragment (declared in the layout), which lists the addresses found on
 * the network and opens WechselrichterFormActivity with the chosen one.
 */
public class WechselrichterSearchActivity extends AppCompatActivity {

    /** String extra: the address chosen in the search, prefilled as the inverter's host. */
    public static final String EXTRA_IP_ADRESS = "ipAdress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the search fragment declared in the layout is inflated in
        // the chosen language.
        LocaleSelector.SetCurrentLocale(this);

        // The fragment comes from this layout, so no fragment transaction is needed, also after
        // recreation.
        setContentView(R.layout.activity_wechselrichter_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wechselrichter_search_headline);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the screen below without picking an address.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

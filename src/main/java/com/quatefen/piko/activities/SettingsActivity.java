/*
 * Builds a three-page pager through the nested SettingsPagerAdapter, which uses support fragments.
 * Each list fragment reports a choice through one of the three listener interfaces this activity
 * implements. All three listeners funnel into startForm, which differs only in the form class it
 * opens. This activity inflates no menu itself, so the list fragments supply their own items.
 */
package com.quatefen.piko.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quatefen.piko.app.R;
import com.quatefen.piko.fragments.AnlageListFragment;
import com.quatefen.piko.fragments.PortalListFragment;
import com.quatefen.piko.fragments.WechselrichterListFragment;
import com.quatefen.piko.helper.LocaleSelector;

/**
 * Settings: one page each for plants, inverters and portal accounts. A selection in a list (or
 * "add", key 0) opens the matching form with the int extra "selectedPK".
 */
public class SettingsActivity extends AppCompatActivity implements
        AnlageListFragment.OnAnlageSelectedListener,
        WechselrichterListFragment.OnWechselrichterSelectedListener,
        PortalListFragment.OnPortalAccountSelectedListener {

    /**
     * One key is shared by all three forms, so each form reads the same extra name.
     */
    private static final String EXTRA_SELECTED_PK = "selectedPK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_headline);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);

        // Only the current page's fragment is added, so only its menu items are shown
        ViewPager pager = (ViewPager) findViewById(R.id.settings_pager);
        // The support fragment manager is needed because the pages are
        // android.support.v4.app.Fragment instances.
        pager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager(), this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Not consumed here, so add and search reach the list fragment
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAnlageSelected(int id) {
        // The id is passed on unchanged, so a plant row or "add" both go through startForm.
        startForm(AnlageFormActivity.class, id);
    }

    @Override
    public void onWechselrichterSelected(int key) {
        startForm(WechselrichterFormActivity.class, key);
    }

    @Override
    public void onPortalAccountSelected(int portalAccountPrimaryKey) {
        startForm(PortalFormActivity.class, portalAccountPrimaryKey);
    }

    /**
     * The target form is chosen only by the class argument, and the key travels the same way for
     * every form.
     */
    private void startForm(Class<?> form, int primaryKey) {
        Intent i = new Intent(this, form);
        // int, because the forms read it with getInt; 0 = new entry
        i.putExtra(EXTRA_SELECTED_PK, primaryKey);
        startActivity(i);
    }

    /** The three settings pages, titled for the PagerTabStrip. */
    static class SettingsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The context is kept only to look up page titles from string resources.
         */
        private final Context mContext;

        SettingsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * This is called only for a position that has no fragment yet. Any position other than 1
         * or 2 falls to the default, so position 0 becomes the plant list.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new WechselrichterListFragment();
                case 2:
                    return new PortalListFragment();
                default:
                    return new AnlageListFragment();
            }
        }

        @Override
        public int getCount() {
            // This must match the cases in getItem and getPageTitle: pages 0 plants, 1 inverters,
            // 2 portal accounts.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The order has to follow getItem, or a tab's title would label the wrong list.
            switch (position) {
                case 1:
                    return mContext.getString(R.string.settings_tab_wechselrichter);
                case 2:
                    return mContext.getString(R.string.settings_tab_portal);
                default:
                    return mContext.getString(R.string.settings_tab_anlagen);
            }
        }
    }
}

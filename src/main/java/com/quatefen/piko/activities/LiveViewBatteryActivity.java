/*
 * Lists battery details for the inverters that report battery capabilities. It starts from the
 * Anlage id and status list passed by LiveViewActivity. While resumed, it listens for the same
 * inverter broadcast and rebuilds the list from each payload. setRelevantStatusList filters in one
 * pass by Anlage, with 0 meaning all, and by battery capability. updateUI then swaps in a fresh
 * adapter and sets the empty-view text when nothing is left.
 */
package com.quatefen.piko.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatefen.piko.adapter.BatteryListDetailsAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.WechselrichterStatus;

import java.util.ArrayList;

public class LiveViewBatteryActivity extends AppCompatActivity {

    ListView lv;
    View empty;

    long mSelectedAnlageId = 0;
    ArrayList<WechselrichterStatus> mStatus = new ArrayList<>();
    BatteryListDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleSelector.SetCurrentLocale(this);
        setContentView(R.layout.activity_liveview_battery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.battery_view_headline);

        // Apply the toolbar as actionbar
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        lv = (ListView) findViewById(R.id.battery_list_detail);
        // The empty view is added on top of the content and set as the list's empty view. The list
        // then shows it whenever the adapter has no rows.
        empty = getLayoutInflater().inflate(R.layout.empty_liveview_details, null, false);
        addContentView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        lv.setEmptyView(empty);

        // Get Parameters
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLong returns 0 when the key is missing, which selects every Anlage.
            mSelectedAnlageId = extras.getLong(LiveViewActivity.EXTRA_IDENT_ANLAGE_PK);
            if (extras.containsKey(LiveViewActivity.EXTRA_IDENT_STATUS)) {
                setRelevantStatusList(extras.<WechselrichterStatus>getParcelableArrayList(LiveViewActivity.EXTRA_IDENT_STATUS));
                // Without a matching entry no adapter is set, and the empty view keeps its layout
                // text.
                if (mStatus.size() > 0) {
                    updateUI();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Same broadcast handling as LiveViewActivity: a missing extras bundle throws, and the
     * exception is caught and reported by toast.
     */
    private void updateUI(Intent intent) {
        try {
            setRelevantStatusList(intent.getExtras().<WechselrichterStatus>getParcelableArrayList("myPayload"));
            updateUI();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike LiveViewActivity, no unfiltered copy is cached, and a null payload just leaves an
     * empty list. An entry is kept only if it matches the Anlage and has battery capabilities. For
     * example, with selection 0, entries from two Anlagen where only one has a battery leave one
     * row.
     */
    private void setRelevantStatusList(ArrayList<WechselrichterStatus> extras) {
        mStatus = new ArrayList<WechselrichterStatus>();
        if (extras == null) {
            return;
        }
        for (WechselrichterStatus current: extras) {
            if (mSelectedAnlageId == 0 || current.getAnlageId() == mSelectedAnlageId) {
                // Only add Entries with battery capabilities to this list
                if (current.isHasBatteryCapabilities()) {
                    mStatus.add(current);
                }
            }
        }
    }

    private void updateUI() {
        try {
            // The list is looked up again before the new adapter is attached.
            lv = (ListView) findViewById(R.id.battery_list_detail);
            adapter = new BatteryListDetailsAdapter(LiveViewBatteryActivity.this, mStatus);
            lv.setAdapter(adapter);
            if (adapter.isEmpty()) {
                TextView emptyView = (TextView) empty.findViewById(R.id.empty_view_details);
                // The text switches to the "no battery" hint once filtering leaves no row.
                emptyView.setText(getResources().getString(R.string.hint_list_empty_no_data_no_ba));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver is only registered while resumed; an unregister without a matching
            // register throws, and the empty catch absorbs it.
            unregisterReceiver(broadcastReceiver);
        }
        catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerReceiver(broadcastReceiver, new IntentFilter("com.quatefen.piko.inverterbroadcastevent"));
        }
        catch (Exception e) {
            // ignore
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };
}

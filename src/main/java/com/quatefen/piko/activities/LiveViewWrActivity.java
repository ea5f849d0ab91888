/*
 * Lists per-inverter status rows for the selected plant, or for all plants, with a footer of
 * totals: current power, daily and overall energy, and daily and overall value formatted as
 * currency. Records come from the intent's "mStatus" extra and then from each "myPayload"
 * broadcast. They pass through setRelevantStatusList into mStatus, and updateUI renders them by
 * building a new adapter and a new WechselrichterStatusSummary. A cancelable loading dialog covers
 * the wait for the first data; a render hides it and onDestroy dismisses it. The receiver is
 * registered only between onResume and onPause.
 */
package com.quatefen.piko.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatefen.piko.adapter.WrListDetailsAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.WechselrichterStatusSummary;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class LiveViewWrActivity extends AppCompatActivity {

    long mSelectedAnlageId = 0;
    ListView lv;
    ProgressDialog mDialog;
    WrListDetailsAdapter adapter;
    /**
     * Footer numbers keep at most one decimal and drop a trailing zero: 12.34 becomes "12.3kWh"
     * and 800.0 becomes "800W".
     */
    private DecimalFormat df = new DecimalFormat("0.#");

    ArrayList<WechselrichterStatus> mStatus = new ArrayList<WechselrichterStatus>();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleSelector.SetCurrentLocale(this);

        setContentView(R.layout.activity_liveview_wr);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.live_view_wr_headline);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        lv = (ListView) findViewById(R.id.wr_list_detail);
        // Added once, before the first setAdapter call; later updates replace the adapter but keep
        // this footer.
        lv.addFooterView(getLayoutInflater().inflate(R.layout.wr_detail_list_footer, null));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLong returns 0 when "anlageId" is missing, which keeps every record.
            mSelectedAnlageId = getIntent().getExtras().getLong("anlageId");
            if (extras.containsKey("mStatus")) {
                setRelevantStatusList(extras.getParcelableArrayList("mStatus"));
            }
        }
        // With no initial rows, the dialog stays until a broadcast reaches updateUI.
        if (mStatus.size() > 0) {
            updateUI();
        } else {
            // start progress dialog if we have no data
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getResources().getString(R.string.hint_list_empty_loading));
            mDialog.setCancelable(true);
            mDialog.show();
        }
    }

    private void updateUI(Intent intent) {
        try {
            // Any failure, such as a broadcast without extras, is caught and shown as a toast
            // instead of escaping the receiver.
            setRelevantStatusList(intent.getExtras().getParcelableArrayList("myPayload"));
            updateUI();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }

    }

    private void updateUI() {
        try {
            // read list view
            lv = (ListView) findViewById(R.id.wr_list_detail);
            adapter = new WrListDetailsAdapter(this, mStatus);
            lv.setAdapter(adapter);

            // Totals come from the filtered mStatus, so they cover the same records as the rows
            // above.
            WechselrichterStatusSummary summary = new WechselrichterStatusSummary(mStatus);

            // Summary Numbers at the footer....
            TextView wr_current_summary_tv = (TextView) findViewById(R.id.wr_current_summary);
            // The current power keeps its sign, so a negative sum shows a minus sign.
            wr_current_summary_tv.setText(df.format(summary.getWechselrichterAktuellSum()) + "W");

            TextView wr_daily_summary_tv = (TextView) findViewById(R.id.wr_daily_summary);
            wr_daily_summary_tv.setText(df.format(summary.getDailySum()) + "kWh");

            TextView wr_overall_summary_tv = (TextView) findViewById(R.id.wr_overall_summary);
            wr_overall_summary_tv.setText(df.format(summary.getOverallSum()) + "kWh");

            // The currency symbol, separators and number of decimals follow the locale in the
            // resources' configuration.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getResources().getConfiguration().locale);
            TextView wr_daily_summary_eur_tv = (TextView) findViewById(R.id.wr_daily_summary_eur);
            wr_daily_summary_eur_tv.setText(numberFormat.format(summary.getDailySumEur()));

            TextView wr_overall_summary_eur_tv = (TextView) findViewById(R.id.wr_overall_summary_eur);
            wr_overall_summary_eur_tv.setText(numberFormat.format(summary.getOverallSumEur()));

            // Stop progress dialog (no matter if we received data or not)
            if (mDialog != null && mDialog.isShowing()) mDialog.hide();

            // The toast explains an empty result, since the list then shows no rows.
            if (mStatus.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_list_empty_no_data), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
    }

    private void setRelevantStatusList(ArrayList<WechselrichterStatus> statusAll) {
        // Reset first so that a null input leaves an empty list instead of stale records.
        mStatus = new ArrayList<WechselrichterStatus>();
        if (statusAll == null) return;

        if (mSelectedAnlageId == 0) {
            // With no plant selected, mStatus refers to the incoming list itself, and the fresh
            // list created above is discarded.
            mStatus = statusAll;
        } else {
            mStatus = new ArrayList<WechselrichterStatus>();
            Iterator<WechselrichterStatus> iterator = statusAll.iterator();
            while (iterator.hasNext()) {
                WechselrichterStatus thisStatus = iterator.next();
                // Example: with selected id 7, records for plants 7, 3 and 7 keep two rows, and
                // the footer totals cover only those two.
                if (thisStatus.getAnlageId() == mSelectedAnlageId) {
                    mStatus.add(thisStatus);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Exceptions are ignored, so pausing without a successful registration does not crash.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerReceiver(broadcastReceiver, new IntentFilter(
                    "com.quatefen.piko.inverterbroadcastevent"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss releases the dialog that updateUI only hid.
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

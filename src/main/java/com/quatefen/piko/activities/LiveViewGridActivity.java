/*
 * Totals the grid exchange, inverter output and home consumption for the selected plant, or for
 * all plants, and shows them as three coloured wattage labels. Status records come first from the
 * intent's "mStatus" extra and later from each broadcast's "myPayload" list. Both paths rebuild
 * mStatus in setRelevantStatusList and then call updateUI, which aggregates mStatus with
 * WechselrichterStatusSummary. A cancelable loading dialog covers the wait for the first data, and
 * the first complete render hides it. The receiver runs only between onResume and onPause.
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

import com.quatefen.piko.adapter.HomeListDetailsAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.WechselrichterStatusSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class LiveViewGridActivity extends AppCompatActivity {

	long mSelectedAnlageId = 0;
	ListView lv;
	ProgressDialog mDialog;
	HomeListDetailsAdapter adapter;
	TextView grid_battery;
	TextView grid_consumption;
	TextView grid_home;
	TextView grid_inverter;
	TextView grid_status;
	
    /**
     * Keeps at most one decimal and drops a trailing zero, so 1234.56 becomes "1234.6" and 500.0
     * becomes "500".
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

        setContentView(R.layout.activity_liveview_grid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.grid_headline);
		setSupportActionBar(toolbar);
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		// updateUI writes to these labels directly, so they must be bound before the first render
		// in this method.
		grid_consumption = (TextView) findViewById(R.id.grid_consumption);
		grid_home = (TextView) findViewById(R.id.grid_home);
		grid_inverter = (TextView) findViewById(R.id.grid_inverter);
		grid_status = (TextView) findViewById(R.id.grid_status);
		
        Bundle extras = getIntent().getExtras();	
        if (extras != null) {
        	// A missing key reads as 0, which keeps records of every plant.
        	mSelectedAnlageId = getIntent().getExtras().getLong("anlageId");
        	if ( extras.containsKey("mStatus")) {
				setRelevantStatusList(extras.getParcelableArrayList("mStatus"));
        	}
        }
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
    
	private void setRelevantStatusList(ArrayList<WechselrichterStatus> statusAll) {
		// mStatus is always a fresh list, so a null input leaves it empty instead of holding stale
		// records.
		mStatus = new ArrayList<WechselrichterStatus>();
		if (statusAll == null) return;
		
	    Iterator<WechselrichterStatus> iterator = statusAll.iterator();
	    while (iterator.hasNext()) {
	        WechselrichterStatus thisStatus = iterator.next();
            // Example: with selected id 0 every record passes; with id 7, records for plants 7, 3
            // and 7 keep only the two for plant 7.
            if (mSelectedAnlageId == 0 || (thisStatus.getAnlageId() == mSelectedAnlageId)) {
                mStatus.add(thisStatus);
            }
	    }
	}
    
    
	private void updateUI(Intent intent) {
		try {
       		// A broadcast without extras throws here, and the catch below reports it as a toast.
       		setRelevantStatusList(intent.getExtras().getParcelableArrayList("myPayload"));
       		updateUI();
        } catch (Exception e) {
        	e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
		
	}

	private void updateUI() {
    	try {
    		WechselrichterStatusSummary summary = new WechselrichterStatusSummary(mStatus);
	        	        
	        double gridPowerSum = summary.getGridPowerSum();
	        // Only the magnitude is printed; the direction is shown by the status text and colour
	        // chosen below.
	        grid_consumption.setText(df.format(Math.abs(gridPowerSum)) + "W");
	        // Math.abs also turns -0.0 into 0, so an exactly zero sum counts as idle and is drawn
	        // in gray.
	        if (Math.abs(gridPowerSum) == 0) {
	        	grid_status.setText(getResources().getString(R.string.grid_noop));
	        	grid_status.setTextColor(getResources().getColor(R.color.gray_light));
	        	grid_consumption.setTextColor(getResources().getColor(R.color.gray_light));	        	
	        } else {
		        // The sum is non-zero in this branch, so this test means strictly negative: -350
		        // shows "350W" in green as feed-in, and +120 shows "120W" in orange as
		        // consumption.
		        if (gridPowerSum <= 0) { 
		        	grid_status.setText(getResources().getString(R.string.grid_feed_in));
		        	grid_status.setTextColor(getResources().getColor(R.color.quatefen_green));
		        	grid_consumption.setTextColor(getResources().getColor(R.color.quatefen_green));			        	
		        } else {
		        	grid_status.setText(getResources().getString(R.string.grid_consuming));
		        	grid_status.setTextColor(getResources().getColor(R.color.orange));
	 	        	grid_consumption.setTextColor(getResources().getColor(R.color.orange));			        	
		        }
	        }
	        
	        grid_inverter.setText(df.format(Math.abs(summary.getWechselrichterAktuellSum())) + "W");
	        // A zero or positive inverter sum is green and a negative one is orange; the label
	        // shows only the magnitude.
	        if (summary.getWechselrichterAktuellSum() >= 0) {
	        	grid_inverter.setTextColor(getResources().getColor(R.color.quatefen_green));	        	
	        } else {
	        	grid_inverter.setTextColor(getResources().getColor(R.color.orange));	        	
	        }
	        
	        grid_home.setText(df.format(Math.abs(summary.getHomePowerSum())) + "W");
	        // Home power uses the opposite colours: a positive sum is orange, and zero or negative
	        // is green.
	        if (summary.getHomePowerSum() > 0) {
	        	grid_home.setTextColor(getResources().getColor(R.color.orange));	        	
	        } else {
	        	grid_home.setTextColor(getResources().getColor(R.color.quatefen_green));	        	
	        }	        
	        
	        // Stop progress dialog (no matter if we received data or not)
	        if (mDialog!= null && mDialog.isShowing()) mDialog.hide();
	     
    	} catch (Exception e) {
    		// An exception partway through leaves earlier labels updated and later ones unchanged,
    		// and the dialog stays up because the hide call comes last in the try block.
    		e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
    	}
	}    

	@Override
	protected void onPause() {
		super.onPause();
		try {
		    // Exceptions are ignored, so a missing registration does not crash the pause.
		    unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
	        registerReceiver(broadcastReceiver, new IntentFilter(
	            "com.quatefen.piko.inverterbroadcastevent"));
		} catch (Exception e) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the dialog that updateUI only hid.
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

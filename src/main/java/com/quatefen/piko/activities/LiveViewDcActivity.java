/*
 * Shows inverter status records for one plant, or for all plants, and fills the list first from
 * the launching intent and then from live broadcasts. onCreate reads the plant id and an optional
 * initial list from the extras, then filters the list through setRelevantStatusList into mStatus.
 * It then either renders the list or shows a cancelable loading dialog. While the activity is
 * resumed, the receiver sends each broadcast's "myPayload" list through the same filter and
 * render, and that render hides the dialog.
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
import android.widget.Toast;

import com.quatefen.piko.adapter.DcListDetailsAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.WechselrichterStatus;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveViewDcActivity extends AppCompatActivity {

	/**
	 * getLong yields 0 when "anlageId" is missing, and 0 turns off plant filtering.
	 */
	long mSelectedAnlageId = 0;
	ListView lv;
	ProgressDialog mDialog;
	DcListDetailsAdapter adapter;
	
	ArrayList<WechselrichterStatus> mStatus = new ArrayList<WechselrichterStatus>();

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts arriving while the screen
	 * is in the background are not shown.
	 */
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

        setContentView(R.layout.activity_liveview_dc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.live_view_dc_headline);
		setSupportActionBar(toolbar);
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
        lv = (ListView) findViewById(R.id.dc_list_detail);
        Bundle extras = getIntent().getExtras();	
        if (extras != null) {
        	mSelectedAnlageId = getIntent().getExtras().getLong("anlageId");
        	if ( extras.containsKey("mStatus")) {
				setRelevantStatusList(extras.getParcelableArrayList("mStatus"));
        	}
        }
        // An empty or missing initial list leaves the dialog up until the first broadcast reaches
        // updateUI.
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
       		// A broadcast without extras throws here and is caught below, so the receiver reports
       		// it with a toast instead of crashing.
       		setRelevantStatusList(intent.getExtras().getParcelableArrayList("myPayload"));
       		updateUI();
        } catch (Exception e) {
        	e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
		
	}

	private void setRelevantStatusList(ArrayList<WechselrichterStatus> status) {
		// A null list keeps the previous mStatus, so the screen keeps the last data it had.
		if (status == null) return;
		
		if (mSelectedAnlageId == 0) {
			// With no plant selected, mStatus refers to the incoming list itself, not a filtered
			// copy.
			mStatus = status;
		} else {
			mStatus = new ArrayList<WechselrichterStatus>();
			Iterator<WechselrichterStatus> iterator = status.iterator();
		    while (iterator.hasNext()) {
		    	WechselrichterStatus thisStatus = iterator.next();
		        // Example: with selected id 7, records for plants 7, 3 and 7 leave two entries.
		        if ( thisStatus.getAnlageId() == mSelectedAnlageId) {
		        	mStatus.add(thisStatus);
		        }
		    }
		}
	}

	private void updateUI() {
    	try {
	        // read list view
	        lv = (ListView) findViewById(R.id.dc_list_detail);
	        adapter = new DcListDetailsAdapter(this, mStatus);
	        lv.setAdapter(adapter);
	        // Stop progress dialog (no matter if we received data or not)
	        if (mDialog!= null && mDialog.isShowing()) mDialog.hide();
	     
	        // An update that yields no rows leaves the list blank, so this toast explains why.
	        if (mStatus.size() == 0) {
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.hint_list_empty_no_data), Toast.LENGTH_SHORT).show();
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
    	}
	}    

	@Override
	protected void onPause() {
		super.onPause();
		try {
		    // Exceptions are ignored, so unregistering when no registration succeeded does not
		    // crash.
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
		// Dismiss, rather than the hide used in updateUI, releases the dialog together with the
		// activity.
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

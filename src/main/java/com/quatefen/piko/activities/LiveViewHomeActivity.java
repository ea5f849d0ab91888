/*
 * Lists the status records of the selected plant, or of all plants, and keeps only records whose
 * isHasBaSensorCapabilities is true. The list refreshes from live broadcasts while the activity is
 * in the foreground. No loading dialog is used; an inflated empty view is attached to the list
 * instead, and its text changes to a no-data hint when an update yields nothing. The initial list
 * from the intent is rendered only if filtering leaves at least one record; otherwise the list
 * waits for the first broadcast with no adapter.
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

import com.quatefen.piko.adapter.HomeListDetailsAdapter;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.LocaleSelector;
import com.quatefen.piko.models.WechselrichterStatus;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveViewHomeActivity extends AppCompatActivity {

	long mSelectedAnlageId = 0;
	ListView lv;
	View empty;
	HomeListDetailsAdapter adapter;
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

        setContentView(R.layout.activity_liveview_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.home_consumption);
		setSupportActionBar(toolbar);
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
        lv = (ListView) findViewById(R.id.home_list_detail);
        // Inflated without a parent and added to the window's content, so the ListView can show it
        // whenever it has no adapter or an empty one.
        empty = getLayoutInflater().inflate(R.layout.empty_liveview_details, null, false);
        addContentView(empty,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(empty);       
        Bundle extras = getIntent().getExtras();	
        if (extras != null) {
        	// A missing key gives 0, which turns off the plant filter but not the capability
        	// check.
        	mSelectedAnlageId = extras.getLong("anlageId");
        	if ( extras.containsKey("mStatus")) {
				setRelevantStatusList(extras.getParcelableArrayList("mStatus"));
				// When nothing remains, no adapter is set, so the empty view keeps the text from
				// its layout.
				if (mStatus.size() > 0) {
					updateUI();
				} 
        	} 
        } 
    }

	private void updateUI(Intent intent) {
		try {
       		// Errors from both the payload extraction and updateUI are caught here and reported by
       		// toast.
       		setRelevantStatusList(intent.getExtras().getParcelableArrayList("myPayload"));
       		updateUI();
        } catch (Exception e) {
        	e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Exception loading data... see StackTrace!", Toast.LENGTH_LONG).show();
        }
	}

	private void updateUI() {
        // read list view
        lv = (ListView) findViewById(R.id.home_list_detail);
        adapter = new HomeListDetailsAdapter(this, mStatus);
        lv.setAdapter(adapter);
        // Only the empty case changes the hint text; after a later non-empty update the ListView
        // hides the empty view and the text is not reset.
        if (adapter.isEmpty()) {
	        TextView emptyText = (TextView)empty.findViewById(R.id.empty_view_details);
	        emptyText.setText(getResources().getString(R.string.hint_list_empty_no_data_no_ba_interface));
        }
	}

	private void setRelevantStatusList(ArrayList<WechselrichterStatus> statusAll) {
		mStatus = new ArrayList<WechselrichterStatus>();
		if (statusAll == null) return;
		
	    Iterator<WechselrichterStatus> iterator = statusAll.iterator();
	    while (iterator.hasNext()) {
	        WechselrichterStatus thisStatus = iterator.next();
            // Both conditions must hold: even with id 0, a record without the capability is
            // dropped.
            if ((mSelectedAnlageId == 0 || (thisStatus.getAnlageId() == mSelectedAnlageId)) &&
            	thisStatus.isHasBaSensorCapabilities()		) {
                mStatus.add(thisStatus);
            }
	    }
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		try {
		    // Exceptions are ignored, for example when the receiver was never registered.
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
}

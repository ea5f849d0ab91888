/*
 * Keeps a list of inverter status objects and broadcasts it every two seconds as a parcelable list
 * extra. A second loop refreshes the list through the WechselrichterStatusUpdateQuery singleton in
 * an AsyncTask and replaces statusList in onPostExecute. Both loops run on the Handler thread,
 * which reads and writes statusList. onStart restarts both loops at once and drops status entries
 * whose inverter is no longer in the configuration database.
 */
package com.quatefen.piko.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quatefen.piko.helper.WechselrichterStatusUpdateQuery;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class WechselrichterBroadcastService extends Service
{
	public static final String TAG = "WR_BroadcastService";

	public static final String BROADCAST_ACTION = "com.quatefen.piko.inverterbroadcastevent";

	public static final String BROADCAST_INTENT_EXTRA_NAME = "myPayload";

	private Intent intent;

	/**
	 * Replaced whole by onStart and by each finished update instead of being changed in place.
	 */
	private ArrayList<WechselrichterStatus> statusList;

	private int BROADCAST_INTERVAL = 2000;

	private final Handler handler = new Handler();
	private final Handler inverterHandler = new Handler();

	private boolean blockBroadcast = false;
	
	private boolean killRunnables = false; 
	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.v(TAG, "onCreate()");
		intent = new Intent(BROADCAST_ACTION); 
		statusList = new ArrayList<WechselrichterStatus>();
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		handler.removeCallbacks(broadcastInverterStatus);		
		// A 1 ms delay runs the first broadcast and the first update almost at once.
		handler.postDelayed(broadcastInverterStatus, 1);
		Log.v(TAG, "onStart()");
		inverterHandler.removeCallbacks(updateInverterStatus);		
		inverterHandler.postDelayed(updateInverterStatus, 1);  

		killRunnables = false;
		
		// delete status entries whose inverter no longer exists in the db
		ArrayList<WechselrichterStatus> wsListTmp = new ArrayList<WechselrichterStatus>();
		// Keeps only entries whose inverter primary key still exists; the list from onCreate is
		// empty, so the first start filters nothing.
		for (WechselrichterStatus ws : statusList)
			if (ConfigurationDatabaseHelper.getInstance(getApplicationContext()).existsByPrimaryKey(ws.getWechselrichterPrimaryKey()))
				wsListTmp.add(ws);
		statusList = wsListTmp;
		

	}

	private Runnable broadcastInverterStatus = new Runnable() { 
		public void run() { 			
			if (killRunnables)
    		{
    			Log.v(TAG, "Killing runnable broadcastInverterStatus");
    			return;
    		}
			else
    		{
				if (!blockBroadcast)
				{
					// stop broadcasting inverter status as long as the bucket is not fully updated    					
					BroadcastStatus();
				}
				// Wiederhole alle BROADCAST_INTERVAL Millisekunden
				handler.postDelayed(this, BROADCAST_INTERVAL);    			
    		}
		}     		
	};

	/**
	 * Starts no new query while the singleton reports one in progress, and repeats at the
	 * singleton's UPDATE_INTERVAL_INVERTER.
	 */
	private Runnable updateInverterStatus = new Runnable() {
		public void run() { 						
			if (killRunnables)
    		{
    			Log.v(TAG, "Killing runnable updateInverterStatus");
    			return;
    		}
			else
			{
				if (!WechselrichterStatusUpdateQuery.getInstance().mInverterQueryRunning)
					UpdateStatus();
				inverterHandler.postDelayed(this, WechselrichterStatusUpdateQuery.getInstance().UPDATE_INTERVAL_INVERTER);    			
			}
		}     		
	};	


	private void BroadcastStatus()
	{
		// Receivers get the current list as a parcelable ArrayList under
		// BROADCAST_INTENT_EXTRA_NAME.
		intent.putParcelableArrayListExtra(BROADCAST_INTENT_EXTRA_NAME, statusList);		
		sendBroadcast(intent);		    	
	}

	private void UpdateStatus()
	{
		Log.v(TAG, "GONNA Update Status");
		try
		{		
			// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
			// waiting on the default serial executor.
			new AsyncTask<Void, Void, ArrayList<WechselrichterStatus>>()
			{
				@Override
				protected void onPreExecute() 
				{

				}

				@Override
				protected ArrayList<WechselrichterStatus> doInBackground(Void... params) 
				{
					Log.v(TAG, "Task started");
										
					return WechselrichterStatusUpdateQuery.getInstance().Update(getApplicationContext());
				}

				// onPostExecute runs on the main thread, the same thread that reads statusList in
				// BroadcastStatus.
				@Override
				protected void onPostExecute(ArrayList<WechselrichterStatus> result)
				{
					blockBroadcast = true;
					statusList = result;
	    			blockBroadcast = false;					
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
			Log.v(TAG, e.getMessage() + "\n" + e.getStackTrace().toString());
		}
	}	

	/**
	 * Removes pending runs and sets killRunnables, so a run already queued stops without
	 * reposting.
	 */
	@Override
	public void onDestroy()
	{
		Log.v(TAG, "onDestroy()");
		handler.removeCallbacks(broadcastInverterStatus);
		inverterHandler.removeCallbacks(updateInverterStatus);		
		killRunnables = true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

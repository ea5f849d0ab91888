/*
 * Home-screen widget that shows current power figures for inverters, summed either over all plants
 * or over the plant chosen for each widget. Status lists arrive in a data broadcast or from a
 * background query and are kept in the static mStatusLastBroadcast. Every redraw runs
 * UpdateWidget: ReadSelectedAnlageId sets the instance field mSelectedAnlageId, the list is
 * filtered by it, and a summary goes to UpdateWidgetViews, which also reads that field for the
 * header. A tap sends UPDATE_WIDGET, which refreshes all widgets through one AsyncTask per widget.
 * A second tap within 2.5 seconds opens MainActivity instead.
 */
package com.quatefen.piko.services;

import FenraVan.BatteryPerformanceData;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatefen.piko.activities.MainActivity;
import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.WechselrichterStatusUpdateQuery;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.WechselrichterStatus;
import com.quatefen.piko.models.WechselrichterStatusSummary;
import com.quatefen.piko.models.WidgetAsyncTaskParameterBag;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.joda.time.DateTime;

public class LiveViewWidgetProvider extends AppWidgetProvider {
	/**
	 * Action of the tap broadcast; the same string is set on the click PendingIntent and tested in
	 * onReceive.
	 */
	public static String UPDATE_WIDGET = "com.kostak.piko.UPDATE_WIDGET";
	/**
	 * Static so it survives between receiver instances; starting at 0 makes the very first tap
	 * always a refresh.
	 */
	public static long lastUpdateClickMillis = 0;
	public static String SHARED_PREFS_SELECTED_ANLAGE_CFG = "widget_selected_anlage_cfg";
	/**
	 * Preference key holding a JSON object that maps widget ids to plant primary keys.
	 */
	public static String SHARED_PREFS_SELECTED_WIDGET_ANLAGE_CFG = "widget_selected_widget_anlage_cfg";

	/**
	 * Takes the value stored for the widget being drawn. A widget with no saved entry shows all
	 * plants.
	 */
	private int mSelectedAnlageId = 0; // 0 = all
	/**
	 * Static, because the system creates a new receiver for each broadcast; a periodic update or
	 * options change redraws from the last broadcast.
	 */
	private static ArrayList<WechselrichterStatus> mStatusLastBroadcast = new ArrayList<WechselrichterStatus>();
	private GsonBuilder gsonb = new GsonBuilder();

	 

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * Reads the per-widget plant choice from JSON stored in preferences.
	 */
	private void ReadSelectedAnlageId(Context context, int appWidgetId){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context); 
		String jsonMapStr = sp.getString(SHARED_PREFS_SELECTED_WIDGET_ANLAGE_CFG, "");
		Log.v("LVP", "json:" + jsonMapStr);
		// Reset first, since one instance draws several widgets in a loop and one widget's choice
		// must not carry over to the next.
		mSelectedAnlageId = 0;
		if (jsonMapStr.length() > 0) {
        	Gson gson = gsonb.create();
        	HashMap<Integer, Integer> saved = null;  
        	// Malformed JSON is ignored and all plants are shown.
        	try {
        		// Through the TypeToken, Gson turns the JSON's string keys into Integer keys. So
        		// {"5":2} makes widget 5 show plant 2, while widget 7, having no entry, shows all.
        		saved = gson.fromJson(jsonMapStr, new TypeToken<HashMap<Integer, Integer>>(){}.getType());
        	} catch (Exception e){}
        	
        	if(saved != null && saved.containsKey(appWidgetId)) {
            	mSelectedAnlageId = saved.get(appWidgetId);
        	}
		}
		Log.v("LVP", "selected anlage: " + mSelectedAnlageId);
	}

	/**
	 * Renders the summary for the plant read last and rebinds the click intent.
	 */
	private void UpdateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WechselrichterStatusSummary summary){
		
		String headerText = context.getResources().getString(R.string.all_anlagen_selector_name);
		// Looks up the plant's name by primary key; if no plant matches, the all-plants header
		// stays.
		if(mSelectedAnlageId > 0) {
			for(Anlage a : ConfigurationDatabaseHelper.getInstance(context).getAllAnlagen()) {
				if(a.getPrimaryKey() == mSelectedAnlageId) {
					headerText = a.getName();
					break;
				}
			}
			
		}
	    //widget structure: header, footer, body: inverter image, inverter value, home image, home value, dc image, dc value 
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
	    updateViews.setTextViewText(R.id.widget_header, headerText);	        

	    if(summary.hasInverterStatus()) {
	        // Defaults are written first because the branches below overwrite a value only when
	        // its power is positive.
	        updateViews.setTextViewText(R.id.yieldDc, "0 W");
	        updateViews.setTextViewText(R.id.yieldInverter, "0 W");
	        updateViews.setTextViewText(R.id.yieldHome, "0 W");
	        updateViews.setImageViewResource(R.id.img_dc, R.drawable.icon_dc_white);
	        // The footer shows the time of drawing, not the time the data was taken.
	        updateViews.setTextViewText(R.id.widget_footer, DateTime.now().toString());
	    

			/* calculating output values: */
			
			//homepower min: 0, max > 0 W => green (normal), orange (if grid power of this summary is above 0 W)
	        if(summary.getHomePowerSum() > 0) {
	        	if (summary.getGridPowerSum() > 0) 
		        	updateViews.setInt(R.id.img_home, "setBackgroundResource",R.drawable.widget_button_canvas_orange);	        	
	        	else
		        	updateViews.setInt(R.id.img_home, "setBackgroundResource",R.drawable.widget_button_canvas_green);
	        	
	        	updateViews.setTextViewText(R.id.yieldHome, summary.getHomePowerSum().intValue() + " W");
	        } else { //zero
	        	// Zero or negative home power keeps the "0 W" text set above.
	        	updateViews.setInt(R.id.img_home, "setBackgroundResource",R.drawable.widget_button_canvas_gray);	        	
	        }	        
			
			//inverter power min = 0 W, max > 0 W => green, else gray
	        if(summary.getWechselrichterAktuellSum() > 0){
	        	updateViews.setInt(R.id.img_inverter, "setBackgroundResource",R.drawable.widget_button_canvas_green);	        	
	        } else {
	        	updateViews.setInt(R.id.img_inverter, "setBackgroundResource",R.drawable.widget_button_canvas_gray);	        	
	        }        
	        // The text is set whatever the sign; intValue truncates, so 1234.9 shows as "1234 W".
	        updateViews.setTextViewText(R.id.yieldInverter, summary.getWechselrichterAktuellSum().intValue() + " W");
	        
	        //dc logic:
	        	//dc power > 0 W => green
	        	//battery power > 0 W => white battery
	        	//else gray
	        if(summary.getDcPowerSum() > 0) {
	        	updateViews.setInt(R.id.img_dc, "setBackgroundResource",R.drawable.widget_button_canvas_green); 
	        	updateViews.setTextViewText(R.id.yieldDc, summary.getDcPowerSum().intValue() + " W");
	        } else if (summary.getBatteryPowerSum() > 0) { //has battery 
	        	updateViews.setImageViewResource(R.id.img_dc, R.drawable.icon_battery_white);
	        	
	        	Double batteryChargingPower = summary.getBatteryPowerSum(BatteryPerformanceData.BatteryState.CHARGING);
	        	Double batteryDischargingPower = summary.getBatteryPowerSum(BatteryPerformanceData.BatteryState.DISCHARGING);
	        	
	        	// The larger flow wins: charging 300 and discharging 0 shows "300 W" on orange. A
	        	// tie counts as discharging and shows green.
	        	if(batteryChargingPower > batteryDischargingPower) {
	        		updateViews.setTextViewText(R.id.yieldDc, batteryChargingPower.intValue() + " W");
		        	updateViews.setInt(R.id.img_dc, "setBackgroundResource",R.drawable.widget_button_canvas_orange);	        	

	        	} else {
	        		updateViews.setTextViewText(R.id.yieldDc, batteryDischargingPower.intValue() + " W");
		        	updateViews.setInt(R.id.img_dc, "setBackgroundResource",R.drawable.widget_button_canvas_green);	        	
	        	}
	        } else {
	        	updateViews.setInt(R.id.img_dc, "setBackgroundResource",R.drawable.widget_button_canvas_gray);	        	
	        }	        
	    } else {
	    	// Without status only the hint is set, and the value views keep their layout defaults.
	    	updateViews.setTextViewText(R.id.widget_footer,  context.getResources().getText(R.string.hint_list_empty_no_data));
	    }

	    Log.v("WIDGET", "Update Widget called");

	    Intent updateIntent = new Intent(UPDATE_WIDGET);

	    // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent. The
	    // intent carries no widget id, so a tap on any widget refreshes all of them.
	    PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    updateViews.setOnClickPendingIntent(R.id.widget_canvas, pendingUpdateIntent);
	          
	    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		
	}
	
	private void UpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
		Log.v("Widget Prov.", "onUpdate widget (single Widget)");
	       
		//all WR status infos for this poll
		ArrayList<WechselrichterStatus> al = new ArrayList<WechselrichterStatus>();		
		
	    // Guarded because the shared list is replaced by a broadcast extra and by the background
	    // query result, and may be left null.
	    if(mStatusLastBroadcast == null) {
	    	mStatusLastBroadcast = new ArrayList<WechselrichterStatus>();
	    } 
	    
	    // The widget's own choice is read before filtering.
	    ReadSelectedAnlageId(context, appWidgetId);
	    if(mSelectedAnlageId == 0) {
	    	// The shared list is used directly, not copied.
	    	al = mStatusLastBroadcast;
    	} else { 
    		for (WechselrichterStatus wr : mStatusLastBroadcast) {
    			// Keeps entries whose plant id equals the selection; an id with no entries hands
    			// an empty list to the summary.
    			if(wr.getAnlageId() == mSelectedAnlageId) 
    				al.add(wr);
    		}
    	}

    	WechselrichterStatusSummary summary = new WechselrichterStatusSummary(al);
	    UpdateWidgetViews(context, appWidgetManager, appWidgetId, summary);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// On a data broadcast the list is replaced only when the extra is present; otherwise every
		// widget is redrawn from the previous list.
		if (WechselrichterBroadcastService.BROADCAST_ACTION.equals(intent.getAction())) {
	  		if(intent.hasExtra(WechselrichterBroadcastService.BROADCAST_INTENT_EXTRA_NAME)) {//..wenn da was drinnen ist..
	    		mStatusLastBroadcast = intent.getExtras().getParcelableArrayList(WechselrichterBroadcastService.BROADCAST_INTENT_EXTRA_NAME);
	    	}

	  		ComponentName widget = new ComponentName(context, LiveViewWidgetProvider.class);
	       
	       AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	       // Ids are queried for this provider, so every placed instance of the widget is redrawn.
	       int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
	       for (int appWidgetId : appWidgetIds) {
	          UpdateWidget(context, appWidgetManager, appWidgetId);
	       }
		}   
      //Update Widget Button clicked:
      if(UPDATE_WIDGET.equals(intent.getAction())) {
    	  Calendar c = Calendar.getInstance();
    	  long curMillis = c.getTimeInMillis();
    	  Log.d(LiveViewWidgetProvider.class.toString(), String.valueOf(curMillis) + " vs " + String.valueOf(lastUpdateClickMillis));
    	  
    	  // A second tap within 2.5 s opens the app instead of refreshing: taps at t and t+1800 ms
    	  // open MainActivity with no fetch.
    	  if( (curMillis - lastUpdateClickMillis) < 2500) { // force complete startup after 2 clicks within 2.5 seconds 
				Intent i = new Intent(context, MainActivity.class);
				// Needed to start an activity from a receiver's context, which is not an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
    	  } else {    
	           ComponentName widget = new ComponentName(context, LiveViewWidgetProvider.class);
	           
	           final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	           int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
 
	           // One task per widget, each running its own inverter query; THREAD_POOL_EXECUTOR
	           // lets them run side by side instead of one after another.
	           for (final int widgetId : appWidgetIds) { 
	        	   //refresh data in background task:
	        	   new AsyncTask<WidgetAsyncTaskParameterBag, Void, ArrayList<WechselrichterStatus>>(){
	        		   private WidgetAsyncTaskParameterBag paramBag;
	        		   
	        		   @Override
	        		   protected void onPreExecute(){
	        			   // Shows the wait text on a fresh layout, which blanks the other values
	        			   // until onPostExecute redraws.
	        			   RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		        		   updateViews.setTextViewText(R.id.widget_footer, context.getResources().getText(R.string.txt_bitte_warten));
		        		   appWidgetManager.updateAppWidget(widgetId, updateViews);	

	        		   }
	        		   
	        		   @Override
	   	            protected ArrayList<WechselrichterStatus> doInBackground(WidgetAsyncTaskParameterBag... params) {							
	        			   Log.v("Widget Async Task", "Update Widget Task started");

	        			    // Kept so onPostExecute, which receives only the result, can redraw
	        			    // the right widget with the right context.
	        			    paramBag = params[0];

	        			    //fetch status data from inverters... (blocking call)
	        			    return WechselrichterStatusUpdateQuery.getInstance().Update(params[0].mContext);
					      }
	        		   
	        		   @Override
	        		   protected void onPostExecute(ArrayList<WechselrichterStatus> result) {

	        			   // Filtered for the widget's plant like a broadcast.
	        			   mStatusLastBroadcast = result;
	        			   // Each task overwrites the shared list with its own result, then
	        			   // redraws only its own widget, filtered by plant just as after a
	        			   // broadcast.
	        			   UpdateWidget(
	        					   paramBag.mContext,
	        					   paramBag.mAppWidgetManager, 
	        					   paramBag.mAppWidgetId);
	        		   }
	        	   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new WidgetAsyncTaskParameterBag(context, appWidgetManager, widgetId));
		          
	           }
    	  }

          // Updated after both branches, so each tap is measured against the one just before it,
          // and a third quick tap opens the app again.
          lastUpdateClickMillis = curMillis;
      }
      	// Runs for every action, letting the base class dispatch the standard widget broadcasts to
      	// onUpdate, onDeleted and the rest.
      	super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    Log.v("Widget Prov.", "onUpdate widget (multi widgets)");
		ComponentName widget = new ComponentName(context, LiveViewWidgetProvider.class);
	       
	     // The passed ids are ignored: every widget of this provider is redrawn from the cached
	     // list, with no new query.
	     int[] ids = appWidgetManager.getAppWidgetIds(widget);
	     for (int i : ids) {
	    	 UpdateWidget(context, appWidgetManager, i);
	     }
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
	 

	    // Redraws only this widget from the cached list, without fetching.
	    UpdateWidget(context, appWidgetManager, appWidgetId);	
	} 
}

/*
 * Bound service that shows a toast and logs when it is created and destroyed, and hands out the
 * current system time in milliseconds. Clients in the same process bind, cast the IBinder from
 * onBind to the inner binder, and call getService to reach this instance directly.
 */
package com.quatefen.piko.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class QuatefenPikoAppService extends Service {	
	private QuatefenPikoAppServiceBinder mBinder = new QuatefenPikoAppServiceBinder();
	
	/**
	 * Local binder: getService returns the outer service object itself, so callers invoke its
	 * methods directly.
	 */
	public class QuatefenPikoAppServiceBinder extends Binder {
		public QuatefenPikoAppService getService() {
			return QuatefenPikoAppService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() { 
	      super.onCreate();
	      Toast.makeText(getApplicationContext(), "Quatefen Piko App Service gestartet...", Toast.LENGTH_LONG).show(); 
	      Log.v("QuatefenPikoAppService", "Service Created.");
	 
	}
	
	@Override    
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(getApplicationContext(), "Quatefen Piko App Service gestoppt...", Toast.LENGTH_LONG).show(); 
		Log.v("QuatefenPikoAppService", "Service Destroyed."); 
	}
	
	public long getCurrentMillis() { 
		Log.v("QuatefenPikoAppService", "getCurrentMillis called...");
		return System.currentTimeMillis();
	}

}

/*
 * Runs a background loop that, every two minutes, picks at most one configured inverter that is
 * due for a history sync. It downloads that inverter's LogDaten.dat over HTTP with basic
 * authentication on a separate DownloadThread. The thread parses the lines into time-corrected log
 * entities, stores the ones not yet known, and reports progress and outcome through notifications.
 * A second loop broadcasts every five seconds whether the current thread in dt is running, and
 * both loops run on the Handler thread. onStart begins both loops after five seconds, and
 * onDestroy removes pending runs and sets killRunnables so the loops end.
 */
package com.quatefen.piko.services;

import FenraVan.QuatefenPikoInverter;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quatefen.piko.activities.MainActivity;
import com.quatefen.piko.api.ApiBasicAuthenticator;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.LogDatenDataBucket;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.Wechselrichter;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

@SuppressLint("UseSparseArrays")
public class LogdatenDownloadService extends Service
{
	public static final String TAG = "LogdatenDLServ.java";

	/**
	 * Receivers filter on this action; the extra under BROADCAST_INTENT_EXTRA_NAME carries a
	 * boolean telling whether a download is running.
	 */
	public static final String BROADCAST_ACTION = "com.quatefen.piko.logdatenbroadcastevent";
	public static final String BROADCAST_INTENT_EXTRA_NAME = "myPayload";

	/**
	 * Created once in onCreate and reused by every broadcast; putExtra overwrites the same key
	 * each time.
	 */
	private Intent intent;

	/**
	 * A no-argument Handler binds to the Looper of the thread constructing the service, so both
	 * runnables run there and not on the download thread.
	 */
	private final Handler handler = new Handler();
	private final Handler broadcastHandler = new Handler();
	
	/**
	 * 120000 ms is two minutes between checks for due downloads, independent of the six-hour
	 * per-inverter interval.
	 */
	private int LogdatenDowloadCycleMillis = 120000;
	private int LogdatenDowloadIntervalSeconds = 6 * 3600; // 6 hours default
	private int BROADCAST_INTERVAL = 5000;
	
	/**
	 * Holds the most recently started download thread; it is replaced on each new download and
	 * read by both loops to test running.
	 */
	DownloadThread dt = null;
	
	/**
	 * Each runnable checks this before working and reposting, so once it is true the next pending
	 * run ends its loop.
	 */
	private boolean killRunnables = false; 
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.v(TAG, "onCreate()");
		intent = new Intent(BROADCAST_ACTION); 
	}
	
	@Override
	public void onStart(Intent intent, int startid)
	{
		// Removing before posting keeps repeated onStart calls from stacking a second copy of each
		// loop; the first runs come five seconds later.
		handler.removeCallbacks(downloadLogdatenStatus);		
		handler.postDelayed(downloadLogdatenStatus, 5000);
		broadcastHandler.removeCallbacks(broadcastDownloadStatus);
    	broadcastHandler.postDelayed(broadcastDownloadStatus, 5000);
    	
    	Log.v(TAG, "onStart()");
		// Reset after posting; the runnables first run five seconds later and see false.
		killRunnables = false;
	}
	
	
	private Runnable broadcastDownloadStatus = new Runnable() { 
		public void run() { 			
			if (killRunnables)
    		{
    			Log.v(this.getClass().getName(), "Killing runnable broadcastDownloadStatus");
    			return;
    		}
			else
    		{
				BroadcastStatus();
				// Wiederhole alle BROADCAST_INTERVAL Millisekunden
				broadcastHandler.postDelayed(this, BROADCAST_INTERVAL);    			
    		}
		}     		
	};
		
	/**
	 * Reposts itself every LogdatenDowloadCycleMillis whether or not a download was started, so
	 * due inverters are rechecked every two minutes.
	 */
	private Runnable downloadLogdatenStatus = new Runnable() {
		public void run() { 						
			if (killRunnables)
    		{
    			Log.v(TAG, "Killing runnable downloadLogdatenStatus");
    			return;
    		}
			else
			{
				ScheduleLogdatenDownloadStatus();
				handler.postDelayed(this, LogdatenDowloadCycleMillis);    			
			}
		}     		
	};
	
	/**
	 * Reports false when no download thread has been created yet, otherwise the volatile running
	 * flag of the latest thread.
	 */
	private void BroadcastStatus()
	{		
		boolean docIsCurrentlyDownloading = false;
		if (dt != null)
			docIsCurrentlyDownloading = dt.running;
		
		intent.putExtra(BROADCAST_INTENT_EXTRA_NAME, docIsCurrentlyDownloading);
		sendBroadcast(intent);		    	
	}
	
	/**
	 * Loads all inverters fresh on each call, so configuration changes take effect on the next
	 * cycle. It starts at most one download per call and none while the previous thread reports
	 * running. Demo inverters and those without history sync are skipped. Exceptions for one
	 * inverter are printed and the loop moves on to the next.
	 */
	private void ScheduleLogdatenDownloadStatus()
	{
		Log.v(TAG, "GONNA Download LogDaten");
		try
		{	
			ArrayList<Wechselrichter> aw = ConfigurationDatabaseHelper.getInstance(getApplicationContext()).getAllWechselrichter();
			
			Log.v(TAG, "Task started");		
			try
			{			
				boolean alreadyDownloading = false; 
				for (Wechselrichter w : aw)
				{
					try
					{
						Log.v(TAG, "Get Download Information from " + w.getHostname());
						if (dt != null && dt.running)
							continue; // DON'T START TWO DOWNLOAD TASKS!!!!
						if ( w.isDemoWr() ) 
							continue; // NOT FOR DEMO WR
						if (!w.isHistorySync())
							continue; // ONLY FOR THOSE WHO WANT TO SYNC
						if (alreadyDownloading)
							continue;
						
						// Seconds since the epoch; with lastHistorySync 1000 and the 21600 s
						// interval an inverter is due only once this exceeds 22600.
						int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
						// ONLY EVERY LogdatenDowloadIntervalSeconds
						
						if (w.getLastHistorySync() + LogdatenDowloadIntervalSeconds < currentTimestamp)
						{						
							// A forced sync clears its flag but keeps the old lastHistorySync, so
							// the inverter is still due two minutes later and downloads again.
							if (w.isHistorySyncForceComplete())
							{
								Log.v(TAG, "Forced Download initiates - skipping timestamp update so that another download takes place in the next attempt " + w.getHostname());
								w.setHistorySyncForceComplete(false);
								ConfigurationDatabaseHelper.getInstance(getApplicationContext()).store(w);
							}
							else
							{
								// Stored before the download starts, so a failed download also
								// waits the full interval before the next attempt.
								w.setLastHistorySync(currentTimestamp);
								ConfigurationDatabaseHelper.getInstance(getApplicationContext()).store(w);
							}
							// Stops any later inverter in this same pass from starting a second
							// thread.
							alreadyDownloading = true;


							/// Go WORK!!!
							
							dt = new DownloadThread(w);
							// The download runs on its own thread, so network and database work
							// stays off the Handler thread.
							dt.start();

							Log.v(TAG, "New Download Scheduled for "+w.getHostname());							
						}		
						
					}
					catch (Exception wr_e)
					{
						wr_e.printStackTrace();
					}
				}		
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}					
		}
		catch (Exception e)
		{
			Log.v(TAG, e.getMessage() + "\n" + e.getStackTrace().toString());
		}
	}		
	
	
	/**
	 * Downloads and imports the log data of one inverter; running is volatile because the Handler
	 * thread reads it while this thread writes it.
	 */
	public class DownloadThread extends Thread
	{
		
		private Wechselrichter W = null;
		public volatile boolean running = false;
		
		public DownloadThread ( Wechselrichter w )
		{
	    	W = w;
		}
		public void abort()
		{
			this.interrupt();
			running = false;
	    }
		
		@Override
		public void run()
	    {
	    	try
			{
	    		// The inverter connection is used only to read UiVersion, which picks the log line
	    		// format, and is closed before the HTTP download.
	    		QuatefenPikoInverter inverter = new QuatefenPikoInverter(W.getHostname(), W.getKommPort(), W.getRS485Port(), W.getHttpPort(), W.getBenutzername(), W.getPasswort());	
	    		LogDatenDataBucket LogDatenData = new LogDatenDataBucket(W, (inverter.UiVersion == QuatefenPikoInverter.InverterUiVersion.POST_V5));	    		
	    		inverter.close();
	    		System.out.println("THREAD for " + LogDatenData.W.getHostname() + " starting...");
	    			    		
	    		// Set only after the inverter probe succeeds; if the constructor throws, running
	    		// stays false and no notification is posted.
	    		running = true;
	    		ScheduleDownload(LogDatenData);
				running = false;
	    		
	    		System.out.println("THREAD for " + LogDatenData.W.getHostname() + " ended!");
			}
			catch (Exception e) 
			{
	        	e.printStackTrace();
			}
	    }
		
		/**
		 * Posts a pending notification, downloads, parses and then posts success or failure. All
		 * of these use the inverter's primary key as the notification id, so each replaces the one
		 * before. An empty download and a false result from ProcessResponse both end in the
		 * failure notification with the alarm sound.
		 */
		private void ScheduleDownload(LogDatenDataBucket ld)
		{
			DoNotification(R.drawable.quatefen_logo, 
							getResources().getString(R.string.history_sync_finished_title).replace("{WR}", ld.W.getName()), 
							getResources().getString(R.string.history_sync_pending), 
							BitmapFactory.decodeResource(getResources(), R.drawable.sync_pending), null, ld.W.getPrimaryKey());
			
			Wechselrichter w = ld.W;
			
			Log.v(DownloadThread.this.getClass().toString(), "Starting LogDaten Download for " + w.getHostname());
			
			///////////// FETCH RESPONSE FROM WR //////////////////
			try
			{				
				ArrayList<String> httpRESPONSE = DownloadLogdaten( ld.W );
				
				
				if (httpRESPONSE.size() > 0)
				{
					if ( ! ProcessResponse( httpRESPONSE, ld ) )
						throw new Exception("Could not process Response!");
					else
						DoNotification(R.drawable.quatefen_logo, 
								getResources().getString(R.string.history_sync_finished_title).replace("{WR}", ld.W.getName()), 
								getResources().getString(R.string.history_sync_finished_text), 
								BitmapFactory.decodeResource(getResources(), R.drawable.sync_success), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), ld.W.getPrimaryKey());
				}
				else
					throw new Exception("No Response!"); // download failed (e.g. wrong password)
														
			}
			catch (Exception e)
			{
				Log.e(DownloadThread.this.getClass().toString(), e.toString());
				e.printStackTrace();
				DoNotification(R.drawable.quatefen_logo, 
						getResources().getString(R.string.history_sync_finished_title).replace("{WR}", ld.W.getName()), 
						getResources().getString(R.string.history_sync_finished_text_failure), 
						BitmapFactory.decodeResource(getResources(), R.drawable.sync_failure), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), ld.W.getPrimaryKey());
			}
		}
		
		private boolean ProcessResponse(ArrayList<String> httpRESPONSE, LogDatenDataBucket ld)
		{
			System.out.println("Fetched WR Result - processing " + httpRESPONSE.size() + " lines...");
			int fileOffset = 7; // data lines start at index 7; line 3 holds the inverter timestamp


			// Seconds from the UTC epoch to now in UTC, i.e. Unix time, independent of the
			// device's time zone.
			org.joda.time.Seconds ts = org.joda.time.Seconds.secondsBetween(
					new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC),
					DateTime.now(DateTimeZone.UTC));

			int currentTimestampSecondsUTC = ts.getSeconds();
			// Only a file with a valid inverter timestamp counts as processed.
			boolean processed = false;
			
			try
			{
				// More than 7 lines means at least one data line at index 7; a file of 7 or fewer
				// lines returns false.
				if (httpRESPONSE.size() > fileOffset)
				{
					String timestampLine = httpRESPONSE.get(3);
					if (timestampLine.contains("\t"))
					{
						String[] timestampLineFields = timestampLine.split("\t");
						int inverterTimestampAtTimeOfSync = LogDatenEntity.GetIntValueFromArray(timestampLineFields, 1);
						// A field value of 0 or less leaves processed false, so the caller treats
						// the sync as failed.
						if (inverterTimestampAtTimeOfSync > 0)
						{
							int correctionTimeOffset = currentTimestampSecondsUTC - inverterTimestampAtTimeOfSync;
							for (int i = fileOffset; i < httpRESPONSE.size(); i++)
							{
								LogDatenEntity ldEntity;									
								// The format flag comes from the inverter's UI version read in
								// run().
								if (ld.NewLogdatenFormat)
									ldEntity = LogDatenEntity.ParseBaEntity(httpRESPONSE.get(i));
								else
									ldEntity = LogDatenEntity.ParseNonBaEntity(httpRESPONSE.get(i));							
								
								ldEntity.setWechselrichterPrimaryKey(ld.W.getPrimaryKey());
								// With phone time 5000 and inverter time 4000 the offset is 1000,
								// so an entry with Zeit 3500 gets ZeitCorr 4500. The duplicate
								// check below uses the raw Zeit, so downloading the same file
								// again stores nothing twice.
								ldEntity.setZeitCorr(ldEntity.getZeit() + correctionTimeOffset);
								
								// only entries not already synced
								if (! 
										LogDatenDatabaseHelper.getInstance(getApplicationContext()).existsByZeitWrId(
																ldEntity.getZeit(), 
																ld.W.getPrimaryKey()))								
								LogDatenDatabaseHelper.getInstance(getApplicationContext()).store(ldEntity);
															
							}
							processed = true;
						}
					}
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}		

			return processed;
		}		
		
		
		
		/**
		 * Reads the whole file line by line into a list. Authenticator.setDefault replaces the
		 * process-wide default, so these credentials answer the connection's basic-auth challenge.
		 * Any exception, including one part way through, returns an empty list, which the caller
		 * reports as failure.
		 */
		private ArrayList<String> DownloadLogdaten( Wechselrichter w )
		{
			ArrayList<String> resList = new ArrayList<String>();
			HttpURLConnection con = null;
			try
			{
				URL logdatenUrl = new URL ("http://" + w.getHostname() + ":" + w.getHttpPort() + "/LogDaten.dat");
				Authenticator.setDefault (new ApiBasicAuthenticator(w.getBenutzername(), w.getPasswort()));
				con = (HttpURLConnection) logdatenUrl.openConnection();
				
			    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8" ));
				String inputLine;				
				int lineCount = 1;
				while ((inputLine = in.readLine()) != null)
				{
					resList.add(inputLine);
					
					// Updates the same notification after every line with a running count, showing
					// progress without a known total.
					DoNotification(R.drawable.quatefen_logo, 
							getResources().getString(R.string.history_sync_finished_title).replace("{WR}", w.getName()), 
							getResources().getString(R.string.history_sync_pending) + " (" + lineCount + ")", 
							BitmapFactory.decodeResource(getResources(), R.drawable.sync_pending), null, w.getPrimaryKey());
									
					lineCount++;
				}
				in.close();	
				con.disconnect();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A download broken off part way counts as failed, not as a shorter file.
				resList.clear();
				if (con != null)
					con.disconnect();
			}
			
			return resList;
		}
		
		/**
		 * Builds a notification that opens MainActivity with CLEAR_TOP when tapped. Request code 0
		 * with FLAG_CANCEL_CURRENT means each new PendingIntent cancels the previous one from any
		 * inverter. The objPrimaryKey id lets a later notification for the same inverter replace
		 * the earlier one.
		 */
		private void DoNotification(int icon, String title, String text, Bitmap largeIcon, Uri sound, int objPrimaryKey)
		{
			NotificationCompat.Builder b = new NotificationCompat.Builder(LogdatenDownloadService.this.getApplicationContext())	    		
		    		.setSmallIcon(icon)
		    		.setContentTitle(title)
		    		.setContentText(text)
		    		.setLargeIcon(largeIcon);

		    // Pending notifications pass null and stay silent; success uses the notification tone
		    // and failure the alarm tone.
		    if (sound != null)
		    {
		    		b.setSound(sound);
		    }
		    
		    
			Intent resultIntent = new Intent(LogdatenDownloadService.this.getApplicationContext(), MainActivity.class);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent resultPendingIntent =
					PendingIntent.getActivity(
					LogdatenDownloadService.this.getApplicationContext(),
					0,
					resultIntent,
					PendingIntent.FLAG_CANCEL_CURRENT
					);
			
			b.setContentIntent(resultPendingIntent);
			
			NotificationManager mNotificationManager =
					    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// the inverter's primary key as id lets later notifications replace this one
		    mNotificationManager.notify(objPrimaryKey, b.build());		    
		}
	}
	
	
	
	
	
	
	

	/**
	 * Stops both loops only; a DownloadThread already started is not touched and runs to its end.
	 */
	@Override
	public void onDestroy()
	{
		Log.v(TAG, "onDestroy()");
		handler.removeCallbacks(downloadLogdatenStatus);		
		broadcastHandler.removeCallbacks(broadcastDownloadStatus);	
		killRunnables = true;
	}

	/**
	 * The service is only started, not bound, so no binder is returned.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

/*
 * Stores Anlage, Wechselrichter and PortalAccount records plus key/value settings in one SQLite
 * database, reached through one shared helper from getInstance. Each store method checks for a row
 * with the record's primary key, then updates that row or inserts a new one. Select methods fill a
 * model from the first cursor row, and list methods repeat that mapping for every row. Most calls
 * go through two cached handles, and opening one closes the other. Exceptions inside the query
 * blocks are logged to Crashlytics and turned into a default result such as 0, false, an empty
 * list or a freshly constructed model.
 */
package com.quatefen.piko.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.models.Einstellungen;
import com.quatefen.piko.models.PortalAccount;
import com.quatefen.piko.models.Wechselrichter;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate on the first open of config.db and
 * onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
public class ConfigurationDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Changing this number makes the next open call onUpgrade; a database created at 13 would be
	 * passed oldVersion 13 and newVersion 14.
	 */
	public static final int DATABASE_VERSION = 14;

	public static final String DATABASE_NAME = "config.db";

	/**
	 * Shared helper. close() sets it back to null so the next getInstance call builds a new one.
	 */
	private static ConfigurationDatabaseHelper mInstance = null;

	private Context mCtx;

	/**
	 * At most one of these two handles stays cached: getMyWritableDatabase closes mReadableDb and
	 * getMyReadableDatabase closes mWritableDb before opening their own.
	 */
	private SQLiteDatabase mWritableDb;
	private SQLiteDatabase mReadableDb;

	/**
	 * The context passed on the first call is kept. Later calls ignore their argument and return
	 * the same helper until close() resets mInstance.
	 */
	public static ConfigurationDatabaseHelper getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new ConfigurationDatabaseHelper(ctx);

		return mInstance;
	}

	/**
	 * Private, so instances come only from getInstance. The null argument makes SQLiteOpenHelper
	 * use its default cursor factory.
	 */
	private ConfigurationDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = context;
	}

	/**
	 * Reuses mWritableDb while it is open and opens it again only when it is null or closed. If
	 * opening throws, the exception is logged and the current field value is returned, which may
	 * be null. A null handle then fails inside the caller's own try block.
	 */
	private SQLiteDatabase getMyWritableDatabase() {
		try {
			// The read handle is closed first so that only one of the two cached handles is open
			// at a time.
			if (mReadableDb != null && mReadableDb.isOpen()){
				mReadableDb.close();
				mReadableDb = null;
			}
			
			if (mWritableDb == null || !mWritableDb.isOpen())
				mWritableDb = this.getWritableDatabase();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return mWritableDb;
	}

	/**
	 * Mirror of getMyWritableDatabase: it closes the cached write handle, then reuses or reopens
	 * mReadableDb. If opening throws, the exception is logged and the field value is returned even
	 * when it is null.
	 */
	private SQLiteDatabase getMyReadableDatabase() {
		
		try {
			
			if(mWritableDb != null && mWritableDb.isOpen()){
				mWritableDb.close();
				mWritableDb = null;
			}
			
			if (mReadableDb == null || !mReadableDb.isOpen())
				mReadableDb = this.getWritableDatabase(); // reads also go through the writable database
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return mReadableDb;
	}

	/**
	 * Closes and forgets both cached handles, then drops the shared instance. super.close() runs
	 * in finally, so the helper's own database is closed even when one of the closes above throws.
	 */
	@Override
	public void close() {
		try {
			if (mReadableDb != null) {
				mReadableDb.close();
				mReadableDb = null;
			}

			if (mWritableDb != null) {
				mWritableDb.close();
				mWritableDb = null;
			}

			mInstance = null;
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			super.close();
		}
	}

	/**
	 * Runs only when config.db does not exist yet. Each table class creates its own table on the
	 * given database, in the order shown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		AnlageTable.onCreate(db);
		WechselrichterTable.onCreate(db);
		SettingsTable.onCreate(db);
		PortalAccountTable.onCreate(db);
	}

	/**
	 * Every table class receives both version numbers and decides on its own which steps apply
	 * between them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AnlageTable.onUpgrade(db, oldVersion, newVersion);
		WechselrichterTable.onUpgrade(db, oldVersion, newVersion);
		SettingsTable.onUpgrade(db, oldVersion, newVersion);
		PortalAccountTable.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Returns the new row id when the Anlage is inserted, or its existing primary key after an
	 * update. An Anlage with key 5 that is already in the table returns 5; one with key 0 is
	 * inserted and returns the id SQLite assigns.
	 */
	public long store(Anlage anlage) {
		if (exists(anlage))
			return update(anlage);
		else {
			return insert(anlage);
		}
	}
	
	/**
	 * Same path as store(Anlage). A key of 0 or below always leads to an insert, because
	 * existsByPrimaryKey answers false without a query.
	 */
	public long store(Wechselrichter wr) {
		if (exists(wr))
			return update(wr);
		else {
			return insert(wr);
		}
	}
	
	/**
	 * Same exists-then-update-or-insert path as the other store methods, but it returns nothing,
	 * so a caller gets no id for a newly inserted account.
	 */
	public void store(PortalAccount portalAccount) {
		if (exists(portalAccount))
			update(portalAccount);
		else {
			insert(portalAccount);
		}
	}

	/**
	 * Booleans are written as 1 or 0, and the installation type as its enum name, which the select
	 * methods turn back with valueOf. Returns the id from SQLiteDatabase.insert, which is -1 when
	 * the row cannot be inserted. It returns 0 when an exception is caught before the insert
	 * finishes.
	 */
	private long insert(Anlage anlage) {
		long r = 0;
		try {
			SQLiteDatabase db = getMyWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", anlage.getName());
			values.put("owner", anlage.getBesitzer());
			values.put("public", anlage.isOeffentlich() ? 1 : 0);
			values.put("active", anlage.isAktiv() ? 1 : 0);
			values.put("pv", anlage.getPvLeistung());
			values.put("deltamax", anlage.getMaximaleAbweichung());
			values.put("eeg", anlage.getVerguetungssatz());
			values.put("iart", anlage.getInstallationsArt().toString());
			values.put("orientation", anlage.getHimmelsrichtung());
			values.put("inclination", anlage.getNeigungswinkel());
			values.put("city", anlage.getOrt());
			values.put("zip", anlage.getPlz());
			values.put("country", anlage.getLand());
			values.put("desc", anlage.getBeschreibung());
			values.put("portalid", anlage.getPortalId());
			values.put("portalaccountid", anlage.getPortalAccountPrimaryKey());
			
			r = db.insert("Anlage", null, values);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return r;
	}

	/**
	 * Returns a freshly constructed Anlage when no row has this _id. Cursor indexes follow the
	 * columns array, so a new column must go into both at the same position.
	 */
	public Anlage selectAnlage(int anlagenId) {
		Anlage anlage = new Anlage();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();
			String columns[] = { 
					"_id", 
					"name", 
					"owner", 
					"public", 
					"active", 
					"pv", 
					"deltamax",
					"eeg", 
					"iart", 
					"orientation", 
					"inclination", 
					"city",
					"zip", 
					"country",
					"desc", 
					"portalid",
					"portalaccountid"
					};
			c = db.query("Anlage", columns, "_id=?", new String[] { String.valueOf(anlagenId) }, null, null, null, null);

			// Only the first matching row is read; the isClosed check guards the moveToFirst call.
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				anlage.setPrimaryKey(c.getInt(0));
				anlage.setName(c.getString(1));
				anlage.setBesitzer(c.getString(2));
				anlage.setOeffentlich((c.getInt(3) == 1));
				anlage.setAktiv((c.getInt(4) == 1));
				// REAL columns are read as float and widened to double, so values come back with
				// float precision; for example, 0.1234567891 reads back as about 0.12345679.
				anlage.setPvLeistung((double) c.getFloat(5));
				anlage.setMaximaleAbweichung((double) c.getFloat(6));
				anlage.setVerguetungssatz((double) c.getFloat(7));
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// constant. The catch then logs it, and the returned Anlage keeps only the fields
				// set above this line.
				anlage.setInstallationsArt(Anlage.InstallationsArten.valueOf(c.getString(8)));
				anlage.setHimmelsrichtung((double) c.getFloat(9));
				anlage.setNeigungswinkel((double) c.getFloat(10));
				anlage.setOrt(c.getString(11));
				anlage.setPlz(c.getString(12));
				// country is read back with getInt, matching the int passed to setLand.
				anlage.setLand(c.getInt(13));
				anlage.setBeschreibung(c.getString(14));
				anlage.setPortalId(c.getString(15));
				anlage.setPortalAccountPrimaryKey(c.getInt(16));
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			// The cursor is closed whether the mapping finished, found no row, or threw.
			if (c != null)
				c.close();
		}

		return anlage;
	}
	
	/**
	 * Looks up by portalid through a bound argument and fills from the first matching row. It uses
	 * the same column order and the same fallback to an empty Anlage as the lookup by _id.
	 */
	public Anlage selectAnlage(String portalId) {
		Anlage anlage = new Anlage();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();
			String columns[] = { 
					"_id", 
					"name", 
					"owner", 
					"public", 
					"active", 
					"pv", 
					"deltamax",
					"eeg", 
					"iart", 
					"orientation", 
					"inclination", 
					"city",
					"zip", 
					"country",
					"desc", 
					"portalid",
					"portalaccountid"
					};
			c = db.query("Anlage", columns, "portalid=?", new String[] { portalId }, null, null, null, null);

			if (c != null && !c.isClosed() && c.moveToFirst()) {
				anlage.setPrimaryKey(c.getInt(0));
				anlage.setName(c.getString(1));
				anlage.setBesitzer(c.getString(2));
				anlage.setOeffentlich((c.getInt(3) == 1));
				anlage.setAktiv((c.getInt(4) == 1));
				anlage.setPvLeistung((double) c.getFloat(5));
				anlage.setMaximaleAbweichung((double) c.getFloat(6));
				anlage.setVerguetungssatz((double) c.getFloat(7));
				anlage.setInstallationsArt(Anlage.InstallationsArten.valueOf(c.getString(8)));
				anlage.setHimmelsrichtung((double) c.getFloat(9));
				anlage.setNeigungswinkel((double) c.getFloat(10));
				anlage.setOrt(c.getString(11));
				anlage.setPlz(c.getString(12));
				anlage.setLand(c.getInt(13));
				anlage.setBeschreibung(c.getString(14));
				anlage.setPortalId(c.getString(15));
				anlage.setPortalAccountPrimaryKey(c.getInt(16));
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return anlage;
	}

	/**
	 * SELECT * returns the table's own column order. Indexes 0 to 16 therefore fit only while the
	 * Anlage table has _id first and the other columns in the order used by selectAnlage.
	 */
	public ArrayList<Anlage> getAllAnlagen() {
		ArrayList<Anlage> anlagenList = new ArrayList<Anlage>();

		String selectQuery = "SELECT  * FROM Anlage";

		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();
			c = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				// An empty table leaves moveToFirst false and the list empty. An exception
				// part-way through keeps the Anlage objects already added.
				do {
					Anlage anlage = new Anlage();
					anlage.setPrimaryKey(c.getInt(0));
					anlage.setName(c.getString(1));
					anlage.setBesitzer(c.getString(2));
					anlage.setOeffentlich((c.getInt(3) == 1));
					anlage.setAktiv((c.getInt(4) == 1));
					anlage.setPvLeistung((double) c.getFloat(5));
					anlage.setMaximaleAbweichung((double) c.getFloat(6));
					anlage.setVerguetungssatz((double) c.getFloat(7));
					anlage.setInstallationsArt(Anlage.InstallationsArten.valueOf(c.getString(8)));
					anlage.setHimmelsrichtung((double) c.getFloat(9));
					anlage.setNeigungswinkel((double) c.getFloat(10));
					anlage.setOrt(c.getString(11));
					anlage.setPlz(c.getString(12));
					anlage.setLand(c.getInt(13));
					anlage.setBeschreibung(c.getString(14));
					anlage.setPortalId(c.getString(15));
					anlage.setPortalAccountPrimaryKey(c.getInt(16));
					// Adding anlage to list
					anlagenList.add(anlage);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();

		}

		return anlagenList;
	}

	/**
	 * Overwrites every column of the row whose _id matches. It returns the key it was given
	 * whether or not a row changed; an Anlage with key 7 returns 7 even when no row 7 exists.
	 */
	private long update(Anlage anlage) {

		try {
			SQLiteDatabase db = getMyWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", anlage.getName());
			values.put("owner", anlage.getBesitzer());
			values.put("public", anlage.isOeffentlich() ? 1 : 0);
			values.put("active", anlage.isAktiv() ? 1 : 0);
			values.put("pv", anlage.getPvLeistung());
			values.put("deltamax", anlage.getMaximaleAbweichung());
			values.put("eeg", anlage.getVerguetungssatz());
			values.put("iart", anlage.getInstallationsArt().toString());
			values.put("orientation", anlage.getHimmelsrichtung());
			values.put("inclination", anlage.getNeigungswinkel());
			values.put("city", anlage.getOrt());
			values.put("zip", anlage.getPlz());
			values.put("country", anlage.getLand());
			values.put("desc", anlage.getBeschreibung());
			values.put("portalid", anlage.getPortalId());
			values.put("portalaccountid", anlage.getPortalAccountPrimaryKey());
			
			
			// updating row
			db.update("Anlage", values, "_id = ?", new String[] { String.valueOf(anlage.getPrimaryKey()) });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return anlage.getPrimaryKey();
	}

	/**
	 * Deletes by primary key. A key that matches no row deletes nothing and raises no error.
	 */
	public void delete(Anlage anlage) {
		try {
			SQLiteDatabase db = getMyWritableDatabase();
			db.delete("Anlage", "_id = ?", new String[] { String.valueOf(anlage.getPrimaryKey()) });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Counts by loading every row and reading the cursor size. It returns 0 when the query throws.
	 * The finally block closes the cursor after the return value has been taken.
	 */
	public int getAnlageCount() {
		String countQuery = "SELECT * FROM Anlage";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(countQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * A key of 0 or below means the record was never stored, so no query runs.
	 */
	public boolean exists(Anlage anlage) {
		if (anlage.getPrimaryKey() <= 0)
			return false;

		return anlageExists(anlage.getPrimaryKey());
	}

	/**
	 * The int id goes into the SQL text directly. Because ids of 0 or below return earlier, it
	 * adds only digits.
	 */
	public boolean anlageExists(int id) {

		if (id <= 0)
			return false;

		String sqlCount = "SELECT _id FROM Anlage WHERE _id = " + id;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(sqlCount, null);
			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * Column layout matches update(Wechselrichter) and the select methods. The return value
	 * follows the same rule as insert(Anlage): the new id, -1 from SQLite, or 0 after a caught
	 * exception.
	 */
	private long insert(Wechselrichter wechselrichter) {
		long r = 0;
		
		try {
			SQLiteDatabase db = getMyWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", wechselrichter.getName());
			values.put("serial", wechselrichter.getSeriennummer());
			values.put("maxpv", wechselrichter.getInstalliertePvLeistung());
			values.put("host", wechselrichter.getHostname());
			values.put("port", wechselrichter.getKommPort());
			values.put("rs485", wechselrichter.getRS485Port());
			values.put("anlage", wechselrichter.getAnlagePrimaryKey());
			values.put("demowr", wechselrichter.isDemoWr() ? 1 : 0);
			values.put("eeg", wechselrichter.getVerguetungssatz());
			values.put("user", wechselrichter.getBenutzername());
			values.put("pass", wechselrichter.getPasswort());
			values.put("httpport", wechselrichter.getHttpPort());
			// histsync packs two flags into one value: 0 off, 1 on, 2 on with a forced complete
			// sync. A forced flag without sync is stored as 0 and reads back false.
			values.put("histsync", wechselrichter.isHistorySync() ? ( wechselrichter.isHistorySyncForceComplete() ? 2 : 1 ) : 0);
			values.put("lasthistsync", wechselrichter.getLastHistorySync());
			values.put("yieldcorrection", wechselrichter.getErtragKorrektur());
			values.put("portalid", wechselrichter.getPortalId());
			values.put("portalaccountid", wechselrichter.getPortalAccountPrimaryKey());
			values.put("query_live_data", wechselrichter.isQueryLiveData() ? 1 : 0);
			
			r = db.insert("Wechselrichter", null, values);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
		return r;
	}

	/**
	 * Returns a freshly constructed Wechselrichter when no row has this _id. Indexes 0 to 18
	 * follow the columns array.
	 */
	public Wechselrichter selectWechselrichter(int wechselrichterId) {
		Wechselrichter wr = new Wechselrichter();
		Cursor c = null;
		SQLiteDatabase db = null;
		
		try {
			db = getMyReadableDatabase();
			String columns[] = { 
					"_id", 
					"name", 
					"serial", 
					"maxpv", 
					"host", 
					"port",
					"rs485", 
					"anlage", 
					"demowr", 
					"eeg", 
					"user", 
					"pass", 
					"httpport",
					"histsync",
					"lasthistsync",
					"yieldcorrection",
					"portalid",
					"portalaccountid",
					"query_live_data"
					};

			c = db.query("Wechselrichter", columns, "_id=?", new String[] { String.valueOf(wechselrichterId) }, null, null, null, null);

			if (c != null && !c.isClosed() && c.moveToFirst()) {
				wr.setPrimaryKey(c.getInt(0));
				wr.setName(c.getString(1));
				wr.setSeriennummer(c.getString(2));
				wr.setInstalliertePvLeistung((double) c.getFloat(3));
				wr.setHostname(c.getString(4));
				wr.setKommPort(c.getInt(5));
				wr.setRS485Port(c.getInt(6));
				wr.setAnlagePrimaryKey(c.getInt(7));
				wr.setDemoWr((c.getInt(8) == 1));
				wr.setVerguetungssatz((double) c.getFloat(9));
				wr.setBenutzername(c.getString(10));
				wr.setPasswort(c.getString(11));
				wr.setHttpPort(c.getInt(12));
				// Reverses the packing: a stored 2 sets both flags, 1 only HistorySync, and 0
				// neither.
				wr.setHistorySync(c.getInt(13) >= 1);
				wr.setHistorySyncForceComplete(c.getInt(13) >= 2);
				// lasthistsync and yieldcorrection are read back with getInt.
				wr.setLastHistorySync(c.getInt(14));
				wr.setErtragKorrektur(c.getInt(15));
				wr.setPortalId(c.getString(16));
				wr.setPortalAccountPrimaryKey(c.getInt(17));
				wr.setQueryLiveData(c.getInt(18) == 1);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return wr;
	}
	
	/**
	 * Looks up by portalid through a bound argument and maps the first matching row the same way
	 * as the lookup by _id.
	 */
	public Wechselrichter selectWechselrichter(String portalId) {
		Wechselrichter wr = new Wechselrichter();
		Cursor c = null;
		SQLiteDatabase db = null;
		
		try {
			db = getMyReadableDatabase();
			String columns[] = { 
					"_id", 
					"name", 
					"serial", 
					"maxpv", 
					"host", 
					"port",
					"rs485", 
					"anlage", 
					"demowr", 
					"eeg", 
					"user", 
					"pass", 
					"httpport",
					"histsync",
					"lasthistsync",
					"yieldcorrection",
					"portalid",
					"portalaccountid",
					"query_live_data"
					};

			c = db.query("Wechselrichter", columns, "portalid=?", new String[] { portalId }, null, null, null, null);

			if (c != null && !c.isClosed() && c.moveToFirst()) {
				wr.setPrimaryKey(c.getInt(0));
				wr.setName(c.getString(1));
				wr.setSeriennummer(c.getString(2));
				wr.setInstalliertePvLeistung((double) c.getFloat(3));
				wr.setHostname(c.getString(4));
				wr.setKommPort(c.getInt(5));
				wr.setRS485Port(c.getInt(6));
				wr.setAnlagePrimaryKey(c.getInt(7));
				wr.setDemoWr((c.getInt(8) == 1));
				wr.setVerguetungssatz((double) c.getFloat(9));
				wr.setBenutzername(c.getString(10));
				wr.setPasswort(c.getString(11));
				wr.setHttpPort(c.getInt(12));
				wr.setHistorySync(c.getInt(13) >= 1);
				wr.setHistorySyncForceComplete(c.getInt(13) >= 2);
				wr.setLastHistorySync(c.getInt(14));
				wr.setErtragKorrektur(c.getInt(15));
				wr.setPortalId(c.getString(16));
				wr.setPortalAccountPrimaryKey(c.getInt(17));
				wr.setQueryLiveData(c.getInt(18) == 1);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return wr;
	}

	/**
	 * Runs an existence query first and the value query second. A missing key costs one query and
	 * returns "", the same result as a stored empty value. A null key throws from the existence
	 * check before any try block.
	 */
	public String getEinstellungValue(String key) {

		if (!this.isEinstellungValueExisting(key))
			return "";

		String result = "";

		Cursor c = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			c = db.query("Einstellungen", new String[] { "value" }, "key=?", new String[] { key }, null, null, null, null);

			if (c != null && !c.isClosed() && c.moveToFirst()) {
				result = c.getString(0);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	/**
	 * A null key throws NullPointerException here, outside the try, so the caller receives it. An
	 * empty key is reported as missing without a query. The key is bound, not written into the
	 * SQL.
	 */
	public boolean isEinstellungValueExisting(String key) {

		if (key.length() <= 0)
			return false;

		String sqlCount = "SELECT key FROM Einstellungen WHERE key = ?;";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(sqlCount, new String[] { key });
			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * Only the lang setting is read. A stored name that is not a constant of Einstellungen.Locales
	 * makes valueOf throw IllegalArgumentException, which this method does not catch.
	 */
	public Einstellungen getEinstellungen() {
		Einstellungen settings = new Einstellungen();
		String lang = getEinstellungValue("lang");
		if (lang.length() > 0)
			settings.setLanguage(Einstellungen.Locales.valueOf(lang));
		else
			settings.setLanguage(Einstellungen.Locales.DEFAULT);
		return settings;
	}

	/**
	 * Stores the locale's enum name, the form getEinstellungen reads back with valueOf.
	 */
	public void storeEinstellungen(Einstellungen einstellungen) {
		storeEinstellungValue("lang", einstellungen.getLanguage().toString());
	}

	/**
	 * Inserts the key when the existence check reports it absent, and otherwise updates only its
	 * value. An empty key is always reported absent, so each call with it inserts another row.
	 */
	public void storeEinstellungValue(String key, String value) {
		try {
			if (!this.isEinstellungValueExisting(key)) {
				SQLiteDatabase db = getMyWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", value);
				db.insert("Einstellungen", null, values);
			} else {
				SQLiteDatabase db = getMyWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("value", value);
				db.update("Einstellungen", values, "key = ?", new String[] { key });
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Filters on the anlage column with a bound argument. An id with no Wechselrichter rows gives
	 * an empty list.
	 */
	public ArrayList<Wechselrichter> getAllWechselrichterByAnlageId(int anlagenId) {
		ArrayList<Wechselrichter> wrList = new ArrayList<Wechselrichter>();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();
			c = db.query("Wechselrichter", new String[] { 
					"_id", 
					"name", 
					"serial", 
					"maxpv", 
					"host", 
					"port",
					"rs485", 
					"anlage", 
					"demowr", 
					"eeg", 
					"user", 
					"pass", 
					"httpport",
					"histsync",
					"lasthistsync",
					"yieldcorrection",
					"portalid",
					"portalaccountid",
					"query_live_data"
					}, "anlage=?", new String[] { String.valueOf(anlagenId) }, null, null, null, null);

			// looping through all rows and adding to list
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				// Same column-to-setter mapping as selectWechselrichter. Rows read before an
				// exception stay in the list.
				do {
					Wechselrichter wr = new Wechselrichter();
					wr.setPrimaryKey(c.getInt(0));
					wr.setName(c.getString(1));
					wr.setSeriennummer(c.getString(2));
					wr.setInstalliertePvLeistung((double) c.getFloat(3));
					wr.setHostname(c.getString(4));
					wr.setKommPort(c.getInt(5));
					wr.setRS485Port(c.getInt(6));
					wr.setAnlagePrimaryKey(c.getInt(7));
					wr.setDemoWr((c.getInt(8) == 1));
					wr.setVerguetungssatz((double) c.getFloat(9));
					wr.setBenutzername(c.getString(10));
					wr.setPasswort(c.getString(11));
					wr.setHttpPort(c.getInt(12));
					wr.setHistorySync(c.getInt(13) >= 1);
					wr.setHistorySyncForceComplete(c.getInt(13) >= 2);
					wr.setLastHistorySync(c.getInt(14));
					wr.setErtragKorrektur(c.getInt(15));
					wr.setPortalId(c.getString(16));
					wr.setPortalAccountPrimaryKey(c.getInt(17));
					wr.setQueryLiveData(c.getInt(18) == 1);
					// Adding wechselrichter to list
					wrList.add(wr);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();

		}
		return wrList;
	}

	public ArrayList<Wechselrichter> getAllWechselrichter() {
		ArrayList<Wechselrichter> wrList = new ArrayList<Wechselrichter>();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();

			// This query overload takes selection, arguments, groupBy, having and orderBy. With
			// all of them null it returns every row, in no set order.
			c = db.query("Wechselrichter", new String[] { 
					"_id", 
					"name", 
					"serial", 
					"maxpv", 
					"host", 
					"port",
					"rs485", 
					"anlage", 
					"demowr", 
					"eeg", 
					"user", 
					"pass", 
					"httpport",
					"histsync",
					"lasthistsync",
					"yieldcorrection",
					"portalid",
					"portalaccountid",
					"query_live_data"
					}, null, null, null, null, null);

			// looping through all rows and adding to list
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				// Each row becomes its own Wechselrichter. An empty table leaves the list empty.
				do {
					Wechselrichter wr = new Wechselrichter();
					wr.setPrimaryKey(c.getInt(0));
					wr.setName(c.getString(1));
					wr.setSeriennummer(c.getString(2));
					wr.setInstalliertePvLeistung((double) c.getFloat(3));
					wr.setHostname(c.getString(4));
					wr.setKommPort(c.getInt(5));
					wr.setRS485Port(c.getInt(6));
					wr.setAnlagePrimaryKey(c.getInt(7));
					wr.setDemoWr((c.getInt(8) == 1));
					wr.setVerguetungssatz((double) c.getFloat(9));
					wr.setBenutzername(c.getString(10));
					wr.setPasswort(c.getString(11));
					wr.setHttpPort(c.getInt(12));
					wr.setHistorySync(c.getInt(13) >= 1);
					wr.setHistorySyncForceComplete(c.getInt(13) >= 2);
					wr.setLastHistorySync(c.getInt(14));
					wr.setErtragKorrektur(c.getInt(15));
					wr.setPortalId(c.getString(16));
					wr.setPortalAccountPrimaryKey(c.getInt(17));
					wr.setQueryLiveData(c.getInt(18) == 1);
					// Adding wechselrichter to list
					wrList.add(wr);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();

		}
		return wrList;
	}

	/**
	 * Opens its handle with getWritableDatabase directly, so the cached mWritableDb and
	 * mReadableDb fields are neither checked nor changed here. Returns the given primary key
	 * whether or not a row matched.
	 */
	private long update(Wechselrichter wechselrichter) {
		
		try {
			SQLiteDatabase wrDB = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", wechselrichter.getName());
			values.put("serial", wechselrichter.getSeriennummer());
			values.put("maxpv", wechselrichter.getInstalliertePvLeistung());
			values.put("host", wechselrichter.getHostname());
			values.put("port", wechselrichter.getKommPort());
			values.put("rs485", wechselrichter.getRS485Port());
			values.put("anlage", wechselrichter.getAnlagePrimaryKey());
			values.put("demowr", wechselrichter.isDemoWr() ? 1 : 0);
			values.put("eeg", wechselrichter.getVerguetungssatz());
			values.put("user", wechselrichter.getBenutzername());
			values.put("pass", wechselrichter.getPasswort());
			values.put("httpport", wechselrichter.getHttpPort());
			values.put("histsync", wechselrichter.isHistorySync() ? ( wechselrichter.isHistorySyncForceComplete() ? 2 : 1 ) : 0);
			values.put("lasthistsync", wechselrichter.getLastHistorySync());
			values.put("yieldcorrection", wechselrichter.getErtragKorrektur());
			values.put("portalid", wechselrichter.getPortalId());
			values.put("portalaccountid", wechselrichter.getPortalAccountPrimaryKey());
			values.put("query_live_data", wechselrichter.isQueryLiveData() ? 1 : 0);
			
			// updating row
			wrDB.update("Wechselrichter", values, "_id = ?", new String[] { String.valueOf(wechselrichter.getPrimaryKey()) });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return wechselrichter.getPrimaryKey();
	}

	/**
	 * Deletes by primary key. A key that matches no row deletes nothing.
	 */
	public void delete(Wechselrichter wechselrichter) {
		try {
			SQLiteDatabase db = getMyWritableDatabase();
			db.delete("Wechselrichter", "_id = ?", new String[] { String.valueOf(wechselrichter.getPrimaryKey()) });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * The id goes into the SQL as a number. The count is the size of the full result, and 0 is
	 * returned when the query throws.
	 */
	public int getWechselrichterCountByAnlageId(int AnlagenId) {
		String countQuery = "SELECT * FROM Wechselrichter WHERE anlage = " + AnlagenId;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(countQuery, null);
			return cursor.getCount();
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * No key check here; existsByPrimaryKey returns false for keys of 0 or below.
	 */
	public boolean exists(Wechselrichter wechselrichter) {
		return existsByPrimaryKey(wechselrichter.getPrimaryKey());
	}

	/**
	 * Opens with getReadableDatabase directly rather than the cached handles. Otherwise it works
	 * like anlageExists: the numeric id goes into the SQL text, and a non-empty result means the
	 * row exists.
	 */
	public boolean existsByPrimaryKey(int id) {

		if (id <= 0)
			return false;

		String sqlCount = "SELECT _id FROM Wechselrichter WHERE _id = " + id;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(sqlCount, null);

			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return false;
	}
	
	/**
	 * The expiration is stored as whole seconds since the Unix epoch in UTC, in an int. The select
	 * methods reverse this with plusSeconds.
	 */
	private void insert(PortalAccount portalAccount) {
		try {
			SQLiteDatabase db = getMyWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("access_token", portalAccount.getAccessToken());
			values.put("refresh_token", portalAccount.getRefreshToken());
			values.put("token_type", portalAccount.getTokenType());
			DateTime epoch = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
			// An expiration one day after the epoch gives 86400. Any fraction of a second is
			// dropped, so 10.9 seconds becomes 10.
			int seconds = Seconds.secondsBetween(epoch, portalAccount.getExpiration()).getSeconds();
			values.put("expiration", seconds);
			// The model's getId is saved in the portalid column and read back into setId.
			values.put("portalid", portalAccount.getId());
			values.put("email", portalAccount.getEmail());
			values.put("first_name", portalAccount.getFirstName());
			values.put("last_name", portalAccount.getLastName());
			values.put("country", portalAccount.getCountry());
			values.put("language", portalAccount.getLanguage());
			
			db.insert("PortalAccount", null, values);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Writes the same columns and the same epoch-second expiration as insert, to the row whose _id
	 * matches the account's primary key.
	 */
	private void update(PortalAccount portalAccount) {
		try {
			SQLiteDatabase db = getMyWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("access_token", portalAccount.getAccessToken());
			values.put("refresh_token", portalAccount.getRefreshToken());
			values.put("token_type", portalAccount.getTokenType());
			DateTime epoch = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
			int seconds = Seconds.secondsBetween(epoch, portalAccount.getExpiration()).getSeconds();
			values.put("expiration", seconds);
			values.put("portalid", portalAccount.getId());
			values.put("email", portalAccount.getEmail());
			values.put("first_name", portalAccount.getFirstName());
			values.put("last_name", portalAccount.getLastName());
			values.put("country", portalAccount.getCountry());
			values.put("language", portalAccount.getLanguage());
			
			// updating row
			db.update("PortalAccount", values, "_id = ?", new String[] { String.valueOf(portalAccount.getPrimaryKey()) });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * After the account row is deleted, Wechselrichter and Anlage rows that referenced its key get
	 * portalaccountid 0. The exists checks treat 0 as no record.
	 */
	public void delete(PortalAccount portalAccount) {
		try {
			SQLiteDatabase db = getMyWritableDatabase();
			db.delete("PortalAccount", "_id = ?", new String[] { String.valueOf(portalAccount.getPrimaryKey()) });
			
			String updatePortalAccountRefWechselrichterQuery = "UPDATE Wechselrichter"
					+ " SET portalaccountid = 0"
					+ " WHERE portalaccountid = " + portalAccount.getPrimaryKey() + ";";
			db.execSQL(updatePortalAccountRefWechselrichterQuery);
			
			String updatePortalAccountRefAnlageQuery = "UPDATE Anlage"
					+ " SET portalaccountid = 0"
					+ " WHERE portalaccountid = " + portalAccount.getPrimaryKey() + ";";
			db.execSQL(updatePortalAccountRefAnlageQuery);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Relies on portalAccountExists to answer false for keys of 0 or below.
	 */
	public boolean exists(PortalAccount portalAccount) {
		return portalAccountExists(portalAccount.getPrimaryKey());
	}
	
	/**
	 * Same numeric-id existence query as anlageExists, run against PortalAccount.
	 */
	public boolean portalAccountExists(int id) {

		if (id <= 0)
			return false;

		String sqlCount = "SELECT _id FROM PortalAccount WHERE _id = " + id;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(sqlCount, null);

			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return false;
	}
	
	/**
	 * Returns a freshly constructed PortalAccount when no row has this _id. Column indexes 0 to 10
	 * follow the columns array.
	 */
	public PortalAccount selectPortalAccount(int id) {
		PortalAccount pc = new PortalAccount();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();
			String columns[] = { 
					"_id", 
					"access_token", 
					"refresh_token", 
					"token_type", 
					"expiration",
					"portalid", 
					"email", 
					"first_name", 
					"last_name", 
					"country",
					"language"
					};
			c = db.query("PortalAccount", columns, "_id=?", new String[] { String.valueOf(id) }, null, null, null, null);

			if (c != null && !c.isClosed() && c.moveToFirst()) {
				pc.setPrimaryKey(c.getInt(0));
				pc.setAccessToken(c.getString(1));
				pc.setRefreshToken(c.getString(2));
				pc.setTokenType(c.getString(3));
				// Rebuilds the expiration by adding the stored seconds to the Unix epoch in UTC; a
				// stored 86400 gives one day after the epoch.
				DateTime expiration = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
				expiration = expiration.plusSeconds(c.getInt(4));
				pc.setExpiration(expiration);
				pc.setId(c.getString(5));
				pc.setEmail(c.getString(6));
				pc.setFirstName(c.getString(7));
				pc.setLastName(c.getString(8));
				pc.setCountry(c.getString(9));
				pc.setLanguage(c.getString(10));
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return pc;
	}

	/**
	 * Matches by email through a bound argument and fills from the first matching row. It opens
	 * with getReadableDatabase directly rather than the cached handles.
	 */
	public PortalAccount selectPortalAccountByEmail(String email) {
		PortalAccount pc = new PortalAccount();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String columns[] = { "_id", 
					"access_token", 
					"refresh_token", 
					"token_type", 
					"expiration",
					"portalid", 
					"email", 
					"first_name", 
					"last_name", 
					"country",
					"language"
					};
			c = db.query("PortalAccount", columns, "email=?", new String[] { email }, null, null, null, null);

			if (c != null && !c.isClosed() && c.moveToFirst() && c.getCount() > 0) {
				pc.setPrimaryKey(c.getInt(0));
				pc.setAccessToken(c.getString(1));
				pc.setRefreshToken(c.getString(2));
				pc.setTokenType(c.getString(3));
				DateTime expiration = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
				expiration = expiration.plusSeconds(c.getInt(4));
				pc.setExpiration(expiration);
				pc.setId(c.getString(5));
				pc.setEmail(c.getString(6));
				pc.setFirstName(c.getString(7));
				pc.setLastName(c.getString(8));
				pc.setCountry(c.getString(9));
				pc.setLanguage(c.getString(10));
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return pc;
	}

	/**
	 * SELECT * relies on the PortalAccount table having _id first and the other columns in the
	 * order used by selectPortalAccount. The expiration is rebuilt from epoch seconds for every
	 * row.
	 */
	public ArrayList<PortalAccount> getAllPortalAccounts() {
		ArrayList<PortalAccount> accounts = new ArrayList<PortalAccount>();

		String selectQuery = "SELECT * FROM PortalAccount";

		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMyReadableDatabase();
			c = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				do {
					PortalAccount pc = new PortalAccount();
					pc.setPrimaryKey(c.getInt(0));
					pc.setAccessToken(c.getString(1));
					pc.setRefreshToken(c.getString(2));
					pc.setTokenType(c.getString(3));
					DateTime expiration = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
					expiration = expiration.plusSeconds(c.getInt(4));
					pc.setExpiration(expiration);
					pc.setId(c.getString(5));
					pc.setEmail(c.getString(6));
					pc.setFirstName(c.getString(7));
					pc.setLastName(c.getString(8));
					pc.setCountry(c.getString(9));
					pc.setLanguage(c.getString(10));
					// Adding account to list
					accounts.add(pc);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (c != null)
				c.close();
		}

		return accounts;
	}
	
	public boolean portalAccountExistsByEmail(String email) {

		if (email.length() <= 0)
			return true;
		// Single quotes are removed before the value is placed between quotes in the SQL text, so
		// a value a'b is looked up as ab.
		email = email.replace("'", "");
		String sqlCount = "SELECT _id FROM PortalAccount WHERE email = '" + email +"'";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(sqlCount, null);

			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return false;
	}
	
	
	/**
	 * An empty portalId answers false without a query. Quotes are stripped before the value goes
	 * into the SQL literal, so a'b is matched as ab.
	 */
	public boolean WechselrichterExistsByPortalId(String portalId) {
		if (portalId.length() <= 0)
			return false;
		
		portalId = portalId.replace("'", "");
		String sqlCount = "SELECT _id FROM Wechselrichter WHERE portalid = '" + portalId +"'";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(sqlCount, null);

			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return false;
	}
	
	/**
	 * Same check as WechselrichterExistsByPortalId, run against the Anlage table's portalid
	 * column.
	 */
	public boolean AnlageExistsByPortalId(String portalId) {
		if (portalId.length() <= 0)
			return false;
		
		portalId = portalId.replace("'", "");
		String sqlCount = "SELECT _id FROM Anlage WHERE portalid = '" + portalId +"'";
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = getMyReadableDatabase();
			cursor = db.rawQuery(sqlCount, null);

			return (cursor.getCount() > 0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return false;
	}
}

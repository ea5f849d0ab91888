/*
 * Keeps inverter log rows in the SQLite table LogDaten and turns them into per-slot chart series.
 * A single cached helper hands out the database, and store() chooses update or insert by whether
 * the row's primary key already exists. The aggregation methods each follow the same path. They
 * select rows for one inverter key (WPK) whose ZeitCorr lies between the start and end as epoch
 * seconds and whose TOTALE is 0, split the range into slots via GetDataThreshold, and fill one
 * array per series. Demo inverters skip the database and get values from LogDatenDemomodus. Every
 * database error is logged to Crashlytics and swallowed, so callers receive default values rather
 * than exceptions.
 */
package com.quatefen.piko.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.quatefen.piko.helper.LogDatenDemomodus;
import com.quatefen.piko.models.DataTriple;
import com.quatefen.piko.models.DataTuple;
import com.quatefen.piko.models.LogDatenEntity;
import com.quatefen.piko.models.Wechselrichter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Years;

/**
 * Schema creation and migration are handed to LogDatenTable, and the rest of the class reads and
 * writes rows through two cached database handles.
 */
public class LogDatenDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Shared instance; close() sets it back to null so that the next getInstance call builds a
     * fresh helper.
     */
    private static LogDatenDatabaseHelper mInstance = null;
    /**
     * The first call creates the helper with the given context, and later calls return that same
     * object and ignore their argument until close() is called.
     */
    public static LogDatenDatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new LogDatenDatabaseHelper(ctx);
        }
        return mInstance;
    }


    public static final String DATABASE_NAME = "logdaten.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the
     * next open, which passes them on to LogDatenTable.
     */
    public static final int DATABASE_VERSION = 2;

    private Context mCtx;
    /**
     * Handle given out for writes. It and mReadableDb are kept so that at most one of them is
     * open: asking for one closes the other.
     */
    private SQLiteDatabase mWritableDb;
    private SQLiteDatabase mReadableDb;



    private LogDatenDatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        mCtx = ctx;
    }

    /**
     * Returns the write handle after closing any open read handle. It reopens the handle when it
     * was never opened or has been closed in the meantime. If opening fails, the exception is
     * logged and the method returns whatever the field holds, possibly null, so callers rely on
     * their own try blocks to absorb the resulting exception.
     */
    private SQLiteDatabase getMyWritableDatabase() {

        try {
            if (mReadableDb != null) {
                if (mReadableDb.isOpen()) {
                    mReadableDb.close();
                    mReadableDb = null;
                }
            }

            // A closed handle is replaced rather than reused, because statements on a closed
            // SQLiteDatabase throw.
            if (mWritableDb == null) {
                mWritableDb = getWritableDatabase();
            } else {
                if (!mWritableDb.isOpen()) {
                    mWritableDb = getWritableDatabase();
                }
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return mWritableDb;
    }


    /**
     * Mirror of getMyWritableDatabase: closes an open write handle first, then opens or reuses the
     * read handle. The read handle is also obtained through getWritableDatabase, so reads and
     * writes use the same kind of connection.
     */
    private SQLiteDatabase getMyReadableDatabase() {

        try {
            if (mWritableDb != null) {
                if (mWritableDb.isOpen()) {
                    mWritableDb.close();
                    mWritableDb = null;
                }
            }

            if (mReadableDb == null) {
                mReadableDb = getWritableDatabase();
            } else {
                if (!mReadableDb.isOpen()) {
                    mReadableDb = getWritableDatabase();
                }
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return mReadableDb;
    }


    /**
     * Closes both cached handles and clears the singleton before the base class closes its own
     * database in finally, so the base close runs even if one of the handle closes throws.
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
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            super.close();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table layout and creation SQL live in LogDatenTable; the column names used below must
        // match it.
        LogDatenTable.onCreate(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migration from oldVersion to newVersion is fully delegated; this class adds no steps of
        // its own.
        LogDatenTable.onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Upsert by primary key: an entity whose key is 0 or negative always counts as new and is
     * inserted, and any positive key found in the table is updated in place.
     */
    public void store(LogDatenEntity logdaten) {

        if (exists(logdaten)) {
            update(logdaten);
        } else {
            insert(logdaten);
        }

    }


    /**
     * Writes every column except _id, so the database assigns the row id. The id returned by
     * db.insert is not written back to the entity, so the entity still has its old key afterwards.
     */
    private void insert(LogDatenEntity logdaten) {

        try {

            SQLiteDatabase db = getMyWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("Zeit",            logdaten.getZeit());
            values.put("ZeitCorr",        logdaten.getZeitCorr());
            values.put("WPK",             logdaten.getWechselrichterPrimaryKey());

            values.put("DC1U",            logdaten.getDC1U());
            values.put("DC2U",            logdaten.getDC2U());
            values.put("DC3U",            logdaten.getDC3U());

            values.put("DC1I",            logdaten.getDC1I());
            values.put("DC2I",            logdaten.getDC2I());
            values.put("DC3I",            logdaten.getDC3I());

            values.put("DC1P",            logdaten.getDC1P());
            values.put("DC2P",            logdaten.getDC2P());
            values.put("DC3P",            logdaten.getDC3P());

            values.put("AC1U",            logdaten.getAC1U());
            values.put("AC2U",            logdaten.getAC2U());
            values.put("AC3U",            logdaten.getAC3U());

            values.put("AC1I",            logdaten.getAC1I());
            values.put("AC2I",            logdaten.getAC2I());
            values.put("AC3I",            logdaten.getAC3I());

            values.put("AC1P",            logdaten.getAC1P());
            values.put("AC2P",            logdaten.getAC2P());
            values.put("AC3P",            logdaten.getAC3P());

            values.put("ACF",             logdaten.getACF());
            values.put("FCI",             logdaten.getFCI());
            values.put("ALN1",            logdaten.getALN1());
            values.put("ALN2",            logdaten.getALN2());
            values.put("ALN3",            logdaten.getALN3());
            values.put("ALN4",            logdaten.getALN4());
            values.put("ACS",             logdaten.getACS());

            values.put("TOTALE",          logdaten.getTOTALE());
            values.put("EREIGNIS",        logdaten.getEREIGNIS());

            values.put("SH1P",            logdaten.getSH1P());
            values.put("SH2P",            logdaten.getSH2P());
            values.put("SH3P",            logdaten.getSH3P());

            values.put("SC1P",            logdaten.getSC1P());
            values.put("SC2P",            logdaten.getSC2P());
            values.put("SC3P",            logdaten.getSC3P());

            values.put("HC1P",            logdaten.getHC1P());
            values.put("HC2P",            logdaten.getHC2P());
            values.put("HC3P",            logdaten.getHC3P());

            values.put("SOCH",            logdaten.getSOCH());
            values.put("BATTE",           logdaten.getBATTE());
            values.put("BATCY",           logdaten.getBATCY());
            values.put("KBS",             logdaten.getKBS());
            values.put("OWNE",            logdaten.getOWNE());
            values.put("HOMEE",           logdaten.getHOMEE());


            // Failures here, such as a constraint violation, are logged by the catch and not
            // reported to the caller.
            db.insert("LogDaten", null, values);
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        }

    }


    /**
     * Loads one row by _id. When no row matches or the query fails, the result is the freshly
     * constructed entity with whatever defaults LogDatenEntity gives it, so callers cannot tell
     * "not found" from an empty row.
     */
    public LogDatenEntity select(int id) {
        Cursor cursor = null;
        LogDatenEntity logdaten = new LogDatenEntity();

        try {
            SQLiteDatabase db = getMyReadableDatabase();

            // The getter indexes below depend on this column order: index 0 is _id, 1 is Zeit, and
            // so on up to 45 for HOMEE. Adding or moving a column means shifting every later
            // cursor index.
            cursor = db.query(  "LogDaten",
                                new String[]{   "_id",
                                                "Zeit",
                                                "ZeitCorr",
                                                "WPK",
                                                "DC1U",
                                                "DC2U",
                                                "DC3U",
                                                "DC1I",
                                                "DC2I",
                                                "DC3I",
                                                "DC1P",
                                                "DC2P",
                                                "DC3P",
                                                "AC1U",
                                                "AC2U",
                                                "AC3U",
                                                "AC1I",
                                                "AC2I",
                                                "AC3I",
                                                "AC1P",
                                                "AC2P",
                                                "AC3P",
                                                "ACF",
                                                "FCI",
                                                "ALN1",
                                                "ALN2",
                                                "ALN3",
                                                "ALN4",
                                                "ACS",
                                                "TOTALE",
                                                "EREIGNIS",
                                                "SH1P",
                                                "SH2P",
                                                "SH3P",
                                                "SC1P",
                                                "SC2P",
                                                "SC3P",
                                                "HC1P",
                                                "HC2P",
                                                "HC3P",
                                                "SOCH",
                                                "BATTE",
                                                "BATCY",
                                                "KBS",
                                                "OWNE",
                                                "HOMEE"},
                                        "_id=?",
                                        new String[]{String.valueOf(id)},
                                        null,
                                        null,
                                        null,
                                        null
                            );

            if ((cursor != null) && (!cursor.isClosed())) {
                // Only the first matching row is read; _id is the key, so at most one row is
                // expected.
                if (cursor.moveToFirst()) {

                    logdaten.setPrimaryKey(cursor.getInt(0));
                    logdaten.setZeit(cursor.getInt(1));
                    logdaten.setZeitCorr(cursor.getInt(2));
                    logdaten.setWechselrichterPrimaryKey(cursor.getInt(3));
                    logdaten.setDC1U(cursor.getInt(4));
                    logdaten.setDC2U(cursor.getInt(5));
                    logdaten.setDC3U(cursor.getInt(6));
                    logdaten.setDC1I(cursor.getInt(7));
                    logdaten.setDC2I(cursor.getInt(8));
                    logdaten.setDC3I(cursor.getInt(9));
                    logdaten.setDC1P(cursor.getInt(10));
                    logdaten.setDC2P(cursor.getInt(11));
                    logdaten.setDC3P(cursor.getInt(12));
                    logdaten.setAC1U(cursor.getInt(13));
                    logdaten.setAC2U(cursor.getInt(14));
                    logdaten.setAC3U(cursor.getInt(15));
                    logdaten.setAC1I(cursor.getInt(16));
                    logdaten.setAC2I(cursor.getInt(17));
                    logdaten.setAC3I(cursor.getInt(18));
                    logdaten.setAC1P(cursor.getInt(19));
                    logdaten.setAC2P(cursor.getInt(20));
                    logdaten.setAC3P(cursor.getInt(21));
                    logdaten.setACF(cursor.getInt(22));
                    logdaten.setFCI(cursor.getInt(23));
                    logdaten.setALN1(cursor.getInt(24));
                    logdaten.setALN2(cursor.getInt(25));
                    logdaten.setALN3(cursor.getInt(26));
                    logdaten.setALN4(cursor.getInt(27));
                    logdaten.setACS(cursor.getInt(28));
                    logdaten.setTOTALE(cursor.getInt(29));
                    // EREIGNIS is the only column read as text; every other column is read as int.
                    logdaten.setEREIGNIS(cursor.getString(30));
                    logdaten.setSH1P(cursor.getInt(31));
                    logdaten.setSH2P(cursor.getInt(32));
                    logdaten.setSH3P(cursor.getInt(33));
                    logdaten.setSC1P(cursor.getInt(34));
                    logdaten.setSC2P(cursor.getInt(35));
                    logdaten.setSC3P(cursor.getInt(36));
                    logdaten.setHC1P(cursor.getInt(37));
                    logdaten.setHC2P(cursor.getInt(38));
                    logdaten.setHC3P(cursor.getInt(39));
                    logdaten.setSOCH(cursor.getInt(40));
                    logdaten.setBATTE(cursor.getInt(41));
                    logdaten.setBATCY(cursor.getInt(42));
                    logdaten.setKBS(cursor.getInt(43));
                    logdaten.setOWNE(cursor.getInt(44));
                    logdaten.setHOMEE(cursor.getInt(45));

                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            // The cursor is closed in every path, including after an exception, so it is not
            // leaked.
            if (cursor != null) {
                cursor.close();
            }
        }

        return logdaten;
    }


    /**
     * Writes the same column set as insert(); a column added to one method has to be added to the
     * other, or updates will leave it stale.
     */
    private void update(LogDatenEntity logdaten) {

        try {
            SQLiteDatabase db = getMyWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("Zeit",            logdaten.getZeit());
            values.put("ZeitCorr",        logdaten.getZeitCorr());
            values.put("WPK",             logdaten.getWechselrichterPrimaryKey());

            values.put("DC1U",            logdaten.getDC1U());
            values.put("DC2U",            logdaten.getDC2U());
            values.put("DC3U",            logdaten.getDC3U());

            values.put("DC1I",            logdaten.getDC1I());
            values.put("DC2I",            logdaten.getDC2I());
            values.put("DC3I",            logdaten.getDC3I());

            values.put("DC1P",            logdaten.getDC1P());
            values.put("DC2P",            logdaten.getDC2P());
            values.put("DC3P",            logdaten.getDC3P());

            values.put("AC1U",            logdaten.getAC1U());
            values.put("AC2U",            logdaten.getAC2U());
            values.put("AC3U",            logdaten.getAC3U());

            values.put("AC1I",            logdaten.getAC1I());
            values.put("AC2I",            logdaten.getAC2I());
            values.put("AC3I",            logdaten.getAC3I());

            values.put("AC1P",            logdaten.getAC1P());
            values.put("AC2P",            logdaten.getAC2P());
            values.put("AC3P",            logdaten.getAC3P());

            values.put("ACF",             logdaten.getACF());
            values.put("FCI",             logdaten.getFCI());
            values.put("ALN1",            logdaten.getALN1());
            values.put("ALN2",            logdaten.getALN2());
            values.put("ALN3",            logdaten.getALN3());
            values.put("ALN4",            logdaten.getALN4());
            values.put("ACS",             logdaten.getACS());

            values.put("TOTALE",          logdaten.getTOTALE());
            values.put("EREIGNIS",        logdaten.getEREIGNIS());

            values.put("SH1P",            logdaten.getSH1P());
            values.put("SH2P",            logdaten.getSH2P());
            values.put("SH3P",            logdaten.getSH3P());

            values.put("SC1P",            logdaten.getSC1P());
            values.put("SC2P",            logdaten.getSC2P());
            values.put("SC3P",            logdaten.getSC3P());

            values.put("HC1P",            logdaten.getHC1P());
            values.put("HC2P",            logdaten.getHC2P());
            values.put("HC3P",            logdaten.getHC3P());

            values.put("SOCH",            logdaten.getSOCH());
            values.put("BATTE",           logdaten.getBATTE());
            values.put("BATCY",           logdaten.getBATCY());
            values.put("KBS",             logdaten.getKBS());
            values.put("OWNE",            logdaten.getOWNE());
            values.put("HOMEE",           logdaten.getHOMEE());

            // The WHERE clause matches on _id only, so this changes at most the one row with the
            // entity's primary key.
            db.update(  "LogDaten",
                        values,
                        "_id = ?",
                        new String[]{String.valueOf(logdaten.getPrimaryKey())});
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        }

    }


    /**
     * Removes the row whose _id equals the entity's key; a key that matches nothing deletes
     * nothing, and no error is raised.
     */
    public void delete(LogDatenEntity logdaten) {

        try {
            SQLiteDatabase db = getMyWritableDatabase();

            db.delete(  "LogDaten",
                        "_id = ?",
                        new String[]{String.valueOf(logdaten.getPrimaryKey())});
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        }

    }

    /**
     * Counts rows by loading the full SELECT * result and asking the cursor for its size. It
     * returns 0 when the query fails.
     */
    public int getCount() {
        Cursor cursor = null;
        int ret = 0;

        try {
            SQLiteDatabase db = getMyReadableDatabase();

            String query = "SELECT * FROM LogDaten";
            cursor = db.rawQuery(query, null);
            ret = cursor.getCount();
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }


    /**
     * Keys of 0 or below are treated as not stored without querying the database.
     */
    public boolean exists(LogDatenEntity logdaten) {

        if (logdaten.getPrimaryKey() <= 0)
            return false;

        return exists(logdaten.getPrimaryKey());

    }


    /**
     * Looks for a row with this _id. The early return inside try still passes through finally,
     * where the cursor is null and is therefore skipped.
     */
    public boolean exists(int id) {
        Cursor cursor = null;
        int count = 0;

        try {
            if (id <= 0)
                return false;

            String query = "SELECT _id FROM LogDaten WHERE _id = " + id;

            SQLiteDatabase db = getMyReadableDatabase();
            cursor = db.rawQuery(query, null);
            count = cursor.getCount();
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (count > 0);
    }


    /**
     * True when a row exists for this Zeit value and inverter key; either value at 0 or below
     * returns false without a query.
     */
    public boolean existsByZeitWrId(int zeit, int wrId) {
        Cursor cursor = null;
        int count = 0;

        try {
            if (zeit <= 0)
                return false;
            if (wrId <= 0)
                return false;

            // Both values are ints concatenated into the SQL text, so only numbers can end up in
            // the statement.
            String query = "SELECT _id FROM LogDaten WHERE Zeit = " + zeit + " AND WPK = " + wrId + ";";

            SQLiteDatabase db = getMyReadableDatabase();
            cursor = db.rawQuery(query, null);
            count = cursor.getCount();
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (count > 0);
    }


    /**
     * Energy per slot from AC power. For each row, the sum AC1P+AC2P+AC3P is multiplied by the
     * hours elapsed since the previous row and added to that row's slot. YEAR uses fixed
     * cumulative boundaries and every other interval uses slots of equal length. The result has
     * one entry per slot from GetDataThreshold.
     */
    public double[] TotalYield(Wechselrichter wr, DateTime dtFrom, DateTime dtTo, LogDatenEntity.LOGINTERVAL interval) {

        // Im Demomodus werte erzeugen
        if (wr.isDemoWr()) {
            return LogDatenDemomodus.TotalYield(wr, dtFrom, dtTo, interval);
        }

        Cursor cursor = null;
        // ZeitCorr holds seconds since the epoch, so both range ends are converted to the same
        // scale before they go into the BETWEEN clause.
        DateTime dtUNIX = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        long unixSeconds1 = Seconds.secondsBetween(dtUNIX,dtFrom).getSeconds();
        long unixSeconds2 = Seconds.secondsBetween(dtUNIX,dtTo).getSeconds();

        System.out.println("UNIX: " + dtUNIX.toString());
        System.out.println("FROM: " + dtFrom.toString());
        System.out.println("TO: " + dtTo.toString());

        // ORDER BY ZeitCorr is needed because the hour factor is taken from the gap to the
        // previous row in this order.
        String query = "SELECT ZeitCorr, AC1P, AC2P, AC3P FROM LogDaten WHERE WPK = " + wr.getPrimaryKey() + " AND ZeitCorr BETWEEN " + unixSeconds1 + " AND " + unixSeconds2 + " AND TOTALE = 0 ORDER BY ZeitCorr;";
        System.out.println(query);

        // The first value is the slot length in seconds and the second is the number of slots.
        DataTuple<Integer,Integer> threshold = GetDataThreshold(dtFrom, dtTo, interval);
        int unixTreshold = threshold.a;
        int arraySize = threshold.b;

        System.out.println("+++++++++++++++++++++++++++++++ ValuesCount:" + arraySize);
        System.out.println("+++++++++++++++++++++++++++++++ ValuesThreshold:" + unixTreshold);

        // A primitive double array starts at 0.0 everywhere, so slots can be added to without
        // initialisation.
        double[] ret = new double[arraySize];


        try {
            SQLiteDatabase db = getMyReadableDatabase();
            cursor = db.rawQuery(query, null);

            if ((cursor != null) && (!cursor.isClosed())) {
                if (cursor.moveToFirst()) {
                    // A value of 0 marks the first row: it has no predecessor and keeps the
                    // default factor.
                    double lastZeitCorr = 0;
                    /* Stundenfaktor mit dem Defaultwert festlegen */
                    double factor = 0.1;
                    do {

                        /* Wenn es überhaupt einen Vorgänger gibt, den Stundenfaktor berechnen */
                        if (lastZeitCorr > 0) {

                            int zeitCorr = cursor.getInt(0);
                            double elapsedSeconds = zeitCorr - lastZeitCorr;
                            // A gap of 900 seconds gives 900 / 3600 = 0.25 hours, so a row with an
                            // AC sum of 1000 adds 250 to its slot.
                            factor = elapsedSeconds / 3600;

                            // Gaps of zero, negative, or longer than 3600 seconds fall back to
                            // 0.1, so a reading taken after a long pause never counts for more
                            // than one hour.
                            if (factor <= 0 || factor > 1) {
                                factor = 0.1;
                            }
                        }

                        int idx;
                        // Each row goes to the first bucket whose running sum of the listed second
                        // counts it does not exceed. For example, 3,000,000 seconds after the
                        // start is above 2678400 but not above 5097600, so it lands in bucket 1;
                        // anything past the eleventh sum lands in bucket 11.
                        if (interval.equals(LogDatenEntity.LOGINTERVAL.YEAR)) {

                            long unixseconds = cursor.getInt(0) - unixSeconds1;

                            if (unixseconds <= 2678400) {
                                idx = 0;
                            } else if (unixseconds <= (2678400 + 2419200)) {
                                idx = 1;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400)) {
                                idx = 2;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000)) {
                                idx = 3;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400)) {
                                idx = 4;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400 + 2592000)) {
                                idx = 5;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400 + 2592000 + 2678400)) {
                                idx = 6;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400 + 2592000 + 2678400 + 2678400)) {
                                idx = 7;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400 + 2592000 + 2678400 + 2678400 + 2592000)) {
                                idx = 8;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400 + 2592000 + 2678400 + 2678400 + 2592000 + 2678400)) {
                                idx = 9;
                            } else if (unixseconds <= (2678400 + 2419200 + 2678400 + 2592000 + 2678400 + 2592000 + 2678400 + 2678400 + 2592000 + 2678400 + 2592000)) {
                                idx = 10;
                            } else {
                                idx = 11;
                            }
                        } else {
                            long slot = cursor.getInt(0) - unixSeconds1;
                            // slot and unixTreshold are integers, so the division already
                            // truncates before Math.floor. With a 3600-second slot, a row 7,500
                            // seconds after the start goes to index 2.
                            idx = (int) Math.floor(slot / unixTreshold);
                        }

                        double acP = cursor.getInt(1) + cursor.getInt(2);
                        acP += cursor.getInt(3);
                        double value = acP * factor;
                        lastZeitCorr = cursor.getInt(0);
                        // Rows whose index lies beyond the array, for example a YEAR bucket past a
                        // range shorter than twelve months, are dropped.
                        if (idx < ret.length) ret[idx] += value;

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }


    /**
     * Per-slot energy from the three HC power columns, weighted by hours since the previous row
     * the same way as TotalYield, returned as three arrays of equal length. The first array
     * accumulates HC3P, the second HC1P and the third HC2P, following the order of the additions
     * below.
     */
    public DataTriple<Double[], Double[], Double[]> HousePower(Wechselrichter wr, DateTime dtFrom, DateTime dtTo, LogDatenEntity.LOGINTERVAL interval) {

        // Im Demomodus werte erzeugen
        if (wr.isDemoWr()) {
            return LogDatenDemomodus.HousePower(wr, dtFrom, dtTo, interval);
        }

        Cursor cursor = null;
        DateTime dtUNIX = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        long unixSeconds1 = Seconds.secondsBetween(dtUNIX, dtFrom).getSeconds();
        long unixSeconds2 = Seconds.secondsBetween(dtUNIX,dtTo).getSeconds();

        System.out.println("UNIX: " + dtUNIX.toString());
        System.out.println("FROM: " + dtFrom.toString());
        System.out.println("TO: " + dtTo.toString());

        String query = "SELECT ZeitCorr, HC1P, HC2P, HC3P FROM LogDaten WHERE WPK = " + wr.getPrimaryKey() + " AND ZeitCorr BETWEEN " + unixSeconds1 + " AND " + unixSeconds2 + " AND TOTALE = 0 ORDER BY ZeitCorr;";
        System.out.println(query);

        DataTuple<Integer,Integer> threshold = GetDataThreshold(dtFrom, dtTo, interval);
        int unixTreshold = threshold.a;
        int arraySize = threshold.b;

        System.out.println("+++++++++++++++++++++++++++++++ ValuesCount:" + arraySize);
        System.out.println("+++++++++++++++++++++++++++++++ ValuesThreshold:" + unixTreshold);


        // Boxed Double arrays start as nulls, so the loop below must set them to 0 before += can
        // be used on any slot.
        Double[] ret_hc1 = new Double[arraySize];
        Double[] ret_hc2 = new Double[arraySize];
        Double[] ret_hc3 = new Double[arraySize];

        try {
            SQLiteDatabase db = getMyReadableDatabase();
            cursor = db.rawQuery(query, null);

            for (int i=0; i<ret_hc1.length; i++) {
                ret_hc1[i] = 0D;
                ret_hc2[i] = 0D;
                ret_hc3[i] = 0D;
            }

            if ((cursor != null) && (!cursor.isClosed())) {
                if (cursor.moveToFirst()) {
                    double lastZeitCorr = 0;
                    // The first row has no predecessor and is weighted as a quarter hour; unlike
                    // TotalYield, later gaps are not limited.
                    double factor = 0.25;
                    do {

                        /* Wenn es überhaupt einen Vorgänger gibt, den Stundenfaktor berechnen */
                        if (lastZeitCorr > 0) {

                            int zeitCorr = cursor.getInt(0);
                            double elapsedSeconds = zeitCorr - lastZeitCorr;
                            factor = elapsedSeconds / 3600;
                        }

                        int idx = 0;
                        long slot = cursor.getInt(0) - unixSeconds1;
                        // Same equal-length slots as TotalYield; for YEAR and OVERALL these are
                        // the rough lengths from GetDataThreshold, not calendar months or years.
                        idx = (int) Math.floor(slot / unixTreshold);

                        double hc3 = cursor.getInt(3) * factor;
                        double hc1 = cursor.getInt(1) * factor;
                        double hc2 = cursor.getInt(2) * factor;

                        lastZeitCorr = cursor.getInt(0);

                        // Each array is checked separately, although all three have the same
                        // length.
                        if (idx < ret_hc1.length) ret_hc1[idx] += hc3;
                        if (idx < ret_hc2.length) ret_hc2[idx] += hc1;
                        if (idx < ret_hc3.length) ret_hc3[idx] += hc2;

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new DataTriple<>(ret_hc1, ret_hc2, ret_hc3);
    }


    /**
     * Chooses the slot length in seconds and the slot count for an interval. The count is the
     * number of whole units between the two dates plus one, so a partial last unit still gets a
     * slot. An interval not matched by any case keeps a length of 1 and a count of 1.
     */
    private DataTuple<Integer,Integer> GetDataThreshold(DateTime dtFrom, DateTime dtTo, LogDatenEntity.LOGINTERVAL interval) {

        int unixTreshold = 1;
        int arraySize = 1;
        // DataTuple exposes public fields a and b, which are overwritten after the switch.
        DataTuple<Integer,Integer> ret = new DataTuple<Integer,Integer>(unixTreshold, arraySize);

        // Switching on a null interval throws NullPointerException; this is outside the callers'
        // try blocks, so it reaches the caller.
        switch (interval) {
            case DAY :
                unixTreshold = 60 * 60; /* Stündlich */
                // From 00:00 to 23:59 on the same day, hoursBetween is 23, giving 24 hourly slots;
                // a row at 14:30 is 52,200 seconds in and maps to slot 14.
                arraySize = Hours.hoursBetween(dtFrom, dtTo).getHours() + 1; /* Von Stunde 0 bis zur Endstunde */
                break;
            case WEEK :
                unixTreshold = 24 * 60 * 60; /* Täglich */
                // From Monday 00:00 to Sunday 23:59, daysBetween is 6, giving 7 daily slots.
                arraySize = Days.daysBetween(dtFrom, dtTo).getDays() + 1; /* Von Tag 0 bis zum Endtag */
                break;
            case MONTH :
                unixTreshold = 24 * 60 * 60; /* Täglich */
                arraySize = Days.daysBetween(dtFrom, dtTo).getDays() + 1; /* Von Tag 0 bis zum Endtag */
                break;
            case YEAR :
                unixTreshold = 30 * 24 * 60 * 60; /* (ungenaue) Monatlich */
                // From the first of January to the end of December gives 11 + 1 = 12 slots. The
                // 30-day length only drives callers that divide by it; TotalYield uses its own
                // month boundaries for YEAR.
                arraySize = Months.monthsBetween(dtFrom, dtTo).getMonths() + 1; /* Von Monat 0 bis zum Endmonat */
                break;
            case OVERALL :
                unixTreshold = 365 * 24 * 60 * 60; /* (ungenaue) Jährlich */
                // A slot is 31,536,000 seconds, and there is one slot per whole year between the
                // dates plus one.
                arraySize = Years.yearsBetween(dtFrom, dtTo).getYears() + 1; /* Von Jahr 0 bis zum Endjahr */
        }

        ret.a = unixTreshold;
        ret.b = arraySize;

        return ret;
    }


    /**
     * Battery level (SOCH) and BATTE per slot, with no time weighting. Because rows arrive ordered
     * by ZeitCorr, each slot ends up with its last positive reading.
     */
    public DataTuple<Double[], Double[]> BatteryData(Wechselrichter wr, DateTime dtFrom, DateTime dtTo, LogDatenEntity.LOGINTERVAL interval) {

        // Im Demomodus werte erzeugen
        if (wr.isDemoWr()) {
            return LogDatenDemomodus.BatteryData(wr, dtFrom, dtTo, interval);
        }

        Cursor cursor = null;
        DateTime dtUNIX = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        long unixSeconds1 = Seconds.secondsBetween(dtUNIX,dtFrom).getSeconds();
        long unixSeconds2 = Seconds.secondsBetween(dtUNIX,dtTo).getSeconds();

        String query = "SELECT ZeitCorr, SOCH, BATTE FROM LogDaten WHERE WPK = " + wr.getPrimaryKey() + " AND ZeitCorr BETWEEN " + unixSeconds1 + " AND " + unixSeconds2 + " AND TOTALE = 0 ORDER BY ZeitCorr;";
        System.out.println(query);

        DataTuple<Integer,Integer> threshold = GetDataThreshold(dtFrom, dtTo, interval);
        int unixTreshold = threshold.a;
        int arraySize = threshold.b;

        System.out.println("+++++++++++++++++++++++++++++++ ValuesCount:" + arraySize);
        System.out.println("+++++++++++++++++++++++++++++++ ValuesThreshold:" + unixTreshold);


        // Both arrays are set to 0 before the query, so they are never null-filled even if the
        // query throws.
        Double[] ret_soch = new Double[arraySize];
        Double[] ret_batte = new Double[arraySize];

        for (int i=0; i<ret_soch.length; i++) {
            ret_soch[i] = 0D;
            ret_batte[i] = 0D;
        }

        try {
            // This uses the write handle, which closes any open read handle before the query.
            SQLiteDatabase db = getMyWritableDatabase();
            cursor = db.rawQuery(query, null);

            if ((cursor != null) && (!cursor.isClosed())) {
                if (cursor.moveToFirst()) {
                    do {


                        int idx = 0;
                        long slot = cursor.getInt(0) - unixSeconds1;
                        idx = (int) Math.floor(slot / unixTreshold);

                        double soch = cursor.getInt(1);
                        double batte = cursor.getInt(2);


                        // Zero or negative readings are skipped, so a slot keeps its previous
                        // value, or 0 when it never had a positive reading.
                        if (idx < ret_soch.length && soch > 0) ret_soch[idx] = soch;
                        if (idx < ret_batte.length && batte > 0) ret_batte[idx] = batte;

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new DataTuple<Double[], Double[]>(ret_soch, ret_batte);
    }


    /**
     * Mean AC power per slot, where the slot grid is made finer to match how often rows were
     * logged. Rows per hour over the logged span divide the base slot length and multiply the slot
     * count. For DAY, a zero slot between two neighbours is filled from them.
     */
    public Double[] TotalOutput(Wechselrichter wr, DateTime dtFrom, DateTime dtTo, LogDatenEntity.LOGINTERVAL interval) {

        // Im Demomodus werte erzeugen
        if (wr.isDemoWr()) {
            return LogDatenDemomodus.TotalOutput(wr, dtFrom, dtTo, interval);
        }

        Cursor cursor = null;
        DateTime dtUNIX = new DateTime(1970, 1, 1, 0, 0, 0, DateTimeZone.UTC);
        long unixSeconds1 = Seconds.secondsBetween(dtUNIX,dtFrom).getSeconds();
        long unixSeconds2 = Seconds.secondsBetween(dtUNIX,dtTo).getSeconds();

        System.out.println("UNIX: " + dtUNIX.toString());
        System.out.println("FROM: " + dtFrom.toString());
        System.out.println("TO: " + dtTo.toString());

        DataTuple<Integer,Integer> threshold = GetDataThreshold(dtFrom, dtTo, interval);
        // Stays an empty array if an exception occurs before the array is sized below.
        Double[] ret = new Double[] {};


        try {
            SQLiteDatabase db = getMyReadableDatabase();


            /* Anzahl der Daten ermitteln */
            int startZeit = 0;
            int endZeit = 0;
            String query = "SELECT ZeitCorr, AC1P, AC2P, AC3P FROM LogDaten WHERE WPK = " + wr.getPrimaryKey() + " AND ZeitCorr BETWEEN " + unixSeconds1 + " AND " + unixSeconds2 + " AND TOTALE = 0 ORDER BY ZeitCorr;";
            System.out.println(query);
            // One cursor serves both passes: first and last rows give the logged span, and the
            // same cursor is then walked from the start again.
            cursor = db.rawQuery(query, null);
            if ((cursor != null) && (!cursor.isClosed())) {
                if (cursor.moveToFirst()) {
                    startZeit = cursor.getInt(0);
                }
            }
            if ((cursor != null) && (!cursor.isClosed())) {
                if (cursor.moveToLast()) {
                    // The query is ordered by ZeitCorr, so the last row holds the latest time
                    // stamp.
                    endZeit = cursor.getInt(0);
                }
            }

            int mindestanzahlStunde = 1;
            // The hour count comes from integer division. A span shorter than 3600 seconds counts
            // as one hour.
            int zeitspanne = endZeit - startZeit;
            if (zeitspanne != 0) {
                zeitspanne = Math.max(zeitspanne / 3600, 1);
                // Rows over 7,200 seconds give zeitspanne 2; with 24 rows that means 12 rows per
                // hour.
                mindestanzahlStunde = Math.max(cursor.getCount() / zeitspanne, 1);
            }
            // Zero rows, a single timestamp or fewer rows than hours keep one slot per threshold
            // unit.
            int unixTreshold = threshold.a / mindestanzahlStunde;
            // With 12 rows per hour on DAY, slots become 3600 / 12 = 300 seconds and the count
            // becomes 24 × 12 = 288.
            int arraySize = threshold.b * mindestanzahlStunde;
            ret = new Double[arraySize];
            // Rows counted per slot, for the running mean below.
            int[] anzahl = new int[arraySize];
            // Boxed Doubles must be set to 0 before the running mean reads them.
            for (int i=0; i<ret.length; i++) {
                ret[i] = 0D;
            }

            /* Durchschnittsleistung  ermitteln */
            if ((cursor != null) && (!cursor.isClosed())) {
                if (cursor.moveToFirst()) {
                    do {

                        int idx = 0;
                        long slot = cursor.getInt(0) - unixSeconds1;
                        idx = (int) Math.floor(slot / unixTreshold);

                        // Read as double here, unlike the getInt reads in the other aggregations.
                        double ac1p = cursor.getDouble(1);
                        double ac2p = cursor.getDouble(2);
                        double ac3p = cursor.getDouble(3);
                        double acP = ac1p + ac2p + ac3p;

                        // Each slot holds the mean of its rows, e.g. rows of 100, 200 and 300
                        // give 200. Rows with zero or negative power are skipped.
                        if (idx < ret.length && acP > 0) ret[idx] += (acP - ret[idx]) / ++anzahl[idx];

                    } while (cursor.moveToNext());
                }
            }


            /* Datenlücken mit Steigung ergänzen (bei Tagesdarstellung) */
            if (interval == LogDatenEntity.LOGINTERVAL.DAY) {
                // Runs left to right, so a slot filled in one step serves as the left neighbour
                // for the next. The first and last slots are never filled.
                for (int i = 0; i< ret.length; i++) {

                    if (ret[i] == 0) {

                        int left = i - 1;
                        int right = i + 1;

                        if (left >= 0 && right < ret.length) {
                            // With right − left equal to 2 and i − left equal to 1, this is the
                            // midpoint: neighbours 100 and 300 fill the gap with 200. A zero right
                            // neighbour halves the left value instead.
                            ret[i] = ret[left] + ((ret[right] - ret[left]) / (right - left)) * (i - left);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Crashlytics.logException (ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }
}

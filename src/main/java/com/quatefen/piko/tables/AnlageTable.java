/*
 * Holds the schema of the Anlage table as string constants and creates or migrates it through two
 * static methods that take an open SQLiteDatabase. onCreate runs a single CREATE statement in
 * which every column except _id is NOT NULL with a default, so an insert may leave out any of
 * them. onUpgrade adds the two portal columns in place when coming from version 9 or below, and
 * otherwise leaves the table untouched.
 */
package com.quatefen.piko.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AnlageTable {
	public static final String TABLE                    = "Anlage";
	public static final String COLUMN_ID 	            = "_id";
	public static final String COLUMN_NAME              = "name";
	public static final String COLUMN_BESITZER          = "owner";
	public static final String COLUMN_OEFFENTLICH       = "public";
	public static final String COLUMN_AKTIV             = "active";
	public static final String COLUMN_PVLEISTUNG        = "pv";
	public static final String COLUMN_VERGUETUNGSSATZ   = "eeg";
	public static final String COLUMN_MAXIMALEABWEICHUNG= "deltamax";
	public static final String COLUMN_INSTALLATIONSART  = "iart";
	public static final String COLUMN_HIMMELSRICHTUNG   = "orientation";
	public static final String COLUMN_NEIGUNGSWINKEL    = "inclination";
	public static final String COLUMN_ORT               = "city";
	public static final String COLUMN_PLZ               = "zip";
	public static final String COLUMN_LAND              = "country";
	public static final String COLUMN_BESCHREIBUNG      = "desc";
    public static final String COLUMN_PORTAL_ID         = "portalid";
    public static final String COLUMN_PORTAL_ACCOUNT_ID = "portalaccountid";

	/**
	 * public and active hold 0/1 flags that default to 0 and 1, so a new row is not public and is
	 * active unless set otherwise. The column order here differs from the order of the constants,
	 * which matters only to code that reads columns by position.
	 */
	private static final String DATABASE_CREATE = "create table " +
	        TABLE + "(" +
	        COLUMN_ID                 + " integer primary key autoincrement, " +
	        COLUMN_NAME               + " text not null default '', " +
	        COLUMN_BESITZER           + " text not null default '', " +
	        COLUMN_OEFFENTLICH        + " int not null default 0, " +
	        COLUMN_AKTIV              + " int not null default 1, " +
	        COLUMN_PVLEISTUNG         + " real not null default 0.0, " +
            COLUMN_MAXIMALEABWEICHUNG + " real not null default 0.0, " +
	        COLUMN_VERGUETUNGSSATZ    + " real not null default 0.0, " +
	        COLUMN_INSTALLATIONSART   + " text not null default '', " +
	        COLUMN_HIMMELSRICHTUNG    + " real not null default 0.0, " +
	        COLUMN_NEIGUNGSWINKEL     + " real not null default 0.0, " +
	        COLUMN_ORT                + " text not null default '', " +
	        COLUMN_PLZ                + " text not null default '', " +
	        COLUMN_LAND               + " integer not null default 0, " +
	        COLUMN_BESCHREIBUNG       + " text not null default '', " +
            COLUMN_PORTAL_ID          + " text not null default '', " +
            COLUMN_PORTAL_ACCOUNT_ID  + " int not null default 0" +
            ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    
	    // Coming from 9 or lower, both ALTERs run; from 10 upward nothing changes. If either ALTER
	    // fails, for example because the column already exists, the catch drops the whole table
	    // and rebuilds it empty. A failure on the second ALTER therefore also throws away the
	    // first one along with every stored row.
	    if( oldVersion <= 9 ) {
	        try {
	            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN portalid text not null default '';");

	            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN portalaccountid int not null default 0;");
	        }
	        catch(Exception ex) {
	            ex.printStackTrace();
	            
	            Log.w(AnlageTable.class.getName(),
                        "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
	        }
	    }
	    
	}
}

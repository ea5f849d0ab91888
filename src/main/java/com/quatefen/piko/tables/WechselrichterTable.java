/*
 * Defines the Wechselrichter table of per-device connection and configuration settings and creates
 * or migrates it through two static methods on an open SQLiteDatabase. onCreate builds the current
 * schema in one statement. onUpgrade replays only the ALTER steps newer than the old version,
 * adding the columns that later versions introduced.
 */
package com.quatefen.piko.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WechselrichterTable {
	
	public static final String TABLE                  = "Wechselrichter";
	public static final String COLUMN_ID 		      = "_id";
	public static final String COLUMN_NAME            = "name";
	public static final String COLUMN_SERIENNUMMER    = "serial";
	public static final String COLUMN_HOSTNAME        = "host";
	public static final String COLUMN_KOMMPORT        = "port"; 
	public static final String COLUMN_RS485PORT       = "rs485";
	public static final String COLUMN_INSTALLIERTEPVLEISTUNG = "maxpv"; 
	public static final String COLUMN_ANLAGEID        = "anlage";
	public static final String COLUMN_DEMOWR          = "demowr";
	public static final String COLUMN_VERGUETUNGSSATZ = "eeg";
	public static final String COLUMN_BENUTZERNAME    = "user";
	public static final String COLUMN_PASSWORT        = "pass";
	public static final String COLUMN_HTTPPORT        = "httpport";
	public static final String COLUMN_HISTORYSYNC     = "histsync";
	public static final String COLUMN_LASTHISTORYSYNC = "lasthistsync";
	public static final String COLUMN_YIELD_COR       = "yieldcorrection";
	public static final String COLUMN_PORTAL_ID       = "portalid";
	public static final String COLUMN_PORTAL_ACCOUNT_ID  = "portalaccountid";
	public static final String COLUMN_QUERYLIVEDATA   = "query_live_data";
	
	/**
	 * These defaults fill rows inserted without the values: port 81, rs485 255, httpport 80 and
	 * query_live_data 1. Flags such as demowr and histsync start at 0, and text fields start as
	 * empty strings.
	 */
	private static final String DATABASE_CREATE = "create table " +
			TABLE + "(" +
			COLUMN_ID                    + " integer primary key autoincrement, " +
			COLUMN_NAME                  + " text not null default '', " + 
			COLUMN_SERIENNUMMER          + " text not null default '', " +
			COLUMN_HOSTNAME              + " text not null default '', " +
			COLUMN_KOMMPORT              + " int not null default 81, " +
			COLUMN_RS485PORT             + " int not null default 255, " +
			COLUMN_INSTALLIERTEPVLEISTUNG+ " real not null default 0.0, " +
			COLUMN_ANLAGEID              + " int not null default 0, " +
			COLUMN_DEMOWR                + " int not null default 0, " +
			COLUMN_VERGUETUNGSSATZ       + " real not null default 0.0, " +
			COLUMN_BENUTZERNAME          + " text not null default '', " +
			COLUMN_PASSWORT              + " text not null default '', " +
			COLUMN_HTTPPORT              + " int not null default 80, " +
			COLUMN_HISTORYSYNC           + " tinyint not null default 0, " +
			COLUMN_LASTHISTORYSYNC       + " int not null default 0, " +
			COLUMN_YIELD_COR             + " int not null default 0, " +
            COLUMN_PORTAL_ID             + " text not null default '', " +
            COLUMN_PORTAL_ACCOUNT_ID     + " int not null default 0, " +
            COLUMN_QUERYLIVEDATA         + " int not null default 1" +
			");";

    public static void onCreate(SQLiteDatabase db) {
    	db.execSQL(DATABASE_CREATE);
    }
    
    /**
     * The version checks are not exclusive, so an old database passes through every later step in
     * order. Example: oldVersion 8 skips the first four blocks and runs the yieldcorrection,
     * portal and query_live_data blocks, while oldVersion 3 runs all seven.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if( oldVersion < 4 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN demowr int not null default 0;");
            }
            
            if( oldVersion < 5 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN eeg real not null default 0.0;");
            }
            
            if( oldVersion < 6 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN user text not null default '';");
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN pass text not null default '';");
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN httpport int not null default 80;");
            }
            
            if( oldVersion <= 7 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN histsync tinyint not null default 0;");
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN lasthistsync int not null default 0;");
            }
            
            if( oldVersion <= 8 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN yieldcorrection int not null default 0;");
            }
            
            if( oldVersion <= 9 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN portalid text not null default '';");
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN portalaccountid int not null default 0;");
            }
            
            
            // Added here as tinyint while onCreate declares int; SQLite gives both integer
            // affinity, and the default of 1 means existing rows read 1 after the upgrade.
            if( oldVersion <= 13 ) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN query_live_data tinyint not null default 1;");
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            
            Log.w(WechselrichterTable.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
    
}

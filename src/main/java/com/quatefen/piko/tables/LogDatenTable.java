/*
 * Defines the LogDaten table of measurement rows and creates or replaces it through two static
 * methods that take an open SQLiteDatabase. Each row is tied to an inverter key (WPK) and two
 * integer time stamps. onCreate runs the combined DDL string, and onUpgrade drops the table and
 * calls onCreate again, so the table's contents never survive a version change.
 */
package com.quatefen.piko.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LogDatenTable {
	
	public static final String TABLE 			= "LogDaten";
	
    public static final String COLUMN_ID 		= "_id";
    public static final String COLUMN_Zeit 		= "Zeit";
    public static final String COLUMN_ZeitCorr 	= "ZeitCorr";
	/**
	 * Integer reference to the row's inverter, defaulting to 0 when an insert leaves it out.
	 */
	public static final String COLUMN_WechselrichterPrimaryKey = "WPK";
	public static final String COLUMN_DC1U  	= "DC1U";
	public static final String COLUMN_DC2U  	= "DC2U";
	public static final String COLUMN_DC3U  	= "DC3U";
	public static final String COLUMN_DC1I  	= "DC1I";
	public static final String COLUMN_DC2I  	= "DC2I";
	public static final String COLUMN_DC3I  	= "DC3I";
	public static final String COLUMN_DC1P  	= "DC1P";
	public static final String COLUMN_DC2P  	= "DC2P";
	public static final String COLUMN_DC3P  	= "DC3P";
	public static final String COLUMN_AC1U  	= "AC1U";
	public static final String COLUMN_AC2U  	= "AC2U";
	public static final String COLUMN_AC3U  	= "AC3U";
	public static final String COLUMN_AC1I  	= "AC1I";
	public static final String COLUMN_AC2I  	= "AC2I";
	public static final String COLUMN_AC3I  	= "AC3I";
	public static final String COLUMN_AC1P  	= "AC1P";
	public static final String COLUMN_AC2P  	= "AC2P";
	public static final String COLUMN_AC3P  	= "AC3P";
	public static final String COLUMN_ACF  		= "ACF";
	public static final String COLUMN_FCI  		= "FCI";
	/**
	 * The HC, SH and SC power columns are declared real, unlike the integer DC and AC power
	 * columns.
	 */
	public static final String COLUMN_HC1P 		= "HC1P";
	public static final String COLUMN_HC2P 		= "HC2P";
	public static final String COLUMN_HC3P 		= "HC3P";
    public static final String COLUMN_ALN1      = "ALN1";
    public static final String COLUMN_ALN2      = "ALN2";
    public static final String COLUMN_ALN3      = "ALN3";
    public static final String COLUMN_ALN4      = "ALN4";
    public static final String COLUMN_ACS       = "ACS";
    public static final String COLUMN_TOTALE    = "TOTALE";
    public static final String COLUMN_EREIGNIS  = "EREIGNIS";
	public static final String COLUMN_SH1P  	= "SH1P";
	public static final String COLUMN_SH2P  	= "SH2P";
	public static final String COLUMN_SH3P  	= "SH3P";
	public static final String COLUMN_SC1P  	= "SC1P";
	public static final String COLUMN_SC2P  	= "SC2P";
	public static final String COLUMN_SC3P  	= "SC3P";
	public static final String COLUMN_SOCH      = "SOCH";
	public static final String COLUMN_BATTE     = "BATTE";
	public static final String COLUMN_BATCY     = "BATCY";
	public static final String COLUMN_KBS       = "KBS";
	public static final String COLUMN_OWNE      = "OWNE";
	public static final String COLUMN_HOMEE     = "HOMEE";
	
    /**
     * SQLite gives any declared type containing INT, such as smallint and mediumint, integer
     * affinity, so these size names do not limit the stored range. Likewise VARCHAR(32) has text
     * affinity and its length is not enforced. All numeric columns default to 0 or 0.0, so an
     * insert may supply just a subset of them. EREIGNIS is the only NOT NULL column without a
     * default, so every insert must supply it or fail with a constraint error.
     */
    private static final String DATABASE_CREATE = "create table " +
    		TABLE + "(" +
            COLUMN_ID   		 	+ " integer primary key autoincrement, " +
            COLUMN_Zeit				+ " int not null default 0," +
            COLUMN_ZeitCorr			+ " int not null default 0," +
            COLUMN_WechselrichterPrimaryKey  + " int not null default 0," +        
            COLUMN_DC1U                 + " smallint not null default 0," +
            COLUMN_DC2U   	 	 		+ " smallint not null default 0," +
            COLUMN_DC3U                 + " smallint not null default 0," +
            COLUMN_DC1I                 + " mediumint not null default 0," +
            COLUMN_DC2I                 + " mediumint not null default 0," +
            COLUMN_DC3I                 + " mediumint not null default 0," +            
            COLUMN_DC1P                 + " mediumint not null default 0," +
            COLUMN_DC2P                 + " mediumint not null default 0," +
            COLUMN_DC3P                 + " mediumint not null default 0," +
            COLUMN_AC1U                 + " smallint not null default 0," +
            COLUMN_AC2U                 + " smallint not null default 0," +
            COLUMN_AC3U                 + " smallint not null default 0," +
            COLUMN_AC1I                 + " mediumint not null default 0," +
            COLUMN_AC2I                 + " mediumint not null default 0," +
            COLUMN_AC3I                 + " mediumint not null default 0," + 
            COLUMN_AC1P                 + " mediumint not null default 0," +
            COLUMN_AC2P                 + " mediumint not null default 0," +
            COLUMN_AC3P                 + " mediumint not null default 0," +
            COLUMN_ACF                  + " real not null default 0.0," +
            COLUMN_FCI                  + " mediumint not null default 0," +
            COLUMN_ALN1                 + " mediumint not null default 0," +
            COLUMN_ALN2                 + " mediumint not null default 0," +
            COLUMN_ALN3                 + " mediumint not null default 0," +
            COLUMN_ALN4                 + " mediumint not null default 0," +            
            COLUMN_ACS   	 	        + " int not null default 0," +
            COLUMN_TOTALE               + " int not null default 0," +
            COLUMN_EREIGNIS             + " VARCHAR(32) not null," +     
            COLUMN_SH1P                 + " real not null default 0.0," +
            COLUMN_SH2P                 + " real not null default 0.0," +
            COLUMN_SH3P                 + " real not null default 0.0," +
            COLUMN_SC1P                 + " real not null default 0.0," +
            COLUMN_SC2P                 + " real not null default 0.0," +
            COLUMN_SC3P                 + " real not null default 0.0," +
            COLUMN_HC1P                 + " real not null default 0.0," +
            COLUMN_HC2P                 + " real not null default 0.0," +
            COLUMN_HC3P                 + " real not null default 0.0," +
            COLUMN_SOCH                 + " real not null default 0.0," +
            COLUMN_BATTE                + " real not null default 0.0," +
            COLUMN_BATCY                + " mediumint not null default 0," +
            COLUMN_KBS                  + " smallint not null default 0," +
    		COLUMN_OWNE     	 	    + " int not null default 0," +
    		COLUMN_HOMEE				+ " int not null default 0" +
    		"); CREATE INDEX ind_wr_zeit ON "+TABLE+"("+COLUMN_WechselrichterPrimaryKey+","+COLUMN_Zeit+");" +
    		" CREATE INDEX ind_wr_zeit_corr ON "+TABLE+"("+COLUMN_WechselrichterPrimaryKey+","+COLUMN_ZeitCorr+");";

    /**
     * Passes the whole DDL string to one execSQL call: the CREATE TABLE plus the two CREATE INDEX
     * statements on (WPK, Zeit) and (WPK, ZeitCorr). The call throws if a LogDaten table already
     * exists, since the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase db) {
    	db.execSQL(DATABASE_CREATE);
    }
    
    /**
     * Ignores both version numbers, so any upgrade from any old version logs a warning, drops
     * LogDaten and builds it anew, and every stored measurement row is lost. DROP TABLE IF EXISTS
     * keeps this from failing when the table is absent. Dropping a table also removes its indexes,
     * so onCreate can reuse the same index names.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(LogDatenTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
    }

}

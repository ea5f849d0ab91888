/*
 * Defines the key/value settings table Einstellungen and creates it on request; its upgrade hook
 * leaves the table unchanged for every version.
 */
package com.quatefen.piko.tables;

import android.database.sqlite.SQLiteDatabase;

public class SettingsTable {
	
	public static final String TABLE           = "Einstellungen";
	public static final String COLUMN_KEY      = "key";
	public static final String COLUMN_VALUE    = "value";

	/**
	 * Neither column is a key or unique, so the table itself accepts the same key twice; both
	 * values must be non-null.
	 */
	private static final String DATABASE_CREATE = "create table " +
			TABLE + "(" +
			COLUMN_KEY      + " varchar(32) not null, " +
			COLUMN_VALUE    + " varchar(128) not null " +
			");";
	
    public static void onCreate(SQLiteDatabase db) {
       db.execSQL(DATABASE_CREATE);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    
}

/*
 * Defines the PortalAccount table, one row per account holding its token data and profile fields,
 * and creates it on demand or on upgrade from version 12 or below. Every text column is NOT NULL
 * without a default, so each insert must give all of them; only expiration falls back to 0.
 */
package com.quatefen.piko.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PortalAccountTable {
    
    public static final String TABLE                = "PortalAccount";
    
    public static final String COLUMN_ID            = "_id";
    public static final String COLUMN_ACCESSTOKEN   = "access_token";
    public static final String COLUMN_REFRESHTOKEN  = "refresh_token";
    public static final String COLUMN_TOKEN_TYPE    = "token_type";
    /**
     * Integer expiration, defaulting to 0; the schema does not fix its unit.
     */
    public static final String COLUMN_EXPIRATION    = "expiration";
    public static final String COLUMN_PORTALID      = "portalid";
    public static final String COLUMN_EMAIL         = "email";
    public static final String COLUMN_FIRSTNAME     = "first_name";
    public static final String COLUMN_LASTNAME      = "last_name";
    public static final String COLUMN_COUNTRY       = "country";
    public static final String COLUMN_LANGUAGE      = "language";
    
    private static final String DATABASE_CREATE     = "create table "   +
                                TABLE                                   +
                                "("                                     +
                                
                                COLUMN_ID           + " integer primary key autoincrement, "    +
                                COLUMN_ACCESSTOKEN  + " text not null, "                        +
                                COLUMN_REFRESHTOKEN + " text not null,"                         +
                                COLUMN_TOKEN_TYPE   + " text not null,"                         +
                                COLUMN_EXPIRATION   + " int not null default 0,"                +
                                COLUMN_PORTALID     + " text not null,"                         +
                                COLUMN_EMAIL        + " text not null,"                         +
                                COLUMN_FIRSTNAME    + " text not null,"                         +
                                COLUMN_LASTNAME     + " text not null,"                         +
                                COLUMN_COUNTRY      + " text not null,"                         +
                                COLUMN_LANGUAGE     + " text not null"                          +
                                
                                ");";
    
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }
    
    /**
     * Coming from 12 or lower, the table is created outright; from 13 upward nothing happens. When
     * creation fails, typically because a PortalAccount table is already present and CREATE TABLE
     * has no IF NOT EXISTS, the catch drops it and creates it again, losing any stored accounts
     * and tokens. Example: oldVersion 12 with no table yields a new empty table, while oldVersion
     * 14 leaves everything as is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if( oldVersion <= 12 ) {
            
            try {
                onCreate(db);
            }
            catch( Exception ex ) {
                ex.printStackTrace();
                
                Log.w(PortalAccountTable.class.getName(),
                        "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        }
    }
    
}

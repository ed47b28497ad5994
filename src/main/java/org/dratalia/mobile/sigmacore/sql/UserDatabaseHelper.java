/*
 * Opens the "academic.db" SQLite database at version 3 with foreign keys enabled on each
 * connection, and creates five tables named by UserContract. Any version change, up or down, drops
 * all five tables and recreates them empty, so every stored row is lost. dropAll first tries to
 * delete the database file and falls back to dropping and recreating the tables. The helper is
 * closed at the end of dropAll, so the next open starts fresh.
 */
package org.dratalia.mobile.sigmacore.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import org.dratalia.mobile.sigmacore.integration.BuildHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "academic.db";
    /**
     * Kept as the application context so it outlives the passed context; dropAll needs it to
     * delete the file.
     */
    private final Context appContext;

    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context.getApplicationContext();
    }

    /**
     * IF EXISTS lets this run on a partial schema. The drop order is free because onCreate
     * declares no foreign keys between tables.
     */
    private void dropTables(SQLiteDatabase db) {
        boolean debug = BuildHelper.get().DEBUG;
        String sql_services = String.format("DROP TABLE IF EXISTS %s", UserContract.Services.TABLE_NAME);
        if (debug) {
            Log.d("UserDatabaseHelper", "dropTables: "+sql_services);
        }
        db.execSQL(sql_services);
        String sql_profiles = String.format("DROP TABLE IF EXISTS %s", UserContract.Profile.TABLE_NAME);
        if (debug) {
            Log.d("UserDatabaseHelper", "dropTables: "+sql_profiles);
        }
        db.execSQL(sql_profiles);
        String sql_activeServices = String.format("DROP TABLE IF EXISTS %s", UserContract.ActiveServices.TABLE_NAME);
        if (debug) {
            Log.d("UserDatabaseHelper", "dropTables: "+sql_activeServices);
        }
        db.execSQL(sql_activeServices);
        String sql_users = String.format("DROP TABLE IF EXISTS %s", UserContract.Users.TABLE_NAME);
        if (debug) {
            Log.d("UserDatabaseHelper", "dropTables: "+sql_users);
        }
        db.execSQL(sql_users);
        String sql_notifications = String.format("DROP TABLE IF EXISTS %s", UserContract.Notifications.TABLE_NAME);
        if (debug) {
            Log.d("UserDatabaseHelper", "dropTables: "+sql_notifications);
        }
        db.execSQL(sql_notifications);
    }

    /**
     * Deleting the database file is tried first; only if that returns false are the tables dropped
     * and created again empty through an open connection. The helper is closed in both cases.
     */
    public void dropAll() {
        // deleteDatabase returns false when the file could not be deleted or did not exist. The
        // fallback then opens the database, creating it if needed, and rebuilds the tables.
        if (!appContext.deleteDatabase(getDatabaseName())) {
            if (BuildHelper.get().DEBUG) {
                Log.w("UserDatabaseHelper", "plan B ");
            }
            SQLiteDatabase db = getWritableDatabase();
            dropTables(db);
            onCreate(db);
        }
        // After closing, the next getWritableDatabase call opens a connection again, and onCreate
        // runs when the file was deleted.
        close();
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this on every open, before onCreate or onUpgrade.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * UNIQUE applies to the service key, the profile key and description, user_id, and the
     * notification message, so inserting a duplicate of any of these fails with a constraint
     * error. INTEGER PRIMARY KEY makes _ID an alias of the rowid.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /*ServicesTable*/
        db.execSQL("CREATE TABLE " +
                UserContract.Services.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                UserContract.Services.COLUMN_KEY + " TEXT NOT NULL UNIQUE, " +
                UserContract.Services.COLUMN_INTERNAL_ID + " INTEGER, " +
                UserContract.Services.COLUMN_URL + " TEXT, " +
                UserContract.Services.COLUMN_AVAILABLE + " BOOLEAN)");
        /*ProfileTable*/
        db.execSQL("CREATE TABLE " + UserContract.Profile.TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                UserContract.Profile.COLUMN_KEY + " TEXT NOT NULL UNIQUE," +
                UserContract.Profile.COLUMN_DESCRIPTION + " TEXT NOT NULL UNIQUE," +
                UserContract.Profile.COLUMN_IDENTIFIED + " BOOLEAN, " +
                UserContract.Profile.COLUMN_LAST_SERVICE + " TEXT " +
                ")");
        /*ActiveServicesTable*/
        db.execSQL("CREATE TABLE " + UserContract.ActiveServices.TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                UserContract.ActiveServices.COLUMN_PROFILE + " TEXT NOT NULL, " +
                UserContract.ActiveServices.COLUMN_SERVICE + " TEXT NOT NULL, " +
                UserContract.ActiveServices.COLUMN_ORDER + " INTEGER " +
                ")");
        /*UserTable*/
        db.execSQL("CREATE TABLE " + UserContract.Users.TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                UserContract.Users.COLUMN_USERID + " TEXT NOT NULL UNIQUE, " +
                UserContract.Users.COLUMN_FULLNAME + " TEXT, " +
                UserContract.Users.COLUMN_TOKEN + " TEXT NOT NULL, " +
                UserContract.Users.COLUMN_REGID + " TEXT" +
                ")");
        /*NotificationTable*/
        db.execSQL("CREATE TABLE " + UserContract.Notifications.TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                UserContract.Notifications.MODULE_ID + " INTEGER, " +
                UserContract.Notifications.MODULE_KEY + " TEXT, " +
                UserContract.Notifications.PROFILE_KEY + " TEXT, " +
                UserContract.Notifications.TITLE + " TEXT, " +
                UserContract.Notifications.BODY + " TEXT, " +
                UserContract.Notifications.MESSAGE + " TEXT NOT NULL UNIQUE, " +
                UserContract.Notifications.CONSUMED + " BOOLEAN, " +
                UserContract.Notifications.INSERT_TIME + " REAL " +
                ")");
    }

    /**
     * The default SQLiteOpenHelper onDowngrade throws; delegating lets an older version open the
     * file by rebuilding it empty.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * oldVersion and newVersion are ignored, so a move from 2 to 3, for example, clears every
     * table just like any other version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //clear all tables
        dropTables(db);
        //rebuild
        onCreate(db);
    }
}

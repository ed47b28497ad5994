/*
 * Opens the local SQLite database that holds the home layout, and maps its one configuration table
 * to and from a nested map of profile key to service key to widget configuration.
 * loadConfiguration reads every row at once. storeConfiguration writes the whole map back in one
 * transaction, inserting rows for configurations never stored and updating the rest by row id. A
 * version change drops and recreates the table, so saved layouts are lost.
 */
package org.dratalia.mobile.home.presenter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.dratalia.mobile.home.view.HomeWidget;

public class HomeDataHelper extends SQLiteOpenHelper {

    private static final String TAG = "HomeDataHelper";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS %s";
    /**
     * The visible flag written into this column is read back as an integer and compared with 1 in
     * loadConfiguration.
     */
    private static final String CREATE_HOME_CONFIG = "create table " +
            HomeContract.Configuration.TABLE_NAME + " ("
            + HomeContract.Configuration._ID + " INTEGER PRIMARY KEY, " +
            HomeContract.Configuration.SIZE + " INTEGER, " +
            HomeContract.Configuration.POSITION + " INTEGER, " +
            HomeContract.Configuration.PROFILE + " TEXT, " +
            HomeContract.Configuration.SERVICE + " TEXT, " +
            HomeContract.Configuration.VISIBLE + " BOOLEAN )";

    public HomeDataHelper(Context context) {
        super(context, HomeContract.DATABASE_NAME, null, HomeContract.DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_HOME_CONFIG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(String.format(DROP_TABLE, HomeContract.Configuration.TABLE_NAME));
        onCreate(db);
    }

    public void storeConfiguration(Map<String, Map<String, HomeWidget.Configuration>> configuration) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // All rows are written in one transaction; if any statement throws, the catch skips
            // setTransactionSuccessful and endTransaction rolls back every change made in this
            // call.
            db.beginTransaction();
            // Keys are the profile codes
            Map<String, HomeWidget.Configuration> profileConfig;
            for ( String profile : configuration.keySet() ) {
                profileConfig = configuration.get(profile);
                for ( String service : profileConfig.keySet() ) {
                    HomeWidget.Configuration serviceConfiguration = profileConfig.get(service);
                    ContentValues asValues = new ContentValues();
                    asValues.put(HomeContract.Configuration.PROFILE, profile);
                    asValues.put(HomeContract.Configuration.SERVICE, service);
                    asValues.put(HomeContract.Configuration.VISIBLE, serviceConfiguration.isVisible());
                    asValues.put(HomeContract.Configuration.SIZE, serviceConfiguration.getSize());
                    asValues.put(HomeContract.Configuration.POSITION, serviceConfiguration.getPosition());
                    // A negative id marks a configuration that is not yet in the table; insert
                    // returns -1 on failure, so such a configuration keeps its negative id and is
                    // inserted again on the next store.
                    if ( serviceConfiguration.getId() < 0 ) {
                        Log.d(TAG, "storeConfiguration: new configuration detected for " +
                                profile + ", " + service);
                        long mId = db.insert(HomeContract.Configuration.TABLE_NAME, null, asValues);
                        if (mId >= 0)
                            serviceConfiguration.setId(mId);
                    } else {
                        Log.d(TAG, "storeConfiguration: update configuration for " +
                                profile + ", " + service);
                        // Matches on row id alone, so the profile and service columns are
                        // rewritten from the map keys on every store.
                        db.update(HomeContract.Configuration.TABLE_NAME, asValues,
                                HomeContract.Configuration._ID + "=?", new String[] {
                                        String.valueOf(serviceConfiguration.getId())
                                });
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "storeConfiguration: ", e);
        } finally {
            db.endTransaction();
        }
    }

    public Map<String, Map<String, HomeWidget.Configuration>> loadConfiguration () {
        HashMap<String, Map<String, HomeWidget.Configuration>> configuration = new HashMap<>();
        HomeWidget.Configuration current;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select * from "+HomeContract.Configuration.TABLE_NAME, null);
            // getColumnIndexOrThrow throws if a column is missing, which lands in the catch and
            // yields an empty map.
            int indexID = cursor.getColumnIndexOrThrow(HomeContract.Configuration._ID);
            int indexSize = cursor.getColumnIndexOrThrow(HomeContract.Configuration.SIZE);
            int indexPosition = cursor.getColumnIndexOrThrow(HomeContract.Configuration.POSITION);
            int indexProfile = cursor.getColumnIndexOrThrow(HomeContract.Configuration.PROFILE);
            int indexService = cursor.getColumnIndexOrThrow(HomeContract.Configuration.SERVICE);
            int indexVisible = cursor.getColumnIndexOrThrow(HomeContract.Configuration.VISIBLE);
            while (cursor.moveToNext()) {
                // Visible is true only for a stored 1; size and position are taken as stored.
                current = HomeWidget.Configuration.buildConfiguration(cursor.getLong(indexID),
                        cursor.getInt(indexSize),
                        cursor.getInt(indexPosition),
                        cursor.getInt(indexVisible) == 1);
                String profile = cursor.getString(indexProfile);
                String service = cursor.getString(indexService);
                Map<String, HomeWidget.Configuration> profileConfiguration =
                        configuration.get(profile);
                // Rows are grouped by profile; a later row with the same profile and service
                // replaces the earlier one in the map.
                if ( profileConfiguration == null ) {
                    profileConfiguration = new HashMap<>();
                    configuration.put(profile, profileConfiguration);
                }
                profileConfiguration.put(service, current);
            }
        } catch (Exception e) {
            // The error is only logged, and the rows read so far are returned, so the caller never
            // gets null.
            Log.e(TAG, "loadConfiguration: ", e);
        } finally {
            if ( cursor != null )
                cursor.close();
        }
        return configuration;
    }

}

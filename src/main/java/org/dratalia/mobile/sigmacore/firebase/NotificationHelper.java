/*
 * Turns incoming push messages into SigdroidNotification objects, stores them in the user
 * database, and reads, counts, marks and deletes them there. extract parses a JSON message into a
 * string map and fills in module, profile, title and body; saveNotification then inserts the
 * notification and records its row id, which broadcast sends in-process and consume later uses to
 * mark the row. The readers return only rows not yet consumed and rebuild each object with
 * fromCursor, while clearConsumedOnBackground deletes the consumed rows. Each database method
 * opens and closes its own helper, and the only shared state is the static Gson, its map type and
 * the single clear task.
 */
package org.dratalia.mobile.sigmacore.firebase;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.sql.UserContract;
import org.dratalia.mobile.sigmacore.sql.UserDatabaseHelper;

public class NotificationHelper {

    private static final Gson gson = new Gson();
    public static final String COMMON_MODULO = "modulo";
    public static final String COMMON_PERFIL = "perfil";
    /**
     * This type token is used for every parse, so JSON values come back as a map of strings.
     */
    private static final Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();
    /**
     * Non-null while a clear task is running; it is reset on completion so a later call can start
     * another.
     */
    private static ClearConsumedTask clearTask;

    /**
     * New rows always start unconsumed and stamped with the current time; the primary key is left
     * to the database.
     */
    private static ContentValues toContentValues(SigdroidNotification notification) {
        ContentValues cv = new ContentValues();

        cv.put(UserContract.Notifications.MODULE_ID, notification.getModuleId());
        cv.put(UserContract.Notifications.MODULE_KEY, notification.getModuleKey());
        cv.put(UserContract.Notifications.MESSAGE, notification.getRawMessage());
        cv.put(UserContract.Notifications.PROFILE_KEY, notification.getProfileKey());
        cv.put(UserContract.Notifications.CONSUMED, false);
        cv.put(UserContract.Notifications.BODY, notification.getBody());
        cv.put(UserContract.Notifications.TITLE, notification.getTitle());
        cv.put(UserContract.Notifications.INSERT_TIME, System.currentTimeMillis());

        return cv;
    }

    /**
     * Rebuilds a notification from the current cursor row. The parsed message is not stored, so
     * inflateMessage parses it again from the raw JSON column. The consumed flag and insert time
     * are not read.
     */
    private static SigdroidNotification fromCursor(Cursor c) {
        SigdroidNotification notification = new SigdroidNotification();

        notification.setTitle(c.getString(c.getColumnIndex(UserContract.Notifications.TITLE)));
        notification.setPrimaryKey(c.getLong(c.getColumnIndex(UserContract.Notifications._ID)));
        notification.setProfileKey(c.getString(c.getColumnIndex(UserContract.Notifications.PROFILE_KEY)));
        notification.setModuleId(c.getInt(c.getColumnIndex(UserContract.Notifications.MODULE_ID)));
        notification.setRawMessage(c.getString(c.getColumnIndex(UserContract.Notifications.MESSAGE)));
        notification.setModuleKey(c.getString(c.getColumnIndex(UserContract.Notifications.MODULE_KEY)));
        notification.setBody(c.getString(c.getColumnIndex(UserContract.Notifications.BODY)));
        inflateMessage(notification);

        return notification;
    }


    /**
     * Broadcasts at most once per notification object: the bounced flag is set before
     * broadcasting, so later calls on the same object do nothing.
     */
    public static void bounce(SigdroidNotification notification, Context context) {
        if (!notification.isBounced()) {

            notification.setBounced(true);
            broadcast(notification, context);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process registered for the
     * push intent filter get it; the primary key goes out as its own extra and also inside the
     * notification.
     */
    public static void broadcast(SigdroidNotification notification, Context context) {
        Intent intent = new Intent(SigdroidNotification.INTENT_FILTER_RECEIVE_PUSH);
        intent.putExtra("notification_key", notification.getPrimaryKey());
        intent.putExtra("notification", notification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Starts a delete of consumed rows only when none is running; a call made while one runs is
     * dropped, not queued.
     */
    public static void clearConsumedOnBackground(Context context) {
        if (clearTask == null) {
            clearTask = new ClearConsumedTask();
            clearTask.execute(context);
        }
    }

    /**
     * Marks one row consumed by its primary key and returns true only if a row was updated. On any
     * exception the transaction is never marked successful, so endTransaction rolls it back and
     * false is returned.
     */
    public static boolean consume(Context context, SigdroidNotification notification) {
        int result = 0;
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(UserContract.Notifications.CONSUMED, true);
            result = db.update(UserContract.Notifications.TABLE_NAME, cv, "_id=? ",
                    new String[]{String.valueOf(notification.getPrimaryKey())});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "consume: ", e);
        } finally {
            db.endTransaction();
            db.close();
            helper.close();
        }

        return result > 0;
    }

    /**
     * Marks every row of the module, matched on both module id and module key, as consumed and
     * returns how many rows changed, or 0 on failure.
     */
    public static int consumeAll(Context context, Module module) {
        int result = 0;
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(UserContract.Notifications.CONSUMED, true);
            result = db.update(UserContract.Notifications.TABLE_NAME, cv, "module_id=? and module_key=?",
                    new String[]{String.valueOf(module.getModuleID()), module.getModuleKey()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "consume: ", e);
        } finally {
            db.endTransaction();
            db.close();
            helper.close();
        }

        return result;
    }

    /**
     * Builds a notification from a push payload but does not save it. Each value is unescaped from
     * Java-style escapes; if that fails partway, values already processed keep their unescaped
     * form and the rest stay as received. For a payload {"modulo":"m1","perfil":"p1"}, the module
     * is looked up by key m1 and the profile key is set to p1.
     */
    public static SigdroidNotification extract(Context context, String message, Loader loader) {
        Map<String, String> map = gson.fromJson(message, mapType);

        if (map != null) {
            try {
                for (String key : map.keySet()) {
                    map.put(key, StringEscapeUtils.unescapeJava(map.get(key)));
                }
            } catch (Exception e) {
                if (BuildHelper.get().DEBUG)
                    Log.w("NotificationHelper", "extract: ", e);
            }
        }

        SigdroidNotification notification = new SigdroidNotification();

        // The module id and key stored on the notification come from the module the loader
        // returns, not from the payload text.
        Module module = loader.findModuleByKey(map.get(COMMON_MODULO));

        notification.setModuleKey(module.getModuleKey());
        notification.setModuleId(module.getModuleID());
        notification.setRawMessage(message);
        notification.setMessage(map);
        notification.setProfileKey(map.get(COMMON_PERFIL));

        // Title and body are filled only for modules that implement NotificationEnabledModule;
        // otherwise they stay as the new object left them.
        if (module instanceof NotificationEnabledModule) {
            NotificationEnabledModule notificationEnabledModule = (NotificationEnabledModule) module;
            notification.setTitle(notificationEnabledModule.getTitle(notification, context));
            notification.setBody(notificationEnabledModule.getBody(notification, context));
        }


        return notification;
    }

    /**
     * Returns the notification with this id only while it is unconsumed; a consumed or missing
     * row, or any error, gives null.
     */
    public static SigdroidNotification getNotificationById(Context context, long id) {
        SigdroidNotification result = null;
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        String selection = "_id =?" + " and not " + UserContract.Notifications.CONSUMED;
        String[] selectionArray = {String.valueOf(id)};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery("select * from " + UserContract.Notifications.TABLE_NAME + " where " + selection, selectionArray);

            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }


        } catch (Throwable t) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "getPending: ", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }


        return result;
    }

    /**
     * Returns the unconsumed rows for one module key, matched on the key alone. An empty list
     * means none are pending, while null means the query failed.
     */
    public static List<SigdroidNotification> getPending(Context context, Module module) {
        List<SigdroidNotification> results = new ArrayList<>();
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        String selection = UserContract.Notifications.MODULE_KEY + " = ? and not " + UserContract.Notifications.CONSUMED;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] selectionArray = {module.getModuleKey()};
            cursor = db.rawQuery("select * from " + UserContract.Notifications.TABLE_NAME + " where " + selection, selectionArray);

            while (cursor.moveToNext()) {
                results.add(fromCursor(cursor));
            }


        } catch (Throwable t) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "getPending: ", t);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }


        return results;
    }

    /**
     * Groups all unconsumed notifications into one list per module key, each list in the row order
     * of the query. Returns null if the query fails.
     */
    public static Map<String, List<SigdroidNotification>> getPending(Context context) {
        Map<String, List<SigdroidNotification>> results = new HashMap<>();
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        String query = "select * from "
                + UserContract.Notifications.TABLE_NAME
                + " where not " + UserContract.Notifications.CONSUMED
                + " ORDER BY " + UserContract.Notifications.MODULE_KEY + " ASC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery(query, null);

            while (cursor.moveToNext()) {
                SigdroidNotification notification = fromCursor(cursor);
                // The first row for a key creates its list; later rows with the same key append to
                // that list.
                List<SigdroidNotification> list = results.get(notification.getModuleKey());
                if (list == null) {
                    list = new ArrayList<>();
                    results.put(notification.getModuleKey(), list);
                }

                list.add(notification);
            }


        } catch (Throwable t) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "getPending: ", t);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }


        return results;
    }

    /**
     * Counts unconsumed notifications per module key for one profile, and rows with no profile
     * count toward every profile. For example, if module A has two rows with a null profile, one
     * with p1 and one with p2, asking for p1 gives A→3.
     */
    public static Map<String, Integer> getPendingTotals(String profile, Context context) {
        Map<String, Integer> results = new HashMap<>();
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        String query = "select " + UserContract.Notifications.MODULE_KEY + ", count(*) as total" + " from "
                + UserContract.Notifications.TABLE_NAME
                + " where (" + UserContract.Notifications.PROFILE_KEY + " is null or " + UserContract.Notifications.PROFILE_KEY + " = ?)" +
                " and not " + UserContract.Notifications.CONSUMED
                + " group by " + UserContract.Notifications.MODULE_KEY;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery(query, new String[]{profile});

            while (cursor.moveToNext()) {
                results.put(cursor.getString(cursor.getColumnIndex(UserContract.Notifications.MODULE_KEY)), cursor.getInt(cursor.getColumnIndex("total")));
            }


        } catch (Throwable t) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "getPending: ", t);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }


        return results;
    }

    /**
     * Parses the stored JSON back into the string map; a null notification or a null raw message
     * leaves everything unchanged.
     */
    public static void inflateMessage(SigdroidNotification notification) {
        String raw = notification != null ? notification.getRawMessage() : null;
        if (raw != null) {
            notification.setMessage(gson.<Map<String, String>>fromJson(notification.getRawMessage(), mapType));
        }

    }

    /**
     * insertOrThrow makes a failed insert throw, which skips both setting the key and marking the
     * transaction successful. The notification then keeps its previous key, nothing is stored, and
     * the error is only logged.
     */
    public static void saveNotification(Context context, SigdroidNotification notification) {
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            db.beginTransaction();
            long key = db.insertOrThrow(UserContract.Notifications.TABLE_NAME, null, toContentValues(notification));
            notification.setPrimaryKey(key);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (BuildHelper.get().DEBUG)
                Log.e("NotificationHelper", "saveNotification: ", e);
        } finally {
            db.endTransaction();
            db.close();
            helper.close();
        }

    }

    public static final class NotificationTick {

    }

    /**
     * Deletes consumed rows off the main thread; the context is used only to open the database.
     */
    private static class ClearConsumedTask extends AsyncTask<Context, Void, Integer> {
        protected Integer doInBackground(Context... ctxs) {
            int cleared = 0;
            UserDatabaseHelper helper = new UserDatabaseHelper(ctxs[0]);
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // CONSUMED alone is the where clause, so every row whose flag is true is removed;
                // the returned count is -1 on error.
                cleared = db.delete(UserContract.Notifications.TABLE_NAME, UserContract.Notifications.CONSUMED, null);
            } catch (Throwable e) {
                cleared = -1;
                if (BuildHelper.get().DEBUG)
                    Log.e("ClearTask", "doInBackground: ", e);
            } finally {
                helper.close();
            }
            return cleared;
        }

        protected void onPostExecute(Integer result) {

            // Runs on the main thread after the delete and lets clearConsumedOnBackground start a
            // new task.
            NotificationHelper.clearTask = null;
        }
    }
}

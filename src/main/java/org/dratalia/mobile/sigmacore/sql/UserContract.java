/*
 * Holds table and column names for the user database, one nested interface per table. Each nested
 * interface gets _ID from BaseColumns, and UserDatabaseHelper builds its schema from these names.
 */
package org.dratalia.mobile.sigmacore.sql;

import android.provider.BaseColumns;

public interface UserContract {

    /**
     * UserDatabaseHelper passes its own DATABASE_VERSION to SQLite rather than this one; both are
     * 3.
     */
    int DATABASE_VERSION = 3;

    interface ActiveServices extends BaseColumns {
        String TABLE_NAME = "active_services";
        String COLUMN_SERVICE = "service";
        String COLUMN_PROFILE = "profile";
        String COLUMN_ORDER = "service_order";
    }

    interface Notifications extends BaseColumns {
        String TABLE_NAME = "notifications";
        String MESSAGE = "message";
        String MODULE_ID = "module_id";
        String MODULE_KEY = "module_key";
        /**
         * Same column name as Profile.COLUMN_KEY, though no foreign key links the two tables.
         */
        String PROFILE_KEY = "profile_key";
        String TITLE = "title";
        String BODY = "body";
        /**
         * Created as BOOLEAN, which SQLite stores as numeric.
         */
        String CONSUMED = "consumed";
        /**
         * Stored as REAL.
         */
        String INSERT_TIME = "insert_time";
    }

    interface Profile extends BaseColumns {
        String TABLE_NAME = "profiles";
        String COLUMN_KEY = "profile_key";
        String COLUMN_DESCRIPTION = "profile_description";
        String COLUMN_IDENTIFIED = "identified";
        String COLUMN_LAST_SERVICE = "last_service";
    }

    interface Services extends BaseColumns {
        String TABLE_NAME = "services";
        String COLUMN_KEY = "service_key";
        String COLUMN_URL = "url";
        String COLUMN_INTERNAL_ID = "service_internalID";
        String COLUMN_AVAILABLE = "available";
    }

    interface Users extends BaseColumns {
        String TABLE_NAME = "users";
        String COLUMN_USERID = "user_id";
        String COLUMN_FULLNAME = "full_name";
        String COLUMN_TOKEN = "token";
        String COLUMN_REGID = "registration_id";
    }
}

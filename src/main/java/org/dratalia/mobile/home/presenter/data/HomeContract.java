package org.dratalia.mobile.home.presenter.data;

import android.provider.BaseColumns;

public interface HomeContract {

    /**
     * Database information
     */
    String DATABASE_NAME = "home.db";
    /**
     * Changing this version makes onUpgrade drop and recreate the table, losing every stored
     * widget configuration.
     */
    int DATABASE_VERSION = 1;

    /**
     * Maps directly to the table's columns; _ID comes from BaseColumns and is the row id stored in
     * each configuration.
     */
    interface Configuration extends BaseColumns {

        /**
         * Name of the table, on the SQL database
         */
        String TABLE_NAME = "home_configuration";

        /**
         * Column constants
         */

        String SIZE = "size";
        String POSITION = "position";
        String VISIBLE = "visible";
        String PROFILE = "profile";
        String SERVICE = "service";

    }

}

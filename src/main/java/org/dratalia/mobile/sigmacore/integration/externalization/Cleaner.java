package org.dratalia.mobile.sigmacore.integration.externalization;

import android.content.Context;

/**
 * Cleaning of the data a module keeps outside its databases.
 */
public class Cleaner {

    /**
     * For modules that keep data outside their databases. The databases themselves are listed by
     * declareDatabases and deleted on logout.
     */
    public interface Cleanable {
        /**
         * @return true if the module's data was removed
         */
        boolean clean(Context context);
    }
}

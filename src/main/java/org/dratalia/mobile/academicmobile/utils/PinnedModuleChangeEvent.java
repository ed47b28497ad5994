package org.dratalia.mobile.academicmobile.utils;

/**
 * Carries the key of the new pinned module to notify the change
 */
public class PinnedModuleChangeEvent {
    /**
     * May be null; the constructor does not check it.
     */
    public final String pinnedKey;

    public PinnedModuleChangeEvent(String pinnedKey) {
        this.pinnedKey = pinnedKey;
    }
}

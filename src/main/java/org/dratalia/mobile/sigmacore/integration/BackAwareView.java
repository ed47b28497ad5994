package org.dratalia.mobile.sigmacore.integration;

/**
 * A screen that handles the back button itself before its host does.
 */
public interface BackAwareView {

    /**
     * @return true if the back press was consumed
     */
    boolean processBack();
}

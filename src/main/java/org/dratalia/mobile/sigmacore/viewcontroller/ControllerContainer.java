package org.dratalia.mobile.sigmacore.viewcontroller;

/**
 * Interface for objects that contain {@link ViewController}s.
 */
public interface ControllerContainer {

    /**
     * Executed when module should be released
     */
    void releaseAll();

}

package org.dratalia.mobile.sigmacore.integration;

/**
 * Posted on the event bus to ask the shell to show another module.
 */
public class ModuleChangeEvent {
    /**
     * Compared with Module.getModuleID to find the module the shell should show.
     */
    public final int moduleId;

    public ModuleChangeEvent(int moduleId) {
        this.moduleId = moduleId;
    }
}

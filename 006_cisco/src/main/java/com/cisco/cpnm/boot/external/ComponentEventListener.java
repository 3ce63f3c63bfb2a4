package com.cisco.cpnm.boot.external;

/**
 * The interface to be implemented by any classes that wish to receive the set of
 * boot related events on a component.
 */
public interface ComponentEventListener {
    /**
     * Event indicating that a save process has completed.
     */
    public static final int SAVE_COMPLETED = 1;

    /**
     * Callback indicating that an event has occurred on the component.
     *
     * @param event constant indicating the event on the component
     */
    public void componentEventCallback(int event);
}

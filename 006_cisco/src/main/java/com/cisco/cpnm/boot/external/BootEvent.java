package com.cisco.cpnm.boot.external;

/**
 * The interface representing a boot related state change event.
 */
public interface BootEvent
{
    /**
     * Event indicating that a save process has completed (not failed).
     */
    public static final int SAVE_COMPLETE = 1;

    /**
     * Event indicating that a save process has failed.
     */
    public static final int SAVE_FAIL = 2;

    /**
     * Event indicating that a remove process has completed (not failed).
     */
    public static final int REMOVE_COMPLETE = 3;

    /**
     * Event indicating that a remove process has failed.
     */
    public static final int REMOVE_FAIL = 4;

    /**
     * Event indicating that the place on the file system for the components
     * has been changed.
     */
    public static final int FILESYSTEM_INTEGRATE_COMPLETE = 10;

    /**
     * Predefined event subcode of 0.
     */
    public static final int NO_SUBCODE_INDICATED = 0;

    /**
     * Event subcode indicating that the integration of the file placement
     * produced a change.
     */
    public static final int INTEGRATION_CHANGE_OCCURED = 1;

    /**
     * Event subcode indicating that the integration of the file placement
     * produced no change (idempotent).
     */
    public static final int INTEGRATION_NO_CHANGE_OCCURED = 2;

    /**
     * Retrieve the event code value for this event.
     *
     * @return The event code value.
     */
    public int eventCode();

    /**
     * Retrieve the event subcode; sub code is a more detailed state within
     * an event code.
     *
     * @return The event subcode value.
     */
    public int eventSubCode();

    /**
     * Retrieve the text representation of an event.
     *
     * @return the text representation.
     */
    public String toString();
}

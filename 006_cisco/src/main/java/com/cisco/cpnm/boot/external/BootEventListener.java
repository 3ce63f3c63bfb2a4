package com.cisco.cpnm.boot.external;

/**
 * The interface to be implemented by any classes that wish to receive the set of
 * boot related events.
 */
public interface BootEventListener
{
    /**
     * Notification that significant event has occurred.
     */
    public void bootEventOccured(BootEvent ev);

    /**
     * Notification of progress that has occurred with some activity indicated
     * by the transition "from" value to the "to" value.
     */
    public void progressUpdate(int from, int to);
}

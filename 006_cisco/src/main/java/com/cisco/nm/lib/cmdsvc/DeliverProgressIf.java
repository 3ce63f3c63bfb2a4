package com.cisco.nm.lib.cmdsvc;

/**
 * Told the progress of a batch of commands.
 */
public interface DeliverProgressIf
{
    /** The command about to be sent. */
    void delivering(String cmd);

    /** The index of the command whose response is complete. */
    void delivered(int idx);
}

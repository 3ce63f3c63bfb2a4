/*
 * Receives textual progress updates for a launcher status display.
 */
package com.cisco.cpnm.boot.external;

public interface LauncherStatus
{
    public void updateProgress(String text);
}

/*
 * Callback that processes one job's data; last carries that job's wait-for-completion flag.
 */
package com.cisco.cpnm.boot.internal.jobq;

public interface JobHandler
{
    public void process(Object data, boolean last);
}

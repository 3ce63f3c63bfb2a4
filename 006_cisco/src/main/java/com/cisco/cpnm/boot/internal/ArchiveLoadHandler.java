/*
 * Job handler that casts each job's data to an Archive and loads it, ignoring the wait flag.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.jobq.JobHandler;

class ArchiveLoadHandler implements JobHandler
{
    public void process(Object data, boolean waitForCompletion)
    {
        Archive pkg = (Archive) data;
        pkg.load();
    }
}

/*
 * Supplies a new JobHandler for each worker thread a JobQueue starts.
 */
package com.cisco.cpnm.boot.internal.jobq;

public interface JobOwner
{
    public JobHandler createHandler(JobQueue queue);
}

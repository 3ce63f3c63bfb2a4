/*
 * Worker thread that drains a JobQueue through one JobHandler until the queue is empty. On each
 * pass it holds the queue's lock while it marks the previous job done, wakes submitters waiting on
 * that queue, and fetches the next job. The job itself is processed outside the lock.
 */
package com.cisco.cpnm.boot.internal.jobq;

final class JobThread extends Thread
{
    private JobQueue queue;
    private JobHandler handler;

    JobThread(JobQueue queue, JobHandler handler)
    {
        this.queue = queue;
        this.handler = handler;
    }

    public final void run()
    {
        Job job = null;

        while (true) {
            // Get the next work task for this job.  If there are none
            // left, exit this thread.
            synchronized (queue) {
                if (job != null) {
                    job.setCompleted();
                    queue.notifyAll();
                }

                job = queue.fetch();
                if (job == null) {
                    // The handler count drops inside the same lock that saw the queue empty, so no
                    // submit can slip in between the check and the exit.
                    queue.handlerEnding(this);
                    break;
                }
            }

            try {
                // A handler exception is printed and the loop goes on, and the job is still marked
                // completed at the start of the next pass.
                handler.process(job.getData(), job.isWaitForCompletion());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

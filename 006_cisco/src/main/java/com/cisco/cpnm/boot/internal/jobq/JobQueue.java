package com.cisco.cpnm.boot.internal.jobq;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs tasks on up to maxHandlers worker threads, and zero or less means no limit. All state is
 * guarded by this object's monitor, which the workers also lock.
 */
public class JobQueue
{
    private JobOwner owner;
    private int maxHandlers;
    private int numHandlers;
    private List queue;

    public JobQueue(JobOwner owner, int maxHandlers)
    {
        queue = new LinkedList();

        this.owner = owner;
        this.maxHandlers = maxHandlers;
    }

    // Enqueue the specified work task and, if requested, wait for the
    // task to be completed.
    public synchronized void submit(Object task, boolean waitForCompletion)
    {
        // Enqueue the work task (wrapped as a job).
        Job job = new Job(task, waitForCompletion);
        queue.add(job);
        triggerHandler();

        if (waitForCompletion == false)
            return;

        // Only block the caller until this work task is processed (and
        // not until all of the jobs in the queue get done).
        while (job.isCompleted() == false) {
            try {
                // Jobs are marked done and notifyAll is called under this monitor. Interrupts are
                // ignored, so waiting resumes.
                wait();
            } catch (InterruptedException ie) {

            }
        }
    }

    public synchronized void waitForCompletion()
    {
        // Returns only when the queue is empty and every worker has exited.
        while (!queue.isEmpty() || numHandlers != 0)
            try {
                wait();
            } catch (InterruptedException ie) {

            }
    }

    synchronized Job fetch()
    {
        if (queue.isEmpty())
            return null;

        return (Job)queue.remove(0);
    }

    synchronized void handlerEnding(JobThread thread)
    {
        if (--numHandlers == 0)
            this.notifyAll();
    }

    private synchronized void triggerHandler()
    {
        if (queue.isEmpty())
            return;

        if (maxHandlers > 0 && numHandlers >= maxHandlers)
            return;

        try {
            JobHandler handler = owner.createHandler(this);
            JobThread thread = new JobThread(this, handler);
            // The count rises only after the handler and thread exist. A failed createHandler
            // therefore leaves the job queued for a running worker or a later submit.
            ++numHandlers;
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

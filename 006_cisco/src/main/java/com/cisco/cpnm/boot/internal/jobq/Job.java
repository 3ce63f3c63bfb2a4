package com.cisco.cpnm.boot.internal.jobq;

/**
 *This class is used to create the data structure of each job in a job-queue.
 *It has the following attributes: job-data, job-wait-flag and job-completion-flag.
 */
class Job {
    
    private Object data;
    private boolean waitForCompletion;
    private boolean isCompleted;

    
    Job(Object data, boolean waitForCompletion) { 
        this.data = data;
        this.waitForCompletion = waitForCompletion;
    }

    Object getData() {
        return data;
    }

    boolean isWaitForCompletion() {
        return waitForCompletion;
    }

    /**
     * Only JobThread calls this, while holding the queue's monitor and just before notifyAll, so
     * threads waiting on the queue see the change.
     */
    void setCompleted() {
        isCompleted = true;
    }

    boolean isCompleted() {
        return isCompleted;
    }
}

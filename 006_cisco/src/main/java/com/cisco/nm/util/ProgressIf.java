package com.cisco.nm.util;

/**
 * Receives the progress of a task.
 */
public interface ProgressIf {
    /**
     * Sets the number of steps the task will take.
     */
    void init(long futureStep);

    void clear();

    void start();

    /**
     * Tells that the next step may take up to msecs milliseconds.
     */
    void expectTimeout(long msecs);

    /**
     * Reports thisStep more steps done.
     */
    void next(long thisStep);

    /**
     * Reports one more step done.
     */
    void next();

    void exit();

    void info(String msg);
}

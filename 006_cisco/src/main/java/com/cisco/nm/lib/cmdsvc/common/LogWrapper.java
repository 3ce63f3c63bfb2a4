package com.cisco.nm.lib.cmdsvc.common;

/**
 * Base of the command service's loggers. Each class asks for its logger with instance(this), and
 * the current log type decides what kind of logger that is: DefaultLog until setLogType()
 * names another, such as DiceLog.
 */
public abstract class LogWrapper {

    private static LogWrapper _logType = new DefaultLog();

    //--------------------------------------------------------------------------
    /**
     * Returns the current log type's logger for obj, never null.
     */
    public static LogWrapper instance(Object obj) {
        return _logType.create(obj);
    }

    //--------------------------------------------------------------------------
    /**
     * Makes lw the log type that later instance() calls ask for their loggers.
     */
    public static void setLogType(LogWrapper lw) {
        _logType = lw;
    }

    //--------------------------------------------------------------------------
    // Static forms for code that has no logger of its own: each logs under the given name.
    public static void trace(String name, Object obj) {
        instance(name).trace(obj);
    }

    public static void debug(String name, Object obj) {
        instance(name).debug(obj);
    }

    public static void verbose(String name, Object obj) {
        instance(name).verbose(obj);
    }

    public static void printStackTrace(String name, Throwable t) {
        instance(name).printStackTrace(t);
    }

    //--------------------------------------------------------------------------
    /**
     * Returns the logger of this log type for obj.
     */
    protected abstract LogWrapper create(Object obj);

    public abstract void error(Object obj);

    public abstract void trace();

    public abstract void trace(Object obj);

    public abstract void debug(Object obj);

    public abstract void verbose(Object obj);

    public abstract void printStackTrace(Throwable t);
}

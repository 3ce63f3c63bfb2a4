/*
 * Signals a fatal boot failure with a major code and a minor code beside its message; the shorter
 * constructors chain into the three-argument one, defaulting to GENERAL and NONE.
 */
package com.cisco.cpnm.boot.external;

/**
 * Exception that should be thrown when a boot type activity is considered
 * fatal.
 */
public class BootException extends Exception
{
    // Major codes
    public static final int GENERAL = 0;
    public static final int CONNECTION_FAILURE = 1;
    public static final int CORRUPTED_INSTALL = 2;

    // Minor codes
    public static final int NONE = 0;
    public static final int MALFORMED_URL = 1;
    public static final int IO_EXCEPTION = 2;
    public static final int FILE_NOT_FOUND = 3;
    public static final int INVALID_FILE = 4;
    public static final int INSTALLER_ONLY = 5;
    public static final int SIMULTANEOUS_INSTALL = 6;

    /**
     * The two code groups reuse the same numbers, for example 1 is both CONNECTION_FAILURE and
     * MALFORMED_URL, so each code is read only through its own getter.
     */
    private int major_code = GENERAL;
    private int minor_code = NONE;

    private Exception exception;

    public BootException(int major, int minor, String message)
    {
        super(message);

        this.major_code = major;
        this.minor_code = minor;
    }

    public BootException(int major, int minor, Exception ex)
    {
        // Takes its message from ex, which therefore must not be null, and keeps ex for
        // getNestedException.
        this(major, minor, ex.getMessage());
        this.exception = ex;
    }

    public BootException(int major, String message)
    {
        this(major, NONE, message);
    }

    public BootException(String message)
    {
        this(GENERAL, NONE, message);
    }

    public int getMajorCode()
    {
        return (this.major_code);
    }

    public int getMinorCode()
    {
        return (this.minor_code);
    }

    public Exception getNestedException()
    {
        return (this.exception);
    }
}

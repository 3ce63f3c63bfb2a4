package com.cisco.nm.lib.cmdsvc.common;

/**
 * Thrown by IniFileReader when the file is missing, unreadable or malformed.
 */
public class IniFileException extends Exception {

    public IniFileException(String msg) {
        super(msg);
    }

    public IniFileException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

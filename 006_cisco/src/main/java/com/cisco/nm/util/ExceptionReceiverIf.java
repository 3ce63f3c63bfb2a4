package com.cisco.nm.util;

/**
 * Takes exceptions that are not thrown on to the caller.
 */
public interface ExceptionReceiverIf {
    void receive(Exception ex);
}

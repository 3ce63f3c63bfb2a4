package com.cisco.nm.lib.cmdsvc;

/**
 * Told the response of each command of a batch as soon as it is complete.
 */
public interface ResponseHandlerIf
{
    void handle(String cmd, String resp) throws Exception;
}

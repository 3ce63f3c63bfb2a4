package com.cisco.nm.lib.cmdsvc;

/**
 * Cleans the device output before the session looks at it (see Platform._filter).
 */
public interface StreamFilterIf
{
    String filter(String in) throws CmdSvcException;
}

package com.cisco.nm.lib.cmdsvc.telnet;

/**
 * Called by TelnetTransport.connect() once the connection is open, before the login.
 */
public interface PreLoginIf
{
    void handle() throws Exception;
}

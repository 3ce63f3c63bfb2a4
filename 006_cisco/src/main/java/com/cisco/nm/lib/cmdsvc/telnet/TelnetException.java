package com.cisco.nm.lib.cmdsvc.telnet;

/**
 * Thrown by the telnet transport when the connection, the option negotiation or the login fails.
 */
public class TelnetException extends Exception
{
    public TelnetException(String msg)
    {
        super(msg);
    }

    public TelnetException(Exception e)
    {
        super(e);
    }
}

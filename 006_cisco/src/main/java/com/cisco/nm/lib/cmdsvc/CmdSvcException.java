package com.cisco.nm.lib.cmdsvc;

/**
 * Thrown by the command service when a session, an op or the device fails.
 */
public class CmdSvcException extends Exception
{
    //--------------------------------------------------------------------------
    public CmdSvcException(String msg)
    {
        super(msg);
    }

    //--------------------------------------------------------------------------
    /**
     * Wraps the cause; its text becomes this exception's message.
     */
    public CmdSvcException(Throwable cause)
    {
        super(cause);
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * Thrown when the device refuses the credentials from the DAA repository, or when they are
 * missing.
 */
public class AuthException extends CmdSvcException
{
    //--------------------------------------------------------------------------
    public AuthException(String msg)
    {
        super(msg);
    }

    //--------------------------------------------------------------------------
    public AuthException(Throwable cause)
    {
        super(cause);
    }
}

package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * Writes commands to the device for a session, and reads back their echo so that it does not
 * show up in the command's output. Char and Block are the two shared writers.
 */
public abstract class SessionWriter
{
    /**
     * The start of the message when the echo of a write does not come back in time.
     */
    static String _echoPacketLossMsg = "Echo of the command not received; data may have been lost";

    /** Writes and checks the echo one character at a time. */
    public static final SessionWriter Char = new CharWriter();
    /** Writes the whole command, then reads its echo. */
    public static final SessionWriter Block = new BlockWriter();

    String _name;
    protected LogWrapper log;

    //--------------------------------------------------------------------------
    protected SessionWriter(String name)
    {
        _name = name;
    }

    //--------------------------------------------------------------------------
    /**
     * Writes str; with echoRemove the device's echo of it is read and dropped.
     */
    public abstract void write(Session session, String str, boolean echoRemove)
        throws IOException, CmdSvcException;

    //--------------------------------------------------------------------------
    public void write(Session session, String str)
        throws IOException, CmdSvcException
    {
        write(session, str, true);
    }

    //--------------------------------------------------------------------------
    public String toString()
    {
        return _name;
    }
}

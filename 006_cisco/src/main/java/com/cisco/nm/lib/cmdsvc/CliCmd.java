/*
 * Holds one serializable CLI command together with its optional prompt handler, response handler,
 * timeout and output stream. The fields are public and can be set directly or through the
 * constructors.
 */
package com.cisco.nm.lib.cmdsvc;

import java.io.OutputStream;
import java.io.Serializable;

public class CliCmd implements Serializable
{
    public String       _cmd;
    public PromptHandlerIf _promptHandler;
    public ResponseHandlerIf _responseHandler;
    /**
     * Null means no timeout was set, and toString then leaves it out.
     */
    public Long     _timeout = null;
    public OutputStream _ostream;

    public boolean isQuickSendOk()
    {
        // A quick send is allowed only when no timeout and neither handler is set. The output
        // stream has no effect on the answer.
        if (_timeout == null && _promptHandler == null && _responseHandler == null) {
            return true;
        } else {
            return false;
        }
    }

    public CliCmd(String cmd)
    {
        _cmd = cmd;
    }

    public CliCmd(String cmd, PromptHandlerIf promptHandler)
    {
        _cmd = cmd;
        _promptHandler = promptHandler;
    }

    public CliCmd(String cmd, OutputStream ostream, PromptHandlerIf promptHandler)
    {
        _cmd = cmd;
        _promptHandler = promptHandler;
        _ostream = ostream;
    }

    public CliCmd(String cmd, OutputStream ostream)
    {
        _cmd = cmd;
        _ostream = ostream;
    }

    /**
     * This overloads equals and does not override Object.equals. It compares the command text by
     * value and the prompt handler by identity, and ignores the other fields. It throws
     * NullPointerException if c or its command is null.
     */
    boolean equals(CliCmd c)
    {
        if (!c._cmd.equals(_cmd)) {
            return false;
        }
        if (c._promptHandler != _promptHandler) {
            return false;
        }
        return true;
    }

    public String toString()
    {
        return "CliCmd:'" + _cmd
               + "',"
               + _promptHandler
               + (_timeout != null ? ",timeout=" + _timeout : "");
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * What a prompt handler answers: the commands to write, whether each gets the session's newline,
 * whether their echo is read back, and an optional writer in place of the session's.
 */
public class PromptHandlerAction
{
    public String[] _cmds;
    public boolean _sendNewline = false;
    public boolean _echoRemove = true;
    public SessionWriter _writer;

    //--------------------------------------------------------------------------
    public PromptHandlerAction(String cmd)
    {
        _cmds = new String[] { cmd };
    }
}

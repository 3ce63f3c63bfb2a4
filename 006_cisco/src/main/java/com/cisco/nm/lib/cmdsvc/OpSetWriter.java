/*
 * This state-change op swaps the session's writer: invoke() keeps the writer it replaces, and
 * revert() restores it, so invoke() must run first.
 */
package com.cisco.nm.lib.cmdsvc;

/**
 * Puts a writer in place of the session's; revert() puts the old one back.
 */
class OpSetWriter extends OpStateChange
{
    SessionWriter _writer;
    SessionWriter _oldWriter;

    OpSetWriter(int id, String deviceId, Platform platform, SessionWriter writer)
    {
        super(id, deviceId, platform);
        _writer = writer;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        // Saved before overwriting so that revert() can restore it; if revert() ran first, it
        // would set the writer to null.
        _oldWriter = session._writer;
        session._writer = _writer;
        // Records the prompt seen at the time of the swap in the inherited _prompt.
        _prompt = session._prompt;
        return new Response(this);
    }

    //--------------------------------------------------------------------------
    Response revert(Session session) throws CmdSvcException
    {
        session._writer = _oldWriter;
        return new Response(this);
    }

    //--------------------------------------------------------------------------
    boolean equals(Op op)
    {
        if (!(op instanceof OpSetWriter)) return false;
        // Writers are compared by identity, so two distinct writer objects never match.
        return super.equals(op) && _writer == ((OpSetWriter)op)._writer;
    }
}

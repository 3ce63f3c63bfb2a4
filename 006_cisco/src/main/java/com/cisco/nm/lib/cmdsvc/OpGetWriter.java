/*
 * invoke() stores the writer on the op, and the Response built on the op carries it back to the
 * caller.
 */
package com.cisco.nm.lib.cmdsvc;

/**
 * Reads the session's writer into _writer.
 */
class OpGetWriter extends Op implements OpAccessor
{
    SessionWriter _writer;

    OpGetWriter(int id)
    {
        _id = id;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        _writer = session._writer;
        return new Response(this);
    }
}

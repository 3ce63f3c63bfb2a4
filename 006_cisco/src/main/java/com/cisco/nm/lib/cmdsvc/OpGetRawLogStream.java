/*
 * invoke() stores the stream on the op, and the Response built on the op carries it back to the
 * caller.
 */
package com.cisco.nm.lib.cmdsvc;

import java.io.OutputStream;

/**
 * Reads the session's raw log stream into _rawLogStream.
 */
class OpGetRawLogStream extends Op implements OpAccessor
{
    /**
     * Null until invoke() runs.
     */
    OutputStream _rawLogStream;

    OpGetRawLogStream(int id)
    {
        _id = id;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        _rawLogStream = session.getRawLogStream();
        return new Response(this);
    }
}

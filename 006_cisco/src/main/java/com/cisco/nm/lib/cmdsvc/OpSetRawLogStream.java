package com.cisco.nm.lib.cmdsvc;

import java.io.OutputStream;

/**
 * Sets the stream that gets the device's raw output; null stops the raw log.
 */
class OpSetRawLogStream extends Op implements OpAccessor
{
    OutputStream _rawLogStream;

    OpSetRawLogStream(int id, OutputStream ostream)
    {
        _id = id;
        _rawLogStream = ostream;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        session.setRawLogStream(_rawLogStream);
        return new Response(this);
    }
}

/*
 * The new transport timeout is held on the op and applied only when invoke() runs; unlike
 * OpSetWriter, it has no revert().
 */
package com.cisco.nm.lib.cmdsvc;

/**
 * Sets the session's transport timeout.
 */
class OpSetTimeout extends Op implements OpAccessor
{
    long _timeout;

    OpSetTimeout(int id, long timeout)
    {
        _id = id;
        _timeout = timeout;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        session.setTimeout(_timeout);
        return new Response(this);
    }
}

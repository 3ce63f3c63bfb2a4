/*
 * invoke() stores the timeout on the op, and the Response built on the op carries it back to the
 * caller.
 */
package com.cisco.nm.lib.cmdsvc;

/**
 * Reads the session's transport timeout into _timeout.
 */
class OpGetTimeout extends Op implements OpAccessor
{
    /**
     * Zero until invoke() runs.
     */
    long _timeout;

    OpGetTimeout(int id)
    {
        _id = id;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        _timeout = session.getTimeout();
        return new Response(this);
    }
}

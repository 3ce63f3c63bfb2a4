package com.cisco.nm.lib.cmdsvc;

/**
 * Undoes the op on top of the context's stack. SessionContext answers it with what revert()
 * popped, without invoking it.
 */
class OpRevert extends Op
{
    OpRevert(int id)
    {
        _id = id;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        return new Response(this);
    }
}

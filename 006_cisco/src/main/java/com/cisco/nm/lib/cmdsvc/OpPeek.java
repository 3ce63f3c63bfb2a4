package com.cisco.nm.lib.cmdsvc;

/**
 * Asks for the op on top of the context's stack. Engine answers it without invoking it.
 */
class OpPeek extends Op
{
    OpPeek(int id)
    {
        _id = id;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        return new Response(this);
    }
}

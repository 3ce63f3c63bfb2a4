package com.cisco.nm.lib.cmdsvc;

/**
 * Closes the connection but keeps the op stacks, so the next op reconnects and replays them. As
 * an accessor it closes at once, without the reconnect that other ops make first.
 */
class OpDisconnect extends Op implements OpAccessor
{
    OpDisconnect(int id)
    {
        _id = id;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        session.close();
        return new Response(this);
    }
}

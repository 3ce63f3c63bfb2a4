package com.cisco.nm.lib.cmdsvc;

/**
 * Where a CmdSvc sends its ops.
 */
abstract class Proxy
{
    abstract Response process(Op op) throws CmdSvcException;

    //--------------------------------------------------------------------------
    /**
     * The state-change op on top of the context's stack.
     */
    OpStateChange peek(int id) throws CmdSvcException
    {
        return (OpStateChange)process(new OpPeek(id))._op;
    }
}

package com.cisco.nm.lib.cmdsvc;

import java.io.Serializable;

/**
 * One request of a CmdSvc to its session. _id names the CmdSvc's session context in the Engine.
 */
public abstract class Op implements Serializable
{
    int _id;

    abstract Response invoke(Session session) throws CmdSvcException;
}

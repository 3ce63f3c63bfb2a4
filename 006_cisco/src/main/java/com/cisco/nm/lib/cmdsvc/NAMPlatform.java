package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * A network analysis module. Its output is full of terminal escape sequences, which
 * NAMStreamFilter drops, and NAMWriter writes to it. It has no enable; the root user, whose
 * prompt ends in '#', is level 15.
 */
class NAMPlatform extends Platform
{
    private transient LogWrapper log = LogWrapper.instance(this);

    /**
     * The show version text that names this module's software.
     */
    String _version = "NAM application image version: 1.";

    NAMPlatform()
    {
        this(Env._NAMPlatform);
        register(this);
    }

    /**
     * Does not register, so a subclass decides when to call register().
     */
    NAMPlatform(String name)
    {
        super(name);
        _userPrompts = new String[] { "login: " };
        _passPrompts = new String[] { "Password: " };
        _filter = new NAMStreamFilter();
        _writer = new NAMWriter();
    }

    public boolean bladeSession(Session session, String cmd, String deviceId,
                                DAARepositoryIf repository, int attempts, Platform initialPlatform)
        throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace("NAMPlatform.bladeSession()");
        return defaultBladeSession(session, cmd, deviceId, repository, attempts,
                                   initialPlatform, this);
    }

    public boolean enable(Session session, int privLevel, String deviceId,
                          DAARepositoryIf repository, int attempts)
        throws IOException, CmdSvcException
    {
        throw new CmdSvcException("enable() called on NAM platform");
    }

    public void disable(Session session, int previousLevel) throws CmdSvcException
    {
        throw new CmdSvcException("disable() called on NAM platform");
    }

    public int getPrivLevel(Session session) throws IOException, CmdSvcException
    {
        return session._prompt.endsWith("#") ? 15 : 1;
    }

    public void setTerm(Session session) throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace("NAMPlatform.setTerm()");
        session.send("terminal length 0");
    }

    public boolean isCurrentPlatform(Session session) throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace(_name + ".isCurrentPlatform()");
        String[] uniqueCmdResponse = { "show version", _version };
        return testUniqueCmdResponse(session, uniqueCmdResponse);
    }

    public String toString()
    {
        return Env._NAMPlatform_Desc;
    }
}

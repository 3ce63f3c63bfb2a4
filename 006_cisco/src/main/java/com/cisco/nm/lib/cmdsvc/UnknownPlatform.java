package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * The platform of a device not yet known: it takes the common login prompts, so that a session
 * can log in and then discover the real platform. No device is discovered as this one.
 */
class UnknownPlatform extends Platform
{
    private transient LogWrapper log = LogWrapper.instance(this);

    UnknownPlatform()
    {
        super(Env._UnknownPlatform);
        // Matched after trimming, so "login: " and "login:" are both taken.
        _userPrompts = new String[] { "Username:", "username:", "Login:", "login:" };
        _passPrompts = new String[] { "Password:", "password:", "Passwd:", "passwd:" };
        register(this);
    }

    public boolean bladeSession(Session session, String cmd, String deviceId,
                                DAARepositoryIf repository, int attempts, Platform initialPlatform)
        throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace("UnknownPlatform.bladeSession()");
        return defaultBladeSession(session, cmd, deviceId, repository, attempts,
                                   initialPlatform, this);
    }

    /**
     * Privilege levels are not known for an unknown device; enable(), disable() and
     * getPrivLevel() always throw.
     */
    public boolean enable(Session session, int privLevel, String deviceId,
                          DAARepositoryIf repository, int attempts)
        throws IOException, CmdSvcException
    {
        throw new CmdSvcException("enable() called on unknown platform");
    }

    public void disable(Session session, int previousLevel) throws CmdSvcException
    {
        throw new CmdSvcException("disable() called on unknown platform");
    }

    public int getPrivLevel(Session session) throws IOException, CmdSvcException
    {
        throw new CmdSvcException("getPrivLevel() called on unknown platform");
    }

    /**
     * Nothing is known to set up.
     */
    public void setTerm(Session session) throws IOException, CmdSvcException
    {
    }

    public boolean isCurrentPlatform(Session session) throws IOException, CmdSvcException
    {
        return false;
    }

    public String toString()
    {
        return Env._UnknownPlatform_Desc;
    }
}

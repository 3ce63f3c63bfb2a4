package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * A Linux host's shell. Enable is "su" with the enable password; level 15 is the root user.
 */
class LinuxPlatform extends Platform
{
    private transient LogWrapper log = LogWrapper.instance(this);

    /**
     * The uname -s output that names this system.
     */
    String _unameSys = "Linux";

    LinuxPlatform()
    {
        this(Env._LinuxPlatform);
        register(this);
    }

    /**
     * Does not register, so a subclass decides when to call register().
     */
    LinuxPlatform(String name)
    {
        super(name);
        _userPrompts = new String[] { "login: " };
        _passPrompts = new String[] { "Password: " };
    }

    public boolean bladeSession(Session session, String cmd, String deviceId,
                                DAARepositoryIf repository, int attempts, Platform initialPlatform)
        throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace("LinuxPlatform.bladeSession()");
        return defaultBladeSession(session, cmd, deviceId, repository, attempts,
                                   initialPlatform, this);
    }

    public boolean enable(Session session, int privLevel, String deviceId,
                          DAARepositoryIf repository, int attempts)
        throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace("LinuxPlatform.enable()");
        return defaultEnable(session, "su", privLevel, deviceId, repository, attempts, this);
    }

    /**
     * Leaves the shell that su started; the prompt is learned again.
     */
    public void disable(Session session, int previousLevel) throws CmdSvcException
    {
        if (Env._trace) log.trace("LinuxPlatform.disable()");
        try {
            session.write("exit" + session.NL);
        } catch (IOException e) {
            log.printStackTrace(e);
            throw new CmdSvcException(e);
        }
        session.tune();
    }

    /**
     * 15 for the root user, 1 for any other.
     */
    public int getPrivLevel(Session session) throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace("LinuxPlatform.getPrivLevel()");
        String out = session.send("id");
        return (out.indexOf("uid=0(") != -1) ? 15 : 1;
    }

    /**
     * A shell does not page its output, so there is nothing to set.
     */
    public void setTerm(Session session) throws IOException, CmdSvcException
    {
    }

    public boolean isCurrentPlatform(Session session) throws IOException, CmdSvcException
    {
        if (Env._trace) log.trace(_name + ".isCurrentPlatform()");
        String[] uniqueCmdResponse = { "uname -s", _unameSys };
        return testUniqueCmdResponse(session, uniqueCmdResponse);
    }

    public String toString()
    {
        return Env._LinuxPlatform_Desc;
    }
}

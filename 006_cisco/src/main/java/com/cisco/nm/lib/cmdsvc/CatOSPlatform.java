/*
 * Describes the "catos" platform, sets its user and password prompt strings, and registers itself
 * with Platform when constructed. Blade sessions and enable are delegated to the Platform default
 * routines. Terminal setup, disable and platform detection use CatOS commands, and the privilege
 * level is read from the current prompt.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * A concrete implementation of the Platform class.
 */
class CatOSPlatform extends Platform
{
    /**
     * Transient, so the logger is skipped when the object is serialized.
     */
    private transient LogWrapper    log = LogWrapper.instance(this);

    CatOSPlatform()
    {
        super("catos");
        this._userPrompts = new String[] { "username: ", "Username: "};
        this._passPrompts = new String[] { "password: ", "Password: "};
        // Registration comes last, so the registered object already has both prompt arrays set.
        Platform.register(this);
    }

    public boolean bladeSession(Session session, String bladeSlot, String dgName,
                                DAARepositoryIf daa, int uid, Platform initialPlatform)
        throws IOException, CmdSvcException
    {
        if (Env._trace) this.log.trace("CatOSPlatform.bladeSession()");
        return defaultBladeSession(session, bladeSlot, dgName, daa, uid, initialPlatform, this);
    }

    public boolean enable(Session session, int privLevel, String dgName,
                          DAARepositoryIf daa, int uid)
        throws IOException, CmdSvcException
    {
        if (Env._trace) this.log.trace("CatOSPlatform.enable()");
        String          cmd = "enable";
        return defaultEnable(session, cmd, privLevel, dgName, daa, uid, this);
    }

    public void disable(Session session, int previousLevel)
        throws CmdSvcException
    {
        if (Env._trace) this.log.trace("CatOSPlatform.disable()");
        String          cmd = "disable";
        try {
            session.write(cmd + session.NL);
        } catch (Exception e) {
            this.log.printStackTrace(e);
            throw new CmdSvcException(e.toString());
        }
        // Tune relearns session._prompt after disable, which is the value getPrivLevel inspects.
        session.tune();
    }

    public int getPrivLevel(Session session)
        throws IOException, CmdSvcException
    {
        // Only two levels are reported. A prompt containing "(enable)" gives 15 and any other
        // prompt gives 0, so a requested level other than 0 or 15 never matches the comparison
        // made in AuthStateVerify.verifyEnable.
        if (session._prompt.indexOf("(enable)") != -1) {
            if (Env._dbg) this.log.debug("CatOS, prompt == '" + session._prompt + "'");
            return 15;
        } else {
            return 0;
        }
    }

    public void setTerm(Session session)
        throws IOException, CmdSvcException
    {
        if (Env._trace) this.log.trace("CatOSPlatform.setTerm()");
        session.send("set length 0");
    }

    public void setTermEnable(Session session) throws IOException, CmdSvcException{
        if (Env._trace) this.log.trace();
        session.send("set logging session disable");
    }

    public boolean isCurrentPlatform(Session session)
        throws IOException, CmdSvcException
    {
        if (Env._trace) this.log.trace("CatOSPlatform.isCurrentPlatform()");

        // The command and the text associated with its reply are handed as a pair to
        // testUniqueCmdResponse to decide whether this session is on CatOS.
        String[]        uniqueCmdResponse = { "set length 0", "Screen length for this session" };
        return this.testUniqueCmdResponse(session, uniqueCmdResponse);
    }

    public String toString()
    {
        // Returns the description constant from Env rather than the "catos" name passed to the
        // superclass.
        return Env._CatOSPlatform_Desc;
    }
}

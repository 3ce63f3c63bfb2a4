/*
 * Adapts the generic Platform behaviour to IDS. It sets the login and password prompts it expects,
 * registers itself when constructed, and answers privilege, terminal and identification queries by
 * sending CLI commands through a Session. Blade sessions go through the shared default routine,
 * while enable and disable always throw a CmdSvcException.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/**
 * This class implements essential functions that are platform-specific and 
 * specific to IDS
 */

class IDSPlatform extends Platform {

    private transient LogWrapper log = LogWrapper.instance(this);

    IDSPlatform() {
        super(Env._IDSPlatform);
        _userPrompts = new String[] { "login: " };
        _passPrompts = new String[] { "Password: "  };
        register(this);
    }

    public boolean bladeSession(Session session, String cmd, String deviceId,
	    DAARepositoryIf repository, int attempts, Platform initialPlatform)
            throws IOException, CmdSvcException {
        if (Env._trace) {
            log.trace("IDSPlatform.bladeSession()");
        }
        return defaultBladeSession(
                session, cmd, deviceId, repository, attempts, initialPlatform, 
                this);
    }

    public boolean enable(Session session, int privLevel, String deviceId,
	    DAARepositoryIf repository, int attempts )
		throws IOException, CmdSvcException {

	throw new CmdSvcException("enable() called on IDS platform");
    }

    public void disable(Session session, int previousLevel)
	    throws CmdSvcException {
		
	throw new CmdSvcException("disable() called on IDS platform");
    }

    /**
     * Sends 'show privilege' and requires the marker text, but the number after it is not parsed.
     * The level is 15 if the whole output contains 'administrator', otherwise 1. Example: output
     * with the marker and no 'administrator' gives 1; output without the marker throws.
     */
    public int getPrivLevel(Session session) throws IOException,
            CmdSvcException {
        if (Env._trace) {
            log.trace("IDSPlatform.getPrivLevel()");
        }
		
        //Get raw output
        String out = session.send("show privilege");

        //Get Privilege Level
        String searchStr = "Current privilege level is ";
        int idx = out.indexOf(searchStr);
        if (idx == -1) {
            throw new CmdSvcException(new StringBuffer(
                    "getPrivLevel() called for IDS platform with unsupported "
                    + "output from 'show privilege' command: \n{")
                    .append(out).append("}").toString());
        }
        String privStr = out;

        if (Env._dbg) {
            log.debug("Received privStr == {"+privStr+"}");
        }

        //Convert Privilege Level to int
        int level = 1;
        if (privStr.indexOf("administrator") != -1) {
            level = 15;
        }
        if (Env._dbg) {
            log.debug("Returning (int)level == '"+level+"' in getPrivLevel(IDS)");
        }
        return level;
    }

	public void setTerm(Session session) throws IOException,
            CmdSvcException {
            if (Env._trace) {
                log.trace("IDSPlatform.setTerm()");
            }

            if (Env._ver)
                log.verbose("Calling 'terminal length 0' on IDS");
            // The command 'terminal length 0' turns off paging, so later command output arrives
            // without page breaks.
            session.send("terminal length 0");
    }

    public boolean isCurrentPlatform(Session session) throws IOException, CmdSvcException {
        if (Env._trace) {
            log.trace("IDSPlatform.isCurrentPlatform()");
        }
        // The first string is a command and the second the expected response text;
        // testUniqueCmdResponse decides the result from this pair.
        String[] uniqueCmdResponse = {"show statistics authentication", "totalAuthenticationAttempts"};
        return testUniqueCmdResponse(session, uniqueCmdResponse);
    }

    public String toString() {
        return Env._IDSPlatform_Desc;
    }

}

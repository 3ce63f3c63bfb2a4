/*
 * Describes how to drive a PIX OS device: its login prompts, privilege handling, terminal setup
 * and recognition. Constructing it registers it under "pixos" in Platform's list, which
 * Platform.discover walks, calling isCurrentPlatform to look for "Current privilege level" in the
 * reply to "show curpriv". Blade login and enable delegate to shared defaults with this platform
 * passed along, while disable, getPrivLevel and the terminal methods send PIX commands directly.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

public class PIXOSPlatform extends Platform {

    private transient LogWrapper log = LogWrapper.instance(this);

    public PIXOSPlatform() {
        super("pixos");
        // Both capitalizations are listed for the username and password prompts.
        _userPrompts = new String[] { "username: ", "Username: " } ;
        _passPrompts = new String[] { "passwd: ", "password: ", "Password: " } ;

        // register skips a name already present, so only the first PIXOSPlatform built is kept in
        // the platform list.
        register(this);
    }

    public boolean bladeSession(Session session, String cmd, String deviceId,
                                DAARepositoryIf repository, int attempts,
                                Platform initialPlatform)
        throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.bladeSession()");
        }

        return defaultBladeSession(session, cmd, deviceId, repository,
                attempts,initialPlatform,this);
    }

    public boolean enable(Session session, int privLevel,
			                                  String deviceId,           
			                                  DAARepositoryIf repository,
			                                  int attempts)             
        throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.enable(" + privLevel + ")");
        }

        // Levels 0 to 15 inclusive are accepted; 16 or -1 throws before anything is sent.
        if (privLevel < 0 || privLevel > 15) {
            throw new CmdSvcException("privilege level " + privLevel + " out "
                    + "of range");
        }

        String cmd = "enable";
        return defaultEnable(session,cmd,privLevel,deviceId,repository,attempts,this);
    }

    /**
     * previousLevel is not used; one "disable" is written without reading the reply, and tune
     * follows.
     */
    public void disable(Session session, int previousLevel)
        throws CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.disable()");
        }

        String cmd = "disable";
        try {
            session.write(cmd+session.NL);
        }
        catch (Exception e) {
            log.printStackTrace(e);
            throw new CmdSvcException(e.toString());
        }
        session.tune();
    }

    public int getPrivLevel(Session session)
        throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.getPrivLevel()");
        }

        String privStr = session.send("show curpriv");
        if (Env._dbg) { log.debug("Received privStr == {" + privStr + "}"); }

        // Given "Current privilege level : 15" followed by session.NL, the text from "privilege
        // level :" is kept, the part between ": " and the first NL is taken and trimmed, giving
        // 15; the reply must contain session.NL after the colon.
        int ptr = privStr.toLowerCase().indexOf("privilege level :");
        if (ptr == -1) {
            throw new CmdSvcException("Unable to get current priv level in PIXOS");
        }

        privStr = privStr.substring(ptr);
        if (Env._dbg) { log.debug("privStr truncated to {" + privStr + "}"); }

        privStr = privStr.substring(privStr.indexOf(":")+2,
                privStr.indexOf(session.NL));
        privStr = privStr.trim();
        if (Env._dbg) { log.debug("privStr truncated to {" + privStr + "}"); }

        int level = -1;

        try {
            // Non-numeric text leaves as an unchecked NumberFormatException, not a
            // CmdSvcException.
            level = Integer.parseInt(privStr);
        } 
        
        catch (NumberFormatException nfE) {
            throw nfE;
        }

        if (Env._dbg) { log.debug("Returning (int)level == '" + level + "' in PIXOS.getPrivLevel()"); }
        return level;
    }

    public void setTerm(Session session)
        throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.setTerm()");
        }
        // Turns off paging, so long outputs arrive without pause prompts.
        session.send("no pager");
    }

    public void setTermEnable(Session session)
        throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.setTermEnable()");
        }

        // The base Platform version only logs, so these two commands are what this platform adds.
        session.send("terminal width 0");
        session.send("terminal no monitor");
    }

    public boolean isCurrentPlatform(Session session)
        throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("PIXOSPlatform.isCurrentPlatform()");
        }
 
        // Order matters: testUniqueCmdResponse takes element 0 as the command and element 1 as the
        // text to find, and rejects any other length.
        String[] uniqueCmdResponse = {
            "show curpriv",             // Unique command
            "Current privilege level",  // Unique response 
        };

        return testUniqueCmdResponse(session,uniqueCmdResponse);
    }

    /**
     * This description is what appears wherever the platform is joined into text, such as
     * OpEnterBladeSession's login failure message and OpStateChange.toString.
     */
    public String toString() {
        return Env._PIXOSPlatform_Desc;
    }
}

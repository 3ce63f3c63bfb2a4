/*
 * Writes the pending command, if there is one, then watches the device output for a username or
 * password prompt, handing control to AskUser or AskPass when one appears. Polling goes on until a
 * time limit passes, with 100 ms sleeps between checks. The limit is 1000 ms for enable sessions
 * and Env._loginTimeout otherwise. If no credential prompt appears, the next state is Verify.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

class AuthStateConnected extends AuthState
{
	AuthStateConnected(String name) {
		super(name);
		log = LogWrapper.instance(this);
	}

	
	AuthState process(AuthData data)
		throws CmdSvcException, AuthException
	{
		if (Env._dbg) { log.debug("AuthStateConnected.process()"); }
	  	Session session = data._session;
    	Platform platform = data._targetPlatform;
  	    String cmd = data._cmd;
 		if (cmd != null) {
  	    	try {
  	    		if (Env._dbg) { log.debug("Writing cmd '" + cmd + "' to the device"); }
  	    		session.write(cmd+session.NL);
  	    	}
  	    	catch (IOException e) {
  	    		log.printStackTrace(e);
  	    		throw new CmdSvcException(e);
  	    	}
  	    }
  	    String out;
        long startTime = System.currentTimeMillis();
        long timediff = 0;
        long maxTimeout = 0;
        if (data._isEnable) {
        	maxTimeout = 1000;
        }
        else {
			maxTimeout = Env._loginTimeout;
        }
		out = "";
		while (timediff < maxTimeout) {
			// The timer is not checked inside this loop, which calls read() until out holds text
			// and nothing more is available.
			while (!StrUtil.containsText(out) || session.available() > 0) {
				if (Env._ver) { log.verbose("In while(!StrUtil.containsText(out)...), out ==\n{" + out + "}"); }
				try {
					out += session.read();
				}
				catch (IOException e) {
					log.printStackTrace(e);
					throw new CmdSvcException(e);
				}
			}
			String[] NLs = {"\n","\r"};
			while (StrUtil.endsWithFragment(out, platform._userPrompts, NLs) || 
					StrUtil.endsWithFragment(out, platform._passPrompts, NLs)) {
				try {
					out += session.read();
				}
				catch (IOException e) {
					log.printStackTrace(e);
					throw new CmdSvcException(e);
				}
			}
			// The prompt tests use session._buffer, not the local out.
			if (platform.endsWithUserPrompt(session._buffer + "")) {
				if (Env._dbg) { log.debug("user prompt seen, returning AuthState.AskUser"); }
				return AuthState.AskUser;
			}
			else if (platform.endsWithPassPrompt(session._buffer + "")) { 
				if (Env._dbg) { log.debug("password prompt seen, returning AuthState.AskPass"); }
				return AuthState.AskPass;
			}
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				log.printStackTrace(e);
				throw new CmdSvcException(e);
			}
			timediff = System.currentTimeMillis() - startTime;
		}
		if (Env._dbg) { log.debug("No username/password prompts seen"); }
		// Ending at the old session prompt is only logged; both outcomes return Verify.
		if (session._prompt != null && session._buffer.toString().endsWith(session._prompt)) {
			if (Env._dbg) { log.debug("output ends with previous session prompt"); }
		}
		return AuthState.Verify;
	}
}

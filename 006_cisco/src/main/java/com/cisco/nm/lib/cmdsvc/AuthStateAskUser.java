/*
 * Handles a device username prompt in the same way AskPass handles the password. It takes the
 * username credential from the repository, checks for output that arrived during the lookup, sends
 * the username, and classifies the reply. A repeated username prompt marks the credential FAILED
 * and reruns this state until the tries run out. A password prompt leads to AskPass, and silence
 * after a 400 ms wait leads to Verify.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

class AuthStateAskUser extends AuthState
{
	AuthStateAskUser(String name) {
		super(name);
		log = LogWrapper.instance(this);
	}

	AuthState process(AuthData data)
		throws CmdSvcException, AuthException
	{
		if (Env._dbg) { log.debug("AuthStateAskUser.process()"); }
		Session session = data._session;
		DAARepositoryIf repository = data._repository;
		Platform platform = data._targetPlatform;
		if (Env._dbg) { log.debug("Calling repository.getAttr()"); }
		DAA userDAA = null;
		// A lookup error, a null credential, or a credential already marked FAILED each cleans up
		// the session before throwing AuthException.
		try {
			userDAA = repository.getAttr(data._deviceId, data._userType);
		}
		catch (Exception e) {
			log.printStackTrace(e);
			cleanUpSession(data);
			throw new AuthException(e);
		}
		if (userDAA == null) {
			cleanUpSession(data);
			throw new AuthException("Repository returned null " + data._userType);
		}
    	if (userDAA._usageState != null) {
    		if (userDAA._usageState == DAAUsageState.FAILED) {
    			cleanUpSession(data);
    			throw new AuthException("Repository returned FAILED username credential");
    		}
    	}
  	    String username = "";
  	    if (userDAA._value != null) {
			username = userDAA._value;
  		}
		String out = "";
		try {
			// Output waiting before the username is sent is classified instead. A username prompt
			// reruns this state, and the session prompt goes to Connected, which is logged as the
			// command timing out. Anything else cleans up and throws.
			if (session.available() > 0) {
				if (Env._dbg) { log.debug("Output found in the buffer after repository.getAttr()"); }
				while (!StrUtil.containsText(out) || session.available() > 0) {
					out += session.read();
				}
				String[] NLs = {"\n","\r"};
				while (StrUtil.endsWithFragment(out, platform._userPrompts, NLs) || 
						StrUtil.endsWithFragment(out, platform._passPrompts, NLs)) {
					out += session.read();
				}
				if (platform.endsWithUserPrompt(out)) {
					if (Env._dbg) { log.debug("Saw user prompt again in AuthStateAskUser"); }
					return this;
				}
				if (session._prompt != null && out.endsWith(session._prompt)) {
					if (Env._dbg) { log.debug("'" + data._cmd + "' timed out"); }
					return AuthState.Connected;
				}
				if (Env._err) {
					log.error("Device sent response:\n{" + out + "}");
				}
				cleanUpSession(data);
				throw new AuthException("Device output:\n" +
					session.trimPrompt(session._buffer + ""));
			}
			if (Env._dbg) { log.debug("sending username"); }
			// The username uses the one-argument write, while both password writes pass false as a
			// second argument.
			session.write(username + session.NL);
			if (Env._dbg) { log.debug("Calling blocking read(s) in AuthStateAskUser"); }
			while (!StrUtil.containsText(out)) {
				out += session.read();
			}
			AuthState returnState = null;
			while (returnState == null) {
				if (platform.endsWithUserPrompt(out)) {
					if (Env._dbg) { log.debug("username prompt seen again, invalidating usernameDAA"); }
					userDAA._usageState = DAAUsageState.FAILED;
					if (incrementTriesExceeded(data)) {
						returnState = AuthState.Failed;
					}
					else {
						returnState = this;
					}
				}
				else if (platform.endsWithPassPrompt(out)) {
					if (Env._dbg) { log.debug("password prompt seen, returning AuthState.AskPass"); }
					returnState = AuthState.AskPass;
				}
				else {
					// out does not change on this branch, so each pass counts another try until
					// the count reaches data._attempts and Failed is returned; e.g. with _tries 0
					// and _attempts 3, three passes end in Failed.
					if (session._prompt != null && out.endsWith(session._prompt)) {
						if (incrementTriesExceeded(data)) {
							returnState = AuthState.Failed;
						}
					}
					else { // continue the blocking read()s
						String tmp = session.flushStream(400); // give the device 400ms
						if (tmp == null) {
							returnState = AuthState.Verify;
						}
						else {
							if (tmp.length() == 0) {
								returnState = AuthState.Verify;
							}
							else {
								out += tmp;
							}
						}
					}
				}
			}
			return returnState;
		}
		catch (IOException e) {
			log.printStackTrace(e);
			throw new CmdSvcException(e);
		}
	}
}

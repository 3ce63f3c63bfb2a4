/*
 * Handles a device password prompt. It fetches the password credential, checks for output that
 * arrived during the lookup, sends the password with raw logging off, and classifies the reply. A
 * repeated password prompt marks the credential FAILED and reruns this state. A username prompt
 * marks both credentials FAILED and goes back to AskUser. The session prompt, or silence, moves on
 * to Verify. Both failure branches go to Failed once tries reach the allowed count. The raw log
 * then receives the reply with the password cut out.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;

class AuthStateAskPass extends AuthState
{
	AuthStateAskPass(String name) {
		super(name);
		log = LogWrapper.instance(this);
	}

    AuthState process(AuthData data)
    	throws CmdSvcException, AuthException
    {
    	if (Env._dbg) { log.debug("AuthStateAskPass.process()"); }
    	Session session = data._session;
    	DAARepositoryIf repository = data._repository;
    	Platform platform = data._targetPlatform;
    	DAA passDAA = null;
    	if (Env._ver) { log.verbose("Asking repository for passDAA..."); }
    	// A repository error, a null credential, or a credential already marked FAILED each cleans
    	// up the session before throwing AuthException.
    	try {
    		passDAA = repository.getAttr(data._deviceId, data._passType);
    	}
    	catch (Exception e) {
			log.printStackTrace(e);
			cleanUpSession(data);
			throw new AuthException(e);
    	}
    	if (passDAA == null) {
			cleanUpSession(data);
			throw new AuthException("Repository returned null " + data._passType);
		}

    	if (passDAA._usageState != null) {
    		if (passDAA._usageState == DAAUsageState.FAILED) {
    			cleanUpSession(data);
    			throw new AuthException("Repository returned FAILED password credential");
    		}
    	}

    	// A credential with a null value sends an empty line.
    	String password = "";
    	if (passDAA._value != null) {
			password = passDAA._value;
		}
  		AuthState returnState = null;
		String out = "";
		try {
			// If output is already waiting after the lookup, the password is not sent, and that
			// output alone decides the next state.
			if (session.available() > 0) {
				if (Env._dbg) { log.debug("Output found in the buffer after repository.getAttr()"); }
				// Reads until out holds some text and nothing more is available.
				while (!StrUtil.containsText(out) || session.available() > 0) {
					out += session.read();
				}
				// For SSH or SSH2 to an IOS platform in enable mode, the session is closed and
				// Failed is returned instead of classifying the output.
				if (((session instanceof SSHSession || session instanceof SSH2Session) && 
					data._targetPlatform instanceof IOSPlatform) && data._isEnable) {
					if (Env._dbg) { log.debug("Forcing reconnect to deal with IOS enable bug"); }
					session.close();
					return AuthState.Failed;
				}
				else {
					String[] NLs = {"\n","\r"};
					// Keeps reading while StrUtil.endsWithFragment matches out against the
					// platform's user or password prompts with either newline, before the full
					// prompt checks below.
					while (StrUtil.endsWithFragment(out, platform._userPrompts, NLs) || 
							StrUtil.endsWithFragment(out, platform._passPrompts, NLs)) {
						out += session.read();
					}
					if (platform.endsWithUserPrompt(out)) {
						if (Env._dbg) { log.debug("Saw user prompt again in AuthStateAskPass"); }
						return AuthState.AskUser;
					}
					if (platform.endsWithPassPrompt(out)) {
						if (Env._dbg) { log.debug("Saw pass prompt again in AuthStateAskPass"); }
						return this;
					}
					if (session._prompt != null && out.endsWith(session._prompt)) {
						return AuthState.Connected;
					}
					if (Env._err) {
						log.error("Device sent response:\n{" + out + "}");
					}
					cleanUpSession(data);
					throw new AuthException("Device output:\n" +
						session.trimPrompt(session._buffer + ""));
				}
			}
			else {
				if (Env._dbg) { log.debug("Buffer still empty after call to repository.getAttr()"); }
			}
			// Raw logging is off while the password is written and the reply is read. The reply is
			// logged afterwards with the password removed by StrUtil.cutString, on both the normal
			// path and the IOException path.
			session.disableRawLog();
			session.write(password + session.NL, false);
			out = "";
			String logStr = new String();
			try {Thread.sleep(200);} catch (Exception e) {log.printStackTrace(e);cleanUpSession(data);throw new CmdSvcException(e);}
			while (!StrUtil.containsText(out)) {
				if (Env._dbg) { log.debug("blocking read() in AuthStateAskPass"); }
				out += session.read();
			}
			out += session.flushStream();
			// Runs until a state is chosen. Only the last branch can loop again, and only by
			// appending a non-empty 400 ms flush.
			while (returnState == null) {
				if (platform.endsWithPassPrompt(out)) {
					if (Env._dbg) { log.debug("output ends with password prompt, setting DAA to FAILED."); }
					if (Env._ver) { log.verbose("invalidating passDAA"); }
					// Marks the fetched credential object FAILED; the try count then chooses
					// between rerunning this state and Failed.
					passDAA._usageState = DAAUsageState.FAILED;
					if (incrementTriesExceeded(data)) {
						returnState = AuthState.Failed;
					}
					else {
						returnState = this;
					}
				}
				else if (platform.endsWithUserPrompt(out)) {
					if (Env._dbg) { log.debug("username prompt seen, setting both DAAs to FAILED"); }
					DAA userDAA = repository.getValidAttr(data._deviceId, data._userType);
					if (userDAA != null) { userDAA._usageState = DAAUsageState.FAILED; }
					// Both credentials are fetched again with getValidAttr before they are marked,
					// and a null result is skipped.
					passDAA = repository.getValidAttr(data._deviceId, data._passType);
					if (passDAA != null) { passDAA._usageState = DAAUsageState.FAILED; }
					if (incrementTriesExceeded(data)) {
						returnState = AuthState.Failed;
					}
					else {
						returnState = AuthState.AskUser;
					}
				}
				else {
					// A null session prompt means no prompt has been learned yet, so any reply
					// other than a credential prompt goes to Verify.
					if (session._prompt == null) {
						// this must be a connect()
						if (Env._dbg) { log.debug("session._prompt is null, this must be a connect()"); }
						returnState = AuthState.Verify;
					}
					else { // the session._prompt is not null...
						if (out.endsWith(session._prompt)) {
							if (Env._dbg) { log.debug("Saw previous session prompt in AskPass"); }
							returnState = AuthState.Verify;
						}
						else { // continue the blocking read()s 
							String tmp = session.flushStream(400); // give the device 400ms
							// A null or empty flush ends the wait with Verify; other output is
							// appended and tested again.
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
			}
			session.enableRawLog();
			logStr = StrUtil.cutString(out, password);
			session.rawLog(logStr.getBytes());
		}
		catch (IOException e) {
			log.printStackTrace(e);
			session.enableRawLog();
			String logStr = StrUtil.cutString(out, password);
			try {session.rawLog(logStr.getBytes());} catch (IOException ex) {log.printStackTrace(ex);}
			throw new CmdSvcException(e);
		}
		if (returnState == null) { 
			returnState = AuthState.Verify;
		}
		return returnState;
    }
}

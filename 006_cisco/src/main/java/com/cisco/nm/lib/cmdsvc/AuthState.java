/*
 * Runs a device login as a state machine whose states are the shared singletons declared below.
 * Each subclass's process reads what the device sent through data._session, answers with
 * credentials from data._repository, and returns the next state to run, while Failed returns null.
 * Because the states are static and shared, everything that changes during one login lives in the
 * AuthData passed in: the try counter, the stack of states, the session and the target platform.
 * The base class supplies the shared helpers: counting tries against data._attempts, recording a
 * usage state on the stored credentials, and bringing the device back to its prompt after a
 * failure.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.util.Stack;

public abstract class AuthState
{
	/**
	 * Each state exists once and equals is not overridden, so checks such as
	 * data._states.contains(AskUser) compare by identity with these instances.
	 */
	public static final AuthState AskUser = new AuthStateAskUser("AskUser");
	public static final AuthState AskPass = new AuthStateAskPass("AskPass");
	public static final AuthState Connected = new AuthStateConnected("Connected");
	public static final AuthState Failed = new AuthStateFailed("Failed");
	public static final AuthState Success = new AuthStateSuccess("Success");
	public static final AuthState Verify = new AuthStateVerify("Verify");

	String _name;
	/**
	 * Assigned only by the subclass constructors, since the base constructor sets just the name.
	 */
	LogWrapper log;

	public String toString() {
		return _name;
	}

	abstract AuthState process(AuthData data)
		throws CmdSvcException, AuthException;
	
	/**
	 * Adds one to data._tries and stores it back, then reports whether the new count has reached
	 * data._attempts; e.g. with _attempts 3 and _tries starting at 0, the first two calls return
	 * false and the third returns true. The count is not reset here.
	 */
	protected boolean incrementTriesExceeded(AuthData data) {
		if (Env._dbg) { log.debug("AuthState.incrementTriesExceeded()"); }
		int tries = data._tries;
		tries++;
		data._tries = tries;
		if (Env._dbg) { log.debug("tries == " + tries); }
		if (tries >= data._attempts) {
			if (Env._dbg) { log.debug("Max authentication retry count reached"); }
			return true;
		}
		else {
			if (Env._dbg) { log.debug("Max authentication retry count < allowed attempts"); }
			return false;
		}
	}

	/**
	 * Updates the user credential only when AskUser is on data._states, and the password
	 * credential only when AskPass is. A credential that getValidAttr no longer returns is
	 * skipped, unless state is SUCCESSFUL, in which case its absence throws CmdSvcException.
	 */
	protected void setDAAState(AuthData data, DAAUsageState state)
		throws CmdSvcException, AuthException
	{
		if (Env._trace) { log.trace("AuthState.setDAAState(" + state + ")"); }
		DAARepositoryIf repository = data._repository;
		if (data._states.contains(AuthState.AskUser)) {
			DAA userDAA = 
				data._repository.getValidAttr(data._deviceId, data._userType);
			if (userDAA == null) {
				if (state == DAAUsageState.SUCCESSFUL) {
					throw new CmdSvcException(
						"null userDAA in repository during AuthState.setDAAState(SUCCESSFUL)");
				}
			}
			else {
				repository.setUsageState(userDAA, state);
				if (Env._dbg) { log.debug("UsageState for " + DAAtoString(userDAA) + 
					" set to " + state); }
			}
		}
		if (data._states.contains(AuthState.AskPass)) {
			DAA passDAA = 
				data._repository.getValidAttr(data._deviceId, data._passType);
			if (passDAA == null) {
				if (state == DAAUsageState.SUCCESSFUL) {
					throw new CmdSvcException("null passDAA in repository during AuthState.process()");
				}
			}
			else {
				repository.setUsageState(passDAA, state);
				if (Env._dbg) { log.debug("UsageState for " + DAAtoString(passDAA) + 
					" set to " + state); }
			}
		}
	}
	
	/**
	 * Builds a debug string of the form type@device(alias,origin,usage); the leading empty string
	 * makes the whole + chain a string concatenation whatever type _type has.
	 */
	public static String DAAtoString(DAA daa) {
		return "" + 
			daa._type + "@" +
			daa._deviceID + "(" + 
			daa._deviceAlias + "," + 
			daa._originState + "," +
			daa._usageState + ")";
	}

	/**
	 * True when the states stack holds AskUser or AskPass, that is, when the device prompted for
	 * at least one credential.
	 */
	protected boolean devAskedForCred(AuthData data) {
		if (Env._trace) { log.trace("AuthState.devAskedForCred()"); }
		Stack states = data._states;
		if (!states.contains(AskUser) && !states.contains(AskPass)) {
			if (Env._dbg) { log.debug("Device did not ask for credentials"); }
			return false;
		}
		if (Env._dbg) { log.debug("Device did ask for credentials"); }
		return true;
	}

	AuthState(String name) {
		_name = name;
	}
	
	/**
	 * Chooses the cleanup by data._isEnable: enable sessions answer any pending login prompt, and
	 * other sessions leave the blade session.
	 */
	void cleanUpSession(AuthData data)
		throws CmdSvcException
	{
		if (Env._trace) { log.trace("AuthStateFailed.cleanUpSession()"); }
		if (data._isEnable) {
			cleanUpEnableSession(data);
		}
		else {
			cleanUpBladeSession(data);
		}
	}

	/**
	 * Returns early if the buffer already ends with the learned prompt, checking again after one
	 * flush. Otherwise it writes the Ctrl-^ byte and 'x', as the debug log names this sequence,
	 * then sends disconnect through a ConfirmHandler.
	 */
	void cleanUpBladeSession(AuthData data)
		throws CmdSvcException
	{
		if (Env._trace) { log.trace("AuthStateFailed.cleanUpBladeSession()"); }
		Session session = data._session;
		// A first connect has learned no prompt yet and has no blade session to leave.
		if (session._prompt == null) { return; }
		if (session._buffer.toString().endsWith(session._prompt)) { return; }
		try {
			session.flushStream();
		}
		catch (IOException e) {
			if (Env._err) { log.error(e); }
			throw new CmdSvcException(e);
		}
		if (session._buffer.toString().endsWith(session._prompt)) { return; }
		byte[] ctrlCaratBuf = new byte[1];
		ctrlCaratBuf[0] = (byte) 0x1E;
		String CTRL_CARAT  = new String(ctrlCaratBuf);
		String out = "";
		try {
			session.write(CTRL_CARAT, false);
			session.write("x", false);
			out = session.flushStream();
		}
		catch (IOException e) {
			if (Env._err) { log.error("cleanUpBladeSession() failed:\n" + e); }
			throw new CmdSvcException(e);
		}
		if (Env._dbg) { log.debug("Output from Ctrl-^ 'x' sequence:\n{" + out + "}"); }

		PromptHandlerIf handler = new ConfirmHandler();
		out = session.send("disconnect", handler);
		if (Env._dbg) { log.debug("Output from disconnect:\n{" + out + "}"); }
	}

	/**
	 * Answers the login prompt that ends the buffer with the platform's _bogusUsername or
	 * _bogusPassword, then polls up to four times for 200 ms each, answering any further prompts,
	 * until the output ends with the session prompt; retune then checks that prompt. Output that
	 * matches no prompt throws AuthException, and reaching no prompt after four polls throws
	 * CmdSvcException.
	 */
	void cleanUpEnableSession(AuthData data)
		throws CmdSvcException
	{
		if (Env._trace) { log.trace("AuthStateFailed.cleanUpEnableSession()"); }
		Session session = data._session;
		Platform platform = data._targetPlatform;

        String username = platform._bogusUsername;
        String password = platform._bogusPassword;
	
		try {
			if (platform.endsWithUserPrompt(session._buffer + "")) {
				session.write(username + session.NL);
			}
			else if (platform.endsWithPassPrompt(session._buffer + "")) {
				// The password is written with false as a second argument, unlike the username;
				// AskPass writes its password the same way.
				session.write(password + session.NL, false);
			}
			else if (session._buffer.toString().endsWith(session._prompt)) {
				retune(session);
				return;
			}
			else {
				if (Env._err) {
					log.error("Unhandled Output Error, device sent:\n{" + session._buffer + "}");
				}
				throw new AuthException(session.trimPrompt(session._buffer + ""));
			}
		}
		catch (IOException e) {
			log.printStackTrace(e);
			throw new CmdSvcException(e);
		}

		String out;
		try {Thread.sleep(200);} catch (Exception e) {log.printStackTrace(e);throw new CmdSvcException(e);}
		out = "";
		// Output builds up across the polls, so the prompt tests look at everything read since the
		// answer was sent, not only the last flush.
		for (int i=0;i<4;++i) {
			try {
				out += session.flushStream(200);
				if (platform.endsWithUserPrompt(out)) {
					if (Env._dbg) { log.debug("username prompt seen again..."); }
					session.write(username + session.NL);
				}
				if (platform.endsWithPassPrompt(out)) {
					if (Env._dbg) { log.debug("password prompt seen..."); }
					session.write(password + session.NL, false);
				}
			}
			catch (IOException e) {
				log.printStackTrace(e);
				throw new CmdSvcException(e);
			}
			if (out.endsWith(session._prompt)) {
				retune(session);
				return;
			}
		}
		String msg = "Fatal error: unable to break out of authentication loop:\n{" + 
			out + "}";
		if (Env._err) { log.error(msg); }
		throw new CmdSvcException(msg);
	}

	/**
	 * Learns the prompt again with tune() and throws if it differs from the prompt known before,
	 * so the cleanup fails instead of returning with a changed prompt.
	 */
	void retune(Session session)
		throws CmdSvcException
	{
		String oldPrompt = session._prompt;
		session.tune();
		String newPrompt = session._prompt;
		if (!oldPrompt.equals(newPrompt)) {
			throw new CmdSvcException("old prompt '" + oldPrompt + "' != new prompt '" +
				newPrompt + "' in AuthStateFailed.cleanUpSession()");
		}
	}
}

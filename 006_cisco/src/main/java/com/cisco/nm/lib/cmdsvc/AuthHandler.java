/*
 * Logs a command session into a device using credentials fetched from a repository by device and
 * credential type, and subclasses add privilege changes and blade sessions. connect() first
 * extends the platform's username and password prompt lists with comma-separated custom prompts
 * from an ini file. It then retries session.connect with the primary credentials and marks each
 * pair SUCCESSFUL or FAILED in the repository. The realtime helpers pack their arguments into
 * AuthData and run the shared state machine under its monitor. The discover helpers first probe
 * the device through devAuth with empty answers and fetch only the credentials whose prompt
 * appears. devAuth leaves its output and prompt-seen flags in instance fields, which discoverAuth,
 * userNeeded and passNeeded read right after each call.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.dice.daa.DAAUsageState;
import com.cisco.nm.lib.cmdsvc.common.IniFileReader;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AuthHandler handles the authentication needed by the service. This includes
 * spotting prompts and sending credentials.
 */

public abstract class AuthHandler
{

    /**
     * Throws AuthException before any I/O when the repository has no primary username or password
     * for the device. Returns true on the first attempt whose connect, shell and preLogin steps
     * all finish without a CmdSvcException. Returns false when every attempt fails or a retry
     * finds no credential.
     */
    protected boolean connect(Session session, String device, DAARepositoryIf repository,
	Platform platform, int numAttempts)
	  throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.connect()");

        boolean rval;

        IniFileReader promptsFile = null;
        // This value is overwritten by getProperty, which gives null when md.properties is absent
        // or lacks NMSROOT. In that case no ini path is built unless _iniFileName was set.
        String nmsroot = new String();
        DAAType userDaaType = DAAType.PRIMARY_USERNAME;
        DAAType passDaaType = DAAType.PRIMARY_PASSWORD;

        // getAttr turns any repository failure into an AuthException, so a lookup error ends
        // connect before the null checks below.
        DAA user = getAttr(repository, device, userDaaType);
        DAA pass = getAttr(repository, device, passDaaType);

        if (user == null) {
            throw new AuthException(
                "No username specified; unable to connect to device");
        }
        if (pass == null) {
            throw new AuthException(
                "No password specified; unable to connect to device");
        }

        try {

            // The Class object is looked up once and cached in the static authHandlerClass. Only
            // its class loader is used, to find md.properties on the classpath.
            Class clz = authHandlerClass;
            if (clz == null) {
                try {
                    clz = Class.forName("com.cisco.nm.lib.cmdsvc.AuthHandler");
                } catch (ClassNotFoundException e) {
                    // NoClassDefFoundError is an Error, not an Exception, so it passes the
                    // catch(Exception) below and leaves connect.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                authHandlerClass = clz;
            }

            ClassLoader cl = clz.getClassLoader();
            if (cl != null) {

                Properties md_prop = new Properties();
                InputStream is = cl.getResourceAsStream("md.properties");
                if (is != null) {
                    try {
                        md_prop.load(is);
                    } finally {
                        // The finally block closes the stream even when load fails. A load failure
                        // then reaches the outer catch and counts as a non-fatal prompt-reading
                        // error.
                        is.close();
                    }
                }
                nmsroot = md_prop.getProperty("NMSROOT");

            } else {
                if (Env._dbg) {
                    log.debug("ClassLoader gets failed");
                }
            }

            // An explicit setIniFileName value takes precedence over the NMSROOT-derived path. For
            // example, an NMSROOT of "/opt/x" gives "/opt/x" followed by INI_FILE.
            String iniFile = _iniFileName;

            if (iniFile == null && (nmsroot != null)) {
                iniFile = new StringBuffer(String.valueOf(nmsroot))
                    .append(INI_FILE).toString();
            }

            if (iniFile != null) {

                if (Env._dbg) {
                    log.debug(new StringBuffer("Reading custom prompts from ")
                        .append(iniFile).toString());
                }

                promptsFile = new IniFileReader(iniFile);

                // Both lists come from the TELNET section as comma-separated strings. A missing or
                // empty value leaves that prompt list of the platform unchanged.
                String userPrompts = promptsFile.getProperty(
                    "TELNET", "USERNAME_PROMPT");
                String passPrompts = promptsFile.getProperty(
                    "TELNET", "PASSWORD_PROMPT");

                if ((userPrompts != null) && !userPrompts.equals("")) {

                    Vector customUserPromptsVector = new Vector();
                    // Tokens are split on commas and trimmed. For example, "Login: , User:" yields
                    // "Login:" and "User:".
                    StringTokenizer st = new StringTokenizer(
                        userPrompts, ",");

                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        token = token.trim();
                        if (Env._dbg) {
                            log.debug(new StringBuffer("Adding \"")
                                .append(token)
                                .append("\" to list of custom username " +
                                    "prompts").toString());
                        }
                        customUserPromptsVector.addElement(token);
                    }

                    String[] customUserPrompts = new String[
                        customUserPromptsVector.size()];

                    int y = 0;
                    for (Enumeration e =
                        customUserPromptsVector.elements();
                         e.hasMoreElements() ;) {
                            customUserPrompts[y++] = (String)e.nextElement();
                    }

                    // Custom prompts are appended after the platform's defaults. For example, 2
                    // default prompts and 2 custom prompts give a 4-element array, with the
                    // defaults at indexes 0 and 1.
                    String[] allUserPrompts = new String[
                        (platform._userPrompts.length +
                            customUserPrompts.length)];

                    System.arraycopy(platform._userPrompts, 0,
                        allUserPrompts, 0, platform._userPrompts.length);

                    System.arraycopy(customUserPrompts, 0,
                        allUserPrompts, platform._userPrompts.length,
                            customUserPrompts.length);

                    platform.setUserPrompts(allUserPrompts);
                }

                if ((passPrompts != null) && !passPrompts.equals("")) {

                    Vector customPassPromptsVector = new Vector();
                    StringTokenizer st =
                        new StringTokenizer(passPrompts, ",");

                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        token = token.trim();  // trim whitespace
                        if (Env._dbg) {
                            log.debug(new StringBuffer("Adding \"")
                                .append(token)
                                .append("\" to list of custom password " +
                                    "prompts").toString());
                        }
                        customPassPromptsVector.addElement(token);
                    }

                    String[] customPassPrompts =
                        new String[customPassPromptsVector.size()];

                    int y = 0;
                    for (Enumeration e =
                        customPassPromptsVector.elements();
                            e.hasMoreElements() ;) {
                                customPassPrompts[y++] =
                                    (String)e.nextElement();
                    }

                    // Builds the merged password list the same way as the username list: defaults
                    // first, custom entries after.
                    String[] allPassPrompts =
                        new String[(platform._passPrompts.length +
                            customPassPrompts.length)];


                    System.arraycopy(platform._passPrompts, 0,
                        allPassPrompts, 0, platform._passPrompts.length);

                    System.arraycopy(customPassPrompts, 0,
                        allPassPrompts, platform._passPrompts.length,
                            customPassPrompts.length);

                    platform.setPassPrompts(allPassPrompts);
                }

            } else {
                if (Env._dbg) {
                    log.debug("IniFile is null. Only default prompts " +
                    "will be used.");
                }
            }

        } catch(Exception ex) {

            // Any failure while locating or parsing prompts is swallowed here and only logged when
            // debug is on. Changes already applied stay in place; for example, the username list
            // keeps its extension if a later password step throws.
            if (Env._dbg) {
                log.debug("Encountered non-fatal exception while trying to " +
                    "read custom prompts; only default device prompts will " +
                    "be used.  Stack trace follows.");
            }
            if (Env._dbg) { log.printStackTrace(ex); }
        }


        // Null credential values become "", so session.connect always receives non-null strings.
        String username = (user._value == null ? "" : user._value);
        String password = (pass._value == null ? "" : pass._value);
        boolean ok = false;

        // A valid MAX_NOF_DAARETRIES entry replaces the numAttempts argument. A non-numeric value,
        // or a null value (which parseInt also rejects), aborts with an AuthException.
        DAA maxRetries = getValidAttr(repository, device,
            DAAType.MAX_NOF_DAARETRIES);
        if (maxRetries != null) {
            try {
                numAttempts = Integer.parseInt(maxRetries._value);
            } catch (NumberFormatException e) {
                if (Env._err) { log.error(e); }
                throw new AuthException(
                    new StringBuffer("DAA (DAAType.MAX_NOF_DAARETRIES) " +
                        "did not give a numerical value: {")
                            .append(maxRetries._value).append("}").toString());
            }
            if (Env._dbg) {
                log.debug("DAARepository has MAX_NOF_DAARETRIES defined.  " +
                    "Retries set to " + numAttempts);
            }
        }

        // Makes at most numAttempts tries and stops at the first success. A count of zero or less
        // makes no attempt and returns false.
        int x = 0;
        for (; x < numAttempts && !ok ; x++) {

            if (x > 0) {
                try {
                    // On each retry the pair is fetched again from the repository after the
                    // previous pair was marked FAILED. The loop ends early if either credential is
                    // then missing.
                    user = getAttr(repository, device, userDaaType);
                    pass = getAttr(repository, device, passDaaType);
                } catch (Exception e) {
                    log.printStackTrace(e);
                    throw new AuthException(e);
                }
                if (user == null || pass == null) {
                    break;
                }
                username = (user._value == null ? "" : user._value);
                password = (pass._value == null ? "" : pass._value);
            }

            try {
                session.connect(username, password, platform);

                // SSH sessions get a shell requested and are tuned after connect. For SSH2
                // sessions, preLogin runs with the platform's _deviceId and _repository set to
                // this device and repository. The two checks are independent ifs.
                if (session instanceof SSHSession) {
                    ((SSHSession)session).requestShell();
                    session.tune();
                }
                if (session instanceof SSH2Session) {
                    ((SSH2Session)session).requestShell();
                    if (Env._dbg) {
                        log.debug("Calling Platform.preLogin()");
                    }
                    platform._deviceId = device;
                    platform._repository = repository;
                    platform.preLogin(session);
                    session.tune();
                }

                // Both credentials are marked SUCCESSFUL only after the whole connect sequence
                // finished without an exception.
                ok = true;
                repository.setUsageState(user, DAAUsageState.SUCCESSFUL);
                repository.setUsageState(pass, DAAUsageState.SUCCESSFUL);

            } catch (CmdSvcException e) {
                // Only a CmdSvcException counts as a failed attempt. IOException and AuthException
                // propagate out of connect without marking the credentials. The session is closed
                // before the next try.
                if (Env._dbg) {
                    log.debug("Caught non-fatal CmdSvcException");
                }
                if (Env._dbg) { log.printStackTrace(e); }
                repository.setUsageState(user, DAAUsageState.FAILED);
                repository.setUsageState(pass, DAAUsageState.FAILED);
                session.close();
            }
        }

	rval = ok;
	return rval;
    }

    /**
     * bladeSession tries to open a session to a server blade and log in.
     */
    public abstract boolean bladeSession(Session session, String cmd,
        String device, DAARepositoryIf repository, int numAttempts,
            Platform initialPlatform) throws IOException,
                CmdSvcException, AuthException;

    /**
     * enable attempts to change to the specified privilege level for the
     * specified devId in the current session.
     */
    public abstract boolean enable(Session s, int psTo, String devId,
        DAARepositoryIf repository, int daaRetries)
            throws IOException, CmdSvcException, AuthException;

    public abstract void disable(Session s, int psTo)
	throws CmdSvcException;

    /**
     * getPrivLevel returns the user's current privilege level.
     */
    public abstract int getPrivLevel(Session s)
	throws IOException, CmdSvcException;

    ///// Protected methods for concrete subclasses /////

    protected boolean defaultEnable(Session session, String devId, int psTo,
	String device, DAARepositoryIf repository, int numAttempts,
	    Platform platform) throws IOException, CmdSvcException,
		AuthException {
	// Both default methods forward unchanged to the realtime variants, so a subclass that
	// overrides realtimeAuth changes these defaults too.
	return realtimeEnable(session, devId, psTo, device, repository,
	    numAttempts, platform);
    }

    protected boolean defaultBladeSession(Session session, String devId,
	String device, DAARepositoryIf repository, int numAttempts,
	    Platform initialPlatform, Platform targetPlatform)
		throws IOException,
		    CmdSvcException, AuthException {
	return realtimeBladeSession(session, devId, device, repository,
	    numAttempts, initialPlatform, targetPlatform);
    }

    /**
     * realtimeEnable() authenticates with the enable credentials through
     * the authentication state machine when a user changes priv levels.
     */
    protected boolean realtimeEnable(Session session, String devId, int psTo,
	String device, DAARepositoryIf repository, int numAttempts,
	    Platform platform) throws IOException, CmdSvcException,
		AuthException
    {
	if (Env._trace) log.trace("AuthHandler.realtimeEnable()");

        boolean rval;

	// The enable case uses ENABLE credential types, the same platform as both initial and target
	// platform, true, and the target level psTo. The blade case below passes PRIMARY types, two
	// platforms, false and 0.
	AuthData data = new AuthData(session, devId, device, repository,
	    DAAType.ENABLE_USERNAME, DAAType.ENABLE_PASSWORD, numAttempts,
	    platform, platform, true, psTo);

	rval = realtimeAuth(data);
	return rval;
    }

    /**
     * Opens a blade session by authenticating with the primary credentials
     * through the authentication state machine.
     */
    protected boolean realtimeBladeSession(Session session, String devId,
	String device, DAARepositoryIf repository, int numAttempts,
	    Platform initialPlatform, Platform targetPlatform)
		throws IOException,
		    CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.realtimeBladeSession()");

        boolean rval;

	AuthData data = new AuthData(session, devId, device, repository,
	    DAAType.PRIMARY_USERNAME, DAAType.PRIMARY_PASSWORD,
	    numAttempts, initialPlatform, targetPlatform, false, 0);

	rval = realtimeAuth(data);
	return rval;
    }

    /**
     * Unless overridden, realtimeAuth runs the shared authentication state
     * machine synchronously to change credentials in the middle of a
     * session.
     */
    protected boolean realtimeAuth(AuthData data)
	throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.realtimeAuth()");

        boolean rval;

	// instance() returns one shared machine. Synchronizing on it makes every cycle call made
	// through realtimeAuth run one at a time, across all handler instances.
	AuthStateMachine stateMachine = AuthStateMachine.instance();

	/* allow only one thread to use the stateMachine at a time */

	synchronized (stateMachine) { /* monitor */
	    rval = stateMachine.cycle(data);
	}

	return rval;
    }

    /**
     * discoverEnable() authenticates with the enable credentials, asking the
     * repository for them only when the device prompts for them.
     */
    protected boolean discoverEnable(Session session, String devId, int psTo,
	String device, DAARepositoryIf repository, int numAttempts,
	    Platform platform) throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.discoverEnable()");

        boolean rval;

	DAAType usernameType = DAAType.ENABLE_USERNAME;
	DAAType passwordType = DAAType.ENABLE_PASSWORD;

	// psTo and platform are not passed on; the exchange depends on devId, the command written to
	// the device before the prompts.
	rval = discoverAuth(session, devId, device, repository, usernameType,
	    passwordType, numAttempts);

	return rval;
    }

    /**
     * discoverBladeSession() authenticates with the primary credentials,
     * asking the repository for them only when the device prompts for them.
     */
    protected boolean discoverBladeSession(Session session, String devId,
	String device, DAARepositoryIf repository, int numAttempts,
	    Platform initialPlatform, Platform targetPlatform) throws IOException,
		CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.discoverBladeSession()");

        boolean rval;

	DAAType usernameType = DAAType.PRIMARY_USERNAME;
	DAAType passwordType = DAAType.PRIMARY_PASSWORD;

	rval = discoverAuth(session, devId, device, repository, usernameType,
	    passwordType, numAttempts);

	return rval;
    }

    /**
     * Starts from the valid username and password entries. For each missing one it probes the
     * device to decide whether to fetch it or to store a null-valued entry. It then calls devAuth
     * up to numAttempts times, marking and replacing only the credentials fetched during this
     * call.
     */
    protected boolean discoverAuth(Session session, String devId, String device,
	DAARepositoryIf repository, DAAType username, DAAType password,
	    int numAttempts) throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.auth()");

        boolean rval;

	DAA userDAA = repository.getValidAttr(device, username);
	DAA passDAA = repository.getValidAttr(device, password);

	// For debug ONLY
	if (Env._dbg) {
	    log.debug(new StringBuffer("userDAA == ")
		.append(AuthState.DAAtoString(userDAA)).toString());
	}
	if (Env._dbg) {
	    log.debug(new StringBuffer("passDAA == ")
		.append(AuthState.DAAtoString(passDAA)).toString());
	}

	// These hold the credential values that will be sent. They default to "" so devAuth answers
	// with an empty line when no credential exists.
	String usernamePrompt = "";
	String passwordPrompt = "";

	if (userDAA != null && userDAA._value != null) {
	    usernamePrompt = userDAA._value;
	}
	if (passDAA != null && passDAA._value != null) {
	    passwordPrompt = passDAA._value;
	}

	boolean userChanged = false;
	boolean passChanged = false;

	if (userDAA == null) {
	    // userNeeded itself runs a full devAuth exchange: it writes devId and answers prompts with
	    // empty strings before any real attempt is made.
	    if (userNeeded(session, devId)) {
		// a username prompt was seen

		try {
		    userDAA = getAttr(repository, device, username);
		} catch (Exception e) {
		    log.printStackTrace(e);
		    throw new AuthException(e);
		}

		if (userDAA == null) {
		    throw new AuthException(
			"No username specified; unable to connect to device");
		}
		usernamePrompt = userDAA._value;
		// The valid password is looked up again here. If one is now found, passDAA is non-null and
		// the password probe below is skipped.
		passDAA = repository.getValidAttr(device, password);
		userChanged = true;
	    } else {

		// no username prompt.
		if (Env._dbg) {
		    log.debug("null userDAA in repository, populating with "
			+ "null value");
		}
		// Stores an entry with a null value for this device and type. userChanged stays false, so
		// this entry is never marked or re-fetched.
		userDAA = new DAA(device, username, null);
		repository.setAttr(userDAA);
	    }
	}

	if (passDAA == null) {
	    if (passNeeded(session, devId, usernamePrompt)) {
		// passNeeded has already probed with the chosen username and an empty password. It throws
		// a CmdSvcException instead of returning false when the probe fails without a password
		// prompt.
		passDAA = getAttr(repository, device, password);
		if (passDAA == null) {
		    throw new AuthException(
			"No password specified; unable to connect to device");
		}
		passwordPrompt = passDAA._value;
		passChanged = true;
	    } else {
		// password prompt is not seen
		if (Env._dbg) {
		    log.debug("null passDAA in repository, populating with "
			+ "null value");
		}
		passDAA = new DAA(device, password, null);
		repository.setAttr(passDAA);
	    }
	}

	// The prompt from before authentication is kept so it can be compared with the prompt after
	// tune() below.
	String oldPrompt = session._prompt;
	boolean ok = false;
	for (int i = 0; i < numAttempts && !ok ; i++) {
	    ok = devAuth(session, devId, usernamePrompt, passwordPrompt);

	    if (!ok) { // login failed

		if (!_devAuthUserPromptSeen && !_devAuthPassPromptSeen) {
		    if (Env._err) {
			log.error("No prompts seen during authentication " +
			    "attempt.  Please make sure that proper " +
			    "credentials are set on the device.");

		    }
		    throw new AuthException(session.trimPrompt(
			(_devAuthOutputSB.toString())));

		}

		// Only credentials fetched during this call are marked FAILED and replaced. Ones that came
		// from getValidAttr are reused unchanged on each retry. For example, with a valid username
		// and a newly fetched password, only the password is marked and swapped.
		if (userChanged) {
		    repository.setUsageState(userDAA, DAAUsageState.FAILED);
		}

		if (passChanged) {
		    repository.setUsageState(passDAA, DAAUsageState.FAILED);
		}

		if (userChanged) {
		    userDAA = getAttr(repository, device, username);
		    // When the repository has no further credential, the loop stops with ok still false.
		    if (userDAA == null) break;
		    usernamePrompt = (userDAA._value == null
			? "" : userDAA._value);
		}
		if (passChanged) {
		    passDAA = getAttr(repository, device, password);
		    if (passDAA == null) break;
		    passwordPrompt = (passDAA._value == null
			? "" : passDAA._value);
		}
	    }
	}

	if (ok) {
	    if (userChanged) {
		repository.setUsageState(userDAA, DAAUsageState.SUCCESSFUL);
	    }
	    if (passChanged) {
		repository.setUsageState(passDAA, DAAUsageState.SUCCESSFUL);
	    }
	}
	// tune runs whether or not login succeeded. An unchanged prompt only logs a warning and does
	// not affect the result.
	session.tune();

	if (session._prompt.equals(oldPrompt)) {
	    if (Env._err) {
		log.error(new StringBuffer("WARNING: Prompts are identical " +
		    "before and after '").append(devId).append("':  prompt " +
			"== '").append(oldPrompt).append("'").toString());
	    }
	}

	rval = ok;
	return rval;
    }

    /**
     * devAuth (Device Authentication) sends the given command and answers
     * the username and password prompts the device shows.
     * @param session   Session to the device
     * @param devId     command sent before authenticating, may be null
     * @param username  the username that should be used
     * @param password  the password that should be used
     * @return boolean  true == authentication succeeded
     *                  false == a username or password prompt was seen
     *                           twice
     */
    protected boolean devAuth(
        Session session, String devId, String username, String password)
	    throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.devAuth()");

	// if username or password is null, they become ""
	if (username == null) {
	    username = "";
	}
	if (password == null) {
	    password = "";
	}

	// The shared fields are reset on every call. Callers read _devAuthUserPromptSeen,
	// _devAuthPassPromptSeen and _devAuthOutputSB right after devAuth returns.
	_devAuthOutputSB = new StringBuffer();
	_devAuthUserPromptSeen = false;
	_devAuthPassPromptSeen = false;
	boolean ok = true;
	boolean isUserPrompt = false;
	boolean isPassPrompt = false;
	boolean loop = true;

	String cmd;
	// With a null devId nothing is written, and the loop only reads whatever the device has
	// already sent.
	if (devId != null) {
	    cmd = new StringBuffer(String.valueOf(devId))
		.append(session.NL)
	    .toString();
	    session.write(cmd);
	} else if (Env._dbg) {
	    log.debug("No command sent in AuthHandler.devAuth()");
	}

	String out;
	while (loop) {

	    isUserPrompt = isPassPrompt = false;

	    long latency = session._latency;
	    // The timeout is the larger of five times the latency and 500. For example, a latency of
	    // 80 gives 500, and a latency of 200 gives 1000.
	    long timeout = (latency * 5 > 500 ?
		latency * 5 : 500);
	    out = session.flushStream(timeout);

	    _devAuthOutputSB.append(out);

	    // Prompts are matched against the untrimmed end of each read. When a username prompt
	    // matches, the password prompts are not checked, so the username match wins.
	    for (int i = 0; i < _userPrompts.length; i++) {
		if (out.endsWith(_userPrompts[i])) {
		    isUserPrompt = true;
		    if (Env._dbg) {
			log.debug(new StringBuffer("Found prompt: '")
			    .append(_userPrompts[i]).append("'").toString());
		    }
		}
	    }
	    if (!isUserPrompt) {
		for (int i = 0; i < _passPrompts.length; i++) {
		    if (out.endsWith(_passPrompts[i])) {
			isPassPrompt = true;
			if (Env._dbg) {
			    log.debug(new StringBuffer("Found prompt: '")
				.append(_passPrompts[i]).append("'")
				    .toString());
			}
		    }
		}
	    }

	    if (isUserPrompt) {
		// A second username prompt marks the login as failed but is still answered, and the loop
		// only ends on a read that ends with no known prompt. If the username was empty, the fixed
		// _bogusUsername and _bogusPassword pair is sent from then on.
		if (_devAuthUserPromptSeen) {
		    if (Env._dbg) {
			log.debug("User prompt seen twice; login failed");
		    }
		    ok = false;
		    if ("".equals(username)) {
			if (Env._dbg) {
			    log.debug("Empty username, setting to bogus " +
				"values");
			}
			username = _bogusUsername;
			password = _bogusPassword;
		    }
		} else {
		    _devAuthUserPromptSeen = true;
		}
		session.write(new StringBuffer(String.valueOf(username))
		    .append(session.NL)
		.toString());

	    } else if (isPassPrompt) {
		// The repeated-password case mirrors the username case: ok becomes false, and an empty
		// password switches both values to the bogus pair.
		if (_devAuthPassPromptSeen == true) {
		    ok = false;
		    if ("".equals(password)) {
			if (Env._dbg) {
			    log.debug("Empty password value in credential, " +
				"setting to bogus values");
			}
			username = _bogusUsername;
			password = _bogusPassword;
		    }
		} else {
		    _devAuthPassPromptSeen = true;
		}
		String logCmd = new String();
		for (int i = 0; i < password.length(); i++) {
		    logCmd = logCmd.concat("*");
		}
		// Raw logging is turned off before the password is written, and the write passes false as
		// its second argument. Raw logging is switched back on only in the no-prompt branch below.
		session.disableRawLog();

		session.write(new StringBuffer(String.valueOf(password))
		    .append(session.NL).toString(), false);
	    } else { // no prompt seen; finish
	        // The read that ended the loop was already appended to the buffer; this second flush
	        // is appended separately.
	        out = session.flushStream(timeout);
		// What gets raw-logged is the result of StrUtil.cutString applied to this output and the
		// password, not the output itself.
		String logStr = StrUtil.cutString(out, password);
		session.enableRawLog();
		try {
		    session.rawLog(logStr.getBytes());
		} catch (IOException e) {
		    log.printStackTrace(e);
		    throw new CmdSvcException(e);
		}
		_devAuthOutputSB.append(logStr);
		loop = false;
	    }
	}

	if (Env._ver) {
	    log.verbose(new StringBuffer("Full Authentication Log for cmd '")
		.append(devId).append("':\n{").append((_devAuthOutputSB))
		    .append("}").toString());
	}
	if (Env._dbg) {
	    log.debug(new StringBuffer("Returning ").append(ok)
		.append(" from AuthHandler.devAuth()").toString());
	}

	return ok;
    }

    /**
     * Returns the repository entry, or null, as is. Any exception is printed and rethrown as an
     * AuthException, which connect and discoverAuth let propagate.
     */
    protected DAA getAttr(DAARepositoryIf repository, String deviceId,
	DAAType type) throws AuthException {
	DAA returnDAA = null;

	try {
	    returnDAA = repository.getAttr(deviceId, type);
	} catch (Exception e) {
	    log.printStackTrace(e);
	    throw new AuthException(e);
	}
	return returnDAA;
    }

    protected DAA getValidAttr(DAARepositoryIf repository, String deviceId,
	DAAType type) throws AuthException {
	DAA returnDAA = null;

	try {
	    returnDAA = repository.getValidAttr(deviceId, type);
	} catch (Exception e) {
	    log.printStackTrace(e);
	    throw new AuthException(e);
	}
	return returnDAA;
    }

    /**
     *  getDAA returns the text string for the given DAA type.  If the
     *  value is null, then an empty string is returned.
     */
    protected String getDAA(DAAType type) throws AuthException {
	DAA daa = null;
	String rval;

	try {
	    daa = _repository.getAttr(_deviceId, type);
	    rval = (daa._value == null ? "" : daa._value);
	} catch (Exception e) {
	    log.printStackTrace(e);
	    throw new AuthException(e);
	}

	return rval;
    }

    /**
     * The userNeeded() helper method is to evaluate whether
     * or not a username prompt needs to be answered with a username credential.
     */
    protected boolean userNeeded(Session session, String devId)
	throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.userNeeded()");

        boolean rval;
	// Probes with empty answers. Returns true only when the probe fails and a username prompt was
	// seen during it.
	boolean ok = devAuth(session, devId, "", "");

	if (ok) {
	    rval = false;
	} else {
	    if (_devAuthUserPromptSeen) {
		rval = true;
	    } else {
		rval = false;
	    }
	}
	return rval;
    }

    /**
     * The passNeeded() helper method is to evaluate whether
     * or not a password prompt needs to be answered with a password credential.
     */
    protected boolean passNeeded(
        Session session, String devId, String username)
            throws IOException, CmdSvcException, AuthException
    {
	if (Env._trace) log.trace("AuthHandler.passNeeded()");
        boolean rval;
	// Unlike userNeeded, a failed probe that saw no password prompt raises a CmdSvcException
	// instead of returning false.
	boolean ok = devAuth(session, devId, username, "");

	if (ok) {
	    rval = false;
	} else {
	    if (_devAuthPassPromptSeen) {
		rval = true;
	    } else {
		throw new CmdSvcException(
		    "No password prompt seen during failed device " +
			"authentication");
	    }
	}
	return rval;
    }

    /**
     * Decides whether the given text ends with one of the username prompts.
     */
    public boolean endsWithUserPrompt(String in) {
	for (int i = 0; i < _userPrompts.length; i++) {
	    // Both sides are trimmed here, unlike in devAuth. For example, output ending "Username:"
	    // followed by a newline matches the prompt "Username: " here, but not in devAuth.
	    if (in.trim().endsWith(_userPrompts[i].trim())) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Decides whether the given text ends with one of the password prompts.
     */
    public boolean endsWithPassPrompt(String in) {
	for (int i = 0; i < _passPrompts.length; i++) {
	    if (in.trim().endsWith(_passPrompts[i].trim())) {
		return true;
	    }
	}
	return false;
    }

    /**
     * setUserPrompts replaces the username prompts; null or empty arrays
     * are rejected.
     */
    public void setUserPrompts(String[] in) {
	// A null or empty array is refused with an error log, and the previous prompts are kept. An
	// accepted array is stored by reference.
	if (in == null || in.length == 0) {
	    if (Env._err) {
		log.error("Cannot change user prompts to null.");
	    }
	} else {
	    _userPrompts = in;
	}
    }

    /**
     * setPassPrompts replaces the password prompts; null or empty arrays
     * are rejected.
     */
    public void setPassPrompts(String[] in) {
	if (in == null || in.length == 0) {
	    if (Env._err) {
		log.error("Cannot change password prompts to null.");
	    }
	} else {
	    _passPrompts = in;
	}
    }

    /**
     *  Set the name of the ini file used for telnet/SSH custom prompts.
     *  If not explicitly set, the filename is built from NMSROOT.
     */
    public void setIniFileName(String s) {
	// Must be set before connect to take effect. Null means the path is derived from the NMSROOT
	// property.
	_iniFileName = s;
    }

    ///// Instance variables /////

    public String _iniFileName = null;
    /**
     * Appended directly to the NMSROOT value to form the default ini path.
     */
    private final static String INI_FILE = "/objects/cmf/data/" +
	"TacacsPrompts.ini";
    /**
     * In this class these two fields are read only by getDAA.
     */
    String _deviceId;
    DAARepositoryIf _repository;

    /**
     * These have no initial value, so devAuth, endsWithUserPrompt and endsWithPassPrompt need them
     * set before use.
     */
    public String[] _userPrompts;
    public String[] _passPrompts;

    /**
     * The substitute pair devAuth sends after a repeated prompt when the real username or password
     * is empty.
     */
    public String _bogusUsername = "U_@o$5h#";
    public String _bogusPassword = "l+*3&yZq";
    /**
     * The output and prompt-seen state of the latest devAuth call, overwritten at the start of
     * each call.
     */
    private StringBuffer _devAuthOutputSB = new StringBuffer();
    private boolean _devAuthUserPromptSeen = false;
    private boolean _devAuthPassPromptSeen = false;

    /**
     * Caches the Class object whose class loader connect uses to find md.properties.
     */
    static Class authHandlerClass;

    ///// Constructor /////

    AuthHandler() {
	// The constructor is package-private, so concrete subclasses must live in this package. The
	// logger is created per instance.
	log = LogWrapper.instance(this);
    }

    private LogWrapper log;

}

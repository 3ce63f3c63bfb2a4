/*
 * Drives Cisco IOS sessions: it raises and lowers the privilege level, reads the current level,
 * turns off paging and line wrapping, and recognises an IOS device from its response to "show
 * privilege". The Platform base class supplies the shared connect, enable and blade-session logic,
 * and this class calls into it with itself as the platform. enable() ends by calling setTerm().
 * The session flag _setTermSucceeded makes setTerm() send its commands only until they have been
 * accepted once.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/*
** Platform +------> IOSPlatform
*/
public class IOSPlatform extends Platform
{
	private transient LogWrapper log=
		LogWrapper.instance(this);

	/*****************************
	** Constructors
	*****************************/

	public IOSPlatform()
	{
		super("ios");

		// default user/pw prompts
		_userPrompts=new String[] { "Username: " };
		_passPrompts=new String[] { "Password: " };

		// register Platform
		register(this);
	}

	/**
	 * Unlike the no-argument constructor, this one does not call register(), so subclasses such as
	 * IOSmwamPlatform call it themselves after super(id).
	 */
	public IOSPlatform(String id)
	{
		super(id);

		// default user/pw prompts
		_userPrompts=new String[] { "Username: " };
		_passPrompts=new String[] { "Password: " };
	}

	/*****************************
	** Control Methods
	*****************************/

	public boolean bladeSession(Session session,
		String bladeCmd,
		String hostName,
		DAARepositoryIf repository,
		int maxAuth,
		Platform targetPlatform)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSPlatform.bladeSession()");
		// Passing this as the last argument lets the shared blade logic use IOS prompts and
		// behaviour for the new session.
		return defaultBladeSession(session,
			bladeCmd,
			hostName,
			repository,
			maxAuth,
			targetPlatform,
			this);
	}

	/*
	** enable to the given level; over ssh/ssh2 each of the maxAuth
	** attempts is a separate single-attempt enable
	*/
	public boolean enable(Session session,int level,
		String deviceId, DAARepositoryIf repository,
		int maxAuth)
		throws IOException, CmdSvcException
	{
		// Stays false when every attempt fails, and also when maxAuth is zero or negative on SSH,
		// because then no attempt is made.
		boolean rc=false;

		if (Env._trace) 
		  log.trace(new StringBuffer("IOSPlatform.enable(").append(level).
		  append(")").toString());

		// bounds check
		if (!(level >= 0 && 15 >= level))
		  throw new CmdSvcException(new StringBuffer("privilege level ").
		  append(level). append(" out of range").toString());

		// default enable command
		String enableCmd=new StringBuffer("enable ").append(level).toString();
		// Over SSH and SSH2, each pass gets its own one-attempt defaultEnable() call instead of
		// one call with maxAuth attempts.
		if (session instanceof SSHSession || session instanceof SSH2Session) 
		{
			// ssh or ssh2: iterate through maxAuth and try defaultEnable()
			// with a single attempt each time
			while (true)
			{
				// The check uses the value before the decrement, so maxAuth 3 allows calls while
				// it reads 3, 2 and 1, which is three attempts.
				if (maxAuth-- <= 0)
				{
				  // all authentication attempts submitted
				  break;
				}
				if (defaultEnable(session,
					enableCmd,level,
					deviceId,repository,
					1, // maxAuth
					this)) 
				{
				  rc=true;
				  break;
				}
			}
		}
		else 
		{
			// not ssh, let defaultEnable() handle all attempts
			rc=defaultEnable(session,enableCmd,level,deviceId,repository,
				maxAuth,
				this);
		}
		// Terminal length and width are set only after a successful enable, and setTerm() skips
		// them if the session already recorded success.
		if (rc) setTerm(session);
		return rc;
	}

	/*
	** try to disable to previousLevel
	*/
	public void disable(Session session, int previousLevel)
		throws CmdSvcException
	{
		if (Env._trace) log.trace("IOSPlatform.disable()");

		String disableCmd=new StringBuffer("disable ").
		  append(previousLevel).toString();

		try
		{
			// write() sends without reading a reply, and session.tune() then deals with the unread
			// output.
			session.write(new StringBuffer(disableCmd).append(session.NL).toString());
		}
		catch (IOException e)
		{
			log.printStackTrace(e);
			throw new CmdSvcException(e.toString());
		}
		// don't care response
		session.tune();
	}

	/*
	** return priv level or 0 if show priv output is not recognized
	*/
	public int getPrivLevel(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSPlatform.getPrivLevel()");
		int rc=-1;

		// send show priv
		String out=session.send("show privilege");
		String key="Current privilege level is ";
		int i=out.indexOf(key);
		// A reply without the key makes the method return 0 instead of throwing, so callers see
		// level 0 for unrecognised output.
		if (i==-1)
		{
			if (Env._trace) log.trace(new StringBuffer("getPrivLevel() called for IOS platform with unsupported"
			+" output from 'show privilege' command: \n{").append(out).append("}").toString());
			return 0;
		}
		String privStr=out;

		if (Env._dbg) log.debug(new StringBuffer("Received privStr == {").append(privStr).append("}").toString());
		// Everything after the key is kept; for "Current privilege level is 15\n" this gives
		// "15\n", which trims to "15" and parses to 15. Any text other than whitespace after the
		// digits makes parseInt fail.
		privStr=privStr.substring(i+key.length());
		privStr=privStr.trim();
		if (Env._dbg) log.debug(new StringBuffer("Trimmed privStr to: {").append(privStr).append("}").toString());
		try
		{
			rc=Integer.parseInt(privStr);
		}
		catch (NumberFormatException nfE)
		{
			log.printStackTrace(nfE);
			if (Env._dbg) log.debug(new StringBuffer("Device output:\n{").append(out).
				append("}").toString());
			// A parse failure becomes a CmdSvcException, so callers only handle CmdSvcException
			// and IOException.
			throw new CmdSvcException("NumberFormatException found during "
				+"parsing of 'show privilege'\n"
				+"Please make sure this is an IOS platform.");
		}

		if (Env._dbg) log.debug(new StringBuffer("Returning (int)level == '").append(rc).append("' in getPrivLevel(IOS)").toString());
		return rc;
	}

	/*
	** set terminal length/width
	*/
	public void setTerm(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSPlatform.setTerm()");

		// The flag lives on the session, so the two terminal commands are not sent again after
		// they have succeeded once.
		if (!session._setTermSucceeded)
		{
			if (Env._ver) log.verbose("Calling 'terminal length 0' on IOS");
			String sl=session.send("terminal length 0");
			if (Env._ver) log.verbose("Calling 'terminal width 0' on IOS");
			String sw=session.send("terminal width 0");
			// record success
			String output=new StringBuffer(sw).append(sl).toString();
			String searchStr="invalid";
			// Success means neither reply contains "invalid" in any letter case; a reply such as
			// "% Invalid input" leaves the flag false, so the next call tries again.
			session._setTermSucceeded=
				output.toLowerCase().indexOf(searchStr) < 0;
		}
	}

	public void setTermEnable(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSPlatform.setTermEnable()");

		// OpEnable calls this once enable has succeeded; the device's reply is not checked.
		String cmd="terminal no monitor";
		session.send(cmd);
	}

	/*
	** is current platform
	*/
	public boolean isCurrentPlatform(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSPlatform.isCurrentPlatform()");

		// The pair is a command and the text its output must contain for the session to count as
		// IOS.
		String []uniqueCmdResponse={ "show privilege",
			"Current privilege level is" };
		return testUniqueCmdResponse(session,uniqueCmdResponse);
	}

	public String toString()
	{
		return Env._IOSPlatform_Desc;
	}
}

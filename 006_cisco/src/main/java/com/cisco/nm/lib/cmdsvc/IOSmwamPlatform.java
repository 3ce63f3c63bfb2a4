package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAARepositoryIf;
import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/*
** Platform +------> IOSPlatform +----> IOSmwamPlatform
*/
class IOSmwamPlatform extends IOSPlatform
{
	/**
	 * Milliseconds to wait after the blade command before sending the extra newline. It is static,
	 * so a change affects every instance.
	 */
	public static int MWAM_WAIT=5000;

	private transient LogWrapper log=
		LogWrapper.instance(this);

	IOSmwamPlatform()
	{
		super("ios-mwam");

		// register Platform
		register(this);
	}

	/*
	** try blade session
	*/
	public boolean bladeSession(Session session,
		String bladeCmd,
		String hostName,
		DAARepositoryIf repository,
		int maxAuth,
		Platform targetPlatform)
		throws IOException, CmdSvcException
	{
		if (Env._trace) 
			log.trace("IOSmwamPlatform.bladeSession()");
		// Written without waiting for a reply; the fixed sleeps below take its place.
		session.write(new StringBuffer(bladeCmd).append(session.NL).toString());

		// send a <Return>, wait for auth prompt
		try
		{
			// Any failure here, including an interrupted sleep, ends the blade session as
			// CmdSvcException.
			Thread.sleep(MWAM_WAIT);
			session.write(session.NL);
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
			log.printStackTrace(e);
			throw new CmdSvcException(e);
		}

		// authenticate with the primary credentials, if any
		DAA userDAA=
			getAttr(repository,hostName,DAAType.PRIMARY_USERNAME);
		DAA passDAA=
			getAttr(repository,hostName,DAAType.PRIMARY_PASSWORD);
		// Missing credentials fall back to empty strings, so devAuth() never gets null.
		String user="";
		String pass="";
		if (userDAA!=null && userDAA._value!=null)
			user=userDAA._value;
		if (passDAA!=null && passDAA._value!=null)
			pass=passDAA._value;
		// the blade command is already written, so devAuth() only answers the prompts
		return devAuth(session,null,user,pass);
	}

	public boolean isCurrentPlatform(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSmwamPlatform.isCurrentPlatform()");

		// either command reporting a complex number identifies MWAM
		String []uniqueCmdResponse1={ 	"show krusty | include Complex",
									"Complex Number" };
		
		String []uniqueCmdResponse2={
						"show mwam | include Complex",
						"Complex Number" };
		
		// Either probe matching is enough. The second probe runs only when the first fails.
		if ( ! testUniqueCmdResponse(session,uniqueCmdResponse1) &&
			! testUniqueCmdResponse(session,uniqueCmdResponse2) ) return false;
		return true;
	}

	public String toString()
	{
		return Env._IOSmwamPlatform_Desc;
	}
}

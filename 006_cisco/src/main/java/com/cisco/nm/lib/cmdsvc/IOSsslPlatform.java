/*
 * Identifies the IOS platform of an SSL services module by probing the device with one command;
 * the constructor registers the new instance as a platform.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/*
** Platform +------> IOSPlatform +----> IOSsslPlatform
*/
class IOSsslPlatform extends IOSPlatform
{
	private transient LogWrapper log=
		LogWrapper.instance(this);

	IOSsslPlatform()
	{
		super(Env._IOSsslPlatform);

		// register Platform
		register(this);
	}

	public boolean isCurrentPlatform(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSsslPlatform.isCurrentPlatform()");

		// only the SSL module knows this command
		String []uniqueCmdResponse={ "show ssl-proxy version",
			"SSL Services Module" };
		// The command and the text expected in its reply go together to testUniqueCmdResponse, and
		// its answer decides the match.
		return testUniqueCmdResponse(session,uniqueCmdResponse);
	}

	public String toString()
	{
		return Env._IOSsslPlatform_Desc;
	}
}

/*
 * Identifies the IOS platform of a wireless LAN services module by probing the device with one
 * command; the constructor registers the new instance as a platform.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

/*
** Platform +------> IOSPlatform +----> IOSwlsmPlatform
*/
class IOSwlsmPlatform extends IOSPlatform
{
	private transient LogWrapper log=
		LogWrapper.instance(this);

	IOSwlsmPlatform()
	{
		super(Env._IOSwlsmPlatform);

		// register Platform
		register(this);
	}

	public boolean isCurrentPlatform(Session session)
		throws IOException, CmdSvcException
	{
		if (Env._trace) log.trace("IOSwlsmPlatform.isCurrentPlatform()");

		// only the WLSM module knows this command
		String []uniqueCmdResponse={ "show wlan version",
			"Wireless LAN Services Module" };
		// The command and the text expected in its reply go together to testUniqueCmdResponse, and
		// its answer is this platform's verdict.
		return testUniqueCmdResponse(session,uniqueCmdResponse);
	}

	public String toString()
	{
		return Env._IOSwlsmPlatform_Desc;
	}
}

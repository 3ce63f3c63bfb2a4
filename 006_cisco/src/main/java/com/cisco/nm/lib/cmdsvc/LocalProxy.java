/*
 * Handles operations in the same process by passing each one straight to its own Engine and
 * returning the Engine's Response; in debug mode it logs the operation's short class name.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/*
** LocalProxy -> Engine
*/
class LocalProxy extends Proxy
{
	Engine _engine=new Engine();
	LogWrapper log=LogWrapper.instance(this);

	Response process(Op op)
	  throws CmdSvcException
	{
		if (Env._dbg)
		{
			String s = op.getClass().getName();
			// Keeps only the simple class name, so "com.cisco.nm.lib.cmdsvc.OpEnable" is logged as
			// "OpEnable".
			s = s.substring(s.lastIndexOf(".") + 1);
			log.debug(new StringBuffer(" > In LocalProxy.process( ").
				append(s).append(" )").toString());
		}

		return _engine.process(op);
	}
}

/*
 * Filters device output through one NAMStreamFilterStateMachine that persists across calls, so
 * state carries over between chunks, and copies out its escape-sequence flag.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class NAMStreamFilter implements StreamFilterIf
{
	LogWrapper log=LogWrapper.instance(this);

	NAMStreamFilterStateMachine _stateMachine;

	/**
	 * Copied from the state machine after each filter() call; it becomes true once any input has
	 * moved the machine into the Escape state.
	 */
	boolean _escSequenceFlag=false;

	NAMStreamFilter()
	{
		_stateMachine=
			new NAMStreamFilterStateMachine();
	}

	public String filter(String in)
		throws CmdSvcException
	{
		if (Env._trace) log.trace("NAMStreamFilter.filter()");
		if (Env._ver) log.verbose(new StringBuffer("filter() input:\n{").
			append(in).append("}").toString());
		String out=_stateMachine.filter(in);

		// check for escape sequence flag
		_escSequenceFlag=_stateMachine._escSequenceFlag;

		return out;
	}
}

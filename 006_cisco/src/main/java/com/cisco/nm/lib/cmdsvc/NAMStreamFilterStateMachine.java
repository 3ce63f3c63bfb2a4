package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.ByteArrayOutputStream;

class NAMStreamFilterStateMachine
{
	/**
	 * Starts outside any sequence. The state carries over between filter() calls.
	 */
	NAMStreamFilterState _curState=NAMStreamFilterState.Ok;
	ByteArrayOutputStream baoStream=new ByteArrayOutputStream();
	boolean _escSequenceFlag=false; // set once an ESC sequence
		// has been entered
	LogWrapper log=LogWrapper.instance(this);

	NAMStreamFilterStateMachine()
	{
	}

	/*
	** in: input buffer
	** if no escape sequences, expect x(in.length()) == y(in.length())
	*/
	String filter(String in)
		throws CmdSvcException
	{
		if (Env._dbg) log.debug(new StringBuffer("NAMStreamFilterStateMachine.filter(in.length()==").
			append(in.length()).append(")").toString());

		// null or empty input is returned as is.
		if (in==null || in.length()==0) return in; // noop
		// Input ending in a NAM login prompt bypasses filtering and leaves the state untouched.
		if (hasAuthPrompt(in)) return in; // escape out if we see prompts

		// Bytes use the platform default charset, both here and in toString() below.
		byte[] ba=in.getBytes();
		NAMStreamFilterTransition t;
		for (int i=0; i<ba.length; i++)
		{
			t=_curState.process(ba[i]);
			_curState=t._next; // advance
			if (_curState==NAMStreamFilterState.Escape) _escSequenceFlag=true;

			// output, if any
			byte[] out=t._out;
			if (out!=null && out.length>0) 
			{
				baoStream.write(out,0,out.length);
			}
		}

		String s=baoStream.toString();
		// Reset so that each call returns only its own output.
		baoStream.reset();
		return s;
	}

	/*
	** in: output received from the device
	** check the NAM platform's _userPrompts 
	** and _passPrompts
	*/
	boolean hasAuthPrompt(String in)
	{
		boolean hasPrompt=false;
		// These are the shared NAM platform prompts, not per-session values.
		String[] userPrompts=Platform.NAM._userPrompts;
		String[] passPrompts=Platform.NAM._passPrompts;
		for (int i=0; i<userPrompts.length; i++)
		{
			if (in.endsWith(userPrompts[i])) hasPrompt=true;
		}
		if (!hasPrompt)
		{
			for (int i=0; i<passPrompts.length; i++)
			{
				if (in.endsWith(passPrompts[i])) hasPrompt=true;
			}
		}
		if (!hasPrompt)
		{
			String[] NLs={"\r","\n"};
			if (StrUtil.endsWithFragment(in,userPrompts,NLs) ||
			  StrUtil.endsWithFragment(in,passPrompts,NLs))
			  hasPrompt=true;
		}
		if (Env._ver) log.verbose(
		  new StringBuffer("NAMStreamFilterStateMachine.hasPrompt() returning ").
		  append(hasPrompt).toString());
		return hasPrompt;
	}
}

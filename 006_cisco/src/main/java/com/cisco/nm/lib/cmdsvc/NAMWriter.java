package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;

class NAMWriter extends SessionWriter
{
	static final String DelStr = String.valueOf((char)127);
	static final String BsStr = String.valueOf((char)8);
	static final String SpBsStr = new StringBuffer(" ").append(BsStr).toString();

	NAMWriter()
	{
	  super("NAMWriter");
	  this.log=LogWrapper.instance(this);
	}

	/*
	** write string
	** echoRemove   reads back data to remove 'echo' of the command string
	** Newline preparing not done at this level
	*/

	public void write(Session session, String s, boolean echoRemove)
	  throws IOException, CmdSvcException
	{
	  if (Env._trace) log.trace("NAMWriter.write()");

	  int count = session._prompt.length();
	
	  for (int i=0; i<s.length(); i++) {
	    String c = s.substring(i,i+1);
	    // A \r directly followed by \n goes out as one write, and the loop then skips the \n.
	    if(c.equals("\r")) {
	      /* is this \r alone or part of a \r\n? */
	      if(s.length() > i+1 && s.substring(i+1,i+2).equals("\n")) {
	        session.rawWrite("\r\n");
	        i++;
	      } else {
	        session.rawWrite("\r");
	      }
	    } else {
	      session.rawWrite(c);
	    }

	    // Line breaks are not waited for. Every other character blocks until its echo shows up,
	    // reading as many chunks as needed.
	    if(echoRemove && !c.equals("\n") && !c.equals("\r")) {
	      String out = session.read();
	      while(out.indexOf(c) == -1) {
	out += session.read();
	      }
	      // Extra bytes around the echoed character are only logged, never removed.
	      if(!out.equals(c)) {
	/* report backspace combinations seen in the echo */
	if(out.indexOf(SpBsStr) != -1) {
	  if (Env._dbg) log.debug("Found space/backspace combination");
	} else if(out.indexOf(BsStr) != -1) {
	  if (Env._dbg) log.debug("Found char/backspace/char combination");
	}
	      }
	    }
	  count++;
	}
    }
}

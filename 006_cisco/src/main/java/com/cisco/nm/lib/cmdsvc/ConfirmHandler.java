/*
 * Answers a confirmation prompt: incoming chunks are appended to a buffer until it ends with the
 * expected string. Then an action that sends a bare newline is returned and the handler reports
 * done.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class ConfirmHandler extends PromptHandler {
    
    String _expectStr;
    private boolean _done = false;
    private String buf = "";
    private transient LogWrapper log;

    public ConfirmHandler() {
    	this("[confirm]");
    	if (log == null) log = LogWrapper.instance(this);
    }

    
    public ConfirmHandler(String expectStr) {
        _expectStr = expectStr;
        if (log == null) log = LogWrapper.instance(this);
    }
    
    public PromptHandlerAction handle(String in) throws Exception {
        if (Env._dbg) {
            log.debug("In ConfirmHandler.handle()");
        }
        // The buffer grows across calls and is only ever appended to, so a prompt split over two
        // chunks still matches.
        buf = buf + in;
        if (buf.endsWith(_expectStr)) {
            _done = true;
            PromptHandlerAction action = new PromptHandlerAction("");
            action._sendNewline = true;
            return action;
        }
            
        return null;
    }

    public boolean done() throws Exception {
        return _done;
    }


}

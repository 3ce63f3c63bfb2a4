/*
 * Forwards every message to the shared Log utility at level 1 with a bracketed severity tag, and
 * create returns this same instance instead of making one per caller.
 */
package com.cisco.nm.lib.cmdsvc.common;

import com.cisco.nm.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DiceLog extends LogWrapper {

    private final static int LEVEL = 1;

    /**
     * obj must be non-null, since toString is called on it here and in the other tagged methods.
     */
    public void error(Object obj) {
        Log.println( LEVEL, "[ERROR] " + obj.toString() );    
    }

    public void trace(Object obj) {
        Log.println( LEVEL, "[TRACE] " + obj.toString() );    
    }

    public void trace() {
        Log.println( LEVEL, "[TRACE] " );    
    }

    public void debug(Object obj) {
        Log.println( LEVEL, "[DEBUG] " + obj.toString() );    
    }

    public void verbose(Object obj) {
        Log.println( LEVEL, "[VERBOSE] " + obj.toString() );    
    }

    /**
     * The trace is collected into a string and sent, after a leading newline, through the println
     * overload that takes no level.
     */
    public void printStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw, true );
        t.printStackTrace( pw );

        Log.println( "\n" + sw.toString() );  
    }

    protected LogWrapper create(Object obj) { return this; }

}

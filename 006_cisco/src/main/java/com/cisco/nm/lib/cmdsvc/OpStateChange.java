/*
 * Base for ops that move the device into another CLI state and can undo it. It holds the invoke
 * and revert commands, device id and platform, plus the prompt a subclass records after invoking;
 * subclasses supply invoke and revert. equals matches two ops by both commands, the device id and
 * the very same Platform object.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

abstract class OpStateChange extends Op {

    String        _invokeCmd  = "";
    String        _revertCmd  = "";
    Platform      _platform;
    String        _deviceId   = null;
    String        _prompt     = "";           // The prompt produced after invoke

    OpStateChange(int id, String invokeCmd, String revertCmd, 
                  String deviceId, Platform platform) {

        log = LogWrapper.instance(this);
        if (Env._trace) {
            log.trace("In OpStateChange constructor");
        }

        _id          = id;
        _invokeCmd   = invokeCmd;
        _revertCmd   = revertCmd;
        _platform    = platform;
        _deviceId    = deviceId;
    }

    /**
     * Leaves both commands empty, so such ops compare equal on commands and differ only by device
     * id and platform.
     */
    OpStateChange(int id, String deviceId, Platform platform) {
        this(id, "", "", deviceId, platform);
    }
    
    /**
     * Static, so one logger is shared by every OpStateChange and subclass; each constructor,
     * including subclass ones, reassigns it.
     */
    protected static LogWrapper log;

    /**
     * For id 5, commands "configure terminal" and "end" and device d1 this gives
     * <CmdSvc:5>:"configure terminal"/"end": then the platform's description, then :d1.
     */
    public String toString() {

        String s = "";
        s += "<CmdSvc:" + _id + ">:";
        s += "\"" + _invokeCmd + "\"";
        s += "/";
        s += "\"" +  _revertCmd + "\"";
        s += ":" + _platform + ":" + _deviceId;

        return s;
    }

    abstract Response revert(Session session) throws CmdSvcException;
    
    boolean equals(Op op) {
    
        if (Env._trace) {
            log.trace("In OpStateChange.equals()");
        }
        
        if (Env._ver) {
            log.verbose("***\n\tIn OpStateChange.equals()\n***");
        }
        
        if (!(op instanceof OpStateChange)) {
        
            if (Env._dbg) {
                log.debug("Not an OpStateChange: NOT equal");
            }
            
            return false;
        }
        
        OpStateChange opsc = (OpStateChange) op;
        // _invokeCmd and _revertCmd must be non-null here; the constructors store them unchecked.
        if (!_invokeCmd.equals(opsc._invokeCmd)) {
        
            if (Env._ver) {
                log.verbose("invokeCmd does not match, OpStateChange objects not equal");
            }
            return false;
        }
        
        if (!_revertCmd.equals(opsc._revertCmd)) {
        
            if (Env._ver) {
                log.verbose("revertCmd does not match, OpStateChange objects not equal");
            }
            return false;
        }
        
        // Device ids may be null; two nulls count as equal.
        if (!areEqual(_deviceId, opsc._deviceId)) {
        
            if (Env._ver) {
                log.verbose("deviceId does not match, OpStateChange objects not equal");
            }
            return false;
        }
        
        // Platform.equals compares identity, so both ops must hold the same Platform instance, and
        // _platform must be non-null.
        if (!_platform.equals(opsc._platform)) {
        
            if (Env._ver) {
                log.verbose("platform does not match, OpStateChange objects not equal");
            }
            return false;
        }
                
        return true;                    
    }
            
    /**
     * a == b covers both nulls and the same object; otherwise a must be non-null before equals is
     * called.
     */
    private static boolean areEqual(String a, String b) {
    
        if ((a == b) || (a!= null && a.equals(b))) {
                    
            return true;
        }
        return false;
    }
}

package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/** Objects of class <code>Platform</code> describe how CmdSvc talks to a
    kind of device: its name, input stream filter, session writer, DEL
    character, login and privilege handling, terminal setup and how to
    recognize it.

    A public static final Platform UNKNOWN is provided for the 
    initial survey that discovers what the device is.
**/

public abstract class Platform extends AuthHandler implements Serializable {

    /**
     * Declared before the platform constants so the vectors exist when the constants' constructors
     * call register(). Moving them below would leave them null at that point.
     */
    static Vector _platforms = new Vector();
    /**
     * Parallel to _platforms and used only to reject a second platform with the same name. The
     * first one registered wins.
     */
    static Vector _names = new Vector();

    /** The name under which the platform is registered and looked up.
	@serial
     */
    public final String _name;

    /** A Linux Platform Object
     */

    public static final Platform LINUX = new LinuxPlatform();

    public static final Platform SOLARIS = new SolarisPlatform();


    public static final Platform IOS_SSL    = new IOSsslPlatform();
    public static final Platform IOS_WLSM   = new IOSwlsmPlatform();
    public static final Platform IOS_MWAM   = new IOSmwamPlatform();
    public static final Platform IOS_WEBVPN = new IOSwebvpnPlatform();


    /** A IOS Platform Object
     */

    public static final Platform IOS = new IOSPlatform();

    /** A CatOS Platform Object
     */

    public static final Platform CATOS = new CatOSPlatform();
   
    /** A PIXOS Platform Object
     */

    public static final Platform PIXOS = new PIXOSPlatform() ;

    public static final Platform IDS = new IDSPlatform();

    public static final Platform NAM = new NAMPlatform();

    public static final Platform NAM2 = new NAM2Platform();

    public static final Platform WEBNS = new WebNSPlatform();

    /** An Unknown platform object
     */

    public static final Platform UNKNOWN = new UnknownPlatform();

    /** SessionWriter object that is responsible for writing the command
     *  to the device.
     */
    protected transient SessionWriter _writer = null;

    public static void register(Platform platform) {
	if (_platforms == null) {
		println("_platforms == null");
	}
        if (platform == null) {
            println("platform == null");
            return;
        }
        // The name check is case-sensitive, while getPlatform() matches names ignoring case.
        if (!_names.contains(platform._name)) {
            _platforms.add(platform);
            _names.add(platform._name);
        }
    }

    /** A StreamFilterIf object that is used to filter the input stream 
     *  before it reaches CmdSvc
     */

    protected transient StreamFilterIf _filter = null;

    protected byte       DEL      = 0x7F;

    private  transient LogWrapper log;

    /** Construct a platform with the specified _name.
     */

    protected Platform(String name) {
        this._name = name;
        log = LogWrapper.instance(this);
    }

    /** Get the platform specified by the given name.
     */

    public static Platform getPlatform(String name) {
        // A null or unmatched name yields UNKNOWN, never null.
        if (name == null)  {
          return UNKNOWN;
        }

	Iterator iter = _platforms.iterator();
        while (iter.hasNext()) {
            Platform p = (Platform)iter.next();
            if (p._name.equalsIgnoreCase(name)) {
		        return p;
            }
        }
        return UNKNOWN;
    }

    /** Discover the platform.
     **/

    public static Platform discover(Session session) 
	throws IOException, CmdSvcException {

	// Platforms are probed in registration order and the first that recognises the device wins.
	// Each probe sends a command to the device.
	Iterator iter = _platforms.iterator();

        while (iter.hasNext()) {
            Platform p = (Platform)iter.next();

            if (p.isCurrentPlatform(session)) {
                return p;
            }
        }

        // UNKNOWN when no registered platform matches.
        return UNKNOWN;
    }

    /** Get the new line character for the currently set
     *  communication protocol for this platform 
     */

    protected String getNewline(int Val_Protocol) {
        return null;
    }


    /**
     * A null result tells OpEnterBladeSession to keep the session's current newline.
     */
    protected String getNewLineForBladeSession() {
        return null;
    }


    protected void preLogin(Session session) throws IOException, CmdSvcException {
     }

    /**
     * Default of 50 ms for subclasses that do not override it.
     */
    protected int getTuneSleepMillis() {
        return 50;
    }

    /** Prepare the device's terminal for the session, for example by
     turning off paging.
     @param session Session object
     @exception IOException if the device cannot be reached
     @exception CmdSvcException if the device rejects the setup
     */
     
    public abstract void setTerm(Session session)
	throws IOException, CmdSvcException;

    public void setTermEnable(Session session)
	throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("Platform.setTermEnable()");
        }
    }

    /** Return true if this object represents the same platform as the input <code>Object</code> parameter.
     */

    public boolean equals(Object obj) {
        // Identity comparison: each platform is expected to be a single shared instance. A
        // deserialized copy therefore never equals the constant it came from, and its transient
        // writer, filter and log are null.
        if (obj == this) {
            return true;
        }
        else {
            return false;
        }
    }

    /** Return true if the device on the session is this platform.
     */

    public abstract boolean isCurrentPlatform(Session session)
	throws IOException, CmdSvcException;

    /** Test to see if the current platform produces a certain response
     *  to a unique command
     */

    protected boolean testUniqueCmdResponse(Session session, 
        String[] uniqueCmdResponse)
	throws IOException, CmdSvcException {

        if (Env._trace) {
            log.trace("Platform.testUniqueCmdResponse()");
        }

        // The array must be exactly {command, expected substring}.
        if (uniqueCmdResponse == null) {
            throw new CmdSvcException("Null uniqueCmdResponse parameter");
        }

        if (uniqueCmdResponse.length != 2) {
            throw new CmdSvcException(
                    "uniqueCmdResponse.length == " + uniqueCmdResponse.length);
        }

        String cmd    = uniqueCmdResponse[0];
        String rsp  = uniqueCmdResponse[1];

        String s = session.send(cmd);
        // A plain substring test. The response may appear anywhere in the command's output.
        if (s.indexOf(rsp) != -1) {
            if (Env._dbg) { log.debug("Returning true from testUniqueCmdResponse()"); }
            return true;
        }
        if (Env._dbg) { log.debug("Returning false from testUniqueCmdResponse()"); }
        return false;
    }

    public static void println(Object o) {
    	System.out.println(o);
    }
}

/*
 * Holds process-wide settings read throughout the package: logging switches, record/playback mode
 * with its image directory, timeouts, default session writer kinds per protocol, and platform keys
 * with display descriptions. Every field is static and publicly assignable, so a change affects
 * all code in the package that reads it afterwards.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 *  Module for environment variables/system constants
 *  @exclude
 */
public class Env {

	//Logging variables
	public static boolean _err = true;
	/**
	 * The trace, debug and verbose switches guard log calls across the package and all default to
	 * off.
	 */
	public static boolean _trace = false;
	public static boolean _dbg = false;
	public static boolean _ver = false;
	public static boolean _TraceRecPlay = false;
	//Record/Playback
        public static boolean _Record = false;			
	public static boolean _Playback = false;
	
	/**
	 * CmdSvcFactory.create refuses to build a CmdSvc while _Record is set and _CliImage is still
	 * null.
	 */
	public static String _CliImage = null;

	//Deliver variables
	public static long _deliverTimeout = 600;
	
	//Login time out
	public static long _loginTimeout = 5000;

	//Access time out
	public static long _accessTimeout = 10000;

	//Default writer/reader type

	public static SessionWriter _defaultWriter = SessionWriter.Char;
	/**
	 * Telnet defaults to the Char writer, and both SSH protocols default to Block.
	 */
	public static SessionWriter _defaultTelnetWriter = SessionWriter.Char;
	public static SessionWriter _defaultSSH1Writer = SessionWriter.Block;
	public static SessionWriter _defaultSSH2Writer = SessionWriter.Block;

	//Platform Type
	public static final String _UnknownPlatform = "unknown";
	/**
	 * Lowercase platform keys; IDSPlatform, for example, passes _IDSPlatform to its superclass
	 * constructor and returns _IDSPlatform_Desc from toString.
	 */
	public static final String _SolarisPlatform = "solaris";
	public static final String _PIXOSPlatform = "pixos";
	public static final String _NAMPlatform = "nam";
    public static final String _NAM2Platform = "nam2";
	public static final String _LinuxPlatform = "linux";
	public static final String _IOSsslPlatform = "ios-ssl";
	public static final String _IOSwlsmPlatform = "ios-wlsm";
	public static final String _IOSmwamPlatform = "ios-mwam";
	public static final String _IOSwebvpnPlatform = "ios-webvpn";
	public static final String _IOSPlatform = "ios";
    public static final String _IDSPlatform = "ids";
    public static final String _CatOSPlatform = "catos";
	public static final String _WebNSPlatform = "webns";	
		
	//Platform descriptions
	public static String _UnknownPlatform_Desc = "Unknown Platform";
	public static String _SolarisPlatform_Desc = "Solaris";
	public static String _PIXOSPlatform_Desc = "PIX OS";
	public static String _NAMPlatform_Desc = "NAM";
    public static String _NAM2Platform_Desc = "NAM-2";
	public static String _LinuxPlatform_Desc = "Linux";
	public static String _IOSsslPlatform_Desc = "IOS SSL";
	public static String _IOSwlsmPlatform_Desc = "IOS WLSM";
	public static String _IOSmwamPlatform_Desc = "IOS MWAM";
	public static String _IOSwebvpnPlatform_Desc = "IOS WebVPN";
	public static String _IOSPlatform_Desc = "IOS";
    public static String _IDSPlatform_Desc = "IDS";
    public static String _CatOSPlatform_Desc = "Catalyst OS";
	public static String _WebNSPlatform_Desc = "WebNS";

	public static void setLogType(final LogWrapper lw) {
		LogWrapper.setLogType(lw);
	}

	public static String _tuneStr = "__T_";
}

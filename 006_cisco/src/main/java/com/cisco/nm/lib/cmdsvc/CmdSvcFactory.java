package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.net.InetAddress;

/**
 * Factory to create a command service object.
 */

public class CmdSvcFactory {

	/**
	 * The logger is built from a throwaway factory instance, which is only used to identify this
	 * class.
	 */
	private static LogWrapper log = LogWrapper.instance(new CmdSvcFactory());
	private static Class cmdSvcClass;
	/**
	 * Package-visible cache of the looked-up CmdSvc class, so the static block calls Class.forName
	 * only while this is still null.
	 */
	static Class cachedCmdSvcClass;

	static {
		Class c = cachedCmdSvcClass;
		if (c == null) {
			try{
				c = Class.forName("com.cisco.nm.lib.cmdsvc.CmdSvc");
			}catch (ClassNotFoundException e){
				// A failed lookup fails class initialization outright, so cmdSvcClass is never
				// left null by this block.
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedCmdSvcClass = c;
		}
		// Default class for create() until setCmdSvcClass replaces it.
		cmdSvcClass = c;
	}

	/**
	 * Set a CmdSvc class to be used by the factory. This is mainly for internal
	 * use to customize the CmdSvc type to be used. The CmdSvc class specified
	 * must be assignable to a CmdSvc type, otherwise create() fails with a
	 * CmdSvcException.
	 * @param classToInstantiate the class to be use as the CmdSvc type
	 */
	public static void setCmdSvcClass(Class classToInstantiate) {
		// No check is made here. This static setting applies to every later create() by any
		// caller. A null class, a class that cannot be instantiated or a non-CmdSvc class only
		// fails there, wrapped in CmdSvcException.
		cmdSvcClass = classToInstantiate;
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the constant for a specific protocol in the Protocol class, such as Protocol.TELNET
	 * @param ip the IP address for the connection
	 * @param port the port for the connection
	 * @param platform the device platform type for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(Protocol protocol, InetAddress ip, int port, Platform platform)
		throws CmdSvcException {

		//Verify InitData
		InitData idata = verifyInitData(protocol, ip, port, platform);

		// Arguments are verified first, so bad arguments are reported before the missing image
		// directory in record mode.
		if (Env._Record && Env._CliImage == null) {
			throw new CmdSvcException("CmdSvc called in playback/record mode without setting image directory");
		}

		CmdSvc cmdsvc;
		try {
			// The class needs an accessible no-arg constructor. A failed cast lands in the catch
			// too, so every failure here surfaces as CmdSvcException.
			cmdsvc = (CmdSvc) cmdSvcClass.newInstance();
		} catch (Exception e){
			throw new CmdSvcException(e);
		}	
		cmdsvc.setInitData(idata);
		return cmdsvc;
	}	
		
	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the string representation of a specific protocol in the Protocol class
	 * @param ip the IP address for the connection
	 * @param port the port for the connection
	 * @param platform the device platform type for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(String protocol, InetAddress ip, int port, Platform platform)
		throws CmdSvcException {

		// A null protocol string throws NullPointerException in getProtocol, before verifyInitData
		// can report it.
		return create(getProtocol(protocol), ip, port, platform);
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the string representation of a specific protocol in the Protocol class
	 * @param ip the IP address for the connection
	 * @param port the port for the connection
	 * @param platform the name of the device platform type for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(String protocol, InetAddress ip, int port, String platform)
		throws CmdSvcException {

		return create(getProtocol(protocol), ip, port, Platform.getPlatform(platform));
	}

	/**
	 * Collects every problem into one message instead of stopping at the first. For example, a
	 * null protocol and a null IP give "Unable to initialize CommandService:\n\tprotocol is
	 * null\n\tIP address is null". The port is never checked, and a null platform is not an error.
	 */
	private static InitData verifyInitData(Protocol protocol, InetAddress ip, int port, Platform platform)
		throws CmdSvcException {
		//Verify protocol and IP
		InitData idata= new InitData();
		String msg = new String();
		if (protocol == null) {
			msg = msg.concat("\n\tprotocol is null");
		} else {
			idata._protocol = protocol;
		}

		if (ip == null) {
			msg = msg.concat("\n\tIP address is null");
		} else {
			idata._ip = ip;
		}

		if (platform == null) {
			// A missing platform falls back to UNKNOWN rather than failing.
			platform = Platform.UNKNOWN;
		}

		idata._port = port;
		idata._platform = platform;
		
		if (msg.length() > 0) {
			throw new CmdSvcException(new
				StringBuffer("Unable to initialize CommandService:").append(msg).toString());
		}
		return idata;
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the constant for a specific protocol in the Protocol class, such as Protocol.TELNET
	 * @param ip the IP address for the connection
	 * @param platform the device platform type for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(Protocol protocol, InetAddress ip, Platform platform)
		throws CmdSvcException {

		// Port 0 is stored unchanged; verifyInitData does not reject it.
		return create(protocol, ip, 0, platform);
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the string representation of a specific protocol in the Protocol class
	 * @param ip the IP address for the connection
	 * @param platform the device platform type for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(String protocol, InetAddress ip, Platform platform)
		throws CmdSvcException {

		return create(getProtocol(protocol), ip, platform);
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the string representation of a specific protocol in the Protocol class
	 * @param ip the IP address for the connection
	 * @param platform the name of the device platform type for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(String protocol, InetAddress ip, String platform)
		throws CmdSvcException {

		return create(protocol, ip, 0, Platform.getPlatform(platform));
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * Uses the UNKNOWN platform.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the constant for a specific protocol in the Protocol class, such as Protocol.TELNET
	 * @param ip the IP address for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(Protocol protocol, InetAddress ip)
		throws CmdSvcException {
		// The null platform becomes Platform.UNKNOWN in verifyInitData.
		return create(protocol, ip, 0, null);
	}

	/**
	 * Creates a new CmdSvc object given particular session-specific parameters.
	 * Uses the UNKNOWN platform.
	 * @param protocol the protocol to use for the connection; this parameter should be
	 *  the string representation of a specific protocol in the Protocol class
	 * @param ip the IP address for the connection
	 * @return a CmdSvc object
	 * @exception CmdSvcException if a CmdSvc object cannot be created
	 */
	public static CmdSvc create(String protocol, InetAddress ip)
		throws CmdSvcException {
		return create(getProtocol(protocol), ip);
	}

	private static Protocol getProtocol(String protocol) throws CmdSvcException {
		// Only exact lowercase "ssh" takes this shortcut. "SSH" goes through lookupEnum("SSH")
		// instead.
		if (protocol.equals("ssh")) {
			//Plain "ssh" maps to SSH1
			return Protocol.SSH1;
		}
		// Lookup is on the upper-cased name, so "telnet" is looked up as "TELNET".
		return Protocol.lookupEnum(protocol.toUpperCase());
	}



	/**
	 * Checks to see if a protocol is secure.
	 * @param protocol the protocol to check; this parameter should be
	 *  the constant for a specific protocol in the Protocol class, such as Protocol.SSH1
	 * @return true if the specified protocol is SSH1 or SSH2
	 */
	public static boolean isSecure(Protocol protocol){
		// Identity comparison against the constants; null returns false.
		if (protocol == Protocol.SSH1 || protocol == Protocol.SSH2)
			return true;
		return false;
	}
}

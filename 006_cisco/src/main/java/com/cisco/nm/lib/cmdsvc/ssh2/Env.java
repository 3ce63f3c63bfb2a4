/*
 * Process-wide settings for the SSH2 client: logging switches, packet and channel window sizes,
 * the algorithm names offered in negotiation, and the version strings. All fields are static and
 * most are public and mutable, so a change made anywhere affects every later reader.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * <p>This class defines global constants and variables.</p>
 * 
 */
public class Env {

	public static boolean _err = true;

	public static boolean _trace = false;

	public static boolean _dbg = false;

	public static boolean _ver = false;

	static boolean _dbgThread = false;

	static boolean _dbgPack = false;

	public static String _dbgpackDir = "/auto/vvs/user/cv/ssh2/debug";

	static final int MAX_PACKET_LEN = 35000;

	public static int _chanMaxPacketSize = 32768;

	/**
	 * Evaluated once when the class loads, giving 4 * 32768 = 131072; assigning _chanMaxPacketSize
	 * later does not change it.
	 */
	public static int _chanInitWindowSize = (4 * _chanMaxPacketSize);

	/**
	 * Names offered for each negotiated category; key exchange and cipher each offer a single
	 * algorithm.
	 */
	public static String[] KEXAlgorithms =  {
		"diffie-hellman-group1-sha1" };

	public static String[] HostKeyAlgorithms = { "ssh-rsa", "ssh-dss" };

	public static String[] CipherAlgorithms = { "3des-cbc" };

	public static String[] MACAlgorithms = { "hmac-sha1", "hmac-sha1-96" };

	public static String[] CompressAlgorithms = { "none" };

	public static String[] Languages = { "" };

	static public final String SSHv15 = "SSH-1.5";

	static public final String SSHv199 = "SSH-1.99";

	static public final String SSHv2 = "SSH-2.0";

	/**
	 * Evaluates to "SSH-2.0-CmdSvc".
	 */
	static public final String _localVersionStr = SSHv2 + "-" + "CmdSvc";

	static public int _hexCols = 20;
}

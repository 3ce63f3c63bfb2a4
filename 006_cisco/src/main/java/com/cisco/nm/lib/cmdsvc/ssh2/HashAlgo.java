/*
 * Wraps a java.security.MessageDigest so callers can pick SHA-1 or MD5 by short name and feed
 * bytes into it. getAlgo creates a new digest on each call, so instances share no state. digest()
 * returns the hash and, as MessageDigest does, resets it for reuse.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>This is the base class for algorithms to provide message digest (hash) functions, such as sha1 and md5.</p>
 * 
 */
class HashAlgo {

	private static LogWrapper log = LogWrapper.instance("HashAlgo");

	protected MessageDigest _md;

	byte[] digest() {
		return _md.digest();
	}

	void update(byte[] ba) {
		_md.update(ba);
	}

	void update(byte b) {
		_md.update(b);
	}

	void reset() {
		_md.reset();
	}

	HashAlgo(MessageDigest md) {
		_md = md;
	}

	public String toString() {
		return _md.getAlgorithm();
	}

	/**
	 * Only "sha1" and "md5" are recognised, case-sensitively. Any other name, or a provider
	 * lacking the digest, surfaces as Ssh2Exception, while a null name throws NullPointerException
	 * from equals.
	 */
	static HashAlgo getAlgo(String algo) throws Ssh2Exception {
		MessageDigest md = null;
		try {
			if (algo.equals("sha1")) {
				md = MessageDigest.getInstance("SHA-1");
			}
			else if (algo.equals("md5")) {
				md = MessageDigest.getInstance("MD5");
			}
			else {
				throw new Ssh2Exception(new StringBuffer("Algorithm '").append(algo).append("' not supported").toString());
			}
		}
		catch (NoSuchAlgorithmException e) {
			log.printStackTrace(e);
			throw new Ssh2Exception(e);
		}
		return new HashAlgo(md);
	}
}

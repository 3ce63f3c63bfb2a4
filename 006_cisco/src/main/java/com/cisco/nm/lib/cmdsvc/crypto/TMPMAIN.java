/*
 * Declares one private field for each of six crypto types, with no methods or initialization.
 */
package com.cisco.nm.lib.cmdsvc.crypto;

class TMPMAIN {

	private TripleDES_K9 tripleDes;

	private BlockMessageDigest blockDigest;

	private Encryption encryption;

	private MiscFunctions miscFunctions;

	private MD5 md5;

	private DES_K9 des;

}

package com.cisco.nm.lib.cmdsvc.crypto;

/**
 * <p>
 * Title: BlockMessageDigest
 * </p>
 * 
 * <p>
 * Description: The base of the message digests
 * </p>
 */
public abstract class BlockMessageDigest {

  /**
   * The digest of data
   */
  public abstract byte[] digest(byte[] data);
}

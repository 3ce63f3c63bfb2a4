package com.cisco.nm.lib.cmdsvc.crypto;

import java.security.MessageDigest;

/**
 * <p>
 * Title: MD5
 * </p>
 * 
 * <p>
 * Description: The MD5 digest, done by the JDK
 * </p>
 */
public final class MD5 extends BlockMessageDigest {

  public byte[] digest(byte[] data) {
    try {
      return MessageDigest.getInstance("MD5").digest(data);
    } catch (Exception e) {
      throw new IllegalStateException(e.toString());
    }
  }
}

package com.cisco.nm.lib.cmdsvc.crypto;

/**
 * <p>
 * Title: Encryption
 * </p>
 * 
 * <p>
 * Description: The base of the block ciphers that an SSH1 packet is encrypted
 * with
 * </p>
 */
public abstract class Encryption {

  /**
   * Encrypt the 8-byte block at in[inOffset] into out[outOffset]
   */
  public abstract void blockEncrypt(byte[] in, int inOffset, byte[] out, int outOffset);

  /**
   * Decrypt the 8-byte block at in[inOffset] into out[outOffset]
   */
  public abstract void blockDecrypt(byte[] in, int inOffset, byte[] out, int outOffset);

  /**
   * Encrypt the bytes from in_offset on (a whole number of blocks); the bytes
   * before in_offset are copied as they are
   */
  public abstract byte[] Encrypt(byte[] in_out, int in_offset);

  /**
   * Decrypt the bytes from out_offset on (a whole number of blocks); the bytes
   * before out_offset are copied as they are
   */
  public abstract byte[] Decrypt(byte[] out_in, int out_offset);
}

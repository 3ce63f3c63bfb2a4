package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * A message that can be sent.
 */
public interface MsgEncodeIf
{
   /**
    * Returns the payload, starting with the type byte.
    */
   byte[] encode() throws Ssh2Exception;
}

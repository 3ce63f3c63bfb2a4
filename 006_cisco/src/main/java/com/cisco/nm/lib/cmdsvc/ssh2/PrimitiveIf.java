package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * An SSH data type that has a wire encoding (length field and value) and a bare value.
 */
public interface PrimitiveIf
{
   byte[] encode();

   int encodeLength();

   byte[] value();

   int valueLength();
}

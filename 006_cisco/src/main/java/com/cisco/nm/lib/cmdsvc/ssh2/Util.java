package com.cisco.nm.lib.cmdsvc.ssh2;

import java.security.SecureRandom;

/**
 * Byte helpers of the SSH2 engine.
 */
class Util
{
   private static SecureRandom _random = new SecureRandom();

   static byte[] concat( byte[] a, byte[] b ) {
      byte[] ba = new byte[ a.length + b.length ];
      System.arraycopy( a, 0, ba, 0, a.length );
      System.arraycopy( b, 0, ba, a.length, b.length );
      return ba;
   }

   static void fillRandom( byte[] ba ) {
      _random.nextBytes( ba );
   }

   /**
    * Reads b as unsigned: (byte) 0xFF gives 255.
    */
   static int byteToInt( byte b ) {
      return b & 0xFF;
   }
}

package com.cisco.nm.lib.cmdsvc.ssh2;

import java.io.IOException;

/**
 * Base of the SSH2 key exchange algorithms. A key exchange runs over the streams and leaves the
 * shared secret K and the exchange hash H, from which Ssh2Engine derives the keys.
 */
abstract class KexAlgo
{
   /**
    * Returns null for a name that has no algorithm here.
    */
   static KexAlgo getAlgo( String algo ) {
      if ( algo.equals( "diffie-hellman-group1-sha1" ) )
         return new KexAlgo_DHG1Sha1();
      return null;
   }

   /**
    * Takes what the exchange hash covers: both version strings, both KEXINIT payloads, and the
    * negotiated host key algorithm.
    */
   abstract void init( Ssh2String V_C, Ssh2String V_S, Ssh2String I_C, Ssh2String I_S,
                       KeyAlgo keyAlgo ) throws Ssh2Exception;

   abstract void exchange( AuthProviderIf authProvider, StreamPair streams )
      throws IOException, Ssh2Exception;

   abstract HashAlgo getHashAlgo() throws Ssh2Exception;

   abstract MPInt getK();

   abstract Ssh2String getH();
}

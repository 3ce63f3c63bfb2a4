/*
 * Verifies an ssh-rsa signature. After the method name is checked, the inner length-prefixed
 * signature bytes go straight to the Java Signature, with no reformatting as in the DSS case.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class SignAlgo_Sha1WithRsa extends SignAlgo
{
   private LogWrapper log = LogWrapper.instance( this );
   
   SignAlgo_Sha1WithRsa( java.security.Signature sign ) {

      super( sign );
      _sshName = "ssh-rsa";
   }

   boolean verify( Ssh2String s_H ) throws Ssh2Exception {
      Ssh2String s_H_data = null;
      
      Buffer buf = Buffer.checkout();
      try {
         buf.put( s_H.value() );

         // Throws unless the method name read is "ssh-rsa".
         parseHeader( buf );
         
         // Reads the 4-byte length and then that many bytes of raw signature.
         s_H_data = buf.nextSsh2String();
     
      if ( Env._ver ) {
         log.verbose( "Calling sign.verify( s_H_data )" );
      }
      
      boolean ok = false;

      try {
         ok = _sign.verify( s_H_data.value() );
      }
      catch ( java.security.SignatureException e ) {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
      
      if ( Env._ver ) {
         log.verbose( "verify() returned " + ok );
      }
      

      
      return ok;
      }
      finally {
         // Runs whether verification returns or throws, so the pooled buffer is always returned.
         Buffer.checkin(buf);
      }
   }
}

/*
 * Verifies an ssh-dss signature. It checks the SSH method name, reads the fixed 40-byte blob
 * holding r then s, and rebuilds it as the DER sequence of two integers that the Java Signature
 * object accepts. One pooled Buffer is used both to parse the blob and to build the DER bytes. The
 * finally block checks it back in. The inherited Signature must already be set up with initVerify
 * and fed the signed data through update.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

class SignAlgo_Sha1WithDsa extends SignAlgo
{
   private LogWrapper log = LogWrapper.instance( this );
   
   SignAlgo_Sha1WithDsa( java.security.Signature sign ) {
      
      super( sign );
      _sshName = "ssh-dss";
   }
   
   
   /**
    * Converts the SSH2 DSS signature blob (20-byte r followed by 20-byte s)
    * into an ASN.1 DER sequence of two integers, as expected by the Java
    * signature API, and verifies it.
    */
   boolean verify( Ssh2String s_H ) throws Ssh2Exception {
      
      byte[] s_H_encode = null; 
      
      Buffer buf = Buffer.checkout();
      try {
         buf.put( s_H.value() );
         
         // Consumes the method name and throws unless it is "ssh-dss", before any blob bytes are
         // read.
         parseHeader( buf );
         
         byte[] r = new byte[ 20 ];
         byte[] s = new byte[ 20 ];
         
         UInt32 len = buf.nextUInt32();
         
         // Any length other than exactly 40 is rejected, so r and s are each taken as exactly 20
         // bytes.
         if ( len.intValue() != 40 )
            throw new Ssh2Exception
               ( "DSS Signature blob length == "+len.intValue()+", not 40" );
         
         int count = buf.nextBytes( r );
         
         if ( count != 20 )
            throw new Ssh2Exception
               ( "Fatal logic error: byte count == " + count );
         
         count = buf.nextBytes( s );
         
         if ( count != 20 )
            throw new Ssh2Exception
               ( "Fatal logic error: byte count == " + count );
         
         boolean rHighBitSet = false;
         boolean sHighBitSet = false;
         
         if ( (r[0] & 0x80) != 0 )
            rHighBitSet = true;
            
         if ( (s[0] & 0x80) != 0 )
            sHighBitSet = true;
         
         // A set high bit needs a leading zero byte to keep the
         // DER integer positive
         buf.clear();
            // 0x30 is the DER SEQUENCE tag.
            buf.put( (byte)0x30 );

            // 44 covers two INTEGERs of tag, length and 20 value bytes each: 2 × (2 + 20). Each
            // set high bit adds one leading zero byte. For example, r starting 0x9A and s starting
            // 0x12 give 45.
            byte structLen = 44;
                               
               if ( rHighBitSet ) ++structLen;
               if ( sHighBitSet ) ++structLen;
               
            buf.put( structLen );
            
            // 0x02 is the DER INTEGER tag.
            buf.put( (byte)0x02 );
            
            byte rLen = 20;
            
               if (!rHighBitSet )
                  buf.put( rLen );
               else {
                  // The 0x00 prefix keeps r from reading as negative, so its length becomes 21.
                  ++rLen;
                  buf.put( rLen );
                  buf.put( (byte)0x00 );
               }
               
            buf.put( r );
            
            buf.put( (byte)0x02 );
            
            byte sLen = 20;
            
               if ( !sHighBitSet )
                  buf.put( sLen );
               else {
                  ++sLen;
                  buf.put( sLen );
                  buf.put( (byte)0x00 );
               }
               
            buf.put( s );
            
         // With the two-byte sequence header, the result is 46, 47 or 48 bytes long.
         s_H_encode = buf.getBytes();
         
         if ( Env._dbg ) {
            log.debug
               ( "\nSignAlgo_Sha1WithDSA ASN.1 encoding results:"
                 +"\nbyte[] r:\n"            + StrUtil.toHexString(r,20)
                 +"\nbyte[] s:\n"            + StrUtil.toHexString(s,20)
                 +"\nrHighBitSet       == " + rHighBitSet
                 +"\nsHighBitSet       == " + sHighBitSet
                 +"\nstructLen         == " + structLen
                 +"\nrLen              == " + rLen
                 +"\nsLen              == " + sLen
                 +"\ns_H_encode.length == " + s_H_encode.length
                 +"\ns_H_encode:\n"       + StrUtil.toHexString(s_H_encode,20)
                 +"\nOriginal s_H:\n"     + StrUtil.toHexString(s_H.value(),20)
               );
         }
      
      log.debug( "Calling sign.verify( s_H_encode )" );
      
      boolean ok = false;
      
      try {
         // A false result means the signature does not match the data fed through update. A
         // malformed encoding instead raises SignatureException, which is rethrown as
         // Ssh2Exception.
         ok = _sign.verify( s_H_encode );
      }
      catch ( java.security.SignatureException e ) {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
      
      log.debug( "verify() returned " + ok );
      
      return ok;
      }
      finally {
         // Returns the pooled buffer on every path, including each throw above.
         Buffer.checkin(buf);
      }
      
   }
}

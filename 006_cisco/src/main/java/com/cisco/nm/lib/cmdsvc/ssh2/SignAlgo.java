package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.Signature;

/**
 * The Java security API provides an interface to signing and
 * verification operations, but does not provide a mechanism for
 * generating a standard SSH2 signature.
 * <p>
 * SSH2 signatures are formatted as:
 * <code>
 *   string "ssh-dss" || "ssh-rsa"
 *   string signed data
 * </code>
 * <p>
 * This class holds the Java signature object and the SSH method name,
 * and generates and checks the SSH2 signature format.
 */
abstract class SignAlgo
{
   private static LogWrapper log = LogWrapper.instance( "SignAlgo" );
   
   /*****************
    * STATIC METHODS
   /*****************/
   
   /**
    * Use this method to get a SignAlgo object.
    *
    * @param algo name of signature algorithm allowed by the local JRE
    * @return the SignAlgo, or null if the algorithm is not supported
    */
   static SignAlgo getAlgo( String algo ) throws Ssh2Exception {
      // Names other than the two handled below return null. A handled name that the JRE cannot
      // provide throws instead.
      SignAlgo sign = null;
      
      // The match is exact and case-sensitive, so the name must be written as in the Java security
      // API.
      if ( algo.equals("SHA1withDSA") ) {
         try {
            sign = new SignAlgo_Sha1WithDsa
               ( java.security.Signature.getInstance( algo ) );
         }
         catch ( java.security.NoSuchAlgorithmException e ) {
            log.printStackTrace( e );
            throw new Ssh2Exception( e );
         }
      }
      else if ( algo.equals("SHA1withRSA") ) {
         try {
            sign = new SignAlgo_Sha1WithRsa
               ( java.security.Signature.getInstance( algo ) );
         }
         catch ( java.security.NoSuchAlgorithmException e ) {
            log.printStackTrace( e );
            throw new Ssh2Exception( e );
         }
      }
      
      return sign;
   }
   
   /*************
    * INSTANCE
   /*************/
   
   Signature _sign;
   String    _sshName;
   
   /**
    * _sshName stays null until the subclass constructor sets it, and sign() and parseHeader()
    * depend on it.
    */
   SignAlgo( Signature sign ) { _sign = sign; }
   
   /***********************
    * FUNCTIONALITY METHODS
   /***********************/
   
    //------------------------------------------------------------------------------------
   //
   //                    Algorithm Methods
   //
   
   /**
    * See Signature.initVerify()
    */
   void initVerify( java.security.PublicKey key ) throws Ssh2Exception {
      try {
         _sign.initVerify( key );
      }
      catch ( java.security.InvalidKeyException e ) {
         // Checked security exceptions are logged and rethrown as Ssh2Exception, so callers handle
         // a single exception type.
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
   }
   
   /**
    * See Signature.initSign()
    */
   void initSign( java.security.PrivateKey key ) throws Ssh2Exception {
      try {
         _sign.initSign( key );
      }
      catch ( java.security.InvalidKeyException e ) {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
   }
   
   /**
    * See Signature.update()
    */
   void update( byte[] ba, int off, int len ) throws Ssh2Exception {
      try {
         _sign.update( ba, off, len );
      }
      catch ( java.security.SignatureException e ) {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
   }
   
   /**
    * See Signature.update()
    */
   void update( byte[] ba ) throws Ssh2Exception {
      try {
         _sign.update( ba );
      }
      catch (  java.security.SignatureException e ) {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
   }
   
   /**
    * See subclass implementation.
    */
   abstract boolean verify( Ssh2String s_H ) throws Ssh2Exception;
   
   /**
    * See Signature.sign()
    *
    * @return The formatted signature string:<br>
    * <code>
    *   string "ssh-dss" || "ssh-rsa"
    *   string signed data
    * </code>
    */
   byte[] sign() throws Ssh2Exception {
      
      byte[] raw = (byte[])null;
      
      try {
         raw = _sign.sign();
      }
      catch (  java.security.SignatureException e ) {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
      
      // Output is the SSH method name followed by the raw signature, each as a length-prefixed SSH
      // string.
      Buffer buf = Buffer.checkout();
         buf.put( _sshName );
         buf.put( new Ssh2String( raw ) );
         byte[] sign = buf.getBytes();
      Buffer.checkin( buf );
      
      return sign;
   }
   
    //------------------------------------------------------------------------------------
   //
   //                    SSH2 Methods
   //
   
   /**
    * See sign()
    * <p>
    * Ensures that the SSH method name of this algorithm appears at the
    * current position in the buffer
    */
   void parseHeader( Buffer buf ) throws Ssh2Exception {
      // Consumes the method name, leaving the buffer positioned at the signature blob for the
      // subclass to read.
      String type = buf.nextString();
      
      if ( !type.equals( _sshName ) ) {
         throw new Ssh2Exception
            ( "Hash signature type '" + type + "' & SignAlgo type '" +
              _sshName + "' do not match" );
      }
   }
}

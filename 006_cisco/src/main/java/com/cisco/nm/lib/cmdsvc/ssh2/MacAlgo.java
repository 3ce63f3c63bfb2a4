/*
 * Wraps a JCE Mac chosen by its SSH MAC name and records how many output bytes that name calls
 * for. getAlgo picks the provider algorithm and the length, and init keys the Mac. The update and
 * doFinal methods pass straight through, so init must come before any update or doFinal.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

abstract class MacAlgo
{
  int getMacSize() {
    return _macsize;
  }

  int getKeySize() {
    return _keysize;
  }

  MacAlgo( Mac mac, int macsize ) {
    _mac = mac;
    _macsize = macsize;
  }

  static MacAlgo getAlgo( String algo ) throws Ssh2Exception {
    if ( Env._trace ) log.trace( new StringBuffer( "getAlgo( '" ).append( algo ).append( "' )" ).toString() );
    try {
      // The -96 names use the same full HMAC as their plain forms. Only the recorded size changes,
      // to 12 bytes instead of 20 for SHA-1 or 16 for MD5, and doFinal still returns the full
      // digest.
      if ( algo.equals( "hmac-sha1" ) ) {
        Mac mac = Mac.getInstance( "HmacSHA1" );
        return new MacAlgo_HmacSha1( mac, 20 );
      } else if ( algo.equals( "hmac-sha1-96" ) ) {
        Mac mac = Mac.getInstance( "HmacSHA1" );
        return new MacAlgo_HmacSha1( mac, 12 );
      } else if ( algo.equals( "hmac-md5" ) ) {
        Mac mac = Mac.getInstance( "HmacMD5" );
        return new MacAlgo_HmacMd5( mac, 16 );
      } else if ( algo.equals( "hmac-md5-96" ) ) {
        Mac mac = Mac.getInstance( "HmacMD5" );
        return new MacAlgo_HmacMd5( mac, 12 );
      } else {
        throw new Ssh2Exception( new StringBuffer( "Unsupported MAC Algorithm: " ).append( algo ).toString() );
      }
    } catch ( NoSuchAlgorithmException e ) {
      log.printStackTrace( e );
      throw new Ssh2Exception( e );
    }
  }

  /**
   * Any failure to key the Mac, such as a rejected key, is logged and rethrown as Ssh2Exception.
   */
  void init( byte[] key ) throws Ssh2Exception {
    if ( Env._trace ) log.trace( new StringBuffer( "init(), key: " ).append( key.length ).append( " bytes" ).toString() );
    try {
      SecretKeySpec kSpec = new SecretKeySpec( key, _mac.getAlgorithm() );
      _mac.init( kSpec );
    } catch ( Exception e ) {
      log.printStackTrace( e );
      throw new Ssh2Exception( e );
    }
  }

  /**
   * Under the JCE contract, doFinal leaves the Mac keyed and reset, so the next message needs no
   * new init.
   */
  byte[] doFinal() {
    return _mac.doFinal();
  }

  byte[] doFinal( byte[] input ) {
    return _mac.doFinal( input );
  }

  String getAlgorithm() {
    return _mac.getAlgorithm();
  }

  void reset() {
    _mac.reset();
  }

  void update( byte input ) {
    _mac.update( input );
  }

  void update( byte[] input ) {
    _mac.update( input );
  }

  void update( byte[] input, int off, int len ) {
    _mac.update( input, off, len );
  }

  protected Mac _mac = null;
  protected int _macsize, _keysize;
  private static LogWrapper log = LogWrapper.instance( "MacAlgo" );
}

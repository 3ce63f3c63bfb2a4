/*
 * Sets up Blowfish in CBC mode with a fixed 16-byte key and an 8-byte block and IV. In init it
 * checks the supplied arrays are long enough, then builds the key and IV from their leading bytes.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*package*/ class CipherAlgo_BlowfishCbc
      extends    CipherAlgo
{
   private LogWrapper log;

   CipherAlgo_BlowfishCbc( Cipher ciph )
      throws Ssh2Exception
   {
      super( ciph );
      // getAlgo passes no length for Blowfish, so every instance uses a 16-byte key.
      _keysize = 16;
      _blocksize = 8;
      _ivsize = 8;
      log = LogWrapper.instance( this );

   }  //  ctor()

   void init( int mode, byte[] key, byte[] iv )
      throws Ssh2Exception
   {
      // Any array at least as long as the size passes. A 20-byte key keeps bytes 0 to 15, and an
      // 8-byte IV is used whole.
      if ( key.length < _keysize )
         throw new Ssh2Exception( new StringBuffer( ).append( "key length (" )
                                                    .append( key.length )
                                                    .append( " bytes) is too short; " )
                                                    .append( _keysize )
                                                    .append( " bytes needed by " )
                                                    .append( this )
                                                    .toString() );
      if ( iv.length < _ivsize )
         throw new Ssh2Exception( new StringBuffer( ).append( "IV length (" )
                                                     .append( iv.length )
                                                     .append( " bytes) is too short; " )
                                                     .append( _ivsize )
                                                     .append( " bytes needed by " )
                                                     .append( this )
                                                     .toString() );
      try
      {
         SecretKeySpec kSpec = new SecretKeySpec( key, 0, _keysize, "Blowfish" );
         IvParameterSpec ivSpec = new IvParameterSpec( iv, 0, _ivsize );

         SecretKeyFactory factory = SecretKeyFactory.getInstance( "Blowfish" );
         _key = factory.generateSecret( kSpec );

         // The cipher must reach this point before update is called. Any exception from building
         // the key or initializing the cipher is logged and wrapped in Ssh2Exception.
         _cipher.init( mode, _key, ivSpec );
      }
      catch ( Exception e )
      {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }

   }  //  init()

} /*-- class CipherAlgo_BlowfishCbc ----------------------------------*/

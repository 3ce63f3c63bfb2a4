/*
 * Maps an SSH2 cipher name to a JCE block cipher in CBC mode without padding, wrapped with the
 * key, IV and block sizes that name needs. getAlgo is called first and picks the subclass. The
 * caller then runs init with a mode and key and IV material. Only after init may update encrypt or
 * decrypt data through the shared Cipher. Each subclass sets the sizes and builds the SecretKey in
 * init.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

abstract /*package*/ class CipherAlgo
{
   private static  LogWrapper  log = LogWrapper.instance( "CipherAlgo" );

   protected   Cipher   _cipher;
   protected   int      _keysize;
   protected   int      _ivsize;
   protected   int      _blocksize;
   protected   SecretKey   _key;

   int getKeySize()
   {
      return  _keysize;
   }

   int getBlockSize()
   {
      return  _blocksize;
   }

   int getIvSize()
   {
      return  _ivsize;
   }

   SecretKey getKey()
   {
      return  _key;
   }

   Cipher getCipher()
   {
      return  _cipher;
   }

   /**
    * Only the AES subclass uses this form, passing its key length in bytes; the others set
    * _keysize after the one-argument constructor.
    */
   CipherAlgo( Cipher ciph, int keysize )
      throws Ssh2Exception
   {
      this( ciph );
      _keysize = keysize;
   }

   CipherAlgo( Cipher ciph )
      throws Ssh2Exception
   {
      _cipher = ciph;
   }

   /**
    * Names match exactly and case-sensitively, and an unknown name throws Ssh2Exception. Each call
    * creates a new Cipher.
    */
   public static CipherAlgo getAlgo( String ssh2name )
      throws Ssh2Exception
   {
      try
      {
         if ( ssh2name.equals( "3des-cbc" ) )
         {
            Cipher ciph = Cipher.getInstance( "DESede/CBC/NoPadding" );
            return  new CipherAlgo_DesEdeCbc( ciph );
         }
         else if ( ssh2name.equals( "blowfish-cbc" ) )
         {
            Cipher ciph = Cipher.getInstance( "Blowfish/CBC/NoPadding" );
            return  new CipherAlgo_BlowfishCbc( ciph );
         }
         else if ( ssh2name.equals( "aes128-cbc" ) )
         {
            Cipher ciph = Cipher.getInstance( "AES/CBC/NoPadding" );
            // The AES names share one transformation and differ only in key length: 128/8 = 16,
            // 192/8 = 24 and 256/8 = 32 bytes.
            return  new CipherAlgo_AesCbc( ciph , 128 / 8);
         }
         else if ( ssh2name.equals( "aes192-cbc" ) )
         {
            Cipher ciph = Cipher.getInstance( "AES/CBC/NoPadding" );
            return  new CipherAlgo_AesCbc( ciph , 192 / 8);
         }
         else if ( ssh2name.equals( "aes256-cbc" ) )
         {
            Cipher ciph = Cipher.getInstance( "AES/CBC/NoPadding" );
            return  new CipherAlgo_AesCbc( ciph , 256 / 8);

         }
         else
            throw new Ssh2Exception( new StringBuffer( ).append( "Unsupported cipher: " )
                                                        .append( ssh2name ).toString() );
      }
      catch ( NoSuchAlgorithmException e )
      {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }
      catch ( NoSuchPaddingException e )
      {
         log.printStackTrace( e );
         throw new Ssh2Exception( e );
      }

   }  //  getAlgo()

   abstract void init( int mode, byte[] key, byte[] iv )
      throws Ssh2Exception;

   /**
    * Because there is no padding, the cipher only emits whole blocks. Input shorter than a block
    * returns null, and those bytes are held until later calls complete a block.
    */
   byte[] update( byte[] input )
   {
      return  _cipher.update( input );
   }

   byte[] update( byte input[], int off, int len )
   {
      return  _cipher.update( input, off, len );
   }

   public String toString()
   {
      return  _cipher.getAlgorithm();
   }

} /*-- abstract class CipherAlgo -------------------------------------*/

/*
 * Creates a 2048-bit RSA key pair and writes the private key's PKCS#8 encoding to private.key and
 * the public key's X.509 encoding to public.key in the working directory. It then reads both files
 * back through Signer.readKey and rebuilds the keys to show they round-trip. Each key is printed
 * as its format name and hex encoding, once when written and once when re-read, so the two lines
 * can be compared.
 */
package com.cisco.nm.tools.sgz.v2x;

import com.cisco.nm.util.Str;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class GenKeys
{
    /**
     * Gives the encoding format name, a colon, then the hex of the encoded bytes.
     */
    static String key2str( Key k )
    {
        return k.getFormat() + ":" + Str.toHexString(k.getEncoded());
    }

    private static void writeKey( String fn, Key k )
        throws Exception
    {
        // The file holds just the raw encoded bytes with no header, the form the key specs in
        // genKeys are built from.
        FileOutputStream out = new FileOutputStream(fn);
        try {
            out.write(k.getEncoded());
        }
        catch( IOException ex ) {
            out.close();
            throw ex;
        }
        finally {
            out.close();
        }
        System.out.println("wrote "+fn);
        System.out.println("--> "+key2str(k));
    }

    static void genKeys()
        throws Exception
    {
        System.out.println("generating key pair");
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048, new SecureRandom());
        KeyPair pair = kpg.generateKeyPair();

        writeKey("private.key",pair.getPrivate());
        writeKey("public.key",pair.getPublic());

        KeyFactory kf = KeyFactory.getInstance("RSA");

        System.out.println();
        PrivateKey privateKey =
          kf.generatePrivate
            (new PKCS8EncodedKeySpec
              (Signer.readKey(new FileInputStream("private.key"))
            ));
        System.out.println("re-reading private.key");
        System.out.println("--> "+key2str(privateKey));

        PublicKey publicKey =
          kf.generatePublic
            (new X509EncodedKeySpec
              (Signer.readKey(new FileInputStream("public.key"))
            ));
        
        System.out.println("re-reading public.key");
        System.out.println("--> "+key2str(publicKey));

        // Initialising SHA1withRSA verification checks that the re-read public key is usable with
        // the algorithm Signer uses; an unsuitable key throws here.
        Signature alg = Signature.getInstance("SHA1withRSA");
        alg.initVerify(publicKey);
    }

    public static void main( String args[] )
    {
        try {
            genKeys();
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    public static final Class _Class = GenKeys.class;
}

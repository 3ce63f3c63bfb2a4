/*
 * Signs and verifies byte ranges with SHA1withRSA, using keys stored as classpath resources in the
 * directory of this class's package. The constructor loads only public.key, so a new Signer can
 * verify at once. initSign must be called before signing. Because verify re-initialises the
 * Signature for verification, initSign is needed again before any later signing, as main does on
 * each argument.
 */
package com.cisco.nm.tools.sgz.v2x;

import com.cisco.nm.util.Str;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class Signer
{
    private Signature _algorithm;
    private PrivateKey _privateKey;
    private PublicKey _publicKey;
    private String _prefix;

    public Signer()
        throws Exception
    {
	_algorithm = Signature.getInstance("SHA1withRSA");

        // For a class a.b.C this gives "/a/b/C", and cutting at the last '/' leaves "/a/b"; the
        // leading '/' makes the resource names absolute.
        String prefix = "/"+_Class.getName().replace('.','/');
        int p = prefix.lastIndexOf('/');
        if( p > -1 ) prefix = prefix.substring(0,p);
        _prefix = prefix;

        KeyFactory kf = KeyFactory.getInstance("RSA");

        _publicKey = kf.generatePublic(new X509EncodedKeySpec(readKey(prefix+"/public.key")));
        if( Sgz._Debug ) System.out.println("public key = " + GenKeys.key2str(_publicKey));
    }

    static byte[] readKey( String rn )
        throws Exception
    {
        // Looks the resource up through the Signer class, so it works the same wherever the caller
        // sits.
        return readKey(_Class.getResourceAsStream(rn));
    }

    static byte[] readKey( InputStream inp )
        throws Exception
    {
        // Reads the stream to its end in 4096-byte chunks and closes it, so callers hand the
        // stream over.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while( (n = inp.read(buf)) != -1 ) out.write(buf,0,n);
        inp.close();
        return out.toByteArray();
    }

    /**
     * Reads the private key, which only signing needs; a runtime that verifies has the public key
     * alone.
     */
    void initSign()
        throws Exception
    {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        _privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(readKey(_prefix+"/private.key")));
        if( Sgz._Debug ) System.out.println("private key = " + GenKeys.key2str(_privateKey));
	_algorithm.initSign(_privateKey);
    }

    void update( byte[] data )
        throws Exception
    {
        _algorithm.update(data,0,data.length);
    }

    void update( byte[] data, int offs, int len )
        throws Exception
    {
	_algorithm.update(data,offs,len);
    }

    /**
     * Signs everything passed to update since initSign or the last sign; per the Signature
     * contract the object then stays ready to sign new data.
     */
    byte[] sign()
        throws Exception
    {
	return _algorithm.sign();
    }

    byte[] sign( byte[] data, int offs, int len )
        throws Exception
    {
	_algorithm.update(data,offs,len);
	return _algorithm.sign();
    }

    /**
     * Each call switches the Signature to verification, discarding any signing state.
     */
    public boolean verify( byte[] data, int offs, int len, byte[] signature )
        throws Exception
    {
        _algorithm.initVerify(_publicKey);
        _algorithm.update(data,offs,len);
	return _algorithm.verify(signature);
    }

    @Override
    public String toString()
    {
	return _algorithm == null ? null : _algorithm.toString();
    }

    public static void main( String args[] )
    {
        try {
            Signer s = new Signer();
            for( int i=0; i<args.length; i++ ) {
                String arg = args[i];
                byte[] data = arg.getBytes();
	        System.out.println("\""+arg+"\"");
                s.initSign();
                byte[] signature = s.sign(data,0,data.length);
	        System.out.println("   signature: "+Str.toHexString(signature));
	        System.out.println("   verifying --> "+s.verify(data,0,data.length,signature));
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    public static final Class _Class = Signer.class;
}

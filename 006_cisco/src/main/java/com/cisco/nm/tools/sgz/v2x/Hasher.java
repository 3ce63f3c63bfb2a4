/*
 * Wraps an MD5 MessageDigest: update calls accumulate data, and digest returns the 16-byte hash
 * and resets the digest for the next input. main hashes each argument's bytes in the platform
 * default charset and prints the result in hex.
 */
package com.cisco.nm.tools.sgz.v2x;

import com.cisco.nm.util.Str;

import java.security.MessageDigest;

public class Hasher
{
    MessageDigest _md;

    public Hasher()
        throws Exception
    {
        _md = MessageDigest.getInstance("MD5");
    }

    public void reset()
    {
        _md.reset();
    }

    public void update( byte[] data, int offs, int len )
    {
        _md.update(data,offs,len);
    }

    public void update( byte[] data )
    {
        update(data,0,data.length);
    }

    public byte[] digest()
    {
        return _md.digest();
    }

    /**
     * Hashes one array with a new instance, so it shares no state with other Hasher objects.
     */
    public static byte[] digest( byte[] data )
        throws Exception
    {
        Hasher h = new Hasher();
        h.update(data);
        return h.digest();
    }

    public static void main( String args[] )
    {
        try {
            Hasher h = new Hasher();
            for( int i=0; i<args.length; i++ ) {
                String arg = args[i];
	        System.out.println("\""+arg+"\"");
                h.reset();
                h.update(arg.getBytes());
                byte[] result = h.digest();
	        System.out.println("--> "+Str.toHexString(result));
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
}

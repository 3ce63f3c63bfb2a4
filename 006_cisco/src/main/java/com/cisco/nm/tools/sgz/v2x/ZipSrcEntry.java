package com.cisco.nm.tools.sgz.v2x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * An entry of a jar or zip file. Its bytes are copied at once, because the zip stream is
 * closed before the entries are read.
 */
class ZipSrcEntry
    extends SrcEntry
{
    private byte[] _data;

    ZipSrcEntry( String name, ZipInputStream zinp )
        throws IOException
    {
        super(name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for(;;) {
            int n = zinp.read(buf);
            if( n < 0 )
                break;
            baos.write(buf,0,n);
        }
        _data = baos.toByteArray();
    }

    InputStream getInputStream()
    {
        return new ByteArrayInputStream(_data);
    }
}

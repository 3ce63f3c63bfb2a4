/*
 * Supplies an archive entry's contents from a file on disk: each getInputStream call opens a new
 * FileInputStream on the stored file, which the caller has to close.
 */
package com.cisco.nm.tools.sgz.v2x;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An entry read from a file.
 */
class FileSrcEntry
    extends SrcEntry
{
    private File _file;

    FileSrcEntry( String name, File file )
    {
        super(name);
        _file = file;
    }

    InputStream getInputStream()
        throws IOException
    {
        return new FileInputStream(_file);
    }
}

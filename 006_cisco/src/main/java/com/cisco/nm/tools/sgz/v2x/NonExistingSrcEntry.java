package com.cisco.nm.tools.sgz.v2x;

import java.io.InputStream;

/**
 * An entry named by the sort key file for which no file exists; it is archived without data.
 */
class NonExistingSrcEntry
    extends SrcEntry
{
    NonExistingSrcEntry( String name )
    {
        super(name);
    }

    InputStream getInputStream()
    {
        return null;
    }
}

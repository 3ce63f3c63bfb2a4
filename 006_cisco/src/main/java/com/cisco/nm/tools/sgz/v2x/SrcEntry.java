package com.cisco.nm.tools.sgz.v2x;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of one archive entry. The name is also the sort key.
 */
abstract class SrcEntry
{
    String _name;
    boolean _isExcluded = false;

    SrcEntry( String name )
    {
        _name = name;
    }

    String getName()
    {
        return _name;
    }

    /**
     * The entry's contents, or null for an entry without data.
     */
    abstract InputStream getInputStream()
        throws IOException;

    @Override
    public String toString()
    {
        return _name;
    }
}

/*
 * Declares sequential reading of named archive elements: advance to the next name, then read its
 * data, status and size.
 */
package com.cisco.cpnm.boot.internal;

import java.io.IOException;

public interface ArchiveReader
{
    public String getNextElement()
        throws IOException;

    public byte[] getElementData()
        throws IOException;

    public int getElementStatus()
        throws IOException;

    public int getElementSize();

    public void close()
        throws IOException;
}

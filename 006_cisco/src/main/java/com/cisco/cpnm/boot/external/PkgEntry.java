/*
 * Holds a settable and retrievable File for a package entry.
 */
package com.cisco.cpnm.boot.external;

import java.io.File;

public interface PkgEntry
{
    public void setFile(File file);

    public File getFile();
}

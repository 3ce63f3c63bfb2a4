/*
 * Treats the install codebase as a local directory, opening version.xml under the codebase URL's
 * path with the file protocol.
 */
package com.cisco.cpnm.boot.internal;

import java.io.InputStream;
import java.net.URL;

public class CSIContext extends InstallContext
{
    private URL versionFile = null;

    public CSIContext(URL codebase)
    {
        super(codebase);
    }

    public boolean isLocal()
    {
        return true;
    }

    public InputStream getVersionFileStream()
    {
        InputStream stream = null;

        try {
            versionFile = new URL("file", null, codebase.getFile() +
                                  "/version.xml");
            stream = versionFile.openStream();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when opening fails; the stack trace is printed instead.
        return stream;
    }
}

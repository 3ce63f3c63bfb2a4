package com.cisco.cpnm.boot.internal;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * <p>InstallContext subclass for jar files.
 * Maintains the mechanism for referring to the file separately from its filesystem
 * path.</p>
 */
public class CNAJarContext extends InstallContext {

    protected File jarFile = null;

    public CNAJarContext( URL codebase, File jarFile ) {
	super( codebase );
	this.jarFile = jarFile;
    }

    public File getJarFile( ) {
        return jarFile;
    }

    /**
     * Get a stream to read the JAR file's version file.
     */
    public InputStream getVersionFileStream( ) {
	InputStream stream = null;
	try {
	    // Reads version.xml inside the codebase directory.
	    URL versionFile = new URL( "file", null, codebase.getFile() + "/version.xml" );
	    stream = versionFile.openStream();
	} catch ( Exception ex ) {
	    // Any failure is logged and null is returned, so callers must check for null.
	    BootDebug.printStackTrace( ex );
	}
	return stream;
    }
};

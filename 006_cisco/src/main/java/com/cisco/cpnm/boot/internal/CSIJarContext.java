package com.cisco.cpnm.boot.internal;

import java.io.File;
import java.net.URL;

/**
 * Install context for getting components and version
 * information from the CSI repository.  The CSI repository
 * is implemented as a jar file.
 */
public class CSIJarContext extends CSIContext {

    protected File jarFile = null;
    
    /** class constructor */
    public CSIJarContext(URL codebase, CSIProperties csi) {
	super(codebase, csi);
	// BootstrapApplet builds this only after isValid(), which for version 2 requires the archive
	// path to be non-null and to exist.
	jarFile = new File(csi.getArchivePath());
    }
    
    /** Returns the jar file where the components live */
    public File getJarFile() {
	return jarFile;
    }
}

/*
 * Holds a filesystem URL and an input stream for a container; the URL can be set and read, the
 * stream only read.
 */
package com.cisco.cpnm.boot.internal;

import java.io.InputStream;
import java.net.URL;

public class ContainerFile {

	protected URL filesystem;

	protected InputStream stream;

	public URL getFilesystem() {
		return filesystem;
	}

	public void setFilesystem(URL filesystem) {
		this.filesystem = filesystem;
	}
	
	public InputStream getStream() {
		return stream;
	}

}

/*
 * Turns a resource URL back into a name and opens that name through the owning class loader.
 */
package com.cisco.cpnm.boot.internal.ccl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens connections to resources of a BypassClassLoader.
 * 
 */
class BypassUrlStreamHandler extends URLStreamHandler {

    private BypassClassLoader classLoader;
     
    BypassUrlStreamHandler(BypassClassLoader classLoader) {
        this.classLoader = classLoader;
    }
    
    protected URLConnection openConnection(URL url) throws IOException {
        String resource = url.getFile();
        // Removes a single leading slash so the name passed to getStream matches the relative form
        // used by getResource.
        if (resource.startsWith("/")) {
            resource = resource.substring(1);
        }
        InputStream stream = classLoader.getStream(resource);
        // A missing resource fails here when the connection is opened, not when the URL is made.
        if (stream == null) throw new IOException("Unable to open " + url);
        return new BypassUrlConnection(url, stream);
    }
}

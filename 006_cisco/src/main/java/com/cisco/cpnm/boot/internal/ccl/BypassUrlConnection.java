package com.cisco.cpnm.boot.internal.ccl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Minimal connection serving a BypassClassLoader resource stream;
 * only getInputStream and getContentType do real work.
 * 
 */
class BypassUrlConnection extends URLConnection {
    
    private InputStream inputStream;
      
    /**
     * The stream is opened by the handler before construction, so connect has nothing to do.
     */
    BypassUrlConnection(URL url, InputStream inputStream) {
        super(url);
        this.inputStream = inputStream;
    }
        
    /* (non-Javadoc)
     * Guess the mime type based on the File
     */        
    public String getContentType() {
        
        // Returns null when the name's extension has no known type.
        String file = url.getFile();
        
        // Guess a type
        String contentType = guessContentTypeFromName(file); 

        return contentType;
    }
    
    public void connect() throws IOException {
        // no need
    }
    
    public InputStream getInputStream() throws IOException {
         // Every call returns the same stream instance.
         return inputStream;
    }
}

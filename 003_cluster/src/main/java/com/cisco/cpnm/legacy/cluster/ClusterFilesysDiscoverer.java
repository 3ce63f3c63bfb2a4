package com.cisco.cpnm.legacy.cluster;

import com.cisco.cpnm.boot.external.MemberFilesysDiscoverer;

import java.net.MalformedURLException;
import java.net.URL;

public class ClusterFilesysDiscoverer implements MemberFilesysDiscoverer {
    private URL visitedFilesystem;

    /**
     * Must run before discover, which dereferences visitedFilesystem.
     */
    public void init(URL root, URL visitedFilesystem) {
        this.visitedFilesystem = visitedFilesystem;
    }

    public URL[] discover() {
        // Already inside a member filesystem: nothing further to discover
        if (this.visitedFilesystem.toString().matches(".*/es\\d+(/.*)?")) { return null; }
        // Member filesystems are es0/ through es15/ relative to the visited one
        URL[] result = new URL[16];
        for (int i = 0; i < 16; i++) {
            try {
                // Resolved against visitedFilesystem, so without a trailing slash its last path
                // segment is replaced.
                result[i] = new URL(this.visitedFilesystem, new StringBuffer().append("es").append(i).append("/").toString());
            } catch (MalformedURLException e) {
                // On failure this slot stays null in the returned array.
                e.printStackTrace();
            }
        }
        return result;
    }
}

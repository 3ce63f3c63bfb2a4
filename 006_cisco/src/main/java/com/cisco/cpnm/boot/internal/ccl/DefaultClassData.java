/*
 * Holds the given array reference without copying it, so the caller and the loader share the same
 * bytes.
 */
package com.cisco.cpnm.boot.internal.ccl;

public class DefaultClassData implements ClassData {

    private byte[] contents;
    private boolean isSigned;
        
    public DefaultClassData(byte[] contents, boolean isSigned) {
        this.contents = contents;
        this.isSigned = isSigned;
    }

    public byte[] getContents() {
        return contents;
    }

    public boolean isSigned() {
        return isSigned;
    }
}

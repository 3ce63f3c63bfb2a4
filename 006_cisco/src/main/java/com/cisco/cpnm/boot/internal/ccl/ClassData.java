/*
 * Class bytes plus a signed flag, which selects the protection domain.
 */
package com.cisco.cpnm.boot.internal.ccl;

public interface ClassData {

    byte[] getContents();
    boolean isSigned();

}

/*
 * Install context for a codebase URL whose isLocal check always reports false.
 */
package com.cisco.cpnm.boot.internal;

import java.net.URL;

public class SwitchContext extends InstallContext  {

    public SwitchContext(URL codebase) {
        super(codebase);
    }

    public boolean isLocal() {
        return false;
    }
}

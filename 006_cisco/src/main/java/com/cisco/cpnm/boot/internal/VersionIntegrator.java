package com.cisco.cpnm.boot.internal;

/**
 * Takes a version file together with the component database that accepted it.
 */
public interface VersionIntegrator {

    void integrateFile(VersionFile vf, ComponentDb compDb);
}

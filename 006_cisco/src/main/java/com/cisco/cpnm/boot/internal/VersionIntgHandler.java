package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.jobq.JobHandler;

/**
 * Job handler that registers a VersionFile with the component database and passes it to the
 * integrator only when addVersionFile returns true.
 */
class VersionIntgHandler implements JobHandler {

    private ComponentDb compDb;
    private VersionIntegrator integrator;

    VersionIntgHandler(ComponentDb compDb, VersionIntegrator integrator) {
        this.compDb = compDb;
        this.integrator = integrator;
    }

    public void process(Object data, boolean waitForCompletion) {
        // data must be a VersionFile; anything else throws ClassCastException.
        VersionFile versionFile = (VersionFile)data;
        boolean integrate = compDb.addVersionFile(versionFile);

        if (integrate) {
            integrator.integrateFile(versionFile, compDb);
        }
    }
}

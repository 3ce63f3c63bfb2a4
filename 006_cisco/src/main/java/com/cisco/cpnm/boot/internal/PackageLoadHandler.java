/*
 * Job handler that treats each job's data as a Package and loads it.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.jobq.JobHandler;

class PackageLoadHandler implements JobHandler {

    public void process(Object data, boolean waitForCompletion) {
	// Data of any other type makes this cast throw ClassCastException.
	Package pkg = (Package) data;
	pkg.load();
    }

}

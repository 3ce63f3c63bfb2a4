/*
 * Implements the delivery progress callbacks by writing only debug log lines, for the command
 * being delivered and for the index reported as delivered, and only when Env._dbg is set.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * Deliver progress listener that only logs the progress it is told about.
 */
class DummyDeliverProgress implements DeliverProgressIf {

    LogWrapper log = LogWrapper.instance(this);
	public void delivering(String cmd) {
		if (Env._dbg) {
			log.debug(new StringBuffer("Delivering cmd: '").
				append(cmd).append("'").toString());
		}
	}

	public void delivered(int idx) {
		if (Env._dbg) {
			log.debug(new StringBuffer("DummyDeliverProgress.delivered(idx==").
				append(idx).append(")").toString());
		}
	}

	public static void println(Object o) {
		System.out.println(o);
	}
}

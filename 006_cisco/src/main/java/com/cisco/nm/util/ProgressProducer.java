/*
 * Simulates work on a thread: after one second it declares 0 to 19 steps, reports each after a 500
 * to 999 ms pause, then exits the progress.
 */
package com.cisco.nm.util;

import java.util.Random;

class ProgressProducer extends Thread {
    public ProgressIf _progr;
    private final Random _rnd;
  
    ProgressProducer(ProgressIf progr, Random random) {
	_rnd = random;
	_progr = progr;
    }

    public void run() {
	try {
	Thread.sleep(1000L);
	int n = _rnd.nextInt(20);
	_progr.init(n);
	_progr.start();
	for (int i=0; i<n; i++) {
	    Thread.sleep(500+_rnd.nextInt(500));
	    _progr.next();
	}
	_progr.exit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}

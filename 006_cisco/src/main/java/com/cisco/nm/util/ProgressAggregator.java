/*
 * Hands out child progress objects that each hold a reference back to this aggregator, kept in
 * creation order so their active flags can be counted. The main method is a demo that, for each
 * integer argument, starts that many ProgressProducer threads over one aggregator.
 */
package com.cisco.nm.util;

import java.util.Random;

public class ProgressAggregator {
    ProgressIf _progressReceiver;
    AggregatingChildProgress _children[] = new AggregatingChildProgress[0];
    boolean _isClear;
    int _initFutureStepSum;
    
    public ProgressAggregator(ProgressIf progressReceiver) {
	_progressReceiver = progressReceiver;
    }
    
    public void setInitFutureStepSum(int v) { _initFutureStepSum = v; }
    
    public ProgressIf createChildProgress(String key) {
	// Grows the array by exactly one per call, so n children cost n(n-1)/2 copied references; keys
	// are not checked for duplicates.
	AggregatingChildProgress[] tchildren =
	    new AggregatingChildProgress[_children.length+1];
	System.arraycopy(_children, 0, tchildren, 0, _children.length);
	_children = tchildren;
	AggregatingChildProgress child =
	    new AggregatingChildProgress(key, this);
	_children[_children.length-1] = child;
	return child;
    }
    
    int nofActiveChildren() {
	int sum = 0;
	int n = _children.length;
	for (int i=0; i<n; i++) {
	    if (_children[i]._progressIsActive) {
		sum ++;
	    }
	}
	return sum;
    }
    
    public static void main(String args[]) {
	Random _rnd = new Random();
	try {
	    for (int i=0; i<args.length; i++) {
		String arg = args[i];
		int nofChildren = 0;
		try {
		    nofChildren = Integer.parseInt(arg);
		} catch (NumberFormatException nfex) {
		    // Non-integer arguments are skipped, and the started threads are never joined.
		    continue;
		}
		ProgressAggregator agg =
		    new ProgressAggregator(new DefaultProgress());
		for (int j=0; j<nofChildren; j++) {
		    new ProgressProducer(
			agg.createChildProgress(new StringBuffer("#").append(j).toString()), _rnd)
			.start();
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }
}

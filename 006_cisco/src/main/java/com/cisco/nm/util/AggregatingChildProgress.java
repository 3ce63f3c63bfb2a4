/*
 * Funnels the progress calls of several child tasks into one receiver owned by a
 * ProgressAggregator. Every method locks the aggregator, updates this child's own state and the
 * aggregator's clear flag, then forwards to the receiver. The children's init totals are summed so
 * the receiver sees one combined total. Start and exit are forwarded only when the aggregator
 * reports no active children, so overlapping children produce a single start and a single exit on
 * the receiver. Every call except clear marks the aggregator as no longer clear.
 */
package com.cisco.nm.util;

//------------------------------------------------------------------------------------------
//AggregatingChildProgress
//------------------------------------------------------------------------------------------
/**
 * A child progress, created with a call to {@link com.cisco.nm.util.ProgressAggregator#createChildProgress}.
 * Don't create this class directly.
 */
public class AggregatingChildProgress implements ProgressIf {

    // --------------------------------------------------------------------------------
    // Data
    // --------------------------------------------------------------------------------
    String _key;
    /**
     * Shared by all children of one aggregator. Its flags and receiver are changed from here while
     * holding its lock, so the children update it one at a time.
     */
    ProgressAggregator _aggregator;
    /**
     * Last total this child announced through init. It stays 0 until then, so a child that never
     * calls init adds nothing to the combined total.
     */
    long _lastFutureStep = 0;
    /**
     * Set by start and by both next methods, and cleared by exit.
     */
    boolean _progressIsActive;

    // ================================================================================
    //
    // Functions
    //
    // ================================================================================
    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------
    AggregatingChildProgress(String key, ProgressAggregator aggregator) {
        _key = key;
        _aggregator = aggregator;
    }

    // ------------------------------------------------------------------------------
    // init
    // ------------------------------------------------------------------------------
    public void init(long futureStep) {
        synchronized (_aggregator) {
            _lastFutureStep = futureStep;
            long futureStepSum = 0;
            // The sum covers every child in the aggregator's array and uses each child's latest
            // init value. For example, children at 10 and 30 give 40.
            int n = _aggregator._children.length;
            for (int i = 0; i < n; i++) {
                futureStepSum += _aggregator._children[i]._lastFutureStep;
            }
            _aggregator._isClear = false;
            // The receiver is re-initialised with the larger of the aggregator's
            // _initFutureStepSum and the sum. With _initFutureStepSum at 50, the 40 above is
            // reported as 50, while a later sum of 70 is reported as 70.
            _aggregator._progressReceiver.init(Math.max(_aggregator._initFutureStepSum, futureStepSum));
        }
    }


    // ------------------------------------------------------------------------------
    // clear
    // ------------------------------------------------------------------------------
    public void clear() {
        synchronized (_aggregator) {
            // Only the first clear after other activity reaches the receiver. Repeated clears from
            // several children are dropped until some later call resets the flag.
            if (!_aggregator._isClear) {
                _aggregator._isClear = true;
                _aggregator._progressReceiver.clear();
            }
        }
    }


    // ------------------------------------------------------------------------------
    // start
    // ------------------------------------------------------------------------------
    public void start() {
        synchronized (_aggregator) {
            // This check runs before this child marks itself active. So only a start that arrives
            // while the aggregator counts no active children starts the receiver, and later
            // children join silently.
            if (_aggregator.nofActiveChildren() == 0) {
                _aggregator._progressReceiver.start();
            }
            _progressIsActive = true;
            _aggregator._isClear = false;
        }
    }


    // ------------------------------------------------------------------------------
    // expectTimeout
    // ------------------------------------------------------------------------------
    public void expectTimeout(long msecs) {
        synchronized (_aggregator) {
            _aggregator._isClear = false;
            _aggregator._progressReceiver.expectTimeout(msecs);
        }
    }


    // ------------------------------------------------------------------------------
    // next
    // ------------------------------------------------------------------------------
    public void next(long thisStep) {
        synchronized (_aggregator) {
            // A step also marks the child active even without a start, but the receiver is not
            // started here.
            _progressIsActive = true;
            _aggregator._isClear = false;
            _aggregator._progressReceiver.next(thisStep);
        }
    }


    // ------------------------------------------------------------------------------
    // next
    // ------------------------------------------------------------------------------
    public void next() {
        synchronized (_aggregator) {
            _progressIsActive = true;
            _aggregator._isClear = false;
            _aggregator._progressReceiver.next();
        }
    }


    // ------------------------------------------------------------------------------
    // exit
    // ------------------------------------------------------------------------------
    public void exit() {
        synchronized (_aggregator) {
            // The flag is cleared before the count is taken, so the receiver exits only when this
            // was the last child the aggregator still counts as active.
            _progressIsActive = false;
            if (_aggregator.nofActiveChildren() == 0) {
                _aggregator._progressReceiver.exit();
            }
            _aggregator._isClear = false;
        }
    }


    // ------------------------------------------------------------------------------
    // info
    // ------------------------------------------------------------------------------
    public void info(String msg) {
        synchronized (_aggregator) {
            _aggregator._isClear = false;
            // A receiver that accepts keyed messages is given this child's key with the message.
            // Any other receiver gets the bare message.
            if (_aggregator._progressReceiver instanceof MultiInfoProgressIf) {
                ((MultiInfoProgressIf)_aggregator._progressReceiver).info(_key, msg);
            } else {
                _aggregator._progressReceiver.info(msg);
            }
        }
    }

}

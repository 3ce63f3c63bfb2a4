/*
 * Implements ProgressIf by logging each call at level 2 through Log, with a "Progress." prefix,
 * while keeping a running step count against the total given to init. Step calls also log that
 * count as a percentage of the total. setQuiet suppresses the logging but not the counting, and it
 * returns the instance so it can be chained after construction.
 */
package com.cisco.nm.util;

//------------------------------------------------------------------------------------------
//DefaultProgress
//------------------------------------------------------------------------------------------
    /**
     * An Progress implementation which simply logs method activity.
     * To be used only for quick analyses.
     */
    public class DefaultProgress implements ProgressIf {

        /**
         * Steps reported since the last start. Start zeroes it but init does not, so steps counted
         * before a re-init still count against the new total.
         */
        private long    _stepSum;
        /**
         * Total from the latest init, 0 until init is called.
         */
        private long    _futureStep;
        /**
         * When true, println drops messages, but all state updates still happen.
         */
        private boolean _quiet;

        // ----------------------------------------------------------------------
        // setQuiet
        // ----------------------------------------------------------------------
        /**
         * Turn message logging off (or back on).
         */
        public DefaultProgress setQuiet(boolean f) {
            _quiet = f;
            return this;
        }
        /**
         * Every logging call in this class goes through here, so quiet mode covers all of them.
         */
        private void println(String s) {
            if (!_quiet) {
                Log.println(2, s);
            }
        }

        // ----------------------------------------------------------------------
        // Functions
        // ----------------------------------------------------------------------

        // ----------------------------------------------------------------------
        // init
        // ----------------------------------------------------------------------
        public void init(long futureStep) {
            println("Progress.init(" + futureStep + ")");
            _futureStep = futureStep;
        }

        // ----------------------------------------------------------------------
        // clear
        // ----------------------------------------------------------------------
        public void clear() {
            println("Progress.clear()");
        }


        // ----------------------------------------------------------------------
        // start
        // ----------------------------------------------------------------------
        public void start() {
            println("Progress.start()");
            // Resetting here lets the same instance be started again for a new run without calling
            // init again.
            _stepSum = 0;
        }

        // ----------------------------------------------------------------------
        // expectTimeout
        // ----------------------------------------------------------------------
        public void expectTimeout(long msecs) {
            println("Progress.expect(" + msecs + ")");
        }

        // ----------------------------------------------------------------------
        // next
        // ----------------------------------------------------------------------
        public void next(long thisStep) {
            _stepSum += thisStep;
            // percentage() is evaluated even when quiet.
            println("Progress.next(" + thisStep + ") --> " + percentage());
        }

        // ----------------------------------------------------------------------
        // next
        // ----------------------------------------------------------------------
        public void next() {
            // Counts exactly one step, the same as next(1).
            _stepSum += 1;
            println("Progress.next() --> " + percentage());
        }


        // ----------------------------------------------------------------------
        // exit
        // ----------------------------------------------------------------------
        public void exit() {
            println("Progress.exit()");
        }


        // ----------------------------------------------------------------------
        // info
        // ----------------------------------------------------------------------
        public void info(String msg) {
            println("Progress.into(" + msg + ")");
        }

        // ----------------------------------------------------------------------
        // percentage
        // ----------------------------------------------------------------------
        private String percentage() {
            // Integer division truncates; for example, 3 steps of 8 give 300 / 8 = 37%. A
            // _futureStep of 0, as before init, gives an unknown percentage.
            if (_futureStep == 0) {
                return "?%";
            }
            // The product is computed as a long before dividing, and steps beyond the total are
            // not capped: 10 steps of 8 give 1000 / 8 = 125%.
            return  ((int)(_stepSum * 100 / _futureStep)) + "%";
        }


    }

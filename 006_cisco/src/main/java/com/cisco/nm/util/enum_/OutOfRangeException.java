package com.cisco.nm.util.enum_;

/**
 * Extension of RuntimeException to report an attempt to set a value outside of
 * the valid range for a ranged-type.
 */
public class OutOfRangeException extends RuntimeException {
    /**
     * Unchecked, so callers of setValue need not declare or catch it.
     */
    public OutOfRangeException() {
        super();
    }

    public OutOfRangeException(String s) {
        super(s);
    }
}

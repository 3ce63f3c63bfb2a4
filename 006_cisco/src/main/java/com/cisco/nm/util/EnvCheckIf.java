package com.cisco.nm.util;

/**
 * Checks the values of an Env after they have been loaded.
 */
public interface EnvCheckIf {
    /**
     * Throws if the loaded values don't fit together.
     */
    void semanticCheck() throws Exception;
}

package com.cisco.nm.util;

/**
 * A progress that takes messages from several sources, told apart by key.
 */
public interface MultiInfoProgressIf extends ProgressIf {
    void info(String key, String msg);
}

package com.cisco.nm.util;

/**
 * A source of named parameters, such as an applet's or a Properties object.
 */
public interface ParamProducerIf {
    /**
     * Returns the parameter's value, or null if there is none.
     */
    String getParam(String name);
}

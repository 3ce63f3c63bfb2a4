package com.cisco.nm.util;

/**
 * The settings of the util classes. dice.Env switches them on from its own debug and
 * traceResourceLoading settings.
 */
public class UtilEnv extends Env {

    public static boolean debug = false;
    public static String debug_DESCR = "show debugging messages of the util classes";

    public static boolean verbose = false;
    public static String verbose_DESCR = "show messages of the util classes";
}

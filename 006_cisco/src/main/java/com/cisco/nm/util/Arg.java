package com.cisco.nm.util;

/**
 * One Env variable as handed out by Env.getArgs and taken back by Env.setArgs.
 */
public class Arg {
    public String _var;
    public String _descr;
    public Object _value;

    public Arg(String var, String descr, Object value) {
        _var = var;
        _descr = descr;
        _value = value;
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * The result of one byte in the NAM stream filter: the next state and the bytes to pass on, if
 * any.
 */
class NAMStreamFilterTransition
{
    NAMStreamFilterState _next;
    byte[] _out;

    NAMStreamFilterTransition(NAMStreamFilterState next, byte[] out)
    {
        _next = next;
        _out = out;
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * Marks ops that read or set a session value without changing the device's state, so
 * SessionContext runs them without reconnecting or levelling the op stacks first.
 */
interface OpAccessor
{
}

package com.cisco.nm.lib.scope;

/** Particle
// Base class of the parsed parts of a command's output.
*/

public abstract class Particle
{
}

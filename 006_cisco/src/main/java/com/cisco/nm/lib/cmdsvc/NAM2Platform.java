package com.cisco.nm.lib.cmdsvc;

/**
 * A network analysis module with the second version of its software.
 */
class NAM2Platform extends NAMPlatform
{
    NAM2Platform()
    {
        super(Env._NAM2Platform);
        _version = "NAM application image version: 2.";
        register(this);
    }

    public String toString()
    {
        return Env._NAM2Platform_Desc;
    }
}

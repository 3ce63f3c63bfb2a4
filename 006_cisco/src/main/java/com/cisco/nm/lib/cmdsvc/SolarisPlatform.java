package com.cisco.nm.lib.cmdsvc;

/**
 * A Solaris host's shell, handled as a Linux one; uname -s names it SunOS.
 */
class SolarisPlatform extends LinuxPlatform
{
    SolarisPlatform()
    {
        super(Env._SolarisPlatform);
        _unameSys = "SunOS";
        register(this);
    }

    public String toString()
    {
        return Env._SolarisPlatform_Desc;
    }
}

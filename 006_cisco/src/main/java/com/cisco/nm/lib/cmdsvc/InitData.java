package com.cisco.nm.lib.cmdsvc;

import java.net.InetAddress;

/**
 * What a CmdSvc connects to. Engine keys its sessions by it, so equals() and hashCode() look only
 * at protocol, address, port and platform: the timeouts may change while it is a key.
 */
class InitData implements Cloneable
{
    Protocol _protocol;
    InetAddress _ip;
    int _port;
    Platform _platform;
    /**
     * Null until setInitialTransportTimeout() is called.
     */
    Integer _transportTimeoutMillis;
    boolean _forceTimeout;

    //--------------------------------------------------------------------------
    public Object clone()
    {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    //--------------------------------------------------------------------------
    public boolean equals(Object o)
    {
        if (!(o instanceof InitData)) return false;
        InitData d = (InitData)o;
        return _protocol == d._protocol && _port == d._port && _platform == d._platform
            && (_ip == null ? d._ip == null : _ip.equals(d._ip));
    }

    //--------------------------------------------------------------------------
    public int hashCode()
    {
        return (_ip == null ? 0 : _ip.hashCode()) ^ _port;
    }
}

/*
 * Builds the global request named cancel-tcpip-forward. Its encoding is laid out like the
 * forwarding request: the shared header from preEncode, then the bind address string and the
 * uint32 port.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * 
 * 
 * byte      SSH_MSG_GLOBAL_REQUEST
 * string    "cancel-tcpip-forward"
 * boolean   want reply
 * string    address_to_bind
 * uint32    port number to bind
 */
public class MsgGlobalReq_TcpIpFwdCancel extends MsgGlobalReq implements MsgEncodeIf
{
    String                              _bindIp;
    UInt32                              _bindPort;
    
    private LogWrapper                  log                     = LogWrapper.instance ( this );

    
    MsgGlobalReq_TcpIpFwdCancel() {
        super("cancel-tcpip-forward");
    }
    
    public MsgGlobalReq_TcpIpFwdCancel ( String bindIp, int bindPort ) {
        this();
        _bindIp = bindIp;
        _bindPort = new UInt32 ( bindPort );
        
    }
    
    public byte[] encode() throws Ssh2Exception
    {
        Buffer buf = Buffer.checkout();
        preEncode(buf);
        buf.put ( _bindIp );
        buf.put ( _bindPort );
        
        // getBytes copies the bytes out before checkin hands the Buffer back, so the returned
        // array does not rely on the buffer afterwards.
        byte[] ba = buf.getBytes();
        Buffer.checkin(buf);
        return ba;
    }
    
    public String toString()
    {
        return super.toString()
            + ", bind IP: " + _bindIp
            + ", bind port: " + _bindPort;
    }

}

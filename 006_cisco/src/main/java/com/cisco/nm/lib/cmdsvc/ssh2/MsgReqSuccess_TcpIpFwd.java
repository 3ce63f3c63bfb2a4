/*
 * Parses a global-request success reply whose body is a single uint32, the port the peer bound.
 * The private Buffer constructor checks the type byte and then reads that port. parseMsg wraps it
 * with logging, and MsgReqSuccess keeps one static instance of this class to parse every success
 * reply.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class MsgReqSuccess_TcpIpFwd extends MsgReqSuccess
{
    UInt32                      _boundPort;
    
    private LogWrapper          log                 = LogWrapper.instance ( this );

    
    MsgReqSuccess_TcpIpFwd() { super(); }
    
    private MsgReqSuccess_TcpIpFwd ( Buffer buf ) throws Ssh2Exception
    {
        this();
        MsgType t = MsgType.get( buf.nextByte() );
        if ( t != MsgType.SSH_MSG_REQUEST_SUCCESS )
            throw new Ssh2Exception ( "MsgChan_ReqSuccess() received " + t );
        
        _boundPort = buf.nextUInt32();
    }
    
    public Msg parseMsg(Buffer payload) throws Ssh2Exception 
    {
        if ( Env._trace ) log.trace();
        MsgReqSuccess_TcpIpFwd msg = new MsgReqSuccess_TcpIpFwd ( payload );
        if ( Env._dbg ) log.debug ( msg );
        return msg;
    }

    
    public String toString() 
    {
        return super.toString() + ", bound port: " + _boundPort;
    }
}

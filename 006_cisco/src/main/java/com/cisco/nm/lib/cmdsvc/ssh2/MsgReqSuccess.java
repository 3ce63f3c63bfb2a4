/*
 * Parses the reply sent when a global request succeeds. parseMsg checks the type byte, rewinds,
 * and hands the payload to a shared MsgReqSuccess_TcpIpFwd instance. As a result, every success
 * reply is read in the tcpip-forward form.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

public class MsgReqSuccess extends Msg implements MsgParseIf
{
    private LogWrapper          log             = LogWrapper.instance ( this );

    
    MsgReqSuccess() {
        super ( MsgType.SSH_MSG_REQUEST_SUCCESS );
    }

    public Msg parseMsg(Buffer payload) throws Ssh2Exception
    {
        if ( Env._trace ) log.trace();
        
        payload.mark();
        MsgType t = MsgType.get ( payload.nextByte() );
        if ( t != MsgType.SSH_MSG_REQUEST_SUCCESS )
            throw new Ssh2Exception ( "MsgReqSuccess() received " + t );
        // The reset rewinds to the mark so the delegate reads the type byte again itself, and the
        // start is then marked again.
        payload.reset();
        payload.mark();
        Msg msg = null;
        
        try { msg = MsgReqSuccess.TcpIpFwd.parse ( payload ); }
        catch ( Ssh2Exception ex ) {
            // When the delegate fails, the payload is dumped in hex if error logging is on. The
            // exception is passed on to the caller in either case.
            if ( Env._err ) {
                log.printStackTrace(ex);
                log.error ( "SSH_MSG_REQUEST_SUCCESS has unknown contents:\n" +
                            StrUtil.toHexString ( payload.getBytes(), 18 ) );
            }
            throw ex;
        }
            
        if ( Env._dbg )
            log.debug ( msg );
        return msg;
    }
    
    private static MsgReqSuccess_TcpIpFwd          TcpIpFwd        = new MsgReqSuccess_TcpIpFwd();
}

/*
 * Base for outgoing SSH global requests. preEncode writes the shared header into a Buffer: the
 * type byte, the request name and the want-reply flag. Each subclass calls it before appending its
 * own fields in encode.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * 
 * 
 * byte      SSH_MSG_GLOBAL_REQUEST
 * string    request name
 * boolean   want reply
 *
 */
public abstract class MsgGlobalReq extends Msg implements MsgEncodeIf
{
    String                              _name;
    /**
     * Sent as the want-reply flag. It is true unless setVerify(false) is called before encoding.
     */
    boolean                             _verify                 = true;
    
    private LogWrapper                  log                     = LogWrapper.instance ( this );

    
    MsgGlobalReq() {
        super ( MsgType.SSH_MSG_GLOBAL_REQUEST );
    }
    
    MsgGlobalReq ( String requestName ) {
        this ();
        _name = requestName;
    }
    
    public void setVerify ( boolean verify ) {_verify = verify;}
    
    void preEncode(Buffer buf) throws Ssh2Exception
    {
        buf.put ( _type );
        buf.put ( _name );
        buf.put ( _verify );
    }
    
    public String toString() 
    {
        return super.toString() + ", request name: " + "'" + _name + "'";
    }

}

package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_USERAUTH_REQUEST
 * string    user name
 * string    service name
 * string    "none"
 */
class MsgAuthReq_None extends MsgAuthReq
{
  MsgAuthReq_None( Ssh2String username, String service ) {
    super( username, service, "none" );
  }

  public byte[] encode() throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    preEncode( buf );
    byte[] ba = buf.getBytes();
    Buffer.checkin( buf );
    return ba;
  }
}

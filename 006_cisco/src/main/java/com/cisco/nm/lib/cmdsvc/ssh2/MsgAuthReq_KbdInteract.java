package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_USERAUTH_REQUEST
 * string    user name
 * string    service name
 * string    "keyboard-interactive"
 * string    language tag
 * string    submethods
 */
class MsgAuthReq_KbdInteract extends MsgAuthReq
{
  MsgAuthReq_KbdInteract( Ssh2String username, String service, Ssh2String submethods ) {
    super( username, service, AuthMethod.KbdInteract_Str );
    _submethods = submethods;
  }

  public byte[] encode() throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    preEncode( buf );
    buf.put( "" );
    buf.put( _submethods == null ? new Ssh2String() : _submethods );
    byte[] ba = buf.getBytes();
    Buffer.checkin( buf );
    return ba;
  }

  final Ssh2String _submethods;
}

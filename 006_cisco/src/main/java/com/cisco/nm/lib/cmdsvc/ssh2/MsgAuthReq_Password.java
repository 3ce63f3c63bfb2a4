package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_USERAUTH_REQUEST
 * string    user name
 * string    service name
 * string    "password"
 * boolean   TRUE if a new password follows
 * string    plaintext password
 * string    plaintext new password (only with TRUE)
 */
class MsgAuthReq_Password extends MsgAuthReq
{
  MsgAuthReq_Password( Ssh2String username, String service, Ssh2String password ) {
    super( username, service, AuthMethod.Password_Str );
    _password = password;
  }

  public byte[] encode() throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    preEncode( buf );
    buf.put( _newPass != null );
    buf.put( _password );
    if ( _newPass != null ) buf.put( _newPass );
    byte[] ba = buf.getBytes();
    Buffer.checkin( buf );
    return ba;
  }

  final Ssh2String _password;
  /**
   * Set to answer the server's request for a password change.
   */
  Ssh2String _newPass;
}

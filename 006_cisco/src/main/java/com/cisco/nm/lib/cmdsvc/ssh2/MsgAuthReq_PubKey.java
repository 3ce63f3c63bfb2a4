package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_USERAUTH_REQUEST
 * string    user name
 * string    service name
 * string    "publickey"
 * boolean   TRUE if a signature follows
 * string    public key algorithm name
 * string    public key blob
 * string    signature (only with TRUE)
 */
class MsgAuthReq_PubKey extends MsgAuthReq
{
  MsgAuthReq_PubKey( Ssh2String username, String service, String algoName, Ssh2String keyBlob ) {
    super( username, service, AuthMethod.PubKey_Str );
    _algoName = algoName;
    _keyBlob = keyBlob;
  }

  public byte[] encode() throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    preEncode( buf );
    buf.put( _signature != null );
    buf.put( _algoName );
    buf.put( _keyBlob );
    if ( _signature != null ) buf.put( _signature );
    byte[] ba = buf.getBytes();
    Buffer.checkin( buf );
    return ba;
  }

  final String _algoName;
  final Ssh2String _keyBlob;
  /**
   * Null for the query; set to send the signed request.
   */
  Ssh2String _signature;
}

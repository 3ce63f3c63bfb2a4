package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_USERAUTH_REQUEST
 * string    user name
 * string    service name
 * string    "hostbased"
 * string    public key algorithm for host key
 * string    public host key and certificates for client host
 * string    client host name
 * string    user name on the client host
 * string    signature
 */
class MsgAuthReq_HostBased extends MsgAuthReq
{
  MsgAuthReq_HostBased( Ssh2String username, String service, String algoName, Ssh2String keyBlob,
                        String clientHostname, Ssh2String clientUsername, Ssh2String signature ) {
    super( username, service, AuthMethod.HostBased_Str );
    _algoName = algoName;
    _keyBlob = keyBlob;
    _clientHostname = clientHostname;
    _clientUsername = clientUsername;
    _signature = signature;
  }

  public byte[] encode() throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    preEncode( buf );
    buf.put( _algoName );
    buf.put( _keyBlob );
    buf.put( _clientHostname );
    buf.put( _clientUsername );
    buf.put( _signature );
    byte[] ba = buf.getBytes();
    Buffer.checkin( buf );
    return ba;
  }

  final String _algoName;
  final Ssh2String _keyBlob;
  final String _clientHostname;
  final Ssh2String _clientUsername;
  final Ssh2String _signature;
}

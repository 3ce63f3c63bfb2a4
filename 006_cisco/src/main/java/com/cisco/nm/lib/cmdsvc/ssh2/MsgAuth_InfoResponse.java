package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * The answer of a keyboard-interactive AuthModule to an info request:
 *
 * byte      SSH_MSG_USERAUTH_INFO_RESPONSE
 * uint32    number of responses
 * string    response, once per prompt of the request
 */
public class MsgAuth_InfoResponse extends MsgAuth implements MsgEncodeIf
{
  public MsgAuth_InfoResponse( Ssh2String[] responses ) {
    super( MsgType.SSH_MSG_USERAUTH_INFO_RESPONSE );
    _responses = responses;
  }

  public byte[] encode() throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    buf.put( _type );
    buf.put( new UInt32( _responses.length ) );
    for ( int i = 0; i < _responses.length; i++ ) buf.put( _responses[i] );
    byte[] ba = buf.getBytes();
    Buffer.checkin( buf );
    return ba;
  }

  final Ssh2String[] _responses;
}

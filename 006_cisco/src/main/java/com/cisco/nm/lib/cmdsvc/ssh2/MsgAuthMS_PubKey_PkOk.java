package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.StrUtil;

/*
"string" "public key algorithm name from the request"
"string" "public key blob from the request"
*/
class MsgAuthMS_PubKey_PkOk extends MsgAuthMS
{
  /**
   * The implicit super() call goes to MsgAuthMS(), which sets the method-specific type.
   */
  MsgAuthMS_PubKey_PkOk() {
    // default (no-args) ctor
  }

  /**
   * Parses the saved payload again as PK_OK: algorithm name, then key blob, both echoed from the
   * request.
   */
  MsgAuthMS_PubKey_PkOk( MsgAuthMS msg ) throws Ssh2Exception {
    this();
    Buffer buf = Buffer.checkout();
    buf.put( msg._payload );
    buf.nextByte(); // skip over the message type byte
    _algoName = buf.nextString();
    _keyBlob = buf.nextSsh2String();
    Buffer.checkin( buf );
  }

  public String toString() {
    return new StringBuffer( String.valueOf( super.toString() ) ).append( ", Algorithm: '" ).append( _algoName ).append( "', Key Blob:\n" ).append( StrUtil.toHexString( _keyBlob.toString() ) ).toString();
  }

  String _algoName;
  Ssh2String _keyBlob;
}

/*
 * Base for outgoing user-authentication requests, holding the user name, service and method name.
 * preEncode writes the shared header in a fixed order: type byte, user name, service, method. Any
 * fields written after it land behind the method name.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/** used only for encoding */
abstract class MsgAuthReq extends Msg implements MsgEncodeIf
{

  MsgAuthReq( Ssh2String username, String service, String method ) {
    super( MsgType.SSH_MSG_USERAUTH_REQUEST );
    _username = username;
    _service = service;
    _method = method;
  }

  protected void preEncode( Buffer buf ) throws Ssh2Exception {
    buf.put( MsgType.SSH_MSG_USERAUTH_REQUEST );
    buf.put( _username );
    buf.put( _service );
    buf.put( _method );
  }

  public String toString() {
    return new StringBuffer( String.valueOf( super.toString() ) ).append( ", Username: '" ).append( _username ).append( "', " ).append( "Service: '" ).append( _service ).append( "', " ).append( "Method: '" ).append( _method ).append( "'" ).toString();
  }

  final Ssh2String _username;
  final String _service;
  final String _method;

  private LogWrapper log = LogWrapper.instance( this );
}

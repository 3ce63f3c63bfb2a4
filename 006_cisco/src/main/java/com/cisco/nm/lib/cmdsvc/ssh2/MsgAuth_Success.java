/*
 * Parses an authentication success reply, which carries nothing past its type byte. The private
 * constructor only consumes that byte and throws Ssh2Exception if it names another type.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class MsgAuth_Success extends MsgAuth implements MsgParseIf
{
  MsgAuth_Success() {
    super( MsgType.SSH_MSG_USERAUTH_SUCCESS );
  }

  private MsgAuth_Success( Buffer buf ) throws Ssh2Exception {
    this();
    MsgType type = MsgType.get( buf.nextByte() );
    if ( type != MsgType.SSH_MSG_USERAUTH_SUCCESS ) throw new Ssh2Exception( new StringBuffer( "Parsing error; received " ).append( type ).toString() );
  }

  public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
    if ( Env._trace ) log.trace();
    MsgAuth_Success msg = new MsgAuth_Success( payload );
    if ( Env._dbg ) log.debug( msg );
    return msg;
  }

  private LogWrapper log = LogWrapper.instance( this );
}

/*
 * Parses any user-authentication message of the method-specific type by checking its type byte and
 * keeping the whole payload as raw bytes. The instance in the auth parse table serves only as a
 * parser. Method-specific subclasses later rebuild a Buffer from _payload and skip its first byte.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class MsgAuthMS extends MsgAuth implements MsgParseIf
{
  MsgAuthMS() {
    super( MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC );
  }

  private MsgAuthMS( Buffer buf ) throws Ssh2Exception {
    this();
    MsgType type = MsgType.get( buf.nextByte() );
    if ( type != MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC ) throw new Ssh2Exception( new StringBuffer( "MsgAuthMS() received " ).append( type ).toString() );
    _payload = buf.getBytes(); // remember entire payload
  }

  public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
    if ( Env._trace ) log.trace();
    MsgAuthMS msg = new MsgAuthMS( payload );
    if ( Env._dbg ) log.debug( msg );
    return msg;
  }

  public String toString() {
    return super.toString();
  }

  byte _payload[]; // entire payload is saved in this field

  private LogWrapper log = LogWrapper.instance( this );
}

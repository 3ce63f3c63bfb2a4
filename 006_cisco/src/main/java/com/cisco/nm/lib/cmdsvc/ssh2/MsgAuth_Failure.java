/*
 * Parses an authentication failure reply. The registered instance builds a fresh object for each
 * parseMsg call. That object checks the type byte, reads the list of method names that may
 * continue, and then reads the partial-success flag.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class MsgAuth_Failure extends MsgAuth implements MsgParseIf
{
  MsgAuth_Failure() {
    super( MsgType.SSH_MSG_USERAUTH_FAILURE );
  }

  private MsgAuth_Failure( Buffer buf ) throws Ssh2Exception {
    this();
    MsgType type = MsgType.get( buf.nextByte() );
    if ( type != MsgType.SSH_MSG_USERAUTH_FAILURE ) throw new Ssh2Exception( new StringBuffer( "Parsing error; received " ).append( type ).toString() );
    // Kept as one undivided string; nothing here splits the list into separate names.
    _okAuths = buf.nextSsh2String();
    _partialSuccess = buf.nextBoolean();
  }

  public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
    if ( Env._trace ) log.trace();
    MsgAuth_Failure msg = new MsgAuth_Failure( payload );
    if ( Env._dbg ) log.debug( msg );
    return msg;
  }

  public String toString() {
    return new StringBuffer( String.valueOf( super.toString() ) ).append( ", Ok auth methods: '" ).append( _okAuths ).append( "', partial success == " ).append( _partialSuccess ).toString();
  }

  Ssh2String _okAuths;
  boolean _partialSuccess;

  private LogWrapper log = LogWrapper.instance( this );
}

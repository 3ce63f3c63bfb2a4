/*
 * Parses an authentication banner. The no-argument instance sits in the auth parse table, and each
 * parseMsg call builds a new object through the private constructor. That constructor consumes the
 * type byte, rejects any other type with Ssh2Exception, then reads the banner text and its
 * language tag.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

public class MsgAuth_Banner extends MsgAuth implements MsgParseIf
{
  MsgAuth_Banner() {
    super( MsgType.SSH_MSG_USERAUTH_BANNER );
  }

  private MsgAuth_Banner( Buffer buf ) throws Ssh2Exception {
    this();
    MsgType type = MsgType.get( buf.nextByte() );
    if ( type != MsgType.SSH_MSG_USERAUTH_BANNER ) throw new Ssh2Exception( new StringBuffer( "Parsing error; received " ).append( type ).toString() );
    _banner = buf.nextSsh2String();
    _langTag = buf.nextString();
  }

  public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
    if ( Env._trace ) log.trace();
    MsgAuth_Banner msg = new MsgAuth_Banner( payload );
    if ( Env._dbg ) log.debug( msg );
    return msg;
  }

  public String toString() {
    return new StringBuffer( String.valueOf( super.toString() ) ).append( "\n\tBanner: '" ).append( _banner ).append( "'\n" ).append( "\tLanguage Tag: " ).append( _langTag ).toString();
  }

  public Ssh2String _banner;
  public String _langTag;

  private LogWrapper log = LogWrapper.instance( this );
}

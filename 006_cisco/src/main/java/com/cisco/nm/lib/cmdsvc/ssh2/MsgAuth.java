package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Base for user authentication messages, codes 50 to 79.
 */
abstract class MsgAuth extends Msg
{
  MsgAuth( MsgType type ) {
    super( type );
  }

  /**
  * Parse a msg of the type identified by the type byte which is assumed to be the first byte of the given payload.  This method will throw a ChannelException if it can not handle the type of the msg.
  */
  static Msg parse( Buffer payload ) throws Ssh2Exception {
    // An unregistered code inside the range raises ChannelException; a code outside it raises
    // Ssh2Exception.
    byte code = payload.peek();
    if ( code >= 50 && code <= 79 ) {
      MsgParseIf parser = _parseTable[code];
      if ( parser == null ) throw new ChannelException( new StringBuffer( "Unable to parse " ).append( MsgType.get( code ) ).toString() );
      return parser.parseMsg( payload );
    } else {
      throw new Ssh2Exception( new StringBuffer().append( MsgType.get( code ) ).append( " is out of authentication message range" ).toString() );
    }
  }

  /**
   * Indexed directly by type code; only entries in the auth range are filled.
   */
  private static MsgParseIf _parseTable[] = new MsgParseIf[101];
  static {
    // message types in the range of 50-79
    _parseTable[MsgType.SSH_MSG_USERAUTH_FAILURE._code] = new MsgAuth_Failure();
    _parseTable[MsgType.SSH_MSG_USERAUTH_SUCCESS._code] = new MsgAuth_Success();
    _parseTable[MsgType.SSH_MSG_USERAUTH_BANNER._code] = new MsgAuth_Banner();
    _parseTable[MsgType.SSH_MSG_USERAUTH_METHOD_SPECIFIC._code] = new MsgAuthMS();
  }
}

package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * Base of all parsed and encoded SSH messages; _type names the message kind.
 */
public abstract class Msg
{
  // constructor (to be called only from subclass ctors)
  Msg( MsgType type ) {
    _type = type;
  }

  /**
   * Parse a msg of the type identified by the type byte which is assumed to be the first byte of the given payload.  This method will throw a Ssh2Exception if it can not handle the type of the msg.
   */
  static Msg parse( byte payload[] ) throws Ssh2Exception {
    Buffer buf = Buffer.checkout();
    buf.put( payload );
    Msg msg = Msg.parse( buf );
    Buffer.checkin( buf );
    return msg;
  }

  /**
   * Parse a msg of the type identified by the type byte which is assumed to be the first byte of the given payload.  This method will throw a Ssh2Exception if it can not handle the type of the msg.
   */
  static Msg parse( Buffer payload ) throws Ssh2Exception {
    // peek does not consume the type byte, so the chosen parser reads and checks it again.
    byte code = payload.peek();
    if ( code >= 90 && code <= 100 ) {
      // all channel related messages are handed over directly
      return MsgChan.parse( payload );
    } else if ( code >= 50 && code <= 79 ) {
      // all user authentication messages are handled directly
      return MsgAuth.parse( payload );
    }
    // Codes outside the channel and auth ranges are looked up here; codes with no entry raise
    // Ssh2Exception.
    MsgParseIf parser = ( code >= 0 && code < _parseTable.length ) ? _parseTable[code] : null;
    if ( parser == null ) throw new Ssh2Exception( new StringBuffer( "Unable to parse " ).append( MsgType.get( code ) ).toString() );
    return parser.parseMsg( payload );
  }

  public String toString() {
    return _type.toString();
  }

  public final MsgType _type;

  /**
   * Indexed directly by type code, so it is sized for codes 0 to 100; each entry is a prototype
   * whose parseMsg builds a new message.
   */
  private static MsgParseIf _parseTable[] = new MsgParseIf[101];
  static {
    _parseTable[MsgType.SSH_MSG_DISCONNECT._code] = new Msg_Disconnect();
    _parseTable[MsgType.SSH_MSG_IGNORE._code] = new Msg_Ignore();
    _parseTable[MsgType.SSH_MSG_UNIMPLEMENTED._code] = new Msg_Unimplemented();
    _parseTable[MsgType.SSH_MSG_DEBUG._code] = new Msg_Debug();
    _parseTable[MsgType.SSH_MSG_SERVICE_ACCEPT._code] = new Msg_ServiceAccept();
    _parseTable[MsgType.SSH_MSG_KEXINIT._code] = new Msg_KexInit();
    _parseTable[MsgType.SSH_MSG_NEWKEYS._code] = new Msg_NewKeys();
    // kexdh == diffie hellman key exchange
    _parseTable[MsgType.SSH_MSG_KEXDH_REPLY._code] = new Msg_KexDHReply();
    _parseTable[MsgType.SSH_MSG_REQUEST_SUCCESS._code] = new MsgReqSuccess();
    _parseTable[MsgType.SSH_MSG_REQUEST_FAILURE._code] = new Msg_ReqFailure();
  }
}

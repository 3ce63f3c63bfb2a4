package com.cisco.nm.lib.cmdsvc.ssh2;

/** All channels messages are identified by a u_int_32 channel ID.
  */
public abstract class MsgChan extends Msg
{
  UInt32 _channelId; // identifies the channel for this msg

  /**
   * Data-bearing subclasses override this to return their data length.
   */
  int getDataLength() { return 0; } // 0 if not data-bearing message

  /**
   * The base version always throws.
   */
  MsgChan biteOffDataChunk( int nofBytes ) throws Ssh2Exception { throw new RuntimeException( "not implemented" ); }

  MsgChan( MsgType type ) {
    super( type );
  }

  /**
   * Writes the fields common to a kind of channel message; MsgChanOpen and MsgChanReq fill it.
   */
  void preEncode( Buffer buf ) throws Ssh2Exception {}

  /**
   * Reads the fields common to a kind of channel message; MsgChanReq fills it.
   */
  void preParseMsg( Buffer buf ) throws Ssh2Exception {}

  /**
   * Parse a msg of the type identified by the type byte which is assumed to be the first byte of the given payload.  This function will throw a ChannelException if it can not handle the type of the msg.
   */
  static Msg parse( Buffer payload ) throws Ssh2Exception {
    byte code = payload.peek();
    if ( code >= 90 && code <= 100 ) {
      // Channel requests skip the table and go to MsgChanReq.parse.
      if ( code == MsgType.SSH_MSG_CHANNEL_REQUEST._code ) {
        return MsgChanReq.parse( payload );
      } else {
        MsgParseIf parser = _parseTable[code];
        if ( parser == null ) throw new ChannelException( new StringBuffer( "Unable to parse " ).append( MsgType.get( code ) ).toString() );
        return parser.parseMsg( payload );
      }
    } else {
      throw new Ssh2Exception( new StringBuffer().append( MsgType.get( code ) ).append( " is out of channel message range" ).toString() );
    }
  }

  /**
   * Indexed directly by type code; only entries in the channel range are filled.
   */
  private static MsgParseIf[] _parseTable = new MsgParseIf[101];

  static {
    // message types in the range of 90-100
    _parseTable[MsgType.SSH_MSG_CHANNEL_OPEN_CONFIRMATION._code] = new MsgChan_OpenConfirm();
    _parseTable[MsgType.SSH_MSG_CHANNEL_OPEN_FAILURE._code] = new MsgChan_OpenFailure();
    _parseTable[MsgType.SSH_MSG_CHANNEL_WINDOW_ADJUST._code] = new MsgChan_WindowAdjust();
    _parseTable[MsgType.SSH_MSG_CHANNEL_DATA._code] = new MsgChan_Data();
    _parseTable[MsgType.SSH_MSG_CHANNEL_EXTENDED_DATA._code] = new MsgChan_ExtendedData();
    _parseTable[MsgType.SSH_MSG_CHANNEL_EOF._code] = new MsgChan_Eof();
    _parseTable[MsgType.SSH_MSG_CHANNEL_CLOSE._code] = new MsgChan_Close();
    _parseTable[MsgType.SSH_MSG_CHANNEL_SUCCESS._code] = new MsgChan_Success();
    _parseTable[MsgType.SSH_MSG_CHANNEL_FAILURE._code] = new MsgChan_Failure();
  }

} // end class MsgChan

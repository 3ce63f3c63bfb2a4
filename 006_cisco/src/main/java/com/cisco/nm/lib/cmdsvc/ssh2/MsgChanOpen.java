package com.cisco.nm.lib.cmdsvc.ssh2;

public abstract class MsgChanOpen extends MsgChan implements MsgEncodeIf
{
  public void setInitWindowSize( UInt32 size ) {
    _initWindowSize = size;
  }

  public void setInitWindowSize( int size ) {
    _initWindowSize = new UInt32( size );
  }

  public void setMaxPacketSize( UInt32 size ) {
    _maxPacketSize = size;
  }

  public void setMaxPacketSize( int size ) {
    _maxPacketSize = new UInt32( size );
  }

  MsgChanOpen( String name, UInt32 localId ) {
    super( MsgType.SSH_MSG_CHANNEL_OPEN );
    _name = name;
    _channelId = localId;
  }

  /**
   * Leaves the channel id null.
   */
  protected MsgChanOpen( String name ) {
    this( name, null );
  }

  /* basic format for a MsgChannelOpen
    byte SSH_MSG_CHANNEL_OPEN
    string channel type in US-ASCII only
    uint32 sender channel
    uint32 initial window size
    uint32 maximum packet size
    ....  channel type specific data follows
  */

  final void preEncode( Buffer buf ) throws Ssh2Exception {
    buf.put( _type );
    buf.put( _name );
    buf.put( _channelId );
    buf.put( _initWindowSize );
    buf.put( _maxPacketSize );
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( new StringBuffer( String.valueOf( super.toString() ) ).append( "\n\tChannel Type: '" ).append( _name ).append( "'\n\t" ).append( "Channel ID: " ).append( _channelId ).append( "\n\t" ).append( "Initial Window Size: " ).append( _initWindowSize ).append( "\n\t" ).append( "Max Packet Size: " ).append( _maxPacketSize ).toString() );
    return sb.toString();
  }

  String _name; // channel type, e.g. session
  /**
   * The window and packet size defaults come from Env; the setters replace them, and only values
   * set before encoding take effect.
   */
  UInt32 _initWindowSize = new UInt32( Env._chanInitWindowSize ); // settable by user
  UInt32 _maxPacketSize = new UInt32( Env._chanMaxPacketSize ); // settable by user

}

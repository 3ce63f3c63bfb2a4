package com.cisco.nm.lib.cmdsvc.ssh2;

/**
  _type byte SSH_MSG_USERAUTH_METHOD_SPECIFIC
  string name
  string instruction
  string language tag
  uint prompts
  repeated prompts times:
    string prompt
    bool echo
*/
public class MsgAuthMS_KbdInteract_InfoReq extends MsgAuthMS
{
  MsgAuthMS_KbdInteract_InfoReq() {
    super();
  }

  /**
   * Parses the saved payload again as a keyboard-interactive info request, in the field order
   * given above.
   */
  MsgAuthMS_KbdInteract_InfoReq( MsgAuthMS msg ) throws Ssh2Exception {
    this(); // default ctor sets type
    Buffer buf = Buffer.checkout();
    buf.put( msg._payload );
    buf.nextByte(); // skip over the type byte
    _name = buf.nextSsh2String();
    _instruction = buf.nextSsh2String();
    _langTag = buf.nextString();
    _numPrompts = buf.nextUInt32();
    // The count is checked before any arrays are sized from it.
    int len = _numPrompts.intValue();
    // each prompt takes at least a 4 byte length and a 1 byte echo flag
    if ( len < 0 || len > msg._payload.length / 5 ) {
      // The buffer goes back to the pool before the exception leaves.
      Buffer.checkin( buf );
      throw new Ssh2Exception( new StringBuffer( "Invalid number of prompts: " ).append( _numPrompts ).toString() );
    }
    _prompts = new Ssh2String[len];
    _echos = new boolean[len];
    for ( int i = 0; i < len; i++ ) {
      _prompts[i] = buf.nextSsh2String();
      _echos[i] = buf.nextBoolean();
    }
    Buffer.checkin( buf );
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( new StringBuffer( String.valueOf( super.toString() ) ).append( ", Name: '" ).append( _name ).append( "', " ).append( "Instruction: '" ).append( _instruction ).append( "', " ).append( "Language Tag: '" ).append( _langTag ).append( "', " ).append( "Prompts: " ).append( _numPrompts ).append( "\n" ).toString() );
    sb.append( "Index | Echo | Prompt+\n" );
    // The loop uses _numPrompts, which equals the array length once the constructor has passed its
    // check.
    for ( int i = 0; i < _numPrompts.intValue(); i++ ) {
      sb.append( new StringBuffer( String.valueOf( i ) ).append( " | " ).append( _echos[i] ).append( " | " ).append( _prompts[i] ).toString() );
    }
    return sb.toString();
  }

  public Ssh2String _name, _instruction;
  public String _langTag;
  public UInt32 _numPrompts;
  public Ssh2String _prompts[];
  public boolean _echos[];
}

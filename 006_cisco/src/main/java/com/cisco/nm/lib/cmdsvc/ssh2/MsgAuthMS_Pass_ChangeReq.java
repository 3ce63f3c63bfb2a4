/*
 * Reads a password-change request from an already parsed method-specific message. It refills a
 * pooled Buffer with the saved payload and skips the type byte. It then reads the prompt and the
 * language tag in wire order and returns the buffer to the pool.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

class MsgAuthMS_Pass_ChangeReq extends MsgAuthMS
{
  MsgAuthMS_Pass_ChangeReq() {
  }

  MsgAuthMS_Pass_ChangeReq( MsgAuthMS msg ) throws Ssh2Exception {
    this(); // default ctor sets type
    Buffer buf = Buffer.checkout();
    buf.put( msg._payload );
    buf.nextByte(); // skip over the type byte
    _prompt = buf.nextSsh2String();
    _langTag = buf.nextString();
    Buffer.checkin( buf );
  }

  public String toString() {
    return new StringBuffer( String.valueOf( super.toString() ) ).append( "\nPrompt:\n{" ).append( _prompt ).append( "}\nLanguage Tag: " ).append( _langTag ).toString();
  }

  Ssh2String _prompt;
  String _langTag;

  private LogWrapper log = LogWrapper.instance( this );
}

/*
 * Parses the server's Diffie-Hellman reply into a new instance holding the host key blob, the
 * server's public value f and the signature over the exchange hash. The private constructor reads
 * them in wire order. parseMsg is called on a prototype and logs under the trace and debug flags.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * byte      SSH_MSG_KEXDH_REPLY
 * string    server public host key and certificates (K_S)
 * mpint     f
 * string    signature of H
 */
class Msg_KexDHReply extends Msg implements MsgParseIf
{
   Ssh2String _K_S;
   MPInt      _f;
   Ssh2String _s_H;

   private LogWrapper log = LogWrapper.instance( this );

   Msg_KexDHReply() {
      super( MsgType.SSH_MSG_KEXDH_REPLY );
   }

   private Msg_KexDHReply( Buffer buf ) throws Ssh2Exception {
      this();
      MsgType type = MsgType.get( buf.nextByte() );
      if ( type != MsgType.SSH_MSG_KEXDH_REPLY )
         throw new Ssh2Exception( "Msg_KexDHReply() received " + type );
      _K_S = buf.nextSsh2String();
      _f = buf.nextMPInt();
      _s_H = buf.nextSsh2String();
   }

   public Msg parseMsg( Buffer payload ) throws Ssh2Exception {
      if ( Env._trace ) log.trace();
      Msg_KexDHReply msg = new Msg_KexDHReply( payload );
      if ( Env._dbg ) log.debug( msg );
      return msg;
   }
}

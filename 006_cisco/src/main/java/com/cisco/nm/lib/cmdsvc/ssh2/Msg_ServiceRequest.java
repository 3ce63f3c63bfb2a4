/*
 * Encodes a service request for sending: the type byte and the service name given at construction,
 * written into a buffer checked out of Buffer and checked back in after getBytes.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * byte      SSH_MSG_SERVICE_REQUEST
 * string    service name
 */
class Msg_ServiceRequest extends Msg implements MsgEncodeIf
{
   final String _service;

   Msg_ServiceRequest( String service ) {
      super( MsgType.SSH_MSG_SERVICE_REQUEST );
      _service = service;
   }

   public byte[] encode() throws Ssh2Exception {
      Buffer buf = Buffer.checkout();
      buf.put( _type );
      buf.put( _service );
      byte[] ba = buf.getBytes();
      Buffer.checkin( buf );
      return ba;
   }

   public String toString() {
      return super.toString() + ": " + _service;
   }
}

/*
 * Maps each SSH2 message code to one shared named instance, which registers itself in a 256-slot
 * table as the static fields are initialized. Decoders turn a received byte into a type with get()
 * and compare it by identity against the constants. An unknown code yields a fresh, unregistered
 * placeholder that matches no constant, so a parser's identity check fails on it and its message
 * shows the number.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * The SSH2 message types (RFC 4250). There is one shared instance per code, so types are compared
 * with ==.
 */
public class MsgType
{
   /**
    * Indexed by the code read as unsigned, 0 to 255. It is declared before the constants so that
    * it already exists when their constructors register themselves; static fields initialize in
    * textual order, and moving it below them would make those constructors write into a null
    * array.
    */
   private static MsgType[] _types = new MsgType[ 256 ];

   public static final MsgType SSH_MSG_DISCONNECT = new MsgType( 1, "SSH_MSG_DISCONNECT" );
   public static final MsgType SSH_MSG_IGNORE = new MsgType( 2, "SSH_MSG_IGNORE" );
   public static final MsgType SSH_MSG_UNIMPLEMENTED = new MsgType( 3, "SSH_MSG_UNIMPLEMENTED" );
   public static final MsgType SSH_MSG_DEBUG = new MsgType( 4, "SSH_MSG_DEBUG" );
   public static final MsgType SSH_MSG_SERVICE_REQUEST = new MsgType( 5, "SSH_MSG_SERVICE_REQUEST" );
   public static final MsgType SSH_MSG_SERVICE_ACCEPT = new MsgType( 6, "SSH_MSG_SERVICE_ACCEPT" );
   public static final MsgType SSH_MSG_KEXINIT = new MsgType( 20, "SSH_MSG_KEXINIT" );
   public static final MsgType SSH_MSG_NEWKEYS = new MsgType( 21, "SSH_MSG_NEWKEYS" );
   public static final MsgType SSH_MSG_KEXDH_INIT = new MsgType( 30, "SSH_MSG_KEXDH_INIT" );
   public static final MsgType SSH_MSG_KEXDH_REPLY = new MsgType( 31, "SSH_MSG_KEXDH_REPLY" );
   public static final MsgType SSH_MSG_USERAUTH_REQUEST = new MsgType( 50, "SSH_MSG_USERAUTH_REQUEST" );
   public static final MsgType SSH_MSG_USERAUTH_FAILURE = new MsgType( 51, "SSH_MSG_USERAUTH_FAILURE" );
   public static final MsgType SSH_MSG_USERAUTH_SUCCESS = new MsgType( 52, "SSH_MSG_USERAUTH_SUCCESS" );
   public static final MsgType SSH_MSG_USERAUTH_BANNER = new MsgType( 53, "SSH_MSG_USERAUTH_BANNER" );
   /** PK_OK, PASSWD_CHANGEREQ and INFO_REQUEST share code 60; the method in use tells them apart. */
   public static final MsgType SSH_MSG_USERAUTH_METHOD_SPECIFIC = new MsgType( 60, "SSH_MSG_USERAUTH_METHOD_SPECIFIC" );
   public static final MsgType SSH_MSG_USERAUTH_INFO_RESPONSE = new MsgType( 61, "SSH_MSG_USERAUTH_INFO_RESPONSE" );
   public static final MsgType SSH_MSG_GLOBAL_REQUEST = new MsgType( 80, "SSH_MSG_GLOBAL_REQUEST" );
   public static final MsgType SSH_MSG_REQUEST_SUCCESS = new MsgType( 81, "SSH_MSG_REQUEST_SUCCESS" );
   public static final MsgType SSH_MSG_REQUEST_FAILURE = new MsgType( 82, "SSH_MSG_REQUEST_FAILURE" );
   public static final MsgType SSH_MSG_CHANNEL_OPEN = new MsgType( 90, "SSH_MSG_CHANNEL_OPEN" );
   public static final MsgType SSH_MSG_CHANNEL_OPEN_CONFIRMATION = new MsgType( 91, "SSH_MSG_CHANNEL_OPEN_CONFIRMATION" );
   public static final MsgType SSH_MSG_CHANNEL_OPEN_FAILURE = new MsgType( 92, "SSH_MSG_CHANNEL_OPEN_FAILURE" );
   public static final MsgType SSH_MSG_CHANNEL_WINDOW_ADJUST = new MsgType( 93, "SSH_MSG_CHANNEL_WINDOW_ADJUST" );
   public static final MsgType SSH_MSG_CHANNEL_DATA = new MsgType( 94, "SSH_MSG_CHANNEL_DATA" );
   public static final MsgType SSH_MSG_CHANNEL_EXTENDED_DATA = new MsgType( 95, "SSH_MSG_CHANNEL_EXTENDED_DATA" );
   public static final MsgType SSH_MSG_CHANNEL_EOF = new MsgType( 96, "SSH_MSG_CHANNEL_EOF" );
   public static final MsgType SSH_MSG_CHANNEL_CLOSE = new MsgType( 97, "SSH_MSG_CHANNEL_CLOSE" );
   public static final MsgType SSH_MSG_CHANNEL_REQUEST = new MsgType( 98, "SSH_MSG_CHANNEL_REQUEST" );
   public static final MsgType SSH_MSG_CHANNEL_SUCCESS = new MsgType( 99, "SSH_MSG_CHANNEL_SUCCESS" );
   public static final MsgType SSH_MSG_CHANNEL_FAILURE = new MsgType( 100, "SSH_MSG_CHANNEL_FAILURE" );

   /**
    * Must be a byte, so that Buffer.put( type._code ) writes one byte.
    */
   public final byte _code;
   private final String _name;

   /**
    * Takes the code as an int, so any slot from 0 to 255 can be registered.
    */
   private MsgType( int code, String name ) {
      // The cast keeps the low eight bits, so a code above 127 would be stored as a negative byte,
      // while the table still uses the int code as the index.
      _code = (byte) code;
      _name = name;
      // A second constant with the same code would replace the first in the table, and get() would
      // then return only the later one.
      _types[ code ] = this;
   }

   /**
    * A placeholder for an unknown code; it is not registered, so it equals no named type.
    */
   private MsgType( byte code ) {
      _code = code;
      // The mask prints the code unsigned, so a byte of -2 shows as 254.
      _name = "unknown message type (" + ( code & 0xFF ) + ")";
   }

   /**
    * Returns the shared instance for code, or a placeholder if the code has no name.
    */
   static MsgType get( byte code ) {
      // The mask maps negative bytes to slots 128 to 255; for example (byte) 0x80, which is -128,
      // reads slot 128. Without it a negative index would throw.
      MsgType type = _types[ code & 0xFF ];
      if ( type == null )
         return new MsgType( code );
      return type;
   }

   /**
    * The parsers put this name into their exception text when the type byte is wrong.
    */
   public String toString() {
      return _name;
   }
}

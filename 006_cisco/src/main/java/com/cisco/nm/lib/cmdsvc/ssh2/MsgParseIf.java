package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * A message prototype that parses a payload into a new message of its type.
 */
public interface MsgParseIf
{
   /**
    * The payload starts with the type byte.
    */
   Msg parseMsg( Buffer payload ) throws Ssh2Exception;
}

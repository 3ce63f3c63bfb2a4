/*
 * Holds the reason code, description text and language tag reported when a channel open fails, and
 * renders them as readable text. Codes 1 to 4 map to their SSH names in codeToString.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

public class OpenFailReason
{
   public final int    _code;
   public final String _description;
   public final String _langTag;
   
   /**
    * Package-private, so instances are created only by code in this package; no field is
    * validated.
    */
   OpenFailReason( int code, String description, String langTag ) {
      
      _code        = code;
      _description = description;
      _langTag     = langTag;
   }
   
   
   public String toString() {
      return "open failure reason: "               + codeToString(_code) +
             "\nopen failure description: '"       + _description +
             "'\nlanguage tag: '"                  + _langTag       + "'";
   }
   
   public static String codeToString( int code ) {
      switch ( code ) {
         case 1:
            return "SSH_OPEN_ADMINISTRATIVELY_PROHIBITED";
         case 2:
            return "SSH_OPEN_CONNECT_FAILED";
         case 3:
            return "SSH_OPEN_UNKNOWN_CHANNEL_TYPE";
         case 4:
            return "SSH_OPEN_RESOURCE_SHORTAGE";
         // Codes outside 1 to 4, including zero and negatives, are not rejected; the raw number is
         // shown instead.
         default:
            return "Unknown open failure code (" + code + ")";
      }
   }
   
}

package com.cisco.nm.lib.cmdsvc.telnet;

/**
 *  <b>Opt</b> is one telnet option of a connection: its state on the remote ('r') and the
 *  local ('l') side, and which negotiation commands have been sent or received for it.
 *  @see OptHandler
 */
class Opt
{
    byte    code;
    int     r_status = OptHandler.UNKNOWN;
    int     l_status = OptHandler.UNKNOWN;
    boolean DO_SENT = false;
    boolean DONT_SENT = false;
    boolean WILL_SENT = false;
    boolean WONT_SENT = false;
    boolean WONT_RECEVIED = false;

    Opt(byte code)
    {
        this.code = code;
    }

    public String toString()
    {
        return Codes.codeStr(code);
    }
}

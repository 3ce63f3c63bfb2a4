package com.cisco.nm.lib.cmdsvc.telnet;

/**
 *  <b>Codes</b> names the telnet commands (RFC 854) and options for the logs.
 */
class Codes
{
    /** Commands, from SE (240) to IAC (255). */
    static final String[] COMMANDS = {
        "SE", "NOP", "DM", "BRK", "IP", "AO", "AYT", "EC",
        "EL", "GA", "SB", "WILL", "WONT", "DO", "DONT", "IAC"
    };

    /** Options, from 0 on. */
    static final String[] OPTIONS = {
        "BINARY", "ECHO", "RCP", "SUPPRESS_GO_AHEAD", "NAMS", "STATUS", "TIMING_MARK", "RCTE",
        "NAOL", "NAOP", "NAOCRD", "NAOHTS", "NAOHTD", "NAOFFD", "NAOVTS", "NAOVTD",
        "NAOLFD", "EXTEND_ASCII", "LOGOUT", "BM", "DET", "SUPDUP", "SUPDUP_OUTPUT", "SEND_LOCATION",
        "TERMINAL_TYPE", "END_OF_RECORD", "TUID", "OUTMRK", "TTYLOC", "3270_REGIME", "X.3_PAD", "NAWS",
        "TERMINAL_SPEED", "TOGGLE_FLOW_CONTROL", "LINEMODE", "X_DISPLAY_LOCATION", "ENVIRON",
        "AUTHENTICATION", "ENCRYPT", "NEW_ENVIRON"
    };

    //--------------------------------------------------------------------------
    /**
     * The name of a command (240 and up) or option code, such as "DO" for 0xfd or "ECHO" for 1;
     * other codes give their number.
     */
    static String codeStr(byte b)
    {
        int code = b & 0xff;
        if (code >= 240)
            return COMMANDS[code - 240];
        if (code < OPTIONS.length)
            return OPTIONS[code];
        return String.valueOf(code);
    }
}

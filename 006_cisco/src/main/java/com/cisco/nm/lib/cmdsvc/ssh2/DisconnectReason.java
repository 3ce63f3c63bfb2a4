/*
 * Holds one SSH2 disconnect reason as a numeric code, a free-text description and a language tag,
 * and turns codes into their symbolic names for logging. The fifteen static constants give codes 1
 * to 15. codeToString maps each of them back to its name and gives generic text for any other
 * value. toString builds a three-line summary from the fields by way of codeToString.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

/**
 * <p>This class describes the reason for a disconnect as per the SSH2 draft.</p>
 * 
 */
public class DisconnectReason {
    /**
     * The code is stored as given and is not checked against the constants, so any int is kept and
     * later rendered by codeToString.
     */
    public final int _code;
    /**
     * Description and language tag are stored as given; a null value prints as "null" in toString,
     * because StringBuffer.append writes that for a null string.
     */
    public final String _description;
    public final String _langTag;

    /**
     * The codes run from 1 to 15 in order. These fields are static but not final, and codeToString
     * compares against their current values, so reassigning one changes which name a code maps to.
     */
    static public int SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;
    static public int SSH_DISCONNECT_PROTOCOL_ERROR = 2;
    static public int SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3;
    static public int SSH_DISCONNECT_RESERVED = 4;
    static public int SSH_DISCONNECT_MAC_ERROR = 5;
    static public int SSH_DISCONNECT_COMPRESSION_ERROR = 6;
    static public int SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7;
    static public int SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;
    static public int SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;
    static public int SSH_DISCONNECT_CONNECTION_LOST = 10;
    static public int SSH_DISCONNECT_BY_APPLICATION = 11;
    static public int SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12;
    static public int SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13;
    static public int SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;
    static public int SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;

    public DisconnectReason(int code, String description, String langTag) {
        _code = code;
        _description = description;
        _langTag = langTag;
    }

    /**
     * Example: code 2, description "bad packet" and tag "en" give "disconnect reason:
     * SSH_DISCONNECT_PROTOCOL_ERROR", "disconnect description: 'bad packet'" and "language tag:
     * 'en'" on three lines separated by newlines.
     */
    public String toString() {
        return new StringBuffer("disconnect reason: ")
            .append(codeToString(_code))
            .append("\ndisconnect description: '")
            .append(_description)
            .append("'\nlanguage tag: '")
            .append(_langTag)
            .append("'")
            .toString();
    }

    /**
     * Tests the code against each constant in turn and returns the first matching name. With no
     * match, 0 yields "Unknown disconnect code (0)" and 16 yields "Unknown disconnect code (16)",
     * so the method never returns null.
     */
    static public String codeToString(int code) {
        if (code == SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT) {
            return "SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT";
        }
        else if (code == SSH_DISCONNECT_PROTOCOL_ERROR) {
            return "SSH_DISCONNECT_PROTOCOL_ERROR";
        }
        else if (code == SSH_DISCONNECT_KEY_EXCHANGE_FAILED) {
            return "SSH_DISCONNECT_KEY_EXCHANGE_FAILED";
        }
        else if (code == SSH_DISCONNECT_RESERVED) {
            return "SSH_DISCONNECT_RESERVED";
        }
        else if (code == SSH_DISCONNECT_MAC_ERROR) {
            return "SSH_DISCONNECT_MAC_ERROR";
        }
        else if (code == SSH_DISCONNECT_COMPRESSION_ERROR) {
            return "SSH_DISCONNECT_COMPRESSION_ERROR";
        }
        else if (code == SSH_DISCONNECT_SERVICE_NOT_AVAILABLE) {
            return "SSH_DISCONNECT_SERVICE_NOT_AVAILABLE";
        }
        else if (code == SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED) {
            return "SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED";
        }
        else if (code == SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE) {
            return "SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE";
        }
        else if (code == SSH_DISCONNECT_CONNECTION_LOST) {
            return "SSH_DISCONNECT_CONNECTION_LOST";
        }
        else if (code == SSH_DISCONNECT_BY_APPLICATION) {
            return "SSH_DISCONNECT_BY_APPLICATION";
        }
        else if (code == SSH_DISCONNECT_TOO_MANY_CONNECTIONS) {
            return "SSH_DISCONNECT_TOO_MANY_CONNECTIONS";
        }
        else if (code == SSH_DISCONNECT_AUTH_CANCELLED_BY_USER) {
            return "SSH_DISCONNECT_AUTH_CANCELLED_BY_USER";
        }
        else if (code == SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE) {
            return "SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE";
        }
        else if (code == SSH_DISCONNECT_ILLEGAL_USER_NAME) {
            return "SSH_DISCONNECT_ILLEGAL_USER_NAME";
        }
        else {
            return new StringBuffer("Unknown disconnect code (").append(code).append(")").toString();
        }
    }
}

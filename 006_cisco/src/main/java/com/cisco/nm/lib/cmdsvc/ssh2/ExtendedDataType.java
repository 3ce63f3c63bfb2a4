package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

/**
 * <p> This class describes an extended data type as per SSH2 draft. Currently the only defined extended data type is
 * <code><b><b>StdErr</b></b></code>. </p>
 * 
 */
public final class ExtendedDataType {
    public static final ExtendedDataType StdErr = new ExtendedDataType(1, "SSH_EXTENDED_DATA_STDERR");

    private static LogWrapper log = LogWrapper.instance("ExtendedDataType");

    public final int _code;

    public final String _name;

    ExtendedDataType(int code, String name) {
        _code = code;
        _name = name;
    }

    public static ExtendedDataType getType(int code) {
        switch (code) {
        case 1:
            return StdErr;
        default:
            if (Env._err) {
                log.error(new StringBuffer("Unknown extended data type: ").append(code).toString());
            }
            return null;
        }
    }

    public String toString() {
        return _name;
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * A state of the NAM stream filter, which drops the terminal escape sequences from the output.
 * Ok passes bytes through until an ESC starts a sequence; Escape collects the rest of it.
 */
abstract class NAMStreamFilterState
{
    static final byte ESC = 0x1b;

    static final NAMStreamFilterState Ok = new NAMStreamFilterState() {
        NAMStreamFilterTransition process(byte b)
        {
            // ESC begins every sequence; it is consumed here and the escape state gets the rest.
            if (b == ESC) return new NAMStreamFilterTransition(Escape, null);
            return new NAMStreamFilterTransition(this, new byte[] { b });
        }
    };
    static final NAMStreamFilterState Escape = new NAMStreamFilterEscapeState();

    abstract NAMStreamFilterTransition process(byte b) throws CmdSvcException;

    //--------------------------------------------------------------------------
    /**
     * buf with b appended; buf may be null.
     */
    static byte[] concat(byte[] buf, byte b)
    {
        int len = (buf == null) ? 0 : buf.length;
        byte[] ba = new byte[len + 1];
        if (len > 0) System.arraycopy(buf, 0, ba, 0, len);
        ba[len] = b;
        return ba;
    }
}

package com.cisco.nm.util;

//------------------------------------------------------------------------------------------
//ByteUtil
//------------------------------------------------------------------------------------------
/**
 * A collection of low-level functions for manipulating data stored in
 * arrays of bytes.
 * Currently, the only data types supported are integers with different
 * widths, stored least significant byte first.
 */
public final class ByteUtil {

    // ================================================================================
    //
    // Functions
    //
    // ================================================================================
    //--------------------------------------------------------------------------
    // get2
    //--------------------------------------------------------------------------
    /**
     * Return the value of 2 bytes starting at a specified offset
     * within an array of bytes.
     */
    public static int get2(byte[] buf, int ofs) {
        // Masking with 0xff stops sign extension of the byte. For example, bytes {0x34, 0x12} give
        // 0x1234; the result is always 0..65535.
        return ((buf[ofs+0] &  0xff) |
                      (buf[ofs+1] & 0xff) << 8);
    }


    //--------------------------------------------------------------------------
    // get4
    //--------------------------------------------------------------------------
    /**
     * Return the value of 4 bytes starting at a specified offset
     * within an array of bytes.
     */
    public static long get4(byte[] buf, int ofs) {
        // Built in a long so a top byte of 0x80 or above stays positive. For example, 0xff in
        // buf[ofs+3] gives 0xff000000 = 4278190080; the range is 0..0xffffffff.
        return ((long)(buf[ofs+0] &  0xff)      ) |
               ((long)(buf[ofs+1] & 0xff) << 8 ) |
               ((long)(buf[ofs+2] & 0xff) << 16) |
               ((long)(buf[ofs+3] & 0xff) << 24);
    }


    //--------------------------------------------------------------------------
    // set2
    //--------------------------------------------------------------------------
    /**
     * Set the value of 2 bytes starting at a specified offset
     * within an array of bytes.
     */
    public static void set2(byte[] buf, int ofs, int val) {
        // Only the low 16 bits are stored and higher bits are dropped. For example, 0x1234 writes
        // 0x34 and then 0x12.
        buf[ofs+0] = (byte) (val        & 0xff);
        buf[ofs+1] = (byte) (val >>>  8 & 0xff);

    }


    //--------------------------------------------------------------------------
    // set4
    //--------------------------------------------------------------------------
    /**
     * Set the value of 4 bytes starting at a specified offset
     * within an array of bytes.
     */
    public static void set4(byte[] buf, int ofs, long val) {
        // Only the low 32 bits are stored, least significant byte first.
        buf[ofs+0] = (byte) (val        & 0xff);
        buf[ofs+1] = (byte) (val >>>  8 & 0xff);
        buf[ofs+2] = (byte) (val >>> 16 & 0xff);
        buf[ofs+3] = (byte) (val >>> 24 & 0xff);
    }


    //--------------------------------------------------------------------------
    // toHex1
    //--------------------------------------------------------------------------
    /**
     * Return the hexadecimal ASCII representation of the lowest byte of a number.
     */
    public static String toHex1(int v) {
        // Always exactly two lowercase digits with a leading zero. For example, 10 gives "0a" and
        // -1 gives "ff".
        return Integer.toHexString((v >> 4) & 0xf) + Integer.toHexString(v & 0xf);
    }


    //--------------------------------------------------------------------------
    // toHex2
    //--------------------------------------------------------------------------
    /**
     * Return the hexadecimal ASCII representation of the lowest two bytes of a number.
     */
    public static String toHex2(int v) {
        // Text is written most significant first, unlike the byte storage order. For example,
        // 0x1234 gives "1234".
        return toHex1((v >> 8) & 0xff) + toHex1(v & 0xff);
    }


    //--------------------------------------------------------------------------
    // toHex4
    //--------------------------------------------------------------------------
    /**
     * Return the hexadecimal ASCII representation of the lowest four bytes of a number.
     */
    public static String toHex4(long v) {
        return toHex2((int) ((v >> 16) & 0xffff)) + toHex2((int) (v & 0xffff));
    }


    //--------------------------------------------------------------------------
    // toHex
    //--------------------------------------------------------------------------
    /**
     * Return the hexadecimal ASCII representation of an array of bytes.
     */
    public static String toHex(byte[] buf) {
        // A null array gives null rather than an exception, and an empty array gives "".
        return (buf == null) ? null : toHex(buf, 0, buf.length);
    }


    /**
     * Return the hexadecimal ASCII representation of an area of an array of bytes.
     */
    public static String toHex(byte[] buf, int off, int len) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // A negative byte is sign-extended here, but toHex1 masks it, so 0x80 still gives
            // "80".
            sb.append(toHex1(buf[off+i]));
        }
        return sb.toString();
    }


    //--------------------------------------------------------------------------
    // printBuf
    //--------------------------------------------------------------------------
    /**
     * Print an array of bytes to System.out.
     */
    public static void printBuf(byte[] buf) {
        StringBuffer sb = new StringBuffer();
        // Sixteen bytes per line, each line starting with a four-digit offset, and '-' before the
        // ninth byte. buf must not be null.
        for (int ofs = 0; ofs < buf.length; ofs++) {
            if ((ofs % 16) == 0) {
                if (ofs > 0) { sb.append('\n');}
                sb.append(toHex2(ofs));
            }
            sb.append( (ofs % 16) == 8 ? '-' : ' ');
            sb.append(toHex1(buf[ofs]));
        }
        System.out.println(sb.toString());
    }
}

package com.cisco.nm.util.sgz;

//------------------------------------------------------------------------------------------
//SgzFile
//------------------------------------------------------------------------------------------
/**
 * The byte layout shared by SgzInputFile and SgzOutputFile.
 * <pre>
 * header:  "SGZ", version (1 byte), fingerprint length (2 bytes), fingerprint
 * chunks:  compression (1 byte), entry count (int), length (int), that many bytes
 * entries: name (UTF), data length (int, -1 for no data), data
 * </pre>
 * A chunk's bytes are stored as they are or gzip-compressed; the entries are inside them. The
 * archive ends after the last chunk.
 */
public class SgzFile {

    public static boolean _Debug = false;

    public static final byte NONE = 0;
    public static final byte GZIP = 1;

    static final byte[] MAGIC = { 'S', 'G', 'Z' };
    static final int VERSION = 2;

    private static final String[] NAMES = { "none", "gzip" };

    //--------------------------------------------------------------------------
    // getCompressionShortName
    //--------------------------------------------------------------------------
    /**
     * Return the name of a compression, at most 6 characters; "?" for an unknown one.
     */
    public static String getCompressionShortName(int compression) {
        return (compression >= 0 && compression < NAMES.length) ? NAMES[compression] : "?";
    }


    //--------------------------------------------------------------------------
    // getCompressionFromName
    //--------------------------------------------------------------------------
    /**
     * Return the compression named by getCompressionShortName.
     */
    public static byte getCompressionFromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return (byte) i;
            }
        }
        throw new IllegalArgumentException("unknown compression " + name);
    }
}

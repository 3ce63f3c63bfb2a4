/*
 * Reads an sgz archive one entry at a time. The constructor checks the magic bytes and reads the
 * version and fingerprint. Each getNextEntry call loads a whole chunk into memory when needed,
 * unzipping it if it is gzip, and then hands out that chunk's entries until its count runs out.
 * _left and _entries carry the current chunk from one call to the next.
 */
package com.cisco.nm.util.sgz;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

//------------------------------------------------------------------------------------------
//SgzInputFile
//------------------------------------------------------------------------------------------
/**
 * Reads an sgz archive in the layout described in SgzFile. Each chunk is read whole by its
 * length, so reading never goes past it.
 */
public class SgzInputFile {

    private DataInputStream _in;
    private int _version;
    private byte[] _fingerPrint;

    private DataInputStream _entries;
    private byte _compression;
    /**
     * Counts the entries still unread in the current chunk; it starts at 0, so the first
     * getNextEntry call loads a chunk.
     */
    private int _left;

    /**
     * Reads the header, so the version and fingerprint are known at once.
     */
    public SgzInputFile(InputStream in) throws IOException {
        _in = new DataInputStream(in);
        byte[] magic = new byte[SgzFile.MAGIC.length];
        _in.readFully(magic);
        if (!Arrays.equals(magic, SgzFile.MAGIC)) {
            throw new IOException("not an sgz archive");
        }
        _version = _in.readUnsignedByte();
        _fingerPrint = readBytes(_in, _in.readUnsignedShort());
    }

    public int getVersion() {
        return _version;
    }

    public byte[] getFingerPrint() {
        return _fingerPrint;
    }

    //--------------------------------------------------------------------------
    // getNextEntry
    //--------------------------------------------------------------------------
    /**
     * Return the next entry, or null at the end of the archive.
     */
    public SgzEntry getNextEntry() throws IOException {
        // This is a loop rather than an if so that a chunk that declares 0 entries is skipped:
        // _left stays 0 and the next chunk header is read.
        while (_left <= 0) {
            int compression = _in.read();
            // End of stream right at a chunk boundary is the normal end; a stream cut off inside a
            // chunk makes readInt or readFully throw EOFException.
            if (compression < 0) {
                return null;
            }
            _left = _in.readInt();
            // The chunk's byte length follows its entry count; reading the whole chunk first
            // leaves _in at the next chunk, however many bytes gzip would consume.
            InputStream chunk = new ByteArrayInputStream(readBytes(_in, _in.readInt()));
            if (compression == SgzFile.GZIP) {
                chunk = new GZIPInputStream(chunk);
            } else if (compression != SgzFile.NONE) {
                throw new IOException("unknown compression " + compression);
            }
            _entries = new DataInputStream(chunk);
            _compression = (byte) compression;
        }
        SgzEntry entry = new SgzEntry(_entries.readUTF());
        int len = _entries.readInt();
        // Any negative length leaves data null, the mark of a non-existing entry; a length of 0
        // gives an empty array instead.
        if (len >= 0) {
            entry.data = readBytes(_entries, len);
        }
        entry.compression = _compression;
        _left--;
        return entry;
    }

    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        // A corrupt length gives an IOException here rather than a NegativeArraySizeException from
        // the allocation.
        if (len < 0) {
            throw new IOException("bad length " + len);
        }
        byte[] data = new byte[len];
        in.readFully(data);
        return data;
    }

    public void close() throws IOException {
        _in.close();
    }
}

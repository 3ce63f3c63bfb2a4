package com.cisco.nm.util.sgz;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

//------------------------------------------------------------------------------------------
//SgzOutputFile
//------------------------------------------------------------------------------------------
/**
 * Writes an sgz archive in the layout described in SgzFile. The chunks are kept in memory
 * until close, because the header holds the fingerprint of all of them.
 */
public class SgzOutputFile {

    private OutputStream _out;
    private SgzFingerPrinterIf _fingerPrinter;
    private byte[] _fingerPrint;
    private ByteArrayOutputStream _body = new ByteArrayOutputStream();

    private int _compression;
    private ByteArrayOutputStream _chunk;
    private DataOutputStream _entries;
    private int _count;

    public SgzOutputFile(OutputStream out, int compression, SgzFingerPrinterIf fingerPrinter)
        throws IOException {
        _out = out;
        _fingerPrinter = fingerPrinter;
        newChunk(compression);
    }

    //--------------------------------------------------------------------------
    // addEntry
    //--------------------------------------------------------------------------
    /**
     * Add the entry to the current chunk.
     */
    public void addEntry(SgzEntry entry) throws IOException {
        _entries.writeUTF(entry.name);
        if (entry.data == null) {
            _entries.writeInt(-1);
        } else {
            _entries.writeInt(entry.data.length);
            _entries.write(entry.data);
        }
        _count++;
    }


    //--------------------------------------------------------------------------
    // newChunk
    //--------------------------------------------------------------------------
    /**
     * End the current chunk, if it holds entries, and start one with the given compression.
     */
    public void newChunk(int compression) throws IOException {
        if (compression != SgzFile.NONE && compression != SgzFile.GZIP) {
            throw new IOException("unknown compression " + compression);
        }
        endChunk();
        _compression = compression;
        _chunk = new ByteArrayOutputStream();
        _entries = new DataOutputStream(compression == SgzFile.GZIP ? new GZIPOutputStream(_chunk) : _chunk);
    }

    private void endChunk() throws IOException {
        if (_count == 0) {
            return;
        }
        _entries.close();
        DataOutputStream body = new DataOutputStream(_body);
        body.writeByte(_compression);
        body.writeInt(_count);
        body.writeInt(_chunk.size());
        _chunk.writeTo(body);
        if (SgzFile._Debug) {
            System.out.println("chunk: " + SgzFile.getCompressionShortName(_compression) + ", "
                               + _count + " entries, " + _chunk.size() + " bytes");
        }
        _count = 0;
    }


    //--------------------------------------------------------------------------
    // getFingerPrint
    //--------------------------------------------------------------------------
    /**
     * The fingerprint written by close, or null before close or without a finger printer.
     */
    public byte[] getFingerPrint() {
        return _fingerPrint;
    }


    //--------------------------------------------------------------------------
    // close
    //--------------------------------------------------------------------------
    /**
     * Write the header and the chunks, and close the stream.
     */
    public void close() throws IOException {
        endChunk();
        byte[] body = _body.toByteArray();
        if (_fingerPrinter != null) {
            try {
                _fingerPrint = _fingerPrinter.digest(body);
            } catch (Exception ex) {
                throw new IOException("fingerprint failed: " + ex);
            }
        }
        DataOutputStream out = new DataOutputStream(_out);
        out.write(SgzFile.MAGIC);
        out.writeByte(SgzFile.VERSION);
        out.writeShort(_fingerPrint == null ? 0 : _fingerPrint.length);
        if (_fingerPrint != null) {
            out.write(_fingerPrint);
        }
        out.write(body);
        out.close();
    }
}

/*
 * Writes an archive in memory with SgzOutputFile: a stored chunk, then a gzip chunk holding a
 * large entry, an entry without data and an empty one, with MD5 as the fingerprint. It reads the
 * archive back twice, once with the boot's SgzReader for names and data and once with SgzInputFile
 * for the fingerprint and per-entry compression.
 */
package com.cisco.nm.util.sgz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.cpnm.boot.internal.SgzReader;
import com.cisco.cpnm.boot.internal.SignatureStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.junit.Test;

/**
 * Archives written by SgzOutputFile, read back by the boot's SgzReader.
 */
public class SgzOutputFileTest {

    @Test
    public void storedAndGzipChunksAndAnEntryWithoutDataReadBack() throws Exception {
        byte[] stored = "stored as it is".getBytes("UTF-8");
        // Seven repeating byte values compress well, so an archive under 1000 bytes shows that the
        // gzip chunk really compressed the 20000 bytes.
        byte[] packed = new byte[20000];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) (i % 7);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SgzOutputFile sof = new SgzOutputFile(out, SgzFile.NONE, new SgzFingerPrinterIf() {
            public byte[] digest(byte[] data) throws Exception {
                return MessageDigest.getInstance("MD5").digest(data);
            }
        });
        sof.addEntry(new SgzEntry("a/stored.txt", stored));
        // Every entry added after this goes into a gzip chunk, until the next call.
        sof.newChunk(SgzFile.GZIP);
        sof.addEntry(new SgzEntry("b/packed.bin", packed));
        // An entry without data must read back as null, while the empty entry below reads back as
        // a zero-length array.
        sof.addEntry(new SgzEntry("b/missing"));
        sof.addEntry(new SgzEntry("b/empty", new byte[0]));
        sof.close();
        byte[] archive = out.toByteArray();
        assertTrue(archive.length < 1000);

        SgzReader reader = new SgzReader(new ByteArrayInputStream(archive));
        assertEquals("a/stored.txt", reader.getNextElement());
        assertArrayEquals(stored, reader.getElementData());
        // The stream is written without a signature, so the reader reports UNSIGNED.
        assertEquals(SignatureStatus.UNSIGNED, reader.getElementStatus());
        assertEquals("b/packed.bin", reader.getNextElement());
        assertArrayEquals(packed, reader.getElementData());
        assertEquals("b/missing", reader.getNextElement());
        assertNull(reader.getElementData());
        assertEquals("b/empty", reader.getNextElement());
        assertEquals(0, reader.getElementData().length);
        // After the last entry the reader returns null.
        assertNull(reader.getNextElement());
        reader.close();

        SgzInputFile in = new SgzInputFile(new ByteArrayInputStream(archive));
        // The fingerprint read from the archive equals the one the writer computed.
        assertArrayEquals(sof.getFingerPrint(), in.getFingerPrint());
        assertEquals(SgzFile.NONE, in.getNextEntry().compression);
        assertEquals(SgzFile.GZIP, in.getNextEntry().compression);
    }
}

/*
 * Static helpers for the compression codec: streaming a file into a zip entry, converting between
 * signed Java integers and their unsigned values, and turning ints and bit sets into byte, boolean
 * or character forms. toUTF8 and toByteArray(int) both write through the one static stream pair
 * below and reset it before and after each use. The bit helpers are big-endian, with bit 31 first,
 * which is the order StartStepStopEncoder relies on when it takes the low blockSize bits of a
 * value.
 */
package com.cisco.cpnm.boot.internal.compression.codec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.BitSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Util {

	public static final boolean TEST_MODE = false;
	
	/**
	 * Shared scratch buffer for toUTF8 and toByteArray(int), which copy its contents out before
	 * resetting it.
	 */
	private static ByteArrayOutputStream svBaos = new ByteArrayOutputStream();
	private static DataOutputStream svDos = new DataOutputStream(svBaos);

	/**
	* Put contents of file to a zip entry with the given name.
	* The first pass over the file computes CRC and size, the second pass writes the data.
	* @param zipEntryName The full path name
	* @throws IOException
	*/
	public static void writeFileToZipEntry(File file, ZipOutputStream zout, String zipEntryName)
	throws IOException {
		ZipEntry ze = new ZipEntry(zipEntryName);
		CRC32 crc = new CRC32();
		OutputStream os;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;
		DataOutputStream dzout = null;
		try{
			crc.reset();
			int dataSize = 0;
			os = null;
			// Pass 0 (os still null) only reads the file to get its CRC and byte count, which a
			// ZipEntry must carry before putNextEntry. Pass 1 reopens the file and copies it into
			// zout.
			for(int i=0; i < 2; i++) {
					fis = new FileInputStream(file);
					bis = new BufferedInputStream(fis);
					dis = new DataInputStream(bis);
					// On the first pass os is null, but this wrapper is never written then,
					// because the read loop only computes the CRC while os is null.
					BufferedOutputStream bzout = new BufferedOutputStream(os);
					dzout = new DataOutputStream(bzout);
					for(;;) {
						try {
							byte byteRead = dis.readByte();
							if(os == null) {
								crc.update(byteRead);
								dataSize++;
							}
							else {
							    dzout.writeByte(byteRead);
							}
						} catch(EOFException eof) {
							break;
						}
					}
			
					if(os == null) {
						ze.setCrc(crc.getValue());
						ze.setSize(dataSize);
						fis.close();
						os = zout;
						zout.putNextEntry(ze);
					}
					else {
						// Flushing dzout pushes any bytes still buffered in the
						// BufferedOutputStream into zout before the entry is closed.
						dzout.flush();
						zout.closeEntry();
						os = null;
						break;
					}
					
			}
		} catch(IOException ioe) {
			throw ioe;
		}
		finally {
			if(fis != null) {
				try {
					fis.close();
				} catch(Exception e) {}
				finally {
					fis = null;
				}
			}
			if(dzout != null) {
				try {
					dzout.flush();
				} catch(Exception e) {}
				finally {
					fis = null;
				}
			}
		}
	}
	
	public static long unsignedLong(byte b) {
		// Adds 2^8 to negative values, for example (byte)-120 gives 136.
		return((b >= 0) ?  (long)b : 256L + (long)b);
	}

	public static long unsignedLong(short b) {
		return((b >= 0) ?  (long)b : 65536L + (long)b);
	}
	
	public static long unsignedLong(int b) {
		return((b >= 0) ?  (long)b : 4294967296L + (long)b);
	}
	
	public static long unsignedLong(byte b1, byte b2) {
	    // Combines two bytes big-endian, for example 0x01 and 0xFF give 256 + 255 = 511.
	    return((unsignedLong(b1) << 8) + unsignedLong(b2));
	}
	
	//Return b as a signed byte value if b <= 0xFF, otherwise -(b & 0xFF).
	//
	public static byte toSignedByte(long b) {
		byte rv;
		long maxByteValue = 0xFF;
		// Values up to 0xFF are simply narrowed, so 200 becomes (byte)-56, which is the inverse of
		// unsignedLong.
		if(b <= maxByteValue)
			rv = (byte)b;
		else
			rv = (byte)-(maxByteValue & b);
		return(rv);
	}
	
	//Return b as a signed short value if b <= 0xFFFF, otherwise -(b & 0xFFFF).
	//
	public static short toSignedShort(long b) {
		short rv;
		long maxShortValue = 0xFFFF;
		if(b <= maxShortValue)
			rv = (short)b;
		else
			rv = (short)-(maxShortValue & b);
		return(rv);
	}

	//Return b as a signed int value if b <= 0xFFFFFFFF, otherwise -(b & 0xFFFFFFFF).
	//
	public static int toSignedInt(long b) {
		int rv;
		long maxIntValue = 0xFFFFFFFFL;
		if(b <= maxIntValue)
			rv = (int)b;
		else
			rv = (int)-(maxIntValue & b);
		return(rv);
	}
	
	public static String constant_Utf8_InfoToString(byte[] constantBytes) {
		StringBuffer rvStrB = new StringBuffer();
		try {
			// Byte 0 is not read. Bytes 1 and 2 are a big-endian unsigned length, and the text
			// from index 3 is decoded as UTF-8, giving output such as "5:8-hello".
			rvStrB.append("" + unsignedLong(constantBytes[1], constantBytes[2]) + ":");
			rvStrB.append("" + constantBytes.length +  "-"  + new String(constantBytes,
	                		 3,
	                		 constantBytes.length - 3,
	                		 "UTF-8"));
		} catch(UnsupportedEncodingException uee) {
			rvStrB.append("?");
		}
	    
        return(rvStrB.toString());
	}

	public static byte[] toUTF8(String str) {
		byte[] rv = null;
		
		try {
	        svBaos.reset();
	        // writeUTF puts a two-byte length in front of the modified-UTF-8 bytes, so the result
	        // is always two bytes longer than the encoded text.
	        svDos.writeUTF(str);
	        svDos.flush();
	        rv = svBaos.toByteArray();
	        svBaos.reset();
		} catch(IOException ioe) {}
		
		return(rv);
	}
	
	public static Object makeHashKey(byte[] bytes) {
		// BigInteger compares by value, unlike arrays, so equal contents give equal keys. Arrays
		// that differ only in leading sign-extension bytes map to the same key, and an empty array
		// throws NumberFormatException.
		return(new BigInteger(bytes));
	}
	
	public static void main(String[] args) {
		System.out.println("unsignedLong((byte)-120) = " + unsignedLong((byte)-120));
		// Since a byte is always <= 127, the explicit break is what ends the loop.
		for(byte b=0; b <= 127; b++) {
			System.out.println("@" + unsignedLong(b) + " : " + toSignedByte(unsignedLong(b)));
			if(b == 127)
				break;
		}
		for(byte b = -1; b >= -128; b--) {
			System.out.println("#" + unsignedLong(b) + " : " + toSignedByte(unsignedLong(b)));
			if(b == -128)
				break;
		}
		
		for(short b=0; b <= 32767; b++) {
			System.out.println("@@" + unsignedLong(b) + " : " + toSignedShort(unsignedLong(b)));
			if(b == 32767)
				break;
		}
		for(short b = -1; b >= -32768; b--) {
			System.out.println("##" + unsignedLong(b) + " : " + toSignedShort(unsignedLong(b)));
			if(b == -32768)
				break;
		}
		
		for(int b=2147483647 - 100; b <= 2147483647; b++) {
			System.out.println("@@@" + unsignedLong(b) + " : " + toSignedInt(unsignedLong(b)));
			if(b == 2147483647)
				break;
		}
		for(int b = -1; b >= -100; b--) {
			System.out.println("###" + unsignedLong(b) + " : " + toSignedInt(unsignedLong(b)));
			if(b == -2147483648)
				break;
		}
		
	}
	
	public static byte[] toByteArray(int value) {
		byte[] rv = null;
		
		try {
	        svBaos.reset();
	        // writeInt is big-endian, so 258 gives {0, 0, 1, 2}.
	        svDos.writeInt(value);
	        svDos.flush();
	        rv = svBaos.toByteArray();
	        svBaos.reset();
		} catch(IOException ioe) {}
		
        return(rv);
	  }

	
	public static boolean[] toBooleanArray(int value) {
		// Index 0 holds bit 31, so for 5 the last three entries are true, false, true.
		boolean[] rv = new boolean[31+1];
		
		for(int p=31; p >= 0; p--)
			rv[rv.length-p-1] = (value & (1 << p)) != 0;
		return(rv);
	}
	
	public static int fromTextToInt(byte b0, byte b1, byte b2, byte b3) {
		int rv = -1;
		
		// Going through unsignedLong stops sign extension, which would otherwise turn (byte)0x80
		// into 0xFFFFFF80 before the shift.
		int v0 = (int)unsignedLong(b0),
		    v1 = (int)unsignedLong(b1),
		    v2 = (int)unsignedLong(b2),
		    v3 = (int)unsignedLong(b3);
	    rv = (v0 << 24) | (v1 << 16) | (v2 << 8) | v3;	
	    
	    return(rv);
	}
	
	public static String toBitString(BitSet bits) {
		// BitSet.length() ends at the highest set bit, so trailing zeros are dropped.
		// StartStepStopEncoder therefore sets a sentinel bit past its code, and its main strips
		// that last character.
		StringBuffer rv = new StringBuffer(bits.length());
		for(int i=0; i < bits.length(); i++)
			rv.append(bits.get(i) ? '1' : '0');
		return(rv.toString());
	}
	
	public static byte[] toByteArray(InputStream is, byte[] vBuffer) throws IOException {
		byte[] rv = null;
		
		int bufSize = vBuffer.length;
		BufferedInputStream toConvertBis = null;
		ByteArrayOutputStream baos = null;
		{
			// vBuffer both holds each chunk read and sets the buffer size, so it must not be
			// empty. The stream is read to its end but is not closed here.
			toConvertBis = new BufferedInputStream(is, bufSize);
			baos = new ByteArrayOutputStream();
			int numRead = 0; 
			long size = 0L;
			while ((numRead = toConvertBis.read(vBuffer)) != -1) {
				baos.write(vBuffer, 0, numRead);
			}
			baos.flush();
			rv = baos.toByteArray();
		}
		 
		return(rv);
	}
}

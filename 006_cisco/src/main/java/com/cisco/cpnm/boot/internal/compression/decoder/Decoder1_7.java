/*
 * Rebuilds class files from an archive in which each classfile element has had its UTF-8 constants
 * and method bytes removed, by re-inserting those bytes. The constructor reads six header elements
 * in a fixed order and turns them into shared tables: method position/length pairs, a table of
 * UTF-8 constants indexed by codename, and UTF-8 position/codename pairs. After that, each
 * classfile element's numeric codename is mapped to a class file name, and its data is decoded by
 * merging the coded bytes with constants from the UTF-8 table and bytes from the shared methods
 * stream. Every element consumes the next run of table rows and method bytes through advancing
 * offsets, so elements must be decoded in archive order, each exactly once. The outer class passes
 * every call on to the inner reader.
 */
package com.cisco.cpnm.boot.internal.compression.decoder;

import com.cisco.cpnm.boot.internal.ArchiveReader;
import com.cisco.cpnm.boot.internal.SgzReader;
import com.cisco.cpnm.boot.internal.compression.codec.HuffmanEncoder_0th_Order;
import com.cisco.cpnm.boot.internal.compression.codec.ICodec1_7;
import com.cisco.cpnm.boot.internal.compression.codec.StartStepStopEncoder;
import com.cisco.cpnm.boot.internal.compression.codec.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds no state besides the delegate; each ArchiveReader method forwards to the Inner_SgzReader
 * built in the constructor.
 */
public class Decoder1_7 implements ICodec1_7, ArchiveReader {

	private ArchiveReader mDelegate;
	
	
	/**
	 * Overrides getElementData, getElementStatus and getNextElement of SgzReader so that callers
	 * see decoded class files under their real names, while the header elements are consumed
	 * during construction.
	 */
	private static class Inner_SgzReader extends SgzReader  {


		// Status values are ranked 2 < 0 < 1.
		private static boolean status1IsLessThanStatus2(int status1, int status2) {
			// An unknown status keeps order -1 and ranks below every known one. Example: (2, 0)
			// compares 0 < 1 and gives true; (1, 0) compares 2 < 1 and gives false.
			int statusOrder1 = -1;
			switch(status1) {
			case 0:
				statusOrder1 = 1;
				break;
			case 1:
				statusOrder1 = 2;
				break;
			case 2:
				statusOrder1 = 0;
				break;
			}
			
			int statusOrder2 = -1;
			switch(status2) {
			case 0:
				statusOrder2 = 1;
				break;
			case 1:
				statusOrder2 = 2;
				break;
			case 2:
				statusOrder2 = 0;
				break;
			}

			return statusOrder1 < statusOrder2;
		}	
		
		
		/**
		 * It stays false while the six header elements are read, so they pass through undecoded
		 * and under their own names, and it is cleared again once the archive runs out of
		 * elements.
		 */
		private boolean mIsReadyToReadClassfileElements;  // once this flag is true, getElementData() and getNextElement() decode classfile elements
		
		/**
		 * Starts at 1, the highest rank, so the minimum over the header statuses starts from the
		 * top; after construction it holds the lowest-ranked header status.
		 */
		public int mHeadersCombinedStatus = 1;
		
	
		/**
		 * Never reassigned, so UTF-8 indices are always read as 2-byte unsigned values.
		 */
		private boolean mNumUTF8ConstantsIsShort = true;

	    /**
	     * Each of these streams holds the bytes of one header element; the table readers reset
	     * them, which returns them to their start.
	     */
	    private ByteArrayInputStream mEncodingTableBais;
	    private ByteArrayInputStream mUtf8DeltasTableBais;
	    private ByteArrayInputStream mUtf8IndicesTableBais;
	    private ByteArrayInputStream mMethodsLengthsTableBais;
	    private ByteArrayInputStream mMethodsPositionsTableBais;
	    private ByteArrayInputStream mMethodsBais;

	    /**
	     * Shared across all classfile elements: each element takes the next method byte runs from
	     * it, so skipping or repeating a decode shifts every later method.
	     */
	    private DataInputStream mMethodsDis;

	    
    	private HuffmanEncoder_0th_Order mUtf8DeltasEncoder;


		// The following 2 encoders are never null. See constructor for details	
	    private StartStepStopEncoder mMethodPositionsSSSEncoder = null;
		private StartStepStopEncoder mMethodLengthsSSSEncoder = null;

	    /**
	     * One {position, length} row per method over the whole archive, consumed in order through
	     * mMethodsPosLen_2_tuplesOffset; getPosIdxOrLen_2_tuples negates the lengths in place.
	     */
	    private int[][] mMethodsPosLenTable;
	    /**
	     * One {position delta, codename} row per UTF-8 occurrence; getPosIdxOrLen_2_tuples
	     * rewrites the deltas into absolute positions in place, so each row may be used only once.
	     */
	    private int[][] mUtf8PosIdxTable;
	    /**
	     * One-element arrays let the helper methods advance the count of rows already consumed;
	     * both start at 0 in the constructor.
	     */
	    private int[] mUtf8DeltaPosIdx_2_tuplesOffset;
	    private int[] mMethodsPosLen_2_tuplesOffset;
	    
		
		/*
		 * To aid decoding, we construct a table of the UTF-8 constants,
		 * with an index into the table being the "codename" of the UTF-8 constant.
		 * The length of the table is the number of UTF-8 constants read from the encoding table.
		 */
		private byte[][] mUtf8Table;


		/**
		 * Scratch buffer passed to Util.toByteArray when the SSS-coded method tables are read.
		 */
		private byte[] vBuffer;			
		private ByteArrayOutputStream vBaos;
		/**
		 * Acts as a second return value of readEncodingTable, carrying the Huffman encoder for
		 * UTF-8 position deltas.
		 */
		private Object[] vMutableArguments;
		
		/**
		 * While false, getElementData returns SgzReader's raw bytes without decoding;
		 * getElementStatus clears it around its call to super.
		 */
		private boolean vIsPolymorphic_getElementData;
		
		/**
		 * Cache keyed on array identity: if SgzReader returns the same array object again, the
		 * earlier decoded result is returned instead of decoding a second time, which would
		 * advance the offsets and the methods stream again.
		 */
		private byte[] vLast_super_getElementData;
		private byte[] vLast_getElementData;

		
		private final int mBufSize = 512; // used for reading the tables into byte[], then converting to respective Objects


		public Inner_SgzReader(InputStream in) throws IOException {
	    	super( in );
	    	
	    	try {
	    		// Both method tables are decoded with encoders built from the same parameters.
	    		StartStepStopEncoder methodLengthsSSSEncoder = new StartStepStopEncoder(5, 2, 0x11);
	    		StartStepStopEncoder methodPositionsSSSEncoder = new StartStepStopEncoder(5, 2, 0x11);
	    		
				// The fields are set only after both encoders have been built.
				mMethodLengthsSSSEncoder = methodLengthsSSSEncoder;
				mMethodPositionsSSSEncoder = methodPositionsSSSEncoder;
			} catch (Exception e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
			
	    	mUtf8DeltaPosIdx_2_tuplesOffset = new int[] { 0 };
	    	mMethodsPosLen_2_tuplesOffset = new int[] { 0 };
	    	

			vBuffer = new byte[ mBufSize ];
			vBaos = new ByteArrayOutputStream();
			vMutableArguments = null;            // initialized right after the tables are read
			
			// Starts true so that getElementData decodes; only getElementStatus turns it off, and
			// only for the length of its super call.
			vIsPolymorphic_getElementData = true;
			vLast_super_getElementData = null;
			vLast_getElementData = null;
			

			try {

				/*
				 * Read the tables.
				 */
				
				int minStatus = mHeadersCombinedStatus;
			    // The header elements must come first and in exactly this order with these names,
			    // or getExpectedData throws. Because the ready flag is still false, each one is
			    // returned raw.
			    byte[] encodingTableData = getExpectedData("$0Encoding_Table");
			    int status = getElementStatus();
			    // Keeps the lowest-ranked status seen so far; the statuses of all six headers are
			    // folded into minStatus.
			    if( status1IsLessThanStatus2(status, minStatus) ) minStatus = status; 
		    	mEncodingTableBais = new ByteArrayInputStream(encodingTableData);

			    byte[] utf8DeltasTableData = getExpectedData("$1UTF_Deltas");
			    status = getElementStatus();
			    if( status1IsLessThanStatus2(status, minStatus) ) minStatus = status;
		    	mUtf8DeltasTableBais = new ByteArrayInputStream(utf8DeltasTableData);
			    
			    byte[] utf8IndicesTableData = getExpectedData("$2UTF_Indexes");
			    status = getElementStatus();
			    if( status1IsLessThanStatus2(status, minStatus) ) minStatus = status;
				mUtf8IndicesTableBais = new ByteArrayInputStream(utf8IndicesTableData);

			    byte[] methodsLengthsTableData = getExpectedData("$3Method_Lengths");
			    status = getElementStatus();
			    if( status1IsLessThanStatus2(status, minStatus) ) minStatus = status;
				mMethodsLengthsTableBais = new ByteArrayInputStream(methodsLengthsTableData);

			    byte[] methodsPositionsTableData = getExpectedData("$4Method_Positions");
			    status = getElementStatus();
			    if( status1IsLessThanStatus2(status, minStatus) ) minStatus = status;
				mMethodsPositionsTableBais = new ByteArrayInputStream(methodsPositionsTableData);

			    byte[] methodsData = getExpectedData("$5Methods");
			    status = getElementStatus();
			    if( status1IsLessThanStatus2(status, minStatus) ) minStatus = status;
				mMethodsBais = new ByteArrayInputStream(methodsData);  
				
				// Reads from this stream happen only in decodeClassfileBytes, one element at a
				// time.
				mMethodsDis = new DataInputStream( mMethodsBais );

				// From here on getNextElement and getElementData treat elements as classfiles, and
				// getElementStatus folds in the combined header status assigned next.
				mIsReadyToReadClassfileElements = true;
				mHeadersCombinedStatus = minStatus;
	
				// The tables are built from the header streams already held, not from further
				// archive elements. The method table comes first; the encoding table then supplies
				// the Huffman encoder that decodes the UTF-8 deltas.
				mMethodsPosLenTable = getMethodsPosLen_2_tuples();
				
				vMutableArguments = new Object[1];
				mUtf8Table = readEncodingTable( vMutableArguments );
			
				HuffmanEncoder_0th_Order mUtf8DeltasEncoder = (HuffmanEncoder_0th_Order)vMutableArguments[0];
				
				mUtf8PosIdxTable = getUtf8DeltaPosIdx_2_tuples( mUtf8DeltasEncoder, mNumUTF8ConstantsIsShort );			
				
			} catch( IOException ioe ) {
				throw ioe;
			} catch( Exception e ) {
				throw (IOException) new IOException( e.toString() ).initCause( e );
			}
	  }
		
		@Override
		public byte[] getElementData() throws IOException {

			// The flag is false only while getElementStatus calls super, so nested calls made then
			// return raw bytes.
			if( isPolymorphic_getElementData() ) {  // this will prevent recursive calls
			
			    byte[] rv = null;

				byte[] super_getElementData = super.getElementData();

				if (mIsReadyToReadClassfileElements) {
					// Same array object as last time means the same element, so the cached result
					// is reused.
					if (super_getElementData == vLast_super_getElementData) {
						rv = vLast_getElementData;
					} else {
						// Re-insert the UTF-8 constants and method bytes into the coded classfile bytes
						byte[] codedClassfileBytes = super_getElementData;
						rv = decodeClassfileBytes(codedClassfileBytes,
								mUtf8Table, // table of all UTF-8 constants, indexed by codename
								mUtf8PosIdxTable,  // positions and "codenames" of the UTF-8 constants
								mUtf8DeltaPosIdx_2_tuplesOffset,
						    	mMethodsDis,
						    	mMethodsPosLenTable,
						    	mMethodsPosLen_2_tuplesOffset
						    	);
					}
				} else {
    				// Header elements, and anything read once the archive has ended, are returned
    				// raw.
    				rv = super_getElementData;
	    		}
	    		
	    		// The cache is refreshed on both paths so that the identity check always compares
	    		// against the latest raw array.
	    		vLast_super_getElementData = super_getElementData;
		    	vLast_getElementData = rv;
	    		return rv;
			} 			
			return super.getElementData();
		}
		
		@Override
		public int getElementStatus() throws IOException {
			setPolymorphic_getElementData(false);
			int rv = super.getElementStatus();
			setPolymorphic_getElementData(true);
			// Example: headers combined to 2 and the element reports 0; 2 ranks below 0, so 2 is
			// returned.
			if( mIsReadyToReadClassfileElements ) {
				// The header elements are only read during initialization, so their combined
				// status is folded into the status of each classfile element.
				if( status1IsLessThanStatus2(mHeadersCombinedStatus, rv) ) {
					rv = mHeadersCombinedStatus;					
				}
			}
			return rv;
		}		
		
		protected void setPolymorphic_getElementData(boolean b) {
			vIsPolymorphic_getElementData = b;
		}
		
		protected boolean isPolymorphic_getElementData() {
			return vIsPolymorphic_getElementData;
		}

		
		@Override
		public String getNextElement() throws IOException {

			String rv = null;

			String codeName = super.getNextElement();
			if (codeName == null) {
				mIsReadyToReadClassfileElements = false; // e.g. when reaches the end of the archive, SgzReader will return null.
			}

			// Null means the end of the archive; it is returned as is, and later calls get raw
			// data.
			if( codeName != null && mIsReadyToReadClassfileElements ) {
	    		
	    		// Return the classfile name rather than the codename, so the associated
	    		// element data will be associated with the correct filename.
				int codeNameInt = -1;
				try {
					// Integer.decode takes decimal, hex or octal forms. Example: codename "12"
					// selects mUtf8Table[12], and a constant reading "a-b/C" gives "b/C.class". A
					// bad number, an index out of range or any other failure becomes the
					// IOException below.
					codeNameInt = Integer.decode(codeName).intValue();
					rv = Util.constant_Utf8_InfoToString(mUtf8Table[codeNameInt]);
					rv = rv.substring(rv.indexOf("-") + 1) + ".class";
				} catch(Exception e) {
					throw new IOException("ERROR in getNextElement(), could not match the codename to a classfile name.");
				}
	    		
				// Decodes at once, so the offsets and the methods stream advance as each element
				// is named; a later getElementData call that gets the same raw array from
				// SgzReader is served from the cache.
				getElementData(); // make sure that the tables are updated after we've read this element
			    	    		
			} else {
				rv = codeName;
			}
			return rv;
		}

		
		
		/**
		 * Decodes both SSS-coded tables, resets their streams, and pairs them by index. Extra
		 * lengths are ignored. Example: positions {10, 40} and lengths {5, 7, 9} give {{10, 5},
		 * {40, 7}}.
		 */
		private int[][] getMethodsPosLen_2_tuples() throws IOException, Exception {
			int[][] rv = new int[][] {};
			int[] positionsText = null;
			int[] lengthsText = null;
			
			// Methods Positions

			positionsText = mMethodPositionsSSSEncoder.decode( Util.toByteArray( mMethodsPositionsTableBais, vBuffer ) );

			// Methods Lengths

			lengthsText = mMethodLengthsSSSEncoder.decode( Util.toByteArray( mMethodsLengthsTableBais, vBuffer ) );

			mMethodsPositionsTableBais.reset();
	 		mMethodsLengthsTableBais.reset();

	 		if( lengthsText.length < positionsText.length ) {
	 			throw new IOException("The method lengths table is shorter than the method positions table.");
	 		}
	 		rv = new int[positionsText.length][];
	 		for(int i = 0; i < positionsText.length; i++ ) {
	 			rv[i] = new int[] { positionsText[i], lengthsText[i] };
	 		}
	    		 		
	    	return rv;
		}
		
		
		
		/**
		 * Reads the element's preamble of two ints (UTF-8 count, method count), takes that many
		 * rows from each shared table starting at the current offsets, and returns them merged and
		 * sorted by position. The rows are shared arrays, so their changes persist in the shared
		 * tables. checkTupleCounts must run first so the copies stay in bounds.
		 */
		private int[][] getPosIdxOrLen_2_tuples(
		        byte[] codedClassfileBytes,
				int[][] utf8DeltaPosIdx_2_tuples,
				int[] rv3Utf8DeltaPosIdx_2_tuplesOffset,
				int[] rv2PreambleLength,
				int[][] methodsPosLen_2_tuples,
				int[] rv4MethodsPosLen_2_tuplesOffset
				) {
			int[][] rv = new int[][] {};
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			int numUTF8s = 0;
			int numMethods = 0;
			int[][] posIdxs;
			try {
				bais = new ByteArrayInputStream( codedClassfileBytes );
				dis = new DataInputStream( bais );
				
				numUTF8s = dis.readInt();
				numMethods = dis.readInt();

				// Bytes consumed so far, which is 8 after two readInt calls; decodeClassfileBytes
				// uses it as the start of the coded body.
				rv2PreambleLength[0] = codedClassfileBytes.length - bais.available();
			} catch(Exception e2) {
				e2.printStackTrace();
				System.exit(1);
			} finally {
				if( bais != null ) {
					try {
						bais.close();
					} catch(Exception ignore) {						
					}
					bais = null;
				}
			}

			// UTF-8 positions are stored as deltas; accumulate them into absolute positions
			posIdxs = new int[numUTF8s][];
			for(int i = 0; i < numUTF8s; i++) {
				// Deltas add up in place. Example: deltas 20 and 15 become positions 20 and 35.
				posIdxs[i] = utf8DeltaPosIdx_2_tuples[ rv3Utf8DeltaPosIdx_2_tuplesOffset[0] + i ];
				if( i > 0 ) {
					posIdxs[i][0] += posIdxs[i-1][0];
				}
			}			

			rv = new int[ numUTF8s + numMethods ][];
			System.arraycopy( posIdxs, 0, rv, 0, numUTF8s );

			System.arraycopy( methodsPosLen_2_tuples, rv4MethodsPosLen_2_tuplesOffset[0], rv, numUTF8s, numMethods );
			// Methods are marked by a negative length
			for( int i = numUTF8s; i < rv.length; i++ ) {
				// A negative second value marks a method row; non-negative values are UTF-8
				// codenames. Example: {30, 4} becomes {30, -4}.
				rv[i][1] = -rv[i][1];
			}
			// After sorting, UTF-8 and method rows interleave by position. Example: {20, c1}, {30,
			// -4}, {35, c2}.
			Arrays.sort(
				rv,
				new Comparator() {
					@Override
					public int compare(Object obj1, Object obj2) {
						int pos1 = ((int[])obj1)[0];
						int pos2 = ((int[])obj2)[0];
						return pos1 - pos2;
					}					
				}
			);
			
	    	// Advances past the rows this element used, so the next element starts on fresh rows.
	    	rv3Utf8DeltaPosIdx_2_tuplesOffset[0] += numUTF8s;

			rv4MethodsPosLen_2_tuplesOffset[0] += numMethods;
			
			return rv;
		}		

		
		/**
		 * Reads, in order, the Huffman table for position deltas, the constant count, the Huffman
		 * table for lengths, the coded-length byte count, the coded lengths, and then the bytes of
		 * each constant one after another. Each constant is rebuilt as a CONSTANT_Utf8_info
		 * structure: tag 1, the two length bytes, then the bytes.
		 */
		private byte[][] readEncodingTable(Object[] mutableArguments) throws IOException, Exception {
			byte[][] rv = new byte[][] {};

	    	DataInputStream dis = new DataInputStream( mEncodingTableBais );
	    	// Sets the stream back to its start, so reading begins at byte 0 whatever was read
	    	// before.
	    	mEncodingTableBais.reset(); // reset to beginning
	        HuffmanEncoder_0th_Order positionDeltasHuffmanEncoder = HuffmanEncoder_0th_Order.readTable( dis, 4 );

	    	// Handed back through the array; the caller uses it to decode the UTF-8 deltas table.
	    	mutableArguments[0] = positionDeltasHuffmanEncoder;
	        
	        int numconstants = dis.readInt();
	        if (numconstants < 0) {
	            throw new IOException("Invalid number of UTF-8 constants in the encoding table.");
	        }

	        HuffmanEncoder_0th_Order lengthsHuffmanEncoder =
	            HuffmanEncoder_0th_Order.readTable( dis, 2 );
	        int codedLengthsNumBytes = dis.readInt();
	        // Rejects a negative byte count or one larger than what remains in the table.
	        if (codedLengthsNumBytes < 0 || codedLengthsNumBytes > dis.available()) {
	            throw new IOException("Invalid size of the coded lengths in the encoding table.");
	        }
	        byte[] codedLengths = new byte[codedLengthsNumBytes];
	        for (int i = 0; i < codedLengthsNumBytes; i++) {
	            codedLengths[i] = dis.readByte();
	        }
	        // These are Huffman encoded, so decode them.
	        byte[][] lengths = lengthsHuffmanEncoder.unnormalize( lengthsHuffmanEncoder.getHuffmanTable().decode(codedLengths) );
	        // Extra decoded lengths are ignored; fewer than numconstants throws.
	        if (lengths.length < numconstants) {
	            throw new IOException("The encoding table holds fewer lengths than UTF-8 constants.");
	        }
	        rv = new byte[numconstants][];

	    	for (int i = 0; i < numconstants; i++) {	
	    		byte length1 = lengths[i][0];
  	      	byte length2 =  lengths[i][1];
            

	    		int length = (int) Util.unsignedLong(length1, length2);  // This can't be bigger than the largest unsigned short, i.e. 64K.
	    		rv[i] = new byte[ length + 3 ]; // add 3 bytes for the tag and the 2-byte length

            rv[i][0] = 1;
            rv[i][1] = length1;
            rv[i][2] = length2;
	            
	    		for (int j = 3; j < rv[i].length; j++) {
	                rv[i][j] = dis.readByte();
	            }
	        }	    		
	        
	        return rv;	        
		}
		
		
		/**
		 * Reads consecutive byte runs from the current position of the shared methods stream, one
		 * per length. Example: lengths {3, 5} take the next 3 bytes, then the following 5. A
		 * negative length or one past the remaining bytes throws EOFException.
		 */
		private byte[][] partiallyReadMethodsTable(DataInputStream methodsDis, int[] methodLengths)
		throws IOException {
			byte[][] rv = new byte[methodLengths.length][];
			
			for( int i = 0; i < methodLengths.length; i++ ) {
				if( methodLengths[i] < 0 || methodLengths[i] > methodsDis.available() ) {
					throw new EOFException("Method length exceeds the remaining methods data.");
				}
				rv[i] = new byte[ methodLengths[i] ];
				for( int j = 0; j < rv[i].length; j++ ) {
					rv[i][j] = methodsDis.readByte();
				}
			}			 		
			return rv;
		}
		
		
		/**
		 * Reads every byte of the deltas table and every index of the indices table until EOF,
		 * resets both streams, decodes the deltas to 4-byte groups, and pairs each group with the
		 * index at the same position. Indices beyond the number of deltas are ignored.
		 */
		private int[][] getUtf8DeltaPosIdx_2_tuples(HuffmanEncoder_0th_Order positionDeltasEncoder, boolean numConstantsIsShort) throws IOException, Exception {
			int[][] rv = new int[][] {};

	    	byte[] codedPositionDeltasText = null;
	        int[] indicesText = null;

	        // UTF-8 Positions Deltas

	        DataInputStream dis = new DataInputStream(mUtf8DeltasTableBais);
	        ArrayList codedDeltaAL = new ArrayList();
			try {
				while (true) {
					codedDeltaAL.add( new Byte(dis.readByte()) );
				}
			} catch (EOFException eof) {
				// Reaching the end is how the loop stops; the reset rewinds the stream to its
				// start.
				mUtf8DeltasTableBais.reset();
			}
			codedPositionDeltasText = new byte[ codedDeltaAL.size() ];

			for( int i = 0; i < codedPositionDeltasText.length; i++ ) {
				codedPositionDeltasText[i] = ((Byte)codedDeltaAL.get(i)).byteValue();
			}
			codedDeltaAL.clear();
		    		 		
			// UTF-8 Indices

			dis = new DataInputStream( mUtf8IndicesTableBais );
			ArrayList indicesAL = new ArrayList();
			try {
				while (true) {
					long tempLong = 0;
					if( numConstantsIsShort ) {
						// Read as unsigned, so 0xFFFF gives index 65535 rather than -1.
						tempLong = Util.unsignedLong( dis.readShort() );
					}
					else {
						tempLong = Util.unsignedLong( dis.readInt() );
					}
					indicesAL.add( new Integer( (int)tempLong ) );
					
				}
			} catch (EOFException eof) {
				mUtf8IndicesTableBais.reset();
			}
			indicesText = new int[ indicesAL.size() ];

			for( int i = 0; i < indicesText.length; i++ ) {
				indicesText[i] = ((Integer)indicesAL.get(i)).intValue();
			}
			indicesAL.clear();

            byte[][] positions = positionDeltasEncoder.unnormalize(
            	positionDeltasEncoder.getHuffmanTable().decode(codedPositionDeltasText)
            );

            if( indicesText.length < positions.length ) {
            	throw new IOException("The UTF-8 indices table is shorter than the UTF-8 deltas table.");
            }
            rv = new int[positions.length][];
            for (int i = 0; i < positions.length; i++ ) {
            	byte[] text = positions[i];
            	
            	// Combine the 4 bytes into an int
            	int tempInt = Util.fromTextToInt(text[0], text[1], text[2], text[3]);

            	rv[i] = new int[] { tempInt, indicesText[i] };
            }
            
	    	return rv;
		}
		
		
		/**
		 * Reading through getNextElement and getElementData keeps the cache and flags consistent;
		 * a name mismatch throws with both names.
		 */
		private byte[] getExpectedData(String expectedElementName) throws IOException {
		    String elementName = getNextElement();
		    if (!elementName.equals(expectedElementName)) {
		        throw new IOException("Expected to read " + expectedElementName + " but found " + elementName + " instead."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    }
		
		    return getElementData();
		}
		
		
		/**
		 * Runs before any table row is taken. Example: with 3 UTF-8 rows left, an element asking
		 * for 4 throws, as does any negative count.
		 */
		private static void checkTupleCounts(byte[] codedClassfileBytes, int utf8TuplesAvailable, int methodTuplesAvailable) throws IOException {
			// A preamble shorter than 8 bytes cannot hold the two counts.
			if( codedClassfileBytes.length < 8 ) {
				throw new IOException("Classfile element is shorter than its preamble.");
			}
			DataInputStream dis = new DataInputStream( new ByteArrayInputStream( codedClassfileBytes ) );
			int numUTF8s = dis.readInt();
			int numMethods = dis.readInt();
			if( numUTF8s < 0 || numUTF8s > utf8TuplesAvailable || numMethods < 0 || numMethods > methodTuplesAvailable ) {
				throw new IOException("Classfile element refers to more UTF-8 constants or methods than the tables contain.");
			}
		}
		
		
		/**
		 * Works in two passes over the sorted rows: first adding up the decoded size, then copying
		 * coded body bytes and inserted sequences in order. Each row's position is the end,
		 * exclusive, of its inserted sequence in the decoded output.
		 */
		private byte[] decodeClassfileBytes(
							byte[] encodedClassfileBytes,
							byte[][] utf8Table, // table of all UTF-8 constants, indexed by codename
							int[][] utf8DeltaPosIdx_2_tuples,  // positions and "codenames" of the UTF-8 constants
							int[] rvUtf8DeltaPosIdx_2_tuplesOffset,
					    	DataInputStream methodsDis,
					    	int[][] methodsPosLenTable,
					    	int[] rvMethodsPosLen_2_tuplesOffset
					    	) throws IOException {

			byte[] rvDecodedClassfileBytes = null;
			
			int[] encodedBytesMinusPreambleOffset = new int[1];
			
			checkTupleCounts(
				encodedClassfileBytes,
				utf8DeltaPosIdx_2_tuples.length - rvUtf8DeltaPosIdx_2_tuplesOffset[0],
				methodsPosLenTable.length - rvMethodsPosLen_2_tuplesOffset[0]
				);
			
			int[][] posIdxOrLen_2_tuples = getPosIdxOrLen_2_tuples(
				encodedClassfileBytes,
				utf8DeltaPosIdx_2_tuples,
				rvUtf8DeltaPosIdx_2_tuplesOffset,
				encodedBytesMinusPreambleOffset,
				methodsPosLenTable,
				rvMethodsPosLen_2_tuplesOffset
				);

			byte[][] methodsBytecodes = null;
			try {
				// Go through this file's posLen tuples and count number of methods
				int numMethods = 0;
			    for(int i = 0; i < posIdxOrLen_2_tuples.length; i++) {
			    	if( posIdxOrLen_2_tuples[i][1] < 0 ) {
			    		numMethods++;
			    	}
			    }
				// Read this file's methods from the methods table
				int[] methodLengths = new int[ numMethods ];
				int k = 0;
			    for(int i = 0; i < posIdxOrLen_2_tuples.length; i++) {
			    	if( posIdxOrLen_2_tuples[i][1] < 0 ) {
			    		methodLengths[k] = -posIdxOrLen_2_tuples[i][1];
			    		k++;
			    	}
			    }
			    methodsBytecodes = partiallyReadMethodsTable(methodsDis, methodLengths);
			} catch (IOException ioe) {
				throw ioe;
			}
						
			// Example: 100 coded bytes minus an 8-byte preamble leave 92; adding a 10-byte
			// constant and a 4-byte method gives 106.
			int length = encodedClassfileBytes.length - encodedBytesMinusPreambleOffset[0];
			// Start with the encoded bytes minus the preamble, then add the size of each
			// UTF-8 constant and method to get the size of the decoded classfile.
			
			for(int i = 0; i < posIdxOrLen_2_tuples.length; i++) {
				int entryLength;
				if( posIdxOrLen_2_tuples[i][1] >= 0 ) {  
					if( posIdxOrLen_2_tuples[i][1] >= utf8Table.length ) {
						throw new IOException("Classfile element refers to an unknown UTF-8 constant.");
					}
					entryLength = utf8Table[posIdxOrLen_2_tuples[i][1]].length;
				}
				else {  // is method
					entryLength = -posIdxOrLen_2_tuples[i][1];

				}
				// Throws rather than letting the int total overflow.
				if( length > Integer.MAX_VALUE - entryLength ) {
					throw new IOException("Decoded classfile is too large.");
				}
				length += entryLength;
			}
			rvDecodedClassfileBytes = new byte[length];

			int i = 0;
			int methodIdx = 0;
			int sourceOffset = (encodedBytesMinusPreambleOffset[0]);
			int curLength = 0;

		    // Each pass copies the gap of coded bytes before the next sequence, then the sequence
		    // itself. Once the rows run out, startPos is the total length, so the rest of the body
		    // is copied. Example with rows {20, c} (10 bytes) and {30, -4}: copy 10 source bytes
		    // and the constant to reach 20, then 6 source bytes and the method to reach 30, then
		    // the last 76 source bytes.
		    while( curLength < rvDecodedClassfileBytes.length ) {

				byte[] byteSequence = null;
				int startPos = rvDecodedClassfileBytes.length;
				if( i < posIdxOrLen_2_tuples.length ) { // still have UTF-8's and/or Methods to interleave, between bytes from the original classfile
			        if( posIdxOrLen_2_tuples[i][1] >= 0) {  // is positive, i.e. UTF-8
					byteSequence = utf8Table[posIdxOrLen_2_tuples[i][1]];
				    } 
				    else { // method
					byteSequence = methodsBytecodes[methodIdx];
					methodIdx++;
				    }

		            int endPosExclusive = posIdxOrLen_2_tuples[i][0];
		            startPos = endPosExclusive - byteSequence.length;
				}

				int lengthToCopyFromSource = startPos - curLength;
				// Rejects overlapping positions and gaps longer than the coded bytes left or the
				// space left in the output.
				if( lengthToCopyFromSource < 0
						|| lengthToCopyFromSource > encodedClassfileBytes.length - sourceOffset
						|| lengthToCopyFromSource > rvDecodedClassfileBytes.length - curLength ) {
					throw new IOException("Invalid position of a UTF-8 constant or method in classfile element.");
				}

	            System.arraycopy( encodedClassfileBytes, sourceOffset, rvDecodedClassfileBytes, curLength, lengthToCopyFromSource );

	      		sourceOffset += lengthToCopyFromSource;
	      		curLength += lengthToCopyFromSource;

	   			if( i < posIdxOrLen_2_tuples.length ) {

		           	// A sequence that would run past the end of the output throws.
		           	if( byteSequence.length > rvDecodedClassfileBytes.length - curLength ) {
		           		throw new IOException("Invalid position of a UTF-8 constant or method in classfile element.");
		           	}
		           	System.arraycopy( byteSequence, 0, rvDecodedClassfileBytes, curLength, byteSequence.length );
		  			
	  				curLength += byteSequence.length;
	   			}
	   			i++;
		    }
		    
			return rvDecodedClassfileBytes;
		}
    	
	}

    /**
     * Reads all six header elements and builds the tables before returning; a missing or
     * misordered header throws IOException.
     */
    public Decoder1_7(InputStream in) throws IOException {
    	mDelegate = new Inner_SgzReader(in);
	}
    
    @Override
    public byte[] getElementData() throws IOException {
    	return mDelegate.getElementData();
    }

    @Override
    public int getElementStatus() throws IOException {
    	return mDelegate.getElementStatus();
    }

    @Override
    public String getNextElement() throws IOException {
    	return mDelegate.getNextElement();
    }

    /**
     * Inner_SgzReader does not override getElementSize, so the value comes straight from SgzReader
     * and is not adjusted for decoding.
     */
    @Override
    public int getElementSize() {
    	return mDelegate.getElementSize();
    }

    @Override
    public void close() throws IOException {
    	mDelegate.close();
    }
}

package com.cisco.cpnm.boot.internal.compression.codec;

import java.util.ArrayList;

/**
 * StartStepStopEncoder is a generator for start-step-stop Elias codes. Signed int 32 bit values are used.
 * 
 * Limitations:
 * 
 * Only (stop - start) % step == 0 supported.
 * <br>The maximum value that can be encoded is 32bit signed int, i.e. Integer.MAX_VALUE.
 * <br>Negative numbers are not supported.
 * 
 */
public class StartStepStopEncoder {
	public static void main(String[] args) {
		StartStepStopEncoder sssEncoder = null; 
		try {
			sssEncoder = new StartStepStopEncoder(3, 2, 9);
		} catch(Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		
		int testValues[] = new int[] { 0, 8, 40, 168 };		
		int previousMaxVal = -1;
		// testValues holds the first value of each step (0, 8, 40, 168), so it needs one entry per
		// step.
		for(int s=0; s < sssEncoder.maxValuePerStep.length; s++) {
			System.out.print("" + sssEncoder.maxValuePerStep[s] + 
									 ", prefix = " + sssEncoder.prefix(s) +
									 ", blocksize = " + sssEncoder.blockSize(s) + ", ");
			// Prints the largest offset inside the step as 32 bits, which is 2^blocksize - 1.
			boolean[] maxValueBits = Util.toBooleanArray(sssEncoder.maxValuePerStep[s] - previousMaxVal - 1);
			for(int i=0; i < maxValueBits.length; i++) {
				System.out.print("" + (maxValueBits[i]?1:0));
			}
			String bitString = Util.toBitString(sssEncoder.encodeSymbol(testValues[s]));
			// Drop the trailing sentinel bit added by encodeSymbol.
			bitString = bitString.substring(0, bitString.length()-1);
			System.out.println(", " + testValues[s] + " = " + bitString);
			previousMaxVal = sssEncoder.maxValuePerStep[s];
		}
		
		int[] decodedText = sssEncoder.decode(sssEncoder.encode(testValues));
		System.out.print("\n\rDecoded = ");
		for(int i=0; i < decodedText.length; i++) {
			System.out.print(", " + decodedText[i]);
		}
		System.out.println();
	}
	    

	//instance variables
	//
	private int mStart;
	private int mStep;
	private int mStop;
	private int[] maxValuePerStep;

	/**
	 * 
	 * @param start Starting base codeword length in range {0, 1, ... maxlength}.
	 * @param step Codeword step in range {0, 1, ... maxlength - start}.
	 * @param stop Maximum codeword length in range {0, 1, ... maxlength}.
	 * @throws Exception Always thrown for invalid parameter combinations.
	 */
	public StartStepStopEncoder(int start, int step, int stop) throws Exception {
		if(start < 0 || step < 0 || stop < 0  || stop < start)
			throw(new Exception("start < 0 || step < 0 || stop < 0 || stop < start"));
		if((stop - start) % step != 0)
			throw(new Exception("(stop - start) % step != 0"));
		
		mStart = start;
		mStep = step;
		mStop = stop;
		maxValuePerStep = new int[1 + (stop - start)/step];
		int s = 0;
		while(start + s * (step) <= stop) {
			// Each step adds 2^(start + s*step) values, so entries hold the running largest value
			// per step. For start 3, step 2, stop 9 that gives 7, 39, 167 and 679.
			maxValuePerStep[s] = 1 << (start + s * step);
			if(s == 0)
				maxValuePerStep[s]--;
			else
				maxValuePerStep[s] += maxValuePerStep[s-1];
			s++;
		}
	}

	/**
	 * Largest value that can be encoded; encode returns null for anything above it.
	 */
	public int maxValue() {
		return maxValuePerStep[maxValuePerStep.length-1];
	}

	  /**
	   * Encode the indicated values in a bit string.
	   * The format is:
	   * 
	   * prefix1,block1,...,prefixX,blockX
	   * 
	   * The number of significant bits in the last byte is in code[code.length-1].
	   * 
	   * @return The encoded values in a byte array, or null if a value cannot be encoded.
	   */
	  public byte[] encode(int[] cleartext) {
		  byte[] rv = null;
		  BitSet2 codebits = new BitSet2();
		  int numBits = 0;
		  for(int i=0; i < cleartext.length; i++) {
			  BitSet2 symbolCodebits = encodeSymbol(cleartext[i]);
			  // A single value out of range makes the whole result null.
			  if(symbolCodebits == null) {
				  rv = null;
				  return(rv);
			  }
			  // Copy the symbol without its sentinel bit.
			  for(int j=0; j < symbolCodebits.length()-1; j++) {
				  codebits.set(numBits++, symbolCodebits.get(j));
			  }
		  }
		  // A multiple of 8 reports 8, not 0. 15 bits give two data bytes plus trailer 7, 16 bits
		  // give two plus trailer 8, and no bits give just trailer 8.
		  int numLastSignificantBits = numBits % 8;
		  if(numLastSignificantBits == 0)
			  numLastSignificantBits = 8;
		  
		  int numFullBytes = numBits / 8;
		  
		  rv = new byte[(numLastSignificantBits == 8) ? numFullBytes+1 : numFullBytes+2];
		  int bitBaseOffset = 0;
		  for(int i=0; i < rv.length-1; i++) {
			  byte outByte = 0;
			  for(int j=0; j < 8 && bitBaseOffset + j < numBits; j++) {
				  // Bits are packed most significant first; the unused low bits of the last data
				  // byte stay 0.
				  if(codebits.get(bitBaseOffset + j))
					  outByte |= 1 << (7 - j);
			  }
			  rv[i] = outByte;
			  bitBaseOffset += 8;
		  }
		  rv[rv.length-1] = (byte)numLastSignificantBits;
		  
		  return(rv);
	  }

	  /**
	   * Decode from the bit-encoded string.
	   * The format is:
	   * 
	   * prefix1,block1,...,prefixX,blockX
	   * 
	   * The number of significant bits in the last byte is in code[code.length-1].
	   * 
	   * @param code Code in byte array.
	   * @return Array of decoded integers.
	   */
	  public int[] decode(byte[] code) {
		  int[] rv = null;
		  int numLastSignificantBits = code[code.length - 1];
		  // Clamp the trailer to 1..8 so the sentinel lands right after a bit of the last data
		  // byte.
		  if(numLastSignificantBits > 8)
			  numLastSignificantBits = 8;
		  else if(numLastSignificantBits < 1)
			  numLastSignificantBits = 1;

		  BitSet2 codebits = new BitSet2();
		  int bitBaseOffset = 0;
		  for(int i=0; i < code.length - 1; i++) {
			  int numSignificantBits = (i == (code.length-2)) ? numLastSignificantBits : 8;
			  for(int j=0; j < numSignificantBits; j++) {
				  boolean bit = (code[i] & (1 << (7 - j))) != 0;
				  codebits.set(bitBaseOffset + j, bit);
			  }
			  bitBaseOffset += 8;
		  }
		  // Sentinel right after the last data bit marks the end, since length() ignores trailing
		  // zeros. A lone trailer byte of 8 puts it at bit 0, giving an empty result.
		  codebits.set(8 * (code.length - 2) + numLastSignificantBits);
		  
		  ArrayList symbolsAL = new ArrayList();
		  int offset = 0,
		      symbol[] = null;
		  while(offset < codebits.length() - 1) {
			  symbol = decodeNextSymbol(codebits, offset);
			  if(symbol[0] == -1)
				  break;
			  else {
				  symbolsAL.add(new Integer(symbol[0]));
				  offset += symbol[1];
			  }
		  }
		  // Null unless the symbols end exactly at the sentinel; a malformed or truncated tail
		  // yields null, not a partial array.
		  if(offset == codebits.length() - 1) {
			  rv = new int[symbolsAL.size()];
			  for(int index=0; index < rv.length; index++) {
				  int symbolInt = ((Integer)symbolsAL.get(index)).intValue();
				  rv[index] = symbolInt;
			  }
		  }
		  
		  return(rv);
	  }
	  
	  //rv[0] = decoded value. This is -1 if decoding of a symbol is unsuccessful.
	  //rv[1] = number of bits required to decode 1 symbol beginning at offset.
	  //
	  private int[] decodeNextSymbol(BitSet2 bits, int offset) {
		  int[] rv, invalid = new int[]{-1, -1};
		  rv = invalid;
		  if(offset < bits.length() - 1) {
			  int numDecodedBits = 0;
			  // Count leading ones, capped at the last step, whose prefix has no terminating zero.
			  while(numDecodedBits < maxValuePerStep.length - 1 && bits.get(offset + numDecodedBits))
				  numDecodedBits++;
			  int numSteps = numDecodedBits;
			  if(numSteps < (maxValuePerStep.length - 1))
				  numDecodedBits++;
			  int blockSize = blockSize(numSteps);
			  // A block that would run into the sentinel at length()-1 is rejected.
			  if(offset + numDecodedBits + blockSize > bits.length() - 1)
				  return(invalid);
			  
			  int intValue = 0;
			  for(int i=0; i < blockSize; i++) {
				  int shift = blockSize-1-i;
				  if(bits.get(offset + numDecodedBits + i))
					  intValue |= 1 << shift;
			  }
			  
			  numDecodedBits += blockSize;
			  // Add back all values covered by the shorter steps.
			  if(numSteps > 0)
				  intValue += maxValuePerStep[numSteps-1] + 1;
			  if(intValue != -1) {
				  rv[0] = intValue; 
				  rv[1] = numDecodedBits;
			  }
			  
		  }
		  return(rv);
	  }
	  	
	  // Return null for a cleartextInt > maxValuePerStep[length - 1].
	  //
	  private BitSet2 encodeSymbol(int cleartextInt) {
		  BitSet2 rv = null;
		  if(cleartextInt <= maxValuePerStep[maxValuePerStep.length - 1]) {
			  StringBuffer rvSB = new StringBuffer();
			  int s = -1, //Block number
			      i;
			  // Pick the step whose range holds the value; s stays 0 when the value is at most
			  // maxValuePerStep[0]. With (3, 2, 9), 40 lands in step 2 because 40 > 39, and it is
			  // coded as offset 0 in 7 bits after prefix 110.
			  for(s=maxValuePerStep.length - 1; s >= 1; s--) {
				  if(cleartextInt > maxValuePerStep[s-1])
					  break;
			  }
			  int codedValue = cleartextInt - ((s > 0) ? maxValuePerStep[s-1] + 1 : 0),
				  blockSize = blockSize(s);
			  boolean[] codedValueBits = Util.toBooleanArray(codedValue);
			  
			  rvSB.append(prefix(s));
			  // Keep only the low blockSize bits of the 32-entry array, which is most significant
			  // first.
			  for(i=codedValueBits.length - blockSize; i < codedValueBits.length; i++)
				  rvSB.append(codedValueBits[i] ? '1' : '0');
			  
			  rv = new BitSet2();
			  for(i=0; i < rvSB.length(); i++)
				  rv.set(i, rvSB.charAt(i) == '1');
			  
			  // Sentinel bit after the code, so length() still counts trailing zero bits; callers
			  // read only up to length()-1.
			  rv.set(rvSB.length());
		  }
		  return(rv);
	  }
	  
	  /**
	   * numSteps ones then a terminating zero, except the last step, which has no zero: 0 gives
	   * "0", 2 gives "110", and last step 3 gives "111". The extra set bit is a sentinel that the
	   * loop leaves out.
	   */
	  private String prefix(int numSteps) {
		  StringBuffer rv = new StringBuffer();
		  BitSet2 rvTemp = new BitSet2();
		  if(numSteps == maxValuePerStep.length - 1) {
			  rvTemp.set(0, numSteps + 1);
		  }
		  else {
			  rvTemp.set(0, numSteps);
			  rvTemp.set(numSteps, false);
			  rvTemp.set(numSteps + 1);
		  }
		  for(int i=0; i < rvTemp.length() - 1; i++)
			  rv.append(rvTemp.get(i) ? '1' : '0');

		  return(rv.toString());
	  }
	  
	  /**
	   * Codeword block length for a step, e.g. 3 + 2*2 = 7 bits.
	   */
	  private int blockSize(int numSteps) {
		  return(mStart + numSteps * mStep);
	  }

}

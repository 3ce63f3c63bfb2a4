/*
 * Maps byte-array symbols to dense integer indices and builds a HuffmanTable over those indices.
 * Callers normalize symbols to ints before coding and unnormalize decoded ints afterwards. Symbol
 * infos are held twice: in an array in insertion order, where the array index equals the
 * normalized symbol, and in a map keyed by Util.makeHashKey of the bytes. The table can come from
 * occurrence counts, from explicit weights or from explicit codes. tableToByteArray writes a
 * format that readTable reads back through the code-based constructor.
 */
package com.cisco.cpnm.boot.internal.compression.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class HuffmanEncoder_0th_Order
{

	/**
	 * Keyed by Util.makeHashKey of a symbol's bytes; this is how normalize finds a symbol's index.
	 */
	private HashMap mSymbolInfoMap = new HashMap();

	/**
	 * Ordered by first appearance, so mSymbolInfos[k].normalizedSymbol is k; it stays empty for
	 * the weights-only constructor.
	 */
	private SymbolInfo[] mSymbolInfos = new SymbolInfo[0];

	private HuffmanTable mHuffmanTable;

	/**
	 * One distinct symbol: its raw bytes, its dense index, and its count or assigned weight.
	 */
	public static class SymbolInfo
	{
		public byte[] unnormalizedSymbol;

		public int normalizedSymbol;

		public int numOccurences;
	}

	private boolean mIsSerialHuffman;

	/**
	 * Counts repeats in the text, so frequent symbols get shorter codes. For {A, B, A} the infos
	 * are A (index 0, count 2) and B (index 1, count 1), giving weights {2, 1}.
	 */
	public HuffmanEncoder_0th_Order(byte[][] unnormalizedText)
	{
		makeSymbolInfos(unnormalizedText);

		int[] weights = new int[mSymbolInfos.length];
		for (int i = 0; i < weights.length; i++)
		{
			weights[i] = mSymbolInfos[i].numOccurences;
		}

		mHuffmanTable = new HuffmanTable(weights);
	} // end HuffmanEncoder_0th_Order

	public HuffmanEncoder_0th_Order(byte[][] unnormalizedSymbols, int[] weights) throws Exception
	{
		if (unnormalizedSymbols.length != weights.length)
		{
			throw new Exception("Unequal number of symbols and weights.");
		}

		// The duplicate check must come before makeSymbolInfos, which would otherwise merge
		// repeats and shift indices out of line with the weights.
		HashSet symbols = new HashSet();
		for (int i = 0; i < unnormalizedSymbols.length; i++)
		{
			if (!symbols.add(Util.makeHashKey(unnormalizedSymbols[i])))
			{
				throw new Exception("Symbols are not allowed to repeat. Repetition occured on index " + i + ".");
			}
		}

		makeSymbolInfos(unnormalizedSymbols);

		for (int i = 0; i < weights.length; i++)
		{
			if (weights[i] <= 0)
			{
				throw new Exception("Invalid weight " + weights[i] + " at index " + i + ".");
			}

			// Replaces the count of 1 that makeSymbolInfos gave each distinct symbol with the
			// caller's weight; index i lines up because the symbols are distinct.
			mSymbolInfos[i].numOccurences = weights[i];
		}

		mHuffmanTable = new HuffmanTable(weights);
	} // end HuffmanEncoder_0th_Order

	/**
	 * Builds only the table, over symbols 0 to weights.length - 1; no symbol infos exist, so
	 * callers code ints directly.
	 */
	public HuffmanEncoder_0th_Order(int[] weights) throws Exception
	{
		mIsSerialHuffman = true;
		for (int i = 0; i < weights.length; i++)
		{
			if (weights[i] <= 0)
			{
				throw new Exception("Invalid weight " + weights[i] + " at index " + i + ".");
			}
		}

		mHuffmanTable = new HuffmanTable(weights);
	} // end HuffmanEncoder_0th_Order

	/**
	 * Takes codes as {left-aligned bits, bit count} pairs, as readTable supplies; HuffmanTable
	 * rejects a set that is not a prefix code.
	 */
	public HuffmanEncoder_0th_Order(byte[][] unnormalizedSymbols, int[][] codedSymbols) throws Exception
	{
		if (unnormalizedSymbols.length != codedSymbols.length)
		{
			throw new Exception("Unequal number of symbols and coded symbols.");
		}

		HashSet symbols = new HashSet();
		for (int i = 0; i < unnormalizedSymbols.length; i++)
		{
			if (!symbols.add(Util.makeHashKey(unnormalizedSymbols[i])))
			{
				throw new Exception("Symbols are not allowed to repeat. Repetition occured on index " + i + ".");
			}
		}

		makeSymbolInfos(unnormalizedSymbols);
		mHuffmanTable = new HuffmanTable(codedSymbols);
	} // end HuffmanEncoder_0th_Order

	/**
	 * Assumes mSymbolInfoMap is empty, since the map is never cleared; each constructor calls this
	 * at most once. A new symbol gets an index equal to the number of distinct symbols seen before
	 * it.
	 */
	private void makeSymbolInfos(byte[][] unnormalizedText)
	{
		ArrayList symbolInfosAL = new ArrayList();
		for (int i = 0; i < unnormalizedText.length; i++)
		{
			Object key = Util.makeHashKey(unnormalizedText[i]);
			SymbolInfo symbolInfo = (SymbolInfo) mSymbolInfoMap.get(Util.makeHashKey(unnormalizedText[i]));
			if (symbolInfo == null)
			{
				symbolInfo = new SymbolInfo();
				symbolInfosAL.add(symbolInfo);
				symbolInfo.unnormalizedSymbol = unnormalizedText[i];
				symbolInfo.normalizedSymbol = symbolInfosAL.size() - 1;
				symbolInfo.numOccurences = 1;
			}
			else
			{
				symbolInfo.numOccurences++;
			}
			mSymbolInfoMap.put(key, symbolInfo);
		}

		mSymbolInfos = (SymbolInfo[]) symbolInfosAL.toArray(new SymbolInfo[0]);
	}

	public HuffmanTable getHuffmanTable()
	{
		return mHuffmanTable;
	} // end getHuffmanTable

	public HashMap getSymbolInfoMap()
	{
		return mSymbolInfoMap;
	}

	public SymbolInfo[] getSymbolInfos()
	{
		return mSymbolInfos;
	}

	/**
	 * Throws NullPointerException for a symbol not seen at construction, because the map lookup
	 * returns null.
	 */
	public int[] normalize(byte[][] unnormalizedText)
	{
		int[] rv = new int[unnormalizedText.length];
		for (int i = 0; i < unnormalizedText.length; i++)
		{
			rv[i] = ((SymbolInfo) mSymbolInfoMap.get(Util.makeHashKey(unnormalizedText[i]))).normalizedSymbol;
		}
		return rv;
	} // end normalize

	/**
	 * Indices must lie in 0 to mSymbolInfos.length - 1; the returned rows share the stored byte
	 * arrays.
	 */
	public byte[][] unnormalize(int[] normalizedText)
	{
		byte[][] rv = new byte[normalizedText.length][];
		for (int i = 0; i < normalizedText.length; i++)
		{
			rv[i] = mSymbolInfos[normalizedText[i]].unnormalizedSymbol;
		}
		return rv;
	} // end unnormalize

	/**
	 * Writes the symbol count, then for each symbol its raw bytes, its code as a left-aligned int
	 * and its bit count. Returns null if a write throws IOException.
	 */
	public byte[] tableToByteArray()
	{
		byte[] rv = null;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// num Symbols
			dos.writeInt(mSymbolInfos.length);

			for (int i = 0; i < mSymbolInfos.length; i++)
			{
				for (int j = 0; j < mSymbolInfos[i].unnormalizedSymbol.length; j++)
				{
					dos.writeByte(mSymbolInfos[i].unnormalizedSymbol[j]);
				}

				// Encodes index i alone to read off its code. The result is the code bytes
				// followed by a count of the valid bits in the last code byte.
				byte[] encodedSymbol = mHuffmanTable.encode(new int[] { i });

				int encodedSymbolInt = 0;
				int byteIdx = 0;
				int leftOffset = 0;
				// Packs code bytes from the top of the int downward. For example, code 101 comes
				// back as {0xA0, 3}, giving the int 0xA0000000.
				for (byteIdx = 0; byteIdx < encodedSymbol.length - 1; byteIdx++)
				{
					encodedSymbolInt |= ((int)Util.unsignedLong(encodedSymbol[byteIdx])) << 24 - leftOffset;
					leftOffset += 8;
				}
				// Each full byte before the last adds 8, plus the trailing count: {0xA0, 3} gives
				// 0 + 3 = 3.
				int numSignificantBits = 8 * (encodedSymbol.length - 2) + encodedSymbol[encodedSymbol.length - 1];
				
				dos.writeInt(encodedSymbolInt);
				dos.writeByte((byte) numSignificantBits);
			}// end for-loop through symbols

			dos.flush();
			rv = baos.toByteArray();
			baos.close();
		}
		catch (IOException ioe)
		{
			//should never happen
		}

		return rv;
	} // end tableToByteArray

	/**
	 * 
	 * @param dis
	 * @param lengthOfSymbols length, in bytes of all table symbols
	 * 
	 * @return HuffmanEncoder_0th_Order on which you can call decode or encode etc.
	 * @throws IOException
	 */
	public static HuffmanEncoder_0th_Order readTable(DataInputStream dis, int lengthOfSymbols) throws IOException, Exception
	{
		HuffmanEncoder_0th_Order rv = null;
		{
			// Every symbol must be lengthOfSymbols bytes long, because no per-symbol length is
			// stored. Rows keep file order, so row i becomes normalized symbol i.
			int numSymbols = dis.readInt();
			byte[][] symbols = new byte[numSymbols][];
			int[][] codedSymbols = new int[numSymbols][];
			for (int i = 0; i < numSymbols; i++)
			{
				symbols[i] = new byte[lengthOfSymbols];
				for (int j = 0; j < symbols[i].length; j++)
				{
					symbols[i][j] = dis.readByte();
				}

				// Each entry is a {code int, bit count} pair in the layout the code-based
				// constructor expects.
				codedSymbols[i] = new int[] {
				dis.readInt(),
						dis.readByte() };
			}
			rv = new HuffmanEncoder_0th_Order(symbols, codedSymbols);
		}
		return rv;
	} // end readTable

}

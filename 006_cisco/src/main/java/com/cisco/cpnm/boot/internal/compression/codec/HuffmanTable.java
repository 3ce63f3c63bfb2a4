/*
 * Builds a binary prefix-code tree over integer symbols 0 to n - 1 and uses it to pack symbol
 * sequences into bytes and to unpack them. The tree comes either from weights, merged bottom-up in
 * Huffman style, or from an explicit list of codes. Both ways leave each leaf at level 0,
 * reachable from m0_thLevelNodes by symbol, and linked to its parent. encode walks from a leaf up
 * to the root and reverses the path; decode walks from the root down one bit at a time. The byte
 * format is the code bits packed high bit first, then one byte giving how many bits of the last
 * data byte are valid.
 */
package com.cisco.cpnm.boot.internal.compression.codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public class HuffmanTable
{
	/**
	 * A tree node; bitcode is the bit on the edge from its parent.
	 */
	private static class Node
	{
		public int symbol = -1;

		/**
		 * In weight-built trees this is the subtree height; in code-built trees it is 0 for leaves
		 * and Integer.MAX_VALUE for inner nodes.
		 */
		public int level;

		public int weight;

		boolean bitcode;

		public Node parent;

		public Node descendant1;

		public Node descendant2;
	}

	/**
	 * One leaf per symbol, indexed by symbol; encodeSymbol starts its upward walk here.
	 */
	private Node[] m0_thLevelNodes;

	private Node mRootNode;

	/**
	 * Orders by weight, then subtree height, then symbol. Inner nodes take distinct negative
	 * symbols, so no two nodes compare equal, and the TreeSet keeps every node.
	 */
	private static class NodeComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			int rv = 0;

			Node node1 = (Node) o1;
			Node node2 = (Node) o2;

			rv = node1.weight - node2.weight;
			if (rv == 0)
			{
				rv = node1.level - node2.level;
			}
			if (rv == 0)
			{
				rv = node1.symbol - node2.symbol;
			}

			return rv;
		}
	} // end NodeComparator

	/**
	 * Repeatedly merges the two lightest candidates under a new inner node, with the lighter one
	 * taking bit 0. For weights {5, 2, 1}, symbols 2 and 1 merge into a node of weight 3, which
	 * then merges with symbol 0. That gives symbol 0 the code 1, symbol 1 the code 01 and symbol 2
	 * the code 00. An empty array makes TreeSet.first throw; a single weight leaves the root as
	 * that leaf, with an empty code.
	 */
	public HuffmanTable(int[] weights)
	{
		m0_thLevelNodes = new Node[weights.length];

		TreeSet candidateNodes = new TreeSet(new NodeComparator());
		for (int i = 0; i < weights.length; i++)
		{
			Node node = new Node();
			m0_thLevelNodes[i] = node;
			node.symbol = i;
			node.weight = weights[i];
			candidateNodes.add(node);
		}

		int dummySymbol = -2;
		while (candidateNodes.size() >= 2)
		{
			Node candidateNode1 = (Node) candidateNodes.first();
			candidateNodes.remove(candidateNode1);
			Node candidateNode2 = (Node) candidateNodes.first();
			candidateNodes.remove(candidateNode2);
			Node newNode = new Node();
			newNode.symbol = dummySymbol;
			newNode.descendant1 = candidateNode1;
			newNode.descendant2 = candidateNode2;
			newNode.descendant1.bitcode = false;
			newNode.descendant2.bitcode = true;
			newNode.descendant1.parent = newNode;
			newNode.descendant2.parent = newNode;
			// When weights are equal, the level tiebreak merges shallower subtrees first.
			newNode.level = Math.max(newNode.descendant1.level, newNode.descendant2.level) + 1;
			newNode.weight = newNode.descendant1.weight + newNode.descendant2.weight;
			candidateNodes.add(newNode);

			dummySymbol--;
		}

		mRootNode = (Node) candidateNodes.first();
		candidateNodes.clear();
	} // end HuffmanTable

	/**
	 * Derives weights from the symbol counts of a sample; the second argument is never read.
	 */
	public HuffmanTable(int[] cleartextSample, Object dummyDiscriminator) throws Exception
	{
		this(makeWeights(cleartextSample));
	}

	/**
	 * Creates a huffman code for the given encodedSymbols. The array index corresponds to the cleartext symbol.
	 * Each entry holds the code bits left-aligned in an int at [0] and the number of significant bits at [1].
	 * 
	 * @param encodedSymbols
	 * @exception Exception if encodedSymbols is not a prefix code
	 */
	public HuffmanTable(int[][] encodedSymbols) throws Exception
	{
		m0_thLevelNodes = new Node[encodedSymbols.length];

		mRootNode = new Node();
		// Inner nodes carry level Integer.MAX_VALUE, so only leaves, which are set to 0, stop a
		// walk.
		mRootNode.level = Integer.MAX_VALUE;

		for (int i = 0; i < encodedSymbols.length; i++)
		{
			if (encodedSymbols[i] == null)
			{
				throw new Exception("There is a null entry in encodedSymbols.");
			}

			// Bit counts outside 1 to 32 are clamped rather than rejected.
			int numSignificantBits = encodedSymbols[i][1];
			if (numSignificantBits > 32)
			{
				numSignificantBits = 32;
			}
			else if (numSignificantBits < 1)
			{
				numSignificantBits = 1;
			}

			Node node = mRootNode;
			Node newNode = null;
			for (int j = 0; j < numSignificantBits; j++)
			{
				// Passing through a leaf means an earlier code is a prefix of this one.
				if (node.level == 0)
				{
					throw new Exception("encodedSymbols is not a prefix code.");
				}
				// Bit j is read from the top of the int downward.
				boolean bit = (encodedSymbols[i][0] & (1 << (31 - j))) != 0;
				newNode = new Node();
				newNode.bitcode = bit;
				newNode.level = Integer.MAX_VALUE;
				if (node.descendant1 == null)
				{
					newNode.parent = node;
					node.descendant1 = newNode;
					node = node.descendant1;
				}
				else if (node.descendant1.bitcode == bit)
				{
					node = node.descendant1;
				}
				else if (node.descendant2 == null)
				{
					newNode.parent = node;
					node.descendant2 = newNode;
					node = node.descendant2;
				}
				else if (node.descendant2.bitcode == bit)
				{
					node = node.descendant2;
				}
			}

			// If the last step reused an existing node, this code is a prefix of, or equal to, an
			// earlier one.
			if (node != newNode)
			{
				throw new Exception("encodedSymbols is not a prefix code.");
			}
			node.level = 0;
			node.symbol = i;

			m0_thLevelNodes[i] = node;
		}
	}

	/**
	 * Counts each value in the sample, so {0, 2, 2} gives {1, 0, 2} and then fails for missing
	 * symbol 1. Every value from 0 up to the maximum must appear, an empty sample fails for symbol
	 * 0, and a negative value throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] makeWeights(int[] cleartextSample) throws Exception
	{
		int[] rv = new int[0];

		int maxSymbol = 0;
		for (int i = 0; i < cleartextSample.length; i++)
		{
			maxSymbol = Math.max(maxSymbol, cleartextSample[i]);
		}

		int[] weights = new int[maxSymbol + 1];
		for (int i = 0; i < cleartextSample.length; i++)
		{
			weights[cleartextSample[i]]++;
		}

		for (int i = 0; i < weights.length; i++)
		{
			if (weights[i] == 0)
			{
				throw new Exception("Symbol '" + i + "' is missing in cleartextSample.");
			}
		}

		rv = weights;
		return rv;
	}

	/**
	 * Expects encode's format and returns null when the bits do not split exactly into codes, as
	 * with a truncated final code. With the {5, 2, 1} table, {0x60, 3} yields the bits 011,
	 * decoded as 01 and then 1, giving {1, 0}.
	 */
	public int[] decode(byte[] code)
	{
		int[] rv = null;
		// The trailing count is clamped to 1 to 8.
		int numLastSignificantBits = code[code.length - 1];
		if (numLastSignificantBits > 8)
		{
			numLastSignificantBits = 8;
		}
		else if (numLastSignificantBits < 1)
		{
			numLastSignificantBits = 1;
		}

		BitSet2 codebits = new BitSet2();
		int i = 0;
		int bitBaseOffset = 0;
		while (i < code.length - 1)
		{
			int numSignificantBits = i != code.length - 2 ? 8 : numLastSignificantBits;
			for (int j = 0; j < numSignificantBits; j++)
			{
				boolean bit = (code[i] & (1 << (7 - j))) != 0;
				codebits.set(bitBaseOffset + j, bit);
			}
			i++;
			bitBaseOffset += 8;
		}
		codebits.set(8 * (code.length - 2) + numLastSignificantBits); // sentinel bit marks the end of the code bits

		ArrayList symbolsAL = new ArrayList();

		int offset;
		// Stops at length() - 1, so the sentinel is never read as data.
		for (offset = 0;offset < codebits.length()-1;)
		{
			int[] symbol = decodeNextSymbol(codebits, offset);
			if (symbol[0] == -1)
			{
				break;
			}
			symbolsAL.add(new Integer(symbol[0]));
			offset += symbol[1];
		}

		// An unmatched code also reaches this test, since offset then stays short of the end.
		if (offset == codebits.length() - 1)
		{
			// everything's ok
			rv = new int[symbolsAL.size()];
			for (int k = 0; k < rv.length; k++)
			{
				Integer symbolInt = (Integer) symbolsAL.get(k);
				rv[k] = symbolInt.intValue();
			}
		}
		else
		{
			rv = null;
		}

		return rv;
	}// end decode of {byte[]

	/**
	 * int[0] is the decoded symbol
	 * 
	 * int[1] is the number of bits successfully equal to a known code.
	 * 
	 * int[0] == -1 and int[1] == -1 means the bits don't fit a known code.
	 * 
	 * @param bits
	 * @param offset bit-offset you start with.
	 * @return
	 */
	private int[] decodeNextSymbol(BitSet2 bits, int offset)
	{
		int[] rv = new int[] { -1, -1 };
		if (offset < bits.length() - 1)
		{
			int numDecodedBits = 0;

			Node node = null;
			node = mRootNode;
			while (node.level != 0)
			{
				// Reaching the sentinel in the middle of a code means the code is truncated.
				if (offset + numDecodedBits >= bits.length()-1)
				{
					node = null;
					break;
				}
				boolean bit = bits.get(offset + numDecodedBits);
				// Every inner node has descendant1; descendant2 may be null in a code-built tree.
				if (node.descendant1.bitcode == bit)
				{
					node = node.descendant1;
				}
				else if (node.descendant2 != null && node.descendant2.bitcode == bit)
				{
					node = node.descendant2;
				}
				else
				{
					node = null;
					break;
				}
				numDecodedBits++;
			}

			if (node != null)
			{
				rv[0] = node.symbol;
				rv[1] = numDecodedBits;
			}
		}

		return rv;
	}

	/**
	 * Returns null if any symbol is at or beyond the table size. For {1, 0} with the {5, 2, 1}
	 * table, the bits 01 and 1 give 011, so the result is {0x60, 3}. Eight bits give one data byte
	 * and a count of 8; ten bits give two data bytes and a count of 2.
	 */
	public byte[] encode(int[] cleartext)
	{
		byte[] rv = null;
		BitSet2 codebits = new BitSet2();
		int numBits = 0;

		for (int i = 0; i < cleartext.length; i++)
		{
			BitSet2 symbolCodebits = encodeSymbol(cleartext[i]); // bit 0 is the first bit
			if (symbolCodebits == null)
			{
				rv = null;
				return rv;
			}

			for (int j = 0; j < symbolCodebits.length() - 1; j++)
			{
				codebits.set(numBits, symbolCodebits.get(j));
				numBits++;
			}
		}
		int numLastSignificantBits = numBits % 8;
		if (numLastSignificantBits == 0)
		{
			numLastSignificantBits = 8;
		}
		int numFullBytes = numBits / 8;
		rv = new byte[numLastSignificantBits == 8 ? numFullBytes + 1 : numFullBytes + 2];

		int bitBaseOffset = 0;
		for (int i = 0; i < rv.length - 1; i++)
		{
			byte byte1 = 0;
			// Because of the bound on numBits, the padding bits of the last data byte stay zero.
			for (int j = 0; j < 8 && bitBaseOffset + j < numBits; j++)
			{
				if (codebits.get(bitBaseOffset + j))
				{
					byte1 |= 1 << (7 - j);
				}
			}
			rv[i] = byte1;
			bitBaseOffset += 8;
		}
		rv[rv.length - 1] = (byte) numLastSignificantBits;

		return rv;
	}// end encode of {int[]

	/**
	 * Collects edge bits from leaf to root, then reverses them so the bit next to the root comes
	 * first. It sets a bit just past the code so that trailing zero bits still count toward the
	 * length. For symbol 2 of the {5, 2, 1} table the result holds 0, 0 and a marker at 2.
	 */
	private BitSet2 encodeSymbol(int cleartextInt)
	{
		BitSet2 rv = null;

		// Negative symbols are not caught here; they fail on the array access.
		if (cleartextInt < m0_thLevelNodes.length)
		{
			BitSet2 temp = new BitSet2();
			int idx = 0;
			Node node = m0_thLevelNodes[cleartextInt];
			while (node != mRootNode)
			{
				temp.set(idx, node.bitcode);
				node = node.parent;
				idx++;
			}
			temp.set(idx);

			rv = new BitSet2();
			rv.set(temp.length() - 1);// sentinel bit marks the length
			for (int i = 0; i < temp.length() - 1; i++)
			{
				rv.set(i, temp.get(temp.length() - 2 - i));
			}
		}

		return rv;
	}
}

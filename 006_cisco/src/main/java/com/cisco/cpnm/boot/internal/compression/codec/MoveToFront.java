/*
 * Applies a move-to-front transform over all 256 byte values. Each encoded byte is the current
 * list position of the input byte, which then moves to the front. Decoding runs backward, so it
 * must start from the list state the encoder ended in: toByteArray exports that state and the
 * array constructor restores it, as main shows. The list changes on every symbol call.
 */
package com.cisco.cpnm.boot.internal.compression.codec;

import java.util.Stack;
import java.util.Vector;

public class MoveToFront
{

	/**
	 * One Byte per unsigned value, indexed by that value.
	 */
	private static final Byte[] ALPHABET_OBJECTS = new Byte[256];
	static
	{
		for (int ch = 0; ch < ALPHABET_OBJECTS.length; ch++)
		{
			ALPHABET_OBJECTS[ch] = new Byte(Util.toSignedByte(ch));
		}
	}

	private Vector mStack = null;

	/**
	 * Round-trip demo: encode, export the final list, rebuild from it and decode.
	 */
	public static void main(String[] args)
	{
		MoveToFront mtf = new MoveToFront();

		byte[] cleartext = { 0x02, 0x02, 0x01, (byte) 0xe0, 0x00, 0x02, (byte) 0x80, (byte) 0xc9, 0x0f, 0x75, 0x03, 0x02, (byte) 0xc1, 0x01, 0x00 };
		System.out.println("cleartext = ");
		for (int i = 0; i < cleartext.length; i++)
		{
			System.out.print("\t" + cleartext[i]);
		}
		System.out.println();

		byte[] codedtext = mtf.encode(cleartext);
		System.out.println("codedtext = ");
		for (int i = 0; i < codedtext.length; i++)
		{
			System.out.print("\t" + codedtext[i]);
		}
		System.out.println();

		byte[] mtfVector = mtf.toByteArray();
		mtf = new MoveToFront(mtfVector);

		byte[] decodedtext = mtf.decode(codedtext);
		System.out.println("decodedtext = ");
		for (int i = 0; i < decodedtext.length; i++)
		{
			System.out.print("\t" + decodedtext[i]);
		}
		System.out.println();

	} // end main

	public MoveToFront()
	{
		mStack = new Stack();
		for (int ch = 0; ch < ALPHABET_OBJECTS.length; ch++)
		{
			mStack.add(ALPHABET_OBJECTS[ch]);
		}
	} // end MoveToFront

	/**
	 * Accepts only a permutation of all 256 values. A repeated, missing or extra value makes a
	 * check fail, and any failure is rethrown with one message. The list then takes the array's
	 * order.
	 */
	public MoveToFront(byte[] mtf)
	{
		mStack = new Stack();
		for (int ch = 0; ch < ALPHABET_OBJECTS.length; ch++)
		{
			mStack.add(ALPHABET_OBJECTS[ch]);
		}

		try
		{
			for (int i = 0; i < mtf.length; i++)
			{
				Byte bObj = ALPHABET_OBJECTS[(int)Util.unsignedLong(mtf[i])];
				int idx = mStack.indexOf(bObj);
				if (idx == -1)
				{
					throw new RuntimeException();
				}
				mStack.removeElementAt(idx);
			}

			if (mStack.size() != 0)
			{
				throw new RuntimeException();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Argument mtf does not contain exactly the alphabet.");
		}

		mStack.clear();
		for (int i = 0; i < mtf.length; i++)
		{
			Byte bObj = ALPHABET_OBJECTS[(int)Util.unsignedLong(mtf[i])];
			mStack.add(bObj);
		}

	} // end MoveToFront

	public byte[] encode(byte[] cleartext)
	{
		byte[] rv = new byte[cleartext.length];
		for (int i = 0; i < rv.length; i++)
		{
			rv[i] = encodeSymbol(cleartext[i]);
		}

		return rv;
	} // end encode

	public byte[] decode(byte[] codedtext)
	{
		byte[] rv = new byte[codedtext.length];
		// Runs from the end because each step undoes the matching encode step.
		for (int i = rv.length - 1; i >= 0; i--)
		{
			rv[i] = decodeSymbol(codedtext[i]);
		}

		return rv;
	} // end decode

	/**
	 * Example from the identity list: 2 encodes as 2 and moves to the front, a second 2 encodes as
	 * 0, and then 1 sits at position 2 and encodes as 2.
	 */
	public byte encodeSymbol(byte b)
	{
		byte rv = -1;
		int rvInt = -1;
		Byte bObj = ALPHABET_OBJECTS[(int)Util.unsignedLong(b)];
		rvInt = mStack.indexOf(bObj);
		if (rvInt == -1)
		{
			throw new RuntimeException("Couldn't find symbol " + b + " in the MTF queue.\n\r" + mStack);
		}
		mStack.removeElementAt(rvInt);
		mStack.add(0, bObj);
		rv = Util.toSignedByte(rvInt);

		return rv;
	} // end encodeSymbol

	/**
	 * Undoes one encodeSymbol: the front byte is the one that was encoded, and b, read unsigned as
	 * 0 to 255, is the position it goes back to.
	 */
	public byte decodeSymbol(byte b)
	{
		Byte rvObj = (Byte) mStack.elementAt(0);
		byte rv = rvObj.byteValue();
		int newIdx = (int)Util.unsignedLong(b);
		mStack.removeElementAt(0);
		mStack.add(newIdx, rvObj);

		return rv;
	} // end decodeSymbol

	public byte[] toByteArray()
	{
		Byte[] byteObjs = (Byte[]) mStack.toArray(new Byte[0]);
		byte[] rv = new byte[byteObjs.length];
		for (int i=0;i<rv.length;i++)
		{
			rv[i] = byteObjs[i].byteValue();
		}

		return rv;
	} // end toByteArray
}

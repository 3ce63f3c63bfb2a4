/*
 * Declares a single byte constant, a tag equal to 1.
 */
package com.cisco.cpnm.boot.internal.compression.codec;

public interface IConstant_Utf8_Info
{

	public static final byte BYTE_VALUE_TAG = 1;

}

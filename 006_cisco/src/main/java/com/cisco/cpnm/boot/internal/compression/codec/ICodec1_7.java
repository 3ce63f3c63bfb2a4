/*
 * Declares six string constants, each prefixed by a dollar sign and a distinct digit from 0 to 5,
 * naming encoding, UTF-8 and method tables.
 */
package com.cisco.cpnm.boot.internal.compression.codec;

public interface ICodec1_7
{
	public static final String ENCODING_TABLE_NAME = "$0Encoding_Table";
	public static final String UTF8_DELTAS_TABLE_NAME = "$1UTF_Deltas";
	public static final String UTF8_INDICES_TABLE_NAME = "$2UTF_Indexes";
	public static final String METHODS_LENGTHS_TABLE_NAME = "$3Method_Lengths";
	public static final String METHODS_POSITIONS_TABLE_NAME = "$4Method_Positions";
	public static final String METHODS_NAME = "$5Methods";
}

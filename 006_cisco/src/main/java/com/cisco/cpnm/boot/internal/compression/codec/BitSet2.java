package com.cisco.cpnm.boot.internal.compression.codec;

import java.util.BitSet;

/**
 * The bit set that the encoders work on; java.util.BitSet does all of the work.
 */
public class BitSet2 extends BitSet {
}

package com.cisco.cpnm.boot.internal.compression.codec;

import java.util.Arrays;

/**
 * A byte sub-vector within a containng byte[] vector. Class BString is a trivial sequence of
 * three elements of data: the byte[] vector, and the endpoints within that containing vector of the
 * substring represented by this instance of BString.  As used in this compression package, all
 * instances of BString's share the same parent/containing byte[] vector. BString may be used
 * as both a atomic data item (as in most cases) or as an eléments of aggregates data structures
 * (like Vector's).  BString exists only for in-core data processing of the eléments within the
 * byte vector, and for the (much more frequent) case of sorting and/or comparison.
 *
 */
public class ByteSubstring implements Comparable {
    /**
     * Unsigned order puts -1 (255) after 7; decode's C indexing depends on this same order.
     */
    private static final boolean sUseUnsignedByteComparisons = true;

    /**
     * Shared with the caller and with the other substrings, not copied; changing the array changes
     * how they compare.
     */
    private byte[] mBString;
    // index of the first byte within the parent vector mBString included in this substring
    private int mStartIdx = -1;
    // index of the last byte within the parent vector mBString included in this substring
    private int mEndIdx = -1;

    // Construction ///////////////////////////////////////////////////////////////////////

    /**
     * Constructor that takes the parent/container byte vector, the start index for the
     * substring to be constructed, and the endIdx, that is the last byte index
     * in the parent vector this substring will represent.
     * @param bstring that is the parent/container byte vector.
     * @param startIdx the index within bstring of the first byte of this substring. It must be
     *  non-negative and less than or equal to endIdx.
     * @param endIdx the index within bstring of the last byte of this substring.
     */
    public ByteSubstring(byte[] bstring, int startIdx, int endIdx) {
        // Rejects a negative start and a start past the end.
        if ((startIdx < 0) || (startIdx > endIdx) || ((endIdx-startIdx) > bstring.length))
        {
            throw new IllegalArgumentException();
        }
        this.mBString = bstring;
        this.mStartIdx = startIdx;
        this.mEndIdx = endIdx;
    }

    // accessors ////////////////////////////////////////////////////////////////////////////

    /**
     * @return the startIdx for the substring represented by this instance of BString.
     */
    public final int getStartIdx() { return mStartIdx; }

    /**
     * @return the endIdx for the substring represented by this instance of BString, i.e. the
     * index of the last byte of the substring.
     */
    public final int getEndIdx() { return mEndIdx; }

    /**
     * @return the container for which this instance of BString.
     */
    public final byte[] getByteString() { return mBString; }

    // Implementation of Comparable /////////////////////////////////////////////////////////

    /**
     * Compare this instance of BString to another. If the two BString's are of the same length and
     * all bytes (in their common prefix) are mutually identical, they are considered equal.
     * For different-length instances of BString's, negative shorter, positive otherwise.
     * @param arg must be of class BString.
     * @return negative, zero, or positive integer consistent with the other's lexiographical order.
     */
    public int compareTo(Object arg) {
        // Throws ClassCastException for anything that is not a ByteSubstring.
        ByteSubstring argSString = (ByteSubstring)arg;
        // The spans are end minus start, one less than the length. Starting from their difference
        // means that when the common prefix matches, the shorter one sorts first: {1,2} against
        // {1,2,3} gives 1-2 = -1.
        int rv = (mEndIdx-mStartIdx) - (argSString.mEndIdx-argSString.mStartIdx);
        // Adding 1 turns the shorter span into a byte count, so every byte of the shorter
        // substring is compared.
        int lengthToCompare = Math.min(mEndIdx-mStartIdx, argSString.mEndIdx-argSString.mStartIdx) + 1;
        for(int i=0; i<lengthToCompare; i++) {
            byte thisByte = this.mBString[mStartIdx + i];
            byte thatByte = argSString.mBString[argSString.mStartIdx + i];
            if(thisByte != thatByte) {
                // Unsigned bytes differ by -255..255, which fits in an int.
                rv = sUseUnsignedByteComparisons
                        ? (int)(Util.unsignedLong(thisByte) - Util.unsignedLong(thatByte))
                        // if signed bytes
                        : (thisByte - thatByte);
                break;
            }
        }
        return rv;
    }

    // main test driver ///////////////////////////////////////////////////////////////////

    /**
     * Places the main driver test code here
     * @param args unused
     */
    public static void main(String[] args) {
        // Only the first array is sorted; its twelve suffixes are printed in sorted order.
        byte[][] bstrings = {{16, -1, 0, 7, 58, 1, 67, 1, 89, 0, 3, -57},
        {16, 25, 0, 7, 58, 1, 67, 1, 89, 0, 3, 0, 6, 5, 5}, {15, 25, 7, 58, 67, 89, 3},
        {16, 25, 8, 58, 67}, {16, 25, 6, 58, 67, 89, 3}};
        ByteSubstring[] bsstrings = {
            new ByteSubstring(bstrings[0], 0, 11),
            new ByteSubstring(bstrings[0], 1, 11),
            new ByteSubstring(bstrings[0], 2, 11),
            new ByteSubstring(bstrings[0], 3, 11),
            new ByteSubstring(bstrings[0], 4, 11),
            new ByteSubstring(bstrings[0], 5, 11),
            new ByteSubstring(bstrings[0], 6, 11),
            new ByteSubstring(bstrings[0], 7, 11),
            new ByteSubstring(bstrings[0], 8, 11),
            new ByteSubstring(bstrings[0], 9, 11),
            new ByteSubstring(bstrings[0], 10, 11),
            new ByteSubstring(bstrings[0], 11, 11)
        };
        Arrays.sort(bsstrings);
        for(int i=0; i<bsstrings.length; i++) {
            byte[] byteString = bsstrings[i].getByteString();
            int startIdx = bsstrings[i].getStartIdx();
            int endIdx = bsstrings[i].getEndIdx();
            for(int k=startIdx; k<=endIdx; k++) {
                System.out.print("\t" + byteString[k]);
            }
            System.out.println();
        }
    }

};

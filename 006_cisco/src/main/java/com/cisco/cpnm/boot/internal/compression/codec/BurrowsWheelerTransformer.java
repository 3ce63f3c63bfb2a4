package com.cisco.cpnm.boot.internal.compression.codec;

import java.util.Arrays;

/**
 *Class Encoder encodes and decodes a byte [] array viz a Burrows-Wheeler Transformation (BWT).
 * BWT generates a permutation of the input data such that the resulting vector shows
 * locality of reference properties i.e., identical symbols may be grouped together.
 * This property can be exploited by applying a Move To Front transform to the output of
 * the BWT.
 * <br/>
 * After the transform is applied to the cleartext, the result is a "last column" byte[] vector
 * and a row index. The last column data vector is then available for further compression e.g.,
 * via application of the Move To Front transformation. The resulting MoveToFront vector of
 * color info, along with the BWT row index (<code>int I</code>) are the format of the cipher.<p>
 * To decode, apply the BWT decode routine to the cipher.
 *
 */
public class BurrowsWheelerTransformer {

    /**
     * Composite data holder class for the result of BWT.encode()
     *
     */
    public static class L_I {

         public final int getI() { return I; }
         public final byte[] getL() { return L; }

         public final void setI(int x) { I = x; }
         public final void setL(byte[] x) { L = x; }

         /**
         * The "Last column" of the ByteSubstring[].
         */
        private byte[] L;
        private int I;
    }; // L_I

    /**
     * Test driver
     */
    public static void main(String[] args) {
        BurrowsWheelerTransformer bwt = new BurrowsWheelerTransformer();
        byte[] text = {16, -1, 0, 7, 58, 1, 67, 1, 89, 0, 3, -57};
        System.out.println("Cleartext = ");
        for(int k=0; k<text.length; k++) System.out.print("\t" + text[k]);
        System.out.println();
        L_I codedtext_and_i = bwt.encode(text);
        byte[] codedtext = codedtext_and_i.getL();
        int I = codedtext_and_i.getI();
        System.out.println("Codedtext = ");
        for(int k=0; k<codedtext.length; k++) {
            System.out.print("\t" + codedtext[k]);
            if(k == I) System.out.print("*");
        }
        System.out.println();
        byte[] recoveredText = bwt.decode(codedtext_and_i);
        System.out.println("Recovered cleartext = ");
        for (int k=0; k<recoveredText.length; k++) System.out.print("\t" + recoveredText[k]);
        System.out.println();
    }

    // Constructors /////////////////////////////////////////////////////////////////////////////

    /**
     * Create the Burrows-Wheeler Transform Encoder.
     */
    public BurrowsWheelerTransformer() { }

    /**
     * Encode a byte[] array via the Burrows-Wheeler Transform algorithm.
     * @param text is the "input block size"
     *  @return the encoded data and an I index needed for decoding.
     */
    public L_I encode(byte[] text) {
        // step 0 init
        L_I rv = new L_I();
        int _text_length_minus_1 = text.length - 1; // we don't need to keep recomputing this
        ByteSubstring[] suffixArray = new ByteSubstring[text.length];
        // each entry is a full cyclic rotation of text, taken from text written out twice
        byte[] doubledText = new byte[2 * text.length];
        System.arraycopy(text, 0, doubledText, 0, text.length);
        System.arraycopy(text, 0, doubledText, text.length, text.length);
        for(int i=0; i<text.length; i++) {
            suffixArray[i] = new ByteSubstring(doubledText, i, (i+text.length-1));
        }
        // step 1 lexicographically order the suffix array
        sort(suffixArray);
        // step 2 construct L and I
        rv.L = new byte[text.length];
        for(int i=0; i<rv.L.length; i++) {
            int deducedOriginalIdx = suffixArray[i].getStartIdx();
            // L takes the byte before each sorted rotation, wrapping around: with length 5, a rotation
            // starting at 0 takes text[4], and one starting at 3 takes text[2].
            rv.L[i] = text[(deducedOriginalIdx+_text_length_minus_1) % text.length];
            if(deducedOriginalIdx == 0) rv.I = i;
        }
        return rv;
    }

    /**
     * Decode using the BWT algorithm.
     * @param LAndI is the data needed to decode the original cleartext block.
     * @return the original cleartext.
     */
    public byte[] decode(L_I LAndI) {
        return decode(LAndI.getL(), LAndI.getI());
    }

    /** Construct the inverse Burrows-Wheeler permutation array for text. This is done
     * as follows.<p>
     * Char array L is a permutation of stringtoDecode so that when L is decoded with the matching I,
     * the matching stringToDecode is recovered. This algorithm uses an integer array P such that
     * P[i] maps a char at position I to the same char in the sorted first colum F. In order to do
     * this the (unsorted characters of) L must be distinguished from their matches in F. This is
     * done by an array P. P[i] records the number of occurrences of L[i] in L[0,i]. Thus the
     * mapping is well defined. Define the array C[h] to record the number of occurrences of
     * all characters in L[0,len-1] that are lexicographically smaller than int h. This array may
     * be filled by examining each L[i] and incementing C[h] for each character that is
     * lexicographically greater. This initialization costs n*(nc) time. The mapping of L[i] to F[]
     * may now be defined as C[L[i]] + P[i].<p>
     * This method also determines F from C. Suppose the sorted first column F[] were available.
     * If L[j] is the first occurrence of a character in L, then P[j] = 0. However C[L[j]] still counts
     * occurrences of that character in L. Thus C may be used to determine F[] from C[] and P[].
     * @param L the data
     * @param I the original BSTR row index
     * @return cleartext
     */
    public byte[] decode(byte[] L, int I) {
        byte[]rv = null;
        // The purposes are
        // a) to create a mapping from unsorted L to sorted F
        // b) create an improved index-to = I -> index-from = 0
        // Thus we only need to create the P and C arrays and use a "smarter" decoder
        // initialize P, "partial sums of L"
        int[] P = new int[L.length];
        // create empty C, which will be a vector of int = number of possible bit values
        int[] C = new int[256];
        // get ascii distribution in L and set P
        for(int i=0; i<L.length; i++) {
            // C has 256 slots, one per unsigned byte value, so the byte becomes 0..255 before it
            // is used as an index.
            int unsigned_L_i = (int)Util.unsignedLong(L[i]);
            // P[i] counts how often L[i] appears before position i, not counting i itself.
            P[i] = C[unsigned_L_i];
            C[unsigned_L_i]++;
        }
        // generate partial sums in C
        int sum = 0;
        for(int ch=0; ch<C.length; ch++) { // iterate on unsigned byte values
            sum += C[ch];
            // Turns counts into the number of bytes in L smaller than ch. Example: counts c1=2,
            // c3=1 give C[1]=0, C[2]=2, C[3]=2.
            C[ch] = sum - C[ch];
        }
        // our decode index is I (initially) and the permutation array is L
        rv = new byte[L.length]; // we need to fill this with cleartext when we decode from last to first
        // Each step yields the byte that comes before the current one, so rv is filled from the
        // end back to the front.
        int j = L.length-1;
        int permutationIdx = I;
        while(j>=0) {
            // get indexed byte L[permutationIdx as ascii]
            int unsigned_L_At_permutationIdx = (int)Util.unsignedLong(L[permutationIdx]);
            rv[j] = (byte)unsigned_L_At_permutationIdx;
            // get next permutation index = equivalent ascii index in P + partial sum of ascii index in C
            permutationIdx = P[permutationIdx] + C[unsigned_L_At_permutationIdx];
            // next
            j = j-1;
        }
        // return
        return rv;
    }

    private void sort(ByteSubstring[] suffixArray) {
        // The order comes from ByteSubstring.compareTo, which compares bytes unsigned, the same as
        // the 0..255 indexing in decode.
        Arrays.sort(suffixArray);
    }

}; // BurrowsWheelerTransformer

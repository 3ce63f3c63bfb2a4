package com.cisco.cpnm.boot.internal.compression.codec;

/**
 * Class Encoder combines the Burrows-Wheeler Transformation and the Move-To-Front Algorithm.
 * This is supposed to be good for reducing the range of the data values prior to a further
 * pass of entropy compression e.g., Huffman coding, arithmetic coding).
 * The encoding procedure is to apply the BWT algorithm to the cleartext. L, the last column of the
 * resulting BSTR space, then becomes the input to the Move-To-Front transformation. The MTF
 * result is a byte array of the same length as L in which, ideally, runs of like values occur. Both
 * the MTF output byte [] and L_I i.e., L plus the row-index of the original BSTR array cleartext
 * within the lexiographically sorted BSTR space, are required for decoding.<p>
 *
 */
public class BWT_MTF_Encoder {

    /**
     * This class is a composite class for returning the generated L, I, and MoveToFront vector (V)
     * needed in order to re-generate the cleartext from the cipher.
     *
     */
    public static class L_I_MTF {

        public BurrowsWheelerTransformer.L_I l_i;
        /**
         * the MoveToFront symbol vector
         */
        public byte[] mtfVector;
    }; // L_I_MTF

    // Constructors /////////////////////////////////////////////////////////////////////////////

    /**
     * The ctor for Encoder
     */
    public BWT_MTF_Encoder() { }

    /**
     * Test driver.
     */
    public static void main(String[] args) {
        BWT_MTF_Encoder bwt_mtf = new BWT_MTF_Encoder();
        // Sample bytes include negatives to exercise unsigned ordering.
        byte[] cleartext = {2, 2, 1, -32, 0, 2, -128, -55, 15, 117, 3, 2, -63, 1, 0 };
        System.out.println("cleartext = ");
        for(int i = 0; i < cleartext.length; i++) System.out.print("\t" + cleartext[i]);
        System.out.println();
        L_I_MTF mtfCipher = bwt_mtf.encode(cleartext);
        byte codedtext[] = mtfCipher.l_i.getL();
        System.out.println("codedtext = ");
        for(int i = 0; i < codedtext.length; i++) System.out.print("\t" + codedtext[i]);
        System.out.println();
        byte[] decodedtext = bwt_mtf.decode(mtfCipher);
        System.out.println("decodedtext = ");
        for(int i = 0; i < decodedtext.length; i++) System.out.print("\t" + decodedtext[i]);
        System.out.println();
    }
    public L_I_MTF encode(byte[] cleartext) {
        L_I_MTF rv = new L_I_MTF();
        MoveToFront mtf = new MoveToFront();
        BurrowsWheelerTransformer bwt = new BurrowsWheelerTransformer();
        BurrowsWheelerTransformer.L_I l_i = bwt.encode(cleartext);
        rv.l_i = new BurrowsWheelerTransformer.L_I();
        rv.l_i.setI(l_i.getI());
        rv.l_i.setL(mtf.encode(l_i.getL()));
        // The decoder needs this vector from the same encode call to rebuild the MoveToFront
        // state.
        rv.mtfVector = mtf.toByteArray();
        return rv;
    }

    public byte[] decode(L_I_MTF mtfCipher) {
        byte[] codedL = mtfCipher.l_i.getL();
        MoveToFront mtf = new MoveToFront(mtfCipher.mtfVector);
        byte[] L = mtf.decode(codedL);
        byte[] rv = new byte[L.length];
        // put the MoveToFront-decoded L into a separate L_I, then undo the BWT
        L_I_MTF bwtCipher = new L_I_MTF();
        bwtCipher.l_i = new BurrowsWheelerTransformer.L_I();
        bwtCipher.l_i.setI(mtfCipher.l_i.getI());
        bwtCipher.l_i.setL(L);
        L = null;
        BurrowsWheelerTransformer bwt = new BurrowsWheelerTransformer();
        rv = bwt.decode(bwtCipher.l_i);
        return rv;
    }

}

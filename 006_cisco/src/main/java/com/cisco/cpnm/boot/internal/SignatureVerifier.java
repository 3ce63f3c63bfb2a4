package com.cisco.cpnm.boot.internal;

import com.cisco.nm.tools.sgz.v2x.Hasher;
import com.cisco.nm.tools.sgz.v2x.Signer;
import com.cisco.nm.util.ByteUtil;

class SignatureVerifier {
    private int archiveStatus;
    private byte [] _HashData = new byte[1024];
    private int _HashDataPtr = 0;
    Hasher hasher = null;
   
    /**
     * Initialize the verifier with the contents of the SIGNATURE element
     * and set the archiveStatus flag to INTACT or ERROR if the signature
     * is OK or invalid.
     */
    void init(byte[] sigData) {
        _HashDataPtr = 4;
        _HashData = sigData;
        int sigOffs = (int) ByteUtil.get4(_HashData, 0);
        byte[] sd = new byte[_HashData.length - sigOffs];
        System.arraycopy(_HashData, sigOffs, sd, 0, _HashData.length - sigOffs);

        try {

            hasher = new Hasher();
            Signer signer = new Signer();

            if (signer.verify(_HashData, 4, sigOffs-4, sd)) {
                archiveStatus = SignatureStatus.INTACT;
            } else {
                archiveStatus = SignatureStatus.ERROR;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            archiveStatus = SignatureStatus.ERROR;
        }
    }

    /**
     * Verify will hash the data in the byte array and compare to 
     * the computed verifier.
     * @return returns a SignatureStatus flag
     */
    int verify(byte[] data) {
        int elementStatus = SignatureStatus.ERROR;
        try {
            if (this.archiveStatus != SignatureStatus.INTACT) {
                return this.archiveStatus;
            }
            hasher.reset();
            if(data != null)
                hasher.update(data);

            if (verifyHash(hasher.digest())) {
                elementStatus = SignatureStatus.INTACT;
            } else {
                elementStatus = SignatureStatus.ERROR;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            elementStatus = SignatureStatus.ERROR;
        }

        return elementStatus;
    }

    private boolean verifyHash(byte[] digest) {
        if( (_HashDataPtr + digest.length) >= _HashData.length) return false;
        boolean ok = true;
        for(int i=0; i< digest.length; i++) {
            byte hd = _HashData[_HashDataPtr++];
            if(digest[i] != (hd)) ok = false;
        }
        return ok;
    }
}

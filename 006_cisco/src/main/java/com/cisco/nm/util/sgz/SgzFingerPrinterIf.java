package com.cisco.nm.util.sgz;

/**
 * Computes the fingerprint that SgzOutputFile stores in the archive's header.
 */
public interface SgzFingerPrinterIf {

    public byte[] digest(byte[] data) throws Exception;
}

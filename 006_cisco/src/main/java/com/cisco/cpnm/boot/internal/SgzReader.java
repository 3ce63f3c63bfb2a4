package com.cisco.cpnm.boot.internal;

import com.cisco.nm.util.sgz.SgzEntry;
import com.cisco.nm.util.sgz.SgzInputFile;

import java.io.IOException;
import java.io.InputStream;

public class SgzReader implements ArchiveReader
{
   private static final String SIG_FILENAME = "SIGNATURE";

   private SgzInputFile gis;
   private byte [] buf;
   private SignatureVerifier verifier;
   private boolean firstExternalCall;
   private byte[] elementData;
   private int elementStatus;
   private SgzEntry entry;

   /**
    * Creates a new instance, where, the input stream is
    * wrapped by a <code>SgzInputFile</code>.
    *
    * @param in the input stream to be read
    */
   public SgzReader(InputStream in) throws IOException {
      gis = new SgzInputFile(in);
      buf = new byte[1024];
      initSignature();
      firstExternalCall = true;
   }       

   /**
    * Returns the name of the next element in the stream.
    *
    * The signature file, if any, is processed internally,
    * and is never returned.
    *
    * @return null if there are no more elements in the stream,
    * and the element name otherwise.
    */
   public String getNextElement() throws IOException {
      String name = null;
      if(firstExternalCall) {
         // initSignature() will have already
         // called getNextEntry() once.
         firstExternalCall = false;
         return entry.name;
      }
      entry = gis.getNextEntry();
      if(entry != null)
         name = entry.name;
      return name;
   }

   /**
    * Returns the element size in bytes.
    */
   public int getElementSize() {
       return entry.data.length;
   }

   /**
    * Returns element data contents as a byte array.
    */
   public byte[] getElementData() throws IOException {
       return entry.data;
   }
   
   /**
    * Verifies the element contents against the archive
    * signature, and returns the status.
    *
    * @return status of verification
    */
   public int getElementStatus() throws IOException {
      int status = SignatureStatus.UNSIGNED;
      if(verifier != null) {
          status = verifier.verify(getElementData());
          if (status == SignatureStatus.ERROR) {
             System.out.println("Signature error for "+entry.name);
          }
      }
      return status;
   }

   public void close() throws IOException {
      gis.close();
   }
   /**
    * If the archive contains signature information the signature file
    * is the first element. This will initialize signatures for verifying
    * the rest of the elements in the archive.
    */
   private void initSignature() throws IOException {
      verifier = null;
      entry = gis.getNextEntry();
      String elementName = entry.name;
      if(elementName != null && elementName.equals(SIG_FILENAME)) {
          verifier = new SignatureVerifier();
          verifier.init(entry.data);
          entry = gis.getNextEntry();
      }
   }
}

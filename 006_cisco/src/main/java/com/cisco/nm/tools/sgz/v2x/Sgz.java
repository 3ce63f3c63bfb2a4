/*
 * Command-line tool that creates, lists or extracts SGZ archives. process parses the arguments
 * into the instance fields and then runs create, list or extract. create gathers files, directory
 * trees and, with -j, zip/jar contents into a SortListSorterVec, then marks excluded entries and
 * sorts. If signing, it writes a SIGNATURE entry first and then each remaining entry, starting a
 * new chunk where the sort list asks. list re-hashes each entry after a leading SIGNATURE entry
 * and walks the digest table through the shared _HashData/_HashDataPtr cursor, so entries must be
 * checked in archive order. extract writes entries only if they resolve inside the base directory.
 */
package com.cisco.nm.tools.sgz.v2x;

import com.cisco.nm.util.ByteUtil;
import com.cisco.nm.util.Str;
import com.cisco.nm.util.sgz.SgzEntry;
import com.cisco.nm.util.sgz.SgzFile;
import com.cisco.nm.util.sgz.SgzFingerPrinterIf;
import com.cisco.nm.util.sgz.SgzInputFile;
import com.cisco.nm.util.sgz.SgzOutputFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Sgz {
   /**
    * Ends each line of the usage text with the platform line separator.
    */
   private static final String NL = System.getProperty("line.separator");

   /**
    * Static, so process copies it into SgzFile._Debug once argument parsing is done.
    */
   static boolean     _Debug              = false; // if true, print debug output
   boolean            _Verbose            = false; // if true, print file names as they're processed
   boolean            _SignOpt            = false; // if true, create new archive with signature
   boolean            _ExtractJar         = false; // if true, include Jar content into SGZ file
   /**
    * Compression of the first chunk; -0 and -1 overwrite each other, so the last one given wins.
    * The sort-key file may switch it per entry through getNewCompression.
    */
   byte               _Compression        = SgzFile.GZIP;
   String             _SgzName            = null;  // name of SGZ file
   String             _SortName           = null;  // name of SGZ sort key file
   /**
    * create replaces an empty vector with null, which skips the exclusion pass entirely.
    */
   Vector             _ExcludePatternVec  = new Vector(); // don't include entries containing these patterns
   File               _CurrentWorkingDirectory = null;
   /**
    * Looked up with entry.getName(), i.e. the name before leading dots and slashes are stripped;
    * the Boolean values only mark presence.
    */
   Hashtable          _ForceWrongSignatureMap  = new Hashtable(); // Strings of form ".../filename" (only if c flag is given!)
   /**
    * Set by -N; makes create call addNonExistingKeys before sorting.
    */
   boolean            _GenNonExistingEntries   = false;
   
   /**
    * Source paths for c, and name prefixes for t and x. process sets it to null when empty, which
    * toBeProcessed reads as "take every entry".
    */
   public Vector      _InpArgVec          = new Vector(); // list of strings (file names and directories)

   /**
    * Keyed by stripped name, so only the first entry with a given stripped name is ever written.
    */
   private Hashtable  _EntryTab           = new Hashtable(); // set of entry names (used to detect duplicates!)
   /**
    * Picks the byte and bit to flip for names given with -W.
    */
   private Random     _Rnd                = new Random();

   /**
    * print the message (if any) and the usage help, then exit
    * @param msg message to print first, or null
    */
   private void usageHalt(String msg) {
      if(msg != null) System.err.println(msg);
      System.err.print(
            "SGZ Tool v3" + NL +
            "Usage: sgz {ctx}[vdf] [sgz-file] [k sort-key-file] source..." + NL +
            "Commands:" + NL +
            "    -c  create new archive" + NL +
            "    -t  list table of contents for archive" + NL +
            "    -x  extract named (or all) files from archive" + NL +
            "Options:" + NL +
            "    -v  generate verbose output on standard output" + NL +
            "    -d  generate debug output on standard output" + NL +
            "    -f  specify archive file name" + NL +
            "    -k  specify file containing sort keys" + NL +
            "Create Options:" + NL +
            "    -s  sign archive" + NL +
            "    -0  don't compress" + NL +
            "    -1  use GZip compression algorithm (default)" + NL +
            "    -j  include content of Jar source files" + NL +
            "    -exclude <pattern>  don't include entries containing <pattern> (multiple times)" + NL +
            "    -W  <filename>   force wrong signature on this filename (multiple times)" + NL +
            "    -N  generate entry for SGZ sortlist key with non-existing file" + NL +
            "If any source parameter is a directory then it is processed recursively." + NL
      );
      // Exits with status 0 when only the help is printed, and with 1 when msg reports an error.
      System.exit(msg == null ? 0 : 1);
   }

   /**
    * Copy buffer shared by addFile and createSignature; its first 4 bytes also serve as the
    * sigOffs placeholder, whose content does not matter because set4 overwrites it.
    */
   private byte[]       _Buf      = new byte[4096];

   /**
    * The entry's name without leading dots and slashes, as it is written and signed.
    */
   private static String strippedName(SrcEntry entry) {
      String fn = entry.getName();
      while(fn.startsWith(".") || fn.startsWith("/")) fn = fn.substring(1);
      return fn;
   }

   /**
    * Writes one source entry, reading its whole input into memory first.
    */
   private void addFile(SgzOutputFile sof, SrcEntry entry) throws Exception {
      String fn = strippedName(entry);

      // Checked before the exclusion test, so an excluded entry still claims its name and later
      // entries with the same stripped name are dropped silently. createSignature applies the same
      // order, which keeps its digest table one-to-one with the written entries.
      if(_EntryTab.put(fn,fn) != null) {
         return;
      }

      if(entry._isExcluded) {
         if(_Verbose) {
            System.out.println("skipping: " + fn);
         }
         return;
      }

      // Real entries carry their bytes; a NonExistingSrcEntry is written with its name only.
      if(!(entry instanceof NonExistingSrcEntry)) {
         if(_Verbose) {
            System.out.println("adding: " + fn);
         }

         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         InputStream inp = entry.getInputStream();
         while(true) {
            int n = inp.read(_Buf);
            if(n < 0) break;
            baos.write(_Buf,0,n);
         }

         inp.close();
      
         sof.addEntry(new SgzEntry(fn, baos.toByteArray()));
      } else {
         if(_Verbose) {
            System.out.println("non-ex: " + fn);
         }

         sof.addEntry(new SgzEntry(fn));
      }
   }

   /**
    * Uses the FilenameFilter callback as a visitor: accept does the work and always returns false,
    * so the array d.list returns is empty and unused. relpath ends in "/", so "dir/" plus "sub"
    * recurses with "dir/sub/", and a file there is named "dir/sub/a.txt".
    */
   private void recurseInto(final Vector seVec, final String relpath, File d) {  
      d.list(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            File ef = new File(dir,name);
            String relname = relpath + name;
            if(ef.isDirectory()) {
               recurseInto(seVec, relname + "/", ef);
            } else {
               if(_Debug) {
                  System.out.println("scanning " + ef.getName());
               }
               seVec.addElement(new FileSrcEntry(relname,ef));
            }
            return false;
         }
      });  
   }

   /**
    * Adds one ZipSrcEntry per non-directory zip entry, all sharing the single stream zinp, which
    * is closed in the finally block.
    */
   private void recurseIntoJar(Vector seVec, File f) {  
      ZipInputStream zinp = null;
      try {
         zinp = new ZipInputStream(new FileInputStream(f));

         ZipEntry ze;
         while(true) {
            ze = zinp.getNextEntry();
            if(ze == null) break;

            if(!ze.isDirectory()) {
               String en = ze.getName();
               // Directories and META-INF/ entries of the jar are not copied. Any exception ends
               // the scan and is passed on to the caller (stack trace also printed with -d).
               if(!en.startsWith("META-INF/")) {
                  if(_Debug) {
                     System.out.println("scanning " + f.getName() + ":" + en);
                  }
                  seVec.addElement(new ZipSrcEntry(en,zinp));
               }
            }
            zinp.closeEntry();
         }

      } catch(Exception ex) {
         if(_Debug) {
            ex.printStackTrace();
         }
         // Wrapped unchecked so the failure propagates through create and process exits with
         // status 1.
         throw new RuntimeException(ex);
      } finally {
         try {
            if(zinp != null) zinp.close();
         } catch(IOException ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Digest hook handed to SgzOutputFile; it delegates to Hasher.digest, and its result is printed
    * as the fingerprint under -d.
    */
   private final SgzFingerPrinterIf
   FINGER_PRINTER = new SgzFingerPrinterIf() {
      public byte[] digest(byte[] data) throws Exception {
         return Hasher.digest(data);
      }
   };

   /**
    * Builds the archive named by _SgzName from _InpArgVec; process guarantees _InpArgVec is
    * non-null here.
    */
   public void create() throws Exception {
      if(_ExcludePatternVec.size() < 1) _ExcludePatternVec = null;

      SortListSorterVec seVec = new SortListSorterVec(_SortName);
      {
         Enumeration inputs = _InpArgVec.elements();
         while(inputs.hasMoreElements()) {
            String inpArg = (String)inputs.nextElement();
            // Normalises Windows separators so entry names and the trailing-slash check below use
            // '/' only.
            inpArg = inpArg.replace('\\','/');

            File f;
            // The file is resolved against the working directory, but the entry name stays inpArg
            // as given.
            if(_CurrentWorkingDirectory != null) {
               f = new File(_CurrentWorkingDirectory, inpArg);
            } else {
               f = new File(inpArg);
            }
           
            String fn = f.getName();
            if(f.isDirectory()) {
               // A trailing slash lets recurseInto join child names directly, e.g. "src" + "/" +
               // "a.txt".
               if(!inpArg.endsWith("/")) {
                  inpArg = inpArg + "/";
               }
               recurseInto(seVec,inpArg,f);
            } else if(_ExtractJar && (fn.endsWith(".zip") || fn.endsWith(".jar"))) {
               recurseIntoJar(seVec,f);
            } else {
               if(_Debug) {
                  System.out.println("scanning " + f.getName());
               }
               seVec.addElement(new FileSrcEntry(inpArg,f));
            }
         }
      }

      // Substring match on the raw _name; the first matching pattern marks the entry. Excluded
      // entries stay in seVec and still take part in duplicate detection, but they are neither
      // hashed nor written.
      if(_ExcludePatternVec != null) {
         Enumeration entries = seVec.elements();
         while(entries.hasMoreElements()) {
            SrcEntry entry = (SrcEntry)entries.nextElement();
            Enumeration patterns = _ExcludePatternVec.elements();
            while(patterns.hasMoreElements()) {
               String pattern = (String)patterns.nextElement();
               if(entry._name.indexOf(pattern) > -1) {
                  entry._isExcluded = true;
                  break;
               }
            }
         }
      }

      if(_GenNonExistingEntries) {
         seVec.addNonExistingKeys();
      }

      // Sorting must come before createSignature, because the digest order has to equal the write
      // order that list later walks.
      seVec.sort();
      SgzOutputFile sof = new SgzOutputFile(new FileOutputStream(_SgzName), _Compression, FINGER_PRINTER);

      // SIGNATURE becomes entry 0; list recognises a signature only at that position.
      if(_SignOpt) {
         createSignature(sof,seVec);
      }

      Enumeration entries = seVec.elements();
      while(entries.hasMoreElements()) {
         SrcEntry entry = (SrcEntry)entries.nextElement();

         // Non-null when the sort-key data asks for a compression change before this entry, which
         // starts a new chunk.
         Byte cb = seVec.getNewCompression(entry._name);
         if(cb != null) {
            byte compression = cb.byteValue();
            if(_Debug) {
               System.out.println("switching to " + SgzFile.getCompressionShortName(compression));
            }

            sof.newChunk(compression);
         }

         addFile(sof,entry);
      }
      // The fingerprint is read only after close.
      sof.close();

      if(_Debug) {
         System.out.println("fingerprint = " + ByteUtil.toHex(sof.getFingerPrint()));
      }
   }

   /**
    * During list, replaced by the SIGNATURE entry's bytes; _HashDataPtr is the read cursor into
    * its digest table, starting just past the 4-byte sigOffs.
    */
   private byte[]       _HashData = new byte[1024];
   private int          _HashDataPtr = 0;

   /**
    * Builds the SIGNATURE entry as a 4-byte sigOffs, then one 16-byte digest per written (first-of-name, non-excluded)
    * entry in seVec order, then the signer output. With 3 such entries, sigOffs = 4 + 3*16 = 52.
    * list() re-hashes entries in archive order, so seVec must already be sorted and this entry
    * must be written before any file entry.
    */
   private void createSignature(SgzOutputFile sof, Vector seVec) throws Exception {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      // make room for sigOffs:
      baos.write(_Buf,0,4);

      // The signer receives only the digests, never the 4-byte header, matching the range
      // readSignature verifies.
      Signer signer = new Signer();
      signer.initSign();

      Hasher hasher = new Hasher();
      Hashtable seen = new Hashtable();
      Enumeration entries = seVec.elements();
      while(entries.hasMoreElements()) {
         SrcEntry entry = (SrcEntry)entries.nextElement();
         String sn = strippedName(entry);
         // Same duplicate and exclusion rules as addFile, in the same order, so there is one
         // digest per written entry.
         if(seen.put(sn,sn) != null) continue;
         if(entry._isExcluded) continue;

         hasher.reset();
         InputStream inp = entry.getInputStream();
         // A null stream leaves the hasher reset, so the entry gets the digest of empty input.
         if(inp != null) {
            while(true) {
               int n = inp.read(_Buf);
               if(n < 0) break;
               hasher.update(_Buf,0,n);
            }

            inp.close();
         }

         byte[] hd = hasher.digest();
         // The layout depends on fixed 16-byte digests: printSignature steps by 16, and verifyHash
         // consumes as many bytes as the digest has.
         if(hd.length != 16) {
            throw new Exception("unexpected digest length " + hd.length);
         }

         // Because the flipped digest is both stored and fed to the signer, the signature still
         // verifies and only this entry shows as "broken" in list.
         if(_ForceWrongSignatureMap.get(entry.getName()) != null) {
            // flip one random bit of the digest
            int idx = _Rnd.nextInt(hd.length);
            // For example, idx 5 and bit 3 give hd[5] ^= 0x08.
            hd[idx] ^= (1 << _Rnd.nextInt(8));
         }

         baos.write(hd);
         signer.update(hd);
         if(_Debug) {
            System.out.println("signing: " + entry.getName() + " --> " + Str.toHexString(hd));
         }
      }

      // Includes the 4-byte header, so it is the absolute offset where the signer output begins.
      int sigOffs = baos.size();
      byte[] sig = signer.sign();
      baos.write(sig);

      byte[] sd = baos.toByteArray();

      // set sigOffs:
      ByteUtil.set4(sd,0,sigOffs);

      if(_Debug)
      {
         printSignature(sd);
      }

      String fn = "SIGNATURE";
      if(_Verbose) System.out.println("adding: " + fn);
      sof.addEntry(new SgzEntry(fn,sd));
   }

   /**
    * Dumps the SIGNATURE layout with hex offsets padded to the width of the last offset, at least
    * 4; e.g. with 300 bytes the last offset is 0x12b, 3 digits, so the width is 4. Digest rows
    * start at 4, 0x14, 0x24 and so on.
    */
   private void printSignature(byte[] sd) {
      int mlen = Integer.toHexString(sd.length-1).length();
      if(mlen < 4) mlen = 4;
      int sigOffs = (int)ByteUtil.get4(sd,0);
      System.out.println("SIGNATURE:");
      System.out.println("    " + Str.rb("0",mlen).replace(' ','0') + " " + ByteUtil.toHex(sd,0,4) + " sigOffs = " + sigOffs);

      int i = 0;
      for(int offs = 4; offs < sigOffs; offs += 16) {
         System.out.println("    " + Str.rb(Integer.toHexString(offs),mlen).replace(' ','0') + " " + ByteUtil.toHex(sd,offs,16) + " #" + (i++));
      }

      System.out.println("    " + Str.rb("sig",mlen) + " " + ByteUtil.toHex(sd,sigOffs,sd.length - sigOffs));
   }

   /**
    * Points the shared _HashData/_HashDataPtr state at this entry for the following verifyHash
    * calls, then verifies the signer output against the digest table only. With sigOffs = 52, the
    * 48 bytes from offset 4 are checked against bytes 52 to the end.
    */
   private boolean readSignature(byte[] sigData) throws Exception {
      if(_Debug)
      {
         printSignature(sigData);
      }

      _HashDataPtr = 4;
      _HashData = sigData;

      int sigOffs = (int)ByteUtil.get4(_HashData,0);
      byte[] sd = new byte[_HashData.length - sigOffs];
      System.arraycopy(_HashData,sigOffs,sd,0,_HashData.length - sigOffs);
      if(_Debug) System.out.println("readSignature: sig = " + ByteUtil.toHex(sd));

      return new Signer().verify(_HashData, 4, sigOffs - 4, sd);
   }

   /**
    * Consumes the next digest from the table. The >= test requires the digest to end strictly
    * before the array end, which holds while signer output follows, e.g. ptr 4 + 16 = 20 < length.
    * It keeps comparing after a mismatch so the cursor always advances by the full digest length
    * and later entries stay aligned.
    */
   private boolean verifyHash(byte[] digest) {
      if(_HashDataPtr + digest.length >= _HashData.length) {
         if(_Debug) System.out.println("verifyHash: digest table too short");
         return false;
      }

      boolean ok = true;
      for(int i = 0; i < digest.length; i++) {
         byte hd = _HashData[_HashDataPtr++];
         if(digest[i] != hd) {
            if(_Debug) {
               System.out.println("verifyHash: digest mismatch: digest["+i+"] = 0x" + ByteUtil.toHex1(digest[i])
                     + " vs. hashdata["+(_HashDataPtr-1)+"] = 0x" + ByteUtil.toHex1(hd));
            }

            ok = false;
         }
      }

      return ok;
   }

   /**
    * Plain prefix match on raw entry names: "dir" matches "dir/a.txt" and also "dir2/b.txt".
    */
   private boolean toBeProcessed(String fn) {
      if(_InpArgVec == null) return true; // no filenames given --> process everything
      Enumeration prefixes = _InpArgVec.elements();
      while(prefixes.hasMoreElements()) {
         String prefix = (String)prefixes.nextElement();
         if(fn.startsWith(prefix)) return true;
      }

      return false;
   }

   private int read(InputStream inp, byte[] buf, int nofBytes) throws IOException {
      int offs = 0;
      while(nofBytes > 0) {
         int n = inp.read(buf,offs,nofBytes);
         if(n < 0) break;
         offs += n;
         nofBytes -= n;
      }

      return offs;
   }

   /**
    * Prints each entry selected by toBeProcessed; with -v it also prints size, signature state and
    * chunk compression.
    */
   public void list() throws Exception {
      Hasher hasher = new Hasher();
      int fileNo = 0;
      boolean hasSignature = false;
      boolean sigOk = false;
      SgzInputFile sif = new SgzInputFile(new FileInputStream(new File(_SgzName)));
      if(_Debug) {
         System.out.println("version      = " + sif.getVersion());
         System.out.println("fingerprint  = " + ByteUtil.toHex(sif.getFingerPrint()));
      }

      while(true) {
         SgzEntry e = sif.getNextEntry();
         if(e == null) break;

         boolean ok = false;
         // Only a first entry named SIGNATURE is treated as one; the same name later is hashed
         // like any file.
         if(fileNo == 0 && e.name.equals("SIGNATURE")) {
            ok = readSignature(e.data);
            sigOk = ok;
            hasSignature = true;
         } else {
            if(hasSignature) {
               hasher.reset();
               if(e.data != null) {
                  hasher.update(e.data);
               }
               // An entry counts as signed only if its own digest matches and the whole table's
               // signature verified.
               ok = verifyHash(hasher.digest()) && sigOk;
            }
         }

         // Verification above runs for every entry, even unselected ones, so the digest cursor
         // stays aligned.
         if(toBeProcessed(e.name)) {
            if(_Verbose) {
               String dlen = (e.data == null) ? "non-ex" : "" + e.data.length;
               // E.g. "  1234 signed gzip   dir/a.txt"; without a SIGNATURE entry the state column
               // is omitted.
               System.out.println(Str.rb(dlen,6) + (hasSignature ? (ok ? " signed" : " broken") : "") + " " +
                     Str.lb(SgzFile.getCompressionShortName(e.compression),6) + " " + e.name);
            } else {
               System.out.println(e.name);
            }
         }

         fileNo++;
      }

      sif.close();
   }

   public void extract() throws Exception {
      boolean failed = false;
      SgzInputFile sif = new SgzInputFile(new FileInputStream(new File(_SgzName)));
      while(true) {
         SgzEntry e = sif.getNextEntry();
         if(e == null) break;
         if(!toBeProcessed(e.name)) continue;

         // Name-only entries and names ending in "/" produce no file.
         if(e.data == null || e.name.endsWith("/")) {
            if(_Verbose) System.out.println("  skipped: " + e.name);
            continue;
         }

         File f;
         File base;
         if(_CurrentWorkingDirectory != null) {
            f = new File(_CurrentWorkingDirectory, e.name);
            base = _CurrentWorkingDirectory;
         } else {
            f = new File(e.name);
            base = new File(".");
         }

         // Names such as "../x" or absolute paths that resolve outside the base directory are
         // skipped, not written.
         if(!isInsideDirectory(base, f)) {
            if(_Verbose) System.out.println("  skipped: " + e.name);
            continue;
         }

         String pn = f.getParent();
         if(pn != null) {
            File d = new File(pn);
            // Creates missing parent directories, so "a/b/c.txt" works into an empty directory.
            if(d != null && !d.exists()) d.mkdirs();
         }

         FileOutputStream fos = null;
         try {
            fos = new FileOutputStream(f);
            fos.write(e.data);
            if(_Verbose) System.out.println("extracted: " + e.name);
         } catch(Exception ex) {
            System.err.println("    error: " + e.name);
            failed = true;

            if(_Debug) {
               ex.printStackTrace();
            }
         } finally {
            if(fos != null) fos.close();
         }
      }

      sif.close();
      if(failed) throw new Exception("some entries could not be extracted");
   }

   private static boolean isInsideDirectory(File base, File f) throws IOException {
      String bp = base.getCanonicalPath();
      String fp = f.getCanonicalPath();
      // The trailing separator stops "/base" from matching "/base2/x"; a path equal to base itself
      // fails the test.
      if(!bp.endsWith(File.separator)) bp = bp + File.separator;
      return fp.startsWith(bp);
   }

   public static void main(String[] args) {
      Sgz sgz = new Sgz();
      sgz.process(args);
   }

   /**
    * Accepts dash options one per argument, or one dash-less bundle such as "cvf out.sgz" before
    * the command is known; later plain arguments become sources or prefixes.
    */
   public void process(String[] args) {
      // With no arguments, only the help is printed and the process exits 0.
      if(args.length < 1) usageHalt(null);

      char cmd = '\0';
      for(int argi = 0; argi < args.length; argi++) {
         String arg = args[argi];
         if(arg == null) continue;

         if(arg.startsWith("-")) {
            // May repeat; each pattern is added to the exclusion list.
            if(arg.equals("-exclude")) {
               if(argi + 1 >= args.length) usageHalt("missing exclude pattern");
               _ExcludePatternVec.addElement(args[++argi]);
            } else {
               // Dash options are exactly one letter, so "-cv" is rejected.
               if(arg.length() != 2) {
                  usageHalt("too many characters behind dash in \"" + arg + "\"");
               }

               char ch = arg.charAt(1);
               switch(ch) {
                  case 'c':
                  case 't':
                  case 'x':
                  {
                     if(cmd != '\0') usageHalt("there can be only one command c,t,x");
                     cmd = ch;
                     break;
                  }

                  case 'd':
                  {
                     // The flag options toggle, so giving one twice cancels it.
                     _Debug = !_Debug;
                     break;
                  }

                  case 'v':
                  {
                     _Verbose = !_Verbose;
                     break;
                  }

                  case 's':
                  {
                     _SignOpt = !_SignOpt;
                     break;
                  }

                  case 'f':
                  {
                     if(argi + 1 >= args.length) usageHalt("missing sgz-file");
                     if(_SgzName != null) usageHalt("sgz-file given twice");
                     // Consumes the following argument as the archive name.
                     _SgzName = args[++argi];
                     break;
                  }

                  case 'k':
                  {
                     if(argi + 1 >= args.length) usageHalt("missing sort key file");
                     if(_SortName != null) usageHalt("sort key file given twice");
                     _SortName = args[++argi];
                     break;
                  }

                  case 'j':
                  {
                     _ExtractJar = !_ExtractJar;
                     break;
                  }

                  case '0':
                  {
                     _Compression = SgzFile.NONE;
                     break;
                  }

                  case '1':
                  {
                     _Compression = SgzFile.GZIP;
                     break;
                  }

                  case 'W':
                  {
                     if(argi + 1 >= args.length) usageHalt("missing filename");
                     // Keys must match entry.getName(), e.g. "src/a.txt" as built from a given
                     // directory "src".
                     _ForceWrongSignatureMap.put(args[++argi], Boolean.TRUE);
                     break;
                  }

                  case 'N':
                  {
                     _GenNonExistingEntries = !_GenNonExistingEntries;
                     break;
                  }

                  default:
                  {
                     usageHalt("invalid option \"" + arg + "\"");
                     break;
                  }
               }
            }

         } else {
            // options may also be given without dash, all in one argument:
            if(cmd == '\0') {
               int n = arg.length();
               for(int i = 0; i < n; i++) {
                  char ch = arg.charAt(i);
                  switch(ch) {
                     case 'c':
                     case 't':
                     case 'x':
                     {
                        if(cmd != '\0') usageHalt("there can be only one command c,t,x");
                        cmd = ch;
                        break;
                     }

                     case 'd':
                     {
                        _Debug = !_Debug;
                        break;
                     }

                     case 'v':
                     {
                        _Verbose = !_Verbose;
                        break;
                     }

                     case 's':
                     {
                        _SignOpt = !_SignOpt;
                        break;
                     }

                     case 'f':
                     {
                        if(argi + 1 >= args.length) usageHalt("missing sgz-file");
                        if(_SgzName != null) usageHalt("sgz-file given twice");
                        argi++;
                        _SgzName = args[argi];
                        break;
                     }

                     case 'j':
                     {
                        _ExtractJar = !_ExtractJar;
                        break;
                     }

                     case '0':
                     {
                        _Compression = SgzFile.NONE;
                        break;
                     }

                     case '1':
                     {
                        _Compression = SgzFile.GZIP;
                        break;
                     }

                     case 'N':
                     {
                        _GenNonExistingEntries = !_GenNonExistingEntries;
                        break;
                     }

                     default:
                     {
                        usageHalt("invalid option \"" + ch + "\"");
                        break;
                     }
                  }
               }

            } else {
               // The archive name must be known before the first source, so "-c src -f out.sgz"
               // halts.
               if(_SgzName == null) {
                  usageHalt("missing sgz-file");
               }
               // For 'c', a missing source is reported and skipped; it does not stop the run.
               if(cmd == 'c' && !(new File(arg)).exists()) {
                  System.err.println(arg + ": no such file or directory");
               } else {
                  _InpArgVec.addElement(arg);
               }
            }
         }
      }

      SgzFile._Debug = _Debug;

      // A null list means "every entry" for t and x; c rejects it below.
      if(_InpArgVec.size() < 1) {
         _InpArgVec = null;
      }

      if(cmd == 'c' && _InpArgVec == null) {
         usageHalt("'c' flag requires that input files be specified!");
      }

      try {
         // With no command letter, nothing is run.
         switch(cmd) {
            case 'c':
               create();
               break;

            case 't':
               list();
               break;

            case 'x':
               extract();
               break;
         }
      } catch(Exception ex) {
         // Any failure prints a stack trace and exits with status 1.
         ex.printStackTrace();
         System.exit(1);
      }
   }
}

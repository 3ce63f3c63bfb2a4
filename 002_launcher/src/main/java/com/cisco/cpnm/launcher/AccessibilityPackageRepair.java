/*
 * Installs accessibility bridge files into the running Java installation and can remove its
 * accessibility settings file. execute picks the source folder, using an ACCESS_PKG_DIR override
 * from startup/startup.properties under the working directory if present. It then copies two DLLs
 * into the runtime's bin folder and two jars into lib/ext, skipping any target that already exists
 * and stopping at the first copy that fails. copy moves the bytes for each file, and
 * disableAccessibility deletes lib/accessibility.properties under the runtime home.
 */
package com.cisco.cpnm.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

final class AccessibilityPackageRepair {

    /**
     * Returns true when each of the four targets already existed or was copied. Returns false as
     * soon as one copy fails, leaving targets copied before it in place. A missing or unreadable
     * startup.properties is not an error: the exception is swallowed and the default folder name
     * is kept.
     */
    static boolean execute() {
        // select the directory that contains the accessibility package files
        // from the startup properties
        String accessPkgDir = "access-1.1";
        // Declared outside the try so the finally block can close the stream even when load
        // throws.
        FileInputStream fis = null;
        try {
            String startupPropertiesPath = System.getProperty("user.dir") +
                    System.getProperty("file.separator") +
                    "startup" +
                    System.getProperty("file.separator") +
                    "startup.properties";

            File propertiesFile = new File(startupPropertiesPath);
            fis = new FileInputStream(propertiesFile);
            Properties props = new Properties();
            props.load(fis);
            // if the property is present then let it override the default
            if (props.containsKey("ACCESS_PKG_DIR")) {
                String value = props.getProperty("ACCESS_PKG_DIR");
                if (value != null && !value.equals("")) {
                    // OK we have a non-null, non-empty string, so use that
                    accessPkgDir = value;
                }
            }
        } catch (Exception e) {
            // Swallow
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // Swallow
                }
            }
        }

        // For example, with the default folder and a working directory of /app on a Unix-like
        // system, srcDir becomes /app/packages/access-1.1.
        String srcDir = System.getProperty("user.dir") + System.getProperty("file.separator") +
                "packages" + System.getProperty("file.separator") + accessPkgDir;
        // Both target folders are inside the runtime running this code (java.home), so the copies
        // need write access to that installation.
        String destLibDir = System.getProperty("java.home") +
                System.getProperty("file.separator") +
                "lib" + System.getProperty("file.separator") + "ext";
        String destBinDir = System.getProperty("java.home") +
                System.getProperty("file.separator") +
                "bin";

        // prepare all the file names
        String srcFileDLL1 = srcDir + System.getProperty("file.separator") + "JavaAccessBridge.DLL";
        String destFileDLL1 = destBinDir + System.getProperty("file.separator") + "JavaAccessBridge.DLL";

        // Existence is the only check, so an existing target is never replaced, even if it differs
        // from the packaged file.
        if (!new File(destFileDLL1).exists()) {
            // destination file not present, so copy from src
            if (!copy(srcFileDLL1, destFileDLL1)) {
                return false;
            }
        }

        String srcFileDLL2 = srcDir + System.getProperty("file.separator") + "JAWTAccessBridge.DLL";
        String destFileDLL2 = destBinDir + System.getProperty("file.separator") + "JAWTAccessBridge.DLL";

        if (!new File(destFileDLL2).exists()) {
            // destination file not present, so copy from src
            if (!copy(srcFileDLL2, destFileDLL2)) {
                return false;
            }
        }

        String srcFileJAR1 = srcDir + System.getProperty("file.separator") + "jaccess.jar";
        String destFileJAR1 = destLibDir + System.getProperty("file.separator") + "jaccess.jar";

        if (!new File(destFileJAR1).exists()) {
            // destination file not present, so copy from src
            if (!copy(srcFileJAR1, destFileJAR1)) {
                return false;
            }
        }

        String srcFileJAR2 = srcDir + System.getProperty("file.separator") + "access-bridge.jar";
        String destFileJAR2 = destLibDir + System.getProperty("file.separator") + "access-bridge.jar";

        if (!new File(destFileJAR2).exists()) {
            // destination file not present, so copy from src
            if (!copy(srcFileJAR2, destFileJAR2)) {
                return false;
            }
        }

        return true;
    }

    /**
     *
     * Copies src file to dst file. If the dst file does not exist, it is
     * created. Any existing contents would be overwritten.
     */
    private static boolean copy(String fromFileName, String toFileName) {
        // Becomes true only after the loop reaches the end of the source, so any exception makes
        // the method return false.
        boolean copied = false;
        File fromFile = new File(fromFileName);
        File toFile = new File(toFileName);

        // A missing, non-regular or unreadable source fails before any target file is created.
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return false;
        }

        // When the target path is a directory, the file goes inside it under the source's own
        // name.
        if (toFile.isDirectory()) {
            toFile = new File(toFile, fromFile.getName());
        }

        FileInputStream from = null;
        FileOutputStream to = null;
        try {
            // createNewFile leaves an existing file alone; the check after it confirms the path
            // exists and is writable before any stream is opened.
            toFile.createNewFile();
            if (!toFile.exists() || !toFile.canWrite()) {
                return false;
            }

            from = new FileInputStream(fromFile);
            to = new FileOutputStream(toFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of stream, and only bytesRead bytes are written each time, so
            // a short final chunk is copied exactly.
            while ((bytesRead = from.read(buffer)) != -1) {
                to.write(buffer, 0, bytesRead);
            }

            copied = true;
        } catch (Exception e) {
            // On failure, a partly written target is closed and deleted. If the delete does not
            // take effect now, deletion is retried when the JVM exits. The finally block closes it
            // again, which has no further effect.
            if (to != null) {
                try {
                    to.close();
                    toFile.delete();
                    if (toFile.exists()) {
                        toFile.deleteOnExit();
                    }
                } catch (IOException x) {
                }
            }
        } finally {
            if (from != null) {
                try {
                    from.close();
                } catch (IOException e) {
                    ;
                }
            }

            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
        return copied;
    }

    /**
     * Returns true when the runtime's lib/accessibility.properties is absent afterwards, whether
     * it was deleted now or was never there. Returns false only if the file still exists after the
     * delete attempt.
     */
    static boolean disableAccessibility() {
        String propertiesFilePath = System.getProperty("java.home")
                + System.getProperty("file.separator") + "lib"
                + System.getProperty("file.separator")
                + "accessibility.properties";

        File propertiesFile = new File(propertiesFilePath);
        if (propertiesFile.exists()) {
            propertiesFile.delete();
            if (propertiesFile.exists()) {
                // file cannot be deleted, exit gracefully
                return false;
            }
        }
        return true;
    }
}

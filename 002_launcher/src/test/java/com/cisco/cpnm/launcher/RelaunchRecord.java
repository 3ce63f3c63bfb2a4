package com.cisco.cpnm.launcher;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The LAUNCHCLASS of the relaunch tests: the new JVM writes its options and arguments as one
 * line to relaunch-<pid>.txt in its working directory, the install root.
 */
public class RelaunchRecord {

    /**
     * The startup properties that point the relaunch here, with CLASSPATH written the Windows way.
     */
    static String properties() throws Exception {
        String classes = new File(RelaunchRecord.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        return "\nCLASSPATH=" + ("lib/no ne.jar;" + classes).replace("/", "\\\\")
            + "\nLAUNCHCLASS=" + RelaunchRecord.class.getName()
            + "\nJVM_STARTING_HEAP=64m\nJVM_MAXIMUM_HEAP=96m\nJVMOPTIONS=-Dcpnm.relaunched=yes\n";
    }

    /**
     * The lines of the count relaunches in root, sorted, waited for.
     */
    static List<String> read(File root, int count) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < 100 && lines.size() < count; i++) {
            Thread.sleep(100);
            lines.clear();
            for (File f : root.listFiles()) {
                String line = f.getName().startsWith("relaunch-") ? new String(Files.readAllBytes(f.toPath())) : "";
                if (line.endsWith("\n")) {
                    lines.add(line);
                }
            }
        }
        lines.sort(null);
        return lines;
    }

    /**
     * The options that the relaunch gives the new JVM.
     */
    static String options() {
        return "-Xms64m -Xmx96m -Duser.language=" + System.getProperty("user.language") + " -Duser.region=US -Dcpnm.relaunched=yes";
    }

    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<String>(ManagementFactory.getRuntimeMXBean().getInputArguments());
        words.addAll(Arrays.asList(args));
        Files.write(new File("relaunch-" + ProcessHandle.current().pid() + ".txt").toPath(), (String.join(" ", words) + "\n").getBytes());
    }
}

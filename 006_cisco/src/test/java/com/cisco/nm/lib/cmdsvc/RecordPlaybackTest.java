/*
 * Runs one job twice: first with recording on against a live device, then with playback on after
 * the device is stopped, and expects identical responses. This is done for a directory image over
 * telnet and for a zip file image over SSH2, with Env._CliImage naming where the recordings go.
 * After the test the global Env flags are reset and the temporary directory is deleted.
 */
package com.cisco.nm.lib.cmdsvc;

import static org.junit.Assert.*;

import device.DeviceStandIn;
import java.io.File;
import com.cisco.nm.lib.cmdsvc.ssh2.Ssh2Engine;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/** Responses recorded from the stand-in are played back once it is stopped. */
public class RecordPlaybackTest {
    /**
     * Temporary directory holding both images; reset deletes it.
     */
    File _dir;

    @After
    public void reset() throws Exception {
        Env._Record = Env._Playback = false;
        Env._CliImage = null;
        try (Stream<java.nio.file.Path> s = Files.walk(_dir.toPath())) {
            // Reverse order visits children before their parent directories, so each directory is
            // already empty when it is deleted.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Shows the version twice at the user level and a configuration command's answer. */
    static String[] job(DeviceStandIn device, String protocol) throws Exception {
        CmdSvc c = Device.connect(device, protocol);
        String[] out = new String[3];
        out[0] = c.send("show version").data;
        out[1] = c.send("show version").data;
        c.enable("r1", 15);
        c.enterSubmode("configure terminal");
        // playback drops the replaced submode as record does
        c.replaceSubmode("configure terminal", "end");
        out[2] = c.send("hostname blade").data;
        c.exitSubmode();
        c.disable();
        c.close();
        return out;
    }

    @Test
    public void recordedResponsesArePlayedBackWithTheDeviceStopped() throws Exception {
        _dir = Files.createTempDirectory("cliimage").toFile();
        // The zip image lives inside the directory image, so deleting _dir removes both.
        String[] images = {_dir.getPath(), _dir.getPath() + "/image.zip"};
        String[] protocols = {"telnet", "ssh2"};
        for (int i = 0; i < images.length; i++) {
            Env._CliImage = images[i];
            Env._Record = true;
            DeviceStandIn device = Device.start("-" + protocols[i], "0");
            // A snapshot of the threads taken before the job, so that only Ssh2Engine threads
            // started by the job are checked.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            String[] recorded;
            try {
                recorded = job(device, protocols[i]);
                // close() ended the device session: the SSH2 engine's thread is gone
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof Ssh2Engine && !before.contains(t)) {
                        // Waits up to 5000 ms for the thread to end before asserting that it is
                        // gone.
                        t.join(5000);
                        assertFalse(t.isAlive());
                    }
                }
            } finally {
                device.stop();
            }
            Env._Record = false;
            Env._Playback = true;
            // The device is stopped by now, so matching answers can only come from the recording.
            assertArrayEquals(recorded, job(device, protocols[i]));
            Env._Playback = false;
        }
        // The directory image lays out its recordings by host, then by the mode path, with the
        // space in the command name replaced by an underscore.
        assertTrue(new File(_dir, "127.0.0.1/enable/configure_terminal/hostname_blade").isFile());
    }
}

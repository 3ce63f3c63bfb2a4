package com.cisco.nm.lib.cmdsvc;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Vector;
import org.junit.Test;

/** How a session learns its prompt: newlines, then a typed marker that is erased again. */
public class TuneTest {
    /** Echoes what is typed, erases on DEL, and answers a newline with the next of its prompts. */
    static class Echoing extends Session {
        String[] _prompts;
        int _next = 0;
        Vector _pending = new Vector();

        Echoing(String... prompts) {
            _prompts = prompts;
            NL = "\r\n";
        }

        public String rawRead() {
            return (String) _pending.remove(0);
        }

        public void rawWrite(String s) {
            _pending.addElement(s.equals(NL) ? NL + _prompts[_next++ % _prompts.length] : s);
        }

        public void rawWrite(byte b) {
            _pending.addElement("\b \b");
        }

        public void rawWrite(byte[] b) {}
        public void connect(InetAddress ip, int port, String u, String p, Platform platform) {}
        public void close() {}
        public int available() { return 0; }
    }

    @Test
    public void theSamePromptTwiceIsLearnedAndADifferentOneIsRefused() throws Exception {
        Echoing s = new Echoing("Router(config)#");
        s.tune();
        assertEquals("Router(config)#", s.getPrompt());
        assertTrue(s._latency >= 10);

        s = new Echoing("A>", "B>");
        s._prompt = "old>";
        try {
            s.tune();
            fail();
        } catch (CmdSvcException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Prompt learning failed: 'A>' && 'B>' do not match."));
        }
        assertEquals("old>", s.getPrompt());
    }
}

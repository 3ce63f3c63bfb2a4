/*
 * Drives the option handler with telnet commands and checks two things: the bytes it writes to a
 * buffer, and the state it records for each option. The handler accepts or refuses offers
 * depending on the option. It stays silent when the remote confirms a request the handler made
 * itself. It throws TelnetException on contradictions, unknown command bytes, and subnegotiation
 * without a prior exchange. The last test feeds a TelnetTransport a stream in which commands are
 * mixed into the data.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

/** The telnet option negotiation (RFC 854/855) of the transport's option handler. */
public class OptHandlerTest {
    /**
     * RFC 854 command bytes, written as signed Java bytes.
     */
    static final byte WILL = (byte) 0xfb, WONT = (byte) 0xfc, DO = (byte) 0xfd, DONT = (byte) 0xfe;
    static final byte ECHO = 1, SGA = 3, TTYPE = 24, NAWS = 31;

    ByteArrayOutputStream _out = new ByteArrayOutputStream();
    OptHandler _h = new OptHandler(_out);

    /** What the handler wrote since the last call, as unsigned bytes. */
    String sent() {
        // Resetting the buffer makes each call return only new bytes. Masking with 0xff shows IAC
        // as 255 rather than -1.
        byte[] b = _out.toByteArray();
        _out.reset();
        int[] u = new int[b.length];
        for (int i = 0; i < b.length; i++) u[i] = b[i] & 0xff;
        return Arrays.toString(u);
    }

    @Test
    public void offersAreAcceptedOrRefusedOnceAndAcknowledgementsGetNoReply() throws Exception {
        _h.handle(WILL, ECHO);
        assertEquals("[255, 253, 1]", sent()); // DO ECHO
        assertEquals(TelnetTransport.ON, _h.getOpt(ECHO).r_status);
        _h.handle(WILL, NAWS);
        assertEquals("[255, 254, 31]", sent()); // DONT NAWS
        assertEquals(TelnetTransport.OFF, _h.getOpt(NAWS).r_status);
        _h.handle(DO, TTYPE);
        assertEquals("[255, 251, 24]", sent()); // WILL TERMINAL-TYPE
        _h.handle(DO, ECHO);
        assertEquals("[255, 252, 1]", sent()); // WONT ECHO: the host echoes, not we
        assertEquals("ECHO", _h.getOpt(ECHO).toString());

        // our own request is acknowledged without a reply
        _h.sendDo(_h.getOpt(SGA));
        // Throws away the DO SGA that the request wrote, so the next checks see only replies to
        // the remote's WILL and WONT.
        sent();
        _h.handle(WILL, SGA);
        assertEquals("[]", sent());
        assertEquals(TelnetTransport.ON, _h.getOpt(SGA).r_status);
        _h.handle(WONT, SGA);
        assertEquals("[]", sent());
        assertEquals(TelnetTransport.OFF, _h.getOpt(SGA).r_status);
    }

    @Test
    public void contradictionsAndUnknownSubnegotiationsAreErrors() throws Exception {
        // Our reply to this DO is WONT, so a second DO for the same option counts as a
        // contradiction.
        _h.handle(DO, ECHO); // answered WONT
        try {
            _h.handle(DO, ECHO);
            fail();
        } catch (TelnetException e) {
            assertEquals("Remote end send DO in response to WONT", e.getMessage());
        }
        try {
            // NAWS was never negotiated, so its subnegotiation is refused.
            _h.handleSB(NAWS, new byte[] {1});
            fail();
        } catch (TelnetException e) {
            assertEquals("Received subnegotiation request for NAWS without initial exchange", e.getMessage());
        }
        _h.handle(DO, TTYPE);
        sent();
        _h.handleSB(TTYPE, new byte[] {1}); // SEND
        assertEquals("[255, 250, 24, 0, 100, 117, 109, 98, 255, 240]", sent()); // IS "dumb"
        try {
            // 0xf1 is not WILL, WONT, DO or DONT, and the message prints it as a signed byte, -15.
            _h.handle((byte) 0xf1, ECHO);
            fail();
        } catch (TelnetException e) {
            assertEquals("Not an option command type: -15", e.getMessage());
        }
    }

    @Test
    public void theTransportTakesTheCommandsOutOfTheDataAndAnswersThem() throws Exception {
        TelnetTransport t = new TelnetTransport();
        // Swaps in this handler so the transport's replies go to _out.
        t._optHandler = _h;
        _h.handle(DO, TTYPE);
        sent();
        t._in = new ByteArrayInputStream(new byte[] {'a', -1, WILL, ECHO, 'b', -1, (byte) 0xfa, TTYPE, 1,
            -1, (byte) 0xf0, -1, -1, 'c'});
        assertEquals("ab\uffffc", t.read());
        assertEquals("[255, 253, 1, 255, 250, 24, 0, 100, 117, 109, 98, 255, 240]", sent());
        // IAC 0xf4 is Interrupt Process in RFC 854, and read turns it into an exception.
        t._in = new ByteArrayInputStream(new byte[] {-1, (byte) 0xf4});
        try {
            t.read();
            fail();
        } catch (TelnetException e) {
            assertEquals("Error: 'Interrupt Process' received", e.getMessage());
        }
    }
}

/*
 * Checks that SSH2 messages survive encoding and parsing, and that fields are laid out as in RFC
 * 4253, 4252 and 4254. Msg.parse picks the message class from the type byte, and for channel
 * requests from the request name. Unknown types and unknown names are refused with exceptions.
 * Fields are read back one at a time from a Buffer taken from Buffer.checkout. The last tests
 * cover the unsigned big-endian UInt32 and the hex output of two main methods.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import static org.junit.Assert.*;

import com.cisco.nm.util.Out;

import org.junit.Test;

/**
 * The RFC 4253/4252/4254 layouts of the SSH2 messages, and the primitives they are made of.
 */
public class MsgLayoutTest {

    /**
     * Loads an encoded payload into a checked-out buffer, so that the tests can read its fields
     * back in order with the next* methods.
     */
    private static Buffer buffer(byte[] payload) throws Exception {
        Buffer buf = Buffer.checkout();
        buf.put(payload);
        return buf;
    }

    @Test
    public void transportMessagesRoundTrip() throws Exception {
        byte[] offer = new Msg_KexInit().encode();
        Msg_KexInit kexInit = (Msg_KexInit) Msg.parse(offer);
        // The parsed KEXINIT keeps the exact payload bytes it was built from in _I_S.
        assertArrayEquals(offer, kexInit._I_S);
        assertEquals("diffie-hellman-group1-sha1", kexInit._kexAlgo.toString());
        assertEquals("ssh-rsa,ssh-dss", kexInit._serverHostKeyAlgo.toString());
        assertEquals("3des-cbc", kexInit._encryptAlgoServerToClient.toString());
        assertEquals("hmac-sha1,hmac-sha1-96", kexInit._macAlgoClientToServer.toString());
        // In RFC 4253 the first_kex_packet_follows boolean is followed by a four-byte reserved
        // field, so the fifth byte from the end is that boolean, and it must be false.
        assertEquals(0, offer[offer.length - 5]);

        DisconnectReason reason = new DisconnectReason(DisconnectReason.SSH_DISCONNECT_BY_APPLICATION, "bye", "en");
        Msg_Disconnect disconnect = (Msg_Disconnect) Msg.parse(new Msg_Disconnect(reason).encode());
        assertEquals(DisconnectReason.SSH_DISCONNECT_BY_APPLICATION, disconnect._reason._code);
        assertEquals("bye", disconnect._reason._description);
        assertEquals("en", disconnect._reason._langTag);
    }

    @Test
    public void channelMessagesRoundTrip() throws Exception {
        MsgChan_Data data = new MsgChan_Data("show version\r");
        data._channelId = new UInt32(7);
        MsgChan_Data dataBack = (MsgChan_Data) Msg.parse(data.encode());
        assertEquals(new UInt32(7), dataBack._channelId);
        assertEquals("show version\r", dataBack._data.toString());

        MsgChan_WindowAdjust adjust = (MsgChan_WindowAdjust) Msg.parse(new MsgChan_WindowAdjust(3, 131072).encode());
        assertEquals(3, adjust._channelId.intValue());
        assertEquals(131072, adjust._addBytes.intValue());

        assertEquals(MsgType.SSH_MSG_CHANNEL_EOF, Msg.parse(new MsgChan_Eof(new UInt32(5)).encode())._type);
        assertEquals(new UInt32(5), ((MsgChan) Msg.parse(new MsgChan_Close(new UInt32(5)).encode()))._channelId);
    }

    /** Channel requests from the server are told apart by their name. */
    @Test
    public void channelRequestsAreParsedByName() throws Exception {
        // Builds an exit-signal request by hand in RFC 4254 order: type, channel, request name,
        // want-reply, signal name, core-dumped flag, error message and language tag.
        Buffer buf = Buffer.checkout();
        buf.put(MsgType.SSH_MSG_CHANNEL_REQUEST);
        buf.put(new UInt32(2));
        buf.put("exit-signal");
        buf.put(false);
        buf.put("TERM");
        buf.put(false);
        buf.put("terminated");
        buf.put("");
        MsgChanReq_ExitSignal signal = (MsgChanReq_ExitSignal) Msg.parse(buf.getBytes());
        assertSame(PosixSignal.TERM, signal._signal);
        assertEquals("terminated", signal._errorMsg);
        // An exit status built from a signal carries -1 as its status code, together with the
        // signal.
        ChannelExitStatus status = new ChannelExitStatus(signal);
        assertEquals(-1, status._status);
        assertSame(PosixSignal.TERM, status._signal);
        // Signal names are looked up without the "SIG" prefix, so "SIGTERM" finds nothing.
        assertNull(PosixSignal.get("SIGTERM"));

        // Clearing the buffer lets it hold the next hand-built message.
        buf.clear();
        buf.put(MsgType.SSH_MSG_CHANNEL_REQUEST);
        buf.put(new UInt32(2));
        // A request name with no parser makes parsing throw ChannelException rather than skip the
        // request.
        buf.put("eow@openssh.com");
        buf.put(false);
        try {
            Msg.parse(buf.getBytes());
            fail("parsed an unknown request");
        } catch (ChannelException e) {
        }
    }

    @Test
    public void requestsEncodeTheirFieldsInOrder() throws Exception {
        MsgAuthReq_Password password = new MsgAuthReq_Password(new Ssh2String("admin"), "ssh-connection", new Ssh2String("old"));
        password._newPass = new Ssh2String("new");
        Buffer buf = buffer(password.encode());
        // 50 is SSH_MSG_USERAUTH_REQUEST. After the user, service and method "password" comes a
        // TRUE flag, which marks a password change, and then the old and new passwords.
        assertEquals(50, buf.nextByte());
        assertEquals("admin", buf.nextString());
        assertEquals("ssh-connection", buf.nextString());
        assertEquals("password", buf.nextString());
        assertTrue(buf.nextBoolean());
        assertEquals("old", buf.nextString());
        assertEquals("new", buf.nextString());
        assertEquals(0, buf.available());

        MsgAuthReq_PubKey query = new MsgAuthReq_PubKey(new Ssh2String("admin"), "ssh-connection", "ssh-rsa", new Ssh2String("blob"));
        buf = buffer(query.encode());
        // Skips the type byte and three length-prefixed strings: 1 + (4 + 5 for "admin") + (4 + 14
        // for "ssh-connection") + (4 + 9 for "publickey").
        buf.skip(1 + 9 + 18 + 13);
        // A false flag marks a query without a signature, so only the algorithm and the key blob
        // follow.
        assertFalse(buf.nextBoolean());
        assertEquals("ssh-rsa", buf.nextString());
        assertEquals("blob", buf.nextString());
        assertEquals(0, buf.available());

        MsgChanOpen open = new MsgChanOpen_Session();
        open._channelId = new UInt32(4);
        buf = buffer(open.encode());
        // 90 is SSH_MSG_CHANNEL_OPEN. The sender's channel id follows the type name, then the
        // initial window and the maximum packet size taken from Env.
        assertEquals(90, buf.nextByte());
        assertEquals("session", buf.nextString());
        assertEquals(4, buf.nextUInt32().intValue());
        assertEquals(Env._chanInitWindowSize, buf.nextUInt32().intValue());
        assertEquals(Env._chanMaxPacketSize, buf.nextUInt32().intValue());

        MsgChanReq_Shell shell = new MsgChanReq_Shell();
        shell._channelId = new UInt32(9);
        buf = buffer(shell.encode());
        // 98 is SSH_MSG_CHANNEL_REQUEST. The shell request asks for a reply, so want-reply is true
        // and nothing follows it.
        assertEquals(98, buf.nextByte());
        assertEquals(9, buf.nextUInt32().intValue());
        assertEquals("shell", buf.nextString());
        assertTrue(buf.nextBoolean());
        assertEquals(0, buf.available());
    }

    /** A type the engine has no parser for, such as a server's GLOBAL_REQUEST, is refused. */
    @Test
    public void unknownTypesAreRefused() throws Exception {
        assertSame(MsgType.SSH_MSG_CHANNEL_DATA, MsgType.get((byte) 94));
        // An unknown code does not give null: it gives a new type that keeps the code and a
        // descriptive name.
        MsgType unknown = MsgType.get((byte) 200);
        assertEquals((byte) 200, unknown._code);
        assertEquals("unknown message type (200)", unknown.toString());
        try {
            // 80 is SSH_MSG_GLOBAL_REQUEST. It has a type constant but no parser, and the error
            // message names the type.
            Msg.parse(new byte[] {80});
            fail("parsed a global request");
        } catch (Ssh2Exception e) {
            assertEquals("Unable to parse SSH_MSG_GLOBAL_REQUEST", e.getMessage());
        }
    }

    @Test
    public void uint32IsUnsignedBigEndian() throws Exception {
        // Four 0xff bytes read as unsigned give 4294967295, not -1. 258 is 0x0102, so its
        // big-endian encoding is 00 00 01 02.
        UInt32 max = new UInt32(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        assertEquals("4294967295", max.toString());
        assertArrayEquals(new byte[] {0, 0, 1, 2}, new UInt32(258).encode());
        UInt32 count = new UInt32(0);
        // The clone stays 0 after the original is incremented. equals and hashCode compare by
        // value.
        UInt32 copy = (UInt32) count.clone();
        count.increment();
        assertEquals(new UInt32(0), copy);
        assertEquals(new UInt32(1), count);
        assertEquals(new UInt32(1).hashCode(), count.hashCode());
    }

    @Test
    public void mainsPrintEncodings() throws Exception {
        // Both mains run inside one lambda and their output is collected into a single string.
        String out = Out.of(() -> {
            MPInt.main(new String[0]);
            Ssh2String.main(new String[] {"hello"});
        });
        // Only substrings are searched, so other output lines do not matter.
        assertTrue(out, out.indexOf("0000: 00 00 00 05 00 f0 15 aa 0f") != -1);
        assertTrue(out, out.indexOf("s.valueLength(): 5, s.encodeLength() == 9") != -1);
    }
}

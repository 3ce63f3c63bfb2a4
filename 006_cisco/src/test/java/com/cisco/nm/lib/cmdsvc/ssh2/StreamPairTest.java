/*
 * Sends binary packets between two StreamPair ends over a loopback socket pair, made fresh for
 * each test and closed after it. One end writes with its outgoing cipher and MAC, and the other
 * reads with the matching incoming ones, so both sides need the same keys and IV before the first
 * packet. Other tests cover a read timeout partway through a packet and the key length used by
 * hmac-md5.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The binary packet protocol between two StreamPairs over a loopback socket.
 */
public class StreamPairTest {

    private ServerSocket _server;
    private Socket _client;
    private Socket _accepted;
    private StreamPair _out;
    private StreamPair _in;

    @Before
    public void connect() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 listens on loopback only. accept() can
        // run on this thread because the client's connection is already queued.
        _server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        _client = new Socket("127.0.0.1", _server.getLocalPort());
        _accepted = _server.accept();
        _out = new StreamPair(_client);
        _in = new StreamPair(_accepted);
    }

    @After
    public void close() throws Exception {
        _client.close();
        _accepted.close();
        _server.close();
    }

    private static byte[] bytes(int len, int start) {
        byte[] ba = new byte[len];
        for (int i = 0; i < len; i++) ba[i] = (byte) (start + i);
        return ba;
    }

    @Test
    public void packetsPassCipherAndMac() throws Exception {
        _out._outCipher = CipherAlgo.getAlgo("3des-cbc");
        // A 24-byte key and an 8-byte IV, as 3des-cbc needs, built from the same bytes on both
        // sides.
        _out._outCipher.init(Cipher.ENCRYPT_MODE, bytes(24, 1), bytes(8, 50));
        _in._inCipher = CipherAlgo.getAlgo("3des-cbc");
        _in._inCipher.init(Cipher.DECRYPT_MODE, bytes(24, 1), bytes(8, 50));
        _out._outMac = MacAlgo.getAlgo("hmac-sha1-96");
        _out._outMac.init(bytes(20, 9));
        _in._inMac = MacAlgo.getAlgo("hmac-sha1-96");
        _in._inMac.init(bytes(20, 9));

        for (int i = 0; i < 3; i++) {
            MsgChan_Data data = new MsgChan_Data(new String(bytes(100 + i, 65)));
            data._channelId = new UInt32(i);
            _out.write(data);
            Packet p = _in.readPacket();
            assertEquals(new String(bytes(100 + i, 65)), ((MsgChan_Data) Msg.parse(p._payload))._data.toString());
        }

        // Only the sender's MAC key changes. Packets are counted from 0, so after three good
        // packets the fourth fails as packet 3.
        _out._outMac.init(bytes(20, 10));
        _out.write(new MsgChan_Eof(new UInt32(1)));
        try {
            _in.readPacket();
            fail("a wrong MAC was taken");
        } catch (Ssh2Exception e) {
            assertEquals("MAC error in packet 3", e.getMessage());
        }
    }

    @Test
    public void timeoutInsideAPacketLosesNothing() throws Exception {
        // Packs an EOF message with 8-byte block padding. Only the first six bytes are sent at
        // first: the 4-byte length and part of what follows.
        byte[] packet = Packet.create(new MsgChan_Eof(new UInt32(3)).encode(), 8).encode();
        // A 200 ms timeout makes readPacket throw on the partial packet. The next readPacket must
        // keep the six bytes already read, so that sending the rest yields one whole packet.
        _accepted.setSoTimeout(200);
        _out.write(new byte[] {packet[0], packet[1], packet[2], packet[3], packet[4], packet[5]});
        try {
            _in.readPacket();
            fail("read half a packet");
        } catch (SocketTimeoutException e) {
        }
        byte[] rest = new byte[packet.length - 6];
        System.arraycopy(packet, 6, rest, 0, rest.length);
        _out.write(rest);
        Packet p = _in.readPacket();
        assertEquals(new UInt32(3), ((MsgChan) Msg.parse(p._payload))._channelId);
    }

    /** hmac-md5 keys with the first 16 bytes of the 20-byte derived key. */
    @Test
    public void hmacMd5TakesSixteenKeyBytes() throws Exception {
        MacAlgo md5 = MacAlgo.getAlgo("hmac-md5");
        // A 20-byte key is given, but the result must match JCE HmacMD5 keyed with only the first
        // 16 bytes.
        md5.init(bytes(20, 1));
        Mac expected = Mac.getInstance("HmacMD5");
        expected.init(new SecretKeySpec(bytes(16, 1), "HmacMD5"));
        assertArrayEquals(expected.doFinal(bytes(30, 0)), md5.doFinal(bytes(30, 0)));
        assertEquals(16, md5.getKeySize());
    }
}

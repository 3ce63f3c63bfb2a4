/*
 * Part of the device stand-in (see DeviceStandIn): a plain replacement for the switch or router
 * that the command service and file copy libraries talk to. It is no device.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SSH1 front: a small hand-written SSH-1.5 server on 127.0.0.1 with its own crypto from the
 * JDK. It offers a 768-bit server key, a 1024-bit host key, 3DES and/or DES (-ssh1ciphers) and
 * password authentication. EXEC_SHELL runs the CommandLine; EXEC_CMD "scp -t|-f path" copies a
 * file into or out of the file folder.
 */
public class Ssh1Front implements Front {

    static final int DISCONNECT = 1, PUBLIC_KEY = 2, SESSION_KEY = 3, USER = 4, AUTH_PASSWORD = 9,
            REQUEST_PTY = 10, EXEC_SHELL = 12, EXEC_CMD = 13, SUCCESS = 14, FAILURE = 15,
            STDIN_DATA = 16, STDOUT_DATA = 17, STDERR_DATA = 18, EOF = 19, EXITSTATUS = 20,
            EXIT_CONFIRMATION = 33;
    /**
     * Only DES and 3DES can be offered, and password is the only login method announced; other
     * SSH1 ciphers and RSA or rhosts logins are never offered.
     */
    static final int CIPHER_DES = 2, CIPHER_3DES = 3, AUTH_PASSWORD_MASK = 1 << 3;

    private Settings _settings;
    private ServerSocket _server;
    private KeyPair _serverKey;
    private KeyPair _hostKey;
    private Vector _connections = new Vector();

    //--------------------------------------------------------------------------
    public Ssh1Front(Settings settings, int port) throws Exception {
        _settings = settings;
        // Both RSA keys are made anew each time a front is built and kept while it runs, so a
        // client sees a different host key after each start, and the server key is never
        // regenerated during a run.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(768);
        _serverKey = gen.generateKeyPair();
        gen.initialize(1024);
        _hostKey = gen.generateKeyPair();
        // The front binds to the loopback address alone, so nothing off this machine can reach it.
        _server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("ssh1-front") {
            public void run() {
                while (!_server.isClosed()) {
                    try {
                        Connection c = new Connection(_server.accept());
                        _connections.add(c);
                        c.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    //--------------------------------------------------------------------------
    public int port() {
        return _server.getLocalPort();
    }

    //--------------------------------------------------------------------------
    public void stop() {
        try {
            _server.close();
        } catch (IOException e) {
            // already closed
        }
        Object[] open = _connections.toArray();
        for (int i = 0; i < open.length; i++) {
            ((Connection) open[i]).close();
        }
    }

    //--------------------------------------------------------------------------
    /** The ciphers offered, as SSH1's mask, from "3des", "des" or "3des,des". */
    int cipherMask() {
        int mask = 0;
        String[] names = _settings._ssh1Ciphers.split(",");
        for (int i = 0; i < names.length; i++) {
            mask |= 1 << (names[i].equalsIgnoreCase("des") ? CIPHER_DES : CIPHER_3DES);
        }
        return mask;
    }

    /**
     * One client connection, on its own thread.
     */
    class Connection extends Thread {
        private Socket _socket;
        private DataInputStream _in;
        private OutputStream _out;
        /** The DES stages each packet goes through; null while in clear. */
        private Cipher[] _inCiphers;
        private Cipher[] _outCiphers;
        private SecureRandom _random = new SecureRandom();
        private PipedOutputStream _toProgram;

        Connection(Socket socket) {
            super("ssh1-connection");
            setDaemon(true);
            _socket = socket;
        }

        //----------------------------------------------------------------------
        public void run() {
            try {
                _in = new DataInputStream(_socket.getInputStream());
                _out = _socket.getOutputStream();
                _out.write("SSH-1.5-DeviceStandIn\n".getBytes());
                _out.flush();
                if (line(_in) != null && keyExchange() && authenticate()) {
                    session();
                }
            } catch (Exception e) {
                // the client went away or broke the protocol
            }
            close();
        }

        //----------------------------------------------------------------------
        void close() {
            try {
                _socket.close();
            } catch (IOException e) {
                // already closed
            }
            _connections.remove(this);
        }

        //----------------------------------------------------------------------
        /** PUBLIC_KEY out, SESSION_KEY in; then encrypted from SUCCESS on. */
        private boolean keyExchange() throws Exception {
            byte[] cookie = new byte[8];
            _random.nextBytes(cookie);
            RSAPublicKey sk = (RSAPublicKey) _serverKey.getPublic();
            RSAPublicKey hk = (RSAPublicKey) _hostKey.getPublic();
            ByteArrayOutputStream pk = new ByteArrayOutputStream();
            pk.write(cookie);
            pk.write(int32(sk.getModulus().bitLength()));
            pk.write(mpInt(sk.getPublicExponent()));
            pk.write(mpInt(sk.getModulus()));
            pk.write(int32(hk.getModulus().bitLength()));
            pk.write(mpInt(hk.getPublicExponent()));
            pk.write(mpInt(hk.getModulus()));
            pk.write(int32(0));
            pk.write(int32(cipherMask()));
            pk.write(int32(AUTH_PASSWORD_MASK));
            send(PUBLIC_KEY, pk.toByteArray());

            byte[] p = receive();
            if (p[0] != SESSION_KEY || (cipherMask() & (1 << p[1])) == 0
                    || !Arrays.equals(cookie, Arrays.copyOfRange(p, 2, 10))) {
                return false;
            }
            // the session key went through the server key first, then the larger host key
            int len = (((p[10] & 0xff) << 8 | (p[11] & 0xff)) + 7) / 8;
            byte[] inner = rsaDecrypt(_hostKey, Arrays.copyOfRange(p, 12, 12 + len));
            byte[] decrypted = rsaDecrypt(_serverKey, inner);
            byte[] key = new byte[32];
            System.arraycopy(decrypted, 0, key, 32 - decrypted.length, decrypted.length);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(unsigned(hk.getModulus()));
            md5.update(unsigned(sk.getModulus()));
            byte[] sessionId = md5.digest(cookie);
            for (int i = 0; i < 16; i++) {
                key[i] ^= sessionId[i];
            }
            if (p[1] == CIPHER_DES) {
                _outCiphers = new Cipher[] { des(Cipher.ENCRYPT_MODE, key, 0) };
                _inCiphers = new Cipher[] { des(Cipher.DECRYPT_MODE, key, 0) };
            } else {
                // three CBC chains, each with its own state
                _outCiphers = new Cipher[] { des(Cipher.ENCRYPT_MODE, key, 0),
                    des(Cipher.DECRYPT_MODE, key, 8), des(Cipher.ENCRYPT_MODE, key, 16) };
                _inCiphers = new Cipher[] { des(Cipher.DECRYPT_MODE, key, 16),
                    des(Cipher.ENCRYPT_MODE, key, 8), des(Cipher.DECRYPT_MODE, key, 0) };
            }
            send(SUCCESS, null);
            return true;
        }

        //----------------------------------------------------------------------
        /** USER, then AUTH_PASSWORD until it fits; false if the client leaves. */
        private boolean authenticate() throws IOException {
            byte[] p = receive();
            if (p[0] != USER) {
                return false;
            }
            String user = string(p, 1);
            send(FAILURE, null); // a password is needed
            while (true) {
                p = receive();
                if (p[0] == DISCONNECT) {
                    return false;
                }
                boolean ok = p[0] == AUTH_PASSWORD && user.equals(_settings._user)
                        && string(p, 1).equals(_settings._password);
                send(ok ? SUCCESS : FAILURE, null);
                if (ok) {
                    return true;
                }
            }
        }

        //----------------------------------------------------------------------
        /** The preparatory requests, then the shell or command and its data. */
        private void session() throws IOException {
            byte[] p = receive();
            while (p[0] != EXEC_SHELL && p[0] != EXEC_CMD) {
                if (p[0] == DISCONNECT) {
                    return;
                }
                // Of the preparatory requests only a pty is granted; every other one before the
                // shell or command is refused with FAILURE, whatever it asks.
                send((p[0] == REQUEST_PTY) ? SUCCESS : FAILURE, null);
                p = receive();
            }
            // An EXEC_CMD string never reaches the CommandLine; it is only ever handled as an scp
            // command.
            start((p[0] == EXEC_CMD) ? string(p, 1) : null);
            while (true) {
                p = receive();
                if (p[0] == STDIN_DATA) {
                    try {
                        _toProgram.write(p, 5, p.length - 5);
                        _toProgram.flush();
                    } catch (IOException e) {
                        // the program has ended
                    }
                } else if (p[0] == EOF) {
                    _toProgram.close();
                } else if (p[0] == EXIT_CONFIRMATION || p[0] == DISCONNECT) {
                    return;
                }
            }
        }

        //----------------------------------------------------------------------
        /** Runs the shell (cmd null) or an scp command on its own thread. */
        private void start(final String cmd) throws IOException {
            _toProgram = new PipedOutputStream();
            final InputStream in = new PipedInputStream(_toProgram, 65536);
            final OutputStream out = new DataStream(STDOUT_DATA);
            Thread t = new Thread("ssh1-program") {
                public void run() {
                    int status = 1;
                    try {
                        if (cmd == null) {
                            new CommandLine(_settings).run(in, out, false);
                            status = 0;
                        } else {
                            status = scp(cmd, in, out);
                        }
                        out.flush();
                        send(EXITSTATUS, int32(status));
                    } catch (IOException e) {
                        Connection.this.close();
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        //----------------------------------------------------------------------
        /** "scp [-v] [-B] -t|-f path" over the file folder; gives the exit status. */
        private int scp(String cmd, InputStream pin, OutputStream out) throws IOException {
            String[] args = cmd.trim().split("\\s+");
            String path = args[args.length - 1];
            File target = new File(_settings._dir, path);
            boolean to = Arrays.asList(args).contains("-t");
            // Any command other than scp with -t or -f ends with status 127 and a shell-style
            // message, so no device command can be run this way.
            if (!args[0].equals("scp") || !(to || Arrays.asList(args).contains("-f"))) {
                send(STDERR_DATA, string((cmd + ": command not found\n").getBytes()));
                return 127;
            }
            DataInputStream in = new DataInputStream(pin);
            if (to) {
                out.write(0);
                out.flush();
                String line;
                while ((line = line(in)) != null) {
                    // No folders are created and no times are set; each C file's bytes go to the
                    // target itself, or to a file of the sent name inside it when the target is a
                    // folder.
                    if (line.startsWith("C")) {
                        String[] f = line.split(" ", 3);
                        out.write(0);
                        out.flush();
                        byte[] data = new byte[Integer.parseInt(f[1])];
                        in.readFully(data);
                        in.read(); // the sender's 0
                        FileOutputStream fo = new FileOutputStream(target.isDirectory()
                                ? new File(target, f[2]) : target);
                        fo.write(data);
                        fo.close();
                    }
                    out.write(0); // T, D and E lines are acknowledged and not followed
                    out.flush();
                }
                return 0;
            }
            in.read(); // the receiver's 0
            if (!target.isFile()) {
                out.write(("\1scp: " + path + ": No such file or directory\n").getBytes());
                return 1;
            }
            FileInputStream fi = new FileInputStream(target);
            byte[] data = fi.readAllBytes();
            fi.close();
            // The mode sent is always 0644, whatever the file's own permissions, and no T line
            // with times comes before it.
            out.write(("C0644 " + data.length + " " + target.getName() + "\n").getBytes());
            out.flush();
            in.read();
            out.write(data);
            out.write(0);
            out.flush();
            in.read();
            return 0;
        }

        //----------------------------------------------------------------------
        /** Reads one packet; gives its type and data. */
        private byte[] receive() throws IOException {
            int length = _in.readInt();
            byte[] p = new byte[length + 8 - length % 8];
            _in.readFully(p);
            p = crypt(_inCiphers, p);
            int end = p.length - 4;
            if (crc(p, end) != new BigInteger(1, Arrays.copyOfRange(p, end, p.length)).intValue()) {
                throw new IOException("bad CRC");
            }
            return Arrays.copyOfRange(p, p.length - length, end);
        }

        //----------------------------------------------------------------------
        synchronized void send(int type, byte[] data) throws IOException {
            int dataLength = (data == null) ? 0 : data.length;
            int length = 1 + dataLength + 4;
            byte[] p = new byte[length + 8 - length % 8];
            if (_outCiphers != null) {
                _random.nextBytes(p);
            }
            int at = p.length - length;
            p[at] = (byte) type;
            if (data != null) {
                System.arraycopy(data, 0, p, at + 1, dataLength);
            }
            System.arraycopy(int32(crc(p, p.length - 4)), 0, p, p.length - 4, 4);
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(int32(length));
            packet.write(crypt(_outCiphers, p));
            // in one piece: the client reads its first packet with a single read
            _out.write(packet.toByteArray());
            _out.flush();
        }

        /**
         * What the program writes goes out as data packets at each flush.
         */
        class DataStream extends OutputStream {
            private int _type;
            private ByteArrayOutputStream _buffer = new ByteArrayOutputStream();

            DataStream(int type) {
                _type = type;
            }

            public synchronized void write(int b) throws IOException {
                _buffer.write(b);
                if (_buffer.size() >= 16384) {
                    flush();
                }
            }

            public synchronized void flush() throws IOException {
                if (_buffer.size() > 0) {
                    send(_type, string(_buffer.toByteArray()));
                    _buffer.reset();
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    static byte[] crypt(Cipher[] ciphers, byte[] data) {
        for (int i = 0; ciphers != null && i < ciphers.length; i++) {
            data = ciphers[i].update(data);
        }
        return data;
    }

    //--------------------------------------------------------------------------
    /** SSH1's CRC-32 (from 0, no final xor) of the first len bytes, made from the JDK's. */
    static int crc(byte[] data, int len) {
        CRC32 a = new CRC32();
        CRC32 zeros = new CRC32();
        a.update(data, 0, len);
        zeros.update(new byte[len]);
        return (int) (a.getValue() ^ zeros.getValue());
    }

    //--------------------------------------------------------------------------
    static Cipher des(int mode, byte[] key, int offset) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, offset, 8, "DES"), new IvParameterSpec(new byte[8]));
        return c;
    }

    //--------------------------------------------------------------------------
    static byte[] rsaDecrypt(KeyPair key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key.getPrivate());
        return c.doFinal(data);
    }

    //--------------------------------------------------------------------------
    static byte[] int32(int i) {
        return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
    }

    //--------------------------------------------------------------------------
    static byte[] unsigned(BigInteger b) {
        byte[] bytes = b.toByteArray();
        return (bytes[0] == 0) ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    //--------------------------------------------------------------------------
    /** SSH1's mp-int: the number of bits in 16 bits, then the bytes. */
    static byte[] mpInt(BigInteger b) {
        byte[] bytes = unsigned(b);
        byte[] out = new byte[2 + bytes.length];
        out[0] = (byte) (b.bitLength() >> 8);
        out[1] = (byte) b.bitLength();
        System.arraycopy(bytes, 0, out, 2, bytes.length);
        return out;
    }

    //--------------------------------------------------------------------------
    /** SSH1's string: its 32-bit length, then the bytes. */
    static byte[] string(byte[] b) {
        byte[] out = new byte[4 + b.length];
        System.arraycopy(int32(b.length), 0, out, 0, 4);
        System.arraycopy(b, 0, out, 4, b.length);
        return out;
    }

    //--------------------------------------------------------------------------
    /** The string at offset in a packet. */
    static String string(byte[] p, int offset) {
        int len = new BigInteger(1, Arrays.copyOfRange(p, offset, offset + 4)).intValue();
        return new String(p, offset + 4, len);
    }

    //--------------------------------------------------------------------------
    /** One line without its newline; null at the end of the input. */
    static String line(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                return null;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }
}

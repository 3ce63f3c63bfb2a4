/*
 * Part of the device stand-in (see DeviceStandIn): a plain replacement for the switch or router
 * that the command service and file copy libraries talk to. It is no device.
 */
package device;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The telnet way in: offers to echo and to suppress go-ahead, drops the client's option
 * negotiation and runs the command line with its login.
 */
public class TelnetFront implements Front, Runnable {

    private static final int IAC = 255;
    private static final int SB = 250;
    private static final int SE = 240;
    private static final int WILL = 251;
    private static final int ECHO = 1;
    private static final int SGA = 3;

    private Settings _settings;
    private ServerSocket _server;
    private Vector _sockets = new Vector();

    //--------------------------------------------------------------------------
    public TelnetFront(Settings settings, int port) throws IOException {
        _settings = settings;
        _server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "telnet front");
        thread.setDaemon(true);
        thread.start();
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
        }
        for (Enumeration e = ((Vector) _sockets.clone()).elements(); e.hasMoreElements();) {
            close((Socket) e.nextElement());
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Accepts connections until stopped, each served by its own thread.
     */
    public void run() {
        while (true) {
            final Socket socket;
            try {
                socket = _server.accept();
            } catch (IOException e) {
                return;
            }
            _sockets.addElement(socket);
            Thread thread = new Thread("telnet session") {
                public void run() {
                    serve(socket);
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }

    //--------------------------------------------------------------------------
    private void serve(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] {(byte) IAC, (byte) WILL, ECHO, (byte) IAC, (byte) WILL, SGA});
            out.flush();
            new CommandLine(_settings).run(new Options(socket.getInputStream()), out, true);
        } catch (IOException e) {
            // the client went away
        } finally {
            close(socket);
        }
    }

    //--------------------------------------------------------------------------
    private void close(Socket socket) {
        _sockets.removeElement(socket);
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    //--------------------------------------------------------------------------
    /**
     * The client's input without its telnet commands: IAC with one command byte, IAC with a
     * negotiation (WILL, WONT, DO, DONT) and its option, and IAC SB ... IAC SE are dropped; IAC
     * IAC is the data byte 255.
     */
    static class Options extends InputStream {
        private InputStream _in;

        Options(InputStream in) {
            _in = new BufferedInputStream(in);
        }

        /**
         * What is waiting, or 0 when it starts with a telnet command, which may be all there is.
         */
        public int available() throws IOException {
            if (_in.available() == 0) {
                return 0;
            }
            _in.mark(1);
            int c = _in.read();
            _in.reset();
            return (c == IAC) ? 0 : _in.available();
        }

        public int read() throws IOException {
            while (true) {
                int c = _in.read();
                if (c != IAC) {
                    return c;
                }
                int cmd = _in.read();
                if (cmd == IAC || cmd == -1) {
                    return cmd;
                }
                if (cmd == SB) {
                    int prev = 0;
                    while ((c = _in.read()) != -1 && !(prev == IAC && c == SE)) {
                        prev = (prev == IAC && c == IAC) ? 0 : c;
                    }
                } else if (cmd >= WILL) {
                    _in.read();
                }
            }
        }
    }
}

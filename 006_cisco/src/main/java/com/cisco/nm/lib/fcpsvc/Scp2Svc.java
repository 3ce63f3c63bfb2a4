/*
 * Copies files to and from a remote host by running the scp command over an SSH2 session, in both
 * directions. The constructor connects the session over a given socket. Each copyTo or copyFrom
 * call opens its own channel and execs scp in sink (-t) or source (-f) mode, then trades header
 * lines and single zero bytes as acknowledgements. checkResponse and checkStderr turn any
 * non-empty reply or stderr text into an IOException, and on failure the current stream and the
 * channel are closed before the exception is rethrown. main turns command-line arguments into one
 * upload or one download through FcpSvcFactory.
 */
package com.cisco.nm.lib.fcpsvc;

import com.cisco.nm.dice.Env;
import com.cisco.nm.lib.cmdsvc.Platform;
import com.cisco.nm.lib.cmdsvc.SSH2Session;
import com.cisco.nm.lib.cmdsvc.ssh2.Channel;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChan;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChanReq;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChanReq_Exec;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChan_Data;
import com.cisco.nm.lib.cmdsvc.ssh2.MsgChan_ExtendedData;
import com.cisco.nm.util.CredentialedHostname;
import com.cisco.nm.util.Log;
import com.cisco.nm.util.Str;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;

public class Scp2Svc implements FcpSvcIf
{
    /**
     * Set only by the constructor; close treats null as nothing to close.
     */
    private SSH2Session _session;

    /**
     * Any connect failure is wrapped in a RuntimeException, so a constructed instance always holds
     * a session whose connect call returned normally.
     */
    Scp2Svc(Socket sock, String username, String loginpw)
    {
        try
        {
            _session = new SSH2Session();
            _session.connect(sock, username, loginpw, Platform.UNKNOWN);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Waits for the remote scp acknowledgement; any non-empty data or
     * stderr text (other than "environment:" notices) is an error.
     */
    public static void checkResponse(Channel channel)
        throws Exception
    {
        while (true)
        {
            // Null reads and channel requests loop back to read again. A data message with a
            // non-null payload ends the wait: if it trims to empty it is taken as the
            // acknowledgement, otherwise its text becomes the exception message.
            MsgChan rsp = channel.read(60000);
            if (rsp instanceof MsgChan_Data)
            {
                MsgChan_Data drsp = (MsgChan_Data) rsp;
                // A data message with a null payload falls through, and the loop reads again.
                if (drsp._data != null)
                {
                    String dmsg = drsp._data.toString().trim();
                    if (dmsg.length() > 0)
                        throw new IOException(dmsg);
                    else
                        return;
                }
            }
            else if (rsp instanceof MsgChan_ExtendedData)
            {
                checkStderr((MsgChan_ExtendedData) rsp);
            }
            else if (rsp instanceof MsgChanReq || rsp == null)
            {
                continue;
            }
            else
            {
                throw new IOException("unknown response " + rsp);
            }
        }
    }


    /**
     * Stderr text from the remote scp, other than "environment:" notices, is an error.
     */
    private static void checkStderr(MsgChan_ExtendedData xrsp)
        throws IOException
    {
        if (xrsp._data != null)
        {
            String xmsg = xrsp._data.toString().trim();
            // The prefix test ignores case, so "Environment:" is accepted as well.
            if (xmsg.length() > 0 && !xmsg.toLowerCase().startsWith("environment:"))
                throw new IOException(xmsg);
        }
    }


    @Override
    public void copyTo(CopyToElem elem)
        throws Exception
    {
        final FcpInputStream[] inps = elem.getStreams();

        Channel channel = _session.openChannel();
        try
        {

        // scp's -d is added only when more than one stream is sent, which makes the remote path a
        // target directory. -t puts the remote scp in sink mode, ready to receive.
        String execreq = "scp -v -B ";
        if (inps.length > 1)
            execreq += "-d ";
        execreq += "-t " + elem._remotePath;

        if (!channel.request(new MsgChanReq_Exec(null, execreq)))
            throw new FcpSvcException("Unable to send \"" + execreq + "\"");

        // The remote sink acknowledges once before it accepts any file header.
        checkResponse(channel);

        byte[] buf = new byte[4096];

        for (int i = 0; i < inps.length; i++)
        {
            FcpInputStream inp = inps[i];

            inp._status = CopyStatus.COPYING;
            try
            {

            // The header has the form "C<mode> <size> <name>", for example "C0644 1200 a.txt". The
            // bytes sent afterwards must total _size, because the remote reads exactly that many.
            channel.sendData(("C" + inp._fileMode + " " + inp._size + " " + inp._name + "\n").getBytes());

            checkResponse(channel);
            // Streams the content in 4096-byte chunks until read returns a negative count.
            while (true)
            {
                int n = inp.read(buf);
                if (n < 0)
                    break;

                channel.sendData(buf, 0, n);
            }
            // A single zero byte ends the file's data, and the remote then acknowledges the whole
            // file.
            channel.sendData(ZERO);
            checkResponse(channel);
            inp.close();
            }
            catch (Exception e)
            {
                // Closes the underlying stream directly and ignores any close error, so the
                // original exception is the one rethrown.
                try { inp._istream.close(); } catch (Exception ignore) {}
                throw e;
            }

            inp._status = CopyStatus.DONE;
        }

        channel.close();
        }
        catch (Exception e)
        {
            try { channel.close(); } catch (Exception ignore) {}
            throw e;
        }
    }


    @Override
    public void copyTo(CopyToElem[] elems)
        throws Exception
    {
        // Elements are copied one after another, each on its own channel; the first failure stops
        // the rest.
        for (int i = 0; i < elems.length; i++)
            copyTo(elems[i]);
    }


    /**
     * One zero byte, used both as the protocol acknowledgement and as the end-of-data marker.
     */
    private static final byte[] ZERO = new byte[1];


    @Override
    public void copyFrom(CopyFromElem elem)
        throws Exception
    {
        Channel channel = _session.openChannel();
        try
        {

        // -f puts the remote scp in source mode, where it sends the file to this side.
        String execreq = "scp -B -f " + elem._remotePath;

        if (!channel.request(new MsgChanReq_Exec(null, execreq)))
            throw new FcpSvcException("Unable to send \"" + execreq + "\"");
        // The remote source waits for this first zero before it sends any header.
        channel.sendData(ZERO);

        final FcpOutputStream[] outs = elem.getStreams();

        outsLoop:
        for (int i = 0; i < outs.length; i++)
        {
            FcpOutputStream out = outs[i];

            out._status = CopyStatus.COPYING;
            try
            {

            _01:
            while (true)
            {
                MsgChan rsp = channel.read(0);

                if (rsp instanceof MsgChan_Data)
                {
                    MsgChan_Data drsp = (MsgChan_Data) rsp;
                    String line = drsp._data.toString().trim();

                    // A T line carries times in seconds, scaled here to milliseconds; for example
                    // "T1700000000 0 1700000000 0" gives mtime 1700000000000. It is acknowledged,
                    // and the loop then reads the C line that follows it.
                    if (line.startsWith("T"))
                    {
                        final StringTokenizer st = new StringTokenizer(line.substring(1));
                        final long mtime = 1000L * Long.parseLong(st.nextToken());
                        st.nextToken(); // drop the microseconds
                        final long atime = 1000L * Long.parseLong(st.nextToken());

                        channel.sendData(ZERO);
                        continue _01;
                    }
                    else if (line.startsWith("C"))
                    {
                        // The line was trimmed, so no newline is left. Switching the delimiter to
                        // "\n" returns the rest of the line with its leading space, and
                        // substring(1) drops that space. For example "C0644 1200 my file.txt"
                        // yields mode "0644", size 1200 and name "my file.txt".
                        StringTokenizer st = new StringTokenizer(line.substring(1));
                        out._fileMode = st.nextToken();
                        out._size = Long.parseLong(st.nextToken());
                        out._name = st.nextToken("\n").substring(1);

                        // This zero tells the remote to start sending the file's bytes.
                        channel.sendData(ZERO);
                        while (true)
                        {
                            MsgChan pkg = channel.read(0);
                            if (pkg instanceof MsgChan_Data)
                            {
                                byte[] data = ((MsgChan_Data) pkg)._data.value();
                                // The last content bytes and the trailing zero may arrive in one
                                // packet. For example, with size 1200, count 1000 and a 201-byte
                                // packet, len is 200 and data[200] must be the final zero. If a
                                // packet ends exactly at 1200, the zero comes alone later, giving
                                // len 0 and data[0] == 0.
                                if (out._count + data.length > out._size)
                                {
                                    final int len = (int) (out._size - out._count);
                                    out.write(data, 0, len);
                                    if (len + 1 != data.length)
                                        throw new FcpSvcException("stream for " + elem._remotePath + " too long");
                                    else if (data[len] != 0)
                                        throw new FcpSvcException("stream for " + elem._remotePath + " not zero-terminated");
                                    else
                                    {
                                        out.close();
                                        channel.sendData(ZERO);
                                        // Moves on to the next output stream, which waits for the
                                        // remote's next header.
                                        continue outsLoop;
                                    }
                                }
                                else
                                {
                                    out.write(data);
                                }
                            }
                            else if (pkg instanceof MsgChan_ExtendedData)
                            {
                                checkStderr((MsgChan_ExtendedData) pkg);
                            }
                            else if (pkg != null && !(pkg instanceof MsgChanReq))
                            {
                                throw new IOException("unknown response " + pkg);
                            }

                        }
                    }
                    else
                    {
                        // Any other line, such as an error message from the remote scp, becomes
                        // the exception text.
                        throw new FcpSvcException(line);
                    }
                }
                else if (rsp instanceof MsgChan_ExtendedData)
                {
                    // Applies the same "environment:" filter as checkStderr.
                    MsgChan_ExtendedData xrsp = (MsgChan_ExtendedData) rsp;
                    if (xrsp._data != null)
                    {
                        String xmsg = xrsp._data.toString().trim();
                        if (xmsg.length() > 0 && !xmsg.toLowerCase().startsWith("environment:"))
                            throw new IOException(xmsg);
                    }
                }
                else if (rsp != null)
                {
                    throw new IOException("unknown response " + rsp);
                }
            }
            }
            catch (Exception e)
            {
                // Closes the underlying output stream and ignores any close error, so the original
                // exception is the one rethrown.
                try { out._ostream.close(); } catch (Exception ignore) {}
                throw e;
            }
        }
        channel.close();
        }
        catch (Exception e)
        {
            try { channel.close(); } catch (Exception ignore) {}
            throw e;
        }
    }


    @Override
    public void copyFrom(CopyFromElem[] elems)
        throws Exception
    {
        for (int i = 0; i < elems.length; i++)
            copyFrom(elems[i]);
    }


    @Override
    public void close()
    {
        // Calling close again after _session is set closes it again; a session failure is wrapped
        // in a RuntimeException.
        if (_session == null)
            return;

        try
        {
            _session.close();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }


    private static void usage()
    {
        // Prints both command forms and ends the process.
        System.out.println("usage: Scp2Svc <localfile> [<localfile>]... <username>:<password>@<hostname>[:<port>]/<remotedir>");
        System.out.println("       Scp2Svc <username>:<password>@<hostname>/<remotefile> <localdir>");
        System.exit(0);
    }


    private static void copyTo(String[] args)
        throws Exception
    {
        // The last argument is the remote spec. Nulling it in the array lets the loop below skip
        // it, so the remaining entries are treated as local files.
        final String arg = args[args.length - 1];
        args[args.length - 1] = null;

        int p;
        // Splits at the first '/': for "u:pw@host:2222/tmp/x" the host part is "u:pw@host:2222"
        // and remoteDir is "tmp/x".
        if ((p = arg.indexOf('/')) < 0)
            usage();

        final String remoteDir = arg.substring(p + 1);

        CredentialedHostname chn = new CredentialedHostname(arg.substring(0, p));
        System.out.print(chn.toAscii());

        if (chn._username == null || chn._loginpw == null)
        {
            usage();
        }

        System.out.println("remote    = " + Str.quoted(remoteDir));

        final CopyToElem elem = new CopyToElem(remoteDir);

        for (int i = 0; i < args.length; i++)
        {
            String fn = args[i];
            if (fn == null)
                continue;

            File f = new File(fn);
            // Arguments that are not regular files are skipped without any message.
            if (!f.isFile())
                continue;

            System.out.println("localfile = " + f.getCanonicalPath());
            elem.add(new FcpInputStream(f));
        }
        System.out.println();

        Log.println("creating FcpSvc...");
        // Uses port 22 when the spec names none, and the "scp" protocol unless Env.protocol is
        // set.
        final FcpSvcIf fs = FcpSvcFactory.createSession(new Socket(chn._hostname, chn.getPort(22)), chn._username, chn._loginpw, (Env.protocol == null ? "scp" : Env.protocol));
        Log.println("--> " + fs);
        Log.println("copying...");
        fs.copyTo(elem);
        Log.println("closing...");
        fs.close();
        Log.println("done.");
    }


    private static void copyFrom(String[] args)
        throws Exception
    {
        if (args.length != 2)
        {
            usage();
        }

        final File localdir = new File(args[args.length - 1]);
        final CredentialedHostname chn = new CredentialedHostname(args[0]);

        // A leading slash is stripped, so the remote path is sent without it.
        if (chn._filename != null && chn._filename.startsWith("/"))
            chn._filename = chn._filename.substring(1);

        System.out.print(chn.toAscii());
        if (chn._username == null || chn._loginpw == null || chn._filename == null)
        {
            usage();
        }

        // If the local argument is a directory, the file is written inside it under the remote
        // file's base name; otherwise the argument itself is the target.
        final File target = localdir.isDirectory() ? new File(localdir, new File(chn._filename).getName()) : localdir;
        System.out.println("local     = " + target.getCanonicalPath());

        CopyFromElem elem = new CopyFromElem(new FcpOutputStream(new FileOutputStream(target)), chn._filename);
        System.out.println();

        Log.println("creating FcpSvc...");
        final FcpSvcIf fs = FcpSvcFactory.createSession(new Socket(chn._hostname, chn.getPort(22)), chn._username, chn._loginpw, (Env.protocol == null ? "scp" : Env.protocol));
        Log.println("--> " + fs);
        Log.println("copying...");
        fs.copyFrom(elem);
        Log.println("closing...");
        fs.close();
        Log.println("done.");
    }


    public static void main(String[] args_)
    {
        // Env.load takes its own options and returns the arguments that are left.
        String args[] = Env.instance().load(args_);
        if (Env.printUsage)
            usage();

        try
        {
            if (args.length < 2)
                usage();

            final String s = args[0];
            // A first argument containing both ':' and '@' is read as a remote spec and means a
            // download. Any other first argument means an upload, even a local name that happens
            // to contain those characters.
            if (s.indexOf(':') > -1 && s.indexOf('@') > -1)
                copyFrom(args);
            else
                copyTo(args);
        }
        catch (Exception e)
        {
            // Any failure in either direction prints its stack trace and exits with status 1.
            e.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    } // end main()

}

/*
 * Sends a command to the session in a single raw write and, when echo removal is requested, reads
 * the device's echo back before the command is submitted. A trailing newline is held back until
 * the echo has been read.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

/**
 * sends a chunk of characters to an output stream.
 */
public class BlockWriter extends SessionWriter
{

    public BlockWriter()
    {
        super("BlockWriter");
        this.log = LogWrapper.instance(this);
    }

    public void write(Session session, String cmd, boolean echoRemove)
        throws IOException, CmdSvcException
    {
        if (Env._trace) this.log.trace("BlockWriter.write()");

        // write cmd
        if (!echoRemove) {
            session.rawWrite(cmd);
        } else {

            // The trailing newline is stripped and sent last, so the device echoes the command
            // text before it starts to execute it.
            boolean         sendNL = false;
            if (cmd.endsWith(session.NL)) {
                cmd = StrUtil.trimEndNL(cmd);
                sendNL = true;
            }
            session.rawWrite(cmd);

            // read echo
            String          out = "";
            if (echoRemove) {
                // For a single line, reads accumulate until the whole command appears in the
                // output. A timeout becomes a CmdSvcException that shows the sent and received
                // text.
                if (cmd.indexOf("\n") == -1) {
                    try {
                      while (out.indexOf(cmd) == -1) {
                          out += session.read();
                      }
                    } catch (SocketTimeoutException e) {
                      String msg = _echoPacketLossMsg + ":\n" + "Sent '" + cmd + "', Received: '" + out + "'";
                      if (Env._err) this.log.error(msg);
                      throw new CmdSvcException(msg);
                    }
                } else {
                    // A multi-line command such as "a\nb" is split into "a" and "b", and reads
                    // continue until each token appears somewhere in the accumulated output. A
                    // timeout here propagates as SocketTimeoutException.
                    StringTokenizer cmdTokenizer = new StringTokenizer(cmd, "\n");
                    while (cmdTokenizer.hasMoreElements()) {
                        String      token = cmdTokenizer.nextToken();
                        token = StrUtil.trimAllNL(token);
                        while (out.indexOf(token) == -1) {
                            out += session.read();
                        }
                    }
                }
            }
            if (sendNL) session.rawWrite(session.NL);
        }
    }
}

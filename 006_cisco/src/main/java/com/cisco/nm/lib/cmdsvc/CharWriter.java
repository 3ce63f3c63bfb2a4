package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * write is responsible for writing out a group of characters to a stream.
 * depending on how a session is implemented, the underlying implementation
 * might be to do a single character at a time broken up by several characters.
 * this technique is sometimes better than doing it in one big block write.
 */
class CharWriter extends SessionWriter
{

    CharWriter()
    {
        super("CharWriter");
        this.log = LogWrapper.instance(this);
    }

    public void write(Session session, String str, boolean echoRemove)
        throws IOException, CmdSvcException
    {
        if (Env._trace) this.log.trace("CharWriter.write()");
        String          c;

        // Sends one character per rawWrite. A "\r\n" pair goes out in a single write, and i skips
        // past the "\n".
        for (int i = 0; i < str.length(); i++) {
            c = str.substring(i,i+1);

            // write char
            if (c.equals("\r")) {
                if (i + 1 < str.length() && str.substring(i+1,i+2).equals("\n")) {
                    i++;
                    session.rawWrite("\r\n");
                } else {
                    session.rawWrite("\r");
                }
            } else {
                session.rawWrite(c);
            }

            // read echo
            if (echoRemove && !c.equals("\n") && !c.equals("\r")) {
                String    out = session.read();
                if (out == null) throw new CmdSvcException("session.read gives null");

                if (!out.equals(c)) {
                    // A mismatch without a line break is an error. A read that contains a line
                    // break is extended until it ends with c, and a timeout there becomes a
                    // CmdSvcException.
                    if (out.indexOf("\n") == -1 && out.indexOf("\r") == -1) {
                        throw new CmdSvcException("char mismatch: received '" + out
                                                  + "' instead of expected '" + c + "'");
                    } else {
                        // trying to read the echo till last character of read buffer is c
                        try {
                          while (!out.endsWith(c)) {
                            out += session.read();
                          }
                        } catch (SocketTimeoutException e) {
                          String msg = _echoPacketLossMsg + ":\n" + "Sent '" + str + "', Received: '" + out + "'";
                          if (Env._err) this.log.error(msg);
                          throw new CmdSvcException(msg);
                        }
                    }
                }
            }
        }
    }
}

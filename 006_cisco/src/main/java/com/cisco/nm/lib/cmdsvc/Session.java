/*
 * Runs a prompt-driven command-line conversation with a network device. Subclasses supply the
 * transport (connect, close, rawRead, rawWrite, available and the socket). This class adds
 * filtered reads, prompt learning, timed and interactive command sending, and prompt trimming on
 * top. tune() learns _prompt and _latency by typing newlines and a marker. send, deliver, interact
 * and quickSend then type commands and read until the learned prompt returns. A prompt must be
 * learned before the send-style calls, because their loops test output with endsWith(_prompt).
 * Timed calls change the socket timeout for a while and restore _soTimeout through resetTimeout.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;
import com.cisco.nm.lib.cmdsvc.common.StrUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * The Session class is CmdSvc's abstraction of the SSH-2 or telnet session
 *
 */
public abstract class Session {
    boolean _setTermSucceeded;
    int _usage;
    Stack _stack;
    /**
     * All-encompassing line delimeter. It can be changed at runtime.
     */
    public String NL;
    /**
     * Estimated time per read in milliseconds, computed by tune() with a floor of 10. Multiples of
     * it pace the sleeps in send and sendAutoComplete, set flushStream() windows and bound the
     * deliver and connected timeouts. It is 0 until tune() runs, so those sleeps are zero.
     */
    long _latency;
    /**
     * Prompt text learned by tune(). Command output counts as complete when it ends with this
     * string, and trimPrompt removes it. Null until tune() runs.
     */
    String _prompt;
    /**
     * Optional transform that filter() applies to every chunk returned by read(). Null means text
     * passes through unchanged.
     */
    StreamFilterIf _filter;
    /**
     * Keystroke typed once per character to erase echoed text from the device line, after
     * autocomplete and in tune(). Set in the constructor to the ASCII delete code.
     */
    byte DEL;
    /**
     * When true, filter() appends each filtered chunk to _buffer. setCapture(true) starts a fresh
     * buffer.
     */
    boolean _capture;
    StringBuffer _buffer;
    /**
     * Writer for commands in send, sendAutoComplete, deliver, interact and write(String). It is
     * null after construction and must be assigned before those methods are called.
     */
    SessionWriter _writer;
    /**
     * Marker typed after the last quickSend command. Its echo marks where that command's output
     * ends, and it is then erased character by character.
     */
    String _tuneStr;

    /**
     * Receives unfiltered device bytes in rawLog. It only has an effect while _doRawLog is also
     * true.
     */
    private OutputStream _rawLogStream;

    Session() {
        log = LogWrapper.instance(this);
        _usage = 0;
        _stack = new Stack();
        _filter = null;
        DEL = 127;
        _capture = false;
        _buffer = new StringBuffer();
        _writer = null;
        // Copies the reference at construction, so a later reassignment of Env._tuneStr does not
        // reach this session.
        _tuneStr = Env._tuneStr;
        _rawLogStream = null;
    }

    /**
     * Attaches an OutputStream to the physical device transport that
     * collects raw data from the device before any stream filters
     * are applied.
     * 
     * @param ostream The OutputStream used for collecting
     * 
     * @see #getRawLogStream()
     */
    synchronized void setRawLogStream(OutputStream ostream) {
        if (Env._trace)
            log.trace();
        // Attaching a stream switches raw logging on and passing null switches it off, so
        // attaching again undoes an earlier disableRawLog().
        _rawLogStream = ostream;
        if (_rawLogStream == null)
            _doRawLog = false;
        else
            _doRawLog = true;
        if (Env._ver)
            log.verbose(
                    (new StringBuffer("EXITING setRawLogStream(")).append(
                            ostream).append(")").toString());
    }

    /**
     * Returns the OutputStream used for catpuring raw data from the device.
     * 
     * @return The OutputStream used for catpuring raw data
     * 
     * @see #setRawLogStream(OutputStream)
     */
    synchronized OutputStream getRawLogStream() {
        return _rawLogStream;
    }

    /**
     * Writes raw data from a device without any filters applied.
     * This can be reimplemented for unique performance needs.
     * 
     * @param data The raw device bytes
     * 
     * @see #getRawLogStream()
     * @see #setRawLogStream(OutputStream)
     * 
     * @throws IOException if there is an I/O problem with the device
     * transport.
     */
    protected synchronized void rawLog(byte data[]) throws IOException {
        if (Env._ver)
            log.verbose(
                    (new StringBuffer("Session:")).append(this).append(
                            ",_rawLogStream:").append(_rawLogStream).toString());
        // Null or empty input writes nothing, not even the verbose line that follows.
        if (data == null || data.length == 0)
            return;
        // Needs both an attached stream and the enable flag. disableRawLog keeps the stream but
        // stops writes.
        if (_rawLogStream != null && _doRawLog)
            try {
                _rawLogStream.write(data);
            } catch (IOException e) {
                // Write failures are only logged at debug level, so a failing log stream does not
                // make rawLog throw.
                if (Env._dbg)
                    log.debug(
                            (new StringBuffer("Caught ")).append(e).append(
                                    " in rawLog()").toString());
            }
    }

    /**
     * Disables attached OutputStream for collecting raw device data.
     * 
     * @see #enableRawLog()
     * @see #setRawLogStream(OutputStream)
     */
    synchronized void disableRawLog() {
        _doRawLog = false;
    }

    /**
     * Enables attached OutputStream for collecting raw device data.
     * 
     * @see #disableRawLog()
     * @see #setRawLogStream(OutputStream)
     */
    synchronized void enableRawLog() {
        _doRawLog = true;
    }

    /**
     * Starts false. Only setRawLogStream, enableRawLog and disableRawLog change it.
     */
    private boolean _doRawLog = false;

    /**
     * Used for connecting to a given device with a specified username, password,
     * and platform.  Device IP address is already known by the Session.
     * 
     * @param username The String for the username
     * @param password The String for the password
     * @param platform The Platform of the device
     * 
     * @throws IOException
     * @throws CmdSvcException
     */
    public void connect(String username, String password, Platform platform)
            throws IOException, CmdSvcException {
        // The target address must already be stored on the session. This overload adds only the
        // platform's tune sleep before delegating with _ip and _port.
        if (_ip == null) {
            throw new CmdSvcException(
                    "Null _ip, cannot connect to device");
        } else {
            // Stored before delegating, so a tune() run during or after connect uses the platform
            // value instead of the 50 ms default.
            _tuneSleepMillis = platform.getTuneSleepMillis();
            connect(_ip, _port, username, password, platform);
            return;
        }
    }

    /**
     * Subclass hook that opens the transport to ip:port and logs in with the given credentials and
     * platform.
     */
    public abstract void connect(InetAddress ip, int port,
            String username, String password, Platform platform)
            throws IOException, CmdSvcException;

    public abstract void close() throws CmdSvcException;

    /**
     * Port passed by connect(String, String, Platform); it stays 0 unless assigned.
     */
    int _port;

    /**
     * Magic "Send" throughput method. Sends the given String cmd
     * to the device, and handles collected output by one 
     * of the APIs.
     * 
     * @see #send(String, OutputStream)
     * @see #sendAutoComplete(String, OutputStream)
     */
    public String send(String cmd) throws CmdSvcException {
        // With a null stream, output is collected only in the returned String.
        OutputStream ostream = null;
        return send(cmd, ostream);
    }

    /**
     * Special limited send method for autocomplete ("?") commands that
     * are better simulated with keyboard input instead of just 
     * sending a raw String to the transport.  There is no prompt
     * handling for these commands.  The String cmd must end with
     * "?".
     * 
     * There is no strict "exclusive access" imposed on this method,
     * so this method is especially dangerous over a simultaneous
     * telnet connection or automation software without a similar
     * synchronized access method.
     * 
     * @param cmd The String autocomplete command
     * @param ostream The OutputStream for collecting device output
     * 
     * @return The raw String output
     * 
     * @throws CmdSvcException
     */
    public String sendAutoComplete(String cmd, OutputStream ostream) throws CmdSvcException {
        String out = new String();
        if (Env._trace) {
            log.trace((new StringBuffer("Session.sendAutoComplete( \"")).append(
                    StrUtil.trimAllNL(cmd)).append("\", OutputStream )").toString());
        }
        // The trailing '?' is required because it is removed here and typed as its own keystroke
        // below.
        if (!cmd.endsWith("?"))
            throw new CmdSvcException(
                    (new StringBuffer(
                            "sendAutoComplete() called with command not ending with '?': {"))
                            .append(cmd).append("}").toString());
        // For "show ?", subCmd is "show ", which goes through the session writer before '?' is
        // sent raw.
        String subCmd = cmd.substring(0, cmd.length() - 1);
        String tmp;
        try {
            if (Env._dbg) {
                log.debug((new StringBuffer("writing autocomplete command '")).append(subCmd).append(
                        "' to the device").toString());
            }
            _writer.write(this, subCmd);
            // Waits twice the learned latency before the '?' keystroke and again before reading
            // the help text. With latency still 0 these sleeps are zero.
            Thread.sleep(_latency * 2L);
            rawWrite("?");
            Thread.sleep(_latency * 2L);
            // Collects output until a quiet period of max(500, 3 × latency) ms passes.
            tmp = flushStream();
            if (tmp == null) {
                throw new CmdSvcException(
                        "Unknown behavior in response to sendAutoComplete(); null device output");
            } else if (tmp.endsWith(subCmd)) {
                // Types one DEL per character of subCmd and reads one chunk after each, so the
                // retyped text is erased and its echoes are consumed. For "show " that is five DEL
                // writes and five reads.
                for (int i = 0; i < subCmd.length(); i++) {
                    rawWrite(DEL);
                    rawRead();
                }
                // Keeps everything before the last occurrence of subCmd, then trims the prompt
                // from the end of that text.
                out = tmp.substring(0, tmp.lastIndexOf(subCmd));
                out = trimPrompt(out);
                if (ostream != null) {
                    ostream.write(out.getBytes());
                    ostream.flush();
                }
                return out;
            } else {
                // Any reply that does not end with the retyped command is treated as unknown and
                // raised with the full text.
                log.debug((new StringBuffer("*** subCmd == '")).append(
                        subCmd).append("'").toString());
                throw new CmdSvcException(
                        (new StringBuffer(
                                "Unknown behavior in response to sendAutoComplete(); device output:\n{"))
                                .append(tmp).append("}").toString());
            }
        } catch (InterruptedException iE) {
            if (Env._err) {
                log.printStackTrace(iE);
            }
            // Interruption during the pacing sleeps is reported as a CmdSvcException, like I/O
            // failures.
            throw new CmdSvcException(iE);
        } catch (IOException ioE) {
            if (Env._err) {
                log.printStackTrace(ioE);
            }
            throw new CmdSvcException(ioE);
        }
    }

    /**
     * CmdSvc's magic "Send" throughput method. Sends the given String cmd
     * to the device, and attempts to stash the resulting output in the
     * given OutputStream. If a command contains a '?' that is not at the
     * end of the command, it will be sent with the SessionWriter without
     * any special keyboard handling. Commands that end with '?' may indicate
     * autocomplete commands, and the send() call is redirected to the
     * sendAutoComplete method.
     * 
     * If an OutputStream is provided, the output is sent to it
     * as it is collected.
     * 
     * Output is read until the learned prompt is reached; the returned
     * String is the device output with the prompt trimmed.
     * 
     * @param cmd The String command
     * @param ostream The OutputStream for collecting device output
     * 
     * @return The raw String output
     * 
     * @throws CmdSvcException
     */
    public String send(String cmd, OutputStream ostream)
            throws CmdSvcException {
        StringBuffer out = new StringBuffer();
        if (Env._trace)
            log.trace(
                    (new StringBuffer("Session.send( \"")).append(
                            StrUtil.trimAllNL(cmd)).append("\", OutputStream )").toString());
        // Refuses to start while input is pending, since leftover bytes would otherwise be read as
        // part of this command's response.
        if (available() > 0)
            throw new CmdSvcException(
                    "send() called with SSH packets in the buffer");
        // Trailing line breaks are removed so that exactly one NL is appended below and a trailing
        // '?' can be detected.
        cmd = StrUtil.trimEndNL(cmd);
        // Only a trailing '?' reroutes to sendAutoComplete. A '?' elsewhere is sent as an ordinary
        // command after an error-level warning.
        if (cmd.indexOf("?") != -1) {
            if (Env._dbg)
                log.debug("command contains a '?'; this may be an auto-complete command");
            if (cmd.endsWith("?"))
                return sendAutoComplete(cmd, ostream);
            if (Env._err)
                log.error((new StringBuffer("Warning: command '")).append(cmd).append(
                        "' contains a '?' but does not ").append("end with '?'").toString());
        }
        cmd = (new StringBuffer(String.valueOf(cmd))).append(NL).toString();
        try {
            _writer.write(this, cmd);
            try {
                // Gives the device twice the latency to start answering before the first read.
                Thread.sleep(_latency * 2L);
            } catch (Exception e) {
                log.printStackTrace(e);
                throw new CmdSvcException(e.toString());
            }
            // tmp holds the chunk or chunks of the current pass, and out accumulates the whole
            // response.
            StringBuffer tmp = new StringBuffer();
            boolean loop = true;
            boolean firstLoop = true;
            while (loop) {
                if (Env._ver)
                    log.verbose("Calling Session.read()");
                tmp.append(read());
                // the first chunk of read data should always be found
                // on the next line, so the returned String should
                // always be trimmed of any start newlines
                if (firstLoop) {
                    // Only the first chunk has leading line breaks removed, so the returned text
                    // does not start with the line break that follows the typed command.
                    firstLoop = false;
                    String trimStr = StrUtil.trimStartNL(tmp.toString());
                    tmp.setLength(0);
                    tmp.append(trimStr);
                }
                // When StrUtil.endsWithFragment matches _prompt at the end of tmp after a newline
                // or carriage return, the inner loop keeps appending flushStream(100) output until
                // tmp ends with the whole prompt. This completes a prompt split across reads
                // before the test below.
                if (StrUtil.endsWithFragment(
                        tmp.toString(), new String[] {_prompt},
                        new String[] {"\n", "\r"})) {
                    if (Env._dbg)
                        log.debug("Prompt fragment found; flushing stream");
                    while (!tmp.toString().endsWith(_prompt))
                        tmp.append(flushStream(100L));
                }
                out.append(tmp);
                // Completion is tested on the accumulated out, not the chunk, so a prompt arriving
                // in its own read still ends the loop.
                if (out.toString().endsWith(_prompt)) {
                    if (Env._dbg)
                        log.debug("_prompt found in output in send() while loop");
                    // Both the total and the pending chunk are trimmed, so neither the return
                    // value nor the caller's stream receives the prompt line.
                    String trimmedStr = trimPrompt(out.toString());
                    out.setLength(0);
                    out.append(trimmedStr);

                    trimmedStr = trimPrompt(tmp.toString());
                    tmp.setLength(0);
                    tmp.append(trimmedStr);

                    loop = false;
                }
                // Each non-empty chunk is forwarded and flushed as soon as it is read, then
                // cleared so the next pass cannot write it twice.
                if (tmp.length() > 0) {
                    if (Env._ver)
                        log.verbose((new StringBuffer(
                                "Saving output == {")).append(tmp).append("}\n").toString());
                    if (ostream != null) {
                        if (Env._ver)
                            log.verbose((new StringBuffer(
                                    "Sending the following to ostream:\n{")).append(
                                    tmp).append("}").toString());
                        // getBytes() uses the platform default charset.
                        ostream.write(tmp.toString().getBytes());
                        if (Env._ver)
                            log.verbose("Flushing ostream...");
                        ostream.flush();
                        if (Env._ver)
                            log.verbose("...Finished flushing ostream");
                    }
                    tmp.setLength(0);
                }
            }
            if (ostream != null)
                ostream.flush();
        } catch (IOException e) {
            if (Env._err)
                log.printStackTrace(e);
            throw new CmdSvcException(e);
        }
        if (Env._dbg)
            log.debug((new StringBuffer(
                    "Returning from Session.send('")).append(cmd).append("')").toString());
        // out already had its prompt line replaced by NL inside the loop. This call sees no
        // trailing prompt and returns that text.
        return trimPrompt(out.toString());
    }

    /**
     * All filtered reads pass through here, so the filter and capture apply to them. The rawRead
     * calls in quickSend and in the erase loops of sendAutoComplete and tune() bypass both.
     */
    public synchronized String read() throws IOException, CmdSvcException {
        return filter(rawRead());
    }

    /**
     * Subclass hook returning the next unfiltered text from the transport.
     */
    public abstract String rawRead() throws IOException, CmdSvcException;

    /**
     * Sends through a caller-chosen writer instead of _writer. echoRemove is passed on unchanged.
     */
    public void write(String cmd, boolean echoRemove, SessionWriter writer)
            throws IOException, CmdSvcException {
        writer.write(this, cmd, echoRemove);
    }

    public void write(String cmd, boolean echoRemove) throws IOException,
            CmdSvcException {
        _writer.write(this, cmd, echoRemove);
    }

    public void write(String cmd) throws IOException, CmdSvcException {
        _writer.write(this, cmd);
    }

    /**
     * Subclass hooks that bypass the SessionWriter. This class uses them for single keystrokes,
     * NL, markers and quickSend commands.
     */
    public abstract void rawWrite(String str) throws IOException,
            CmdSvcException;

    public abstract void rawWrite(byte data[]) throws IOException,
            CmdSvcException;

    public abstract void rawWrite(byte b) throws IOException,
            CmdSvcException;

    /**
     * Alternate user-based CLI interaction method.
     *
     * The input is attempted to be sent the to device.
     * From this point on, all data that is written to
     * the device will be redirected to the PromptHandler
     * for the handler.  The send() method throws an
     * exception when data is going in the SSH buffer.
     *
     * If a null PromptHandler is passed in, the entry
     * point does pass through to send(String), for
     * API-ease.
     *
     * @param cmd A command or group of commands to send
     * @param handler A PromptHandlerIf to handle the prompt
     *
     * @return All data output during the interaction
     */	
    public String send(String cmd, PromptHandlerIf handler)
            throws CmdSvcException {
        // Same pending-input guard as send(String, OutputStream). It runs even when the handler is
        // null.
        if (available() > 0) {
            throw new CmdSvcException("send() called with SSH packets in the buffer");
        } else {
            // Without a handler this becomes a plain send, including its trailing-'?' autocomplete
            // handling.
            if (handler == null){
                return send(cmd);
            }
            else {
                cmd = StrUtil.trimEndNL(cmd);

                cmd = (new StringBuffer(String.valueOf(cmd))).append(NL).toString();

                // Runs the handler exchange with the socket timeout taken from getTimeout(), which
                // is the configured _soTimeout.
                return interact(cmd, handler);
            }
        }
    }
    public String[] quickSend(CliCmd cmds[], DeliverProgressIf progress,
                              String DelStr) throws IOException, CmdSvcException
    {
        // Null or empty input returns null, not an empty array.
        if (cmds == null || cmds.length == 0)
            return (String[])null;
        else {
            int len = cmds.length;
            if (Env._trace)
                log.trace((new StringBuffer(
                        "quickSend( cmds.length == ")).append(len).append(" )").toString());
            // Every command is checked before anything is written, so a prompt handler anywhere
            // rejects the whole batch.
            for (int i = 0; i < len; i++)
                if (cmds[i]._promptHandler != null)
                    throw new CmdSvcException("PromptHandler is not supported in quickSend()");
            String resps[] = new String[len];
            int recd = 0;
            String tmp = new String();
            StringBuffer outbuf = new StringBuffer();
            StringBuffer respbuf = new StringBuffer();
            int outbufIdx = 0;
            int prevIdx = 0;
            int curIdx = 0;
            // Commands are trimmed before typing, and echo matching compares against the trimmed
            // text.
            String firstCmd = cmds[0]._cmd.trim();
            if (progress != null)
                progress.delivering(firstCmd);
            if (Env._dbg)
                log.debug((new StringBuffer(
                        "Using quickSend for '")).append(firstCmd).append("'").toString());
            // The first command is typed without a newline and its echo is read back in full. The
            // buffer is then cleared and NL submits the command, so its output is gathered in the
            // loop below.
            rawWrite(firstCmd);
            for (; !outbuf.toString().endsWith(firstCmd); outbuf.append(rawRead()));
            outbuf.setLength(0);
            rawWrite(NL);
            // Pipelined: each pass types command recd+1 while command recd's output is still
            // arriving, and the new echo marks where that output ends. With three commands, passes
            // run for recd 0 and 1, and the third command is finished after the loop.
            for (; recd < len - 1; recd++) {
                prevIdx = recd;
                curIdx = recd + 1;
                String prevCmd = cmds[prevIdx]._cmd.trim();
                String curCmd = cmds[curIdx]._cmd.trim();
                if (Env._dbg)
                    log.debug((new StringBuffer(
                            "quickSend(), prevCmd: '")).append(prevCmd).append("', curCmd: '")
                            .append(curCmd).append("'").toString());
                outbuf.setLength(0);
                respbuf.setLength(0);
                outbufIdx = 0;
                if (Env._dbg)
                    log.debug((new StringBuffer(
                            "Using quickSend for '")).append(curCmd).append("'").toString());
                // One chunk is read before typing, so output already waiting lands ahead of the
                // new echo.
                tmp = rawRead();
                outbuf.append(tmp);
                rawWrite(curCmd);
                int nlIdx = 0;
                while (!outbuf.toString().endsWith(curCmd)) {
                    tmp = rawRead();
                    outbuf.append(tmp);
                    if (Env._ver)
                        log.verbose((new StringBuffer(
                                "quickSend(), outbuf:\n{")).append(outbuf).append("}").toString());
                    // Only text up to the last NL moves into the response, and outbufIdx records
                    // how much has been taken. With NL "\n", outbuf "a\nb\nsho" and outbufIdx 0,
                    // nlIdx is 3 and "a\nb" is taken. The partial line holding the prompt and the
                    // echo stays behind.
                    nlIdx = outbuf.lastIndexOf(NL);
                    if (Env._ver)
                        log.verbose((new StringBuffer(
                                "quickSend(), outbufIdx: ")).append(outbufIdx).append(", nlIdx: ")
                                .append(nlIdx).toString());
                    if (nlIdx > outbufIdx) {
                        if (cmds[prevIdx]._ostream != null)
                            cmds[prevIdx]._ostream.write(
                                    outbuf.substring(outbufIdx, nlIdx).getBytes());
                        respbuf.append(outbuf.substring(outbufIdx, nlIdx));
                        if (Env._ver)
                            log.verbose((new StringBuffer(
                                    "quickSend(), respbuf:\n{")).append(respbuf).append("}").toString());
                        outbufIdx = nlIdx;
                    }
                }

                // The response is final once the echo is complete. A response handler failure
                // aborts the batch while the next command is typed but not yet submitted.
                resps[prevIdx] = respbuf.toString();
                if (cmds[prevIdx]._responseHandler != null)
                    try {
                        cmds[prevIdx]._responseHandler.handle(
                                cmds[prevIdx]._cmd, resps[prevIdx]);
                    } catch(Exception e){
                        if (Env._err)
                            log.printStackTrace(e);
                        throw new CmdSvcException(e);
                    }
                if (progress != null)
                    progress.delivered(prevIdx);
                // NL submits the command whose echo was just matched. Its output is collected on
                // the next pass or after the loop.
                rawWrite(NL);
                if (progress != null)
                    progress.delivering(curCmd);
            }

            // recd equals len - 1 here, so this is the last command, already submitted.
            int lastIdx = recd;
            tmp = new String();
            String lastCmd = cmds[lastIdx]._cmd.trim();
            outbuf.setLength(0);
            respbuf.setLength(0);
            outbufIdx = 0;
            tmp = rawRead();
            outbuf.append(tmp);
            // The last command has no successor whose echo would end its output, so the marker is
            // typed and its echo plays that role.
            rawWrite(_tuneStr);
            int nlIdx = 0;
            while (!outbuf.toString().endsWith(_tuneStr)) {
                tmp = rawRead();
                outbuf.append(tmp);
                nlIdx = outbuf.lastIndexOf(NL);
                // Same line-by-line transfer as in the loop, writing into the last command's
                // stream and response.
                if (nlIdx > outbufIdx) {
                    if (cmds[lastIdx]._ostream != null)
                        cmds[lastIdx]._ostream.write(
                                outbuf.substring(outbufIdx, nlIdx).getBytes());
                    respbuf.append(outbuf.substring(outbufIdx, nlIdx));
                    outbufIdx = nlIdx;
                }
            }

            resps[lastIdx] = respbuf.toString();
            if (cmds[lastIdx]._responseHandler != null)
                try {
                    cmds[lastIdx]._responseHandler.handle(
                            cmds[lastIdx]._cmd, resps[lastIdx]);
                } catch(Exception e){
                    if (Env._err)
                        log.printStackTrace(e);
                    throw new CmdSvcException(e);
                }
            if (progress != null)
                progress.delivered(lastIdx);
            // Erases the marker by writing DelStr once per marker character and reading one chunk
            // after each. The caller supplies DelStr; the DEL field is not used here.
            for (int i = 0; i < _tuneStr.length(); i++) {
                rawWrite(DelStr);
                rawRead();
            }

            // No response includes its trailing prompt line, because text after the last NL is
            // never copied.
            return resps;
        }
    }
    public String deliver(String cmd, long timeout)
            throws CmdSvcException {
        // Without a handler, deliver reads until the prompt or until a read fails, rather than
        // handing the exchange to interact.
        return deliver(cmd, timeout, ((PromptHandlerIf)(null)));
    }
    /**
     * Alternate user-based CLI interaction method for timed commands.
     *
     * The input is attempted to be sent the to device.
     * If a PromptHandler is given, the interaction is
     * handed to it.  Otherwise all data is collected
     * from the device until the prompt is reached or the
     * read times out; on a timeout the prompt is
     * learned again.  An exception is thrown if data is
     * already waiting in the buffer or if the session
     * closes during delivery.
     *
     * @param cmd A command or group of commands to send
     * @param timeout The timeout in milliseconds
     * @param handler A PromptHandlerIf to handle the prompt
     *
     * @return All data output during the interaction
     */	
    public String deliver(String cmd, long timeout, PromptHandlerIf handler)
            throws CmdSvcException {
        String msg;
        if (Env._trace) {
            msg = (new StringBuffer("deliver('")).append(cmd).append("'").toString();
            msg = (new StringBuffer(String.valueOf(msg))).append(",timeout=").append(timeout).toString();
            if (handler == null)
                msg = (new StringBuffer(String.valueOf(msg))).append(")").toString();
            else
                msg = (new StringBuffer(String.valueOf(msg))).append(",PromptHandlerIf)").toString();
            log.trace(msg);
        }
        // Pending input is rejected for the same reason as in send.
        if (available() > 0)
            throw new CmdSvcException("deliver() called with data in the buffer");
        // Trailing line breaks are removed; the command is submitted afterwards with a separate
        // raw NL.
        cmd = StrUtil.trimEndNL(cmd);
        boolean retune = false;
        String out = "";
        String tmp = null;
        if (handler == null) {
            if (Env._trace)
                log.trace((new StringBuffer(
                        "Session.deliver( \"")).append(StrUtil.trimAllNL(cmd)).append("\" )")
                        .toString());
            boolean loop;
            try {
                _writer.write(this, cmd);
                // The socket timeout becomes the larger of the requested timeout and three
                // latencies. With latency 40 and timeout 100 it is 120 ms.
                setSoTimeout((_latency * 3L) > timeout ? _latency * 3L
                        : timeout);
                rawWrite(NL);
                loop = true;
            } catch(IOException e) {
                log.printStackTrace(e);
                // Restores the configured timeout before the failure is reported.
                resetTimeout();
                throw new CmdSvcException(e);
            }
            while (loop) {
                try {
                    // Each read waits at most the temporary timeout. A read error is treated as
                    // that timeout below.
                    tmp = read();
                    if (tmp != null)
                        out = (new StringBuffer(String.valueOf(out))).append(tmp)
                        .toString();
                } catch(IOException e) {
                    // if there is an IOException with read(), then
                    // read() with SetSoTimeout() caused the timeout.
                    // cannot constructively determine where prompt is.
                    retune = true;
                    loop = false;
                }
                // Reaching the prompt clears retune even in a pass where the read had failed.
                if (out.endsWith(_prompt)) {
                    retune = false;
                    loop = false;
                }
            }
        } else {
            // The handler path uses the requested timeout directly, without the three-latency
            // minimum.
            out = interact(cmd, handler, timeout);
            if (out.endsWith(_prompt))
                retune = false;
        }
        // strip the trailing prompt
        out = trimPrompt(out);
        // the session must still be open after delivery
        if (!connected())
            throw new CmdSvcException((new StringBuffer(
                    "Delivery of '")).append(cmd).append("' caused session to close").toString());
        // Puts back _soTimeout after the temporary deliver timeout.
        resetTimeout();
        if (retune) {
            // the read timed out, so the prompt has to be learned again
            tune();
            // Trimmed again with the newly learned prompt, which may differ from the one used
            // above.
            out = trimPrompt(out);
        }
        // Unlike send(), the result is also passed through StrUtil.trimAllNL before it is
        // returned.
        out = StrUtil.trimAllNL(out);
        return out;
    }

    synchronized String interact(String cmd, PromptHandlerIf handler)
            throws CmdSvcException {
        // Uses the configured socket timeout as the interaction timeout.
        return interact(cmd, handler, getTimeout());
    }

    protected void resetTimeout() throws CmdSvcException {
        // Restores the configured timeout after a temporary change by deliver or interact.
        setSoTimeout(_soTimeout);
    }

    synchronized String interact(String cmd, PromptHandlerIf handler, long timeout)
            throws CmdSvcException {
        if (Env._trace)
            log.trace((new StringBuffer("interact('")).append(StrUtil.trimAllNL(cmd)).append(
                    "',PromptHandlerIf)").toString());
        // A handler is required here; send(String, PromptHandlerIf) is the entry point that falls
        // back to send(String) when it is null.
        if (handler == null) {
            throw new CmdSvcException(
                    "Null PromptHandler in Session.interact()");
        } else {
            cmd = StrUtil.trimEndNL(cmd);
            try {
                _writer.write(this, cmd);
            } catch(IOException e) {
                log.printStackTrace(e);
                throw new CmdSvcException(e);
            }
            // The temporary timeout is applied after the command text is written and before the NL
            // that submits it.
            setSoTimeout(timeout);
            try {
                rawWrite(NL);
            } catch (IOException e) {
                log.printStackTrace(e);
                throw new CmdSvcException(e);
            }
            String out = "";
            boolean handlerDone = false;
            String tmp = null;
            try {
                // Every chunk goes to handler.handle(), including empty ones, until handler.done()
                // returns true.
                while (!handlerDone) {
                    if (Env._ver)
                        log.verbose("Calling read() from interact()");
                    tmp = read();
                    if (out != null)
                        out = (new StringBuffer(String.valueOf(out))).append(tmp).toString();
                    // The prompt appearing in the accumulated output during the exchange is an
                    // error under strict parsing and only logged otherwise. The loop continues in
                    // the non-strict case.
                    if (out.indexOf(_prompt) != -1) {
                        String msg = "prompt found in device output during interactive command";
                        if (handler.isStrictParse()) {
                            resetTimeout();
                            throw new CmdSvcException(msg);
                        }
                        if (Env._dbg)
                            log.debug(msg);
                    }
                    PromptHandlerAction action = null;
                    try {
                        action = handler.handle(tmp);
                    } catch(Exception e) {
                        log.printStackTrace(e);
                        resetTimeout();
                        throw new CmdSvcException(e);
                    }
                    // A null action means nothing is typed in reply to this chunk.
                    if (action != null) {
                        String handleCmds[] = action._cmds;
                        if (handleCmds == null) {
                            resetTimeout();
                            throw new CmdSvcException(
                                    "PromptHandlerAction returned with null command array");
                        }
                        // Each reply gets exactly one NL, replacing any trailing line breaks. The
                        // action's own array is edited in place, so it keeps the added NL.
                        if (action._sendNewline) {
                            if (Env._dbg) {
                                log.debug("Adding newlines to the end of PromptHandlerAction"
                                                + "commands");
                            }
                            for (int i = 0; i < handleCmds.length; i++) {
                                handleCmds[i] = StrUtil.trimEndNL(handleCmds[i]);
                                handleCmds[i] = (new StringBuffer(String.valueOf(handleCmds[i]))).append(NL).toString();
                            }
                        }
                        for (int i = 0; i < handleCmds.length; i++) {
                            if (Env._dbg)
                                log.debug((new StringBuffer(
                                        "Writing PromptHandler command '")).append(
                                        StrUtil.trimAllNL(handleCmds[i])).append("' to the device").toString());
                            // An action may supply its own writer. Otherwise the session writer is
                            // used, with the action's echoRemove setting in both cases.
                            SessionWriter writer = _writer;
                            if (action._writer != null)
                                writer = action._writer;
                            writer.write(this, handleCmds[i],
                                    action._echoRemove);
                        }

                    } else if (Env._dbg) {
                        log.debug("handle() returned null PromptHandlerAction");
                    }
                    try {
                        // done() is polled once per chunk, so the exchange can end only at chunk
                        // boundaries.
                        handlerDone = handler.done();
                    } catch(Exception e) {
                        log.printStackTrace(e);
                        resetTimeout();
                        throw new CmdSvcException(e);
                    }
                }
            } catch(IOException e) {
                log.printStackTrace(e);
                resetTimeout();
                throw new CmdSvcException(e);
            }
            String ret = null;
            try {
                // Strict parsing returns only the flushed tail, or an empty String without
                // flushing. Non-strict returns the collected output plus the flushed tail, or the
                // collected output alone.
                if (handler.isStrictParse()) {
                    if (handler.flushWhenDone())
                        ret = flushStream();
                    else ret = "";
                } else if (handler.flushWhenDone())
                    ret = (new StringBuffer(String.valueOf(out)))
                            .append(flushStream()).toString();
                else
                    ret = out;
            } catch(IOException e) {
                log.printStackTrace(e);
                resetTimeout();
                throw new CmdSvcException(e);
            }
            resetTimeout();
            // If neither the returned text nor the collected output ends with the prompt, the
            // prompt is relearned. Under strict parsing this throws even when the relearned prompt
            // equals the old one.
            if (!ret.endsWith(_prompt) && !out.endsWith(_prompt)) {
                String oldPrompt = _prompt;
                tune();
                if (handler.isStrictParse()) {
                    String msg = (new StringBuffer(
                            "Prompt changed occurred during strict prompt handling: '")).append(
                            oldPrompt).append("' -> '").append(_prompt).append("'").toString();
                    if (Env._err)
                        log.error(msg);
                    throw new CmdSvcException(msg);
                } else {
                    String msg = (new StringBuffer(
                            "Prompt changed occurred during non-strict prompt handling: '")).append(
                            oldPrompt).append("' -> '").append(_prompt).append("'").toString();
                    if (Env._dbg)
                        log.debug(msg);
                    if (Env._dbg)
                        log.debug("Reconnection will happen on next CmdSvc call");
                }
            }
            if (Env._dbg)
                log.debug((new StringBuffer(
                        "Returning from interact('")).append(cmd).append("'):\n{").append(ret).append(
                        "}").toString());
            return ret;
        }
    }

    /**
     * Reads filtered chunks until the text ends with expectStr, with no timeout of its own. The
     * result stops one character before expectStr and is empty when that index is 0 or less. For
     * "abc\n>" and ">", idx is 3 and "abc" is returned.
     */
    synchronized String readUntil(String expectStr)
            throws IOException, CmdSvcException {
        if (Env._dbg)
            log.debug((new StringBuffer(
                    "In Session.readUntil('")).append(expectStr).append("')").toString());
        boolean loop = true;
        String out = "";
        int idx = 0;
        while (loop) {
            out = (new StringBuffer(String.valueOf(out))).append(read()).toString();
            if (out.endsWith(expectStr)) {
                loop = false;
                idx = out.lastIndexOf(expectStr) - 1;
                if (idx > 0)
                    out = out.substring(0, idx);
                else out = "";
            }
        }
        return out;
    }
    /**
     * Pause in ms before tune() types its marker. connect(String, String, Platform) replaces it
     * with the platform value.
     */
    private int _tuneSleepMillis = 50;

    public String tune() throws CmdSvcException {
        // Uses the session's NL and the stored pause.
        return tune(NL, _tuneSleepMillis);
    }

    public String tune(String nl, int sleepMillis) throws CmdSvcException {
        if (Env._trace)
            log.trace();
        long startTime = System.currentTimeMillis();
        int count = 0;
        String prompt = null;
        String out = "";
        String endStr = "_tune_";
        try {
            // A short settle pause before probing, so earlier output has time to arrive.
            Thread.sleep(75L);
            long t1 = System.currentTimeMillis();
            // Types two newlines and, after each, reads until the collected text has visible
            // characters. The output then holds at least two prompt lines. count tallies every
            // read for the latency figure.
            for (int i = 0; i < 2; i++) {
                rawWrite(nl);
                String tmp = "";
                for (; !StrUtil.containsText(tmp); count++)
                    tmp = (new StringBuffer(String.valueOf(tmp))).append(read())
                            .toString();
                out = (new StringBuffer(String.valueOf(out))).append(tmp).toString();
            }

            Thread.sleep(sleepMillis);
            // The marker is typed on the prompt line without a newline, so the last line reads as
            // prompt followed by marker.
            rawWrite(endStr);
            out = (new StringBuffer(String.valueOf(out))).append(read())
                    .toString();
            count++;
            out = StrUtil.trimStartNL(out);
            // Keeps reading until the marker's echo has arrived.
            for (; out.indexOf(endStr) == -1; count++)
                out = (new StringBuffer(String.valueOf(out))).append(read())
                        .toString();
            // erase the marker text typed at the prompt
            for (int i = 0; i < endStr.length(); i++) {
                // Six DEL keystrokes erase the six-character marker. Their echoes are consumed
                // with raw reads and counted.
                rawWrite(DEL);
                rawRead();
                count++;
            }
            // A final newline makes the device print a fresh prompt, which the loop at the end
            // waits for.
            rawWrite(nl);
            if (Env._ver) {
                log.verbose((new StringBuffer(
                        "out, before trimAllNL():\n{")).append(out).append("}").toString());
            }
            out = StrUtil.trimAllNL(out);
            if (Env._ver) {
                log.verbose((new StringBuffer(
                        "out, after trimAllNL():\n{")).append(out).append("}").toString());
            }
            // StringTokenizer treats each character of nl as a delimiter and returns no empty
            // tokens, so blank lines are not counted.
            StringTokenizer st = new StringTokenizer(out, nl);
            int tokens = st.countTokens();
            if (Env._ver) {
                log.verbose((new StringBuffer(
                        "tokens == ")).append(tokens).toString());
            }

            // At least two lines are needed to compare a plain prompt with the marker line.
            if (tokens < 2) {
                throw new CmdSvcException(
                        (new StringBuffer(
                                "Only found ")).append(tokens).append(" tokens while learning prompt").toString());
            }

            // Only the last two tokens are kept. For tokens "banner", "R1#", "R1#", "R1#_tune_",
            // the first two are discarded.
            for (int i = 0; i < tokens - 2; i++) {
                String tmp = st.nextToken();
                if (Env._ver)
                    log.verbose((new StringBuffer("Removed token[")).append(
                            i).append("] == {").append(tmp).append("}").toString());
            }

            String sA[] = new String[2];
            for (int i = 0; i < 2; i++) {
                String tmp = st.nextToken();
                tmp = StrUtil.trimAllNL(tmp);
                // Cuts at the last marker occurrence, so "R1#_tune_" becomes "R1#" and matches the
                // plain line before it.
                if (tmp.indexOf(endStr) != -1)
                    tmp = tmp.substring(0, tmp.lastIndexOf(endStr));
                sA[i] = tmp;
                if (Env._dbg)
                    log.debug((new StringBuffer(
                            "Learning prompt: sA[")).append(i).append("] == '").append(sA[i]).append(
                            "'").toString());
            }

            // A mismatch, such as banner text on the next-to-last line, fails instead of learning
            // a wrong prompt.
            if (!sA[0].equals(sA[1])) {
                throw new CmdSvcException(
                        (new StringBuffer(
                                "Prompt learning failed: '")).append(sA[0]).append("' && '").append(
                                sA[1]).append("' do not match.").toString());
            }
            prompt = sA[0];
            long t2 = System.currentTimeMillis();
            // Latency is the elapsed time divided by the read count, floored at 10. 600 ms over 20
            // reads gives 30; 100 ms over 20 gives 5, raised to 10. count is at least 9 here (two
            // probe reads, one marker read, six erase reads), so the division is never by zero.
            _latency = (t2 - t1) / (long) count > 10L ? (t2 - t1)
                    / (long) count : 10L;
            if (Env._dbg) {
                log.debug((new StringBuffer(
                        "Setting latency to ")).append(_latency).append(" ms").toString());
                log.debug((new StringBuffer(
                        "Changing _prompt: '")).append(_prompt).append("' -> '").append(prompt).append(
                        "'").toString());
            }
            _prompt = prompt;
            if (Env._dbg)
                log.debug("Flushing buffer at the end of tune()");
            // After waiting three new latencies, reads until the output ends with the new prompt,
            // so the prompt printed after the last newline is not left pending.
            Thread.sleep(_latency * 3L);
            for (; !out.endsWith(_prompt); out = (new StringBuffer(
                    String.valueOf(out))).append(read()).toString()) ;
        } catch (Exception e) {
            log.printStackTrace(e);
            throw new CmdSvcException(e);
        }
        long endTime = System.currentTimeMillis();
        if (Env._dbg) {
            log.debug((new StringBuffer(
                    "Current network latency is ")).append(_latency).append(" ms.").toString());
            log.debug((new StringBuffer(
                    "tune() took ")).append(endTime - startTime).append(" ms to complete.").toString());
        }
        return out;
    }

    /**
     * Probes without relearning the prompt.
     */
    public boolean connected() throws CmdSvcException {
        return connected(false);
    }

    public boolean connected(boolean relearnPrompt) throws CmdSvcException {
        if (Env._trace)
            log.trace("Session.connected()");
        // Checks the socket state first, without any I/O.
        if (_socket == null || _socket.isClosed() || _socket.isInputShutdown() || _socket.isOutputShutdown()) {
            if (Env._dbg)
                log.debug("Socket is closed");
            return false;
        }

        System.currentTimeMillis();
        // Make an intelligent connection test
        String out = "";
        // Not a passive check: it types a newline and consumes the reply, so pending output is
        // drained as a side effect.
        try {
            // The probe uses a fixed 3-second read timeout.
            setSoTimeout(3000);
            rawWrite(NL);
            String tmp = null;
            // Reads until visible text arrives. A null read is taken as a closed session.
            for (tmp = null; !StrUtil.containsText(out); out = (new StringBuffer(
                    String.valueOf(out))).append(tmp).toString())
                if ((tmp = read()) == null)
                    return false;

            // Drains the rest with a quiet window of max(200, 3 × latency) ms; latency 100 gives
            // 300.
            long wait = _latency * 3L <= 200L ? 200L : _latency * 3L;
            out = (new StringBuffer(String.valueOf(out)))
                    .append(flushStream(wait)).toString();
            // Relearns only when asked and the drained output does not end with the current
            // prompt.
            if (relearnPrompt && !out.endsWith(_prompt)) {
                if (Env._dbg)
                    log.debug("Prompt changed in connected(), relearning...");
                tune();
            }
        } catch (Exception e) {
            if (Env._dbg)
                log.debug(out);
            if (Env._ver) {
                log.verbose("Non-fatal Exception, Stack trace only for verbose debug:");
                log.printStackTrace(e);
            }
            // Any exception, including a probe timeout or a failed relearn, reports the session as
            // not connected.
            return false;
        }
        // On success the configured timeout replaces the 3-second probe value.
        setSoTimeout(_soTimeout);
        return true;
    }

    protected String trimPrompt(String in) {
        if (Env._dbg) {
            log.debug((new StringBuffer(
                    "in trimPrompt(), prompt == '")).append(_prompt).append("'").toString());
        }
        if (Env._ver) {
            log.verbose((new StringBuffer(
                    "Input to trimPrompt():\n{")).append(in).append("}").toString());
        }
        if (in == null)
            return null;
        // Text without the prompt is returned unchanged.
        if (in.indexOf(_prompt) == -1)
            return in;
        // Text that is only the prompt becomes an empty String.
        if (_prompt.equals(in))
            return "";
        // A prompt that occurs in the text but not at its end is left in place, with an
        // error-level log.
        if (!in.endsWith(_prompt)) {
            if (Env._err) {
                log.error((new StringBuffer(
                        "Input contains prompt, but does not end with prompt: in ==\n{")).append(
                        in).append("}").toString());
            }
            return in;
        }
        // Cuts at the last newline or carriage return that directly precedes the prompt and
        // appends NL. "line1\nR1#" with prompt "R1#" gives "line1" followed by NL.
        int ptr = in.lastIndexOf(new StringBuffer("\n").append(_prompt).toString());
        if (ptr == -1) {
            ptr = in.lastIndexOf(new StringBuffer("\r").append(_prompt).toString());
        }
        // When no line break precedes the trailing prompt, the text is returned with the prompt
        // still attached.
        if (ptr != -1) {
            in = (new StringBuffer(String.valueOf(in.substring(0, ptr))))
                    .append(NL).toString();
        }
        if (Env._ver) {
            log.verbose((new StringBuffer(
                    "trimPrompt() returning:\n{")).append(in).append("}").toString());
        }
        return in;
    }

    /**
     * A special utility method for doing a timed reading of the device
     * stream. It is currently prefered to use the send() API
     * instead.
     * 
     * Data is read while it is available; once none is available, the
     * method sleeps for the given timeout and returns if still no data
     * has arrived.
     * 
     * @param timeout The long timeout to use
     * 
     * @return The String of flushed data from stream
     * 
     * @exception IOException
     * @exception CmdSvcException
     */
    public String flushStream(long timeout) throws IOException,
            CmdSvcException {
        if (Env._trace)
            log.trace((new StringBuffer(
                    "Session.flushStream( timeout == ")).append(timeout).append(" )").toString());
        String out = new String();
        String tmp = null;
        boolean loop = true;
        boolean sleepy = false;
        // Returns only after a full timeout of sleep is followed by available() still at 0. Data
        // arriving in between resets this. With timeout 500: data, sleep, more data, sleep,
        // nothing, then return.
        while (loop) {
            try {
                if (available() > 0) {
                    tmp = read();
                    out = (new StringBuffer(String.valueOf(out))).append(tmp).toString();
                    sleepy = false;
                } else if (sleepy) {
                    loop = false;
                } else {
                    Thread.sleep(timeout);
                    sleepy = true;
                }
            } catch (Exception e) {
                // I/O and interruption errors are both reported as CmdSvcException.
                log.printStackTrace(e);
                throw new CmdSvcException(e);
            }
        }

        return out;
    }

    public String flushStream() throws IOException, CmdSvcException {
        // The quiet window is max(500, 3 × latency); latency 250 gives 750 ms.
        long timeout = _latency * 3L <= 500L ? 500L : _latency * 3L;
        return flushStream(timeout);
    }

    /**
     * Subclass hook reporting how much input is pending. send, deliver and send(String,
     * PromptHandlerIf) refuse to start when it is above 0.
     */
    public abstract int available() throws CmdSvcException;

    protected String filter(String s) throws CmdSvcException {
        if (_filter != null)
            try {
                // Filter failures are reported as CmdSvcException, so read() fails too.
                s = _filter.filter(s);
            } catch(Exception e) {
                if (Env._err)
                    log.printStackTrace(e);
                throw new CmdSvcException(e);
            }
        // Capture runs after filtering, so captured text matches what read() returns.
        if (_capture)
            _buffer.append(s);
        return s;
    }

    /**
     * Turning capture on discards earlier captured text; turning it off keeps _buffer as it is.
     */
    void setCapture(boolean b) {
        _capture = b;
        if (_capture) {
            if (Env._dbg)
                log.debug("Capture mode turned on.");
            _buffer = new StringBuffer();
        } else if (Env._dbg) {
            log.debug("Capture mode turned off.");
        }
    }

    Socket createSocket(InetAddress ip, int port)
            throws IOException, CmdSvcException {
        if (Env._dbg)
            log.debug((new StringBuffer("Connecting to ")).append(ip).append(
                    ":").append(port).toString());
        InetSocketAddress sockAddr = new InetSocketAddress(ip, port);
        Socket sock = new Socket();
        // The 128 KiB receive buffer is requested before connecting, which java.net.Socket needs
        // for larger buffers to affect the TCP window.
        sock.setReceiveBufferSize(131072);
        // The connect timeout comes from _socketCreateTimeout, narrowed to int milliseconds.
        sock.connect(sockAddr, (int) _socketCreateTimeout);
        return sock;
    }

    void setTimeout(long timeout) throws CmdSvcException {
        if (Env._dbg)
            log.debug((new StringBuffer(
                    "setTimeout( ")).append(_soTimeout).append(" -> ").append(timeout).append(" )").toString());
        // Stores the new default used by resetTimeout. It reaches the socket only when connected()
        // passes, and that probe itself types a newline.
        _soTimeout = (int) timeout;
        if (connected())
            setSoTimeout(_soTimeout);
    }

    void setSoTimeout(long timeout) throws CmdSvcException {
        // Without a socket the call does nothing. A value of 0 means reads wait without limit, per
        // java.net.Socket.
        if (_socket != null)
            try {
                _socket.setSoTimeout((int) timeout);
            } catch (SocketException e) {
                if (Env._dbg) {
                    log.debug("Debug stack trace:");
                    log.printStackTrace(e);
                }
                throw new CmdSvcException(e);
            }
    }

    long getTimeout() throws CmdSvcException {
        if (Env._dbg) {
            log.debug("getTimeout()");
        }
        // Returns the stored default, not the socket's current value, which may be a temporary
        // one.
        return (long) _soTimeout;
    }

    public String getPrompt() {
        // Null until tune() has learned a prompt.
        return _prompt;
    }

    public String toString() {
        // Only the class name, which is how sessions appear in the verbose log lines.
        return new StringBuffer("[").append(getClass().getName()).append("]").toString();
    }

    public static void println(Object o) {
        System.out.println(o);
    }
    /**
     * Taken from Env._loginTimeout when the session is created.
     */
    long _socketCreateTimeout = Env._loginTimeout;
    /**
     * Not assigned in this class. connected() and setSoTimeout treat null as having no socket.
     */
    Socket _socket;
    static final int DEFAULT_SO_TIMEOUT = 45000;
    /**
     * Default read timeout in ms, restored by resetTimeout and changed by setTimeout.
     */
    int _soTimeout = DEFAULT_SO_TIMEOUT;
    boolean _isTimeoutSet;
    boolean _forceTimeout;
    private static LogWrapper log;
    /**
     * Target address for connect(String, String, Platform), which throws when it is null.
     */
    InetAddress _ip;
}

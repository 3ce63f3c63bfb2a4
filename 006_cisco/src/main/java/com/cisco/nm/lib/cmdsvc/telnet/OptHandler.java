/*
 * Answers the remote side's telnet option negotiation: handle receives each DO, DONT, WILL or WONT
 * with its option code, looks up the cached Opt for that code, and decides from what was already
 * sent or received whether to reply. The four send methods write a three-byte command and set the
 * matching sent flag, which later calls check so that a confirmation is not answered again.
 * handleSB answers a terminal-type subnegotiation, and only after WILL was sent for it.
 */
package com.cisco.nm.lib.cmdsvc.telnet;

import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 *  <b>OptHandler</b> handles the RFC 854-855 negotiations with the remote host.
 *  It repsonds to all sorts of annoying telnet protocol thingies.
 */

class OptHandler {
    /**
     * Maps a Byte option code to its single Opt, so flags set in one exchange are still seen by
     * the next message for the same code.
     */
    HashMap         _optMap       = new HashMap();
    OutputStream    _out;
    LogWrapper      log;

    // Option states
    static final int ON   = 1;
    static final int OFF  = 2;
    static final int UNKNOWN = 3;

    OptHandler(OutputStream out)
    {
        _out       = out;
        log        = LogWrapper.instance(this);
    }
    /**
     * Creates the Opt on first use and returns the cached one afterwards; because a code always
     * yields the same object, weDo and theyDo can compare Opts with ==.
     */
    Opt getOpt(byte code)
    {
        Byte b = new Byte(code);
        if (_optMap.containsKey(b))
            return (Opt)_optMap.get(b);

        Opt opt = new Opt(code);
        _optMap.put(b, opt);
        return opt;
    }

    // Tell the other side whether we would like to do them
    // or do them ourselves.
    // Customize this method for more options.
    boolean weDo(Opt opt)
    {
        // Decides the reply to a DO: true makes handle send WILL, false sends WONT. Accepting
        // option 24 here is what lets handleSB later pass its WILL_SENT check.
        if (Env._trace)
        {
            log.trace("In weDo(" + opt + ")");
        }
        // 3 = suppress go ahead, 24 = terminal type
        if (opt == getOpt((byte) 3) ||
            opt == getOpt((byte) 24)) return true;
        return false;
    }
    boolean theyDo(Opt opt)
    {
        // Decides the reply to a WILL: true makes handle send DO, false sends DONT.
        if (Env._trace)
        {
            log.trace("In theyDo(" + opt + ")");
        }
        // Tell the other side whether we would like to do them
        // or do them ourselves.  
        // 1 = echo, 3 = suppress go ahead
        if (opt == getOpt((byte) 1) ||
            opt == getOpt((byte) 3)) return true;
        return false;
    }
    void handleSB(byte option, byte [] params) throws IOException, TelnetException
    {
        if (Env._dbg)
        {
            log.debug("Received{ SB, " + Codes.codeStr(option) + "}");
        }
        Opt opt = getOpt(option);
        if (!opt.WILL_SENT)
            throw new TelnetException("Received subnegotiation request for " +
                Codes.codeStr(option) + " without initial exchange");
        if (opt == getOpt((byte) 24))
        {
            // Only a SEND request (params[0] == 1) is answered, with IS (0) followed by the
            // terminal type.
            byte SEND = 1;
            byte IS   = 0;
            if (params[0] != SEND)
                throw new TelnetException("Unknown parameter value: params[0] == " + params[0]);
            String termType = TelnetTransport.TERM_TYPE;
            // Built as IAC SB 24 IS, the terminal type in the platform default charset, then IAC
            // SE; a five-character type gives 4 + 5 + 2 = 11 bytes.
            byte[] msg = {(byte)0xff,(byte)0xfa,24,IS};
            msg = Util.arrayConcat(msg, termType.getBytes());
            msg = Util.arrayConcat(msg, new byte[] {(byte)0xff,(byte)0xf0});
            if (Env._dbg)
            {
                log.debug("Sending Subnegotiation: { SB TERMINAL_TYPE IS " + termType + " }");
            }    
            _out.write(msg, 0, msg.length);
            _out.flush();
        } 
        else 
        {
            throw new TelnetException("Subnegotiation not supported for option " + 
                Codes.codeStr(option));
        }
    }
    void handle(byte cmd, byte option) throws IOException, TelnetException 
    {
        Opt opt = getOpt(option);
        if (cmd == (byte)0xfd) 
        {
            if (Env._dbg)           
            {
                log.debug( "Received { DO, " + Codes.codeStr(option) + " }");
            }
            // A DO after this side sent WONT is rejected; a DO after WILL confirms that WILL and
            // is only recorded as on, with no reply.
            if (opt.WONT_SENT)
            {
                throw new TelnetException( "Remote end send DO in response to WONT");
                
            }
            else if (opt.WILL_SENT) 
            {
                opt.l_status = ON;
            } 
            else if (weDo(opt)) 
            {
                // Send WILL, set l_status on, and set WILL_SENT
                sendWill(opt);
                opt.l_status = ON;
            } 
            else 
            {
                // Send WONT, set l_status OFF, set WONT_SENT
                sendWont(opt);
                opt.l_status = OFF;
            }
            return;
        } 
        else if (cmd == (byte)0xfe) 
        {
            if (Env._dbg)           
            {
                log.debug( "Received { DONT, " + Codes.codeStr(option) + " }");
            }
            // If this side already sent WILL or WONT, DONT is taken as an answer and not replied
            // to; otherwise it is acknowledged with WONT.
            if (opt.WONT_SENT || opt.WILL_SENT) 
            {
                opt.l_status = OFF;
            } 
            else 
            {
                // Send WONT;  set l_status to OFF;  set WONT_SENT
                sendWont(opt);
                opt.l_status = OFF;
            }
            return;
        } 
        else if (cmd == (byte)0xfb) 
        {
            if (Env._dbg)           
            {
                log.debug( "Received { WILL, " + Codes.codeStr(option) + " }");
            }
            // WILL after this side's DO is the confirmation; after a DONT it is an error unless
            // the remote has since sent WONT, in which case theyDo decides afresh.
            if (opt.DO_SENT) 
            {
                opt.r_status = ON;
            } 
            else if (opt.DONT_SENT && !opt.WONT_RECEVIED) 
            {
                throw new TelnetException("Remote end sent WILL in response to a DONT");
            } 
            else if (theyDo(opt)) 
            {
                sendDo(opt);
                opt.r_status = ON;
            } 
            else 
            {
                // Send DONT, set r_status off, set DONT_SENT
                sendDont(opt);
                opt.r_status = OFF;
            }
            return;
        } 
        else if (cmd == (byte)0xfc) 
        {
            // Set before the checks so that a later WILL following this WONT gets past the DONT
            // check in the WILL branch.
            opt.WONT_RECEVIED = true;
            if (Env._dbg)           
            {
                log.debug( "Received { WONT, " + Codes.codeStr(option) + " }");
            }
            // A WONT answering this side's DO or DONT needs no reply; an unsolicited WONT is
            // acknowledged with DONT.
            if (opt.DONT_SENT || opt.DO_SENT) 
            {
                opt.r_status = OFF;
            } 
            else 
            {
                // Send DONT;  set r_status to OFF;  set DONT_SENT
                sendDont(opt);
                opt.r_status = OFF;
            }
            return;
        }
        else
        {
            throw new TelnetException("Not an option command type: " + cmd);
        }    
    }

    void sendDo(Opt opt) throws IOException
    {
        if (Env._trace)
        {
            log.trace("In sendDo(" + opt + ")");
        }    
        // As in each send method, the flag is set only after the write and flush return, so a
        // failed write leaves it false.
        byte[] msg = new byte[] { (byte)0xff, (byte)0xfd, opt.code };
        if (Env._dbg)           
        {
            log.debug("\tSending Option: { DO, "+opt+" }");
        }
        _out.write(msg, 0, msg.length);
        _out.flush();
        opt.DO_SENT = true;
    }
    
    void sendDont(Opt opt) throws IOException
    {
        if (Env._trace)
        {
            log.trace("In sendDont(" + opt + ")");
        }    
        byte[] msg = new byte[] { (byte)0xff, (byte)0xfe, opt.code };
        if (Env._dbg)           
        {
            log.debug( "\tSending Option: { DONT, "+opt+" }");
        }
        _out.write(msg, 0, msg.length);
        _out.flush();
        opt.DONT_SENT = true;
    }
    
    void sendWill(Opt opt) throws IOException
    {
        if (Env._trace)
        {
            log.trace("In sendWill(" + opt + ")");
        }    
        byte[] msg = new byte[] { (byte)0xff, (byte)0xfb, opt.code };
        if (Env._dbg)           
        {
            log.debug( "\tSending Option: { WILL, "+opt+" }");
        }
        _out.write(msg, 0, msg.length);
        _out.flush();
        opt.WILL_SENT = true;
    }
    
    void sendWont(Opt opt) throws IOException
    {
        if (Env._trace)
        {
            log.trace("In sendWont(" + opt + ")");
        }    
        byte[] msg = new byte[] { (byte)0xff, (byte)0xfc, opt.code };
        if (Env._dbg)           
        {
            log.debug( "\tSending Option: { WONT, "+opt+" }");
        }
        _out.write(msg, 0, msg.length);
        _out.flush();
        opt.WONT_SENT = true;
    }    
}

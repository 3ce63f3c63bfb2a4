package com.cisco.nm.lib.cmdsvc;

import java.io.OutputStream;

/**
 * Sends one command and answers with its output, without echo and prompt. The output also goes
 * to the stream, if one is given; a prompt handler answers what the device asks.
 */
class OpSend extends Op
{
    String _cmd;
    OutputStream _ostream;
    PromptHandlerIf _promptHandler;

    OpSend(int id, String cmd, OutputStream ostream)
    {
        _id = id;
        _cmd = cmd;
        _ostream = ostream;
    }

    OpSend(int id, String cmd, PromptHandlerIf promptHandler)
    {
        _id = id;
        _cmd = cmd;
        _promptHandler = promptHandler;
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        String out;
        if (_promptHandler != null) {
            out = session.send(_cmd, _promptHandler);
        }
        else {
            out = session.send(_cmd, _ostream);
        }
        return new Response(out, this);
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * Delivers commands one after the other, each waiting for the prompt at most its own timeout, and
 * answers with one response per command.
 */
class OpDeliver extends Op
{
    CliCmd[] _cmds;
    DeliverProgressIf _progress;

    OpDeliver(int id, CliCmd[] cmds, DeliverProgressIf progress)
    {
        _id = id;
        _cmds = cmds;
        // Without a listener of the caller's, the progress is only logged.
        _progress = (progress != null) ? progress : new DummyDeliverProgress();
    }

    //--------------------------------------------------------------------------
    Response invoke(Session session) throws CmdSvcException
    {
        Response[] responses = new Response[_cmds.length];
        for (int i = 0; i < _cmds.length; i++) {
            CliCmd cmd = _cmds[i];
            _progress.delivering(cmd._cmd);
            String out = session.deliver(cmd._cmd, cmd._timeout.longValue(), cmd._promptHandler);
            try {
                if (cmd._ostream != null) {
                    cmd._ostream.write(out.getBytes());
                    cmd._ostream.flush();
                }
                if (cmd._responseHandler != null) {
                    cmd._responseHandler.handle(cmd._cmd, out);
                }
            }
            catch (Exception e) {
                throw new CmdSvcException(e);
            }
            _progress.delivered(i);
            responses[i] = new Response(out);
        }
        return new Response(responses, this);
    }
}

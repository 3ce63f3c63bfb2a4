/*
 * Sends a batch of CLI commands in one quickSend call and returns one Response holding a Response
 * per command, in command order; a count mismatch fails the whole op.
 */
package com.cisco.nm.lib.cmdsvc;

import java.io.IOException;

class OpQuickSend extends Op {

    CliCmd[] _cmds;
    DeliverProgressIf _progress;
    
    /**
     * A one-character string from byte 127, the same value as Platform's default DEL, handed to
     * quickSend.
     */
    String DelStr = new String(new byte[] {127} ); 


    OpQuickSend(int id, CliCmd[] cmds, DeliverProgressIf progress) {
        _id = id;
        _cmds = cmds;
        _progress = progress;
    }

    Response invoke(Session session) throws CmdSvcException {

        int len = _cmds.length;
        Response[] responses = new Response[len];

        String[] out = (String[]) null;

        try {
            out = session.quickSend(_cmds, _progress, DelStr);
        }

        catch (IOException e) {
            throw new CmdSvcException(e);
        }

        // For example, 3 commands with 2 outputs throws "Received 2 responses to 3 commands".
        if (out.length != len) {
            throw new CmdSvcException("Received " + out.length + 
                    " responses to " + len + " commands");
        }

        // Output i becomes responses[i], so each entry lines up with _cmds[i].
        for (int i = 0; i < out.length; i++) {
            responses[i] = new Response(out[i]);
        }

        return new Response(responses, this);
    }
    
    public static void println(Object o) {
    	System.out.println(o);
    }
}

package com.cisco.nm.lib.cmdsvc;

/**
 * Drives an interactive command: Session.interact() hands it each chunk the device sends and
 * writes the commands of the action it returns, until done() is true.
 */
public interface PromptHandlerIf
{
    /**
     * Looks at the output just read, which is null when a read timed out with nothing received.
     * Returns what to send, or null to send nothing.
     */
    PromptHandlerAction handle(String in) throws Exception;

    boolean done() throws Exception;

    /**
     * True when the session prompt must not show up before the handler is done, and the output
     * read while it works is dropped.
     */
    boolean isStrictParse();

    /**
     * True when the output that follows the handler's last answer is read and returned too.
     */
    boolean flushWhenDone();
}

package com.cisco.nm.lib.cmdsvc;

/**
 * Base of prompt handlers: not strict, and the output after the last answer is flushed.
 */
public abstract class PromptHandler implements PromptHandlerIf
{
    //--------------------------------------------------------------------------
    public boolean isStrictParse()
    {
        return false;
    }

    //--------------------------------------------------------------------------
    public boolean flushWhenDone()
    {
        return true;
    }
}

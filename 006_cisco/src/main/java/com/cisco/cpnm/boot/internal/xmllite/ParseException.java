/*
 * Signals a parse failure; the parser argument is accepted but not stored.
 */
package com.cisco.cpnm.boot.internal.xmllite;

public class ParseException extends Exception
{
    public ParseException(Parser parser)
    {
        super();
    }

    public ParseException(Parser parser, String msg)
    {
        super(msg);
    }
}

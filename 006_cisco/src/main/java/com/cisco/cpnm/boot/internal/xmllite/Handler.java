package com.cisco.cpnm.boot.internal.xmllite;

/**
 * Callbacks from the parser. Every method may throw ParseException.
 */
public interface Handler
{
    public void startDocument(Parser parser) throws ParseException;

    // Return null to use the startElement tag as the endElement tag
    // when the endElement is called.  Return another tag name if you
    // wish to override it.
    public CharString startElement(Parser parser, CharString tag) throws ParseException;

    public void elementData(Parser parser, CharString data) throws ParseException;

    public void endElement(Parser parser, CharString tag) throws ParseException;

    public void endDocument(Parser parser) throws ParseException;

    // Invoked if one of the ignore state flags has been set in the
    // parser.
    public void ignoredData(Parser parser, CharString data) throws ParseException;
}

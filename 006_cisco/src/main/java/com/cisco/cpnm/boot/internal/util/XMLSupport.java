/*
 * Helper base that writes indented XML elements into a StringBuffer supplied by the caller.
 * Subclasses call increment and decrement around nested content, and each depth level writes two
 * spaces before a tag.
 */
package com.cisco.cpnm.boot.internal.util;

import com.cisco.cpnm.boot.internal.xmllite.CharString;

public class XMLSupport
{
    /**
     * The depth is static, so every instance shares it and it carries over between documents. It
     * starts at one, so top-level tags are already indented once.
     */
    private static int indent = 1;
    private String indentString;

    protected StringBuffer out;

    public XMLSupport(StringBuffer out)
    {
        indentString = "  ";
        this.out = out;
    }

    protected void decrement()
    {
        --indent;
    }

    protected void increment()
    {
        ++indent;
    }

    protected void genStartTag(CharString tag)
    {
        doIndent();
        genStartTag(tag, true);
    }

    protected void genEndTag(CharString tag)
    {
        doIndent();
        genEndTag(tag, true);
    }

    /**
     * The nl flag lets genTag keep the value on the same line as its tags.
     */
    protected void genStartTag(CharString tag, boolean nl)
    {
        out.append("<");
        out.append(tag);
        out.append(">");
        if (nl)
            out.append("\n");
    }

    protected void genEndTag(CharString tag, boolean nl)
    {
        out.append("</");
        out.append(tag);
        out.append(">");
        if (nl)
            out.append("\n");
    }

    protected void genTag(CharString tag, Object value)
    {
        // an unset field writes no element, which reads back as unset, not as the text "null"
        if (value == null)
            return;
        doIndent();
        genStartTag(tag, false);
        out.append(value);
        genEndTag(tag, true);
    }

    protected void genTag(CharString tag, int value)
    {
        // Writes the whole element on one line: at depth 2, tag count with value 5 gives four
        // spaces, then <count>5</count> and a newline.
        doIndent();
        genStartTag(tag, false);
        out.append(value);
        genEndTag(tag, true);
    }

    protected void genTag(CharString tag, boolean value)
    {
        doIndent();
        genStartTag(tag, false);
        out.append(value);
        genEndTag(tag, true);
    }

    private void doIndent()
    {
        for (int i = 0; i < indent; ++i)
            out.append(indentString);
    }
}

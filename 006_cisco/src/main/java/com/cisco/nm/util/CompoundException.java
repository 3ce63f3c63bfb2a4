package com.cisco.nm.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

//------------------------------------------------------------------------------------------
//CompoundException
//------------------------------------------------------------------------------------------
/**
 * An exception which may contain sub-exceptions.
 * <br>
 * Use <code>{@link #add}</code> to add exceptions
 * to the compound exception.
 * <br>
 * Handling a Compound exception:
 * <br>
 * <pre>
 *
 * try {
 *     ...
 *     throw new CompoundException().add(new MyException1()).add(new MyException2());
 *     ...
 * } catch (CompoundException ex) {
 *     Exception[] exs = ex.getSubExceptions();
 *     ...
 * }
 *
 * </pre>
 * <p>
 * If any sub-exceptions have been added to a compound exception,
 * the following functions change:
 * <ul>
 * <li>{@code getMessage()} and {@code getLocalizedMessage()} return a composition built from all "included" messages.
 * </ul>
 * </p>
 */

public class CompoundException extends Exception {

    // ================================================================================
    //
    // Data
    //
    // ================================================================================
    Vector _subExceptionVec = new Vector();
    /**
     * Holds the message given to a constructor, or the first sub-exception's message. Only toXml
     * reads it.
     */
    String _compoundMsg;

    // ================================================================================
    //
    // Functions
    //
    // ================================================================================
    // ----------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------
    /**
     * Constructor for a {@code CompoundException}.
     */
    public CompoundException() {
        super();
    }


    /**
     * Constructor for a {@code CompoundException}.
     * Additional to a normal {@code Exception}, the given message becomes part of all compositions
     * of the compound exception's messages.
     */
    public CompoundException(String msg) {
        super(msg);
        _compoundMsg = msg;
    }


    /**
     * Constructor for a {@code CompoundException} with one member added as a sub exception.
     */
    public CompoundException(Exception ex) {
        // No message is passed to super here, so getMessage shows the sub-exception's message
        // once, through the loop, and not twice.
        super();
        _compoundMsg = ex.getMessage();
        add(ex);
    }


    /**
     * Constructor for a {@code CompoundException} with one member added as a sub exception.
     * Additional to a normal {@code Exception}, the given message becomes part of all compositions
     * of the compound exception's messages.
     */
    public CompoundException(String msg, Exception ex) {
        super(msg);
        _compoundMsg = msg;
        add(ex);
    }


    // ----------------------------------------------------------------------
    // add
    // ----------------------------------------------------------------------
    /**
     * Add an exception to this exception.
     * Allows to chain multiple {@code add}s():
     * <br>
     * <pre>
     * throw new CompoundException().add(ex1).add(ex2);
     * </pre>
     * <p>
     * A message previously specified with the signature {@code CompoundException(String msg, ...)}
     * becomes part of all messages returned in a composition, like in
     * <b>{@code getLocalizedMessage()} and {@code getMessage()}</b>.
     * </p>
     */
    public CompoundException add(Exception ex) {
        // Order and duplicates are kept. ex must not be null, because the message and trace
        // methods call into every element.
        _subExceptionVec.addElement(ex);
        return this;
    }


    // ----------------------------------------------------------------------
    // getSubExceptions
    // ----------------------------------------------------------------------
    /**
     * Return the Exception array added to this class.
     *
     * @return      Array of Exception.
     */
    public Exception[] getSubExceptions() {
        // A new array on each call, in add order, so callers cannot change the stored list. With
        // no sub-exceptions it has zero length.
        Exception[] exs = new Exception[_subExceptionVec.size()];
        _subExceptionVec.copyInto(exs);
        return exs;
    }


    // ----------------------------------------------------------------------
    // getLocalizedMessage
    // ----------------------------------------------------------------------
    /**
     * Returns a concatenation of all added exception's local messages.
     * <p>
     * A message previously specified with the signature {@code CompoundException(String msg, ...)}
     * is considered to be an (artificial) sub-message, and becomes part of the composite, along with
     * all other sub-exceptions. See {@link #getMessage} for details.
     * </p>
     * @return      Concatenation of the sub-exception's messages.
     */

    public String getLocalizedMessage() {
        StringBuffer sb = new StringBuffer();
        String s;
        // super.getMessage returns only this exception's own message. getMessage here would return
        // the whole composite and repeat the sub-messages.
        if ((s = super.getMessage()) != null) {
            sb.append(s);
        }
        for (Enumeration e = _subExceptionVec.elements(); e.hasMoreElements();) {
            // Every sub-message is preceded by "\n". With no own message the text starts with a
            // newline, and a null localized message appears as "null".
            sb.append("\n" + ((Exception) e.nextElement()).getLocalizedMessage());
        }
        return sb.toString();
    }


    // ----------------------------------------------------------------------
    // getMessage
    // ----------------------------------------------------------------------
    /**
     * Returns a concatenation of all added exception's messages.
     * <p>
     * A message previously specified with the signature {@code CompoundException(String msg, ...)}
     * is considered to be an (artificial) sub-message, and becomes part of the composite, along with
     * all other sub-exceptions.
     * </p>
     * @return      Concatenation of the sub-exception's messages.
     */
    public String getMessage() {
        StringBuffer sb = new StringBuffer();
        String s;
        if ((s = super.getMessage()) != null) {
            sb.append(s + "\n");
        }
        for (Enumeration e = _subExceptionVec.elements(); e.hasMoreElements();) {
            Exception ex = (Exception) e.nextElement();
            // A sub-exception without a message is shown by its toString, so every entry yields
            // some text.
            if ((s = ex.getMessage()) == null) {
                s = ex.toString();
            }
            sb.append(s + "\n");
        }
        // trim removes the final newline, and also any leading or trailing whitespace of the first
        // or last message. For example, "outer" with sub-message "a" gives "outer\na".
        return sb.toString().trim();
    }


    // ----------------------------------------------------------------------
    // printStackTrace
    // ----------------------------------------------------------------------
    /**
     * Print this compound exception's stack trace followed by those of all sub-exceptions.
     * <p>
     * A structured representation is provided by method {@link #toXml}.
     * </p>
     * @see	#toXml
     */
    public void printStackTrace() {
        // Sub-exception traces follow this one in add order. Nested compounds print their own
        // sub-exceptions through this same override.
        super.printStackTrace(System.err);
        for (Enumeration e = _subExceptionVec.elements(); e.hasMoreElements();) {
            ((Exception) e.nextElement()).printStackTrace();
        }
    }


    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        for (Enumeration e = _subExceptionVec.elements(); e.hasMoreElements();) {
            ((Exception) e.nextElement()).printStackTrace(s);
        }
    }


    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        for (Enumeration e = _subExceptionVec.elements(); e.hasMoreElements();) {
            ((Exception) e.nextElement()).printStackTrace(s);
        }
    }


    // ----------------------------------------------------------------------
    // size
    // ----------------------------------------------------------------------
    /**
     * Return the number of sub-exceptions included in this instance.
     */
    public int size() {
        return _subExceptionVec.size();
    }


    // ----------------------------------------------------------------------
    // toXml
    // ----------------------------------------------------------------------
    /**
     * Append the class name, message and stack trace of an exception and,
     * recursively, of all its sub-exceptions as XML-like text.
     * Each nesting level is indented with an additional <code>"|   "</code>.
     */
    private static void toXml(StringBuffer sb, String ind, Exception exc) {

        String nind = ind + "|   ";
        String cn = exc.getClass().getName();
        // For a compound, the stored message is used instead of getMessage. Sub-messages then
        // appear only in their own nested elements, not repeated in the attribute.
        String msg = (exc instanceof CompoundException) ? ((CompoundException) exc)._compoundMsg : exc.getMessage();

        sb.append(ind);
        sb.append("<");
        sb.append(cn);
        if (msg != null) {
            sb.append(" message=");
            sb.append(Str.quoted(msg));
        }
        sb.append(">\n");

        // Stack trace
        StackTraceElement[] stes = exc.getStackTrace();
        if (stes != null) {
            for (int i = 0; i < stes.length; i++) {
                sb.append(nind);
                sb.append("at ");
                sb.append(stes[i]);
                sb.append("\n");
            }
        }
        // Sub exceptions
        if (exc instanceof CompoundException) {
            CompoundException compoundExc = (CompoundException) exc;
            for (Enumeration e = compoundExc._subExceptionVec.elements(); e.hasMoreElements();) {
                // Each nesting level adds one recursion and one indent, so a compound must not
                // contain itself directly or indirectly.
                toXml(sb, nind, (Exception) e.nextElement());
            }
        }
        sb.append(ind);
        sb.append("</");
        sb.append(cn);
        sb.append(">\n");
    }


    /**
     * Return the class name, message and stack trace of this CompoundException and all
     * contained sub-exceptions.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer();
        // The output starts with this exception's element at no indent. For example,
        // "<com.cisco.nm.util.CompoundException message=...>" is followed by "|   at ..." lines.
        toXml(sb, "", this);
        return sb.toString();
    }


}

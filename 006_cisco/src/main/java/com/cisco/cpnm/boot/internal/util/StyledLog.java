/*
 * Append-only styled text log shown in a read-only text pane inside a scroll pane, which getUi
 * returns for placement. Text is added at the document end using one shared attribute set, and
 * setBold changes that set.
 */
package com.cisco.cpnm.boot.internal.util;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class StyledLog
{
    private JScrollPane logScroll;
    private JTextPane logPane;
    private SimpleAttributeSet attr;

    public StyledLog()
    {
        this.logPane = new JTextPane();
        logPane.setEditable(false);

        this.logScroll = new JScrollPane(logPane);
        this.attr = new SimpleAttributeSet();
    }

    public JComponent getUi()
    {
        return logScroll;
    }

    public void append(String text)
    {
        Document doc = logPane.getDocument();

        try {
            int end = doc.getLength();
            // Inserting at the current length always appends, whatever the current selection.
            doc.insertString(end, text, attr);
        } catch (BadLocationException ble) {

        }
    }

    /**
     * Changing attr affects every later append. setCharacterAttributes with replace set to true
     * also applies it to the pane's selection or input attributes.
     */
    public void setBold(boolean bold)
    {
        StyleConstants.setBold(attr, bold);

        logPane.setCharacterAttributes(attr, true);
    }
}

/*
 * Streams XML-like text from a Reader through a fixed-size Buffer and reports events to the
 * Handler on top of a handler stack. startParsing peeks one character per step and dispatches it
 * to the tag, whitespace or text routine. Each routine consumes input from the Buffer and calls
 * the current handler. The elements list is a stack of open element names, innermost at index 0,
 * that end tags must match. When a handler's startElement returns null, the element is ignored:
 * ignoreDepth counts nested tags of the same name while the Buffer collects raw text, which goes
 * to ignoredData once the matching end tag closes it. setSource and pushHandler must be called
 * before startParsing.
 */
package com.cisco.cpnm.boot.internal.xmllite;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;

public class Parser {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private boolean isParsing; //set while parsing is in progress
    /**
     * Handler stack; index 0 is the top, and the handler there receives each event.
     */
    private List handlers = new LinkedList();
    private Buffer buffer;

    /**
     * Open elements, innermost at index 0; while ignoring, the ignored name is pushed once per
     * nesting level.
     */
    private List elements = new LinkedList();
    private int ignoreDepth = 0; //nesting depth of the elements being ignored

    @SuppressWarnings("unused")
    private StringBuffer collectBuffer;

    /**
     * Constructs a Parser instance using a default buffer size of 8KB;
     */
    public Parser() {
        this.buffer = new Buffer(DEFAULT_BUFFER_SIZE);
    }

    /**
     * Constructs a Parser instance by specifying the size of the buffer
     * to be used by the parser.
     *
     * @param bufferSize the buffer size (number of characters) to be used
     *        by the parser while parsing through the source document.
     *        The buffer size determines the maximum length of a token.
     */
    public Parser(int bufferSize) {
        this.buffer = new Buffer(bufferSize);
    }

    /**
     * Sets the source on which the parser should perform parsing activity.
     *
     * @param source the source to parse through.
     *
     * @throws IllegalStateException when invoked while parsing is in progress.
     */
    public void setSource(Reader source) throws IllegalStateException {
        throwExceptionIf(this.isParsing, "Parsing is already in progress.");
        this.buffer.setSource(source);
    }

    /**
     * The new handler becomes the top; during parsing it takes over from the next step, since
     * startParsing re-reads the top after each one.
     */
    public void pushHandler(Handler handler) {
        this.handlers.add(0, handler);
    }

    /**
     * Returns null when the stack is empty; emptying it mid-parse makes startParsing throw
     * IllegalStateException after the current step.
     */
    public Handler popHandler() {
        Handler handler = null;

        if(!this.handlers.isEmpty()) {
            handler = (Handler)this.handlers.remove(0);
        }

        return handler;
    }

    /**
     * Starts parsing.
     *
     * @throws IOException
     */
    public void startParsing() throws IllegalStateException, IOException, ParseException {
        throwExceptionIf(this.isParsing, "Parsing is already in progress.");
        throwExceptionIf(this.handlers.isEmpty(), "A handler has not been set.");

        Handler currentHandler = (Handler)this.handlers.get(0);
        this.isParsing = true;
        try {
        // Clearing state here lets one Parser be reused after a run that ended in an exception;
        // the finally block resets isParsing in either case.
        this.elements.clear();
        this.ignoreDepth = 0;

        currentHandler.startDocument(this);

        // The loop ends only when peek throws EOFException; any other exception leaves the method
        // at once.
        while(true) {
            char c = ' ';
            try {
                c = this.buffer.peek();
                if (c == '<') {
                    handleTagStart(currentHandler);
                }
                else if (Character.isWhitespace(c)) {
                    handleWhiteSpace();
                }
                else {
                    handleElementData(currentHandler);
                }
            } catch (EOFException eof) {
                break;
            }

            // Re-reading the top lets handlers push or pop during a callback and have the change
            // apply from the next token.
            throwExceptionIf(this.handlers.isEmpty(), "A handler has not been set.");
            currentHandler = (Handler)this.handlers.get(0);
        }

        // An element still open at end of input is an error, and endDocument is then not called.
        if(!this.elements.isEmpty()) {
            throw new ParseException(this, "Unexpected end-of-document");
        }

        // endDocument goes to the handler on top at the end, which may differ from the one that
        // got startDocument.
        currentHandler.endDocument(this);
        } finally {
            this.isParsing = false;
        }
    }

    private void handleTagStart(Handler currentHandler) throws IOException, ParseException {
        //read for '<' character
        this.buffer.readCharacter();

        char c = this.buffer.peek();
        // Tags starting with '?' or '!' are skipped up to the next '>' without any handler call.
        if((c == '?') || (c == '!')) {
            handleIgnore();
        }
        else if(c == '/') {
            handleEndElement(currentHandler);
        }
        else if(Character.isWhitespace(c)) {
            throw new ParseException(this, "White space is not allowed after <");
        }
        else {
            handleStartElement(currentHandler);
        }
    }

    /**
     * Reads whole buffer loads while they hold only whitespace; then index - 1 consumes everything
     * before the first non-whitespace character, leaving it for the next peek.
     */
    private void handleWhiteSpace() throws IOException {
        int index = -1;

        while(true) {
            index = this.buffer.findNonWhiteSpace();
            if(index != -1) {
                break;
            }

            this.buffer.readCharacters();
        }

        this.buffer.readCharacters(index - 1);
    }

    private void handleElementData(Handler currentHandler) throws IOException, ParseException {
        CharString data;
        // Text must reach the next '<' within the buffer; -1 from find is reported as data larger
        // than the buffer.
        int index = this.buffer.find('<');

        if(index == -1) {
            throw new ParseException(this, "Element data exceeds buffer size.");
        }

        data = this.buffer.readCharacters(index-1).trim();

        // Inside an ignored element the text is not passed to the handler here.
        if(this.ignoreDepth == 0) {
            currentHandler.elementData(this, data);
        }
    }

    /**
     * Unlike tags and text, skipped markup may be longer than the buffer, because whole loads are
     * discarded until a '>' turns up; the final read consumes the '>' as well.
     */
    private void handleIgnore() throws IOException {
        int index = -1;

        while(true) {
            index = this.buffer.find('>');
            if(index != -1) {
                break;
            }

            this.buffer.readCharacters();
        }

        this.buffer.readCharacters(index);
    }

    private void handleEndElement(Handler currentHandler) throws IOException, ParseException {
        //read the '/' character
        this.buffer.readCharacter();

        int index = this.buffer.find('>');
        if(index == -1) {
            throw new ParseException(this, "End tag exceeds buffer size.");
        }

        // index - 1 takes the name without the '>', which is read separately at the end.
        CharString element = this.buffer.readCharacters(index-1).trim();

        // Inside an ignored region only end tags naming the ignored element count; other end tags
        // pass without matching.
        if(this.ignoreDepth > 0) {
            CharString ignoredElem = (CharString)this.elements.get(0);

            if(element.equals(ignoredElem)) {
                this.elements.remove(0);
                this.ignoreDepth--;

                // Depth back at zero means the outermost ignored element has closed; the collected
                // text is trimmed and handed over.
                if(this.ignoreDepth == 0) {
                    String str = trimEndElements(this.buffer.getCollectBuffer());
                    //handle ignored data for the current element
                    currentHandler.ignoredData(this, new CharString(str));
                }
            }
        }
        else {
            CharString expectedElem = (CharString)this.elements.get(0);

            // For example, an open "a" closed by "</b>" fails with the message "a closed by b".
            if(!element.equals(expectedElem)) {
                throw new ParseException(this, expectedElem + " closed by " + element);
            }

            this.elements.remove(0);
            currentHandler.endElement(this, element);
        }

        //read the '>' character
        this.buffer.readCharacter();
    }

    /**
     * Keeps the text from the first '<' up to, not including, the last '<': for "ab<x>1</x>" start
     * is 2, end is 6 and the result is "<x>1". With no '<' both indexes are -1 and substring
     * throws.
     */
    private String trimEndElements(StringBuffer collectBuffer) {
        int start = collectBuffer.indexOf("<");
        int end = collectBuffer.lastIndexOf("<");
        String ptncDataNoEnds = collectBuffer.substring(start , end);
        return ptncDataNoEnds;
    }

    private void handleStartElement(Handler currentHandler) throws IOException, ParseException {
        int index = this.buffer.find('>');
        if(index == -1) {
            throw new ParseException(this, "Start tag exceeds buffer size.");
        }

        CharString element = this.buffer.readCharacters(index-1).trim();
        // the element's name, without attributes; <name/> is its start and end tag at once
        String text = element.toString();
        // For the tag text item id="3"/ the tag is empty, and the split at the first whitespace or
        // '/' leaves the name "item".
        boolean empty = text.endsWith("/");
        element = new CharString(text.split("[\\s/]", 2)[0]);

        // Only a nested, non-empty tag with the ignored element's name deepens the region, so the
        // end tag matching the outermost one can be found.
        if(this.ignoreDepth > 0) {
            CharString ignoredElem = (CharString)this.elements.get(0);

            if(element.equals(ignoredElem) && !empty) {
                this.elements.add(0, ignoredElem);

                this.ignoreDepth++;
            }
        }
        else {
            // The handler returns the name to track, or null to ignore the element and its
            // content.
            CharString handledElem = currentHandler.startElement(this, element);

            if(empty) {
                // an ignored empty element has no data; a handled one ends in the handler now current
                if(handledElem == null) {
                    currentHandler.ignoredData(this, new CharString(""));
                }
                else {
                    ((Handler)this.handlers.get(0)).endElement(this, element);
                }
            }
            else if(handledElem == null) {
                // A copy of the name is pushed, and the Buffer is told to start collecting raw
                // text for ignoredData.
                this.elements.add(0, new CharString(element));
                this.ignoreDepth++;
                this.buffer.setCollectIgnore(true);
            }
            else {
                // The handler's returned name, not the tag text, is what the end tag must later
                // equal.
                this.elements.add(0, handledElem);
            }
        }

        //read '>'
        this.buffer.readCharacter();
    }

    private void throwExceptionIf(boolean throwException, String message)
            throws IllegalStateException {
        if(throwException) {
            throw new IllegalStateException(message);
        }
    }
}

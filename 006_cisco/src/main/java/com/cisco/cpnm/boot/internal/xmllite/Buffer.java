/*
 * Circular character buffer that reads ahead from a Reader. Unread data runs from bufferStart for
 * bufferLength characters, possibly wrapping past the array end, and bufferEnd is where the next
 * read lands. peek and the find methods look ahead without consuming. readCharacter and
 * readCharacters consume, and may also copy what they take into a collect buffer. setSource must
 * be called before any read.
 */
package com.cisco.cpnm.boot.internal.xmllite;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

class Buffer
{
    /**
     * loadBuffer results; the find loops stop on full or source end because no more characters can
     * arrive to search.
     */
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_BUFFER_FULL = 1;
    private static final int LOAD_SOURCE_END = 2;

    private Reader source;
    private char[] buffer;
    private int bufferSize;
    private int bufferStart;
    private int bufferEnd;
    private int bufferLength;

    private boolean collectIgnore;
    private StringBuffer collectBuffer;

    Buffer(int bufferSize)
    {
        bufferStart = 0;
        bufferEnd = 0;
        bufferLength = 0;
        collectIgnore = false;

        this.buffer = new char[bufferSize];
        this.bufferSize = bufferSize;
    }

    /**
     * Resetting the indices drops any characters left over from an earlier source.
     */
    void setSource(Reader source)
    {
        this.source = source;
        bufferStart = 0;
        bufferEnd = 0;
        bufferLength = 0;
    }

    public boolean isCollectIgnore()
    {
        return collectIgnore;
    }

    /**
     * Turning collection on starts a fresh buffer, and every character consumed afterward is
     * copied into it.
     */
    public void setCollectIgnore(boolean v)
    {
        collectIgnore = v;
        if (collectIgnore)
            collectBuffer = new StringBuffer();
    }

    // The returned buffer exists outside of this class once returned.
    public StringBuffer getCollectBuffer()
    {
        // Collection is switched off before the buffer is handed out, so later reads no longer
        // append to it.
        setCollectIgnore(false);

        return collectBuffer;
    }

    char peek() throws IOException
    {
        if (bufferLength == 0)
            loadBuffer();

        if (bufferLength == 0)
            throw new EOFException();

        return buffer[bufferStart];
    }

    char readCharacter() throws IOException
    {
        char character = peek();
        charactersRemoved(1);

        if (collectIgnore)
            collectBuffer.append(character);

        return character;
    }

    CharString readCharacters() throws IOException
    {
        // Takes only what is already buffered, without loading. When nothing is buffered it throws
        // EOFException even if the source has more.
        return readCharacters(bufferLength);
    }

    CharString readCharacters(int numChars) throws IOException
    {
        if (bufferLength < numChars)
            loadBuffer();

        if (bufferLength == 0)
            throw new EOFException();

        int returnLength = bufferLength < numChars ? bufferLength : numChars;

        // The CharString shares this array and may wrap past its end, so it stays valid only until
        // later loads overwrite those slots.
        CharString chars = new CharString(buffer, bufferStart, returnLength);
        charactersRemoved(returnLength);

        if (collectIgnore)
            collectBuffer.append(chars);

        return chars;
    }

    /**
     * Returns the count of characters up to and including the first findChar, from bufferStart,
     * without consuming: buffered ab>c gives 3. Returns -1 if the buffer fills or the source ends
     * first.
     */
    int find(char findChar) throws IOException
    {
        boolean found = false;
        int searchIndex = bufferStart, searchLength = 0;

        while (true) {
            if (searchLength == bufferLength) {
                int result = loadBuffer();
                if (result == LOAD_BUFFER_FULL || result == LOAD_SOURCE_END)
                    break;
            }

            ++searchLength;
            if (buffer[searchIndex] == findChar) {
                found = true;
                break;
            }

            ++searchIndex;
            if (searchIndex == bufferSize)
                searchIndex = 0;
        }

        return found?searchLength:-1;
    }

    int findNonWhiteSpace() throws IOException
    {
        boolean found = false;
        int searchIndex = bufferStart, searchLength = 0;

        while (true) {
            if (searchLength == bufferLength) {
                int result = loadBuffer();
                if (result == LOAD_BUFFER_FULL || result == LOAD_SOURCE_END)
                    break;
            }

            ++searchLength;
            if (!Character.isWhitespace(buffer[searchIndex])) {
                found = true;
                break;
            }

            ++searchIndex;
            if (searchIndex == bufferSize)
                searchIndex = 0;
        }

        return found?searchLength:-1;
    }

    private int loadBuffer() throws IOException
    {
        if (bufferLength == bufferSize)
            return LOAD_BUFFER_FULL;

        // Determine the number of available characters in the buffer.
        int freeSpace = bufferSize - bufferLength;

        // Determine the maximum number of possible chunks that can be added to the end
        // of the buffer to fill it entirely.
        int firstChunk = bufferSize - bufferEnd;
        // Free space is split into the run from bufferEnd to the array end and, if needed, the run
        // from zero. For example, size 8 with start 3 and length 2 gives end 5, free space 6, and
        // chunks of 3 and 3.
        int secondChunk;
        if (firstChunk < freeSpace) {
            secondChunk = freeSpace - firstChunk;
        } else {
            firstChunk = freeSpace;
            secondChunk = 0;
        }

        // Load the first (or only) chunk of data into the buffer.
        int numRead = source.read(buffer, bufferEnd, firstChunk);
        if (numRead == -1)
            return LOAD_SOURCE_END;
        charactersAdded(numRead);

        // Load the second chunk of data into the buffer if the first chunk was
        // filled to capacity.  The end of the stream is not reported here since
        // data was already read into the buffer.
        if (numRead == firstChunk && secondChunk != 0) {
            // Once the first chunk fills, charactersAdded has wrapped bufferEnd to zero, so this
            // read lands at the array start.
            numRead = source.read(buffer, bufferEnd, secondChunk);
            if (numRead != -1)
                charactersAdded(numRead);
        }

        return LOAD_SUCCESS;
    }

    private void charactersAdded(int numChars)
    {
        // Counts never exceed the array size, so one subtraction is enough to wrap.
        bufferEnd += numChars;
        if (bufferEnd >= bufferSize)
            bufferEnd -= bufferSize;   // Wrap back to beginning.

        bufferLength += numChars;
    }

    private void charactersRemoved(int numChars)
    {
        bufferStart += numChars;
        if (bufferStart >= bufferSize)
            bufferStart -= bufferSize;  // Wrap back to beginning.

        bufferLength -= numChars;
    }
}

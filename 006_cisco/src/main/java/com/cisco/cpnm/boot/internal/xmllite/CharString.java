/*
 * Text value over a char array whose content may wrap: it begins at start, runs to the array end,
 * and continues from index zero for the rest of length. This lets it view Buffer's circular
 * storage without copying. Every method that reads characters wraps its indices the same way,
 * either through computeChunkLengths or inline.
 */
package com.cisco.cpnm.boot.internal.xmllite;

public class CharString
{
    private char[] value;
    private int start;
    private int length;

    /**
     * Copies the string into a new array of exactly its length, so no wrap occurs.
     */
    public CharString(String text)
    {
        start = 0;
        length = text.length();
        value = new char[length];
        text.getChars(0, length, value, start);
    }

    /**
     * Keeps the given array by reference, so later writes to it show through this value.
     */
    public CharString(char[] value, int start, int length)
    {
        this.value = value;
        this.start = start;
        this.length = length;
    }

    /**
     * Flattens another value into a new array starting at zero, which detaches it from shared
     * storage.
     */
    public CharString(CharString other)
    {
        this.start = 0;
        this.length = other.length;
        this.value = new char[length];

        // The chunk length array contains the length of the first chunk
        // at [0] and length of the second chunk at [1].
        int[] chunkLength = new int[2];
        other.computeChunkLengths(chunkLength);

        System.arraycopy(other.value, other.start, this.value, this.start, chunkLength[0]);
        if (chunkLength[1] != 0)
            System.arraycopy(other.value, 0, this.value, chunkLength[0], chunkLength[1]);
    }

    /**
     * Trims in place by moving start and shrinking length, then returns this same object; the
     * array is left unchanged.
     */
    public CharString trim()
    {
        while (length > 0 && Character.isWhitespace(value[start])) {
            ++start;
            if (start == value.length)
                start = 0;
            --length;
        }

        // Index of the last character, wrapped: array length 10, start 8 and length 4 give 11,
        // which wraps to 1.
        int end = start + length - 1;
        if (end >= value.length)
            end -= value.length;

        while (length > 0 && Character.isWhitespace(value[end])) {
            if (--end == -1)
                end = value.length - 1;

            --length;
        }

        return this;
    }

    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        CharString charStr;

        try {
            charStr = (CharString)obj;
        } catch (ClassCastException cce) {
            return false;
        }

        // After the lengths match, each side's index wraps on its own, so values with different
        // layouts still compare equal.
        if (this.length != charStr.length)
            return false;

        for (int i = 0, j = this.start, k = charStr.start; i < length; ++i, ++j, ++k) {
            if (j == value.length)
                j = 0;
            if (k == charStr.value.length)
                k = 0;

            if (value[j] != charStr.value[k])
                return false;
        }

        return true;
    }

    /**
     * Boolean(String) gives true only for true in any letter case; any other text gives false.
     */
    public Boolean toBoolean()
    {
        String value = toString();
        return new Boolean(value);
    }

    public String toString()
    {
        // The chunk length array contains the length of the first chunk
        // at [0] and length of the second chunk at [1].
        int[] chunkLength = new int[2];
        computeChunkLengths(chunkLength);

        StringBuffer strBuf = new StringBuffer(length);
        strBuf.append(value, start, chunkLength[0]);
        if (chunkLength[1] != 0)
            strBuf.append(value, 0, chunkLength[1]);

        return strBuf.toString();
    }

    /**
     * Parses a signed decimal int the way Integer.parseInt does, walking the wrapped characters
     * directly. A leading minus is allowed but a plus is not. Empty text, a lone minus, any
     * non-digit, or a value outside the int range throws NumberFormatException.
     */
    public int toInt() throws NumberFormatException
    {
        int radix = 10;
        int result = 0;
        boolean negative = false;
        int i = 0;
        int cursor = start;
        int max = length;

        if (max > 0) {
            int limit;

            if (value[start] == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                ++i;
                ++cursor;

                if (cursor == value.length)
                    cursor = 0;
            } else
                limit = -Integer.MAX_VALUE;

            // limit is MIN_VALUE for a negative value and -MAX_VALUE otherwise. multmin is the
            // smallest result that can still be multiplied by 10 without passing it.
            int multmin = limit / radix;

            if (i < max) {
                int digit = Character.digit(value[cursor], radix);
                ++i;
                ++cursor;

                if (cursor == value.length)
                    cursor = 0;

                if (digit < 0)
                    throw new NumberFormatException(this.toString());

                // For -12, the first digit makes result -1; the loop then gives -1 times 10 minus
                // 2, which is -12, and that is returned as is.
                result = -digit;
            }

            while (i < max) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                int digit = Character.digit(value[cursor], radix);
                ++i;
                ++cursor;

                if (cursor == value.length)
                    cursor = 0;

                if (digit < 0)
                    throw new NumberFormatException(this.toString());
                if (result < multmin)
                    throw new NumberFormatException(this.toString());

                result *= radix;
                // For 2147483648, nine digits give -214748364, which times 10 is -2147483640.
                // limit plus 8 is -2147483639, so this check throws before the subtraction.
                if (result < limit + digit)
                    throw new NumberFormatException(this.toString());

                result -= digit;
            }

            if (negative) {
                // i counts the minus sign too, so an i of 1 means no digit followed it.
                if (i > 1)
                    return result;
                else
                    throw new NumberFormatException(this.toString());
            } else
                return -result;
        } else
            throw new NumberFormatException(this.toString());
    }

    /**
     * Same algorithm as toInt, with long arithmetic and long limits.
     */
    public long toLong() throws NumberFormatException
    {
        long radix = 10L;
        long result = 0;
        boolean negative = false;
        int i = 0;
        int cursor = start;
        int max = length;

        if (max > 0) {
            long limit;

            if (value[start] == '-') {
                negative = true;
                limit = Long.MIN_VALUE;
                ++i;
                ++cursor;

                if (cursor == value.length)
                    cursor = 0;
            } else
                limit = -Long.MAX_VALUE;

            long multmin = limit / radix;

            if (i < max) {
                int digit = Character.digit(value[cursor], (int)radix);
                ++i;
                ++cursor;

                if (cursor == value.length)
                    cursor = 0;

                if (digit < 0)
                    throw new NumberFormatException(this.toString());

                result = -digit;
            }

            while (i < max) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                int digit = Character.digit(value[cursor], (int)radix);
                ++i;
                ++cursor;

                if (cursor == value.length)
                    cursor = 0;

                if (digit < 0)
                    throw new NumberFormatException(this.toString());
                if (result < multmin)
                    throw new NumberFormatException(this.toString());

                result *= radix;
                if (result < limit + digit)
                    throw new NumberFormatException(this.toString());

                result -= digit;
            }

            if (negative) {
                if (i > 1)
                    return result;
                else
                    throw new NumberFormatException(this.toString());
            } else
                return -result;
        } else
            throw new NumberFormatException(this.toString());
    }

    // The chunk length array contains the length of the first chunk
    // at [0] and length of the second chunk at [1].
    private void computeChunkLengths(int[] chunkLength)
    {
        // The first chunk runs from start to the array end, capped at length, and any rest comes
        // from index zero. Array length 10, start 8 and length 5 give 2 and 3; start 2 gives 5 and
        // 0.
        chunkLength[0] = value.length - start;
        if (chunkLength[0] < length)
            chunkLength[1] = length - chunkLength[0];
        else {
            chunkLength[0] = length;
            chunkLength[1] = 0;
        }
    }
}

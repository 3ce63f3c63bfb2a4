package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Log;
import com.cisco.nm.util.Str;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/** Scope
// The Scope utility class defines a set of common static
// system information parsing methods.
*/

public class Scope
{
  /** Control static method debugging output.
  */

  public static boolean _Debug = false;
  /** Control static method tracing.
  */

  public static boolean _Trace = false;

  /** makeJavaIdentifier.
  // Translates string s to corresponding java identifier equivalent.
  // Each character for which Character.isJavaIdentifierPart(c) is true
  // passes unchanged.  All others are translated to '_'.  In addi-
  // tion, if the first character is not a valid java identifier start,
  // '_' is prepended to the whole.
  //
  // If s is null or empty, the single character '_' is returned.
  */

  public static String makeJavaIdentifier(String s)
  {
    // Example: "1st col" becomes "1st_col", then gets a leading '_' because '1' cannot start an
    // identifier, giving "_1st_col".
    if ((s == null) || (s.length() < 1))
      return "_";

    StringBuffer  sb = new StringBuffer();

    int n = s.length();
    for (int i = 0; i < n; i++)
    {
      char  c = s.charAt(i);

      sb.append(Character.isJavaIdentifierPart(c)
                ? c
                : '_');
    }

    // If not a java ID start char, prepend extra '_'.

    if (!Character.isJavaIdentifierStart(sb.charAt(0)))
      sb.insert(0, '_');

    return sb.toString();
  }

  /** parseUpTime.
  // Parses string representation of relative time and returns equivalent
  // relative time as milliseconds.
  //
  // Examples of input string syntax:
  //
  //  1d
  //  31w
  //  16d 14h 36m 38s
  //  16d14h 36m38s
  //
  // Imprecise parse algorithm is applied as follows: Single pass is made
  // across the input string looking for any digit.  If a digit is found,
  // that digit and all digits up to the first non-digit are collected.
  // The following characters are then scanned for a letter in the
  // static time units table:
  //
  // w-week
  // d-day
  // h-hour
  // m-minute
  // s-second
  //
  // Not only is this approach tolerant of spacing (including none), it
  // is also tolerant of translation errors.  If no unit letter is found,
  // the corresponding time value is omitted and parsing proceeds.
  //
  // The presence of a digit after the (potential) unit indicator is
  // taken as an implicit terminator.
  */

  public static long parseUpTime(String s)
  {
    // Example: "16d 14h" gives 16000*86400 + 14000*3600 = 1,432,800,000. A null s throws; an empty
    // or digit-free s returns 0.
    long            ms = 0L;
    int             pos = 0;
    int             len = s.length();

    scan:
    while (pos < len)
    {
      // Seek out first digit.

      char  ch = s.charAt(pos);

      if (!Character.isDigit(ch))
        pos++;
      else
      {
        // Parse total digit string.

        long  v = 0;

        while ((pos < len) && Character.isDigit(ch = s.charAt(pos)))
        {
          // Very long digit runs wrap around the long range, and no error is raised.
          v = (v * 10) + (ch - '0');
          pos++;
        }
        // A number at the very end of the string, with no unit after it, is dropped.
        if (pos >= len)
          break;

        // The count becomes milliseconds here, so each multiplier below is the number of seconds
        // per unit.
        v *= 1000;

        // Parse (potential) unit letter.

        while (pos < len)
        {
          // Characters that are neither digits nor unit letters are skipped, so "5 x d" still
          // counts as 5 days.
          char  ch1 = Character.toLowerCase(s.charAt(pos++));

          if (Character.isDigit(ch1))
          {
            // Leave the digit for the next value.

            pos--;
            continue scan;
          }

          switch (ch1)
          {
          case 'w':
            ms += 604800L * v;
            continue scan;
          case 'd':
            ms += (24L * 3600L) * v;
            continue scan;
          case 'h':
            ms += 3600L * v;
            continue scan;
          // 'm' always means minute; there is no millisecond unit.
          case 'm':
            ms += 60L * v;
            continue scan;
          case 's':
            ms += v;
            continue scan;
          } // switch
        } // D
      } // C
    } // B

    return ms;
  }

  /**
   * Index order matches vs below (0 = seconds, 4 = weeks). The first letters match parseUpTime's
   * unit letters, so the output can be parsed back.
   */
  private static final String[]
  TIME_SUFFIXES = {
    "second",
    "minute",
    "hour",
    "day",
    "week",
  };

  /** relTimeToString
  // Renders relative time as expressed in milliseconds (ms) to
  // string representation.
  //
  // Returned string is syntactically suitable for return to
  // parseUpTime for imprecise interpretation.
  //
  // Examples:
  //  1 hour, 2 minutes, 3 seconds
  //  3 weeks, 18 seconds
  //  5 weeks
  */

  public static String relTimeToString(long ms)
  {
    // Convert to seconds.

    ms /= 1000;

    // Sub-second remainders are truncated. Example: 3723000 ms is 3723 s, which splits into 3 s, 2
    // min and 1 h: "1 hour, 2 minutes, 3 seconds".
    int[]   vs = new int[5];

    vs[0] = (int) (ms % 60L);
    ms /= 60;
    vs[1] = (int) (ms % 60L);
    ms /= 60;
    vs[2] = (int) (ms % 24L);
    ms /= 24;
    vs[3] = (int) (ms % 7L);
    ms /= 7;
    vs[4] = (int) ms;

    StringBuffer  sb = new StringBuffer();

    for (int i = vs.length - 1; i >= 0; i--)
    {
      int v = vs[i];

      // Zero parts are skipped. Values under one second, and negative values (whose remainders are
      // never positive), therefore give "".
      if (v > 0)
      {
        if (sb.length() > 0)
          sb.append(", ");

        sb.append(v);
        sb.append(" ");
        sb.append(TIME_SUFFIXES[i]);
        if (v > 1)
          sb.append("s");
      }
    }

    return sb.toString();
  }

  /** parseByteCount
  // Parses string representation of byte count.
  //
  // Scans for longest leading and parseable number.  If a non-numeric
  // character occurs before the first parseable digit, advances until
  // first parseable digit is found.  The value is scaled by the unit
  // implied by the first non-blank character following the number.
  //
  // Examples:
  //
  // 0K
  // 2528K
  // 30M
  // 3.5G
  // xxx (failure case)
  //
  // Throws NumberFormatException upon parse failure.
  */

  public static long parseByteCount(String s)
    throws NumberFormatException
  {
    int             pos = 0;
    int             len = s.length();

    while (pos < len)
    {
      // Seek out first digit.

      char  ch = s.charAt(pos);

      // A leading '-' is skipped like any other non-digit, so the sign is ignored.
      if (!Character.isDigit(ch))
        pos++;
      else
      {
        // Parse total digit string.

        long  v = 0L;
        // div is ten to the number of fractional digits. Example: "3.5G" gives v=35, div=10, so
        // 1073741824*35/10 = 3758096384. Multiplying before dividing keeps the fraction.
        long  div = 1L;

        while (pos < len)
        {
          // Only the first '.' is read; the fraction ends at the next non-digit.
          if ((ch = s.charAt(pos)) == '.')
          {
            // As soon as a period is detected, shift to
            // fractional form.

            pos++;

            while (pos < len)
            {
              if (!Character.isDigit(ch = s.charAt(pos)))
                break;

              v = (v * 10) + (ch - '0');
              div *= 10;
              pos++;
            }

            break;
          }

          if (!Character.isDigit(ch))
            break;

          v = (v * 10) + (ch - '0');
          pos++;
        }

        // Skip white space up to the (potential) unit letter.

        do
        {
          // A number at the end of the string is returned unscaled.
          if (pos >= len)
            return v / div;

          // Skips every character at or below ' ', which covers spaces and control characters.
          ch = s.charAt(pos++);
        } while (ch <= ' ');

        // Units are powers of 1024. Any other character, such as 'b', leaves the value unscaled.
        switch (Character.toLowerCase(ch))
        {
        case 'g':
          return ((1024L * 1024L * 1024L) * v) / div;
        case 'k':
          return (1024L * v) / div;
        case 'm':
          return ((1024L * 1024L) * v) / div;
        default:
          return v / div;
        } // switch

      } // C
    } // B

    // Reached only when s contains no digit at all.
    throw new NumberFormatException("no parseable digits in "+Str.quoted(s));
  }

  static String readLine(BufferedReader rdr)
    throws IOException
  {
    String  s = rdr.readLine();

    // Every line read is logged, including the null at end of input.
    if (_Trace)
      Log.println(Str.quoted(s));

    return s;
  }

  /**
   * Returns the first line whose trimmed text is non-empty and does not fully match ignorePattern.
   * The line comes back untrimmed, or null at end of input. A null pattern skips only blank lines.
   */
  public static String readFirstLine(BufferedReader rdr, Pattern ignorePattern)
    throws IOException
  {
    String  s;

    for (;;)
    {
      if ((s = readLine(rdr)) == null)
        return null;

      String  t = s.trim();

      if (t.length() > 0)
      {
        if (ignorePattern != null)
          if (ignorePattern.matcher(t).matches())
          {
            if (_Trace)
              Log.println("ignoring line: "+Str.quoted(s));

            continue;
          }

        return s;
      }
    }
  }

  /** TIMESTAMP_REGEX
  // Regular expression filter for matching time-stamps.
  */

  public static final String
  TIMESTAMP_REGEX = "^load for five secs:.*|^time source is .*";

  /**
   * matches() needs the whole trimmed line to match, hence the trailing .* in each alternative.
   */
  static final Pattern
  DEFAULT_IGNORE_PATTERN = Pattern.compile(TIMESTAMP_REGEX, Pattern.CASE_INSENSITIVE);

  public static String readFirstLine(BufferedReader rdr)
    throws IOException
  {
    return readFirstLine(rdr, DEFAULT_IGNORE_PATTERN);
  }

  static Table parseTable(Vector titleLineVec, Substringer[] substringers,
                          BufferedReader rdr, ContentHandler contentHandler)
    throws Exception
  {
    contentHandler.startTable();

    Table t = new Table();

    for (int i = 0; i < substringers.length; i++)
    {
      Substringer ss = substringers[i];

      // A column's title joins its slice of every title line with single spaces.
      StringBuffer  sb = new StringBuffer();

      Enumeration   e = titleLineVec.elements();
      for (; e.hasMoreElements();)
      {
        String  titleLine = (String) e.nextElement();

        if (sb.length() > 0)
          sb.append(" ");

        sb.append(ss.work(titleLine).trim());
      }

      String  title = sb.toString();

      ColumnHeader  hdr = new ColumnHeader();
      {
        hdr._title = title;
        // Keys are lower-cased identifiers. Two columns with the same title get the same key, and
        // Row keeps only the last value under that key.
        hdr._key = makeJavaIdentifier(title).toLowerCase();
        hdr._width = ss._p1 - ss._p0;
      }
      t.addColumn(hdr);
    }

    int rowNo = 0;

    // startRow fires before the line is read. The blank line or end of input that ends the table
    // therefore gets a startRow with no endRow.
    for (;; rowNo++)
    {
      contentHandler.startRow(rowNo);

      String line = readLine(rdr);

      // The table ends at the first blank line; nothing after it is read.
      if ((line == null) || (line.trim().length() < 1))
        break;

      Row r = new Row();
      {
        r._table = t;
        r._rowNo = rowNo;
      }

      for (int i = 0; i < substringers.length; i++)
      {
        String        value = substringers[i].work(line).trim();

        ColumnHeader  ch = t.getColumnHeader(i);

        contentHandler.rowElement(ch._key, value);

        r.addElement(ch._key, value);
      }

      contentHandler.endRow(r);

      t._rowVec.addElement(r);
    }

    contentHandler.endTable(t);

    return t;
  }

  /**
   * Title lines run from the first non-ignored line up to a line that starts with '-' after
   * trimming. That line sets the column positions. Returns null when input ends before it.
   */
  public static Table parseFixedWidthTable(BufferedReader rdr, ContentHandler contentHandler)
    throws Exception
  {
    String        s;

    if ((s = readFirstLine(rdr)) != null)
    {
      Vector  titleLineVec = new Vector();

      for (titleLineVec.addElement(s); (s = readLine(rdr)) != null; )
      {
        if (s.trim().startsWith("-"))
          return parseTable(titleLineVec, Substringer.scanSubstringers(s),
                            rdr, contentHandler);

        titleLineVec.addElement(s);
      }
    }

    return null;
  }

  public static Table parseFixedWidthTable(BufferedReader rdr)
    throws Exception
  {
    return parseFixedWidthTable(rdr, new DefaultContentHandler());
  }

  /**
   * Each overload sets only the fields it is given; the rest keep the parser's own values.
   */
  public static Table parseFixedWidthTableWithSimpleHeader(BufferedReader rdr, ContentHandler contentHandler)
    throws Exception
  {
    FixedWidthTableWithSimpleHeaderParser p = new FixedWidthTableWithSimpleHeaderParser();

    p._contentHandler = contentHandler;

    return p.parse(rdr);
  }

  public static Table parseFixedWidthTableWithSimpleHeader(BufferedReader rdr, int minNofSpaces)
    throws Exception
  {
    FixedWidthTableWithSimpleHeaderParser p = new FixedWidthTableWithSimpleHeaderParser();

    p._minNofSpaces = minNofSpaces;

    return p.parse(rdr);
  }

  public static Table parseFixedWidthTableWithSimpleHeader(BufferedReader rdr, int minNofSpaces, Pattern firstLineIgnorePattern)
    throws Exception
  {
    FixedWidthTableWithSimpleHeaderParser p = new FixedWidthTableWithSimpleHeaderParser();

    p._minNofSpaces = minNofSpaces;
    p._firstLineIgnorePattern = firstLineIgnorePattern;

    return p.parse(rdr);
  }

  public static Table parseFixedWidthTableWithSimpleHeader(BufferedReader rdr)
    throws Exception
  {
    return (new FixedWidthTableWithSimpleHeaderParser()).parse(rdr);
  }

  /**
   * Each non-blank line is "title: value", split at the first ':'. A line without ':' gets key
   * "_n", where n is its index within the row. Rows break where rd says, and rd never sees the
   * first line.
   */
  public static Table parseSerializedTable(BufferedReader rdr, ContentHandler contentHandler, RowDetector rd)
    throws Exception
  {
    Hashtable   keyTab = new Hashtable();

    contentHandler.startTable();

    Table t = new Table();

    int     rowNo = 0;

    String  line = readFirstLine(rdr);

    if (line != null)
      for (;; rowNo++)
      {
        contentHandler.startRow(rowNo);

        Row r = new Row();
        {
          r._table = t;
          r._rowNo = rowNo;
        }

        do
        {
          String  title;
          String  key;
          String  val;

          // Blank lines add no element but are still passed to rd. This is how
          // EmptyLineRowDetector sees row breaks.
          if ((line = line.trim()).length() > 0)
          {
            int sep = line.indexOf(':');

            if (sep < 0)
            {
              // Generated title.

              title = "_"+r._elemVec.size();
              key = title;
              val = line;
            }
            else
            {
              title = line.substring(0, sep).trim();
              // The title keeps its original text; only the key is normalised.
              key = makeJavaIdentifier(title).toLowerCase();
              val = line.substring(sep+1).trim();
            }

            contentHandler.rowElement(key, val);

            r.addElement(key, val);

            // If we haven't seen this element before,
            // add it to the current table as a column header.

            if (keyTab.put(key, Boolean.TRUE) == null)
            {
              // One header is added per distinct key across all rows, in first-seen order, with
              // width left at 0.
              ColumnHeader  hdr = new ColumnHeader();
              {
                hdr._title = title;
                hdr._key = key;
              }
              t.addColumn(hdr);
            }
          }

          // Once a line has been read, end of input is the only way out, and the row in progress
          // is always kept.
          if ((line = readLine(rdr)) == null)
          {
            contentHandler.endRow(r);

            t._rowVec.addElement(r);

            contentHandler.endTable(t);

            return t;
          }
        } while (!rd.isFirstRowLine(line));

        contentHandler.endRow(r);

        t._rowVec.addElement(r);
      }

    // Reached only when there was no first line; endTable is not called on this path.
    return t;
  }

  public static Table parseSerializedTable(BufferedReader rdr, RowDetector rd)
    throws Exception
  {
    return parseSerializedTable(rdr, new DefaultContentHandler(), rd);
  }

  public static Table parseSerializedTable(BufferedReader rdr)
    throws Exception
  {
    return parseSerializedTable(rdr, new DefaultContentHandler(), new EmptyLineRowDetector());
  }

  public static void main(String args[])
  {
    try
    {
      int n = args.length;

      // Tracing is switched on for every run. Arguments without a known prefix are ignored.
      _Trace = true;

      for (int i = 0; i < n; i++)
      {
        String  arg = args[i];

        if (arg.startsWith("serialized:"))
        {
          String  fn = arg.substring(arg.indexOf(':')+1);

          BufferedReader rdr = new BufferedReader(new FileReader(fn));
          try
          {
          Table t = parseSerializedTable(
          rdr,
          new DefaultContentHandler() {
            public void endRow(Row r)
            {
              System.out.println("r = "+r.toString());
            }
          },
          new EmptyLineRowDetector());

          System.out.println(t.toAscii());
          }
          finally
          {
            rdr.close();
          }
        }
        else
        if (arg.startsWith("simple:"))
        {
          String  fn = arg.substring(arg.indexOf(':')+1);

          BufferedReader rdr = new BufferedReader(new FileReader(fn));
          try
          {
          Table t = parseFixedWidthTableWithSimpleHeader(
          rdr, new DefaultContentHandler());

          System.out.println(t.toAscii());
          }
          finally
          {
            rdr.close();
          }
        }
        else
        if (arg.startsWith("fixed:"))
        {
          String  fn = arg.substring(arg.indexOf(':')+1);

          BufferedReader rdr = new BufferedReader(new FileReader(fn));
          try
          {
          Table t = parseFixedWidthTable(rdr);

          System.out.println(t.toAscii());
          }
          finally
          {
            rdr.close();
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.exit(1);
    }
  }
}

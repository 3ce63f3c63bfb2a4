/*
 * Cuts fixed-width text lines into column slices by character position. Each Substringer holds one
 * column's start (inclusive) and end (exclusive). The scanSubstringers methods build these from a
 * separator line: each run of non-space characters starts a column, and each column is widened to
 * reach the next one's start. The last column is left open-ended so that it takes the rest of any
 * longer line. Scope.parseTable then applies the same slices to every title line and data line.
 */
package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Str;

import java.util.Vector;

/** Substringer
// Defines a simple interface to substring portions
// of a given String based on column-position.
*/

public class Substringer
{
  int _p0;
  /**
   * Exclusive end; the last slice of a scan gets Integer.MAX_VALUE.
   */
  int _p1;

  Substringer(int start, int end)
  {
    _p0 = start;
    _p1 = end;
  }

  /**
   * Clips to the length of s instead of throwing, so short rows give an empty or shorter value;
   * for example, (4,8) on "abcdef" gives "ef".
   */
  String work(String s)
  {
    int len = s.length();

    if (_p0 >= len)
      return "";

    if (_p1 >= len)
      return s.substring(_p0);

    return s.substring(_p0, _p1);
  }

  public String toString()
  {
    return "(" + _p0 + "," + _p1 + ")";
  }

  /**
   * Example: "--- --" gives the slices (0,4) and (4,MAX). The space between columns therefore
   * belongs to the left column, and Scope derives a width of 4 for the first column.
   */
  static Substringer[] scanSubstringers(String sepLine)
  {
    Vector        substringerVec = new Vector();
    Substringer   ss = null;

    for (int i = 0, n = sepLine.length(); i < n;)
    {
      // Skip any initial white space.

      if (sepLine.charAt(i) != ' ')
      {
        int  start = i++;

        // Scan to the end of this substringer.

        for (; i < n; i++)
          if (sepLine.charAt(i) == ' ')
          {
            // This indicates the end of this substringer.

            if (ss != null)
              ss._p1 = start;

            // Once the next run starts, the previous slice is stretched to that run's start.
            ss = new Substringer(start, i);

            substringerVec.addElement(ss);
            break;
          }

        // The run reached the end of the line, so no later run will extend this slice and ss is
        // not updated.
        if (i >= n)
        {
          if (ss != null)
            ss._p1 = start;

          substringerVec.addElement(new Substringer(start, i));

          break;
        }
      }
      else
        i++;
    }

    Substringer[] substringers = new Substringer[substringerVec.size()];

    substringerVec.copyInto(substringers);

    if (substringers.length > 0)
      substringers[substringers.length-1]._p1 = Integer.MAX_VALUE;

    return substringers;
  }

  /**
   * A run ends only at its minNofSpaces-th consecutive space, so a value of 0 or 1 behaves like
   * the plain scan. Example with a value of 2: "ab c  d" gives (0,6) and (6,MAX).
   */
  static Substringer[] scanSubstringers(String sepLine, int minNofSpaces)
  {
    Vector        substringerVec = new Vector();
    Substringer   ss = null;

    for (int i = 0, n = sepLine.length(); i < n;)
    {
      // Skip any initial white space.

      if (sepLine.charAt(i) != ' ')
      {
        int spaceCount = minNofSpaces;
        int start = i++;

        // Scan to the end of this substringer; runs of fewer
        // than minNofSpaces spaces are part of it.

        for (; i < n; i++)
        {
          if (sepLine.charAt(i) == ' ')
          {
            if (--spaceCount <= 0)
            {
              // This indicates the end of this substringer.

              if (ss != null)
                ss._p1 = start;

              ss = new Substringer(start, i);

              substringerVec.addElement(ss);
              break;
            }
          }
          else
            spaceCount = minNofSpaces;
        }

        if (i >= n)
        {
          if (ss != null)
            ss._p1 = start;

          substringerVec.addElement(new Substringer(start, i));

          break;
        }
      }
      else
        i++;
    }

    Substringer[] substringers = new Substringer[substringerVec.size()];

    substringerVec.copyInto(substringers);

    if (substringers.length > 0)
      substringers[substringers.length-1]._p1 = Integer.MAX_VALUE;

    return substringers;
  }

  public static void main(String args[])
  {
    try
    {
      // Prints the slices of each argument for every minNofSpaces value from 0 to 3.
      for (int minNofSpaces = 0; minNofSpaces < 4; minNofSpaces++)
      {
        for (int i = 0; i < args.length; i++)
        {
          String  arg = args[i];

          System.out.println(minNofSpaces+": "+Str.quoted(arg));

          Substringer[] ss = Substringer.scanSubstringers(arg, minNofSpaces);

          for (int j = 0; j < ss.length; j++)
            System.out.println("   "+Str.lb(ss[j].toString(),14)+" "+Str.quoted(ss[j].work(arg)));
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

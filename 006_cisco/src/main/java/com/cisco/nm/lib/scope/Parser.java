package com.cisco.nm.lib.scope;

import com.cisco.nm.util.Str;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Parser
// Parser is the base abstract class for concrete Scope parsers.
*/

public abstract class Parser
{
  /** Parses data found in istream on behalf of the information
  // callback in the ContentHandler cb.
  */

  public void parse(InputStream istream, ContentHandler cb)
    throws Exception
  {
    // Decodes with the platform default charset.
    BufferedReader  rdr = new BufferedReader(new InputStreamReader(istream));

    try
    {
      // Do the actual parsing.

      parse(rdr, cb);

      // Flush the input stream.

      while (rdr.readLine() != null)
        ;
    }
    finally
    {
      // Input the concrete parser left unread is drained first. Closing rdr also closes istream.
      rdr.close();
    }
  }

  /** Parses data found in rdr on behalf of the information
  // callback in the ContentHandler cb.
  */

  protected abstract void parse(BufferedReader rdr, ContentHandler cb)
    throws Exception;

  /**
   * Exits with status 0 even when reached after a failure.
   */
  private static void usageHalt()
  {
    System.out.println("usage: Parser [ <concrete-parser-classname>:<parse-data-file> ]...");
    System.exit(0);
  }

  /** main.
  // Simple (command line) test / example application.
  */

  public static void main(String args[])
  {
    if (args.length < 1)
      usageHalt();

    try
    {
      // Each argument has the form classname:datafile. It is split at the first ':', so the file
      // name may itself contain colons.
      for (int i = 0; i < args.length; i++)
      {
        String  argStr = args[i];

        int sep = argStr.indexOf(':');
        if (sep < 0)
          usageHalt();

        String  pname = argStr.substring(0, sep);
        String  dname = argStr.substring(sep+1);
        Class   cl = Class.forName(pname);
        // The class must be a Parser subclass with a public no-argument constructor. Otherwise the
        // exception is caught below and usage is printed.
        Parser  parser = (Parser) cl.newInstance();

        System.out.println("parsing "+dname+" using "+pname);

        parser.parse(new FileInputStream(dname), new DefaultContentHandler()
          {
            public void endRow(Row r)
            {
              System.out.println("row: "+r);
            }

            public void rowElement(String key, String val)
            {
              System.out.println(key+"="+Str.quoted(val));
            }
          });
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      usageHalt();
    }
  }
}

package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.util.XMLSupport;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parser handler for the contents of one dependency element. It collects the url children as URLs
 * and can write them back out as a version file fragment.
 */
class Dependency implements Handler, VersionXml {
  private Package container;
  private List /*of URL */ dependencies; /* lazy creation on first entry */
  private CharString currElem;

  /** 
   * Constructor.
   * @param container  the enclosing Package
   */
  Dependency(Package container) {
    this.container = container;
  }

  /** 
   * Allow access to the Dependency's enclosing Package.
   * @return the container 
   */
  public Package getContainer() {
    return container;
  }

  /** 
   * Allows access to all dependencies that a given Archive has.
   * @return the list of dependency URLs, or null if there are none
   */
  List getDependencies() {
    // Null, not an empty list, until at least one well-formed URL has been parsed, so callers must
    // check before iterating.
    return dependencies;
  }

  /** 
   * Handle first callback from the Parser, and report a problem.
   * This Dependency should have already been parsed by its calling Parser.
   *
   * @param parser  the parser
   * @throws ParseException in case of a ParseException
   */
  public void startDocument(Parser parser) throws ParseException {
    // This handler only takes over partway through a document, so a start-of-document callback
    // here means the parser is in the wrong state.
    throw new ParseException(parser, "Unexpected start-of-document");
  }
  
  /** 
   * Handle a start element from the Parser.
   * 
   * @param parser  the parser
   * @param element  the element
   * @return the handler
   * @throws ParseException in case of a ParseException
   */
  public CharString startElement(Parser parser, CharString element)
    throws ParseException {
    // Reset on every element so that data under any other tag is never stored as a URL. currElem
    // only ever holds null or the URL constant itself, which is why elementData compares it by
    // identity.
    currElem = null;
    if (element.equals(URL)) {
      currElem = URL;
    }
    return currElem;
  }

  /** 
   * Handles an element data from the Parser.
   *
   * @param parser  the parser
   * @param data  the data
   * @throws ParseException in case of a ParseException
   */
  public void elementData(Parser parser, CharString data)
    throws ParseException 
  {
    if (BootDebug.getDebug() > 8)
      BootDebug.logln(" Dependency elementData() --> " + currElem + " = " +
          data);

    // If we're a known element that has a value
    if (currElem == URL) {
      String value = data.toString();
      // A malformed value is logged and dropped, and the rest of the parse carries on.
      try {
        // Add this URL to the list
        URL newUrl = new URL(value);
        // The list is created on the first good URL, which keeps getDependencies returning null
        // when there were none.
        if (dependencies == null)
          dependencies = new ArrayList(); // in case its not provided 
        dependencies.add(newUrl);
      } catch (MalformedURLException ex) {
        // Ignore malformed URLs
        BootDebug.logln("Bad URL in dependency .. ignored (" + value + ")");
      }
    }
  }

  /** 
   * Ignore any unknown tags, and report it if "debug" is on.
   *
   * @param parser  the parser
   * @param data  the data
   * @throws ParseException in case of a ParseException
   */
  public void ignoredData(Parser parser, CharString data)
    throws ParseException {
    if (BootDebug.getDebug() > 0) {
      BootDebug.logln("Dependency : Unexpected ignored data:" + data);
    }
  }

  /** 
   * Handle an end element. Pop off the handler stack if this is the
   * end of our <dependency> element.
   *
   * @param parser  the parser
   * @param element  the element
   * @throws ParseException in case of a ParseException
   */
  public void endElement(Parser parser, CharString element)
     throws ParseException 
  {
    // The end tags of nested url elements are ignored. Only the closing dependency tag hands
    // control back to the previous handler.
    if (element.equals(DEPENDENCY)) {
      parser.popHandler();
    }
  }

  /** 
   * Handles the last callback from the Parser, and reports a problem.
   *
   * @param parser  the parser
   * @throws ParseException in case of a ParseException
   */
  public void endDocument(Parser parser) throws ParseException {
    throw new ParseException(parser, "Unexpected end-of-document");
  }

  /** 
   * Generate the version file fragment for this dependency
   *
   * This method is an API point for generating the Version File based
   * on the internal (parsed) data of this Dependency.
   *
   * @param out the String into which to insert the version file
   */
  public void generateVersionFile(StringBuffer out)
  {
    // Each call wraps the caller's buffer in a new generator, so output is appended to whatever
    // the buffer already holds.
    DependencyXMLSupport support = new DependencyXMLSupport(out);
    support.generateVersionFile();
  }
  
  /**
   *
   * DependencyXMLSupport - class to support version file generation for
   *                       a Dependency data element.
   *
   */
  private class DependencyXMLSupport extends XMLSupport {

    /**
     * Constructor for this generator instance.
     */
    public DependencyXMLSupport(StringBuffer out)
    {
      super(out);
    }
    
    /**
     * Generate the version file fragment for this dependency
     *
     * This method is an API point for generating the Version File based
     * on the internal (parsed) data of this Dependency.
     *
     */
    public void generateVersionFile()
    {
      // The increment before the children and the decrement after them must stay paired.
      generatePrologue(out);
      increment();

      // With no dependencies the output is a dependency element with no children.
      if (dependencies != null) {
        Iterator iter = dependencies.iterator();
        while (iter.hasNext()) {
          URL depUrl = (URL) iter.next();
          genTag(VersionXml.URL, depUrl);
        }
      }

      decrement();
      generateEpilogue(out);
    }

    /**
     * Generate the prologue of a version file element for this Dependency.
     *
     * @param out the StringBuffer into which to generate the partial
     *            version file
     */
    private void generatePrologue(StringBuffer out)
    {
      genStartTag(VersionXml.DEPENDENCY);
    }

    /**
     * Generate the epilogue of a version file element for this Dependency
     *
     * @param out the StringBuffer into which to generate the partial
     *            version file
     */
    private void generateEpilogue(StringBuffer out)
    {
      genEndTag(VersionXml.DEPENDENCY);
    }

  } // END: DependencyXMLSupport class

  /**
   * toString for debug output
   */
  public String toString() {
    // For example, two URLs a and b give "Dependency(a, b)", and no URLs give "Dependency()".
    StringBuffer sb = new StringBuffer();
    sb.append("Dependency(");
    if (dependencies != null) {
      for (Iterator it = dependencies.iterator(); it.hasNext(); ) {
        URL value = (URL) it.next();
        sb.append(value);
        if (it.hasNext()) sb.append(", ");
      }
    }
    sb.append(")");
    return sb.toString();
  }

}

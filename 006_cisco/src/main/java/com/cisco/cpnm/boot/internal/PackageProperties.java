/*
 * Collects the name and value pairs inside a properties element while pushed as the parser's
 * handler, and writes them back as XML. startElement marks a property, name or value element,
 * elementData stores the name or value text, each closing property tag puts the pair into the map,
 * and the closing properties tag pops the handler. The map is created at the first property
 * element and shared with the owning Package through getProperties.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.internal.util.XMLSupport;
import com.cisco.cpnm.boot.internal.xmllite.CharString;
import com.cisco.cpnm.boot.internal.xmllite.Handler;
import com.cisco.cpnm.boot.internal.xmllite.ParseException;
import com.cisco.cpnm.boot.internal.xmllite.Parser;

import java.util.HashMap;
import java.util.Iterator;

/**
 * VersionFile Package Properties
 * 
 *
 */
class PackageProperties 
    implements Handler,VersionXml
{
    private Package      container;
    /**
     * Null until the first property element, so the owning Package reports no properties in that
     * case.
     */
    private HashMap      properties;
    private CharString   currElem;
    private String       name;
    private String       value;
   
    PackageProperties(Package container)
    {
	this.container = container;
    }

    /** get ref to parent Package */
    public Package getContainer() { return container; }
    HashMap getProperties() { return properties; }

    // =======================================================================
    // Implements Handler

    public void startDocument(Parser parser)
        throws ParseException
    {
        throw new ParseException(parser, "Unexpected start-of-document");
    }


    public CharString startElement(Parser parser, CharString element) throws ParseException
    {

       
        element.toString(); 
        // Reset so that text in unrecognised elements is not stored as a name or value.
        currElem = null;
        if ( element.equals(PROPERTY))  
        {
            // Created lazily here. A properties element with no property children leaves the map
            // null.
            if ( properties == null )
                properties = new HashMap();
            currElem = PROPERTY;
        }
        else
            if ( element.equals(NAME))  
                currElem = NAME;
            else
                if ( element.equals(VALUE))  
                    currElem = VALUE;
        return currElem;
    }

    public void elementData(Parser parser, CharString data)
        throws ParseException
    {
        if (BootDebug.getDebug() > 8) 
            BootDebug.logln(" Properties elementData() --> "+currElem+" = "+data);
   
        // Any text directly inside a property element is ignored. Only name and value text is
        // kept.
        if ( currElem != PROPERTY ) {
            if ( currElem == NAME )
                name =  data.toString();
            else
                if ( currElem == VALUE )
                    this.value = data.toString();
        }
    }

    public void ignoredData(Parser parser, CharString data)
        throws ParseException
    {
        if ( BootDebug.getDebug() > 0 )
            BootDebug.logln("CatalogFile : Unexpected ignored data:"+data);
    }

    public void endElement(Parser parser, CharString element)
        throws ParseException
    {
        element.toString(); 
        // Closing properties returns control to the previous handler. Closing property stores the
        // last seen name and value, and a repeated name replaces the earlier value.
        if ( element.equals(PROPERTIES))
            parser.popHandler();
        else
            if ( element.equals(PROPERTY))
                properties.put(name,this.value);
    }

    public void endDocument(Parser parser)
        throws ParseException
    {
        throw new ParseException(parser, "Unexpected end-of-document");
    }

    // =======================================================================
    // Class Specific Methods

    /**
     * Writes the properties section into out, one property element per name. Nothing is written
     * before the first property element, which reads back the same.
     */
    void generateVersionFile(StringBuffer out)
    {
        if (properties != null)
            new PropertiesXMLSupport(out).generateVersionFile();
    }

    private class PropertiesXMLSupport extends XMLSupport
    {
        PropertiesXMLSupport(StringBuffer out)
        {
            super(out);
        }

        void generateVersionFile()
        {
            genStartTag(PROPERTIES);
            increment();
            // Written in HashMap key order, so the output order may differ from the parsed
            // document order.
            Iterator it = properties.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                genStartTag(PROPERTY);
                increment();
                genTag(NAME, key);
                genTag(VALUE, properties.get(key));
                decrement();
                genEndTag(PROPERTY);
            }
            decrement();
            genEndTag(PROPERTIES);
        }
    }

    public String toString()
    {
        // Gives, for example, "PackageProperties((a,1), (b,2))", or "PackageProperties()" when
        // there is no map.
        StringBuffer sb = new StringBuffer();
        sb.append("PackageProperties(");
        // the map stays null until the first property element
        if (properties != null) {
        Iterator it = properties.keySet().iterator();
        while (it.hasNext())
            {
                String key = (String)it.next();
                sb.append("(");
                sb.append(key);
                sb.append(",");
                sb.append(properties.get(key)); 
                sb.append(")");
                if (it.hasNext()) sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Exposes setters for fields inherited from Sgz so other code can set them directly on an
 * instance.
 */
package com.cisco.nm.tools.sgz.v2x;

import java.io.File;
import java.util.Vector;

public class SgzWrapper extends Sgz
{
    public void setCurrentWorkingDirectory(File file)
    {
        _CurrentWorkingDirectory = file;
    }

    public void setSgzName(String name)
    {
        _SgzName = name;
    }

    public void setSign( boolean value )
    {
        _SignOpt = value;
    }

    public void inpArgVecAdd( String arg )
    {
        // The vector is created on the first add; clearInpArgVec sets it back to null, so the next
        // add starts a new one.
        if( _InpArgVec == null ) _InpArgVec = new Vector();
        _InpArgVec.addElement(arg);
    }

    public void clearInpArgVec()
    {
        _InpArgVec = null;
    }

}

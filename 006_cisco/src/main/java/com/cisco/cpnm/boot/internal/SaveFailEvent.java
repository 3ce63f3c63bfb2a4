/*
 * Boot event reporting SAVE_FAIL with no subcode; its string form is the class name followed by a
 * fixed 1 in brackets.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;

public class SaveFailEvent implements BootEvent
{

    public int eventCode()
    {
        return SAVE_FAIL;
    }

    public int eventSubCode()
    {
        return NO_SUBCODE_INDICATED;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("SaveFailEvent[");
        sb.append(1);
        sb.append("]");
        return sb.toString();
    }
}

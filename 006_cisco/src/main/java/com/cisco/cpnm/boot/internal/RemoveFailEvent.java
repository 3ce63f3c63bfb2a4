/*
 * Boot event reporting REMOVE_FAIL with no subcode; its string form is the class name followed by
 * a fixed 1 in brackets.
 */
package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;

public class RemoveFailEvent implements BootEvent
{
    public int eventCode()
    {
        return REMOVE_FAIL;
    }

    public int eventSubCode()
    {
        return NO_SUBCODE_INDICATED;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("RemoveFailEvent[");
        sb.append(1);
        sb.append("]");
        return sb.toString();
    }
}

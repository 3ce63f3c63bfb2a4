package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;

public class RemoveCompleteEvent implements BootEvent
{
    public int eventCode()
    {
        return 3;
    }

    public int eventSubCode()
    {
        return 0;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("RemoveCompleteEvent[");
        sb.append(1);
        sb.append("]");
        return sb.toString();
    }
}

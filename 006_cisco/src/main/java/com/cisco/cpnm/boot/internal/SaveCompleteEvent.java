package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.BootEvent;

public class SaveCompleteEvent implements BootEvent
{
    public int eventCode()
    {
        return 1;
    }

    public int eventSubCode()
    {
        return 0;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("SaveCompleteEvent[");
        sb.append(1);
        sb.append("]");
        return sb.toString();
    }
}

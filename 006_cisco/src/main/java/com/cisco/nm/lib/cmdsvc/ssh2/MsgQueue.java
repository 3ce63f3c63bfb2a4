/*
 * Holds messages in arrival order, with every method locked on the queue. Besides FIFO enqueue and
 * dequeue, callers can find the first message of a given type with indexOf and remove it out of
 * order with pull. They can also take or copy the whole contents at once.
 */
package com.cisco.nm.lib.cmdsvc.ssh2;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * FIFO queue of messages; all access is synchronized on the queue.
 */
class MsgQueue
{
    private LinkedList          _msgs = new LinkedList();

    private LogWrapper          log                 = LogWrapper.instance ( this );

    
    synchronized void enqueue ( Msg msg ) { _msgs.add(msg); }
    
    /**
     * Returns null instead of throwing when the queue is empty.
     */
    synchronized Msg dequeue()
    {
        int size = _msgs.size();
        if ( size == 0 )
            return null;
        Object o = _msgs.removeFirst();
        return (Msg)o;
    }
    
    synchronized Msg peek()
    {
        if ( _msgs.size() == 0 )
            return null;
        Object o = _msgs.getFirst();
        return (Msg) o;
    }

    
    /**
     * An empty queue gives null here, while peekAll gives an empty array. Otherwise the array
     * holds the messages oldest first, and the queue is left empty.
     */
    synchronized Msg[] dequeueAll()
    {
        if ( _msgs.size() == 0 )
            return null;
        Object[] objs = _msgs.toArray();
        int len = objs.length;
        Msg[] msgs = new Msg[len];
        for ( int i=0; i < len; i++ )
            msgs[i] = (Msg)objs[i];
        _msgs.clear();
        return msgs;
    }
    
    synchronized int size()         { return _msgs.size(); }
    
    synchronized boolean isEmpty()
    {
        if ( size() == 0 ) return true;
        return false;
    }
    
    /**
     * The type is compared by reference. For a queue of [DATA, EOF, EOF], a search for EOF gives
     * 1, and a search for a type with no match gives -1.
     */
    synchronized int indexOf ( MsgType type )
    {
        Iterator it = _msgs.iterator();
        while ( it.hasNext() ) {
            Msg m = (Msg)it.next();
            if ( m._type == type )
                return _msgs.indexOf(m);
        }
        return -1;
    }

    
    /**
     * An index outside the list makes LinkedList.remove throw IndexOutOfBoundsException. The queue
     * may change between a separate indexOf call and this one, because each call takes the lock on
     * its own.
     */
    synchronized Msg pull ( int idx )
    {
        Object o = _msgs.remove(idx);
        return (Msg)o;
    }
    
    synchronized Msg[] peekAll()
    {
        Object[] objs = _msgs.toArray();
        int len = objs.length;
        Msg[] msgs = new Msg[len];
        for ( int i=0; i < len; i++ )
            msgs[i] = (Msg)objs[i];
        return msgs;
    }

}

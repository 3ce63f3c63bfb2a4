package com.cisco.cpnm.boot.internal;

import com.cisco.cpnm.boot.external.DynamicDiscoveryListener;
import com.cisco.cpnm.boot.external.DynamicDiscoverySystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class holds information on what Members are advertised by the
 * running Members in the drop.
 * This allows Members being installed to be told which Members in the
 * drop can provide them services based on what interface the installing
 * Members support.
 *
 */
public class DynamicDiscoveryDb implements DynamicDiscoverySystem {
  /**
   * Maps an interface name to an ArrayList of implementation names, kept in discovery order and
   * without duplicates.
   */
  private Map /* or String-> implementors, List */  implementationMap
       = new HashMap();
  /**
   * Maps an interface name to a LinkedList of listeners, without duplicates.
   */
  private Map /* or String-> listeners, List */ listenerMap
       = new HashMap();


  /**
   * This method adds an implementation candidate for each of the given
   * interfaces to the DB, if that implementation is not already
   * present.
   * (That is, if the combination of intfName/implName is not present.)
   *
   * @param intfNames  interface names
   * @param implName  implemenation name
   */
  synchronized void addDiscovered(ArrayList /* of Strings */ intfNames,
                                                      String implName) {
    // Each interface gets implName appended at most once, and its listeners are told only about
    // that one new entry.
    Iterator it = intfNames.iterator();
    while (it.hasNext()) {
      String intfName = (String) it.next();

      // Create the list, as appropriate
      List implementations = (List) implementationMap.get(intfName);
      if (implementations == null) {
        implementations = new ArrayList();
        implementationMap.put(intfName, implementations);
      }
      
      // If already there, ignore ...
      if (implementations.contains(implName)) {
        continue;
      }
      implementations.add(implName);
      // start is the index of the entry just appended. For example, a list growing from 2 to 3
      // entries gives start 2, so the sublist holds only the new name.
      notify (intfName, implementations, implementations.size() - 1);
    }
  }
  
  /**
   * This method removes an implementation candidate for each of the
   * given interfaces from the DB, if that implementation is present.
   *
   * @param intfNames  interface names
   * @param implName  implemenation name
   */
  synchronized void removeDiscovered(ArrayList /* of Strings */ intfNames,
                                                         String implName) {

    // Removals are never reported to listeners, and a list that becomes empty stays in the map.
    Iterator it = intfNames.iterator();
    while (it.hasNext()) {
      String intfName = (String) it.next();
      List implementations = (List) implementationMap.get(intfName);
      if (implementations != null) {
        // Remove the implementation from this list
        implementations.remove(implName);
      }
    }
    // Don't actually notify any listeners of this removal....
  }

  private synchronized void notify (	String intfName, List implementations, int start) {
    List listeners = (List) listenerMap.get(intfName);
    if (listeners == null) {
      return;
    }
    // Listeners get a copy of the new entries, which later additions leave alone.
    List subList = new ArrayList(implementations.subList(start, implementations.size()));
    // We are obliged to make this list unmodifable.
    List unModList = Collections.unmodifiableList(subList);
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      DynamicDiscoveryListener listener
           = (DynamicDiscoveryListener) iter.next();
      // Listeners are called while this object's lock is held.
      listener.discovered(intfName, unModList);
    }
  }

  private synchronized void notify (DynamicDiscoveryListener listener, 
                                    String interfaceName) {
    List implementations = (List) implementationMap.get(interfaceName);
    if (implementations == null) {
      return;
    }
    // A newly added listener is given the whole current list, not only the latest entries.
    List unModList = Collections.unmodifiableList(new ArrayList(implementations));
    listener.discovered(interfaceName, unModList);
  }

  /**
   * Returns the list of discovered implementations of the given interface.
   * If nothing was discovered for the interface, or if a null reference
   * was passed in, null is returned.
   *
   * @param interfaceClass Class of the interface being queried
   * @return List of implementation classes
   */
  public synchronized List getDiscovered(Class interfaceClass) {
    if (interfaceClass == null) {
      return null;
    }
    String interfaceName = interfaceClass.getName();
    // Returns a copy of the stored list, so later additions are not seen by the caller.
    List implementations = (List) implementationMap.get (interfaceName);
    return (implementations == null) ? null : new ArrayList(implementations);
  }

  /**
   * Attaches a listener to notify when the discovered list changes.
   * The listener is immediately called through {@link
   * DynamicDiscoveryListener#discovered(String, java.util.List)}
   * with the current list, if there is one.
   * This method does nothing if passed a null interfaceClass/listener.
   *
   * @param listener DynamicDiscoveryListener to be notified.
   * @param interfaceClass Class of the desired interface.
   */
  public synchronized void addListener (DynamicDiscoveryListener listener,
					Class interfaceClass) {
    if ((interfaceClass == null) || (listener == null)) {
      return;
    }

    String interfaceName = interfaceClass.getName();
    List listeners = (List) listenerMap.get(interfaceName);
    if (listeners == null) {
        listeners = new LinkedList();
        listenerMap.put(interfaceName, listeners);
    }
    
    // A listener already registered for this interface is neither added again nor notified again.
    if (listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
    notify(listener, interfaceName);
  }

  /**
   * Removes a listener.
   * @param listener DynamicDiscoveryListener to be removed.
   * @param interfaceClass Class of the interface it listens to.
   */
  public synchronized void removeListener (DynamicDiscoveryListener listener,
					   Class interfaceClass) {
    if ((interfaceClass == null) || (listener == null)) {
      return;
    }

    String interfaceName = interfaceClass.getName();
    List listeners = (List) listenerMap.get(interfaceName);
    if (listeners == null) {
      return;
    }

    // The listener list stays in the map even when it becomes empty.
    listeners.remove(listener);
  }

}

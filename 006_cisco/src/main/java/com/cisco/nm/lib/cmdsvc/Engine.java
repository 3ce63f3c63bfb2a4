/*
 * Routes each operation to a session context. A connect op first registers a new context, then
 * every op is looked up by its id and either peeked or invoked. Contexts sit in a map keyed by the
 * id as a string. Session objects are shared between contexts whose InitData are equal, so one
 * connection can serve several contexts, and a context built from a parent id is made from the
 * parent's context.
 */
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.lib.cmdsvc.common.LogWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**  
 *  Sessions are stored in a map keyed by their InitData.
 *  Each SessionContext has an id, used as the key to the context map.
 */
class Engine {
	Map _contextMap = Collections.synchronizedMap(new HashMap());

	Map _sessionMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Ids are pre-incremented, so they start at 1 and 0 can mean "no parent" in createContext.
	 */
	int scCounter = 0;
	LogWrapper log = LogWrapper.instance(this);

	synchronized Response process(Op op) throws CmdSvcException {
		if (Env._trace) log.trace("In process()");

        if( op instanceof OpConnect  ) {
			createContext((OpConnect) op);
		} 
		// For a connect, createContext has just written the new id into op._id, so this lookup
		// finds the fresh context.
		SessionContext sc = getContext(op._id);
		if (op instanceof OpPeek) {
			return new Response(sc.peek());
		}
		else {
			return sc.invoke(op);
		}
	}
	
	private synchronized SessionContext getContext(int id) 
	        throws CmdSvcException{
		if (Env._trace) log.trace("In getContext()");

		String key = String.valueOf(id);
		if (_contextMap.containsKey(key)) {
			if (Env._dbg){ 
			    log.debug(new StringBuffer("SessionContext(").
			        append(key).append(") found").toString()); 
			}
			return (SessionContext)_contextMap.get(key);
		} else {
			throw new CmdSvcException(new StringBuffer(
				"No SessionContext found for CmdSvc context ").
				append(key).toString());
		}
	}

	private synchronized SessionContext createContext(OpConnect op) throws CmdSvcException {
		if (Env._trace) log.trace("In createContext()");

		int id = ++scCounter;
        op._id = id;
		if (op._parentId != 0) {
			SessionContext context = 
				new SessionContext(id, getContext(op._parentId));
			_contextMap.put(String.valueOf(id), context);
			return context;
		}

		InitData idata = op._initdata;
		Set set = _sessionMap.keySet();
		Iterator iter = set.iterator();
		Session session = null;

		//Check for previously initialized Session(Connection) object
		while (iter.hasNext() && session == null) {
			InitData tmpidata = (InitData)iter.next();
			if (tmpidata.equals(idata)) {
				if (Env._dbg) {
					log.debug("Found a previously initialized Session");
				}
				session = (Session)_sessionMap.get(tmpidata);
			}
		}
	   
		//If no Session object found, create one
		if (session == null) {
			// createSession throws for any protocol other than SSH1, SSH2 and TELNET, after the id
			// counter has already advanced but before either map is changed.
			session = createSession(idata._protocol);
			_sessionMap.put(idata, session);
		}

		//Create a new SessionContext object
		if (Env._dbg){ 
		    log.debug(new StringBuffer("Creating a new SessionContext(").
		        append(id).append(")").toString());
		}
		SessionContext context = new SessionContext(id, session, op._initdata);

		//Register the context
		_contextMap.put(String.valueOf(id), context);
		return context;
	}

	private static Session createSession(Protocol protocol)
		throws CmdSvcException {

		if (protocol == Protocol.SSH1) {
			return new SSHSession();
		} else if (protocol == Protocol.SSH2) {
			return new SSH2Session();
		} else if (protocol == Protocol.TELNET) {
			return new TelnetSession();
		}

		throw new CmdSvcException(new StringBuffer(
			"Unknown protocol: ").append(protocol).toString());
	}
}

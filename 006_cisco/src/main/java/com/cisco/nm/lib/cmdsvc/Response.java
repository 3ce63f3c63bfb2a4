package com.cisco.nm.lib.cmdsvc;

import java.io.Serializable;

/** Container Object into which the cmdsvc places the response from
 *  a command and returns the object to the user.
 */
public class Response implements Serializable {

    /** The response contains a String if only one command is sent.
     *  Otherwise, the response object has a Response array with one
     *  element for each command send.
     */
    public String data = null;

    public Op _op = null;
    int _id;

    /**
     * Filled only for multi-command results. data then stays null.
     */
    Response[] _responses;

    /** Exception
     */
    CmdSvcException _ex = null;

    /**
     * op must be non-null, since its id is copied here.
     */
    Response(String data, Op op) {
	    this.data = data;
	    this._op = op;
	    this._id = _op._id;
    }
    
    Response(Op op) {
    	this("", op);
    }
    
    /**
     * Leaves _op null and _id at 0. OpQuickSend uses this for per-command entries.
     */
    public Response(String data) {    
    	this.data = data;
    }
    	
    	
    Response(Response[] responses, Op op) {
	_op = op;
	_id = _op._id;
	_responses = responses;
    }
    
    Response() {}
    
}

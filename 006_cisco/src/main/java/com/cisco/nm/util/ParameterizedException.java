package com.cisco.nm.util;

import java.text.MessageFormat;

/**
   The parameterized exception is an exception that allows for a 
   parameterized string to be created as the exception message 
   (see java.text.MessageFormat for more details). 
   Also provides access to the parameterized message and 
   the substitution parameters. 
*/
public class ParameterizedException extends CompoundException
{
	/**
	 * Kept apart from the superclass message so that getMessage can format it. It stays null when
	 * built from a nested exception.
	 */
	private String _baseMsg;
	private Object[] _args;
	
	/**
	   This no-arg constructor is present as a convenience to sub-classers
	*/
	public ParameterizedException()
	{
		// empty
	}
	
	/**
	   Constructs this ParameterizedException with the given base message. 
	   
	   @param msg    The base message that is used to construct the parameterized exception message 
	                 (see java.text.MessageFormat for information on how to construct the 
	                 base message). Passing <code>null</code> as this string causes the 
	                 <a href="#getMessage()">getMessage()</a> method to return the message of its 
	                 nested exception, which may also be <code>null</code>.
	*/
	public ParameterizedException(String msg)
	{
		super(msg);
		_baseMsg = msg;
	}
	
	/**
	   Creates a ParameterizedException using the nested ex as the nested exception... 
	   @param ex      A nested exception that is associated with this ParameterizedException
	*/
	public ParameterizedException(Exception ex)
	{
		// Leaves _baseMsg null, so getMessage falls back to super.getMessage().
		super(ex);
	}
	
	/**
	   Sets the arguments for the base message.
	   @param args    An array objects that will be used to construct the parameterized 
	                  string during the <a href="#getMessage()">getMessage()</a> method 
	                  call.
	
	*/
	public ParameterizedException setArgs(Object[] args)
	{
		// Stores the caller's array itself, so later changes to it show up in getMessage. Returns
		// this so a call can follow the constructor inside a throw.
		_args = args;
		return this;
	}
	
	/** Convenience function for setting the exception argument array.
	 * 
	 * @param a1 an Object that will be used to construct the parameterized string during the getMessage() method call
	 * 
	 */
	public ParameterizedException setArgs(Object a1)
	{
		return setArgs(new Object[] { a1 });
	}
	
	/** Convenience function for setting the exception argument array.
	 */        
	public ParameterizedException setArgs(Object a1, Object a2)
	{
		return setArgs(new Object[] { a1, a2 });
	}
	
	/** Convenience function for setting the exception argument array.
	 */        
	public ParameterizedException setArgs(Object a1, Object a2, Object a3)
	{
		return setArgs(new Object[] { a1, a2, a3 });
	}
	
	/**
	   Gets the message (and performs the string argument substitution if <a href="#setArgs(java.lang.Object[])">arguments</a> have 
	   been set on the ParameterizedException class instance). 
	   
	   @return The parameterized string (if arguments exist) 
	
	   @see java.lang.Throwable#getMessage
	*/
	public String getMessage()
	{
		// Without args the base text is returned as is. With args MessageFormat also treats
		// apostrophes as quotes and braces as placeholders.
		if (_args == null || _baseMsg == null) {
			if (_baseMsg == null)
				return super.getMessage();
			return _baseMsg;
		}
		return MessageFormat.format(_baseMsg, _args);
	}
	
	/**
	   Gets the base message without argument substitution.
	*/
	public String getBaseMessage()
	{
		return _baseMsg;
	}
	
	/**
	   Gets the argument array (used to substitute into the parameterized string of the exception message). 
	   
	   @return The argument string array added to the exception. 
	*/
	public Object[] getArgs()
	{
		return _args;
	}
	
};

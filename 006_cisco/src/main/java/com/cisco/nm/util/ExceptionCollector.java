package com.cisco.nm.util;

/**
 *  The exception collector is used to collect at least one or more
 *  exceptions.
 */
public
class ExceptionCollector implements ExceptionReceiverIf{

    Exception _exc;

    /**
     * The first exception is kept as is. A second one wraps both in a CompoundException, and later
     * ones are added to it.
     */
    public void receive(Exception ex)
    {
        if (_exc == null){
            _exc = ex;
        }else if (_exc instanceof CompoundException){
            ((CompoundException)_exc).add(ex); 
        }else{
            _exc = new CompoundException(_exc).add(ex);
        }
    }

    public boolean hasException()
    {
        if (_exc != null)
            return true;

        return false;
    }

    public Exception getException()
    {
        return _exc;
    }

}

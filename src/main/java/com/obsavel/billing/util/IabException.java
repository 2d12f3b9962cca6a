package com.obsavel.billing.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 *
 * An IabException has associated with it an IabResult (an error). To get the
 * error that caused this exception, use {@link getResult()}.
 */
public class IabException extends Exception {
    /**
     * Never null when built through these constructors. A null IabResult fails in the constructor,
     * because its message is read there.
     */
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Wraps the code and message in a new IabResult, so getResult always has a result to return.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB result (error) that this exception signals.
     * 
     * This method returns the IAB result (error) that this exception signals.
     * 
     * @return {@link IabResult} describing the error that this exception signals.
     */
    public IabResult getResult() { 
    	return result; 
    }
}

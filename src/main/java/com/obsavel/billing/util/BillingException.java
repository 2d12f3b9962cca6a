package com.obsavel.billing.util;

/**
 * The Exception thrown when an error occurred in billing.
 */
public class BillingException extends Exception {

	/**
	 * Fixed serialization version. Change it only if the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public BillingException(){
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param msg Message
	 */
	public BillingException(String msg){
		super(msg);
	}
}

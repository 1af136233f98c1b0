package com.melvetia.datapower;

/**
 * An unchecked exception for device, input and response failures, so callers do not need to
 * declare it.
 */
public class DPException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DPException(String arg0) {
		super(arg0);
	}

	public DPException(Throwable arg0) {
		super(arg0);
	}

	public DPException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}

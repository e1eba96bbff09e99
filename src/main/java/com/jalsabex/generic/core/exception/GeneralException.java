/*
 * Unchecked exception that may carry an Error. getError returns null unless the exception was
 * built from an Error, and in that case its message is the Error's message.
 */
package com.jalsabex.generic.core.exception;

public class GeneralException extends RuntimeException {

	private static final long serialVersionUID = 4829164097340516617L;

	private final Error error;

	public GeneralException() {
		this.error = null;
	}

	public GeneralException(Error error) {
		super(error.getErrorMessage());
		this.error = error;
	}

	public GeneralException(String message, Throwable cause) {
		super(message, cause);
		this.error = null;
	}

	public Error getError() {
		return error;
	}
}

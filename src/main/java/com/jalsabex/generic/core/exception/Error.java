package com.jalsabex.generic.core.exception;

/**
 * Error carried by a {@link GeneralException}: a message and the HTTP status that goes with it.
 */
public class Error {

	private String errorMessage;
	private int httpStatus;

	public Error() {
	}

	public Error(String errorMessage, int httpStatus) {
		this.errorMessage = errorMessage;
		this.httpStatus = httpStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
}

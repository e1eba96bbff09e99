/*
 * Plain holder of a reply: the id of the request it answers, the reply value, and a text message
 * with a code. In the tests a normal reply reads "Success" with "200", and an error reply reads
 * the error's message with its status as text.
 */
package com.jalsabex.messaging.template;

/**
 * Reply handed back to the caller of produce.
 */
public class ResponseMessage<T> {

	private String requestId;
	private T response;
	private String message;
	private String code;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

/*
 * Thin wrapper that sends messages to an SLF4J logger named after the class given at construction.
 */
package com.jalsabex.logging.executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Logging {

	private final Logger logger;

	public Logging(Class<?> type) {
		this.logger = LoggerFactory.getLogger(type);
	}

	public void INFO(String message) {
		logger.info(message);
	}

	public void TRACE(String message) {
		logger.trace(message);
	}

	public void ERROR(String message, Throwable throwable) {
		logger.error(message, throwable);
	}

	public void ERROR(Throwable throwable) {
		// The throwable's own message, which may be null, becomes the log text.
		logger.error(throwable.getMessage(), throwable);
	}
}

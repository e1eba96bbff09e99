/*
 * Shared Error values; FATAL_ERROR pairs a generic message with status 500.
 */
package com.jalsabex.generic.core.constant;

import com.jalsabex.generic.core.exception.Error;

public class ErrorConstant {

	public static final Error FATAL_ERROR = new Error("Fatal error", 500);
}

/*
 * Writes objects as JSON text through one shared Jackson ObjectMapper and turns Jackson's checked
 * failure into an unchecked GeneralException that keeps the cause.
 */
package com.jalsabex.generic.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalsabex.generic.core.exception.GeneralException;

public class JsonUtil {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static String toJsonString(Object object) {
		try {
			return OBJECT_MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			// This GeneralException carries no Error, so its getError returns null.
			throw new GeneralException(e.getMessage(), e);
		}
	}
}

/*
 * Parses dates strictly with SimpleDateFormat and refuses a text that the pattern covers only in
 * part.
 */
package com.jalsabex.generic.core.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Strict parse: the whole text must match the pattern, else a ParseException.
	 */
	public static Date convertStringToDate(String pattern, String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		// A ParsePosition, unlike parse(String), shows where parsing stopped: with dd-MM-yyyy,
		// "15-01-2024x" stops at index 10 of its 11 characters and is refused.
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		if (date == null || position.getIndex() != text.length()) {
			throw new ParseException("Unparseable date: \"" + text + "\" with pattern " + pattern, position.getIndex());
		}
		return date;
	}
}

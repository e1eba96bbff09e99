/*
 * Checks how ModelMapperUtil.map turns a map holding a date text into a Dated bean. Without a
 * pattern it tries several formats, and with a pattern it uses only that one. When no format reads
 * the text, ModelMapper's MappingException carries a GeneralException as its cause.
 */
package com.jalsabex.messaging.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalsabex.generic.core.exception.GeneralException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.modelmapper.MappingException;

class ModelMapperUtilTest {

	/**
	 * Public and static, with a getter and setter, so ModelMapper can create the bean and set
	 * when.
	 */
	public static class Dated {
		private Date when;

		public Date getWhen() {
			return when;
		}

		public void setWhen(Date when) {
			this.when = when;
		}
	}

	@Test
	void mapReadsADateWithTheFirstFormatThatTakesTheWholeText() {
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 15).getTime(),
				ModelMapperUtil.map(Map.of("when", "15-01-2024"), Dated.class).getWhen());
		// A text with a time of day is read too; both expected values are in the default time
		// zone.
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 15, 10, 30).getTime(),
				ModelMapperUtil.map(Map.of("when", "2024-01-15 10:30:00"), Dated.class).getWhen());
	}

	@Test
	void mapEndsInAGeneralExceptionWhenNoFormatReadsTheText() {
		MappingException e = assertThrows(MappingException.class,
				() -> ModelMapperUtil.map(Map.of("when", "15.01.2024"), Dated.class));
		assertInstanceOf(GeneralException.class, e.getCause());
	}

	@Test
	void mapWithAPatternReadsOnlyThatPattern() {
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 15).getTime(),
				ModelMapperUtil.map(Map.of("when", "15-01-2024"), Dated.class, "dd-MM-yyyy").getWhen());
		// The same text fails under yyyy-MM-dd, so a given pattern replaces the default formats.
		MappingException e = assertThrows(MappingException.class,
				() -> ModelMapperUtil.map(Map.of("when", "15-01-2024"), Dated.class, "yyyy-MM-dd"));
		assertInstanceOf(GeneralException.class, e.getCause());
	}
}

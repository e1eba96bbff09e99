/*
 * Copies objects into new instances of a target class with ModelMapper under strict property
 * matching, adding a String-to-Date converter so text fields can fill Date fields. The
 * two-argument map reuses one lazily built shared mapper whose converter tries a fixed list of
 * date patterns. The call that takes a date format builds a new mapper bound to that single
 * pattern on each call. The call that takes a mapper simply delegates to it. Any text that no
 * tried pattern parses is logged and rethrown as GeneralException.
 */
package com.jalsabex.messaging.util;

import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.generic.core.util.DateUtil;
import com.jalsabex.logging.executor.Logging;

import java.text.ParseException;
import java.util.Date;

import org.modelmapper.AbstractConverter;
import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;
import org.modelmapper.convention.MatchingStrategies;

public class ModelMapperUtil {
	
	private static final Logging LOG = new Logging(ModelMapperUtil.class);

	public static final String FORMAT_DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
	public static final String FORMAT_UI_SIMPLE = "dd MMMM yyyy";
	public static final String FORMAT_UI_SIMPLE_WITH_STRIPE = "dd-MM-yyyy";
	public static final String FORMAT_UI_SIMPLE_WITH_SLASH = "MM/dd/yyyy";
	public static final String FORMAT_SIMPLE_DATE = "yyyyMMdd";
	public static final String FORMAT_SIMPLE_STRIPE_DATE = "yyyy-MM-dd";
	public static final String FORMAT_ISO_DATE_MILISECOND = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static final String FORMAT_UI_FULL = "dd/MM/yyyy HH:mm:ss";
	public static final String FORMAT_DB_FULL = "dd/MM/yyyy HH:mm:ss";
	public static final String FORMAT_DB_FULL_STRIPE = "yyyy-MM-dd HH:mm:ss";

	public static final String INFO_MESSAGE = "Trying converting to format: ";

	/**
	 * Shared mapper for the two-argument map; it stays null until the first such call, and after
	 * that the same instance serves every later call.
	 */
	private static ModelMapper modelMapper;

	public static <T> T map(Object source, Class<T> destinationType) {
		return getModelMapper().map(source, destinationType);
	}

	/**
	 * Builds a new mapper for each call, so a caller that uses one format many times pays that
	 * setup every time; nothing is cached per format.
	 */
	public static <T> T map(Object source, Class<T> destinationType, String dateFormat) {
		return getModelMapper(dateFormat).map(source, destinationType);
	}
	
	/**
	 * Bypasses both built-in mappers, so neither strict matching nor the date converter applies
	 * unless the given mapper was set up with them.
	 */
	public static <T> T map(Object source, Class<T> destinationType, ModelMapper customModelMapper) {
		return customModelMapper.map(source, destinationType);
	}
	
	private static ModelMapper getModelMapper(String dateFormat) {
		ModelMapper modelMapper = new ModelMapper();
		// Under strict matching a source property feeds a destination property only when their
		// names match exactly, so loosely similar names are left unmapped.
		modelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT);

		Converter<String, Date> toStringDate = new AbstractConverter<String, Date>() {
			protected Date convert(String source) {
				try {
					return DateUtil.convertStringToDate(dateFormat, source);

				} catch (ParseException e) {
					LOG.ERROR(e);
					// There is no fallback here: text that does not fit the one given pattern
					// fails the whole map call.
					throw new GeneralException(e.getMessage(), e);
				}
			}
		};
		modelMapper.addConverter(toStringDate);

		return modelMapper;
	}

	/**
	 * The method is synchronized so that two first callers cannot each build and assign their own
	 * instance; the returned mapper is then used outside the lock.
	 */
	private static synchronized ModelMapper getModelMapper() {
		if (modelMapper == null) {
			modelMapper = new ModelMapper();
			modelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT);

			// Tries each known date format in turn until one parses the source
			Converter<String, Date> toStringDate = new AbstractConverter<String, Date>() {
				protected Date convert(String source) {

					// Each nested catch moves on to the next pattern, so the first pattern that
					// parses decides the result and the order of the list matters for ambiguous
					// text.
					Date result = null;
					try {
						LOG.INFO(INFO_MESSAGE + FORMAT_DEFAULT_DATE_PATTERN);
						result = DateUtil.convertStringToDate(FORMAT_DEFAULT_DATE_PATTERN, source);
					} catch (ParseException e) {
						try {
							LOG.INFO(INFO_MESSAGE + FORMAT_UI_SIMPLE);
							result = DateUtil.convertStringToDate(FORMAT_UI_SIMPLE, source);

						} catch (ParseException e01) {
							try {
								LOG.INFO(INFO_MESSAGE + FORMAT_UI_SIMPLE_WITH_STRIPE);
								result = DateUtil.convertStringToDate(FORMAT_UI_SIMPLE_WITH_STRIPE, source);

							} catch (ParseException e02) {
								try {
									LOG.INFO(INFO_MESSAGE + FORMAT_UI_SIMPLE_WITH_SLASH);
									result = DateUtil.convertStringToDate(FORMAT_UI_SIMPLE_WITH_SLASH, source);

								} catch (ParseException e03) {
									try {
										LOG.INFO(INFO_MESSAGE + FORMAT_SIMPLE_DATE);
										result = DateUtil.convertStringToDate(FORMAT_SIMPLE_DATE, source);

									} catch (ParseException e03_1) {
										try {
											LOG.INFO(INFO_MESSAGE + FORMAT_SIMPLE_STRIPE_DATE);
											result = DateUtil.convertStringToDate(FORMAT_SIMPLE_STRIPE_DATE, source);

										} catch (ParseException e03_2) {
											try {
												LOG.INFO(INFO_MESSAGE + FORMAT_ISO_DATE_MILISECOND);
												result = DateUtil.convertStringToDate(FORMAT_ISO_DATE_MILISECOND, source);

											} catch (ParseException e04) {

												try {
													LOG.INFO(INFO_MESSAGE + FORMAT_UI_FULL);
													result = DateUtil.convertStringToDate(FORMAT_UI_FULL, source);
												} catch (ParseException e05) {
													try {
														LOG.INFO(INFO_MESSAGE + FORMAT_DB_FULL);
														result = DateUtil.convertStringToDate(FORMAT_DB_FULL, source);
													} catch (ParseException e06) {
														try {
															LOG.INFO(INFO_MESSAGE + FORMAT_DB_FULL_STRIPE);
															result = DateUtil.convertStringToDate(FORMAT_DB_FULL_STRIPE, source);
														} catch (ParseException e07) {
															// Only the exception from the last pattern is logged
															// and rethrown; the failures from the earlier
															// patterns are dropped.
															LOG.ERROR(e07);
															throw new GeneralException(e07.getMessage(), e07);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

					return result;
				}
			};
			modelMapper.addConverter(toStringDate);
		}
		return modelMapper;
	}

}

/*
 * Extends GeneralException with the topic a failure came from. BaseListenerKafka builds it when an
 * error payload carries the TOPIC_SOURCE_FIELD_NAME key.
 */
package com.jalsabex.messaging.exception;

import com.jalsabex.generic.core.exception.GeneralException;

public class GeneralMessagingException extends GeneralException {
	/**
	 * Key looked up in an error payload map; its value becomes messagingTopicSource.
	 */
	public static final String TOPIC_SOURCE_FIELD_NAME = "messagingTopicSource";
	private static final long serialVersionUID = 210951073710188958L;
	private final String messagingTopicSource;

	public GeneralMessagingException(String messagingTopicSource) {
		super();
		this.messagingTopicSource = messagingTopicSource;
	}

	public GeneralMessagingException(com.jalsabex.generic.core.exception.Error exceptionKey, String messagingTopicSource) {
		super(exceptionKey);
		this.messagingTopicSource = messagingTopicSource;
	}

	public String getMessagingTopicSource() {
		return messagingTopicSource;
	}
}

/*
 * Holds the header names shared by producers and listeners. The producers in this package write
 * the same strings as literals, so changing a value here must be matched there.
 */
package com.jalsabex.messaging.enums;

public final class HeadersEnum {
	public static final String PROCESS_ID = "processId";
	public static final String INSTANCE_ID = "AppId";
	public static final String GROUP_ACTIVEMQ_ID = "JMSXGroupID";
	public static final String JMS_REPLY_TO = "JMSReplyTo";
	public static final String JMS_DESTINATION = "JMSDestination";
	public static final String REQUIRES_REPLY = "requiresReply";
	public static final String MESSAGING_STATUS = "messagingStatus";

	public static final String USERNAME = "username";
	public static final String TOKEN = "token_session";

	public static final String RECEIVED_TOPIC = "kafka_receivedTopic";
	public static final String RECEIVED_TOPIC_TRACE = "receivedTopic_trace";
}

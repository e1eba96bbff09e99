/*
 * Names the Spring profiles that select the Kafka or ActiveMQ beans.
 */
package com.jalsabex.messaging.enums;

public class MessagingProviderEnum {
	public static final String ACTIVEMQ = "ActiveMQ";
	public static final String KAFKA = "Kafka";
}

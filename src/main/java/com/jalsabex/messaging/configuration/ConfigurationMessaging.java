package com.jalsabex.messaging.configuration;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Initialization for the components, consider the configuration of Messaging
 * like Kafka ActiveMQ
 */
@ComponentScan("com.jalsabex.messaging")
@Configuration
@Import({ ConfigurationMessagingActiveMQ.class,ConfigurationMessagingKafka.class})
public class ConfigurationMessaging {

	
}

/*
 * Under the ACTIVEMQ profile, builds one connection factory to the broker URL and one JSON
 * converter. The converter is shared by JmsTemplate and by the listener container factory, so
 * senders and @JmsListener methods use the same format. JmsMessagingTemplate wraps the JmsTemplate
 * built here, so both templates send through the same converter.
 */
package com.jalsabex.messaging.configuration;

import com.jalsabex.messaging.enums.MessagingProviderEnum;

import javax.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.jms.annotation.EnableJms;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.support.converter.MappingJackson2MessageConverter;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.jms.support.converter.MessageType;

/**
 * ActiveMQ beans: messages travel as JSON text, read back by the same converter.
 */
@Configuration
@Profile(MessagingProviderEnum.ACTIVEMQ)
@EnableJms
public class ConfigurationMessagingActiveMQ {

	/**
	 * With no property set, this falls back to a local broker on port 61616. The example sets the
	 * property to its embedded broker's address before the context refreshes.
	 */
	@Value("${messaging.activemq.broker-url:tcp://localhost:61616}")
	private String brokerUrl;

	@Bean
	public ConnectionFactory connectionFactory() {
		return new ActiveMQConnectionFactory(brokerUrl);
	}

	@Bean
	public MessageConverter messageConverter() {
		MappingJackson2MessageConverter converter = new MappingJackson2MessageConverter();
		// TEXT writes the JSON into a TextMessage rather than a BytesMessage.
		converter.setTargetType(MessageType.TEXT);
		// The payload's Java type name travels in the _type property, and the reading converter
		// uses it to rebuild that class.
		converter.setTypeIdPropertyName("_type");
		return converter;
	}

	@Bean
	public JmsTemplate jmsTemplate(ConnectionFactory connectionFactory, MessageConverter messageConverter) {
		JmsTemplate jmsTemplate = new JmsTemplate(connectionFactory);
		jmsTemplate.setMessageConverter(messageConverter);
		return jmsTemplate;
	}

	@Bean
	public JmsMessagingTemplate jmsMessagingTemplate(JmsTemplate jmsTemplate) {
		return new JmsMessagingTemplate(jmsTemplate);
	}

	@Bean
	public DefaultJmsListenerContainerFactory jmsListenerContainerFactory(ConnectionFactory connectionFactory,
			MessageConverter messageConverter) {
		DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
		factory.setConnectionFactory(connectionFactory);
		// Without this the listeners would not decode the JSON into the sent types.
		factory.setMessageConverter(messageConverter);
		return factory;
	}
}

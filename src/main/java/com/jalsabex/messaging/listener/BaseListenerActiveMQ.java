package com.jalsabex.messaging.listener;

import com.jalsabex.messaging.annotations.ComponentJms;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.template.RequestMessage;

import org.springframework.context.annotation.Profile;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.messaging.Message;

/**
 * Gets the replies on this instance's queue and hands each to PushQueue as the Kafka listener does.
 */
@ComponentJms
@Profile(MessagingProviderEnum.ACTIVEMQ)
public class BaseListenerActiveMQ extends BaseListenerKafka {

	@Override
	@JmsListener(destination = "#{@messagingDto.instanceMessaging}")
	public void receiveMessageSynchronize(Message<RequestMessage<?>> message) {
		super.receiveMessageSynchronize(message);
	}
}

/*
 * Runs the ACTIVEMQ profile end to end. A responder's error comes back as an ordinary reply whose
 * response is the exception, so produce returns instead of throwing. Only a failed send throws, as
 * a JmsException. The asynchronous test waits on what the receipt listener adds to RECEIPTS.
 */
package com.jalsabex.messaging;

import static com.jalsabex.messaging.example.MessagingExample.RECEIPTS;
import static com.jalsabex.messaging.example.MessagingExample.TOPIC_RECEIPT;
import static com.jalsabex.messaging.example.MessagingExample.TOPIC_UPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.messaging.enums.HeadersEnum;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.example.MessagingExample;
import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.jms.JmsException;
import org.springframework.messaging.Message;

class ActiveMQMessagingTest extends MessagingProfileTest {

	ActiveMQMessagingTest() {
		super(MessagingProviderEnum.ACTIVEMQ);
	}

	@Test
	void produceReturnsTheResponderReply() {
		// The responder upper-cases the text and sends it to this instance's queue, which
		// completes the waiting produce.
		ResponseMessage<Object> reply = sender.produce(TOPIC_UPPER, "hello");
		assertEquals("HELLO", reply.getResponse());
		assertEquals("Success", reply.getMessage());
		assertEquals("200", reply.getCode());
	}

	@Test
	void produceReturnsAnErrorReplyWithoutThrowing() {
		// An empty text makes the responder send back its GeneralException with an ERROR status
		// header; the code is the Error's 400 as text.
		ResponseMessage<Object> reply = sender.produce(TOPIC_UPPER, "");
		assertInstanceOf(GeneralException.class, reply.getResponse());
		assertEquals("Empty text", reply.getMessage());
		assertEquals("400", reply.getCode());
	}

	@Test
	void produceThrowsWhenTheSendFails() {
		// Jackson cannot write an Object, which has no properties: the send fails before the broker.
		assertThrows(JmsException.class, () -> sender.produce(TOPIC_UPPER, new Object()));
	}

	@Test
	void produceAsynchronousDeliversTheRequestWithProcessIdAndAppId() throws Exception {
		sender.produceAsynchronous(TOPIC_RECEIPT, "hello");
		// poll returns null after 60 seconds without a message, and the next line then fails.
		Message<RequestMessage<?>> received = RECEIPTS.poll(60, TimeUnit.SECONDS);
		assertEquals("hello", received.getPayload().getRequest());
		assertNotNull(received.getHeaders().get(HeadersEnum.PROCESS_ID));
		// INSTANCE_ID carries the sender's messaging.instance, which MessagingExample.start sets
		// to INSTANCE.
		assertEquals(MessagingExample.INSTANCE, received.getHeaders().get(HeadersEnum.INSTANCE_ID));
	}
}

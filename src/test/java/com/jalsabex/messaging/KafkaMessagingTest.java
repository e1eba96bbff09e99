/*
 * Runs the KAFKA profile end to end. A responder's exception does not come back as a reply value:
 * produce throws a GeneralMessagingException that holds the Error and the topic it came from. The
 * user set in the sender thread's context is read by the responder, which appends the username to
 * its reply.
 */
package com.jalsabex.messaging;

import static com.jalsabex.messaging.example.MessagingExample.RECEIPTS;
import static com.jalsabex.messaging.example.MessagingExample.TOPIC_RECEIPT;
import static com.jalsabex.messaging.example.MessagingExample.TOPIC_UPPER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalsabex.generic.core.configuration.GenericUserSecurity;
import com.jalsabex.generic.core.configuration.UserAuthentication;
import com.jalsabex.generic.core.constant.ErrorConstant;
import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.messaging.enums.HeadersEnum;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.exception.GeneralMessagingException;
import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.messaging.Message;

class KafkaMessagingTest extends MessagingProfileTest {

	KafkaMessagingTest() {
		super(MessagingProviderEnum.KAFKA);
	}

	@Test
	void produceReturnsTheReplyOfAResponderThatSeesTheSenderUser() {
		// The user is set only on the test thread, and the responder reads it on a listener
		// thread, so "HELLO alice" holds only if the user travels with the message.
		GenericUserSecurity.getContext().getUserPrincipalConfiguration()
				.setUserAuthentication(new UserAuthentication("alice", "token-alice"));
		ResponseMessage<Object> reply = sender.produce(TOPIC_UPPER, "hello");
		assertEquals("HELLO alice", reply.getResponse());
		assertEquals("Success", reply.getMessage());
		assertEquals("200", reply.getCode());
	}

	@Test
	void produceThrowsTheErrorOfAResponderThatThrows() {
		// The empty text makes upperCase throw EMPTY_TEXT, which arrives here as "Empty text" with
		// status 400 and the source topic.
		GeneralMessagingException e = assertThrows(GeneralMessagingException.class, () -> sender.produce(TOPIC_UPPER, ""));
		assertEquals("Empty text", e.getError().getErrorMessage());
		assertEquals(400, e.getError().getHttpStatus());
		assertEquals(TOPIC_UPPER, e.getMessagingTopicSource());

		// Not a text: the responder's cast fails with an exception that carries no Error.
		e = assertThrows(GeneralMessagingException.class, () -> sender.produce(TOPIC_UPPER, 42));
		// With no Error on the thrown exception, FATAL_ERROR's message and status 500 are used
		// instead.
		assertEquals(ErrorConstant.FATAL_ERROR.getErrorMessage(), e.getError().getErrorMessage());
		assertEquals(ErrorConstant.FATAL_ERROR.getHttpStatus(), e.getError().getHttpStatus());
		assertEquals(TOPIC_UPPER, e.getMessagingTopicSource());
	}

	/**
	 * A failed send surfaces here as a GeneralException, where the ActiveMQ profile gives a
	 * JmsException.
	 */
	@Test
	void produceThrowsWhenTheSendFails() {
		// Jackson cannot write an Object, which has no properties: the send fails before the broker.
		assertThrows(GeneralException.class, () -> sender.produce(TOPIC_UPPER, new Object()));
	}

	@Test
	void produceAsynchronousDeliversTheRequestWithAProcessId() throws Exception {
		sender.produceAsynchronous(TOPIC_RECEIPT, "hello");
		Message<RequestMessage<?>> received = RECEIPTS.poll(60, TimeUnit.SECONDS);
		assertEquals("hello", received.getPayload().getRequest());
		assertNotNull(received.getHeaders().get(HeadersEnum.PROCESS_ID));
	}
}

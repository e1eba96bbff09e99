/*
 * Wraps each method annotated with KafkaListener, taking its first argument as a Message. Before
 * the call it copies the "username" and "token_session" headers into the shared
 * GenericUserSecurity context. After a normal return or a thrown exception it clears that context,
 * then sends the listener's result or a wrapped error through MessagingProduce. The reply goes to
 * the topic named by the incoming "AppId" header and carries the incoming headers. The aspect is
 * active only under the KAFKA profile.
 */
package com.jalsabex.messaging.aspect;

import com.jalsabex.generic.core.configuration.GenericUserSecurity;
import com.jalsabex.generic.core.configuration.UserAuthentication;
import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.logging.executor.Logging;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.exception.GeneralMessagingException;
import com.jalsabex.messaging.produce.MessagingProduce;
import com.jalsabex.messaging.template.RequestMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

/**
 * AOP to intercept the Kafka listeners: sets the user context from the
 * message headers and produces the listener's result or error
 * through {@link MessagingProduce}.
 */
@Aspect
@Component
@Profile(MessagingProviderEnum.KAFKA)
public class KafkaAop {
	private static final Logging LOG = new Logging(KafkaAop.class);

	@Autowired
	private MessagingProduce messagingProduce;

	@Before("@annotation(kafkaListener)")
	public void beforeListener(final JoinPoint jp, final KafkaListener kafkaListener) {
		// A null first argument skips the user context setup, though the topic is still logged.
		Object obj = jp.getArgs()[0];
		LOG.INFO("Receiving message with topics :" + kafkaListener.topics()[0]);
		if (obj != null) {

			Message<Object> message = (Message<Object>) jp.getArgs()[0];
			MessageHeaders messageHeaders = message.getHeaders();
			LOG.TRACE("Receiving message with message :" + message.getPayload().toString());
			// A missing header gives a null username or token rather than the text of a null
			// value.
			String username = messageHeaders.get("username") == null ? null
					: messageHeaders.get("username").toString();
			String token = messageHeaders.get("token_session") == null ? null
					: messageHeaders.get("token_session").toString();

			GenericUserSecurity.getContext().getUserPrincipalConfiguration()
					.setUserAuthentication(new UserAuthentication(username, token));

		}
	}

	/**
	 * Clearing the context first means the user set in beforeListener no longer stays in place
	 * once the listener has returned.
	 */
	@AfterReturning(pointcut = "@annotation(kafkaListener)", returning = "retVal")
	public Object interceptListener(final JoinPoint jp, final KafkaListener kafkaListener, Object retVal) throws Throwable	 {
		GenericUserSecurity.clearContext();
		// A null result, as from a void listener, sends nothing; any other value is produced
		// asynchronously to the AppId topic.
		if (retVal != null) {
			Message<Object> message = (Message<Object>) jp.getArgs()[0];
			MessageHeaders messageHeaders = message.getHeaders();
			RequestMessage<Object> requestMessage = new RequestMessage<>();
			requestMessage.setTopic((String) messageHeaders.get("AppId"));
			requestMessage.setRequest(retVal);
			messagingProduce.produceAsynchronous(requestMessage, messageHeaders);
		}
		return retVal;
	}

	/**
	 * Only Exception subclasses reach this advice.
	 */
	@AfterThrowing(pointcut = "@annotation(kafkaListener)", throwing = "ex")
	public void handleThrown(JoinPoint jp, KafkaListener kafkaListener, Exception ex) {
		GenericUserSecurity.clearContext();
		Message<Object> message = (Message<Object>) jp.getArgs()[0];
		String receivedTopic = (String) message.getHeaders().get("kafka_receivedTopic");
		GeneralMessagingException exceptionWrapper = null;
		// A GeneralMessagingException is forwarded unchanged and not logged here; a
		// GeneralException keeps its error together with the received topic; any other exception
		// is logged and wrapped with the topic alone.
		if (ex instanceof GeneralMessagingException) {
			exceptionWrapper = (GeneralMessagingException) ex;
		} else {
			LOG.ERROR("Listener throws Exception in middle of process in topic:[" + receivedTopic
					+ "] with signature[" + jp.getSignature() + "]", ex);
			if (ex instanceof GeneralException) {
				exceptionWrapper = new GeneralMessagingException(((GeneralException) ex).getError(), receivedTopic);
			} else {
				exceptionWrapper = new GeneralMessagingException(receivedTopic);
			}
		}
		// The headers are copied through MessageBuilder with messagingStatus set to ERROR, marking
		// the reply as an error while leaving the incoming message unchanged.
		MessageHeaders messageHeaders = MessageBuilder.fromMessage(message).setHeader("messagingStatus", "ERROR")
				.build().getHeaders();
		RequestMessage<Object> requestMessage = new RequestMessage<>();
		requestMessage.setTopic((String) messageHeaders.get("AppId"));
		requestMessage.setRequest(exceptionWrapper);
		messagingProduce.produceAsynchronous(requestMessage, messageHeaders);
	}
}

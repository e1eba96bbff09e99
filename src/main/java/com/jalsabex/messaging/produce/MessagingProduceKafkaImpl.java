/*
 * Publishes RequestMessage payloads to Kafka when the Kafka profile is active, using the request
 * topic as the Kafka topic and its group as the message key. Each send is logged by infoSend and
 * runs on a new thread. produce waits in PullQueue.waitPull on the instance name and a new
 * processId for the reply that BaseListenerKafka pushes under the same pair. It rethrows a
 * GeneralException found in that reply. The produceAsynchronous overloads return without waiting;
 * the second forwards the headers of a received message.
 */
package com.jalsabex.messaging.produce;

import com.jalsabex.generic.core.configuration.GenericUserSecurity;
import com.jalsabex.generic.core.configuration.UserAuthentication;
import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.generic.core.util.JsonUtil;
import com.jalsabex.logging.executor.Logging;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.param.dto.MessagingDto;
import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;
import com.jalsabex.queue.pull.PullQueue;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.KafkaHeaders;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.messaging.support.MessageHeaderAccessor;
import org.springframework.stereotype.Service;

@Service
@Profile(MessagingProviderEnum.KAFKA)
public class MessagingProduceKafkaImpl implements MessagingProduce {

	private final static Logging LOG = new Logging(MessagingProduceKafkaImpl.class);

	@Autowired
	protected KafkaTemplate<String, Object> kafkaTemplate;
	
	@Autowired
	private MessagingDto messagingDto;
		
	/**
	 * AppId carries this instance's name, the same value BaseListenerKafka subscribes to.
	 * processId is the key the reply must carry back.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T,R>  ResponseMessage<R> produce(final RequestMessage<T> request) {
		String processId = UUID.randomUUID().toString();
		MessageBuilder<RequestMessage<T>> builder = MessageBuilder.withPayload(request)
				.setHeader(KafkaHeaders.TOPIC, request.getTopic())
				.setHeader(KafkaHeaders.MESSAGE_KEY, request.getGroup())
				.setHeader("processId", processId)
				.setHeader("AppId", messagingDto.getInstanceMessaging());

		// Username and session token are added only when the security context holds an
		// authentication; otherwise the message goes without them.
		UserAuthentication userAuthentication = GenericUserSecurity.getContext().getUserPrincipalConfiguration().getUserAuthentication();
		if(null!= userAuthentication) {
			builder
			.setHeader("username", userAuthentication.getUsername())
			.setHeader("token_session", userAuthentication.getToken());
		}

		final Message<RequestMessage<T>> message = builder.build();
	    Runnable runnable = new Runnable() {
            public void run() {
				try {
					infoSend(request);
					kafkaTemplate.send(message);
				} catch (RuntimeException e) {
					// A failure in infoSend or send completes the slot instead of leaving produce
					// waiting for a reply.
					PullQueue.slot(messagingDto.getInstanceMessaging(), processId).completeExceptionally(e);
				}
            }
        };
        
        Thread thread = new Thread(runnable);
        thread.start();

		// The send thread may still be running; a send failure is thrown here by waitPull.
		ResponseMessage<R> responseMessage = (ResponseMessage<R>) PullQueue.waitPull(messagingDto.getInstanceMessaging(), processId);
		
		// An error reply from BaseListenerKafka carries the rebuilt exception as its response.
		// Throwing it here means callers get either a normal response or that exception.
		if (responseMessage.getResponse() instanceof GeneralException) {
			throw (GeneralException) responseMessage.getResponse();
		}

		return responseMessage;
	}

	@Override
	public <T> void produceAsynchronous(final RequestMessage<T> request) {
		// Unlike produce, this sets no AppId or user headers; processId is fresh and nothing waits
		// on it.
		String processId = UUID.randomUUID().toString();
		final Message<RequestMessage<T>> message = MessageBuilder
        		.withPayload(request)
        		.setHeader(KafkaHeaders.TOPIC, request.getTopic())
        		.setHeader(KafkaHeaders.MESSAGE_KEY, request.getGroup())
        		.setHeader("processId",processId)
        		.build();
		
		Runnable runnable = new Runnable() {
            public void run() {
            	infoSend(request);
            	// Exceptions here stay on the worker thread, since the caller has already
            	// returned.
            	kafkaTemplate.send(message);
            }
        };
        
        Thread thread = new Thread(runnable);
        thread.start();
	}

	@Override
	public <T> void produceAsynchronous(final RequestMessage<T> request,  final MessageHeaders messageHeaders) {
		// Received headers are copied first and topic and key are then set on top. A forwarded
		// message keeps processId, AppId and user headers but goes to the request's topic, keyed
		// by its group. For example, a message received from topic A and forwarded with request
		// topic B is sent to B.
		MessageHeaderAccessor messageHeaderAccessor = new  MessageHeaderAccessor();
		messageHeaderAccessor.copyHeadersIfAbsent(messageHeaders);
		final Message<RequestMessage<T>> message = MessageBuilder
        		.withPayload(request)
        		.setHeaders(messageHeaderAccessor)
        		.setHeader(KafkaHeaders.TOPIC, request.getTopic())
        		.setHeader(KafkaHeaders.MESSAGE_KEY, request.getGroup())
        		.build();
		
		Runnable runnable = new Runnable() {
            public void run() {
            	infoSend(request);
            	kafkaTemplate.send(message);
            }
        };
        
        Thread thread = new Thread(runnable);
        thread.start();
	}
	

	/**
	 * Serialises only the inner request with JsonUtil, so the log line shows group, topic and
	 * payload but no headers.
	 */
	private <T> void infoSend(RequestMessage<T> request) {
		String requestData = JsonUtil.toJsonString(request.getRequest());
		LOG.INFO("Sending message " + request.getGroup() + " - topic " + request.getTopic() + ": " + requestData);
	}
}

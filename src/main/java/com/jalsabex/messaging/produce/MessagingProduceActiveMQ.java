/*
 * Sends RequestMessage objects through JMS when the ActiveMQ profile is active. Every send runs on
 * a new thread. produce then blocks in PullQueue.waitPull on the instance name and a fresh
 * processId until a reply or a send failure arrives. The two produceAsynchronous overloads return
 * at once. Each message carries processId, JMSXGroupID from the request group, AppId set to the
 * instance name, and JMSReplyTo set to no.
 */
package com.jalsabex.messaging.produce;

import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.param.dto.MessagingDto;
import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;
import com.jalsabex.queue.pull.PullQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;

import javax.jms.JMSException;
import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Service;

@Service
@Profile(MessagingProviderEnum.ACTIVEMQ)
public class MessagingProduceActiveMQ implements MessagingProduce {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private JmsMessagingTemplate jmsMessagingTemplate;
	
	@Autowired
	private JmsTemplate jmsTemplate;
	
	@Autowired
	private MessagingDto messagingDto;

	protected Gson gson = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * The cast relies on whatever completes the slot being a ResponseMessage of the caller's type
	 * R. Unlike the Kafka variant, an exception carried in the response is returned rather than
	 * thrown.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T,R> ResponseMessage<R> produce(final RequestMessage<T> request) {

		String processId = UUID.randomUUID().toString();
		// The post-processor runs inside convertAndSend after the request is converted, so these
		// properties land on the actual JMS message.
		MessagePostProcessor mpp = new MessagePostProcessor() {
			public Message postProcessMessage(Message message) throws JMSException {
				message.setStringProperty("processId", processId);
				message.setStringProperty("JMSXGroupID", request.getGroup());
				message.setStringProperty("JMSReplyTo", "no");
				message.setStringProperty("AppId", messagingDto.getInstanceMessaging());
				return message;
			}
		};
		
		Runnable runnable = new Runnable() {
            public void run() {
            	try {
            		jmsTemplate.convertAndSend(request.getTopic(), request, mpp);
            	} catch (RuntimeException e) {
            		// A send failure completes the waiting slot exceptionally, so the caller
            		// blocked in waitPull is released rather than left waiting for a reply.
            		PullQueue.slot(messagingDto.getInstanceMessaging(), processId).completeExceptionally(e);
            	}
            }
        };
        
        // The send runs on its own thread so this thread goes straight to waitPull. An exception
        // thrown by the send is handed to waitPull, which throws it here.
        Thread thread = new Thread(runnable);
        thread.start();

		ResponseMessage<R> responseMessage = (ResponseMessage<R>) PullQueue.waitPull(messagingDto.getInstanceMessaging(), processId);
		
		return responseMessage;
	}

	
	@Override
	public <T> void produceAsynchronous(final RequestMessage<T> request) {

		String processId = UUID.randomUUID().toString();
		// Carries the same headers as produce, but set on a Spring message sent with
		// JmsMessagingTemplate; nothing waits on this processId.
		final org.springframework.messaging.Message<RequestMessage<T>> message = MessageBuilder
        		.withPayload(request)
        		.setHeader("JMSReplyTo", "no")
        		.setHeader("JMSXGroupID",request.getGroup())
        		.setHeader("processId",processId)
				.setHeader("AppId", messagingDto.getInstanceMessaging())
        		.build();

		Runnable runnable = new Runnable() {
            public void run() {
            	// A failure here is raised only on the worker thread, after the caller has already
            	// returned.
            	jmsMessagingTemplate.send(request.getTopic(),message);
            }
        };
        
        Thread thread = new Thread(runnable);
        thread.start();
        
	}
	

	@Override
	public <T> void produceAsynchronous(final RequestMessage<T> request, final MessageHeaders messageHeaders) {

		String processId = UUID.randomUUID().toString();
		final org.springframework.messaging.Message<RequestMessage<T>> message = MessageBuilder
        		.withPayload(request)
        		.setHeader("JMSReplyTo", "no")
        		.setHeader("JMSXGroupID",request.getGroup())
				.setHeader("processId", messageHeaders.get("processId") == null ? processId : (String) messageHeaders.get("processId"))
				.setHeader("AppId", messageHeaders.get("AppId") == null ? messagingDto.getInstanceMessaging() : (String) messageHeaders.get("AppId"))
				.copyHeadersIfAbsent(messageHeaders)
        		.build();

		Runnable runnable = new Runnable() {
            public void run() {
            	jmsMessagingTemplate.send(request.getTopic(),message);
            }
        };
        
        Thread thread = new Thread(runnable);
        thread.start();
        
	}
}

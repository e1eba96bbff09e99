/*
 * Receives Kafka replies on the topic named after this instance and turns each into a
 * ResponseMessage. The processId header links a reply to its request. It becomes the requestId
 * and, together with the instance name, the key passed to PushQueue. This is the same pair that
 * MessagingProduceKafkaImpl.produce passes to PullQueue.waitPull. A messagingStatus header of
 * ERROR switches to rebuilding an exception from the payload map.
 */
package com.jalsabex.messaging.listener;

import com.jalsabex.generic.core.constant.ErrorConstant;
import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.messaging.annotations.ComponentJms;
import com.jalsabex.messaging.enums.HeadersEnum;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.exception.GeneralMessagingException;
import com.jalsabex.messaging.param.dto.MessagingDto;
import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;
import com.jalsabex.messaging.util.ModelMapperUtil;
import com.jalsabex.queue.push.PushQueue;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;

@ComponentJms
@Profile(MessagingProviderEnum.KAFKA)
public class BaseListenerKafka {
	
	@Autowired
	private MessagingDto messagingDto;
	
	/**
	 * The topic comes from the messagingDto bean's instanceMessaging, the same value the Kafka
	 * producer puts in the AppId header.
	 */
	@KafkaListener(groupId = "base-listener",topics="#{@messagingDto.instanceMessaging}")
    public void receiveMessageSynchronize(Message<RequestMessage<?>> message) {
		MessageHeaders messageHeaders = message.getHeaders();
		// String.valueOf turns a missing header into the text "null", so a reply without processId
		// is still pushed under that key.
		String processId = String.valueOf(messageHeaders.get(HeadersEnum.PROCESS_ID));
		ResponseMessage<Object> responseMessage = new ResponseMessage<Object>();
		responseMessage.setRequestId(processId);
		Object messagingStatus = messageHeaders.get(HeadersEnum.MESSAGING_STATUS);
		 // Only the exact string ERROR counts; any other or absent status takes the success branch
		 // with code 200.
		 if (messagingStatus != null && messagingStatus.equals("ERROR")) {
			    @SuppressWarnings("unchecked")
				Map<String, Object> exData = (Map<String, Object>) message.getPayload().getRequest();
	            if (exData.containsKey("error")) {
	                GeneralException ex = null;
	                Object err = exData.get("error");
					// A null error value falls back to ErrorConstant.FATAL_ERROR before mapping.
					// For example, {"error": null} yields an exception built from FATAL_ERROR.
					com.jalsabex.generic.core.exception.Error errorCause = ModelMapperUtil.map(err == null ? ErrorConstant.FATAL_ERROR : err ,
		    				com.jalsabex.generic.core.exception.Error.class);
	            	// When a topic source is present, GeneralMessagingException is used so the
	            	// failing topic is kept alongside the Error.
	            	if(exData.containsKey(GeneralMessagingException.TOPIC_SOURCE_FIELD_NAME)) {
	            		ex = new GeneralMessagingException(
	            			errorCause, (String) exData.get(GeneralMessagingException.TOPIC_SOURCE_FIELD_NAME));	
	            	} else {
	            		ex = new GeneralException(errorCause);
	            	}
	            	
	                // The exception travels as the response, which the Kafka producer rethrows;
	                // message and code are copied from its Error.
	                responseMessage.setResponse(ex);
	                responseMessage.setMessage(ex.getError().getErrorMessage());
	                responseMessage.setCode(String.valueOf(ex.getError().getHttpStatus()));
	            } else {				
	            	// An ERROR status without an error key passes the map through unchanged, with
	            	// message and code left unset.
	            	responseMessage.setResponse(message.getPayload().getRequest());
	            }
           } else {
        	   responseMessage.setResponse(message.getPayload().getRequest());
        	   responseMessage.setMessage("Success");
        	   responseMessage.setCode("200");
		}
		PushQueue.pushNotify(messagingDto.getInstanceMessaging(), processId, responseMessage);
	}
}

package com.jalsabex.messaging.produce;

import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;

import org.springframework.messaging.MessageHeaders;

/**
 * Provider-neutral sender. produce waits for the reply that matches its processId; the
 * produceAsynchronous methods return without waiting.
 */
public interface MessagingProduce {

	/**
	 * Metodo para enviar mensaje de forma sincrona
	 * 
	 * @param <T>
	 * @param <R>
	 * @param request
	 * @return ResponseMessage<R>
	 */
	<T,R> ResponseMessage<R> produce(RequestMessage<T> request);

	/**
	 * Metodo para enviar mensaje de forma asincrona
	 * 
	 * @param <T>
	 * @param request
	 */
	<T> void produceAsynchronous(RequestMessage<T> request);

	/**
	 * Metodo para enviar mensaje de forma asincrona 
	 * que permita propagar las propiedades de un message recibido
	 * 
	 * @param <T>
	 * @param request
	 * @param messageHeaders
	 */
	<T> void produceAsynchronous(RequestMessage<T> request, MessageHeaders messageHeaders);
	
}

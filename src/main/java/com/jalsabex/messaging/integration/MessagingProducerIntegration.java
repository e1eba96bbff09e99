/*
 * Gives subclasses an injected MessagingProduce for whichever provider profile is active.
 */
package com.jalsabex.messaging.integration;

import com.jalsabex.messaging.produce.MessagingProduce;

import org.springframework.beans.factory.annotation.Autowired;

public class MessagingProducerIntegration {

	@Autowired
	protected MessagingProduce messagingProduce;
	
}

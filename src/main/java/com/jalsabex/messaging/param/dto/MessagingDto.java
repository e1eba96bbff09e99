package com.jalsabex.messaging.param.dto;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Identity of this running instance: sent as the AppId header, and the topic or queue its replies
 * come back on.
 */
@Component
public class MessagingDto {

	@Value("${messaging.instance}")
	private String instanceMessaging;

	public String getInstanceMessaging() {
		return instanceMessaging;
	}
}

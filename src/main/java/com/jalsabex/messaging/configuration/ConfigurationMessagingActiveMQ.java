package com.jalsabex.messaging.configuration;

import com.jalsabex.messaging.enums.MessagingProviderEnum;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile(MessagingProviderEnum.ACTIVEMQ)
public class ConfigurationMessagingActiveMQ {

}

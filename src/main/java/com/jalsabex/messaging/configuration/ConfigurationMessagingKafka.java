/*
 * Under the KAFKA profile, builds one producer template and one listener container factory, both
 * pointed at the configured bootstrap servers. Keys are plain strings and values JSON.
 * JsonSerializer adds type headers, and JsonDeserializer uses them to rebuild the value class,
 * accepting only classes from the trusted package. Class-based proxies are enabled so an aspect
 * can wrap the listener beans.
 */
package com.jalsabex.messaging.configuration;

import com.jalsabex.messaging.enums.MessagingProviderEnum;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.DefaultErrorHandler;
import org.springframework.kafka.support.serializer.JsonDeserializer;
import org.springframework.kafka.support.serializer.JsonSerializer;
import org.springframework.util.backoff.FixedBackOff;

/**
 * Kafka beans: messages travel as JSON with their headers, and KafkaAop wraps every listener.
 */
@Configuration
@Profile(MessagingProviderEnum.KAFKA)
@EnableKafka
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class ConfigurationMessagingKafka {

	/**
	 * Defaults to a local broker on 9092; the example replaces this with its embedded broker's
	 * address.
	 */
	@Value("${messaging.kafka.bootstrap-servers:localhost:9092}")
	private String bootstrapServers;

	@Bean
	public KafkaTemplate<String, Object> kafkaTemplate() {
		Map<String, Object> properties = new HashMap<>();
		properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
		properties.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
		properties.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, JsonSerializer.class);
		// The producer factory is made inline, so it is not a bean of its own.
		return new KafkaTemplate<>(new DefaultKafkaProducerFactory<>(properties));
	}

	@Bean
	public ConcurrentKafkaListenerContainerFactory<String, Object> kafkaListenerContainerFactory() {
		Map<String, Object> properties = new HashMap<>();
		properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
		// earliest makes a new consumer group start at the beginning of a topic, so records sent
		// before the listener joined are still read.
		properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
		properties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
		properties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, JsonDeserializer.class);
		// A type header naming a class outside this package is refused when the record is read.
		properties.put(JsonDeserializer.TRUSTED_PACKAGES, "com.jalsabex.messaging.template");
		ConcurrentKafkaListenerContainerFactory<String, Object> factory = new ConcurrentKafkaListenerContainerFactory<>();
		factory.setConsumerFactory(new DefaultKafkaConsumerFactory<>(properties));
		// KafkaAop has already sent the error reply: a failed record is not delivered again.
		factory.setCommonErrorHandler(new DefaultErrorHandler(new FixedBackOff(0L, 0L)));
		return factory;
	}
}

/*
 * Used by the program's main and by the tests. start brings up an embedded Kafka or ActiveMQ
 * broker, points the configuration properties at it and refreshes a context for the profile, and
 * stop closes the context, then the broker. Sender builds RequestMessages with group "example" and
 * passes them to the injected producer. The Kafka responder returns a value for the aspect to send
 * back, while the ActiveMQ responder sends its reply to the sender's queue itself. Receipts go
 * into a static queue that callers wait on.
 */
package com.jalsabex.messaging.example;

import com.jalsabex.generic.core.configuration.GenericUserSecurity;
import com.jalsabex.generic.core.configuration.UserAuthentication;
import com.jalsabex.generic.core.exception.Error;
import com.jalsabex.generic.core.exception.GeneralException;
import com.jalsabex.messaging.configuration.ConfigurationMessaging;
import com.jalsabex.messaging.enums.HeadersEnum;
import com.jalsabex.messaging.enums.MessagingProviderEnum;
import com.jalsabex.messaging.exception.GeneralMessagingException;
import com.jalsabex.messaging.integration.MessagingProducerIntegration;
import com.jalsabex.messaging.template.RequestMessage;
import com.jalsabex.messaging.template.ResponseMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Profile;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

/**
 * Example program: java MessagingExample Kafka|ActiveMQ TEXT... Starts an embedded broker of that
 * profile, a Spring context with ConfigurationMessaging, and for each text asks the responder for it
 * in upper case (produce), then sends it to a second topic without waiting (produceAsynchronous).
 */
public class MessagingExample {

	/**
	 * Used as messaging.instance, so it is both the AppId header and where replies come back;
	 * Kafka therefore needs a topic of this name.
	 */
	public static final String INSTANCE = "example-instance";
	public static final String TOPIC_UPPER = "example-upper";
	public static final String TOPIC_RECEIPT = "example-receipt";
	/**
	 * Error thrown by upperCase for an empty text: message "Empty text", status 400.
	 */
	public static final Error EMPTY_TEXT = new Error("Empty text", 400);

	/** What the listener of the second topic received. */
	public static final BlockingQueue<Message<RequestMessage<?>>> RECEIPTS = new LinkedBlockingQueue<>();

	/**
	 * Holds how to close the broker of the latest start, so stop needs no profile.
	 */
	private static AutoCloseable broker;

	public static void main(String[] args) throws Exception {
		// args[0] is the profile name; start compares it with MessagingProviderEnum.KAFKA.
		AnnotationConfigApplicationContext context = start(args[0]);
		// User of the main thread; the Kafka responder appends its name to the reply.
		GenericUserSecurity.getContext().getUserPrincipalConfiguration()
				.setUserAuthentication(new UserAuthentication("alice", "token-alice"));
		Sender sender = context.getBean(Sender.class);
		for (int i = 1; i < args.length; i++) {
			// Maven's exec.arguments passes an empty item as null: it is the empty text.
			String text = args[i] == null ? "" : args[i];
			try {
				ResponseMessage<Object> reply = sender.produce(TOPIC_UPPER, text);
				System.out.println("Reply: code " + reply.getCode() + ", message " + reply.getMessage() + ", response "
						+ reply.getResponse());
			} catch (GeneralMessagingException e) {
				System.out.println("Error: " + e.getClass().getSimpleName() + ", " + e.getError().getErrorMessage() + ", "
						+ e.getError().getHttpStatus() + ", topic source " + e.getMessagingTopicSource());
			}
			sender.produceAsynchronous(TOPIC_RECEIPT, text);
		}
		// Waits for one receipt per text, up to 60 seconds each, so the program does not end
		// before the asynchronous sends arrive; a missing receipt only delays the exit.
		for (int i = 1; i < args.length; i++) {
			RECEIPTS.poll(60, TimeUnit.SECONDS);
		}
		stop(context);
		// System.exit ends the JVM even while library threads are still running.
		System.exit(0);
	}

	/**
	 * Starts the embedded broker of the profile on this machine and the context that uses it.
	 */
	public static AnnotationConfigApplicationContext start(String profile) throws Exception {
		// Clearing keeps receipts left by an earlier start, such as a previous test class, from
		// being read by this one.
		RECEIPTS.clear();
		// System properties are set before the refresh, so the @Value fields resolve to them.
		System.setProperty("messaging.instance", INSTANCE);
		if (MessagingProviderEnum.KAFKA.equals(profile)) {
			// One broker without controlled shutdown, with the two example topics and the reply
			// topic created up front.
			EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, TOPIC_UPPER, TOPIC_RECEIPT, INSTANCE);
			// afterPropertiesSet starts the broker; getBrokersAsString then gives its address.
			kafka.afterPropertiesSet();
			System.setProperty("messaging.kafka.bootstrap-servers", kafka.getBrokersAsString());
			broker = kafka::destroy;
		} else {
			BrokerService activeMQ = new BrokerService();
			activeMQ.setPersistent(false);
			activeMQ.setUseJmx(false);
			// Port 0 lets the system pick a free port, and the publishable connect string, read
			// after start, gives the real one.
			TransportConnector connector = activeMQ.addConnector("tcp://localhost:0");
			activeMQ.start();
			System.setProperty("messaging.activemq.broker-url", connector.getPublishableConnectString());
			broker = activeMQ::stop;
		}
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Profiles must be active before refresh so only beans of this profile are created.
		context.getEnvironment().setActiveProfiles(profile);
		context.register(ConfigurationMessaging.class);
		context.refresh();
		return context;
	}

	public static void stop(AnnotationConfigApplicationContext context) throws Exception {
		// The context closes first, so its listeners stop before the broker they use goes away.
		context.close();
		broker.close();
	}

	/**
	 * The cast means a non-text request such as 42 fails with ClassCastException, and an empty
	 * text throws EMPTY_TEXT, for example "" gives status 400.
	 */
	static String upperCase(Message<RequestMessage<?>> message) {
		String text = (String) message.getPayload().getRequest();
		if (text.isEmpty()) {
			throw new GeneralException(EMPTY_TEXT);
		}
		return text.toUpperCase();
	}

	static void receipt(Message<RequestMessage<?>> message) {
		System.out.println("Received: " + message.getPayload().getRequest() + ", processId "
				+ message.getHeaders().get(HeadersEnum.PROCESS_ID));
		// The callers' poll waits for this add.
		RECEIPTS.add(message);
	}

	/** The sending class: the producer of the active profile is injected. */
	@Component
	public static class Sender extends MessagingProducerIntegration {

		public <R> ResponseMessage<R> produce(String topic, Object request) {
			return messagingProduce.produce(request(topic, request));
		}

		public void produceAsynchronous(String topic, Object request) {
			messagingProduce.produceAsynchronous(request(topic, request));
		}

		/**
		 * Every request gets the group "example", and the request object goes in unchanged.
		 */
		private static RequestMessage<Object> request(String topic, Object request) {
			RequestMessage<Object> requestMessage = new RequestMessage<>();
			requestMessage.setTopic(topic);
			requestMessage.setGroup("example");
			requestMessage.setRequest(request);
			return requestMessage;
		}
	}

	/** Kafka responder: KafkaAop sends what upper returns, or what it throws, back to the sender. */
	@Component
	@Profile(MessagingProviderEnum.KAFKA)
	public static class KafkaResponder {

		/**
		 * Both Kafka listeners share the consumer group "example"; what this method returns is the
		 * reply.
		 */
		@KafkaListener(groupId = "example", topics = TOPIC_UPPER)
		public String upper(Message<RequestMessage<?>> message) {
			// Reads the user from the listener thread's context, so the reply shows which user
			// arrived with the message; a user has to be set there.
			return upperCase(message) + " "
					+ GenericUserSecurity.getContext().getUserPrincipalConfiguration().getUserAuthentication().getUsername();
		}

		@KafkaListener(groupId = "example", topics = TOPIC_RECEIPT)
		public void receive(Message<RequestMessage<?>> message) {
			receipt(message);
		}
	}

	/** ActiveMQ responder: answers by hand to the sender's AppId queue, an error reply for an empty text. */
	@Component
	@Profile(MessagingProviderEnum.ACTIVEMQ)
	public static class ActiveMQResponder extends MessagingProducerIntegration {

		@JmsListener(destination = TOPIC_UPPER)
		public void upper(Message<RequestMessage<?>> message) {
			// The reply goes out as a new RequestMessage whose topic is the sender's INSTANCE_ID,
			// the queue that BaseListenerActiveMQ listens on.
			RequestMessage<Object> reply = new RequestMessage<>();
			reply.setTopic((String) message.getHeaders().get(HeadersEnum.INSTANCE_ID));
			// The request's headers, including its PROCESS_ID, are passed on with the reply.
			MessageHeaders headers = message.getHeaders();
			try {
				reply.setRequest(upperCase(message));
			} catch (GeneralException e) {
				// The exception itself becomes the reply value, which the test reads as the
				// response.
				reply.setRequest(e);
				// MessageHeaders cannot be changed in place, so MessageBuilder copies the
				// request's headers and adds the ERROR status.
				headers = MessageBuilder.fromMessage(message).setHeader(HeadersEnum.MESSAGING_STATUS, "ERROR").build()
						.getHeaders();
			}
			messagingProduce.produceAsynchronous(reply, headers);
		}

		@JmsListener(destination = TOPIC_RECEIPT)
		public void receive(Message<RequestMessage<?>> message) {
			receipt(message);
		}
	}
}

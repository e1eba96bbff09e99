/*
 * Base for the profile tests: one broker and one context per test class, started before its first
 * test and closed after its last. The subclasses use the sender taken from that context. PER_CLASS
 * lets the lifecycle methods be instance methods that read the profile field, and each test gets
 * 120 seconds.
 */
package com.jalsabex.messaging;

import com.jalsabex.messaging.example.MessagingExample;
import com.jalsabex.messaging.example.MessagingExample.Sender;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the example's broker and context under a profile for the tests of that profile.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
abstract class MessagingProfileTest {

	private final String profile;
	private AnnotationConfigApplicationContext context;
	protected Sender sender;

	MessagingProfileTest(String profile) {
		this.profile = profile;
	}

	@BeforeAll
	void start() throws Exception {
		// Starting here, once per class, keeps the broker and context shared by all of the class's
		// tests.
		context = MessagingExample.start(profile);
		sender = context.getBean(Sender.class);
	}

	@AfterAll
	void stop() throws Exception {
		MessagingExample.stop(context);
	}
}

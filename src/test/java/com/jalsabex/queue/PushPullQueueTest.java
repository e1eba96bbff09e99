/*
 * Checks that replies are matched by both instance id and processId, whether they are pushed
 * before or after the wait.
 */
package com.jalsabex.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalsabex.queue.pull.PullQueue;
import com.jalsabex.queue.push.PushQueue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PushPullQueueTest {

	@Test
	void aReplyPushedBeforeWaitPullGoesToItsOwnProcessId() {
		// Pushing first creates the slot, so the later waitPull returns at once, in any order.
		PushQueue.pushNotify("instance", "process-1", "reply 1");
		PushQueue.pushNotify("instance", "process-2", "reply 2");
		assertEquals("reply 2", PullQueue.waitPull("instance", "process-2"));
		assertEquals("reply 1", PullQueue.waitPull("instance", "process-1"));
	}

	@Test
	void waitPullBlocksUntilItsOwnReplyIsPushed() throws Exception {
		CompletableFuture<Object> pulled = CompletableFuture.supplyAsync(() -> PullQueue.waitPull("instance", "process-3"));
		// Same processId but another instance is a different slot, so the waiter stays blocked.
		PushQueue.pushNotify("other-instance", "process-3", "other reply");
		// 200 ms gives the waiter time to block; isDone then shows the other push did not complete
		// it.
		Thread.sleep(200);
		assertFalse(pulled.isDone());
		PushQueue.pushNotify("instance", "process-3", "reply 3");
		assertEquals("reply 3", pulled.get(10, TimeUnit.SECONDS));
	}
}

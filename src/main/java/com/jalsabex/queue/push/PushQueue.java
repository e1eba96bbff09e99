package com.jalsabex.queue.push;

import com.jalsabex.queue.pull.PullQueue;

public class PushQueue {

	/**
	 * Hands the reply to the waitPull of the same instance id and processId.
	 */
	public static void pushNotify(String instance, String processId, Object reply) {
		PullQueue.slot(instance, processId).complete(reply);
	}
}

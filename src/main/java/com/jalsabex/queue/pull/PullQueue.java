package com.jalsabex.queue.pull;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replies waiting to be taken, one slot for each instance id and processId pair.
 */
public class PullQueue {

	private static final Map<String, CompletableFuture<Object>> SLOTS = new ConcurrentHashMap<>();

	/**
	 * The slot of the pair, made by whichever of push and pull comes first.
	 */
	public static CompletableFuture<Object> slot(String instance, String processId) {
		return SLOTS.computeIfAbsent(instance + "/" + processId, key -> new CompletableFuture<>());
	}

	/**
	 * Blocks until the reply of the pair is pushed and returns it, or throws the failure of its send.
	 */
	public static Object waitPull(String instance, String processId) {
		try {
			return slot(instance, processId).join();
		} catch (CompletionException e) {
			throw (RuntimeException) e.getCause();
		} finally {
			SLOTS.remove(instance + "/" + processId);
		}
	}
}

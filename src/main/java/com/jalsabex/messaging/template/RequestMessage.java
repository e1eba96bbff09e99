package com.jalsabex.messaging.template;

/**
 * Message sent to a topic or queue: its destination, its group (the Kafka record key or the JMS
 * group) and the request itself.
 */
public class RequestMessage<T> {

	private String topic;
	private String group;
	private T request;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public T getRequest() {
		return request;
	}

	public void setRequest(T request) {
		this.request = request;
	}
}

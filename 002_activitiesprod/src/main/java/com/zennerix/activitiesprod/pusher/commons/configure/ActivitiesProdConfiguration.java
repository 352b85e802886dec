package com.zennerix.activitiesprod.pusher.commons.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "activitiesprod")
public class ActivitiesProdConfiguration {
	
	/**
	 * topic配置
	 */
	private TopicConfiguration topic=new TopicConfiguration();
	
	/**
	 * consumer配置
	 */
	private ConsumerConfiguration consumer=new ConsumerConfiguration();

	
	/**
	 * @return the topic
	 */
	public TopicConfiguration getTopic() {
		return topic;
	}

	
	/**
	 * @param topic the topic to set
	 */
	public void setTopic(TopicConfiguration topic) {
		this.topic = topic;
	}

	
	/**
	 * @return the consumer
	 */
	public ConsumerConfiguration getConsumer() {
		return consumer;
	}

	
	/**
	 * @param consumer the consumer to set
	 */
	public void setConsumer(ConsumerConfiguration consumer) {
		this.consumer = consumer;
	}

	
}

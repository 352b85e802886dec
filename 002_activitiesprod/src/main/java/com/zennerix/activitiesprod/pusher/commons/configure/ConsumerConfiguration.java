package com.zennerix.activitiesprod.pusher.commons.configure;

public class ConsumerConfiguration {

	private String activityConsumer;

	
	/**
	 * @return the activityConsumer
	 */
	public String getActivityConsumer() {
		return activityConsumer;
	}

	
	/**
	 * @param activityConsumer the activityConsumer to set
	 */
	public void setActivityConsumer(String activityConsumer) {
		this.activityConsumer = activityConsumer;
	}
	
	
}

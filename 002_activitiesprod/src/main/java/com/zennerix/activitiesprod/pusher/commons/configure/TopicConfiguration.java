package com.zennerix.activitiesprod.pusher.commons.configure;

public class TopicConfiguration {

    private String activityTopic;

    
    /**
	 * @return the activityTopic
	 */
	public String getActivityTopic() {
		return activityTopic;
	}

	
	/**
	 * @param activityTopic the activityTopic to set
	 */
	public void setActivityTopic(String activityTopic) {
		this.activityTopic = activityTopic;
	}

}

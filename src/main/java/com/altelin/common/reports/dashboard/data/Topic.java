/*
 * Builds a topic from one usage record. Its name is the last "/" segment of the part of
 * uriAndTitle before the first "$$". A record whose class type contains "assessment" also becomes
 * the topic's first Test.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

/**
 * One topic inside a Chapter, named by the last path segment, with its duration, count and the
 * tests taken on it.
 */
public class Topic {

	private String topicName;
	public long topicDuration;
	public int topicCount;
	ArrayList<Test> topicLevelTestsList = new ArrayList<Test>();

	public Topic(int userId, String contentId, String uriAndTitle, long submitTime,
			int percentage, int count, String attempt, String classType) {
		// Example: "a/b/Topic 3$$Title" gives the name "Topic 3".
		String[] strArrays = uriAndTitle.split("\\$\\$")[0].split("/");
		topicName = strArrays[strArrays.length - 1];
		// The submit time is what is kept as the duration.
		topicDuration = submitTime;
		topicCount = count;
		if (classType.contains("assessment")) {
			Test test = new Test();
			test.setUserId(userId);
			test.setContentId(contentId);
			// The test keeps the full uriAndTitle, while its name is only the topic name.
			test.setUri(uriAndTitle);
			test.setSubmitTime(submitTime);
			test.setName(topicName);
			test.setPercentage(percentage);
			test.setCount(1);
			test.setAttempt(attempt);
			test.setClassType(classType);
			topicLevelTestsList.add(test);
		}
	}

	public String getTopicName() {
		return topicName;
	}

	public ArrayList<Test> getTopicLevelTests() {
		return topicLevelTestsList;
	}

	public int getTopicLevelTestsCount() {
		return topicLevelTestsList.size();
	}

	public long getTopicDuration() {
		return topicDuration;
	}

	public int getTopicCount() {
		return topicCount;
	}
}

/*
 * Accumulates usage records into one chapter, building chapter-level tests and topics from the
 * slash-separated path in each record. From these it derives averages, test counts, grade tallies,
 * durations and counts. setChapterData is the only writer, and the number of path segments decides
 * whether a record becomes a chapter test, a topic entry, or plain chapter time. The totals are
 * recomputed on each call, but getChapterGrade reads the average last stored by getChapterAverage,
 * and the grade counters hold only what the last calculateIndividualGrades produced.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class Chapter {

	private String id;
	private String chapterName = "";
	private int chapterAverage = 0;

	// topic level nodes INCLUDING tests @ Topic lvl
	ArrayList<Topic> topicList;
	// assessment items @ chapter level
	ArrayList<Test> chapterLevelTestsList;

	/**
	 * Grade tallies, filled only by calculateIndividualGrades.
	 */
	private int aCount = 0;
	private int bCount = 0;
	private int cCount = 0;
	private int dCount = 0;

	// currents
	Topic curTopic;
	public long chapterTotalDuration;
	/**
	 * Time and count of records that sit directly in the chapter (three path segments); topic
	 * records are totalled separately through their Topic objects.
	 */
	public long chapDuration = 0;
	private int chapterTotalCount;
	private int chapCount = 0;

	public Chapter() {

		topicList = new ArrayList<Topic>();
		chapterLevelTestsList = new ArrayList<Test>();
	}

	public String getId() {
		return id;
	}

	/**
	 * Text from the first "$$" on is dropped and the rest is split on "/", so a path needs at
	 * least three segments for segment 2 to serve as the chapter name. Example: "s/x/Ch1/Quiz"
	 * gives chapter "Ch1" and, being four segments long, can become a chapter test and also a
	 * topic named "Quiz".
	 */
	public void setChapterData(int userId, String contentId,
			String uriAndTitle, long submitTime, int percentage, int count,
			String attempt, String classType) {
		String uri = uriAndTitle.split("\\$\\$")[0];

		/**
		 * gepta_reveals_motion,adsfadsf/Understanding_Speed/Problems/test3,
		 * Understanding Speed Test Code: UM01.4.1 gepta_reveals_motion,
		 * adsfadsf/Understanding_Speed/Problems/test3, Understanding Speed
		 * Test Code: UM01.4.1 gepta_reveals_motion,
		 * adsfadsf/Understanding_Speed/Problems/test3, Understanding Speed
		 * Test Code: UM01.4.1 gepta_reveals_motion,
		 * adsfadsf/Understanding_Speed/Problems/test3, Understanding Speed
		 * Test Code: UM01.4.1
		 */
		String[] strArrays = uri.split("/");
		chapterName = strArrays[2];

		// test at chapter level
		if (strArrays.length == 4) {
			// Only assessment records become chapter tests, each name kept once (case-insensitive)
			// with count 1 and a grade from its percentage; later records with the same name are
			// skipped.
			if (classType.contains("assessment"))
				// chapter level test/ chapter wise percentage calcn
				if (checkIfTestAlreadyExists(strArrays[3]) < 0) {
					Test testvo = new Test();
					testvo.setUserId(userId);
					testvo.setContentId(contentId);
					testvo.setUri(uriAndTitle);
					testvo.setSubmitTime(submitTime);
					testvo.setName(strArrays[3]);
					testvo.setPercentage(percentage);
					testvo.setCount(1);
					testvo.setGrade(findMyGrade(percentage));
					testvo.setAttempt(attempt);
					testvo.setClassType(classType);
					chapterLevelTestsList.add(testvo);
				}
		}

		// topic level including tests@ topic lvl
		if (strArrays.length >= 4) {

			// Topics are keyed by the last path segment. The lookup also points curTopic at the
			// match, which the else branch then updates by adding submitTime to its duration, so
			// the lookup must run right before it.
			if (checkIfTopicAlreadyExists(strArrays[strArrays.length - 1]) == -1) {
				Topic topic = new Topic(userId, contentId, uriAndTitle, submitTime,
						percentage, 1, attempt, classType);
				topicList.add(topic);
			} else {
				curTopic.topicDuration += submitTime;
				curTopic.topicCount++;
			}

		}

		// for all atomic items with 0 levels deep inside chapter
		if (strArrays.length == 3) { //chapCount is +=count not ++
			chapCount += count;
			chapDuration += submitTime;
		}

	}

	private int checkIfTestAlreadyExists(String name) {
		int chapLevelTestsCount = chapterLevelTestsList.size();
		for (int i = 0; i < chapLevelTestsCount; i++) {
			if (name.equalsIgnoreCase(chapterLevelTestsList.get(i).getName()))
				return i;
		}
		return -1;
	}

	private String getIdFromUri(String contentId, String uri,
			String replacementString) {
		String tmpId = uri.replace(replacementString, "");
		return tmpId + contentId;
	}

	public String getChapterName() {
		return chapterName;
	}

	/**
	 * Mean of every chapter test with a non-negative submitTime plus every topic-level test, using
	 * integer division, and 0 when there are none. Example: tests at 80 and 91 give 171/2 = 85.
	 * The result is also stored for getChapterGrade.
	 */
	public int getChapterAverage() {

		chapterAverage = 0;

		int testAttemptsCount = chapterLevelTestsList.size();
		int topicListSize = topicList.size();
		int totalSumPercentage = 0;

		int attempts_temp = 0;

		// chapter level tests
		for (int i = 0; i < testAttemptsCount; i++)

			if (chapterLevelTestsList.get(i).getSubmitTime() >= 0) {
				attempts_temp++;
				totalSumPercentage += chapterLevelTestsList.get(i)
						.getPercentage();
			}

		// topic level tests
		for (int i = 0; i < topicListSize; i++) {
			Topic topic = topicList.get(i);
			int tattempts = topic.getTopicLevelTestsCount();
			for (int j = 0; j < tattempts; j++) {
				attempts_temp++;
				Test tvo = topic.getTopicLevelTests().get(j);
				totalSumPercentage += tvo.getPercentage();

			}

		}

		if (attempts_temp == 0)
			return 0;
		else
			chapterAverage = totalSumPercentage / attempts_temp;

		return chapterAverage;
	}

	public ArrayList<Test> getChapterLevelTests() {
		return chapterLevelTestsList;
	}

	public ArrayList<Topic> getTopicsList() {
		return topicList;
	}

	/**
	 * Chapter tests with a negative submitTime are subtracted from the list size; every
	 * topic-level test counts.
	 */
	public int getTotalTestsInchapter() {

		/**
		 * chapter level tests at least 1 attempt
		 */
		int totalAtChapterLevel = 0;
		// chapter level tests
		totalAtChapterLevel= chapterLevelTestsList.size();
		if (totalAtChapterLevel > 0)
			for (int i = 0; i < chapterLevelTestsList.size(); i++) {
				if (chapterLevelTestsList.get(i).getSubmitTime() >= 0) {
				}
				else
					totalAtChapterLevel--;   // decreased cuz not attempted
			}

		int totalAtTopicLevel = 0;
		for (int i = 0; i < topicList.size(); i++) {
			totalAtTopicLevel += topicList.get(i).getTopicLevelTestsCount();
		}

		return totalAtChapterLevel + totalAtTopicLevel;
	}

	/**
	 * Counters are cleared first so that repeated calls recount instead of adding to earlier
	 * totals.
	 */
	public void calculateIndividualGrades() {
		clearGrades();

		int chapTestsCount = chapterLevelTestsList.size();
		if (chapTestsCount > 0)
			for (int j = 0; j < chapTestsCount; j++) {
				if (chapterLevelTestsList.get(j).getGrade() == "A")
					aCount++;
				else if (chapterLevelTestsList.get(j).getGrade() == "B")
					bCount++;
				else if (chapterLevelTestsList.get(j).getGrade() == "C")
					cCount++;
				else if (chapterLevelTestsList.get(j).getGrade() == "D")
					dCount++;
			}

		int totalTopics = topicList.size();
		for (int i = 0; i < totalTopics; i++) {
			Topic t = topicList.get(i);

			int topicTestCount = t.getTopicLevelTestsCount();
			for (int z = 0; z < topicTestCount; z++) {
				Test tvo = t.getTopicLevelTests().get(z);
				if (tvo.getGrade() == "A")
					aCount++;
				else if (tvo.getGrade() == "B")
					bCount++;
				else if (tvo.getGrade() == "C")
					cCount++;
				else if (tvo.getGrade() == "D")
					dCount++;
			}

		}

	}

	private void clearGrades() {
		aCount = 0;
		bCount = 0;
		cCount = 0;
		dCount = 0;
	}

	public int getGradeACount() {
		return aCount;
	}

	public int getGradeBCount() {
		return bCount;
	}

	public int getGradeCCount() {
		return cCount;
	}

	public int getGradeDCount() {
		return dCount;
	}

	/**
	 * Uses the average stored by the last getChapterAverage call; before any call it is 0, which
	 * grades as "D".
	 */
	public String getChapterGrade() {
		return findMyGrade(chapterAverage);
	}

	/**
	 * Replaces the list by reference, so later setChapterData calls add to the list passed in.
	 */
	public void setChapterLevelTests(ArrayList<Test> chapterLevelTestsList) {
		this.chapterLevelTestsList = chapterLevelTestsList;
	}

	/**
	 * Recomputed on each call: direct chapter time plus every topic's duration.
	 */
	public long getChapterTotalDuration() {
		chapterTotalDuration = 0;
		chapterTotalDuration += chapDuration;
		int topicCount = topicList.size();
		if (topicCount > 0)
			for (int i = 0; i < topicCount; ++i) {
				chapterTotalDuration += topicList.get(i)
						.getTopicDuration();
			}
		return chapterTotalDuration;
	}

	/**
	 * Same pattern as the duration total: direct chapter count plus each topic's count.
	 */
	public int getChapterTotalCount() {
		chapterTotalCount = 0;
		chapterTotalCount += chapCount;
		int topicCount = topicList.size();
		if (topicCount > 0)
			for (int i = 0; i < topicCount; ++i) {
				chapterTotalCount += topicList.get(i)
						.getTopicCount();
			}
		return chapterTotalCount;
	}

	/**
	 * Case-insensitive match on topic name; besides returning the index, it points curTopic at the
	 * match, a side effect setChapterData relies on.
	 */
	private int checkIfTopicAlreadyExists(String name) {
		int topicsCount = topicList.size();
		for (int i = 0; i < topicsCount; i++)
			if (name.equalsIgnoreCase(topicList.get(i).getTopicName())) {
				curTopic = topicList.get(i);
				return i;
			}

		return -1;
	}

	/**
	 * Bands: below 70 is D, 70 to 79 is C, 80 to 89 is B, and 90 and up is A; for example, 79
	 * gives C and 80 gives B.
	 */
	private String findMyGrade(int per) {
		if (per < 70)
			return "D";
		if (per >= 70 && per < 80)
			return "C";
		if (per >= 80 && per < 90)
			return "B";
		if (per >= 90)
			return "A";
		return "";
	}

}

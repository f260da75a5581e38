/*
 * Builds one chapter from usage records whose paths name the chapter in segment 1. Three-segment
 * assessment records become chapter-level tests, and every record of three or more segments is
 * routed to an Item_Topic keyed by segment 2. Averages, test counts and durations are derived on
 * demand from the chapter tests plus what each topic reports. The grade tallies come from
 * calculateIndividualGrades, which must run before the grade getters, and getChapterTotalCount is
 * the number of records received.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class Item_Chapter {

	private String id;
	private String chapName;
	private int chapAverage = 0;

	ArrayList<Item_Topic> topicList;
	ArrayList<Test> chapterLevelTestList;// testS at chapter level

	private int aCount = 0;
	private int bCount = 0;
	private int cCount = 0;
	private int dCount = 0;

	Item_Topic curTopic;

	private long curDuration = 0;
	/**
	 * Incremented once per record in buildChapterChildren, regardless of its count argument.
	 */
	private int chapCount = 0;
	public long chapterTotalDuration;
	private int chapterTotalCount;

	public Item_Chapter() {
		topicList = new ArrayList<Item_Topic>();
		chapterLevelTestList = new ArrayList<Test>();
	}

	public String getId() {
		return id;
	}

	/**
	 * Drops everything from the first "$$", splits on "/", and needs at least two segments for the
	 * chapter name. Example: "book/Ch2/Quiz" sets chapter "Ch2", can add chapter test "Quiz", and
	 * also goes to topic "Quiz".
	 */
	public void buildChapterChildren(int userId, String contentId,
			String uriAndTitle, long time, int percentage, int count,
			String curAttempt, String classType) {
		String uri = uriAndTitle.split("\\$\\$")[0];

		/**
		 * Let book= gepta_reveals motion
		 * 
		 * gepta_reveals_motion/Understanding_Speed/Problems/test3/questions/0,
		 * Understanding Speed Test Code: UM01.4.1
		 */
		String[] temp = uri.split("/");
		chapName = temp[1];
		int tLength = temp.length;
		chapCount++;

		// chapter lvl test
		if (tLength == 3) {

			// Only assessment records become chapter tests; the first record with a given name
			// (case-insensitive) is kept and later ones are skipped.
			if (classType.contains("assessment"))
				if (checkIfTestAlreadyExists(temp[2]) < 0) {
					Test testvo = new Test();
					testvo.setUserId(userId);
					testvo.setContentId(contentId);
					testvo.setUri(uriAndTitle);
					testvo.setName(temp[2]);
					testvo.setSubmitTime(time);
					testvo.setPercentage(percentage);
					testvo.setCount(1);
					testvo.setGrade(findMyGrade(percentage));
					testvo.setAttempt(curAttempt);
					testvo.setClassType(classType);
					chapterLevelTestList.add(testvo);
				}
		}

		// uris for topic level including topic test
		int index = -1;
		if (tLength >= 3) {

			// Each record is forwarded to its topic with count 1, whether the topic is new or
			// existing, so a topic receives all of its own records.
			if ((index = checkIfTopicAlreadyExists(temp[2])) == -1) {
				curTopic = new Item_Topic();
				curTopic.setTopicData(userId, contentId, uriAndTitle, time, percentage,
						1, curAttempt, classType);
				topicList.add(curTopic);
			} else {
				curTopic = topicList.get(index);
				curTopic.setTopicData(userId, contentId, uriAndTitle, time, percentage,
						1, curAttempt, classType);
			}
		}

		if (tLength == 2) {
			curDuration += time;
			/**
			 * duration only for first level
			 */
		}
	}

	/**
	 * check if test already exits
	 */
	private int checkIfTestAlreadyExists(String name) {
		int testCount = chapterLevelTestList.size();
		for (int i = 0; i < testCount; i++) {
			if (name.equalsIgnoreCase(chapterLevelTestList.get(i).getName()))
				return i;
		}
		return -1;

	}

	private String getIdFromUri(String contentId, String uri,
			String replacementString) {
		String tmpId = uri.replace(replacementString, "");
		return tmpId + contentId;
	}

	/**
	 * check if topic already exists
	 */
	private int checkIfTopicAlreadyExists(String name) {
		// Case-insensitive name match; it also sets curTopic, which buildChapterChildren then
		// reassigns from the returned index.
		int topicsCount = topicList.size();
		for (int i = 0; i < topicsCount; i++) {
			if (name.equalsIgnoreCase(topicList.get(i).getTopicName())) {
				curTopic = topicList.get(i);
				return i;
			}
		}
		return -1;
	}

	public String getChapterName() {
		return chapName;
	}

	/**
	 * The sum takes each chapter test with submitTime above 0 plus each topic's average once,
	 * while the divisor adds each topic's attempted test count; the division is integer, and the
	 * result is 0 when the divisor is 0.
	 */
	public int getChapterAverage() {
		/**
		 * we need to include chapterLevel tests and all topic level tests also
		 */
		chapAverage = 0;
		int totalSum = 0;

		int chapTestsCount = chapterLevelTestList.size();
		int tot_tests = 0;
		int topicCount = topicList.size();
		int totalTestFromTopic = 0;
		if (chapTestsCount > 0) {
			for (int j = 0; j < chapTestsCount; j++) {
				if (chapterLevelTestList.get(j).getSubmitTime() > 0) {
					tot_tests++;
					totalSum += chapterLevelTestList.get(j).getPercentage();
				}
			}
		}
		if (topicCount > 0) {
			for (int i = 0; i < topicCount; i++) {
				totalTestFromTopic += topicList.get(i)
						.getAttemptedTestsCount();
				totalSum += topicList.get(i).getTopicAverage();
			}
		}
		tot_tests += totalTestFromTopic;
		if (tot_tests == 0)
			return 0;
		chapAverage = totalSum / tot_tests;
		return chapAverage;
	}

	public ArrayList<Test> getChapterLevelTests() {
		return chapterLevelTestList;
	}

	public ArrayList<Item_Topic> getTopicList() {
		return topicList;
	}

	/**
	 * Counts chapter tests with a positive submitTime plus each topic's own total.
	 */
	public int getTotalTestsInChapter() {
		int totCount = 0;
		int chapTestsCount = chapterLevelTestList.size();
		if (chapTestsCount > 0) {

			for (int j = 0; j < chapTestsCount; j++) {
				if (chapterLevelTestList.get(j).getSubmitTime() > 0) {
					totCount++;
				}

			}
		}
		int topicCount = topicList.size();
		for (int t = 0; t < topicCount; t++) {
			totCount += topicList.get(t).getTotalTestsInTopic();
		}
		return totCount;
	}

	/**
	 * Clears first so repeated calls recount; each topic computes its own tallies before they are
	 * added in.
	 */
	public void calculateIndividualGrades() {
		clearGrades();
		int chapTestsCount = chapterLevelTestList.size();
		int topicCount = topicList.size();
		if (chapTestsCount > 0)
			for (int j = 0; j < chapTestsCount; j++) {
				if (chapterLevelTestList.get(j).getGrade() == "A")
					aCount++;
				else if (chapterLevelTestList.get(j).getGrade() == "B")
					bCount++;
				else if (chapterLevelTestList.get(j).getGrade() == "C")
					cCount++;
				else if (chapterLevelTestList.get(j).getGrade() == "D")
					dCount++;
			}

		if (topicCount > 0) {
			for (int i = 0; i < topicCount; i++) {
				Item_Topic t = topicList.get(i);
				t.calculateIndividualGrades();
				aCount += t.getGradeACount();
				bCount += t.getGradeBCount();
				cCount += t.getGradeCCount();
				dCount += t.getGradeDCount();
			}
		}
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

	private void clearGrades() {
		aCount = 0;
		bCount = 0;
		cCount = 0;
		dCount = 0;
	}

	/**
	 * Sums only topic durations and recomputes them on each call.
	 */
	public long getChapterTotalDuration() {
		chapterTotalDuration = 0;
		int topicCount = topicList.size();
		if (topicCount > 0) {
			for (int i = 0; i < topicCount; i++) {
				chapterTotalDuration += topicList.get(i)
						.getTopicTotalDuration();
			}
		}
		return chapterTotalDuration;
	}

	public int getChapterTotalCount() {
		return chapCount;
	}

	/**
	 * Bands: under 70 is D, 70 to 79 is C, 80 to 89 is B, and 90 and above is A.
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

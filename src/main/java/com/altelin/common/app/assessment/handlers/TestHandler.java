package com.altelin.common.app.assessment.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Test mode. All questions are scored together when the test is submitted or left paused, and
 * each submit or pause is stored as a row of the score card table. The result screen and a
 * resumed test read that row back (parseForAttemptedAnswers, parseFullResumeTestData).
 */
public class TestHandler extends AssessmentHandler {

	public TestHandler(Context context, IQuestionPaperParser parser, String examType) {
		super(context, parser);
		this.examType = examType;
	}

	/**
	 * For a stored attempt: lastModified is the last_modified of its row (seconds), which
	 * parseForAttemptedAnswers then restores.
	 */
	public TestHandler(Context context, IQuestionPaperParser parser, String examType, long lastModified) {
		this(context, parser, examType);
		answersSubmittedTime = lastModified;
	}

	/**
	 * An MCQ/TOF answer scores the question's marks when it equals the key, and loses its
	 * negative marks otherwise; "0" or no answer is unattempted. Other formats keep the marks
	 * set from the page's score, and are attempted as their page's answer left them. The marks
	 * are added to the question's section, then the attempt is stored.
	 */
	@Override
	public void calculateFinalScore() throws NullPointerException {
		score = 0;
		ArrayList<Section> sections = parser.getSectionList();
		if (sections != null) {
			for (Section section : sections) {
				section.setMarksScored(0);
			}
		}
		for (QuestionSet question : questionSets) {
			String type = question.getQuestionFormatType();
			String attempted = question.getAttemptedAnswer();
			float marks;
			if (type == null || type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
				if (attempted == null || attempted.isEmpty() || attempted.equals("0")) {
					question.isRight = -1;
					marks = 0;
				} else if (attempted.equals(question.getAnswer())) {
					question.isRight = 1;
					marks = question.getScore();
				} else {
					question.isRight = 0;
					marks = -question.getNegativeScore();
				}
				question.setMarksScored(marks);
			} else {
				marks = question.getMarksScored();
				if (!question.getIsAttempted()) {
					question.isRight = -1;
				} else {
					question.isRight = marks == question.getScore() ? 1 : 0;
				}
			}
			score += marks;
			if (sections != null && question.getSectionIndex() < sections.size()) {
				Section section = sections.get(question.getSectionIndex());
				section.setMarksScored(section.getMarksScored() + marks);
			}
		}
		writeToDatabase();
	}

	/**
	 * One row per submit or pause. last_modified (seconds) is kept as the answers submitted
	 * time, so the result screen finds the row again. A paused row also keeps the time left in
	 * the form loadOnResume reads ("12 mins 30 sec").
	 */
	@Override
	public void writeToDatabase() {
		long submittedTime = System.currentTimeMillis() / 1000;
		try {
			JSONObject attemptsData = new JSONObject();
			StringBuilder flagged = new StringBuilder();
			float totalMarks = 0;
			for (QuestionSet question : questionSets) {
				attemptsData.put("" + question.getUID(), question.isRight);
				if (question.isFlagged()) {
					flagged.append(question.getUID()).append(";");
				}
				totalMarks += question.getScore();
			}
			JSONObject sectionMarks = new JSONObject();
			ArrayList<Section> sections = parser.getSectionList();
			if (sections != null) {
				for (Section section : sections) {
					sectionMarks.put(section.get_section_name(), section.getMarksScored());
				}
			}
			String timeLeft = "No time limit";
			SharedPreferences preferences = mContext.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
			long millisLeft = preferences.getLong("time_left", -1);
			if (parser.getTime() > 0 && millisLeft >= 0) {
				timeLeft = (millisLeft / 60000) + " mins " + (millisLeft % 60000 / 1000) + " sec";
			}
			TestResultEntry entry = new TestResultEntry(
					DeviceUtils.getUserID(mContext, "TestHandler"),
					contentId,
					score,
					constructAttemptedAnswersString(),
					examType,
					totalMarks > 0 ? score * 100 / totalMarks : 0,
					submittedTime,
					constructTimeTakenForQuestionsString(),
					isPause ? "Paused" : "edit",
					testPaperId,
					versionNumber,
					generatePlayOrder(),
					sectionMarks.toString(),
					bookId,
					attemptsData.toString(),
					timeLeft,
					flagged.toString(),
					"",
					publisherId);
			mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(entry));
		} catch (Exception e) {
			e.printStackTrace();
		}
		answersSubmittedTime = submittedTime;
	}

	@Override
	public boolean hasFlagging() {
		return true;
	}

	@Override
	public boolean isTest() {
		return true;
	}
}

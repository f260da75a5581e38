/*
 * Loads the question sets, answers and scores of one paper from an IQuestionPaperParser and keeps
 * them as three lists that stay in step by index. It can reorder them with a seeded shuffle,
 * restore a stored attempt from TestResultEntry rows, and turn answers and times back into
 * delimited strings. It also builds the HTML for each question type and pairs it with a JSHandler,
 * the object page script calls to read question data and send answers and scores back. Most
 * builders read questionSetData, which is set by getQuestionObject or handleQuestionType, so one
 * of those must run first for the current index.
 */
package com.altelin.common.app.assessment.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.AssessmentFrameworkFragment;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.MTFOptionData;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the paper state for one test or quiz session. Several interface methods near the end have
 * empty bodies or return fixed values in this class.
 */
public class AssessmentHandler implements IAssessmentHandler {

	protected String examType;
	/**
	 * The constructor overwrites these four with the parser's values, so the empty starting
	 * strings only last until then.
	 */
	protected String filePath = new String();
	protected String contentId = new String();
	protected String bookId = new String();
	protected String displayName = new String();

	/**
	 * Position in questionSets of the question being shown. It is not range-checked when set, so
	 * an out-of-range value makes getQuestionObject throw IndexOutOfBoundsException.
	 */
	public int currentQuestionIndex = 0;
	/**
	 * Stays -1 until setMode is called. Other code compares it with 1, 2 and 3 to choose how
	 * answers are stored and whether flag and reset controls show.
	 */
	private int modeExplanationOrAssessment = -1;
	ArrayList<String> attemptedAnswers = new ArrayList<String>();
	ArrayList<String> timeTakenForQuestionsAnswers = new ArrayList<String>();
	/**
	 * When this is 0, parseForAttemptedAnswers takes the attempt string from the newest matching
	 * row and stops. Any other value makes it search for the row whose last_modified equals it and
	 * restore marks, times, sync state and flags from that row.
	 */
	long answersSubmittedTime = 0L;
	/**
	 * One instance is reused: handleExplanationQuestionShow refills it and returns it on every
	 * call.
	 */
	ExplanationsHandler expFormatHandler = new ExplanationsHandler();

	/**
	 * The current question as cached by getQuestionObject. The MTF, SS and WS builders, the
	 * explanation builder, isDone and setReadQuestions all read it rather than looking up
	 * currentQuestionIndex themselves.
	 */
	protected QuestionSet questionSetData;
	private QuestionData questionData;
	/**
	 * Kept parallel with answerList and scoreList: entry i of each describes the same question,
	 * and both shuffles and the restore-order method rewrite all three together.
	 */
	protected ArrayList<QuestionSet> questionSets;

	/**
	 * Question positions stored as strings such as "3". Because the values are Strings, remove(""
	 * + index) calls remove(Object) and deletes the matching entry instead of removing by
	 * position.
	 */
	ArrayList<String> attemptedQues = new ArrayList<String>();

	protected IQuestionPaperParser parser;

	protected boolean isPause = false;

	/**
	 * Total marks, read from the marks column of the restored row in parseForAttemptedAnswers.
	 */
	protected float score = 0.0f;
	/**
	 * Keeps 1.0 when the parser's version text is not a number.
	 */
	double versionNumber = 1.0;
	String testPaperId = "";
	String publisherId = "";
	boolean shouldShuffleOrder = false;
	float showAnswersAfter = 0f;// in hours
	float showScoresAfter = 0f;// in hours
	boolean showScores = true;
	boolean allowPause = false;
	long testStartTime = 0L;
	long testEndTime = 0L;
	protected boolean isUpdated;
	private boolean useExternalUserId;
	private String externalAltelinId = "";
	private boolean shouldShowOptions = true;
	private boolean hasTestResultSynced = false;
	/**
	 * These three stay -1 until the stats JSON of a restored row supplies "published", "taken" and
	 * "rank".
	 */
	private int toNofStudentsPublished = -1;
	private int nofStudentsTaken = -1;
	private int studentRank = -1;
	private boolean isFirstAttempted = false;

	public boolean isObjective() {
		return isObjective;
	}

	/**
	 * Set to true by the constructor when at least one question set has a subset type outside the
	 * descriptive group it checks.
	 */
	private boolean isObjective = false;
	private int noOfObjectiveQuestions = 0;

	@Override
	public boolean shouldQuestionsBeShuffled() {
		return shouldShuffleOrder;
	}

	@Override
	public boolean allowPauseTest() {
		return allowPause;
	}

	Context mContext;

	/**
	 * These two are replaced by new lists in setQuestionSetsInShuffledOrder and rewritten in place
	 * by shuffleLists.
	 */
	private ArrayList<Float> scoreList;
	private ArrayList<String> answerList;

	/**
	 * Copies the paper metadata and lists from the parser, then classifies each question set. A
	 * null list from the parser becomes an empty list, so later size checks work.
	 */
	public AssessmentHandler(Context context, IQuestionPaperParser parser) {
		mContext = context;
		this.parser = parser;
		filePath = parser.getFilePath();
		contentId = parser.getContentId();
		bookId = parser.getBookId();
		displayName = parser.getDisplayName();
		questionSets = parser.getQuestionSets();
		if (questionSets == null)
			questionSets = new ArrayList<QuestionSet>();
		for (int i = 0; i < questionSets.size(); i++) {

			// Compared case-insensitively. A set whose subset type is null would throw here.
			String type = questionSets.get(i).getSubsetQType();
			if (type.equalsIgnoreCase("LAQ") || type.equalsIgnoreCase("SAQ")
					|| type.equalsIgnoreCase("VSAQ")
					|| type.equalsIgnoreCase("project")
					|| type.equalsIgnoreCase("desc")) {

				// Descriptive types (LAQ, SAQ, VSAQ, project, desc) have their options turned off.
				// Every other type adds to the objective count. For example, a paper with two SAQ
				// sets and one MCQ set gives a count of 1, so isObjective becomes true.
				questionSets.get(i).displayOptions = false;
			} else {
				noOfObjectiveQuestions++;
			}
		}
		if (noOfObjectiveQuestions > 0) {
			isObjective = true;
		}
		answerList = parser.getAnswerList();
		scoreList = parser.getScoreList();
		// Only NumberFormatException is caught. If the version text fails to parse, every
		// assignment after it in this block is skipped, so testPaperId, the shuffle and pause
		// flags and the show-after hours keep their field defaults.
		try {
			versionNumber = Double.parseDouble(parser.getVersionNumber());
			testPaperId = parser.getTestPaperId();
			publisherId = parser.getPublisherId();
			shouldShuffleOrder = parser.isShuffleRequired();
			showAnswersAfter = parser.getHoursToShowAnswer();
			showScoresAfter = parser.getHoursToShowScores();
			showScores = parser.shouldScoresBeShown();
			allowPause = parser.shouldAllowPause();
			testStartTime = parser.getTestStartTime();
			testEndTime = parser.getTestEndTime();
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
	}

	/**
	 * Reorders questionSets, answerList and scoreList in place using the parser's questionIndex
	 * list of original positions. A group question moves as one block, and a linked question is
	 * put right after the question before it. The parser must be a QuestionPaperParser2, or the
	 * cast below throws ClassCastException.
	 */
	@Override
	public void shuffleLists() {
		// The fallback seed. It is used when no seed is stored in preferences.
		long seed = System.nanoTime();
		try {

			Log.e("seed value", "---------------------------------"
					+ seed);
			SharedPreferences pref = mContext.getSharedPreferences(
					"assessment_recentstate", Context.MODE_PRIVATE);
			// A stored seed is reused, so new Random(seed) produces the same order again for the
			// same questionIndex contents.
			if (pref.contains("random_seed")) {
				seed = pref.getLong("random_seed", 0l);
				Log.e("seed value", "----------preferences-----------------------"
						+ seed);
			} else {
				Log.e("seed value", "--------------inserting-------------------"
						+ seed);
				// The new seed is written only when bookId matches the literal below. In every
				// other case the next call draws a fresh nanoTime seed and gives a different
				// order.
				if (bookId != null
						&& bookId
								.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("random_seed", seed);
					// commit() writes synchronously, so the seed is on disk before the shuffle
					// runs.
					editor.commit();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ArrayList<Section> sections = parser.getSectionList();
		if (parser instanceof QuestionPaperParser2) {
			HashMap<Integer, ArrayList> map = ((QuestionPaperParser2) parser).groupQuestionsMapper;
		}
		int sizeOfSections = sections.size();
		// With no sections, the whole paper is shuffled as one range.
		if (sections == null || sizeOfSections <= 0) {
			QuestionPaperParser2 parserNew = (QuestionPaperParser2) this.parser;
			ArrayList<String> indexList = parserNew.questionIndex;
			// This shuffles the parser's own questionIndex list in place, so the parser keeps the
			// new order as well.
			Collections.shuffle(indexList, new Random(seed));
			int index = 0;

			// Snapshots of the original order. The loop below overwrites the live lists, so every
			// read must come from these arrays. Reading the lists instead would pick up entries
			// that have already moved.
			Object[] quetionsArray = questionSets.toArray();
			Object[] ansArray = answerList.toArray();
			Object[] scoreArray = scoreList.toArray();
			// Each entry is an original position as text. For example, with no groups or links,
			// ["2","0","1"] writes sets 2, 0 and 1 into slots 0, 1 and 2.
			for (int i = 0; i < indexList.size(); i++) {
				int oldIndex = Integer.parseInt(indexList.get(i));
				QuestionSet questionSet = (QuestionSet) quetionsArray[oldIndex];
				if (questionSet.isGroupQuestion()) {
					// The group's members are copied from consecutive original positions. A group
					// starting at 4 with 3 members copies 4, 5 and 6 into the next three slots, so
					// its members must sit next to each other in the original order.
					for (int j = 0; j < questionSet.noOfGroupQuestions(); j++, index++, oldIndex++) {
						questionSets.set(index,
								(QuestionSet) quetionsArray[oldIndex]);
						answerList.set(index, (String) ansArray[oldIndex]);
						scoreList.set(index, (Float) scoreArray[oldIndex]);
					}
				} else {
					questionSets.set(index, (QuestionSet) quetionsArray[oldIndex]);
					answerList.set(index, (String) ansArray[oldIndex]);
					scoreList.set(index, (Float) scoreArray[oldIndex]);
					index++;
					// a linked question stays right after the question it belongs to
					if (index + 1 < questionSets.size()) {
						if (oldIndex + 1 < quetionsArray.length
								&& ((QuestionSet) quetionsArray[oldIndex + 1]).linkedQuestion) {
							questionSets.set(index,
									(QuestionSet) quetionsArray[oldIndex + 1]);
							answerList.set(index, (String) ansArray[oldIndex + 1]);
							scoreList.set(index, (Float) scoreArray[oldIndex + 1]);
							index++;
						}
					}

				}
			}
		} else {
			// Each section shuffles only its own slice, so questions never cross a section
			// boundary.
			for (int s = 0; s < sizeOfSections; s++) {
				Section section = sections.get(s);
				QuestionPaperParser2 parserNew = (QuestionPaperParser2) this.parser;
				// subList returns a view, so shuffling it reorders that range of the parser's
				// questionIndex in place. tempEndIndex is exclusive.
				List<String> indexList = parserNew.questionIndex.subList(
						section.tempStartIndex, section.tempEndIndex);
				Collections.shuffle(indexList, new Random(seed));
				// These are views over the live lists. The toArray snapshots just below fix the
				// section's original order before any set() call writes through them.
				List<QuestionSet> sectionSets = questionSets.subList(
						section.getSectionStartIndex(),
						section.getSectionEndIndex());
				List<String> ansList = answerList.subList(
						(section.getSectionStartIndex()),
						(section.getSectionEndIndex()));
				List<Float> scoList = scoreList.subList(
						(section.getSectionStartIndex()),
						(section.getSectionEndIndex()));
				Object[] quetionsArray = sectionSets.toArray();
				Object[] ansArray = ansList.toArray();
				Object[] scoreArray = scoList.toArray();
				// index counts in absolute positions, so every write lands inside this section's
				// range of the full lists.
				int index = section.getSectionStartIndex();
				for (int i = 0; i < indexList.size(); i++) {
					int oldIndex = Integer.parseInt(indexList.get(i));
					// Converts the absolute position into an offset within the section snapshot.
					// For a section starting at 10, the entry "12" becomes 2.
					oldIndex = oldIndex - section.getSectionStartIndex();
					QuestionSet questionSet = (QuestionSet) quetionsArray[oldIndex];
					if (questionSet.isGroupQuestion()) {
						for (int j = 0; j < questionSet.noOfGroupQuestions(); j++, index++, oldIndex++) {
							questionSets.set(index,
									(QuestionSet) quetionsArray[oldIndex]);
							answerList.set(index, (String) ansArray[oldIndex]);
							scoreList.set(index, (Float) scoreArray[oldIndex]);
						}
					} else {
						questionSets.set(index,
								(QuestionSet) quetionsArray[oldIndex]);
						answerList.set(index, (String) ansArray[oldIndex]);
						scoreList.set(index, (Float) scoreArray[oldIndex]);
						index++;
						// a linked question stays right after the question it belongs to
						if (index + 1 < questionSets.size()) {
							if (oldIndex + 1 < quetionsArray.length
									&& ((QuestionSet) quetionsArray[oldIndex + 1]).linkedQuestion) {
								questionSets.set(index,
										(QuestionSet) quetionsArray[oldIndex + 1]);
								answerList.set(index,
										(String) ansArray[oldIndex + 1]);
								scoreList.set(index,
										(Float) scoreArray[oldIndex + 1]);
								index++;
							}
						}
					}
				}
			}
		}
	}

	public void updateCurrentIndex(int index) {
		currentQuestionIndex = index;
	}

	@Override
	public String getContentId() {
		return parser.getContentId();
	}

	/**
	 * @param attemptedAnswers
	 */
	protected void getQuestionAnswerString(String attemptedAnswers) {
		// Splits an attempt string of "uid.answer;" records into questionAnswerString, matching
		// record i to questionSets entry i by position. The records must therefore follow
		// questionSets order. Entries past the last record stay "", and types other than MCQ, TOF
		// and FIB also get "".
		String single_answer = "";
		int totalQuestions = parser.getTotalQuestions();
		for (int i = 0; i < totalQuestions; i++) {
			questionAnswerString.add(i, "");
		}
		String[] attempts = attemptedAnswers.split(";");
		int nOAtt = attempts.length;
		Log.d("Attemptssssssss", attemptedAnswers + " : " + nOAtt);
		for (int i = 0; i < nOAtt; i++) {
			single_answer = "";
			String questionType = questionSets.get(i).getQuestionFormatType();
			String temp[] = attempts[i].split("\\.");
			if (questionType.equals("MCQ")
					|| questionType.equals("TOF")) {
				// Text after the first dot, or "0" when it is missing or "0". For example, "17.2"
				// gives "2" and "17" gives "0".
				single_answer = (temp.length > 1 && !temp[1].equalsIgnoreCase("0")) ? temp[1]
						: "0";
			} else if (questionType.equals("FIB")) {
				// The limit of 2 keeps dots inside the answer. For example, "5.[\"3.5\"]" gives
				// "[\"3.5\"]".
				String ans[] = attempts[i].split("\\.", 2);

				if (ans.length > 1) {
					try {
						single_answer = ans[1];
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A FIB record with no dot becomes a one-element array holding an empty
					// string.
					single_answer = "[\"\"]";
				}
			}
			questionAnswerString.set(i, single_answer);
		}
	}

	@Override
	public boolean getIsPaused() {
		return isPause;
	}

	/**
	 * Sets isPause from the edit column of the newest row whose uri equals contentId. When no row
	 * matches or an exception occurs, isPause keeps its earlier value.
	 */
	@Override
	public void parseForPaused() throws XmlPullParserException, IOException {
		String[] projection1 = { "uri", "last_modified", "edit" };
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					TestResultEntry.CONTENT_URI, projection1,
					"uri=?",
					new String[] { contentId },
					"last_modified asc");

			if (cursor != null) {
				// Rows are sorted oldest first, so the walk starts at the last (newest) row and
				// goes backwards. On an empty cursor, isLast() is false and the loop is skipped.
				cursor.moveToLast();

				if (cursor != null && cursor.isLast()) {
					do {
						if (cursor.getString(0).equalsIgnoreCase(contentId)) {
							if (cursor.getString(2).contentEquals("Paused")) {
								isPause = true;

							} else {
								isPause = false;
							}
							break;
						}
					} while (cursor.moveToPrevious());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Returns the open cursor positioned on the newest row for contentId. If nothing matches, it
	 * is left before the first row. The caller has to close it, because no close happens here. If
	 * the query throws, the return value may be null.
	 */
	@Override
	public Cursor parseFullResumeTestData() throws XmlPullParserException,
			IOException {
		String[] projection1 = { "uri", "attempt", "last_modified",
				"time_taken_per_question", "extras1", "params", "extras2" };
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					TestResultEntry.CONTENT_URI, projection1,
					"uri=?",
					new String[] { contentId },
					"last_modified asc");

			if (cursor != null) {
				cursor.moveToLast();

				if (cursor != null && cursor.isLast()) {
					do {
						if (cursor.getString(0).equalsIgnoreCase(contentId)) {
							Log.d("parseFullResumeTestData uri + attempt + last_modified + time_taken_per_question",
									cursor.getString(0) + " "
											+ cursor.getString(1)
											+ cursor.getLong(2) + " "
											+ cursor.getString(3) + " "
											+ cursor.getString(4));
							break;
						}
					} while (cursor.moveToPrevious());

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Answer text per question position, filled by getQuestionAnswerString.
	 */
	ArrayList<String> questionAnswerString = new ArrayList<String>();
	/**
	 * The latest attempt string. It is set either from the database by setAttemptedAnswers or from
	 * page answers by generateAttemptedString, and generateUnattemptedAnswersString returns it.
	 */
	String answerStringFromXML = new String();

	/**
	 * Returns the attempt column of the chosen row. When answersSubmittedTime is set, it also
	 * restores per-question state from that row. Columns are read by position in projection1: 1
	 * attempt, 3 marks, 4 times, 5 section marks JSON, 6 flagged uids, 7 sync, 8 stats JSON. Any
	 * exception ends the restore early, but the attempt string already read is still returned.
	 */
	public String parseForAttemptedAnswers() throws XmlPullParserException,
			IOException {
		String attemptedString = "";

		String[] projection1 = { "uri", "attempt", "last_modified", "marks",
				"time_taken_per_question", "params", "extras2", "sync",
				"display_name", "questions_attempt_data" };

		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					TestResultEntry.CONTENT_URI, projection1,
					"uri=?",
					new String[] { contentId },
					"last_modified asc");
			if (cursor != null) {
				cursor.moveToLast();

				if (cursor != null && cursor.isLast()) {
					do {
						// Reset on every row visited, so it ends true only when the matching row
						// is the oldest one.
						setFirstAttempt(false);
						if (cursor.getString(0).equalsIgnoreCase(contentId)) {
							if (answersSubmittedTime == 0) {
								attemptedString = cursor.getString(1);
								break;
							} else if (cursor.getLong(2) != answersSubmittedTime) {

								// Inside a do-while, continue jumps to the moveToPrevious()
								// condition, so the walk moves on to the next older row.
								continue;
							}
							if (cursor.isFirst()) {
								setFirstAttempt(true);
							}
							else {
								setFirstAttempt(false);
							}

							Log.d("uri + attempt + last_modified + edit + msg",
									cursor.getString(0)
											+ " "
											+ cursor.getString(1)
											+ " "
											+ cursor.getLong(2)
											+ " "
											+ cursor.getFloat(3)
											+ " "
											+ cursor.getString(4));

							score = cursor.getFloat(3);
							attemptedString = cursor.getString(1);

							// time taken per question, stored as "uid.seconds;"
							String[] attemptedStrings = cursor.getString(4)
									.split(";");
							int numberOfQuestions = attemptedStrings.length;

							String attemptsDataString = cursor
									.getString(cursor
											.getColumnIndex("questions_attempt_data"));
							if (attemptsDataString != null
									&& !attemptsDataString.isEmpty()) {
								JSONObject questionsAttemptJson;
								try {
									questionsAttemptJson = new JSONObject(
											attemptsDataString);
									// The JSON maps a uid (as text) to 0, 1 or another number,
									// giving isRight 0, 1 or -1. For example, {"42":1} sets
									// isRight = 1 on the set with uid 42. Sets with no key keep
									// their value, and any failure here is caught without stopping
									// the restore.
									for (int i = 0; i < questionSets.size(); i++) {
										if (questionsAttemptJson.has(""
												+ (questionSets.get(i).getUID() + "")))
											if (questionsAttemptJson.getInt(""
													+ (questionSets.get(i)
															.getUID())) == 0) {
												questionSets.get(i).isRight = 0;
											} else if (questionsAttemptJson
													.getInt(""
															+ (questionSets
																	.get(i)
																	.getUID())) == 1) {
												questionSets.get(i).isRight = 1;
											} else {
												questionSets.get(i).isRight = -1;
											}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Times are applied by position, not by uid, so the stored order must
							// match questionSets. "42.37" sets 37 on entry i. A non-numeric time
							// throws, and the outer catch then skips everything below.
							for (int i = 0; i < numberOfQuestions; i++) {
								String currentRecord = attemptedStrings[i];
								int indexOfDot = currentRecord.indexOf(".");
								int edit = Integer
										.parseInt(currentRecord
												.substring(indexOfDot + 1));
								questionSets.get(i).setTimeTaken(edit);
							}
							String marksScoredPerSection = cursor.getString(5);
							if (marksScoredPerSection != null
									&& !marksScoredPerSection.isEmpty()) {

								JSONObject object = new JSONObject(
										marksScoredPerSection);
								ArrayList<Section> sectionList = parser
										.getSectionList();
								int numberOfSections = sectionList.size();
								// Only sections with an empty id get marks, looked up by section
								// name. A missing name throws JSONException, which skips the sync,
								// stats and flag restore.
								for (int i = 0; i < numberOfSections; i++) {
									Section section = sectionList.get(i);
									if (section.getSectionId().isEmpty()) {
										float sectionMarks = Float
												.parseFloat(object
														.getString(section
																.get_section_name()));
										section.setMarksScored(sectionMarks);
									}
								}
							}
							// Both branches clear testSyncStart on the application object; only
							// the synced flag differs.
							if (cursor.getInt(7) == 0) // 0 == synced in the database
							{
								((IgnitorApplication) mContext
										.getApplicationContext()).testSyncStart = false;
								setTestResultSynced(true);
							} else {
								((IgnitorApplication) mContext
										.getApplicationContext()).testSyncStart = false;
								setTestResultSynced(false);
							}
							String strTestPublishedStats = cursor.getString(8);
							if (strTestPublishedStats != null
									&& !strTestPublishedStats.isEmpty()) {
								try {
									JSONObject object = new JSONObject(
											strTestPublishedStats);
									setToNofStudentsPublished(object
											.getInt("published"));
									setNofStudentsTaken(object
											.getInt("taken"));
									setStudentRank(object
											.getInt("rank"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Uids joined by ";", for example "12;40" flags the sets with uid 12
							// and 40. Sets are only ever flagged here, never cleared.
							String strFlaggedQuestions = cursor.getString(6);
							if (strFlaggedQuestions != null
									&& !strFlaggedQuestions.isEmpty()) {

								String[] arrFlaggedQuestions = strFlaggedQuestions
										.split(";");
								List<String> flaggedQuestions = Arrays
										.asList(arrFlaggedQuestions);
								for (QuestionSet set : questionSets) {
									int questionId = set.getUID();
									if (flaggedQuestions.contains(Integer
											.toString(questionId))) {
										set.setFlagged(true);
									}
								}

							}

							break;
						}

					} while (cursor.moveToPrevious());
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}

		return attemptedString;
	}

	/**
	 * Caches the set at currentQuestionIndex in questionSetData for the builders that read it.
	 * Returns null when there are no question sets.
	 */
	@Override
	public QuestionSet getQuestionObject() {
		if (questionSets.size() > 0) {
			questionSetData = questionSets.get(currentQuestionIndex);
			return questionSetData;
		}
		return null;
	}

	@Override
	public QuestionData getQuestionDetailsData() {
		// Caches the data in questionData, which optionsOutside reads. Call this before
		// optionsOutside, or it throws NullPointerException.
		questionData = questionSets.get(currentQuestionIndex).getQuestionData();
		return questionData;
	}

	@Override
	public ArrayList<QuestionSet> getQuestionData() {
		return questionSets;
	}

	@Override
	public void setQuestionData(ArrayList<QuestionSet> newQuestionData) {
		// Only the question list is replaced. answerList and scoreList stay as they were, so the
		// caller has to keep them the same length and order.
		questionSets = newQuestionData;
	}

	@Override
	public ArrayList<String> getAnswerList() {
		return answerList;
	}

	@Override
	public ArrayList<Float> getScoresList() {
		return scoreList;
	}

	public void setQuestionPaperParser(IQuestionPaperParser parser) {
		this.parser = parser;
	}

	public IQuestionPaperParser getQuestionPaperParser() {
		return parser;
	}

	@Override
	public boolean optionsOutside() {
		// Every path that completes returns true. questionData must already be set by
		// getQuestionDetailsData.
		String qtype = questionData.getQuestionType();
		if (qtype.length() < 1) {
			return true;
		}
		if (qtype.equalsIgnoreCase("MCQ")) {

		}
		return true;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int getCurrentIndex() {
		return currentQuestionIndex;
	}

	@Override
	public String getRelativePath() throws NullPointerException {
		return parser.getRelativePath();
	}

	@Override
	public void handleQuestionType(AltelinWebView wv) {
		// Always caches the first question set, whatever the current index is and whatever view is
		// passed in.
		questionSetData = questionSets.get(0);
	}

	@Override
	public ArrayList<String> getOptionsTextList() {
		// Six labels, matching the cap of six options in the MCQ and explanation builders.
		ArrayList<String> list = new ArrayList<String>();
		list.add("A");
		list.add("B");
		list.add("C");
		list.add("D");
		list.add("E");
		list.add("F");
		return list;
	}

	@Override
	public void setCurrentIndex(int index) {
		currentQuestionIndex = index;
	}

	@Override
	public boolean getIsMultipleSelect() {
		// Taken from the parser for the whole paper, not for each question.
		if (parser.getIsMultiAnswer())
			return true;
		return false;
	}

	@Override
	public String getQuestionType() {
		// Relies on getQuestionObject, so it throws NullPointerException when there are no
		// question sets. getQuestionInstruction has the same requirement.
		return (getQuestionObject().getQuestionFormatType());
	}

	@Override
	public String getQuestionInstruction() {
		String qtype = getQuestionObject().getQuestionFormatType();
		if (qtype.equalsIgnoreCase("MCQ")) {
			return "Choose one/more answer";
		} else if (qtype.equalsIgnoreCase("TOF")) {
			return "Answer True or False";
		} else if (qtype.equalsIgnoreCase("MTF")) {
			return "Click on Column 1 option and click on column 2 option to match.";
		}
		return "Answer the following";
	}

	/**
	 * Pairs answer i with the uid of questionSets entry i. For example, uids 7 and 9 with answers
	 * "2" and "0" give "7.2;9.0;". answersfromJS must not be longer than questionSets.
	 */
	@Override
	public String generateAttemptedString(ArrayList<String> answersfromJS) {
		String attemptedAnsString = new String();

		for (int i = 0, size = answersfromJS.size(); i < size; i++) {
			attemptedAnsString += questionSets.get(i).getUID() + "."
					+ answersfromJS.get(i) + ";";
		}
		answerStringFromXML = attemptedAnsString;
		return attemptedAnsString;
	}

	@Override
	public String generatePlayOrder() {
		// Records a 1-based position followed by the uid, for example "1.7;2.9;".
		int noOfQues = questionSets.size();
		String playString = "";
		for (int i = 0; i < noOfQues; i++) {
			playString += (i + 1) + "." + questionSets.get(i).getUID() + ";";
		}
		return playString;
	}

	@Override
	public void setUserAttempt(String attempt) {
		this.userAttempt = attempt;
	}

	protected String userAttempt;

	@Override
	public String generateUnattemptedAnswersString() {
		String tempString = answerStringFromXML;
		return tempString;
	}

	@Override
	public IQuestionPaperParser getParser() {
		return parser;
	}

	/**
	 * Reads the stored attempt, splits it by position, then copies each answer into its question
	 * set. In mode 3 every answer is stored as text with the flag false. Otherwise FIB answers are
	 * parsed into a JSONArray, and answers equal to "0" are skipped. If parsing fails, including
	 * the "" left for missing records, null is stored.
	 */
	@Override
	public void setAttemptedAnswers() throws XmlPullParserException, IOException {
		answerStringFromXML = parseForAttemptedAnswers();
		getQuestionAnswerString(answerStringFromXML);
		int numberOfQuesSets = parser.getTotalQuestions();

		for (int i = 0; i < numberOfQuesSets; i++) {
			if (getMode() == 3) {
				questionSets.get(i)
						.setAttemptedAnswer(questionAnswerString.get(i), false);
			} else {
				if (questionSets.get(i).getQuestionFormatType()
						.equalsIgnoreCase("FIB")) {
					JSONArray answersArray = null;
					if (!questionAnswerString.get(i).equalsIgnoreCase("0")) {
						try {
							answersArray = new JSONArray(
									questionAnswerString.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						questionSets.get(i).setAttemptedAnswer(answersArray,
								true);
					}
				} else
					questionSets.get(i).setAttemptedAnswer(
							questionAnswerString.get(i), true);
			}
		}
	}

	@Override
	public String constructTimeTakenForQuestionsString() {
		String time = new String();

		int nOQues = parser.getTotalQuestions();
		for (int i = 0; i < nOQues; i++) {
			double actualAnswerTime = questionSets.get(i).getTimeTaken();
			double floorTime = Math.floor(questionSets.get(i).getTimeTaken());
			long finalTimeTobeStored = 0L;
			double result = actualAnswerTime - floorTime;

			if ((float) result > 0.5) {
				finalTimeTobeStored = (long) Math.ceil(questionSets.get(i)
						.getTimeTaken());

			} else {
				finalTimeTobeStored = (long) Math.floor(questionSets.get(i)
						.getTimeTaken());
			}
			time += questionSets.get(i).getUID() + "." + finalTimeTobeStored
					+ ";";
		}
		return time;
	}

	@Override
	public String constructAttemptedAnswersString() {
		String ansString = new String();
		int nOQues = parser.getTotalQuestions();
		// Includes every question, unattempted ones too, as a 1-based position and the answer,
		// separated by commas. For example: "1.2,2.0,".
		for (int i = 0; i < nOQues; i++) {
			ansString += (i + 1) + "." + questionSets.get(i).getAttemptedAnswer() + ",";
		}
		return ansString;
	}

	@Override
	public String constructLastAttemptedAnswersString() {
		String ansString = new String();
		int nOQues = parser.getTotalQuestions();
		String result = new String();
		// Only questions with a last answer are listed. The string form wins over the JSON form,
		// and "0" counts as no answer.
		for (int i = 0; i < nOQues; i++) {
			result = null;
			QuestionSet tempQuestionSet = questionSets.get(i);
			String lastattemptedAnswer = tempQuestionSet.getLastAttemptedAnswer();
			JSONArray jsonLastattemptedAnswer = tempQuestionSet.getLastAttemptedAnswerJSON();
			if (lastattemptedAnswer != null && !lastattemptedAnswer.equalsIgnoreCase("0")) {
				result = lastattemptedAnswer;
			} else if(jsonLastattemptedAnswer != null && jsonLastattemptedAnswer.length() > 0){
				result = jsonLastattemptedAnswer.toString();
			}
			if(result != null && !result.equalsIgnoreCase("0")){

				ansString += (i + 1) + "." + result + ",";
			}
		}
		return ansString;
	}

	@Override
	public String constructAttemptedEditString() {
		String editString = new String();
		int noOfQues = parser.getTotalQuestions();
		// Lists only questions with a nonzero attempt count, for example "3.2,".
		for (int i = 0; i < noOfQues; i++) {
			int edit = questionSets.get(i).getAttemptCount();
			if (edit != 0) {
				editString += (i + 1) + "." + edit + ",";
			}
		}
		return editString;
	}

	/**
	 * Returns a full page holding the question and up to six option rows, or, when mainView is
	 * true, a small page with comment as the style text and phrase as the body. Each option's text
	 * is changed in place in optionsList, so the caller's OptionData objects keep the inlined
	 * markup.
	 */
	@Override
	public String handleForMCQcumTOFs(ArrayList<OptionData> optionsList,
			ArrayList<String> optionTextList, String questionData,
			boolean mainView, String phrase, String comment, boolean mathAltelin, boolean isMathOnLoadViewRequired) {
		String tableElements = new String();
		int noOfOptions = optionsList.size();

		for (int i = 0; i < noOfOptions && i < 6; i++) {

			String optiondataString = optionsList.get(i).getOptionData();
			// Only the first "<p style=\"" and the first bare "<p>" are changed, so the option's
			// opening paragraph renders on one line with its letter.
			String optionStyleInlined = Pattern.compile("<p style=\"")
					.matcher(optiondataString)
					.replaceFirst("<p style=\"display:inline;");
			String inlinedOption = Pattern.compile("<p>").matcher(optionStyleInlined)
					.replaceFirst("<p style=\"display:inline\">");
			optionsList.get(i).setOptionData(inlinedOption);
			// Rows appear only when both flags are true. Otherwise the table text is reset to ""
			// on each pass and stays empty.
			if (shouldShowOptions && mathAltelin) {
				tableElements += "<tr "
						+ "id='container' "
						+ "name='option_mcq_tof' "
						+ "onclick='mcq_tof_onClick(this,"
						+ i
						+ ")'>"
						+ "<td class='num_block'><div class='option' align='center'>"
						+ (char) (65 + i) + "</div></td>"
						+ "<td class='answers'>" + inlinedOption + "</td>"
						+ "<td class='num_block' name='option_mcq_tof_rw' "
						+ "style='display:none;visibility:hidden;'>"
						+ "<div class='optionrw' align='center' "
						+ "style='border-width:0px;'>"
						+ "<img src='file:///android_asset/Mcq_Tof/"
						+ "answer_right.png' alt='A'></div></td>" + "</tr>";
			} else {
				tableElements = "";
			}
		}

		String colorcode;
		// The GT build uses a white bar colour; all other builds use the blue value.
		if (Constants.BUILD_NAME == BuildName.GT) {
			colorcode = "#ffffff";
		} else {
			colorcode = "#3bade2";
		}

		if (!(mainView)) {

			String htmlString = "<!DOCTYPE html>"
					+ "<html>"
					+ "<head>"
					+ "<meta charset=\"utf-8\">"
					+ "<style>"
					+ "body { margin:0 auto}"
					+ "#question{ "
					+ "width:100%; min-height:50px; height:auto; "
					+ "font-family:Arial, Helvetica, sans-serif; "
					+ "color:#000000; "
					+ "font-size:12.0pt;"
					+ "line-height:100%; "
					+ "border-left:" + colorcode + " 4px solid;"
					+ "border-bottom:#e7e8e9 1px solid; "
					+ "padding:10px;"
					+ "box-sizing: border-box;"
					+ "}"
					+ "#container"
					+ "{"
					+ " width:100%;"
					+ "margin:0px;"
					+ "margin-top:10px;"
					+ "min-height:50px;"
					+ "vertical-align:middle;"
					+ "box-sizing:border-box;"
					+ "border-top:#e7e8e9 1px solid; "
					+ "border-bottom:#e7e8e9 1px solid;"
					+ "border-right:#e7e8e9 1px solid;"
					+ "border-left:#e7e8e9 1px solid;"
					+ "display:inline-block;" + "}"
					+ ".answers"
					+ "{ "
					+ "min-height:50px;"
					+ "background-color:#ffffff;  "
					+ "font-family:Arial, Helvetica, sans-serif; "
					+ "color:#000000; "
					+ "font-weight:normal; "
					+ "font-size:12.0pt; "
					+ "line-height:120%;  "
					+ "padding:10px 0px 10px 0px;"
					+ "box-sizing:border-box;"
					+ "width:99%;"
					+ "}"
					+ ".num_block"
					+ "{ "
					+ "width:auto;"
					+ "padding:10px 0px 10px 0px;"
					+ "height:100%;"
					+ "}"
					+ ".option"
					+ "{"
					+ "line-height: 30px;"
					+ "width: 30px;"
					+ "font-size:12.0pt;"
					+ "font-family:Arial, Helvetica, sans-serif; "
					+ "color:transparent; "
					+ "font-weight:normal;"
					+ "text-align: center;"
					+ "text-transform: uppercase;"
					+ "border-radius: 1000px;"
					+ "border: 1px solid #e7e8e9;"
					+ "}"
					+ ".optionrw"
					+ "{"
					+ "height: 30px;"
					+ "width: 30px;"
					+ "}"
					+ "</style>";

			// The MathJax config and scripts are added only when the question or the option rows
			// contain MathML. The save_html_data and save_style_data calls send the typeset body
			// and styles back through the page's handler object.
			if (questionData.contains("<math")
					|| tableElements.contains("<math")) {
				htmlString = htmlString
						+ "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false,showMathMenuMSIE: false, "
						+ "jax: ['input/MathML','output/HTML-CSS'], "
						+ "extensions: ['mml2jax.js'], "
						+ "TeX: { extensions: ['noErrors.js','noUndefined.js'] }, "
						+ "mml2jax: {preview: 'Processing math font'},"
						+ "});</script>"
						+ "<script src='file:///data/data/com.example.learnapp/MathJax/MathJax.js' type='text/javascript'></script>"
						+ "<script type='text/javascript'>"
						+ "window.setTimeout(function(){MathJax.Hub.Queue"
						+ "(function(){"
						+ "window.handler.save_html_data(document.getElementsByTagName"
						+ "('body')[0].innerHTML);"
						+ "var _style = document.getElementsByTagName"
						+ "('style');"
						+ "var style_div ='';"
						+ "for(var i=0;i<_style.length;i++)"
						+ "{style_div += _style[i].innerHTML;}"
						+ "window.handler.save_style_data(style_div);"
						+ "});},100);function setHtmlBody"
						+ "(){document.body.innerHTML="
						+ "window.handler.get_body();MathJax.Hub"
						+ ".Queue(['Typeset',MathJax.Hub,'mathml_question'])"
						+ ";MathJax.Hub.Queue(function(){window.handler.save_html_data(document.getElementsByTagName('body')[0].innerHTML);"
						+ "var _style = document.getElementsByTagName"
						+ "('style');"
						+ "var style_div ='';"
						+ "for(var i=0;i<_style.length;i++)"
						+ "{style_div += _style[i].innerHTML;}"
						+ "window.handler.save_style_data(style_div);"
						+ "});};"
						+ "</script>";
			}

			htmlString = htmlString
					+ "<script src='file:///android_asset/Mcq_Tof/mcq_tof.js' type='text/javascript'></script>"
					+ "<script type='text/javascript'>"
					+ "function setMathQuizHtmlBody(){window.setTimeout(function()"
					+ "{MathJax.Hub.Queue(function(){mcq_tof_OnLoad();});},100);"
					+ "};function setQuizHtmlBody(){mcq_tof_OnLoad();}</script>";

			htmlString += "</head>";

			String questionNoString = new String();
			if ((currentQuestionIndex + 1) >= 10) {
				questionNoString = "Question " + (currentQuestionIndex + 1);
			} else {
				questionNoString = "Question 0" + (currentQuestionIndex + 1);
			}

			String questionDiv = "<div id='question' style='border-left:"
					+ colorcode + " 4px solid;'>" + questionData + "</div>";
			if (mathAltelin) {
				String htmlBody = questionDiv
						+ "<table style='border-spacing:10px 0px;'>"
						+ tableElements + "</table>";
				// The onload function is chosen by the math flag. setMathQuizHtmlBody waits for
				// the MathJax queue before running mcq_tof_OnLoad, while setQuizHtmlBody runs it
				// at once.
				if (isMathOnLoadViewRequired) {
					htmlString = htmlString
							+ "<body id='mathml_question' "
							+ "onload='setMathQuizHtmlBody()' >" + htmlBody
							+ "</body></html>";
				} else {
					htmlString = htmlString
							+ "<body id='mathml_question' "
							+ "onload='setQuizHtmlBody()'>" + htmlBody
							+ "</body></html>";
				}
			} else {
				if (isMathOnLoadViewRequired) {
					htmlString = htmlString
							+ "<body id='mathml_question' "
							+ "onload='setMathQuizHtmlBody()'>" + questionDiv
							+ "</body></html>";
				} else {
					htmlString = htmlString
							+ "<body id='mathml_question' "
							+ "onload='setQuizHtmlBody()'>" + questionDiv
							+ "</body></html>";
				}
			}

			return htmlString;
		} else {
			return "<html><head><meta charset=\"utf-8\"><style>" + comment
					+ "</style><body>" + phrase + "</body></head></html>";
		}
	}

	@Override
	public String handleForMCQcumTOFsOnlyBody(
			ArrayList<OptionData> optionsList,
			ArrayList<String> optionTextList, String questionData,
			boolean mainView, String phrase, String comment,
			boolean isMathOnLoadViewRequired) {

		String tableElements = new String();
		int noOfOptions = optionsList.size();

		for (int i = 0; i < noOfOptions && i < 6; i++) {

			String optiondataString = optionsList.get(i).getOptionData();
			String optionStyleInlined = Pattern.compile("<p style=\"")
					.matcher(optiondataString)
					.replaceFirst("<p style=\"display:inline;");
			String inlinedOption = Pattern.compile("<p>").matcher(optionStyleInlined)
					.replaceFirst("<p style=\"display:inline\">");
			optionsList.get(i).setOptionData(inlinedOption);
			if (shouldShowOptions && isMathOnLoadViewRequired) {
				tableElements += "<tr "
						+ "id='container' "
						+ "name='option_mcq_tof' "
						+ "onclick='mcq_tof_onClick(this,"
						+ i
						+ ")'>"
						+ "<td class='num_block'><div class='option' align='center'>"
						+ (char) (65 + i) + "</div></td>"
						+ "<td class='answers'>" + inlinedOption + "</td>"
						+ "<td class='num_block' name='option_mcq_tof_rw' "
						+ "style='display:none;visibility:hidden;'>"
						+ "<div class='optionrw' align='center' "
						+ "style='border-width:0px;'>"
						+ "<img src='file:///android_asset/Mcq_Tof/"
						+ "answer_right.png' alt='A'></div></td>" + "</tr>";
			} else {
				tableElements = "";
			}
		}

		String questionNoString = new String();
		if ((currentQuestionIndex + 1) >= 10) {
			questionNoString = "Question " + (currentQuestionIndex + 1);
		} else {
			questionNoString = "Question 0" + (currentQuestionIndex + 1);
		}

		// The flag image's value attribute is 1 for a flagged question and 0 otherwise.
		int checkFlag = getQuestionData().get(currentQuestionIndex).isFlagged() ? 1
				: 0;
		String displayFlag;
		String displayReset;
		// The flag and Reset controls are hidden for QuizHandler instances and in mode 2.
		if (this instanceof QuizHandler || getMode() == 2) {
			displayFlag = "none";
			displayReset = "none";
		} else {
			displayFlag = "initial";
			displayReset = "initial";
		}
		int noOfHints = getQuestionDetailsData().getHintList() != null ? getQuestionDetailsData()
				.getHintList().size() : 0;

		// The colour resource comes back as an ARGB int, and substring(2) drops the two alpha
		// digits. For example, 0xFF3BADE2 becomes "ff3bade2" and then "#3bade2". The cut assumes
		// an eight-digit hex string, which means an alpha of at least 0x10.
		int colourCode = mContext.getResources().getColor(
				R.color.test_details_button_color);
		String colorString2 = "#"
				+ Integer.toHexString(colourCode).substring(2);
		String flagAndHints;
		// Short and long answer types get the flag and a hidden Guidelines button, but no Reset
		// button.
		if (questionSetData.getSubsetQType().equalsIgnoreCase("laq")
				|| questionSetData.getSubsetQType().equalsIgnoreCase("saq")
				|| questionSetData.getSubsetQType().equalsIgnoreCase("vsaq")) {
			flagAndHints = "<div style='float:right;'>"
					+ "<img value='"
					+ checkFlag
					+ "' onClick='onFlag(this)' src='file:///android_asset/Mcq_Tof/flag_it.png' style='float:right;margin-right:15px;display:"
					+ displayFlag + ";'>"
					+ "<br><div style='margin-top:10px;'>"
					+ "<button style='float:right;display:none;padding:5px 8px 5px 8px;'>"
					+ "Guidelines"
					+ "</button>"
					+ "</div></div>";
		} else {
			flagAndHints = "<div style='float:right;'>"
					+ "<img value='"
					+ checkFlag
					+ "' onClick='onFlag(this)' src='file:///android_asset/Mcq_Tof/flag_it.png' style='float:right;margin-right:15px;display:"
					+ displayFlag + ";'>"
					+ "<br><div style='margin-top:10px;'>"
					+ "<button style='float:right;display:none;padding:5px 8px 5px 8px;'>"
					+ "Guidelines"
					+ "</button>"
					// Reset button
					+ "<button onClick='resetMCQTOF()' style='float:right;margin-left:10px;margin-top:15px;"
					+ "background-color:"
					+ colorString2
					+ ";"
					+ "color:white;"
					+ "border:none;outline:none;"
					+ "width:80px;height:30px;display:"
					+ displayReset
					+ "';'>"
					+ "Reset "
					+ "</button>" + "</div></div>";
		}

		String htmlBody = "<div id='question' style='border-left:"
				+ (Constants.BUILD_NAME == BuildName.GT ? "#ffffff"
						: colorString2)
				+ " 4px solid;'>"
				+ flagAndHints
				+ questionData
				+ "</div>"
				+ "<table style='border-spacing:10px 0px;'>" + tableElements
				+ "</table>";
		return htmlBody;
	}

	@Override
	public JSHandler handleForTOFs(ArrayList<OptionData> optionsList,
			ArrayList<String> optionTextList, String questionData,
			AltelinWebView wv) {
		String tableElements = new String();
		int noOfOptions = optionsList.size();
		for (int i = 0; i < noOfOptions && i < 4; i++) {
			String optiondataString = optionsList.get(i).getOptionData();
			tableElements += "<tr><td><span lang=\"EN-GB\" "
					+ "style=\"font-size:12.0pt;line-height:115%;\">"
					+ optionTextList.get(i) + ". " + "</span>"
					+ optiondataString + "</td></tr>";

		}
		String htmlString = "<span lang=\"EN-GB\" "
				+ "style=\"text-decoration:underline ;font-size:"
				+ "16.0pt;line-height:115%;\" >Question"
				+ (currentQuestionIndex + 1) + ":</span>" + questionData
				+ "<br>" + tableElements;
		JSHandler jsHandler = new JSHandler(wv, htmlString,
				currentQuestionIndex);
		return jsHandler;
	}

	@Override
	public JSHandler handleForDADcumMTFs(String questionName, AltelinWebView wv) {
		ArrayList<MTFOptionData> mtfOptionsList = questionSetData
				.getQuestionData().getMTFOptionsPairs();

		int nOfPairs = mtfOptionsList.size();

		JSONArray jsonArrayOptionsLHS = new JSONArray();
		JSONArray jsonArrayOptionRHS = new JSONArray();
		ArrayList<String> optionLHSList;
		ArrayList<String> optionRHSList;

		optionLHSList = new ArrayList<String>();
		optionRHSList = new ArrayList<String>();
		JSONArray optionshuffleOrderArray = new JSONArray();
		ArrayList<Integer> shuffleOrder;
		for (int i = 0; i < nOfPairs; i++) {
			optionLHSList.addAll(mtfOptionsList.get(i).getOptionLHS());
			optionRHSList.addAll(mtfOptionsList.get(i).getOptionRHS());
		}
		for (int k = 0; k < optionLHSList.size(); k++) {
			jsonArrayOptionsLHS.put(optionLHSList.get(k));

		}

		for (int k = 0; k < optionRHSList.size(); k++) {
			jsonArrayOptionRHS.put(optionRHSList.get(k));
		}
		// Not seeded, so unlike shuffleLists the matching order changes every time the question is
		// built.
		shuffleOrder = shuffleNums(optionRHSList.size());
		int sizeShuffle = shuffleOrder.size();
		for (int k = 0; k < sizeShuffle; k++) {
			optionshuffleOrderArray.put(shuffleOrder.get(k) + "");
		}
		String htmlString = "<html><head></head><body>"
				+ "<span lang=\"EN-GB\" style=\"text-decoration:underline ;"
				+ "font-size:16.0pt;line-height:115%;\" >Question"
				+ (currentQuestionIndex + 1) + ":</span>" + questionName
				+ "<br>" + "</table></body></html>";
		JSHandler jsHandler;
		String setAttemptAnswer;
		String setWhichAreAttempted = null;
		if (getQuestionObject().getAttemptedAnswerJSON() == null) {
			// Entry k of the result is optionRHSList[shuffleOrder[k]]. For example, right column
			// [x, y, z] with order [2, 0, 1] gives [z, x, y].
			ArrayList<String> answeroptionRHSList = getShuffledArrayList(
					shuffleOrder, optionRHSList);
			int size = answeroptionRHSList.size();
			JSONArray shuffleOption = new JSONArray();
			for (int i = 0; i < size; i++) {
				shuffleOption.put(answeroptionRHSList.get(i));
			}
			setAttemptAnswer = shuffleOption.toString();
		} else {
			setAttemptAnswer = getQuestionObject().getAttemptedAnswerJSON()
					.toString();
			setWhichAreAttempted = getQuestionObject().getWhichAreAttemptedJSON()
					.toString();
		}

		if (setWhichAreAttempted == null) {
			jsHandler = new JSHandler(wv, htmlString,
					jsonArrayOptionsLHS.toString(), setAttemptAnswer,
					jsonArrayOptionRHS.toString(),
					optionshuffleOrderArray.toString());
		} else
			jsHandler = new JSHandler(wv, htmlString,
					jsonArrayOptionsLHS.toString(), setAttemptAnswer,
					jsonArrayOptionRHS.toString(),
					optionshuffleOrderArray.toString(), setWhichAreAttempted);

		return jsHandler;
	}

	@Override
	public JSHandler handleForFIBs(String questionData, AltelinWebView wv,
			int position) {
		QuestionSet questionSet = getQuestionData().get(position);
		SequenceSteps_FIB_Data fibData = questionSet.getQuestionData()
				.getSequenceStepsObj();

		HashMap<Integer, String> hashSteps = fibData.getStepsFromHashMap();
		int noOfSteps = hashSteps.size();
		JSONArray optionEachStep = new JSONArray();
		JSONArray ifIgnoreCase = new JSONArray();
		for (int i = 0; i < noOfSteps; i++) {
			optionEachStep.put(hashSteps.get(i));
			ifIgnoreCase.put(fibData.getIfIgnoreCase(i));
		}
		String questionNoString = new String();
		if ((position + 1) >= 10) {
			questionNoString = "Question " + (position + 1);
		} else {
			questionNoString = "Question 0" + (position + 1);
		}
		String htmlString = "<html><head></head><body>"
				+ "<span lang=\"EN-GB\" style=\"text-decoration:underline ;"
				+ "font-size:16.0pt;line-height:115%;\" >Question" + (position + 1)
				+ ":</span>" + questionData + "<br>" + "</table></body></html>";

		JSONArray answersArray = questionSet.getAttemptedAnswerJSON();
		String answer = answersArray != null ? answersArray.toString() : null;
		Log.d("FIB FIB FIB FIB answer", "" + answer);
		// The step list goes into the handler's jumbled-answers slot, which
		// getOptionsJumbledJSONData returns to the page.
		JSHandler jsHandler = new JSHandler(wv, htmlString,
				optionEachStep.toString(), position);
		if (answer != null) {
			Log.d("answer", "" + answer);
		}
		// Must always run, because getIfIgnoreCase reads the ignore-case array set here. A null
		// answer simply means nothing has been attempted yet.
		jsHandler.setAnswerToJSforFIB(answer, ifIgnoreCase);
		return jsHandler;
	}

	@Override
	public JSHandler handleForDESCs(String questionData, AltelinWebView wv,
			int position,String descImage) {
		QuestionSet questionSet = getQuestionData().get(position);
		String questionNoString = new String();
		if ((position + 1) >= 10) {
			questionNoString = "Question " + (position + 1);
		} else {
			questionNoString = "Question 0" + (position + 1);
		}
		JSHandler jsHandler = new JSHandler(wv, questionData,
				position);
		return jsHandler;
	}

	private ArrayList<String> getShuffledArrayList(ArrayList<Integer> order,
			ArrayList<String> values) {

		int length = order.size() - 1;
		ArrayList<String> answeroptionShuffleList = new ArrayList<String>();
		for (int k = 0; k <= length; k++) {
			answeroptionShuffleList.add(values.get(order.get(k)));
		}
		return answeroptionShuffleList;
	}

	@Override
	public float getScore() {
		return score;
	}

	/**
	 * A Fisher-Yates shuffle of 0 to count-1 with an unseeded Random. A count of 0 returns an
	 * empty list, and the i = 0 pass only swaps an element with itself.
	 */
	public ArrayList<Integer> shuffleNums(int count) {
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			numbers.add(i);
		}
		Random random = new Random();
		for (int i = count - 1; i >= 0; i--) {
			int swapIndex = random.nextInt(i + 1);
			Integer temp = numbers.get(swapIndex);
			numbers.set(swapIndex, numbers.get(i));
			numbers.set(i, temp);
		}
		return numbers;
	}

	/**
	 * Shuffles the given list in place and returns that same list.
	 */
	public ArrayList<String> shuffleArrayList(ArrayList<String> list) {
		Random random = new Random();
		for (int i = list.size() - 1; i >= 0; i--) {
			int swapIndex = random.nextInt(i + 1);
			String temp = list.get(swapIndex);
			list.set(swapIndex, list.get(i));
			list.set(i, temp);
		}
		return list;
	}

	/**
	 * The correct order is read with keys 1 to n, while the jumbled steps come from the map's
	 * values in HashMap order and are then shuffled. If a saved answer exists other than "0", it
	 * replaces the jumbled order as the starting arrangement.
	 */
	@Override
	public JSHandler handleForSS(String questionData, AltelinWebView wv) {
		HashMap<Integer, String> hashSteps = questionSetData.getQuestionData()
				.getSequenceStepsObj().getStepsFromHashMap();
		int noOfSteps = hashSteps.size();
		String[] steps = new String[noOfSteps];
		hashSteps.values().toArray(steps);
		JSONArray correctOrder = new JSONArray();
		for (int i = 1; i <= noOfSteps; i++) {
			correctOrder.put(hashSteps.get(i));
		}
		String[] shuffledSteps = shuffleArray(steps);
		JSONArray shuffledArray = new JSONArray();
		String attemptedAnswer = getQuestionObject().getAttemptedAnswer();
		if (attemptedAnswer == null || attemptedAnswer.equalsIgnoreCase("0")) {
			for (int i = 0; i < noOfSteps; i++) {
				shuffledArray.put(shuffledSteps[i]);
			}
			attemptedAnswer = shuffledArray.toString();
		}
		String htmlString = "<html><head></head><body>"
				+ "<span lang=\"EN-GB\" style=\"text-decoration:underline ;"
				+ "font-size:16.0pt;line-height:115%;\" >Question"
				+ (currentQuestionIndex + 1) + ":</span>" + questionData
				+ "<br>" + "</table></body></html>";
		return new JSHandler(wv, htmlString, attemptedAnswer, "",
				correctOrder.toString(), currentQuestionIndex);
	}

	@Override
	public JSHandler handleForWS(String questionData, AltelinWebView wv) {
		// Splits the question value on whitespace. correctWords is filled before shuffleArrayList
		// reorders words in place, so it keeps the original order. For example, "the cat sat"
		// keeps ["the","cat","sat"] as the correct order.
		String questionValue = questionSetData.getQuestionData().getQuestionValue();
		JSONArray correctWords = new JSONArray();
		ArrayList<String> words = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(questionValue);
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			words.add(word);
			correctWords.put(word);
		}
		ArrayList<String> shuffledWords = shuffleArrayList(words);
		JSONArray shuffledArray = new JSONArray();
		int size = shuffledWords.size();
		for (int i = 0; i < size; i++) {
			shuffledArray.put(shuffledWords.get(i));
		}
		return new JSHandler(wv, questionData, shuffledArray.toString(), "",
				correctWords.toString(), currentQuestionIndex);
	}

	/**
	 * Shuffles in place and returns the same array. Index 0 is not visited, because it could only
	 * swap with itself.
	 */
	private String[] shuffleArray(String[] array) {
		Random random = new Random();
		for (int i = array.length - 1; i > 0; i--) {
			int swapIndex = random.nextInt(i + 1);
			String temp = array[swapIndex];
			array[swapIndex] = array[i];
			array[i] = temp;
		}
		return array;
	}

	@Override
	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	@Override
	public void setMode(int modeExplanationOrAssessment) {
		this.modeExplanationOrAssessment = modeExplanationOrAssessment;
	}

	@Override
	public int getMode() {
		return modeExplanationOrAssessment;
	}

	@Override
	public boolean isDone() {
		// Both this method and setIsDone act on questionSetData, so getQuestionObject must have
		// set it.
		return questionSetData.isQuizQuestionEvaluated();
	}

	@Override
	public void setIsDone(boolean done) {
		questionSetData.setIsQuizQuestionEvaluated(done);
	}

	@Override
	public ExplanationsHandler handleExplanationQuestionShow(String questionData,
			ArrayList<OptionData> optionsList, String correctAnswer,
			String attemptedAnswer, boolean mainView, String phrase,
			String comment, boolean showOptions, boolean isMathRequired) {
		String explanationText = new String();
		int noOfOptions = optionsList.size();
		String teacherComment = questionSetData.getTeacherComment();
		if (teacherComment != null && !teacherComment.isEmpty()) {
			String commentHtml = "<br><span lang=\"EN-GB\" style=\"text-decoration:underline ;"
					+ "font-size:16.0pt;line-height:115%;\" >Teacher's Comment: </span>"
					+ teacherComment;
			expFormatHandler.setComment("<html><head></head><body>"
					+ commentHtml + "</body></html>");
		}
		String feedbackHeader = "<br><span lang=\"EN-GB\" style=\"text-decoration:underline ;"
				+ "font-size:16.0pt;line-height:115%;\" >Feedback:</span>";
		String feedback;
		if (attemptedAnswer != null && !attemptedAnswer.equalsIgnoreCase("0")) {
			if (!correctAnswer.equalsIgnoreCase(attemptedAnswer)) {
				feedback = feedbackHeader
						+ expFormatHandler.getOptionFeedbackString(
								attemptedAnswer, correctAnswer, optionsList,
								versionNumber);
			} else {
				feedback = feedbackHeader
						+ "<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"
						+ "You answered this question correctly.</span></td></tr></table>";
			}
		} else {
			// Collects the tags of options whose id equals the whole correctAnswer, then strips
			// the trailing comma. If no tag matched, the raw correctAnswer is shown instead.
			int correctAnswerLength = correctAnswer.length();
			String correctTags = "";
			for (int i = 0; i < noOfOptions; i++) {
				if (correctAnswer.equalsIgnoreCase(optionsList.get(i).getOptionId())) {
					correctTags += optionsList.get(i).getOptionTag() + ",";
				}
			}
			String correctOptions = correctAnswer;
			int tagsLength = correctTags.length();
			if (tagsLength > 1) {
				correctOptions = correctTags.substring(0, tagsLength - 1);
			}
			// An answer longer than two characters gets the plural wording. For example, "a" reads
			// "correct option is" and "a,b" reads "correct options are".
			if (correctAnswerLength > 2) {
				feedback = feedbackHeader
						+ "<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"
						+ "You did not attempt this question.<br> The correct options are: </span>"
						+ correctOptions + "</td></tr></table>";
			} else {
				feedback = feedbackHeader
						+ "<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"
						+ "You did not attempt this question.<br> The correct option is: </span>"
						+ correctOptions + "</td></tr></table>";
			}
		}
		expFormatHandler.setFeedback("<html><head></head><body>" + feedback
				+ "</body></html>");
		// If getExplanation() throws, for example because no explanation is set, the teacher
		// comment is used as the explanation text instead.
		try {
			String explanationData = questionSetData.getExplanation()
					.getExplanationData();
			if (explanationData != null) {
				explanationText = "<br>" + explanationData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			String fallbackComment = questionSetData.getTeacherComment();
			if (fallbackComment != null) {
				explanationText = "<br>" + fallbackComment;
			}
		}
		// MathJax scripts are added only when the explanation contains MathML. They call
		// save_html_data and save_style_data on the page's handlerexps object once typesetting is
		// queued.
		if (explanationText.contains("<math")) {
			expFormatHandler.setExplanation("<html><head><meta charset=\"utf-8\">"
					+ "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false,showMathMenuMSIE: false, "
					+ "jax: ['input/MathML','output/HTML-CSS'], "
					+ "extensions: ['mml2jax.js'], "
					+ "TeX: { extensions: ['noErrors.js','noUndefined.js'] }, "
					+ "mml2jax: {preview: 'Processing math font'},"
					+ "});</script>"
					+ "<script src='file:///data/data/com.example.learnapp/MathJax/MathJax.js' type='text/javascript'></script>"
					+ "<script type='text/javascript'>"
					+ "window.setTimeout(function(){MathJax.Hub.Queue(function()"
					+ "{window.handlerexps.save_html_data();"
					+ "window.handlerexps.save_style_data();"
					+ "});},100);</script></head><body>"
					+ explanationText + "</body></html>");
		} else {
			expFormatHandler.setExplanation("<html><head><meta charset=\"utf-8\"></head><body>"
					+ explanationText + "</body></html>");
		}
		String optionElements = new String();
		getOptionsTextList();
		for (int i = 0; i < noOfOptions && i < 6; i++) {
			optionElements += "<div style='margin:10px;'><div id='container'>"
					+ "<div class='num_block'><div class='option' align='center'>"
					+ (char) (65 + i) + "</div></div> <div class='answers'>"
					+ optionsList.get(i).getOptionData() + "</div></div></div>";
		}
		String htmlHead = "<html><head><meta charset=\"utf-8\"><style>"
				+ "body { margin:0 auto}"
				+ "#question{ width:100%; min-height:50px; height:auto; "
				+ "font-family:Arial, Helvetica, sans-serif; color:#000000; "
				+ "font-size:12.0pt;line-height:100%; border-left:"
				+ (Constants.BUILD_NAME == BuildName.GT ? "#ffffff" : "#3bade2")
				+ " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;box-sizing: border-box;}"
				+ "#container{ width:100%;margin:auto; min-height:50px;background-color:#13b4d7;"
				+ "vertical-align:middle;box-sizing:border-box;}"
				+ ".answers{ float: top left; min-height:50px;background-color:#ffffff; "
				+ "border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid;"
				+ "border-right:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; "
				+ "color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; "
				+ "overflow:hidden; padding:10px;box-sizing:border-box;}"
				+ ".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}"
				+ ".option{line-height: 30px;width: 30px;font-size:12.0pt;"
				+ "font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;"
				+ "text-align: center;text-transform: uppercase;border-radius: 1000px;"
				+ "border: 1px solid #ffffff;}</style>";
		// isMathRequired decides whether the question page's head gets the MathJax scripts, which
		// report back through handlerexpq.
		String htmlString = (isMathRequired ? htmlHead
				+ "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false,showMathMenuMSIE: false, "
				+ "jax: ['input/MathML','output/HTML-CSS'], "
				+ "extensions: ['mml2jax.js'], "
				+ "TeX: { extensions: ['noErrors.js','noUndefined.js'] }, "
				+ "mml2jax: {preview: 'Processing math font'},"
				+ "});</script>"
				+ "<script src='file:///data/data/com.example.learnapp/MathJax/MathJax.js' type='text/javascript'></script>"
				+ "<script type='text/javascript'>"
				+ "window.setTimeout(function(){MathJax.Hub.Queue(function()"
				+ "{window.handlerexpq.save_html_data();"
				+ "window.handlerexpq.save_style_data();"
				+ "});},100);</script>"
				: htmlHead)
				+ "</head><body id='mathml_question'><div id='question'>"
				+ questionData + "</div>";
		// Option blocks, up to six, are added only when showOptions is true.
		String finalQuestion = showOptions ? htmlString + optionElements
				+ "</body></html>" : htmlString + "</body></html>";
		expFormatHandler.setFinalQuestion(finalQuestion);
		return expFormatHandler;
	}

	@Override
	public void setReadQuestions() {
		questionSetData.setRead();
	}

	/**
	 * Removes the last character unless the answer is "0". For example, "1,2," becomes "1,2". A
	 * null answer throws NullPointerException, and "" throws StringIndexOutOfBoundsException.
	 */
	String tokenize(String answer) throws NullPointerException {
		int length = answer.length();
		if (!answer.equalsIgnoreCase("0")) {
			length--;
			answer = answer.substring(0, length);
		}
		return answer;
	}

	/**
	 * This one-argument-pair version and the next both act on the current question through
	 * getQuestionObject. The indexed version below also updates the attempted count.
	 */
	public void setAttemptedFromJS(JSONArray attempted, JSONArray extraAttempted) {
		getQuestionObject().setAttemptedAnswer(attempted, true);
		getQuestionObject().setExtraAttemptedAnswers(extraAttempted);
	}

	public void setAttemptedFromJS(String attempted, boolean isAttempted) {
		getQuestionObject().setAttemptedAnswer(attempted, isAttempted);
	}

	@Override
	public void setAttemptedFromJS(String attempted, boolean isAttempted,
			int index, boolean isJSON) {
		QuestionSet questionSet = questionSets.get(index);
		if (!isJSON) {
			questionSet.setAttemptedAnswer(attempted, isAttempted);
		} else {
			try {
				questionSet.setAttemptedAnswer(new JSONArray(attempted), isAttempted);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (getMode() == 1) {
				Context context = mContext;
				if (context != null) {
					SharedPreferences.Editor editor = context.getSharedPreferences(
							"assessment_recentstate", Context.MODE_PRIVATE).edit();
					editor.putString("qno_" + questionSet.getUID(), attempted);
					editor.putBoolean("qno_flagged_" + questionSet.getUID(),
							questionSet.isFlagged());
					editor.commit();
				}
			}
		}
		updateAttemptedCount(index);
	}

	@Override
	public void addAttemptedQues(int index) {
		Log.d("attemptedQues B4", attemptedQues.toString());
		Log.d("currentQuestionIndex", "" + index);
		// Positions are stored as text, and an existing one is not added twice.
		if (!attemptedQues.contains("" + index)) {
			attemptedQues.add("" + index);
		}
		Log.d("attemptedQues After", attemptedQues.toString());
	}

	@Override
	public void removeAttemptedQues(int index) {
		Log.d("attemptedQues B4", attemptedQues.toString());
		if (attemptedQues.contains("" + index)) {
			attemptedQues.remove("" + index);
		}
		Log.d("attemptedQues After", attemptedQues.toString());
	}

	@Override
	public void updateAttemptedCount() {
		updateAttemptedCount(currentQuestionIndex);
	}

	@Override
	public void updateAttemptedCount(int index) {
		QuestionSet questionSet = questionSets.get(index);
		questionSet.isPreviousAttemptChanged = false;
		String questionType = questionSet.getQuestionFormatType();
		Log.d("qno :  qType", index + " : " + questionType);
		boolean isAttempted;
		if (questionType.equalsIgnoreCase("FIB")) {
			JSONArray answersArray = questionSet.getAttemptedAnswerJSON();
			if (answersArray != null
					&& !answersArray.toString().equalsIgnoreCase("0")) {
				try {
					int length = answersArray.length();
					isAttempted = false;
					for (int i = 0; i < length; i++) {
						if (!answersArray.get(i).equals("")) {
							isAttempted = true;
						}
					}
					if (!isAttempted) {
						questionSet.setAttemptedAnswer("0", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isAttempted = false;
				}
			} else {
				isAttempted = false;
			}
		} else if (!questionSet.getAttemptedAnswer().equalsIgnoreCase("0")) {
			isAttempted = true;
		} else {
			isAttempted = false;
		}
		Log.d("isAttempted", isAttempted + " ");
		if (!isAttempted) {
			if (attemptedQues.contains("" + index)) {
				attemptedQues.remove("" + index);
				questionSet.isPreviousAttemptChanged = true;
				questionSet.setIsAttempted(false);
			} else {
				questionSet.setIsAttempted(false);
			}
		} else if (attemptedQues.contains("" + index)) {
			questionSet.setIsAttempted(true);
		} else {
			attemptedQues.add("" + index);
			questionSet.isPreviousAttemptChanged = true;
			questionSet.setIsAttempted(true);
		}
		// Clears the flag that getAttemptedAnswersFromJS sets, marking that the answers requested
		// from the page have been processed.
		if (isUpdated) {
			isUpdated = false;
		}
	}

	@Override
	public int getAttemptedQuesSize() {
		return attemptedQues.size();
	}

	@Override
	public long getAnswersSubmittedTime() {
		return answersSubmittedTime;
	}

	@Override
	public void setTestPaused(boolean isPause) {
		this.isPause = isPause;
	}

	@Override
	public void setQuestionSetsInShuffledOrder() {
		try {
			ArrayList<Integer> questionNumberList = getQuestionNumberList(parseForAttemptedAnswers());
			ArrayList<QuestionSet> orderedSets = new ArrayList<QuestionSet>();
			ArrayList<String> orderedAnswers = new ArrayList<String>();
			ArrayList<Float> orderedScores = new ArrayList<Float>();
			int size = questionNumberList.size();
			int questionNo = 1;
			int subQuestionNo = 1;
			for (int i = 0; i < size; i++) {
				QuestionSet questionSet = getQuestionSet(questionNumberList.get(i));
				// Members of a group are numbered "n.k", and the question number goes up after the
				// last member. For example, a single question, a group of two and then a single
				// become "1", "2.1", "2.2" and "3".
				if (questionSet.isGroupQuestion()) {
					questionSet.setIndexDisplayName(questionNo + "." + subQuestionNo);
					if (questionSet.noOfGroupQuestions() != subQuestionNo) {
						subQuestionNo++;
					} else {
						questionNo++;
						subQuestionNo = 1;
					}
				} else {
					questionSet.setIndexDisplayName("" + questionNo);
					questionNo++;
					subQuestionNo = 1;
				}
				orderedSets.add(questionSet);
				orderedAnswers.add(questionSet.getAnswer());
				orderedScores.add(questionSet.getScore());
			}
			questionSets = orderedSets;
			scoreList = orderedScores;
			answerList = orderedAnswers;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private QuestionSet getQuestionSet(int questionId) {
		return parser.getQuestionSetsHashMap().get(questionId);
	}

	/**
	 * Takes the number before the first dot of each ";" record. For example, "7.2;9.0;" gives [7,
	 * 9].
	 */
	private ArrayList<Integer> getQuestionNumberList(String attemptedString) {
		ArrayList<Integer> questionNumbers = new ArrayList<Integer>();
		StringTokenizer tokenizer = new StringTokenizer(attemptedString, ";");
		while (tokenizer.hasMoreTokens()) {
			String record = tokenizer.nextToken();
			questionNumbers.add(Integer.parseInt(new StringTokenizer(record, ".").nextToken()));
		}
		return questionNumbers;
	}

	@Override
	public double getVersionNumber() {
		return versionNumber;
	}

	@Override
	public boolean isUpdated() {
		return isUpdated;
	}

	@Override
	public void storeExternalUserID(String externalAltelinId) {
		this.externalAltelinId = externalAltelinId;
		useExternalUserId = true;
	}

	public boolean useExternalUserID() {
		return useExternalUserId;
	}

	public int getExternalUserID() {
		// Parses the part after the first "-". For example, "ab-123-x" gives 123. A non-numeric
		// part gives 0, but an id with no "-" throws ArrayIndexOutOfBoundsException, which is not
		// caught.
		int userId;
		try {
			userId = Integer.parseInt(externalAltelinId.split("-")[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			userId = 0;
		}
		return userId;
	}

	@Override
	public void setShowOptions(boolean shouldShowOptions) {
		this.shouldShowOptions = shouldShowOptions;
	}

	@Override
	public boolean hasTestResultSynced() {
		return hasTestResultSynced;
	}

	@Override
	public void setTestResultSynced(boolean hasTestResultSynced) {
		this.hasTestResultSynced = hasTestResultSynced;
	}

	@Override
	public void setToNofStudentsPublished(int toNofStudentsPublished) {
		this.toNofStudentsPublished = toNofStudentsPublished;
	}

	@Override
	public void setNofStudentsTaken(int nofStudentsTaken) {
		this.nofStudentsTaken = nofStudentsTaken;
	}

	@Override
	public void setStudentRank(int studentRank) {
		this.studentRank = studentRank;
	}

	@Override
	public int getToNofStudentsPublished() {
		return toNofStudentsPublished;
	}

	@Override
	public int getNofStudentsTaken() {
		return nofStudentsTaken;
	}

	@Override
	public int getStudentRank() {
		return studentRank;
	}

	@Override
	public void setFirstAttempt(boolean isFirstAttempted) {
		this.isFirstAttempted = isFirstAttempted;
	}

	@Override
	public boolean isFirstAttempted() {
		return isFirstAttempted;
	}

	/**
	 * From here to the end of the outer class, the methods either have empty bodies or return
	 * fixed values.
	 */
	@Override
	public void calculateFinalScore() throws NullPointerException {
	}

	@Override
	public void clear() {
	}

	@Override
	public void evaluate(String answer, AltelinWebView wv, JSHandler jsHandler) {
	}

	@Override
	public void evaluate(String answer, AltelinWebView wv, JSHandler jsHandler,
			AssessmentFrameworkFragment fragment) {
	}

	@Override
	public void evaluate(String answer, AltelinWebView wv, JSHandler jsHandler,
			QuizAssessmentFragment fragment) {
	}

	@Override
	public void getAnswers(AltelinWebView wv, JSHandler jsHandler) {
	}

	public boolean getEvaluationType() {
		return true;
	}

	@Override
	public void giveUp(AltelinWebView wv, JSHandler jsHandler) {
	}

	@Override
	public void handleNavigation(int index) {
	}

	public boolean hasCommentArea() {
		return true;
	}

	@Override
	public boolean hasFlagging() {
		return false;
	}

	@Override
	public boolean hasHints() {
		return true;
	}

	public boolean hasNavigation() {
		return false;
	}

	@Override
	public boolean hasShowAns() {
		return true;
	}

	@Override
	public boolean isTest() {
		return false;
	}

	@Override
	public void reset(AltelinWebView wv, JSHandler jsHandler) {
	}

	@Override
	public void writeToDatabase() {
	}

	@Override
	public void writeToDatabaseQuiz() {
	}

	public class JSHandler {

		AltelinWebView webView;
		String finalQuestion;
		String arrayQuestion;
		String arrayJumbledAnswers;
		String arrayCorrect;
		public String score;
		ProgressBar progress_bar;
		private QuizAssessmentFragment qFragment;
		private JSONArray ignoreCaseArray;
		JSONArray arrayAttempted = new JSONArray();
		public boolean attemptedReturned = false;
		private String numberOrder;
		private String extraAttempted = null;
		/**
		 * Captured once when the handler is built. A later setMode call does not change it.
		 */
		private boolean explanationsMode = getMode() == 2 ? true
				: false;
		boolean isExplanationsView = false;
		private int questionNumber = 0;
		public boolean linkedQuestion = false;
		public boolean previousQuestionCorrect = false;
		public String question_feedback;
		public String input_type = "an";
		public float error_rate = 0;

		public String getQuestionFeedBack(){
			return question_feedback;
		}

		@JavascriptInterface
		public String getInputType(){
			return input_type;
		}

		public float getErrorRate(){
			return error_rate;
		}

		public boolean isLinkedQuestion(){
			return linkedQuestion;
		}

		public boolean isPreviousQuestionCorrect(){
			return previousQuestionCorrect;
		}

		/**
		 * The base constructor that all the others chain to. It creates no progress bar, so
		 * hideProgressBar needs one of the constructors below that does.
		 */
		public JSHandler(AltelinWebView webView, String finalQuestionHTML,
				int qNumber) {
			this.finalQuestion = finalQuestionHTML;
			this.webView = webView;
			this.questionNumber = qNumber;
		}

		public JSHandler(AltelinWebView webView, String finalQuestionHTML,
				String arrayQuestion, String arrayJumbledAnswers,
				String arrayCorrect, int qNumber) {
			this(webView, finalQuestionHTML, qNumber);
			this.arrayQuestion = new String();
			this.arrayJumbledAnswers = new String();
			this.arrayCorrect = new String();
			this.arrayQuestion = arrayQuestion;
			this.arrayJumbledAnswers = arrayJumbledAnswers;
			this.arrayCorrect = arrayCorrect;
			// Built with the outer context and then shown. showProgressBar casts that context to
			// Activity, so the handler must be created with an Activity context.
			progress_bar = new ProgressBar(mContext);
			showProgressBar();
		}

		public JSHandler(AltelinWebView webView, String finalQuestionHTML,
				String arrayQuestion, String arrayJumbledAnswers,
				String arrayCorrect, String numberOrder) {
			// Uses the outer currentQuestionIndex as the question number.
			this(webView, finalQuestionHTML, arrayQuestion,
					arrayJumbledAnswers, arrayCorrect, currentQuestionIndex);
			this.numberOrder = new String();
			this.numberOrder = numberOrder;
		}

		public JSHandler(AltelinWebView webView, String finalQuestionHTML,
				String arrayQuestion, String arrayJumbledAnswers,
				String arrayCorrect, String numberOrder, String extra) {
			this(webView, finalQuestionHTML, arrayQuestion,
					arrayJumbledAnswers, arrayCorrect, numberOrder);
			this.extraAttempted = new String();
			this.extraAttempted = extra;
		}

		public JSHandler(AltelinWebView webView, String finalQuestionHTML,
				String arrayQuestion, String arrayJumbledAnswers) {
			this(webView, finalQuestionHTML, currentQuestionIndex);
			this.arrayQuestion = new String();
			this.arrayJumbledAnswers = new String();
			this.arrayQuestion = arrayQuestion;
			this.arrayJumbledAnswers = arrayJumbledAnswers;
		}

		/**
		 * FIB handlers use this constructor, with their step list placed in arrayJumbledAnswers.
		 */
		public JSHandler(AltelinWebView webView, String finalQuestionHTML,
				String arrayJumbledAnswers, int qNumber) {
			this(webView, finalQuestionHTML, qNumber);
			this.arrayJumbledAnswers = new String();
			this.arrayJumbledAnswers = arrayJumbledAnswers;
		}

		public void setAnswerToJSforFIB(String answs, JSONArray ignoreCase) {
			extraAttempted = answs;
			ignoreCaseArray = ignoreCase;
		}

		public void setLinkedQuestion(boolean isLinked,boolean prevCorrect){
			linkedQuestion = isLinked;
			previousQuestionCorrect = prevCorrect;
		}

		@JavascriptInterface
		public String getIfIgnoreCase() {
			// ignoreCaseArray is null until setAnswerToJSforFIB runs, so calling this before then
			// throws NullPointerException.
			Log.d("ignoreCaseArray", ignoreCaseArray.toString());
			return ignoreCaseArray.toString();

		}

		@JavascriptInterface
		public String getQuestionListJSONData() {
			return arrayQuestion;
		}

		@JavascriptInterface
		public String getOptionsJumbledJSONData() {
			return arrayJumbledAnswers;
		}

		@JavascriptInterface
		public String getCorrectanswersJSONData() {
			return arrayCorrect;
		}

		@JavascriptInterface
		public String getExtraAttempted() {
			return extraAttempted;
		}

		public int getQuestionListSize() {
			return arrayQuestion.length();
		}

		public int getOptionsJumbledSize() {
			return arrayJumbledAnswers.length();
		}

		public int getOptionsCorrectSize() {
			return arrayCorrect.length();
		}

		@JavascriptInterface
		public String getQuestion() {

			return finalQuestion;

		}

		public String getNumberOrder() {

			return numberOrder;

		}

		@JavascriptInterface
		public String getQuestionNumber() {
			// Pads to two digits from the 0-based number. For example, 0 gives "01" and 9 gives
			// "10".
			return ((questionNumber + 1) >= 10) ? "" + (questionNumber + 1)
					: "0" + (questionNumber + 1);
		}

		public void setNumberOrder(String[] list) {

			// A null or empty array leaves the existing numberOrder unchanged.
			if (list == null)
				return;
			int length = list.length;
			if (length > 0) {
				JSONArray numberOrder = new JSONArray();
				for (int i = 0; i < length; i++)
					numberOrder.put(list[i]);
				this.numberOrder = numberOrder.toString();
			}

		}

		/**
		 * The score arrives as "got/total", and an empty string counts as "0/0". The result passes
		 * when got is at least total, so "0/0" passes. Example: "3/4" fails and "4/4" passes. Both
		 * parts must be integers. Unless suppress is set, qFragment must already be set through
		 * evaluate(test, fragment). A suppressed score (a test's page, no quiz dialog) is kept as
		 * its question's share of marks, which the test's final score reads.
		 */
		@JavascriptInterface
		public void setScoreFromJS(String s, boolean suppress) {
			score = s;
			String _score[];
			// A score with no "/" leaves only one part, so reading _score[1] throws
			// ArrayIndexOutOfBoundsException.
			if (!score.isEmpty())
				_score = score.split("/");
			else
				_score = "0/0".split("/");
			String fraction = _score[0];
			String total = _score[1];
			Log.d("SCORE FIB FIB", s + " : " + fraction);
			final int scoreActualNum = Integer.parseInt(fraction);
			final int scoreFullNum = Integer.parseInt(total);
			if (!suppress) {
				// The result dialog is shown on the UI thread because script calls arrive on a
				// WebView background thread.
				qFragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boolean result = scoreActualNum >= scoreFullNum;
						qFragment.showDialogQuiz(result);
					}
				});
			} else {
				QuestionSet question = questionSets.get(questionNumber);
				// The float score times the integer ratio. For example, a score of 2.0 and "1/4"
				// gives 0.5 marks. A total of 0 gives 0.
				question.setMarksScored(scoreFullNum == 0 ? 0 : question.getScore() * scoreActualNum / scoreFullNum);
			}

		}

		public String getScore() {
			return score;

		}

		@JavascriptInterface
		public void setAttemptedAnswers(String[] list, String[] extraList) {
			JSONArray extra = new JSONArray();
			arrayAttempted = new JSONArray();
			int length = list.length;
			for (int i = 0; i < length; i++) {
				arrayAttempted.put(list[i]);
				extra.put(extraList[i]);
			}

			setAttemptedFromJS(arrayAttempted, extra);
			attemptedReturned = true;
		}

		@JavascriptInterface
		public void setAttemptedAnswers(String[] list) {

			arrayAttempted = new JSONArray();
			int length = list.length;
			for (int i = 0; i < length; i++) {
				arrayAttempted.put(list[i]);

			}
			String arrAttempt = arrayAttempted.toString();
			// Mode 3 passes true and mode 1 passes false. In any other mode the previous value of
			// attemptedReturned is reused.
			if (getMode() == 3)
				attemptedReturned = true;
			else if (getMode() == 1)
				attemptedReturned = false;

			setAttemptedFromJS(arrAttempt, attemptedReturned);
		}

		@JavascriptInterface
		public void setAttemptedAnswers(String[] list, String questNo,
				boolean isJSON) {
			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();
			int length = list.length;
			for (int i = 0; i < length; i++) {
				arrayAttempted.put(list[i]);

			}
			String arrAttempt = arrayAttempted.toString();
			if (getMode() == 3)
				attemptedReturned = true;
			else if (getMode() == 1)
				attemptedReturned = false;

			int questionNo;
			// Expects the two-digit form from getQuestionNumber. For example, "07" gives 7 and
			// "12" gives 12, and the stored index is one less.
			if (questNo.charAt(0) == '0') {
				questionNo = Integer.parseInt("" + questNo.charAt(1));
			} else {
				questionNo = Integer.parseInt(questNo);
			}

			setAttemptedFromJS(arrAttempt, attemptedReturned, questionNo - 1,
					isJSON);
		}

		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {

			// Marks that fresh answers were requested from the page. updateAttemptedCount clears
			// this flag later.
			isUpdated = true;
			final String js = "saveAttemptedAnswers()";
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// loadUrl runs on the UI thread because this method is called from script on a
					// WebView background thread.
					webView.loadUrl("javascript:" + js);
				}
			});
			Log.d("getAttemptedAnswersFromJS",
					"getAttemptedAnswersFromJS==========================");
		}

		@JavascriptInterface
		public boolean getExplanationsMode() {
			return explanationsMode;
		}

		public void setExplanationsView(boolean isExplanationsView) {
			this.isExplanationsView = isExplanationsView;
		}

		public boolean getExplanationsView() {
			return isExplanationsView;
		}

		public JSONArray getAttemptedAnswers() {

			return arrayAttempted;
		}

		/**
		 * Runs the URL or script with JavaScript turned on and touch focus turned off.
		 */
		public void evaluate(String test) {
			Log.d("evaluate", test);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			webView.loadUrl(test);
		}

		public void evaluate(String test, QuizAssessmentFragment fragment) {
			showProgressBar();
			// Stores the fragment that setScoreFromJS uses when it shows the quiz dialog.
			qFragment = fragment;
			webView.loadUrl(test);
		}

		public void showProgressBar() {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progress_bar != null)
						progress_bar.setVisibility(View.VISIBLE);
				}
			});
		}

		public void hideProgressBar() {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// progress_bar is null for handlers built through constructors that do not
					// create one, and this line then throws NullPointerException.
					progress_bar.setVisibility(View.GONE);
				}
			});
		}

		public void showAnswers() {
			String js = "showAnswers()";
			// Reuses the stored qFragment, so evaluate(test, fragment) should have run first.
			// giveUp and reset do the same.
			evaluate("javascript:" + js, qFragment);
		}

		public void giveUp() {
			String js = "giveUp()";
			evaluate("javascript:" + js, qFragment);

		}

		public void reset() {
			String js = null;
			// FIB questions call tryAgain() in the page; every other type calls reset().
			if (questionSetData.getQuestionFormatType().equalsIgnoreCase("FIB")) {
				js = "tryAgain()";
			} else
				js = "reset()";
			evaluate("javascript:" + js, qFragment);
		}
	}
}

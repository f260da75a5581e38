/*
 * Reads a test paper in XML from a file path with a pull parser, turns each question_set element
 * into a QuestionSet and collects them in order. On the first load of a content id, it also queues
 * one row per question for a single bulk insert through the activity's content resolver.
 * populateDataFromAnXMLOF drives everything: it walks start and end tags and hands each known tag
 * to a handle method, which reads attributes or the text event after the tag. Paper settings
 * (password, guidelines, requisites, level, time, type, pause) and per-set scratch state (hints,
 * skills, the question counter) live in fields shared by the handlers, so the handlers depend on
 * tags arriving in document order. After parsing, the getters report the collected sets and
 * settings, and close releases the file reader.
 */
package com.altelin.common.app.assessment.parser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.altelin.android.lib.pojos.QuestionEntry;
import com.altelin.ignitor.assessment.api.ExplanationData;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class QuestionPaperParser4 implements IQuestionPaperParser {

	/**
	 * Every database step gets its content resolver from this activity, and the Context-only
	 * constructor leaves it null.
	 */
	protected Activity activity;

	protected Context mContext;

	protected String filePath = "";
	protected String displayName = new String();
	protected String relativePath = new String();
	protected String contentId = new String();
	protected String bookId = new String();
	protected String testPassword = "";

	/**
	 * Grows by one entry at each question_set end tag and is never cleared, so a second parse with
	 * the same instance appends to the first result.
	 */
	protected ArrayList<IQuestionSet> questionSets = new ArrayList<IQuestionSet>();

	/**
	 * Answers and scores gathered in document order across the whole paper, one entry per value
	 * attribute seen.
	 */
	protected ArrayList<String> answerList = new ArrayList<String>();
	protected ArrayList<Float> scoreList = new ArrayList<Float>();
	protected ArrayList<String> hintList = new ArrayList<String>();

	/**
	 * One-based number of the set being stored; it is bumped after each question_set end, so the
	 * third set is stored as 3.
	 */
	protected int q_no = 1;
	/**
	 * Skill objects for the set being parsed; they are handed to the set and replaced by a fresh
	 * array at its end tag.
	 */
	protected JSONArray jsnSkillsArray = new JSONArray();

	protected String examType = new String();
	protected String examRequisites = new String();
	protected String examGuidelines = new String();

	/**
	 * Starts at -2, meaning no paper time has been read yet; any value from -1 up marks it as
	 * read, and 0 sends later time tags to per-question times.
	 */
	protected int examTime = -2;
	protected int examLevel = 0;
	protected int questionTime = -2;
	protected int sumOfQuestionTimes = 0;

	/**
	 * Decided once per parse by checkIfInsertRequired; while it is false, no rows are queued.
	 */
	protected boolean insertRequired = false;
	protected JSONArray answerArrayJSON = new JSONArray();
	protected boolean isPausedAllowed = false;

	protected long testStartTime;
	protected long testEndTime;

	protected FileReader mFileReader;
	protected InputStream altelinInputStream;

	/**
	 * Rows waiting for the bulk insert; this list is created anew at the start of each parse, and
	 * storeDataInContentValues appends to it.
	 */
	protected ArrayList<ContentValues> bulkValues;

	protected float showAnswersAfter = 0;
	protected float showScoreAfter = 0;

	/**
	 * Sets only the context, so the instance has no file path to parse and no activity for the
	 * database steps.
	 */
	public QuestionPaperParser4(Context context) {
		mContext = context;
	}

	/**
	 * Constructor for QuestionPaperParser4
	 * 
	 * @param formatPath
	 *            The path of the .OF file on the mobile file system
	 */
	public QuestionPaperParser4(Activity activity, String formatPath,
			String displayName, String contentId, String bookId) {
		this.activity = activity;
		this.filePath = formatPath;
		this.displayName = displayName;
		this.contentId = contentId;
		this.bookId = bookId;
	}

	/**
	 * Resets the per-set scratch state before a new set's children arrive; the hint list and
	 * answer JSON are replaced rather than cleared, so lists already handed to an earlier set are
	 * not emptied.
	 */
	protected void handleQuestionSetStart(QuestionSet qSet) {
		QuestionSet questionSet = new QuestionSet();

		questionTime = -2;
		hintList = new ArrayList<String>();
		answerArrayJSON = new JSONArray();
	}

	/**
	 * Routes a time tag by the state of examTime. While examTime is still below -1, the first time
	 * tag read anywhere sets the paper time. After that, a time tag inside a set counts as that
	 * question's time only when the paper time is 0. Example: paper time 0, then sets timed 30 and
	 * 45, gives 75.
	 */
	protected void handleTime(XmlPullParser xpp, QuestionSet questionSet) {
		if (examTime < -1) {
			handleExamPaperStart(xpp);
		} else {
			if (questionSet != null) {
				if (examTime == 0) {
					handleQuestionTime(questionSet, xpp);
				}
			}
		}
	}

	/**
	 * Runs at the testpaper end tag; a failure of the bulk insert is printed and does not end the
	 * parse.
	 */
	protected void handleTestPaperEnd() {

		try {
			WriteToDBinBulk();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queues one row per set only when insertRequired is true; the score is cast to int, so 2.5 is
	 * stored as 2, and the uri column takes contentId.
	 */
	protected void handleCollectingQuestionSetForDB(QuestionSet questionSet) {
		try {
			if (insertRequired) {
				storeDataInContentValues(q_no, "saved", contentId,
						questionSet.getSkills().toString(),
						questionSet.getDifficulty(),
						(int) questionSet.getScore(), "",
						questionSet.getAnswer(), "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attaches the hints to the question data from the latest question tag, moves the collected
	 * skills onto the set and adds the set to the results. The caller does not reset that question
	 * data per set.
	 */
	protected void handleQuestionSetEnd(QuestionSet questionSet,
			QuestionData questionData) {
		questionData.setHintList(hintList);

		questionSet.setSkills(jsnSkillsArray);
		jsnSkillsArray = new JSONArray();
		questionSets.add(questionSet);
	}

	/**
	 * Reads only the first attribute; pausing is on only for the value true in any letter case,
	 * and anything else turns it off.
	 */
	protected void handleIsPauseAllowed(XmlPullParser xpp) {
		String currTag = xpp.getName();
		if (currTag.equalsIgnoreCase("can_pause")) {
			String attribute = xpp.getAttributeName(0);
			String value = new String();
			if (attribute.equalsIgnoreCase("value")) {
				value = xpp.getAttributeValue(0);
			}

			if (value.equalsIgnoreCase("true"))
				isPausedAllowed = true;
			else
				isPausedAllowed = false;
		}
	}

	/**
	 * Truncates the float value, so 12.9 becomes 12. Only positive times add to
	 * sumOfQuestionTimes, while zero or negative ones are still stored on the set. A non-numeric
	 * value is printed and skipped.
	 */
	protected void handleQuestionTime(QuestionSet qSet, XmlPullParser xpp) {
		String currTag = xpp.getName();
		if (currTag.equalsIgnoreCase("time")) {
			String attribute = xpp.getAttributeName(0);
			String value = new String();
			if (attribute.equalsIgnoreCase("value")) {
				value = xpp.getAttributeValue(0);
			}

			if (value != null) {
				try {
					int val = (int) Float.parseFloat(value);
					qSet.setTime(val);
					if (val > 0)
						sumOfQuestionTimes += val;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Takes the first attribute when it is named value, otherwise an empty string, and stores it
	 * in the paper setting that matches the tag name.
	 */
	private void handleExamPaperStart(XmlPullParser xpp) {
		String currTag = xpp.getName();
		String value = new String();
		if (xpp.getAttributeCount() > 0) {
			if (xpp.getAttributeName(0).equalsIgnoreCase("value"))
				value = xpp.getAttributeValue(0);
		}
		if (currTag.equalsIgnoreCase("requisites")) {
			examRequisites = value;
		} else if (currTag.equalsIgnoreCase("guidelines")) {
			examGuidelines = value;
		} else if (currTag.equalsIgnoreCase("level")) {
			// Unlike time, a bad level number is not caught here; the exception ends the whole
			// parse in populateDataFromAnXMLOF, which then returns the sets read so far.
			examLevel = (int) Float.parseFloat(value);
		} else if (currTag.equalsIgnoreCase("time")) {
			try {
				examTime = (int) Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				examTime = 0;
			}
		} else if (currTag.equalsIgnoreCase("test_type")) {
			examType = (value);
		}
	}

	/**
	 * Moves one event ahead to the tag's text and appends it to the current set's hints; for an
	 * empty hint element, that event is the end tag and getText gives null.
	 */
	protected void handleQuestionHints(XmlPullParser xpp) {
		String hint;

		try {
			xpp.next();
			hint = xpp.getText();

			hintList.add(hint);
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Takes the text event right after the start tag as the teacher comment for the current set.
	 */
	protected void handleQuestionTeacherComment(XmlPullParser xpp,
			QuestionSet questionSet) {
		try {
			xpp.next();
			String tc = xpp.getText();
			questionSet.setTeacherComment(tc);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a skill only when the first attribute is value and equals 1; each entry is an object
	 * keyed by the tag name, e.g. a reading_skill tag gives {"reading_skill":"1"}.
	 */
	protected void handleQuestionSkill(XmlPullParser xpp) {
		JSONObject skillJson = new JSONObject();

		if (xpp.getAttributeName(0).equalsIgnoreCase("value")) {
			if (xpp.getAttributeValue(0).equalsIgnoreCase("1")) {
				try {
					skillJson.putOpt(xpp.getName(), xpp.getAttributeValue(0));
					jsnSkillsArray.put(skillJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Truncates the float value, so 2.7 gives difficulty 2; a non-numeric value ends the parse
	 * through the caller's catch.
	 */
	protected void handleQuestionDifficultyLevel(XmlPullParser xpp,
			QuestionSet qSet) {

		if (xpp.getAttributeName(0).equalsIgnoreCase("value")) {
			qSet.setDifficulty((int) Float.parseFloat(xpp
					.getAttributeValue(0)));
		}

	}

	/**
	 * Applies each value attribute to the set; with qSet null, as for a qtype tag before any
	 * question_set, nothing happens.
	 */
	protected void handleQuestionFormatType(XmlPullParser xpp,
			QuestionSet qSet, QuestionData qData) {
		int attCount = xpp.getAttributeCount();

		if (qSet != null)
			for (int i = 0; i < attCount; i++) {
				String attName = xpp.getAttributeName(i);
				if (attName.equalsIgnoreCase("value"))
					qSet.set_question_format_type(xpp.getAttributeValue(i));
			}
	}

	/**
	 * Same pattern as handleQuestionFormatType, but writes the subset type.
	 */
	public void handleSubsetQType(XmlPullParser xpp, QuestionSet qSet,
			QuestionData qData) {
		int attCount = xpp.getAttributeCount();
		if (qSet != null)
			for (int i = 0; i < attCount; i++) {
				String attName = xpp.getAttributeName(i);
				if (attName.equalsIgnoreCase("value"))
					qSet.set_subsetQType(xpp.getAttributeValue(i));
			}
	}

	/**
	 * Writes the text that follows question_text into the question data held by qSet, replacing
	 * any value taken earlier from the question tag's attributes.
	 */
	protected void handleQuestionDataText(XmlPullParser xpp, QuestionSet qSet,
			QuestionData qData) {
		String text;

		QuestionData questionData = qSet.getQuestionData();

		try {
			xpp.next();
			text = xpp.getText();

			questionData.setQuestionValue(text);
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Each option_text tag adds a new OptionData to the question data from the latest question
	 * tag, so options keep their document order.
	 */
	protected void handleOptionText(XmlPullParser xpp, QuestionSet qSet,
			QuestionData qData, OptionData oData) throws XmlPullParserException,
			IOException {
		String text;
		xpp.next();
		text = xpp.getText();
		try {
			OptionData tmpOptionData = new OptionData();
			tmpOptionData.setOptionData(text);
			qData.getOptionData().add(tmpOptionData);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Feedback goes to the most recently added option; with no option yet, the lookup at index -1
	 * fails and the error is only printed.
	 */
	protected void handleOptionFeedback(XmlPullParser xpp, QuestionSet qSet,
			QuestionData qData, OptionData oData) throws XmlPullParserException,
			IOException {
		String text;

		xpp.next();
		text = xpp.getText();
		try {
			qData.getOptionData().get(qData.getOptionData().size() - 1)
					.setOptionFeedback(text);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty value puts 1 in scoreList and leaves the set's score untouched. A non-numeric value
	 * is printed, and the set and the list both get 1. Otherwise the parsed number goes to both;
	 * e.g. value 2.5 sets 2.5 and appends 2.5.
	 */
	protected void handleScore(XmlPullParser xpp, QuestionSet qSet) {

		int attCount = xpp.getAttributeCount();
		for (int i = 0; i < attCount; i++) {
			String attName = xpp.getAttributeName(i);

			if (attName.equalsIgnoreCase("value")) {
				String value = xpp.getAttributeValue(i);
				float score = 1;
				if (value.isEmpty() || value == " " || value.equals(' ')) {
					score = 1;
				} else {
					try {
						score = Float.parseFloat(value);

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					qSet.setScore(score);
				}

				scoreList.add(score);

			}
		}

	}

	/**
	 * Each value attribute overwrites the set's answer and is also appended to answerList.
	 */
	protected void handleAnswer(XmlPullParser xpp, QuestionSet qSet) {
		int attCount = xpp.getAttributeCount();
		for (int i = 0; i < attCount; i++) {
			String attName = xpp.getAttributeName(i);

			if (attName.equalsIgnoreCase("value")) {
				String value = xpp.getAttributeValue(i);
				qSet.setAnswer(value);
				answerList.add(value);
			}
		}

	}

	protected void handleOptionsStart(XmlPullParser xpp, QuestionSet qSet) {
		int attCount = xpp.getAttributeCount();

		for (int i = 0; i < attCount; i++) {
			String attName = xpp.getAttributeName(i);
			if (attName.equalsIgnoreCase("value")) {
				qSet.setOptions(xpp.getAttributeValue(i));
			}
		}

	}

	/**
	 * Copies the type, file, replay and value attributes onto the set's question data, then
	 * advances one event. The main loop advances again after this returns, so the event reached
	 * here is never dispatched by it.
	 */
	protected QuestionData handleQuestionStartTag(XmlPullParser xpp,
			QuestionSet qSet) throws XmlPullParserException, IOException {

		QuestionData questionData = qSet.getQuestionData();
		int attCount = xpp.getAttributeCount();

		for (int i = 0; i < attCount; i++) {
			String attName = xpp.getAttributeName(i);
			if (attName.equalsIgnoreCase("type")) {
				questionData.set_question_type(xpp.getAttributeValue(i));
			} else if (attName.equalsIgnoreCase("file")) {
				questionData.setQuestionFile(xpp.getAttributeValue(i));
			} else if (attName.equalsIgnoreCase("replay")) {
				questionData.setQuestionReplay(xpp.getAttributeValue(i));
			} else if (attName.equalsIgnoreCase("value")) {
				questionData.setQuestionValue(xpp.getAttributeValue(i));
			}
		}

		xpp.next();

		qSet.setQuestionData(questionData);

		return questionData;
	}

	/**
	 * Builds fresh explanation data from the comment tag's attributes and the text that follows,
	 * then replaces the set's explanation, so only the last comment in a set is kept.
	 */
	protected void handleCommentStartTag(XmlPullParser xpp, QuestionSet qSet) {
		ExplanationData eData = new ExplanationData();

		int attCount = xpp.getAttributeCount();

		for (int i = 0; i < attCount; i++) {
			String attName = xpp.getAttributeName(i);
			if (attName.equalsIgnoreCase("type")) {
				eData.setExplanationType(xpp.getAttributeValue(i));
			} else if (attName.equalsIgnoreCase("file")) {
				eData.setExplanationFile(xpp.getAttributeValue(i));
			} else if (attName.equalsIgnoreCase("replay")) {
				eData.setExplanationReplay(xpp.getAttributeValue(i));
			} else if (attName.equalsIgnoreCase("value")) {
				eData.setExplanationValue(xpp.getAttributeValue(i));
			}
		}
		try {
			xpp.next();
			eData.setExplanationData(xpp.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}

		qSet.setExplanationData(eData);
	}

	/**
	 * Builds one row, with last_modified set to the current time in milliseconds, and appends it
	 * to bulkValues; nothing is written until WriteToDBinBulk runs.
	 */
	protected void storeDataInContentValues(int q_no, String status,
			String uri, String skills, int difficulty, int score,
			String extras, String answer, String unique_id) {

		ContentValues mInContentValues = new ContentValues();

		mInContentValues.put("question_no", q_no);
		mInContentValues.put("status", status);
		mInContentValues.put("uri", uri);
		mInContentValues.put("skills", skills);
		mInContentValues.put("difficulty", difficulty);
		mInContentValues.put("score", score);
		mInContentValues.put("extras1", extras);

		mInContentValues.put("last_modified", System.currentTimeMillis());
		mInContentValues.put("answer", answer);
		mInContentValues.put("uid", unique_id);

		bulkValues.add(mInContentValues);

	}

	/**
	 * Returns true only when the query finds no stored rows for contentId. Any exception,
	 * including one from a null activity, returns false, so a failed lookup never queues inserts.
	 * The cursor is closed on every path.
	 */
	protected boolean checkIfInsertRequired() {
		Cursor mCursor = null;
		try {
			String[] projection = { "uri" };

			mCursor = this.activity
					.getContentResolver()
					.query(QuestionEntry.CONTENT_URI_OPENFORMAT,
							projection,
							"uri=?",
							new String[] { contentId }, "question_no ASC");

			mCursor.moveToFirst();
			if (mCursor.getCount() >= 1)
				return false;

			else
				return true;

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			if (mCursor != null)
				mCursor.close();
		}
		return false;
	}

	/**
	 * Copies the queued rows into an array and inserts them in one bulkInsert call; when nothing
	 * is queued, the array is empty.
	 */
	protected void WriteToDBinBulk() {
		ContentValues[] mContent = new ContentValues[bulkValues.size()];
		for (int i = 0; i < mContent.length; i++) {
			mContent[i] = bulkValues.get(i);
		}

		this.activity
				.getContentResolver()
				.bulkInsert(
						QuestionEntry.CONTENT_URI_OPENFORMAT,
						mContent);
	}

	/**
	 * Single-row path: inserts an entry only when no row matches both contentId and this question
	 * number; the cursor is closed on every path.
	 */
	protected void writeToDatabase(int q_no, String status, String uri,
			String skills, int difficulty, int score, String extras,
			String answer) {

		Cursor mCursor = null;

		try {
			String[] projection = { "uri", "question_no" };

			mCursor = this.activity
					.getContentResolver()
					.query(QuestionEntry.CONTENT_URI_OPENFORMAT,
							projection,
							"uri=? AND question_no=?",
							new String[] { contentId, q_no + "" },
							"question_no ASC");

			mCursor.moveToFirst();
			String id = "";

			if (mCursor.getCount() < 1) {
				QuestionEntry mQuestionEntry = new QuestionEntry(q_no, uri,
						"Question_Saved", skills, difficulty, score, extras,
						answer, id);

				ContentValues mContentValues = QuestionEntry
						.getContentValues(mQuestionEntry);

				this.activity
						.getContentResolver()
						.insert(QuestionEntry.CONTENT_URI_OPENFORMAT,
								mContentValues);
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			if (mCursor != null)
				mCursor.close();
		}
	}

	/**
	 * Opens filePath, resets the queued rows, decides once whether to insert, then loops over pull
	 * events until the document ends. End tags close sets and the paper. Start tags are mostly
	 * matched without regard to case, but skill and hint tags use case-sensitive patterns. Any
	 * exception stops the loop, and the sets read so far are returned.
	 */
	public ArrayList<IQuestionSet> populateDataFromAnXMLOF() {

		XmlPullParser xpp = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(
					System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
					null);
			factory.setNamespaceAware(true);

			xpp = factory.newPullParser();
			mFileReader = new FileReader(new File(filePath));
			xpp.setInput(mFileReader);
			int eventType = xpp.getEventType();

			QuestionSet qSet = null;

			QuestionData qData = null;

			OptionData oData = null;
			bulkValues = new ArrayList<ContentValues>();

			if (checkIfInsertRequired())
				insertRequired = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				oData = new OptionData();

				if (eventType == XmlPullParser.END_TAG) {
					String endTag = xpp.getName();

					// The set is finished and queued before q_no is bumped, so its row carries the
					// current number.
					if (endTag.equalsIgnoreCase("question_set")) {

						handleQuestionSetEnd(qSet, qData);

						handleCollectingQuestionSetForDB(qSet);

						q_no++;
					}
					if (endTag.equalsIgnoreCase("testpaper")) {
						handleTestPaperEnd();
					}
				} else if (eventType == XmlPullParser.START_TAG) {
					String currTag = xpp.getName();
					if (currTag.equalsIgnoreCase("test_password")) {
						// A test_password tag with no attributes, or whose first attribute isn't
						// named value, gives an empty password.
						String attribute = xpp.getAttributeCount() > 0 ? xpp.getAttributeName(0) : "";

						String value = new String();
						if (attribute.equalsIgnoreCase("value")) {
							value = xpp.getAttributeValue(0);
						}
						testPassword = value;

					} else if (currTag.equalsIgnoreCase("guidelines")) {
						handleExamPaperStart(xpp);
					} else if (currTag.equalsIgnoreCase("time")) {
						handleTime(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("requisites")) {
						handleExamPaperStart(xpp);

					} else if (currTag.equalsIgnoreCase("level")) {
						handleExamPaperStart(xpp);
					}

					else if (currTag.equalsIgnoreCase("test_type")) {
						handleExamPaperStart(xpp);
					} else if (currTag.equalsIgnoreCase("question_set")) {
						qSet = new QuestionSet();
						handleQuestionSetStart(qSet);
					} else if (currTag.equalsIgnoreCase("question")) {
						qData = handleQuestionStartTag(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("question_text")) {
						handleQuestionDataText(xpp, qSet, qData);
					} else if (currTag.equalsIgnoreCase("options")) {
						handleOptionsStart(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("answer")) {
						handleAnswer(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("comment")) {
						handleCommentStartTag(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("score")) {
						handleScore(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("option_text")) {
						handleOptionText(xpp, qSet, qData, oData);
					} else if (currTag.equalsIgnoreCase("feedback")) {
						handleOptionFeedback(xpp, qSet, qData, oData);
					} else if (currTag.equalsIgnoreCase("qtype")) {
						handleQuestionFormatType(xpp, qSet, qData);
					} else if (currTag.equalsIgnoreCase("subsetqtype")) {
						handleSubsetQType(xpp, qSet, qData);
					} else if (currTag.equalsIgnoreCase("difficulty")) {
						handleQuestionDifficultyLevel(xpp, qSet);
					} else if (currTag.matches("[a-z]*_skill")) {
						handleQuestionSkill(xpp);
					} else if (currTag.matches("hint[0-9]")) {
						handleQuestionHints(xpp);
					} else if (currTag.equalsIgnoreCase("teacher_comment")) {
						handleQuestionTeacherComment(xpp, qSet);
					} else if (currTag.equalsIgnoreCase("can_pause")) {
						handleIsPauseAllowed(xpp);
					}

				}
				// Advances after every event, including after handlers that already moved one
				// event ahead.
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return questionSets;

	}

	public String filepath() {
		return filePath;

	}

	public String getContentId() {
		return contentId;

	}

	public String getBookId() {
		return bookId;

	}

	/**
	 * @return the directory part of the file path, ending with "/"
	 */
	public String getRelativePath() throws NullPointerException {
		// Keeps every token but the last, each followed by a slash; e.g. /sdcard/tests/a.xml gives
		// sdcard/tests/ without the leading slash, and a path with no slash gives an empty string.
		StringTokenizer stt = new StringTokenizer(filePath.toString(), "/");
		int len = stt.countTokens();
		String raw_path = new String();
		String fileName = new String();
		int i = 0;
		while (i < len - 1) {
			fileName = stt.nextToken();
			raw_path = raw_path + fileName + "/";
			i++;
		}
		relativePath = raw_path;

		return relativePath;
	}

	public String getRequisites() {
		return examRequisites;
	}

	public String getGuidelines() {
		return examGuidelines;
	}

	public int getLevel() {
		return examLevel;
	}

	public int getTotalQuestions() {
		return questionSets.size();
	}

	/**
	 * With a paper time of 0, returns the total of the positive question times; with no time tag
	 * at all, the starting value -2 is returned unchanged.
	 */
	public int getTime() {
		if (examTime == 0)
			return sumOfQuestionTimes;
		else
			return examTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFilePath() {
		return filePath;
	}

	public ArrayList<IQuestionSet> getQuestionSetsOF() {
		return questionSets;
	}

	public String getExamType() {
		return examType;
	}

	/**
	 * Chooses by content, not by the test_type tag. With no requisites and no guidelines, the
	 * result is a quiz. Otherwise, a positive paper time gives assessment-insti-tests, and
	 * anything else, including 0 or -2, gives practice tests.
	 */
	public String inferExamType() {
		if (examRequisites.isEmpty() && examGuidelines.isEmpty()) {

			return "assessment-quiz";

		} else if (examTime > 0)
			return "assessment-insti-tests";

		else
			return "assessment-practice-tests";

	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	/**
	 * Levels 1 to 4 map to names; any other value, including the default 0, reads as Easy.
	 */
	public String getLevelAsString() {

		switch (examLevel) {
		case 1:
			return "Easy";
		case 2:
			return "Medium";
		case 3:
			return "Hard";
		case 4:
			return "Very Hard";
		default:
			return "Easy";

		}

	}

	public ArrayList<IQuestionSet> getQuestionData() {
		return questionSets;
	}

	public boolean getIsPausedAllowed() {
		return isPausedAllowed;
	}

	public String getTestPassword() {
		return testPassword;
	}

	/**
	 * The reader field is cleared after closing, so a second call does not close it again; the
	 * stream field is closed but keeps its reference.
	 */
	public void close() {
		if (mFileReader != null) {
			try {
				mFileReader.close();
				mFileReader = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (altelinInputStream != null) {
			try {
				altelinInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty here; all reading happens in populateDataFromAnXMLOF.
	 */
	@Override
	public void moveParser() {

	}

	@Override
	public void createETXParser() {

	}

	@Override
	public String getPdfSourceFile() {
		return "";
	}

	/**
	 * Returns null; the parsed sets come from getQuestionSetsOF and getQuestionData.
	 */
	@Override
	public ArrayList<QuestionSet> getQuestionSets() {
		return null;
	}

	@Override
	public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
		return null;
	}

	@Override
	public ArrayList<String> getAnswerList() {
		return null;
	}

	@Override
	public ArrayList<Float> getScoreList() {
		return null;
	}

	@Override
	public boolean getIsMultiAnswer() {
		return false;
	}

	/**
	 * Fixed at 1 for this parser.
	 */
	@Override
	public String getVersionNumber() {

		return "1";
	}

	@Override
	public String getTestPaperId() {
		return null;
	}

	@Override
	public String getExamId() {
		return "";
	}

	@Override
	public HashMap<String, Integer> getAllTagsInfo() {
		return null;
	}

	@Override
	public long getTestStartTime() {

		return 0;
	}

	@Override
	public long getTestEndTime() {

		return 0;
	}

	/**
	 * These Boolean getters return null rather than a value, so a caller must check for null
	 * before unboxing.
	 */
	@Override
	public Boolean shouldAllowPause() {

		return null;
	}

	@Override
	public Boolean shouldScoresBeShown() {

		return null;
	}

	@Override
	public ArrayList<Section> getSectionList() {

		return null;
	}

	public float getHoursToShowScore() {

		return 0;
	}

	@Override
	public String getPublisherId() {
		return "";
	}

	/**
	 * Returns null; this class reads XML through populateDataFromAnXMLOF.
	 */
	@Override
	public ArrayList<QuestionSet> populateDataFromAnXML() {
		return null;
	}

	@Override
	public boolean getIsRedirect() {
		return true;
	}

	@Override
	public Boolean isShuffleRequired() {
		return null;
	}

	@Override
	public float getHoursToShowAnswer() {
		return 0;
	}

	@Override
	public float getHoursToShowScores() {
		return 0;
	}

}

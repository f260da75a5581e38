/*
 * Reads an assessment paper from the XML file at the inherited filePath with a pull parser and
 * turns each question_set element into a QuestionSet2, returned in a list. populateDataFromAnXMLOF
 * walks the events and sends each recognised start tag to a handler. The handlers in this class
 * read only the tag's first attribute, and only when it is named value (or id for question_set).
 * They write that value either onto the set being built or onto this parser's exam-level fields.
 * Closing a question_set finishes that set, queues its row for storage when insertion is required,
 * appends it to questionSets and advances the inherited q_no counter.
 */
package com.altelin.common.app.assessment.parser;

import android.app.Activity;
import android.content.Context;

import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This has extensive support of creation of QuestionSet2 Objects.
 * */
public class QuestionPaperParser5 extends QuestionPaperParser4 implements
		IQuestionPaperParser {

	/**
	 * Completed sets in document order. This class never clears the list at the start of a parse,
	 * so a second populateDataFromAnXMLOF call appends to the same list.
	 */
	ArrayList<IQuestionSet> questionSets = new ArrayList<IQuestionSet>();
	String examType = new String();
	String examRequisites = new String();
	String examGuidelines = new String();
	/**
	 * -2 means no time has been read yet; handleExamPaperStart sets -1 when a time value is empty
	 * or unparseable, otherwise the value truncated to an int.
	 */
	int examTime = -2;
	int qTimeSum = 0;
	int qScoreSum = 0;
	/**
	 * Set from the value attribute of testpaper_source and returned by getPdfSourceFile; it stays
	 * empty until that tag is seen.
	 */
	private String pdfSrcFile = "";

	public QuestionPaperParser5(Activity activity, String contentID,
			String assessmentActionType, String filePath, String syncDomain) {
		super(activity, contentID, assessmentActionType, filePath, syncDomain);

	}

	public QuestionPaperParser5(Context context) {
		super(context);
	}

	@SuppressWarnings("resource")
	@Override
	public ArrayList<IQuestionSet> populateDataFromAnXMLOF() {
		FileReader reader = null;
		try {
			// Picks the parser implementation named by the standard XmlPullParserFactory system
			// property, with no class loader given.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(
					System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
					null);
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// FileReader uses the platform default charset; if the file cannot be opened, the
			// catch below ends the parse and whatever questionSets already holds is returned.
			reader = new FileReader(new File(filePath));
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			QuestionSet2 questionSet = null;
			QuestionData qd = null;

			bulkValues = new ArrayList<>();
			// The parent decides whether parsed sets must be stored; the flag is only raised here,
			// never cleared.
			if (super.checkIfInsertRequired()) {
				insertRequired = true;
			}
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A new OptionData is made on every event, so the feedback and option_text
				// handlers never share one object across tags within this loop.
				OptionData optionData = new OptionData();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Tags are tested in order and the first match wins. All are compared ignoring
					// case except testpaper. The skill and hint patterns match only lowercase
					// names such as reading_skill or hint3, with a single digit.
					String startTag = xpp.getName();
					// Only the first attribute is read. If there is none or it is not named
					// "value", the password is set to the empty string.
					if (startTag.equalsIgnoreCase("test_password")) {
						String atributeName = xpp.getAttributeCount() > 0 ? xpp.getAttributeName(0) : "";
						String pswdValue = "";
						if (atributeName.equalsIgnoreCase("value"))
							pswdValue = xpp.getAttributeValue(0);
						testPassword = pswdValue;
					} else if (startTag.equalsIgnoreCase("question"))
						qd = super.handleQuestionStartTag(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("question_text"))
						super.handleQuestionDataText(xpp, questionSet,
								qd);
					else if (startTag.equalsIgnoreCase("options"))
						super.handleOptionsStart(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("comment"))
						super.handleCommentStartTag(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("score"))
						super.handleScore(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("feedback"))
						super.handleOptionFeedback(xpp,
								questionSet, qd, optionData);
					else if (startTag.equalsIgnoreCase("difficulty"))
						super.handleQuestionDifficultyLevel(xpp,
								questionSet);
					else if (startTag.matches("[a-z]*_skill"))
						handleQuestionSkill(xpp);
					else if (startTag.matches("hint[0-9]"))
						handleQuestionHints(xpp);
					else if (startTag.equalsIgnoreCase("teacher_comment"))
						handleQuestionTeacherComment(xpp,
								questionSet);
					else if (startTag.equalsIgnoreCase("can_pause"))
						handleIsPauseAllowed(xpp);
					else if (startTag.equalsIgnoreCase("qtype"))
						handleQuestiontype(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("subsetqtype"))
						handleSubsetQType(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("option_text"))
						super.handleOptionText(xpp, questionSet,
								qd, optionData);
					else if (startTag.equalsIgnoreCase("guidelines")
							|| startTag.equalsIgnoreCase("requisites")
							|| startTag.equalsIgnoreCase("examtype")
							|| startTag.equals("testpaper"))
						handleExamPaperStart(xpp);
					else if (startTag.equalsIgnoreCase("time"))
						super.handleTime(xpp, questionSet);
					else if (startTag.equalsIgnoreCase("testpaper_source")) {
						handleExamPaperStart(xpp);
					} else if (startTag.equalsIgnoreCase("question_set")) {
						// Starts a new set, replacing the variable without adding any set that was
						// still open. Until the first question_set tag questionSet is null, so a
						// tag whose private handler calls a setter on it throws
						// NullPointerException, which ends the parse in the catch below.
						questionSet = (QuestionSet2) handleQuestionSetStart(
								xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("qtype")) {
						handleQuestiontype(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("q_num")) {
						handleQuestionNumber(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("qTime")) {
						super.handleTime(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("options")) {
						handleOptions(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("answer")) {
						handleQuestionAnswer(xpp, questionSet);
					} else if (startTag
							.equalsIgnoreCase("question_wrong_negative_score")) {
						handleQuestionWrongNScore(xpp, questionSet);
					} else if (startTag
							.equalsIgnoreCase("question_blank_negative_score")) {
						handleQuestionBlankNScore(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("question_category")) {
						handleQuestionCategory(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("question_subject")) {
						handleQuestionSubject(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("question_chapter")) {
						handleQuestionChapter(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("question_topic")) {
						handleQuestionTopic(xpp, questionSet);
					} else if (startTag.equalsIgnoreCase("question_page_num")) {
						handleQuestionPageNumber(xpp, questionSet);
					} else if (startTag
							.equalsIgnoreCase("question_page_location")) {
						handleQuestionPageLocation(xpp, questionSet);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xpp.getName();
					// The null check skips a closing tag with no open set. handleQuestionSetEnd
					// runs first so the set is finished before its row is queued and it is listed;
					// q_no then counts the set, so the next set's row gets the next number.
					if (endTag.equalsIgnoreCase("question_set")
							&& (questionSet != null)) {
						super.handleQuestionSetEnd(questionSet,
								qd);

						handleCollectingQuestionSetForDB(questionSet);
						questionSets.add(questionSet);
						q_no++;
						// Cleared so a repeated closing tag cannot add the same set twice.
						questionSet = null;
					}
					if (endTag.equalsIgnoreCase("testpaper")) {
						super.handleTestPaperEnd();
					}
					break;
				default:
					break;
				}
				// Text and other events fall to default and are ignored, so all data comes from
				// attributes or the parent handlers.
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// Any failure, including malformed XML, is only printed; the method still returns the
			// sets completed so far.
			e.printStackTrace();
		} finally {
			// reader stays null if the failure came before the file was opened, hence the check.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return questionSets;
	}

	/**
	 * Queues one row for the set only when insertRequired is true. The row uses the current q_no,
	 * the skills list as its toString text, and the score truncated to int, so 2.75 becomes 2.
	 * Errors are printed here, so a set whose row fails is still added to questionSets by the
	 * caller.
	 */
	protected void handleCollectingQuestionSetForDB(QuestionSet2 questionSet) {

		try {
			if (insertRequired) {
				storeDataInContentValues(q_no, "saved", contentId, questionSet
						.getSkills().toString(),
						questionSet.getDifficulty(),
						(int) questionSet.getScore(), "",
						questionSet.getAnswer(), questionSet.getQuestionId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public ArrayList<IQuestionSet> getQuestionData() {
		// Delegates to the parent unchanged.
		return super.getQuestionData();
	}

	/**
	 * Passes the previous set to the parent first, then builds a fresh QuestionSet2 whose id is
	 * the first attribute when it is named value or id, else the empty string; e.g. a tag with id
	 * q7 gives id q7.
	 */
	public IQuestionSet handleQuestionSetStart(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		super.handleQuestionSetStart(questionSet2);
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value"))
				attributeValue = xpp.getAttributeValue(0);
			else if (atributeName.equalsIgnoreCase("id"))
				attributeValue = xpp.getAttributeValue(0);
		}
		QuestionSet2 set = new QuestionSet2();
		set.setQuestionId(attributeValue);

		return set;
	}

	private void handleQuestionPageLocation(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		int attributeCount = xpp.getAttributeCount();
		if (attributeCount > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		// A missing value gives 0. A decimal is truncated, so 3.9 becomes 3. An unparseable value
		// prints the error and stays 0, and both branches store intVal.
		int intVal = 0;
		if (attributeValue != null && !attributeValue.isEmpty()
				&& !attributeValue.equals("")) {
			try {
				intVal = (int) Float.parseFloat(attributeValue);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			questionSet2.setPageLocation(intVal);
		} else {
			questionSet2.setPageLocation(intVal);
		}

	}

	private void handleQuestionPageNumber(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		int attributeCount = xpp.getAttributeCount();
		if (attributeCount > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		// Same rules as the page location: absent or invalid gives 0, and 12.0 gives 12.
		int intVal = 0;
		if (attributeValue != null && !attributeValue.isEmpty()
				&& !attributeValue.equals("")) {
			try {
				intVal = (int) Float.parseFloat(attributeValue);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			questionSet2.setPageNum(intVal);
		} else {
			questionSet2.setPageNum(intVal);
		}

	}

	private void handleQuestionTopic(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		// Empty string when the first attribute is absent or not named value; chapter, subject and
		// category follow the same pattern.
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		questionSet2.setQuestionTopic(attributeValue);

	}

	private void handleQuestionChapter(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		questionSet2.setQuestionChapter(attributeValue);
	}

	private void handleQuestionSubject(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		questionSet2.setQuestionSubject(attributeValue);

	}

	private void handleQuestionCategory(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		questionSet2.setQuestionCategory(attributeValue);

	}

	private void handleQuestionBlankNScore(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		// Kept as a float without truncation, so 0.25 stays 0.25; an absent or invalid value gives
		// 0.
		float floatVal = 0;
		if (attributeValue != null && !attributeValue.isEmpty()
				&& !attributeValue.equals("")) {
			try {
				floatVal = Float.parseFloat(attributeValue);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			questionSet2.setQuestionBlankNScore(floatVal);
		} else {
			questionSet2.setQuestionBlankNScore(floatVal);
		}

	}

	private void handleQuestionWrongNScore(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		// Same parsing as the blank score: float, defaulting to 0.
		float floatVal = 0;
		if (attributeValue != null && !attributeValue.isEmpty()
				&& !attributeValue.equals("")) {
			try {
				floatVal = Float.parseFloat(attributeValue);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			questionSet2.setQuestionWrongNScore(floatVal);
		} else {
			questionSet2.setQuestionWrongNScore(floatVal);
		}
	}

	private void handleOptions(XmlPullParser xpp, QuestionSet2 questionSet2) {
		String value = new String();
		int attributeCount = xpp.getAttributeCount();
		if (attributeCount > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				value = xpp.getAttributeValue(0);
			}
		}
		// Splits on commas without trimming, so "A, B" yields "A" and " B". String.split drops
		// trailing empty entries, so "A,B," yields two, while "A,,B" keeps an empty middle one. An
		// absent value gives an empty list, never null.
		ArrayList<String> optionList = new ArrayList<String>();
		if (value != null && !value.isEmpty() && !value.equals("")) {
			String[] optionSplit = value.split(",");
			int listCount = optionSplit.length;
			for (int i = 0; i < listCount; i++) {
				String string = optionSplit[i];
				optionList.add(string);
			}
		}
		questionSet2.setQuestionOptions(optionList);

	}

	private void handleQuestionAnswer(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value")) {
				attributeValue = xpp.getAttributeValue(0);
			}
		}
		// Stored as raw text, empty when not given; handleCollectingQuestionSetForDB later passes
		// it to storage.
		questionSet2.setAnswer(attributeValue);
	}

	/**
	 * Stores the value attribute of an exam-level tag into the matching field. Here guidelines,
	 * requisites, examtype, time and testpaper are compared case-sensitively, unlike the
	 * dispatcher, so a tag spelled Guidelines reaches this method but updates nothing.
	 */
	private void handleExamPaperStart(XmlPullParser xpp) {
		String startTag = xpp.getName();
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value"))
				attributeValue = xpp.getAttributeValue(0);
		}
		if (startTag.equals("guidelines"))
			examGuidelines = attributeValue;
		else if (startTag.equals("requisites"))
			examRequisites = attributeValue;
		else if (startTag.equals("examtype"))
			examType = attributeValue;
		else if (startTag.equals("time")) {
			// For example, 45.5 sets 45; an empty or unparseable value sets -1, which stays
			// distinct from the initial -2.
			if (attributeValue != null && !attributeValue.isEmpty()
					&& !attributeValue.equals("")) {
				try {
					examTime = (int) Float.parseFloat(attributeValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					examTime = -1;
				}
			} else {
				examTime = -1;
			}
		} else if (startTag.equals("testpaper")) {
			// the root tag carries nothing to store
		} else if (startTag.equalsIgnoreCase("testpaper_source")) {
			pdfSrcFile = attributeValue;
		}

	}

	@Override
	public String getPdfSourceFile() {
		return pdfSrcFile;
	}

	private void handleQuestiontype(XmlPullParser xpp,
			QuestionSet2 questionSet2) {

		// The format type is stored as given, empty when absent; handleSubsetQType below does the
		// same for the subset type.
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value"))
				attributeValue = xpp.getAttributeValue(0);
		}
		questionSet2.set_question_format_type(attributeValue);
	}

	public void handleSubsetQType(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value"))
				attributeValue = xpp.getAttributeValue(0);
		}
		questionSet2.set_subsetQType(attributeValue);
	}

	private void handleQuestionNumber(XmlPullParser xpp,
			QuestionSet2 questionSet2) {
		String attributeValue = new String();
		if (xpp.getAttributeCount() > 0) {
			String atributeName = xpp.getAttributeName(0);
			if (atributeName.equalsIgnoreCase("value"))
				attributeValue = xpp.getAttributeValue(0);
		}
		// The fallback number is one less than the count of completed sets. While the first set is
		// open none are complete, so it becomes "-1"; for the third set it becomes "1".
		String defaultQNo = "" + (questionSets.size() - 1);
		if (attributeValue != null && !attributeValue.isEmpty()
				&& !attributeValue.equals("")) {
			questionSet2.setQuestionNum(attributeValue);
		} else {
			questionSet2.setQuestionNum(defaultQNo);
		}
	}

	/**
	 * Fixed at 0; this parser reads no such value from the file.
	 */
	@Override
	public float getHoursToShowAnswer() {
		return 0;
	}

	/**
	 * Both test times are fixed at 0 in this parser.
	 */
	@Override
	public long getTestEndTime() {
		return 0;
	}

	@Override
	public long getTestStartTime() {
		return 0;
	}

}

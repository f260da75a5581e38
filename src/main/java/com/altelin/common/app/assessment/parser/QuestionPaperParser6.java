/*
 * Parses a test-paper XML file with a pull parser, filling exam-level settings held in this class
 * and its parent, and building one QuestionSet2 per question_set element. populateDataFromAnXMLOF
 * picks the input source and then walks the parse events. Start tags are routed by name to
 * handlers, most of which read only the first attribute and only when it is named value. The
 * current question set is threaded through those handlers until its end tag finalises it and
 * appends it to the inherited questionSets list, which is also what the method returns. The
 * getters expose paper metadata and are only meaningful after parsing has run.
 */
package com.altelin.common.app.assessment.parser;

import android.app.Activity;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("deprecation")
public class QuestionPaperParser6 extends QuestionPaperParser4 implements
		IQuestionPaperParser {
	/**
	 * The constructor sets these to empty strings, so their getters return "" rather than null
	 * when the paper omits them.
	 */
	private String examId, pdfSrcFile, version_num, publisher_id;
	private String mFilePath;
	/**
	 * Replaced by a new empty list each time a question_set starts; exposed through
	 * getOptionDataList.
	 */
	private ArrayList<OptionData> optionDataList;
	/**
	 * isPauseAllowed comes from the pause tag, truncated to an int, so "1.9" gives 1.
	 */
	private int isPauseAllowed, exam_end_time, exam_start_time;
	/**
	 * Starts true and stays true unless an evaluation_policy tag carries a first attribute named
	 * value that is not "true".
	 */
	public boolean evaluationPolicy = true;

	public QuestionPaperParser6 (Activity activity, String filePath,
			String mintHTMlFilePath, String digitTHTMlFilePath,
			String gmathHTMlFilePath) {
		super(activity, filePath, mintHTMlFilePath, digitTHTMlFilePath,
				gmathHTMlFilePath);
		examId = "";
		pdfSrcFile = "";
		version_num = "";
		publisher_id = "";
		// The existence check in the parse loop uses the inherited filePath, while the FileReader
		// opens this copy of the same constructor argument.
		this.mFilePath = filePath;
	}

	@Override
	public ArrayList<IQuestionSet> populateDataFromAnXMLOF () {
		XmlPullParserFactory factory;
		XmlPullParser parser;
		int eventType;
		String startTag, endTag;
		QuestionSet2 questionSet;
		questionSet = null;

		try {
			factory = XmlPullParserFactory.newInstance(System
					.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

			// Paths under the chip location, when the flag is set, are always opened through NCIS
			// as a UTF-8 stream, even if a plain file exists at that path.
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED
					&& Constants.getPowerChipLocation() != null
					&& filePath.toLowerCase().startsWith(
						Constants.getPowerChipLocation().toLowerCase())) {
				altelinInputStream=NCIS.getNCIS(filePath, activity);
				parser.setInput(altelinInputStream, "UTF-8");	
			} else {
				File fPath = new File(filePath);
				if (fPath.exists()) {
					mFileReader = new FileReader(mFilePath);
					parser.setInput(mFileReader);
				} else {
					// When no plain file exists, the same NCIS stream is tried. A failure here is
					// only printed and is not rethrown from this block.
					try{
						String path = AltelinCatalog.getinstance().getContentPath();
						Log.e("assessment enc",path+"::"+filePath.replace(path, ""));
						altelinInputStream = NCIS.getNCIS(filePath, activity);
						parser.setInput(altelinInputStream, "UTF-8");
					}catch (Exception e) {
						e.printStackTrace();
					}	
				}		
			}	
			eventType = parser.getEventType();

			questionSet = null;

			// bulkValues is reset on every parse. insertRequired is only ever raised to true here
			// and is never cleared by this method.
			bulkValues = new ArrayList<>();
			boolean isInsertRequired = super.checkIfInsertRequired();

			if (isInsertRequired) {
				insertRequired = true;
			}

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A fresh OptionData is made for every event; handleOptionDetails builds its own
				// instance from the attributes instead.
				OptionData optionData = new OptionData();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					startTag = parser.getName();
					// The password is taken only when the first attribute is named value;
					// otherwise it is set to an empty string.
					if (startTag.equalsIgnoreCase("test_password")) {
						if ((parser.getAttributeCount() > 0) && parser.getAttributeName(0).equalsIgnoreCase(
							"value")) {
							testPassword = parser.getAttributeValue(0);
						} else {
							testPassword = "";
						}
					} else if (startTag.equalsIgnoreCase("testpaper")) {
						handleExamPaperStart(parser);
					} else if (startTag.equalsIgnoreCase("testpaper_source")) {
						handleTestPaperSource(parser);
					} else if ((parser.getName()
							.equalsIgnoreCase("guidelines")) || startTag.equalsIgnoreCase("requisites")
							|| startTag.equalsIgnoreCase("examtype")
							|| startTag.equalsIgnoreCase("examtime")
							|| startTag.equalsIgnoreCase("show_solutions_after")
							|| startTag.equalsIgnoreCase("show_score_after") 
							|| startTag.equalsIgnoreCase("pause") 
							|| startTag.equalsIgnoreCase("end_time") 
							|| startTag.equalsIgnoreCase("start_time") 
							|| (startTag.equalsIgnoreCase("evaluation_policy"))) {
						handleExamPaperStart(parser);
					} else if (startTag.equalsIgnoreCase("question_set")) {
						questionSet = handleQuestionSetStart(parser, questionSet);
					} else if ((startTag.equalsIgnoreCase("course"))
							|| (startTag.equalsIgnoreCase("board"))
							|| (startTag.equalsIgnoreCase("class"))
							|| (startTag.equalsIgnoreCase("category"))
							|| (startTag.equalsIgnoreCase("question_subject"))
							|| (startTag.equalsIgnoreCase("question_chapter"))
							|| (startTag.equalsIgnoreCase("question_topic"))) {
						// These per-question tags write into the open questionSet. Outside a
						// question_set it is null, the resulting exception reaches the outer
						// catch, and parsing stops.
						handleQuestionInfo(parser, questionSet);
					} else if (((startTag.equalsIgnoreCase("question_wrong_negative_score")))
							|| ((startTag.equalsIgnoreCase("question_blank_negative_score")))
							|| ((startTag.equalsIgnoreCase("question_difficulty")))
							|| ((startTag.equalsIgnoreCase("question_page_num")))
							|| ((startTag.equalsIgnoreCase("question_page_location")))
							|| ((startTag.equalsIgnoreCase("score")))
							|| ((startTag.equalsIgnoreCase("q_num")))) {
						handleQuestionDetails(parser, questionSet);
					} else if ((startTag.toLowerCase().endsWith("_skill"))) {
						super.handleQuestionSkill(parser);
					} else if (startTag.equalsIgnoreCase("option")) {
						handleOptionDetails(parser, questionSet, optionData);
					}
					break;
				case XmlPullParser.END_TAG:
					endTag = parser.getName();
					if (endTag.equalsIgnoreCase("question_set")) {
						// The null check ignores a stray closing question_set that has no matching
						// opening tag.
						if (questionSet != null) {
							questionSet = handleQuestionSetEnd(questionSet);
							// Collect all the questionsets
							handleCollectingQuestionSetForDB(questionSet);
							q_no++;
							// Clearing the reference keeps the per-question tags that follow from
							// writing into a set that is already finished.
							questionSet = null;
						}
					}
					if (endTag.equalsIgnoreCase("testpaper")) {
						super.handleTestPaperEnd();
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				// Handlers such as handleQuestionDetails may already have advanced the parser by
				// one event; this call moves on from wherever they left it.
				eventType = parser.next();
			}

		} catch (Exception d) {
			d.printStackTrace();
		} finally {
			// Runs whether parsing succeeds or fails, so the stream or reader opened above is
			// handed to close() in every case.
			close();
		}
		return questionSets;
	}

	private void handleTestPaperSource(XmlPullParser parser) {
		String tag = parser.getName();
		String value = new String();

		// Like the other value readers, this requires value to be the first attribute; otherwise
		// pdfSrcFile becomes an empty string.
		if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0)).equalsIgnoreCase("value")) {
			value = parser.getAttributeValue(0);
		}
		if (tag.equalsIgnoreCase("testpaper_source")) {
			pdfSrcFile = value;
		}
	}

	/**
	 * Joins option tags into comma-terminated strings. Options A, B and C with only B marked as
	 * the answer give options "A,B,C," and answer "B,". With no options, both strings are empty.
	 */
	private QuestionSet2 handleQuestionSetEnd (QuestionSet2 questionSet) {
		String opt = new String();
		String ans = new String();

		ArrayList<OptionData> optionList = questionSet.getOptionsData();
		int k = optionList.size();
		for (int j = 0; j < k; j++) {
			OptionData opData = optionList.get(j);
			opt = opt + opData.getOptionValue() + ",";
			if (opData.getIsAnswer()) {
				ans = ans + opData.getOptionValue() + ",";
			}
		}
		questionSet.setOptions(opt);
		questionSet.setAnswer(ans);

		questionSet.setSkills(jsnSkillsArray);
		// Resetting the array keeps one question's skills from carrying over into the next set.
		jsnSkillsArray = new JSONArray();

		questionSets.add(questionSet);
		return questionSet;
	}

	/**
	 * The incoming questionSet argument is ignored; a new set is always returned and replaces the
	 * caller's reference. hintList is also reset per question.
	 */
	private QuestionSet2 handleQuestionSetStart (XmlPullParser parser, QuestionSet2 questionSet) {

		questionSet = new QuestionSet2();
		hintList = new ArrayList<String>();

		String temp = new String();

		int att_count = parser.getAttributeCount();
		if (att_count > 0) {
			for (int j = 0; j < att_count; j++) {
				String att = parser.getAttributeName(j);
				// Both value and id set the question id, so when both appear, the later attribute
				// wins.
				if (att.equalsIgnoreCase("value")) {
					questionSet.setQuestionId(parser.getAttributeValue(j));
				} else if (att.equalsIgnoreCase("id")) {
					questionSet.setQuestionId(parser.getAttributeValue(j));
				} else if (att.equalsIgnoreCase("multi_answer")) {
					temp = parser.getAttributeValue(j);
					// multi_answer changes only for "true" or "false", case-insensitively. Any
					// other text leaves the QuestionSet2 default.
					if (temp.equalsIgnoreCase("false")) {
						questionSet.multi_answer = false;
					} else if (temp.equalsIgnoreCase("true")) {
						questionSet.multi_answer = true;
					}
				}
			}
		}
		optionDataList = new ArrayList<OptionData>();
		return questionSet;
	}

	/**
	 * Reads the first attribute named value once, then branches on the tag name. Tags with no such
	 * attribute get an empty value.
	 */
	protected void handleExamPaperStart(XmlPullParser parser) {
		String startTag, value;
		startTag = parser.getName();
		value = new String();

		if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0)).equalsIgnoreCase("value")) {
			value = parser.getAttributeValue(0);
		}

		if (startTag.equalsIgnoreCase("requisites")) {
			examRequisites = value;
		} else if (startTag.equalsIgnoreCase("guidelines")) {
			examGuidelines = value;
		} else if (startTag.equalsIgnoreCase("level")) {
			// Unlike examtime, a bad or empty level is not caught here, so the exception reaches
			// the parse loop's catch.
			examLevel = (int) Float.parseFloat(value);
		} else if (startTag.equalsIgnoreCase("examtime")) {
			try {
				// The float is truncated, so "90.5" gives 90. A bad value, including an empty one,
				// sets examTime to 0.
				examTime = (int) Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				examTime = 0;
			}
		} else if (startTag.equalsIgnoreCase("examtype")) {
			examType = value;
		} else if (startTag.equalsIgnoreCase("show_solutions_after")) {
			handleShowAnswersAfterStartTag(parser);
		} else if (startTag.equalsIgnoreCase("show_score_after")) {
			handleShowAnswersAfterStartTag(parser);
		} else if (startTag.equalsIgnoreCase("pause")) {
			try {
				isPauseAllowed = (int) Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (startTag.equalsIgnoreCase("end_time")) {
			handleEndTimeStartTag(parser);
		} else if (startTag.equalsIgnoreCase("start_time")) {
			handleStartTimeStartTag(parser);
		} else if (startTag.equalsIgnoreCase("testpaper")) {
			handleTestPaperAttributes(parser);
		} else if (startTag.equalsIgnoreCase("evaluation_policy")) {
			handleEvaluationPolicy(parser);
		}
	}

	private void handleEvaluationPolicy(XmlPullParser parser) {
		if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0)).equalsIgnoreCase("value")) {
			String value = parser.getAttributeValue(0);
			if (value.equalsIgnoreCase("true")) {
				evaluationPolicy = true;
			} else {
				evaluationPolicy = false;
			}
		}
	}

	/**
	 * Scans every attribute rather than only the first, so id, version and publish_id may appear
	 * in any order.
	 */
	private void handleTestPaperAttributes(XmlPullParser parser) {
		int attr_count = parser.getAttributeCount();
		for (int i = 0; i < attr_count; i++) {
			String testPaperAttr = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if (testPaperAttr.equalsIgnoreCase("id")) {
				examId = value;
			} else if (testPaperAttr.equalsIgnoreCase("version")) {
				version_num = value;
			} else if (testPaperAttr.equalsIgnoreCase("publish_id")) {
				publisher_id = value;
			}
		}
	}

	private void handleQuestionInfo(XmlPullParser parser, QuestionSet2 questionSet) {
		String value, startTag;
		value = new String();

		// A missing value attribute stores an empty string on the question set.
		if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0)).equalsIgnoreCase("value")) {
			value = parser.getAttributeValue(0);
		}

		startTag = parser.getName();
		if (startTag.equalsIgnoreCase("board")) {
			questionSet.setQuestionBoard(value);
		} else if (startTag.equalsIgnoreCase("course")) {
			questionSet.setQuestionCourse(value);
		} else if (startTag.equalsIgnoreCase("class")) {
			questionSet.setQuestionClass(value);
		} else if (startTag.equalsIgnoreCase("category")) {
			questionSet.setQuestionCategory(value);
		} else if (startTag.equalsIgnoreCase("question_topic")) {
			questionSet.setQuestionTopic(value);
		} else if (startTag.equalsIgnoreCase("question_chapter")) {
			questionSet.setQuestionChapter(value);
		} else if (startTag.equalsIgnoreCase("question_subject")) {
			questionSet.setQuestionSubject(value);
		}

	}

	/**
	 * Builds a new OptionData from the option's attributes and appends it through setOptionsData.
	 * An answer attribute other than "true" marks the option as not an answer.
	 */
	private void handleOptionDetails (XmlPullParser parser, QuestionSet2 questionSet, OptionData optionData) {

		String optionId = new String();
		String temp = new String();
		String att = new String();
		int att_count = parser.getAttributeCount();
		OptionData tempOpt = null;
		if (parser.getName().equalsIgnoreCase("option")) {
			tempOpt = new OptionData();

			for (int j = 0; j < att_count; j++) {
				att = parser.getAttributeName(j);
				if (att.equalsIgnoreCase("tag")) {
					tempOpt.setOptionValue(parser.getAttributeValue(j));
				} else if (att.equalsIgnoreCase("type")) {
					tempOpt.set_option_type(parser.getAttributeValue(j));
				} else if (att.equalsIgnoreCase("answer")) {
					temp = parser.getAttributeValue(j);
					if (temp.equalsIgnoreCase("true")) {
						tempOpt.setIsAnswer(true);
					} else {
						tempOpt.setIsAnswer(false);
					}
				} else if (att.equalsIgnoreCase("id")) {
					optionId = parser.getAttributeValue(j);
					tempOpt.setOptionId(optionId);
				}
			}
			questionSet.setOptionsData(tempOpt);
		}

	}

	/**
	 * Reads element text rather than attributes. It advances the parser one event, so value is the
	 * text node of, for example, <score>2</score>, and the main loop then continues from that
	 * event.
	 */
	private void handleQuestionDetails (XmlPullParser parser, QuestionSet2 questionSet) {

		String value = new String();
		String startTag = parser.getName();
		try {
			parser.next();
			value = parser.getText();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// This is the fallback question number: the index of the last completed set. After three
		// finished sets, an empty q_num gives "2".
		String myValue = questionSets.size() - 1 + "";
		if (startTag.equalsIgnoreCase("q_num")) {
			if (value != null && !value.isEmpty() && !value.equals("")) {
				questionSet.setQuestionNum(value);
			} else {
				questionSet.setQuestionNum(myValue);
			}
		} else if (startTag.equalsIgnoreCase("question_difficulty")) {
			if (value != null && !value.isEmpty() && !value.equals("")) {
				int mDifficulty = 0;
				try {
					// Values are parsed as floats and truncated, so "3.7" becomes difficulty 3. An
					// unparsable value leaves 0.
					mDifficulty = (int) Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				questionSet.setDifficulty(mDifficulty);
			} else {
				questionSet.setDifficulty(0);
			}
		} else if (startTag.equalsIgnoreCase("qtype")) {
			try {
				Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			questionSet.set_question_format_type(value);
		} else if (startTag.equalsIgnoreCase("subsetqtype")) {
			try {
				Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			questionSet.set_subsetQType(value);
		} else if (startTag.equalsIgnoreCase("score")) {
			float score = 0.0f;
			if (value != null && !value.isEmpty() && !value.equals("")) {
				try {
					// A value that fails to parse still calls setScore, with 0.
					score = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				questionSet.setScore(score);
			} else {
				questionSet.setScore(0);
			}
		} else if (startTag.equalsIgnoreCase("question_wrong_negative_score")) {
			float score = 0.0f;
			if (value != null && !value.isEmpty() && !value.equals("")) {
				try {
					score = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				questionSet.setQuestionWrongNScore(score);
			} else {
				questionSet.setQuestionWrongNScore(0);
			}
		} else if (startTag.equalsIgnoreCase("question_blank_negative_score")) {
			float score = 0.0f;
			if (value != null && !value.isEmpty() && !value.equals("")) {
				try {
					score = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				questionSet.setQuestionBlankNScore(score);
			} else {
				questionSet.setQuestionBlankNScore(0);
			}
		} else if (startTag.equalsIgnoreCase("question_page_num")) {
			// The page number is parsed and truncated in the same way as difficulty, so "12.0"
			// gives 12.
			int pageNumber = 0;
			if (value != null && !value.isEmpty() && !value.equals("")) {
				try {
					pageNumber = (int) Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				questionSet.setPageNum(pageNumber);
			} else {
				questionSet.setPageNum(0);
			}
			questionSet.setPageNum(pageNumber);
		} else if (startTag.equalsIgnoreCase("question_page_location")) {
			int pageLocation = 0;

			if (value != null && !value.isEmpty() && !value.equals("")) {
				try {
					pageLocation = (int) Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				questionSet.setPageLocation(pageLocation);
			} else {
				questionSet.setPageLocation(0);
			}
		}
	}

	@Override
	public String getExamId () {
		return this.examId;
	}

	@Override
	public String getVersionNumber () {
		return this.version_num;
	}

	@Override
	public String getPublisherId () {
		return this.publisher_id;
	}

	/**
	 * Long.parseLong is not caught here, so a value such as "1.5" throws into the parse loop's
	 * catch and ends parsing.
	 */
	private void handleStartTimeStartTag (XmlPullParser parser) {
		if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0)).equalsIgnoreCase("value")) {
			testStartTime = Long.parseLong(parser.getAttributeValue(0));
		}
	}

	private void handleEndTimeStartTag (XmlPullParser parser) {
		if ((parser.getAttributeCount() > 0) && (parser.getAttributeName(0)).equalsIgnoreCase("value")) {
			testEndTime = Long.parseLong(parser.getAttributeValue(0));
		}
	}

	/**
	 * The tag name is compared case-sensitively here, although the parse loop routes these tags
	 * case-insensitively. Values are parsed as floats, such as "24" or "0.5".
	 */
	private void handleShowAnswersAfterStartTag (XmlPullParser parser) {
		if ((parser.getAttributeCount() > 0)) {
			String attrName = parser.getAttributeName(0);
			String value = new String();
			if (attrName.equalsIgnoreCase("value")) {
				value = parser.getAttributeValue(0);
				try {
					// Both settings share this handler, so the tag name chooses which of the two
					// fields receives the parsed value.
					if (parser.getName().equals("show_solutions_after")) {
						showAnswersAfter = Float.parseFloat(value);
					}
					if (parser.getName().equals("show_score_after")) {
						showScoreAfter = Float.parseFloat(value);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getPdfSourceFile () {
		return this.pdfSrcFile;
	}

	@Override
	public long getTestStartTime () {
		return testStartTime;
	}

	@Override
	public long getTestEndTime () {
		return testEndTime;
	}

	@Override
	public float getHoursToShowAnswer () {
		return showAnswersAfter;
	}

	@Override
	public float getHoursToShowScores () {
		return showScoreAfter;
	}

	public String getmFilePath () {
		return mFilePath;
	}

	public int getIsPauseAllowed () {
		return isPauseAllowed;
	}

	public int getExam_end_time () {
		return exam_end_time;
	}

	public int getExam_start_time () {
		return exam_start_time;
	}

	public ArrayList<OptionData> getOptionDataList () {
		// Holds the list created at the last question_set start, or null before any question_set
		// has been parsed.
		return optionDataList;
	}
}

/*
 * Reads a test-paper XML file with a pull parser and turns it into a list of QuestionSet objects,
 * plus exam-wide settings such as time, level, requisites, guidelines, test type and pause
 * permission. Callers first call createETXParser to open the file through NCIS or a FileReader,
 * then populateDataFromAnXML, which walks every event and hands each start tag to a handler by
 * name; afterwards the getters read the results and close releases the streams. Per-set state
 * lives in shared fields (hintList, answerArrayJSON, jsnSkillsArray, mtfData, mtfDataPairs,
 * sequenceStepsData) that are reset when a question_set opens or closes. Many handlers advance the
 * parser one event to read an element's text, so tag order in the file matters.
 */
package com.altelin.ignitor.video.parsers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.QuestionEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.ExplanationData;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.MTFOptionData;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

/**
 * QuestionPaperParser : Parser traverses through the tags and gets the
 * following :
 * 
 * raw data and stores them into a container class called questions set
 * 
 */

public class QuestionPaperParser1 implements IQuestionPaperParser {
	/**
	 * Stream from NCIS.getNCIS used as parser input in the power chip branch; close() closes it.
	 */
	private InputStream altelinInputStream;
	/**
	 * Absolute path of the XML file; stays empty when the Context constructor is used.
	 * createETXParser and getRelativePath both read it.
	 */
	public String filePath = new String();
	public String displayName = new String();
	public String relativePath = new String();
	public String contentId = new String();
	/**
	 * Completed sets in document order; a set is added only at its question_set end tag, so
	 * getTotalQuestions counts closed sets.
	 */
	ArrayList<QuestionSet> questionSets = new ArrayList<QuestionSet>();

	/**
	 * One entry per value attribute on a score tag, including the 1.0 default for a blank value,
	 * in document order.
	 */
	ArrayList<Float> scoreList = new ArrayList<Float>();
	/**
	 * Every answer tag's value in document order, plus, for MTF, DAD and SS sets, the JSON array
	 * string built from rhs or step texts.
	 */
	ArrayList<String> answerList = new ArrayList<String>();
	/**
	 * Hints of the current set; replaced at each question_set start and handed to the question at
	 * its end.
	 */
	public ArrayList<String> hintList = new ArrayList<String>();
	/**
	 * UID given to the next set; starts at 1 and grows by one per closed set, so sets get 1, 2, 3
	 * and so on.
	 */
	int q_no = 1;
	/**
	 * Skills collected inside a set; attached to the set and replaced by a fresh array at its end
	 * tag.
	 */
	JSONArray jsnSkillsArray = new JSONArray();
	String examType = new String();
	String examRequisites = new String();
	String examGuidelines = new String();
	/**
	 * -2 means no time tag seen yet. The first time tag sets it; a value of 0, or a non-integer
	 * value, leaves it at 0, which makes later time tags count as per-question times summed into
	 * sumOfQuestionTimes.
	 */
	int examTime = -2;
	int examLevel = 0;
	int questionTime = -2;
	/**
	 * Sum of positive per-question times; getTime returns it when examTime is 0.
	 */
	int sumOfQuestionTimes = 0;
	public boolean insertRequired = false;
	/**
	 * Ordered answer texts of the current MTF, DAD or SS set, reset at each question_set start.
	 */
	JSONArray answerArrayJSON = new JSONArray();
	public boolean isPausedAllowed = false;

	/**
	 * Both stay 0 here and are returned as is by getHoursToShowAnswer and getHoursToShowScores.
	 */
	protected float showAnswersAfter = 0;
	protected float showScoreAfter = 0;
	private boolean multi_answer = true;

	/**
	 * Only this constructor sets activity, which WriteToDBinBulk needs at the testpaper end tag.
	 */
	public QuestionPaperParser1(Activity mActivity, File xmlFile,
			String dispName, String contentID) {
		activity = mActivity;
		filePath = xmlFile.getAbsolutePath();
		displayName = dispName;
		contentId = contentID;
	}

	/**
	 * Leaves filePath empty and activity null, so parsing a file and the bulk insert both need the
	 * other constructor.
	 */
	public QuestionPaperParser1(Context aContext) {
		mContext = aContext;
	}

	/**
	 * Reads only the first attribute, so a can_pause tag must carry at least one. Only a value of
	 * "true", in any case, turns pausing on; any other value or attribute name turns it off, and a
	 * later can_pause tag overrides an earlier one.
	 */
	public void handleIsPauseAllowed(XmlPullParser xrp) {
		if (xrp.getName().equalsIgnoreCase("can_pause")) {
			String attribute = xrp.getAttributeName(0);
			String pauseMode = new String();
			if (attribute.equalsIgnoreCase("value"))
				pauseMode = xrp.getAttributeValue(0);
			if (pauseMode.equalsIgnoreCase("true"))
				isPausedAllowed = true;
			else
				isPausedAllowed = false;
		}
	}

	/**
	 * Runs only while examTime is 0. An empty or non-integer value throws NumberFormatException,
	 * which is printed and leaves the set's time unchanged. A time of 0 or less is stored on the
	 * set but not summed; times 30, -1 and 45 give sumOfQuestionTimes 75.
	 */
	public void handleQuestionTime(QuestionSet question, XmlPullParser xrp) {
		if (xrp.getName().equalsIgnoreCase("time")) {
			String attribute = xrp.getAttributeName(0);
			String timeValue = new String();
			if (attribute.equalsIgnoreCase("value"))
				timeValue = xrp.getAttributeValue(0);
			if (timeValue != null) {
				try {
					int time = Integer.parseInt(timeValue);
					question.setTime(time);
					if (time > 0)
						sumOfQuestionTimes += time;
				} catch (NumberFormatException nFE) {
					nFE.printStackTrace();
				}
			}
		}
	}

	private FileReader mFileReader;
	public XmlPullParser parser;

	@Override
	public void createETXParser() {
		XmlPullParserFactory xpf;
		try {
			// The factory class is looked up from the system property named by PROPERTY_NAME; if
			// creation fails the exception is printed and parser stays null.
			xpf = XmlPullParserFactory
					.newInstance(
							System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
							null);

			// With namespaces on, getName returns local tag names, which is what the dispatch
			// compares.
			xpf.setNamespaceAware(true);
			parser = xpf.newPullParser();
			Log.e("Question Parser ", "this.filePath " + filePath);

			// The prefix test ignores case, so a path differing from the power chip location only
			// in letter case still takes the NCIS branch.
			String powerChipLocation = Constants.getPowerChipLocation();
			// If the file path starts with powerchip location
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED
					&& (powerChipLocation != null)
					&& (filePath.toLowerCase()).startsWith(powerChipLocation
							.toLowerCase())) {
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED)
					altelinInputStream = NCIS.getNCIS(filePath, activity);
				else
					altelinInputStream = new FileInputStream(filePath);

				// When NCIS gives no stream, the file is read directly from filePath, which already
				// starts with the power chip location.
				if (altelinInputStream == null) {
					try {
						// We are checking the multiple possible location
						if (powerChipLocation != null)
							mFileReader = new FileReader(new File(
									this.filePath));
						else
							mFileReader = new FileReader(new File(
									this.filePath));
						// The FileReader fallback reads the same absolute path; a missing file is
						// printed and the parser is left without input.
						parser.setInput(mFileReader);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else
					parser.setInput(altelinInputStream, "UTF-8");
			} else {
				// Unencrypted chip or file outside the powerchip location
				try {
					// filePath is already absolute, so it is read as it is.
					mFileReader = new FileReader(new File(this.filePath));
					// This reader uses the platform default charset, while the NCIS stream is read
					// as UTF-8.
					parser.setInput(mFileReader);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e1) {
			// Every failure here is only printed, so a caller cannot tell from this method whether
			// input was set.
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Walks events until END_DOCUMENT, matching start tag names without regard to case and
	 * finishing a set at its end tag. It returns the shared questionSets list, so a second call
	 * appends to the same list. Parse and IO errors end the loop and are printed, and the sets
	 * closed so far are still returned; other runtime exceptions from handlers propagate to the
	 * caller.
	 */
	@Override
	public ArrayList<QuestionSet> populateDataFromAnXML() {
		int eventType;
		OptionData option = null;
		QuestionData question = null;
		QuestionSet questions = null;

		try {
			eventType = parser.getEventType();
			// Reset per parse; the testpaper end tag inserts whatever storeDataInContentValues
			// added since.
			bulkValues = new ArrayList<ContentValues>();
			String htmlTag = new String();
			// checkIfInsertRequired returns false, so insertRequired keeps its earlier value.
			if (checkIfInsertRequired())
				insertRequired = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A fresh option is made for every event; the feedback handler writes to the
				// option that handleOptionText added instead.
				option = new OptionData();
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					htmlTag = parser.getName();
					if (htmlTag.equalsIgnoreCase("guidelines")) {
						handleStartTags(parser);
					} else if (htmlTag.equalsIgnoreCase("time")) {
						// The first time tag anywhere fills examTime; later ones count only inside
						// a set and only when examTime is 0. With an exam time of 60, per-set
						// times are ignored and getTime gives 60.
						if (examTime < -1) {
							handleStartTags(parser);
						} else if (questions != null && examTime == 0) {
							handleQuestionTime(questions, parser);
						}
					} else if (htmlTag.equalsIgnoreCase("requisites")) {
						handleStartTags(parser);
					} else if (htmlTag.equalsIgnoreCase("level")) {
						handleStartTags(parser);
					} else if (htmlTag.equalsIgnoreCase("test_type")) {
						handleStartTags(parser);
					} else if (htmlTag.equalsIgnoreCase("question_set")) {
						// mtfData is nulled so the first lhs of this set does not flush the last
						// pair of the previous set into the new pair list.
						questions = new QuestionSet();
						questions.setUID(q_no);
						questionTime = -2;
						hintList = new ArrayList<String>();
						answerArrayJSON = new JSONArray();
						mtfData = null;
					} else if (htmlTag.equalsIgnoreCase("question")) {
						// Needs an open question_set, since the handler reads QuestionData from
						// questions.
						question = handleQuestionStartTag(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("question_text")) {
						handleQuestionDataText(parser, questions, question);
					} else if (htmlTag.equalsIgnoreCase("options")) {
						handleOptionsStart(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("answer")) {
						handleAnswerStartTag(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("comment")) {
						handleCommentStartTag(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("score")) {
						handleScore(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("negativescore")) {
						handleNegativeScore(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("option_text")) {
						// The option created at the top of the loop is replaced inside the handler
						// by a new one that is added to the question.
						handleOptionText(parser, questions, question, option);
					} else if (htmlTag.equalsIgnoreCase("feedback")) {
						handleOptionFeedback(parser, questions, question,
								option);
					} else if (htmlTag.equalsIgnoreCase("qtype")) {
						// qtype must come before any step tag in the set, because it creates
						// sequenceStepsData for SS and FIB.
						questions = handleQuestionFormatType(parser, questions, question);
					} else if (htmlTag.equalsIgnoreCase("difficulty")) {
						questions = handleQuestionDifficultyLevel(parser,questions);
					} else if (htmlTag.matches("[a-z]*_skill")) {
						handleQuestionSkill(parser);
					} else if (htmlTag.equalsIgnoreCase("lhs")) {
						handleMTFPairs(parser, question);
					} else if (htmlTag.equalsIgnoreCase("rhs")) {
						handleMTFPairs(parser, question);
					} else if (htmlTag.matches("hint[0-9]")) {
						handleQuestionHints(parser);
					} else if (htmlTag.equalsIgnoreCase("teacher_comment")) {
						handleQuestionTeacherComment(parser, questions);
					} else if (htmlTag.equalsIgnoreCase("step")) {
						handleStepsSequence(parser, question);
					} else if (htmlTag.equalsIgnoreCase("can_pause")){
                        handleIsPauseAllowed(parser);
					} 
					break;
				}
				case XmlPullParser.END_TAG: {
					htmlTag = parser.getName();
					if (htmlTag.equalsIgnoreCase("question_set")) {
						// Assumes the set already had a qtype tag and a question tag; question is
						// the QuestionData from the latest question tag.
						String formatType = questions.getQuestionFormatType();
						if ((formatType.equalsIgnoreCase("MTF")
								|| formatType.equalsIgnoreCase("DAD"))
								&& mtfDataPairs != null) {
							// The last pair is flushed here because pairs are otherwise added only
							// when the next lhs opens.
							if (mtfData != null)
								mtfDataPairs.add(mtfData);
							question.setMTFOptionsPairs(mtfDataPairs);
							// The right-hand texts in file order form the answer; rhs "B" then "A"
							// give ["B","A"].
							answerList.add(answerArrayJSON.toString());
						}
                        if(formatType.equalsIgnoreCase("SS")){
							// The SS answer keeps step texts in file order, while
							// sequenceStepsData keys them by their order attribute.
							if(sequenceStepsData != null){
								answerList.add(answerArrayJSON.toString());
								question.setSequenceStepsObj(sequenceStepsData);
							}
						}		
						question.setHintList(hintList);
						questions.setSkills(jsnSkillsArray);
						jsnSkillsArray = new JSONArray();

						questionSets.add(questions);
						q_no++;
						// Nulling questions makes time tags outside a set skip per-question
						// handling.
						questions = null;
					}
					// Any exception from the bulk insert, including one from a null activity, is
					// printed and parsing goes on.
					if (htmlTag.equalsIgnoreCase("testpaper")) {
						try {
							WriteToDBinBulk();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
					break;
				default:
					break;
				}
				// Handlers that already advanced to an element's text leave the parser on that
				// text event, so this call moves past it.
				eventType = parser.next();
			}

		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return questionSets;
	}

	@Override
	public void moveParser() {
		try {
			parser.next();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Needs sequenceStepsData from an SS or FIB qtype earlier in the set. Only a first attribute
	 * named order is read; an empty value keeps step 0, and a non-integer throws
	 * NumberFormatException out of populateDataFromAnXML.
	 */
	public void handleStepsSequence(XmlPullParser parser, QuestionData question) {
		String htmlTag = parser.getName();
		if (htmlTag.equalsIgnoreCase("step")) {
			String step = "step";
			int stepNo = 0;
			if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("order")) {
				String value = parser.getAttributeValue(0);
				if (!value.isEmpty()) {
					stepNo = Integer.parseInt(value);
				}
			}
			try {
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The "step" default is always overwritten by the text of the event after the step
			// start tag.
			step = parser.getText();
			sequenceStepsData.putStepIntoHashMap(stepNo, step);
			answerArrayJSON.put(step);
		}
	}
	
	public void handleMTFPairs(XmlPullParser parser, QuestionData question) {
		String htmlTag = parser.getName();
		String text = new String();
		if (htmlTag.equalsIgnoreCase("lhs")) {
			// Opening an lhs completes the previous pair, so each pair is stored once its next lhs
			// or the set's end tag is seen.
			if (mtfData != null) {
				mtfDataPairs.add(mtfData);
			}
			mtfData = new MTFOptionData();
			try {
				parser.next();
				text = parser.getText();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mtfData.addOptionLHS(text);
		} else if (htmlTag.equalsIgnoreCase("rhs")) {
			try {
				parser.next();
				text = parser.getText();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An rhs needs an lhs earlier in the same set, because mtfData is nulled at each
			// question_set start.
			mtfData.addOptionRHS(text);
			answerArrayJSON.put(text);
		}
	}

	/**
	 * Only a first attribute named value is read; otherwise the setting gets an empty string,
	 * except time, which then becomes 0 through the parse failure, and level, which keeps its old
	 * value.
	 */
	public void handleStartTags(XmlPullParser parser) {
		String htmlTag = parser.getName();
		Log.d("Name and Attribute", parser.getName() + " : "
				+ parser.getAttributeCount());
		String htmlValue = new String();
		if (parser.getAttributeCount() > 0) {
			if (parser.getAttributeName(0).equalsIgnoreCase("value")) {
				htmlValue = parser.getAttributeValue(0);
			}
		}
		if (htmlTag.equalsIgnoreCase("requisites")) {
			examRequisites = htmlValue;
		} else if (htmlTag.equalsIgnoreCase("guidelines")) {
			examGuidelines = htmlValue;
		} else if (htmlTag.equalsIgnoreCase("level")) {
			// A level that is not an integer keeps 0. getLevelAsString names 1 to 4 and shows
			// anything else as "Easy".
			try {
				examLevel = Integer.parseInt(htmlValue);
			} catch (NumberFormatException nFE) {
				nFE.printStackTrace();
			}
		} else if (htmlTag.equalsIgnoreCase("time")) {
			try {
				examTime = Integer.parseInt(htmlValue);
			} catch (NumberFormatException nFE) {
				nFE.printStackTrace();
				examTime = 0;
			}
		} else if (htmlTag.equalsIgnoreCase("test_type")) {
			examType = htmlValue;
		}
	}

	/**
	 * The text of the event after the hint start tag is appended to the current set's hints.
	 */
	public void handleQuestionHints(XmlPullParser parser) {
		String text;
		try {
			parser.next();
			text = parser.getText();
			hintList.add(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the text of the event after the start tag; needs an open question_set.
	 */
	public void handleQuestionTeacherComment(XmlPullParser parser,
			QuestionSet questions) {
		try {
			parser.next();
			questions.setTeacherComment(parser.getText());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first attribute must be value; only "1" is recorded, so <math_skill value="1"/> adds
	 * {"math_skill":"1"} and value "0" adds nothing.
	 */
	public void handleQuestionSkill(XmlPullParser parser) {
		JSONObject jsnSkillsObject = new JSONObject();
		String attributeValue = null;
		if (parser.getAttributeName(0).equalsIgnoreCase("value")) {
			attributeValue = parser.getAttributeValue(0);
			if (attributeValue.equalsIgnoreCase("1"))
				try {
					jsnSkillsObject.putOpt(parser.getName(), attributeValue);
					jsnSkillsArray.put(jsnSkillsObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * A non-integer value or no open set is printed and the set is returned unchanged.
	 */
	public QuestionSet handleQuestionDifficultyLevel(XmlPullParser parser,QuestionSet questions) {
		String attributeName = parser.getAttributeName(0);
		try {
			if (attributeName.equalsIgnoreCase("value")) {
				questions.setDifficulty(Integer.parseInt(parser.getAttributeValue(0)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questions;
	}

	/**
	 * When several value attributes appear the last wins. Each SS or FIB qtype starts a new
	 * sequenceStepsData, replacing the previous set's.
	 */
	public QuestionSet handleQuestionFormatType(XmlPullParser parser,QuestionSet questions, QuestionData question) {
		for (int k = parser.getAttributeCount(), i = 0; i < k; i++) {
			String attributeName = parser.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("value")) {
				questions.set_question_format_type(parser.getAttributeValue(i));
			}
		}
		if (questions.getQuestionFormatType().equalsIgnoreCase("SS") ||
			questions.getQuestionFormatType().equalsIgnoreCase("FIB")) { 
			sequenceStepsData = new SequenceSteps_FIB_Data();			
		}
		return questions;
	}

	/**
	 * The question argument is ignored; text goes to the QuestionData held by the current set.
	 */
	public void handleQuestionDataText(XmlPullParser parser,QuestionSet questions, QuestionData question) {
		question = questions.getQuestionData();
		String text;
		try {
			parser.next();
			text = parser.getText();
			question.setQuestionValue(text);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * parser.next errors are thrown to the main loop, while a failure adding the option, such as
	 * no current question, is only printed.
	 */
	public void handleOptionText(XmlPullParser parser, QuestionSet questions,
			QuestionData question, OptionData option)
			throws XmlPullParserException, IOException {
		parser.next();
		String text = parser.getText();
		try {
			option = new OptionData();
			option.setOptionData(text);
			question.getOptionList().add(option);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleOptionFeedback(XmlPullParser parser,
			QuestionSet questions, QuestionData question, OptionData option)
			throws XmlPullParserException, IOException {
		parser.next();
		String text = parser.getText();
		try {
			// Feedback goes to the most recently added option; with no options get(-1) throws,
			// which is caught and printed.
			question.getOptionList().get(question.getOptionList().size() - 1).setOptionFeedback(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A value of "2.5" sets score 2.5 and adds 2.5 to scoreList. A blank value adds 1.0 without
	 * calling setScore; an unparseable one sets and adds 1.0.
	 */
	public void handleScore(XmlPullParser parser, QuestionSet questions) {
		for (int k = parser.getAttributeCount(), i = 0; i < k; i++) {
			String attributeName = parser.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("value")) {
				String scoreval = parser.getAttributeValue(i);
				float scoreValue = 1.0f;
				if ((!scoreval.isEmpty()) && (!" ".equalsIgnoreCase(scoreval))
						&& (!scoreval.equals(' '))) {
					try {
						scoreValue = Float.parseFloat(scoreval);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					questions.setScore(scoreValue);
				}
				this.scoreList.add(scoreValue);
			}
		}
	}

	/**
	 * Attributes come from the field parser, which is the same object populateDataFromAnXML
	 * passes. A blank value leaves the set's negative score unset, and nothing is added to
	 * scoreList.
	 */
	public void handleNegativeScore(XmlPullParser parser, QuestionSet questions) {
		for (int k = this.parser.getAttributeCount(), i = 0; i < k; i++) {
			String attributeName = this.parser.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("value")) {
				String negScoreVal = this.parser.getAttributeValue(i);
				float negscoreValue = 0.0f;
				if ((!negScoreVal.isEmpty())
						&& (!" ".equalsIgnoreCase(negScoreVal))
						&& (!negScoreVal.equals(' '))) {
					try {
						negscoreValue = Float.parseFloat(negScoreVal);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					questions.setNegativeScore(negscoreValue);
				}
			}
		}
	}

	/**
	 * Each value attribute both sets the set's answer and is appended to answerList.
	 */
	public void handleAnswerStartTag(XmlPullParser xrp, QuestionSet questions) {
		for (int k = xrp.getAttributeCount(), i = 0; i < k; i++) {
			String attributeName = xrp.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("value")) {
				String answer = xrp.getAttributeValue(i);
				questions.setAnswer(answer);
				this.answerList.add(answer);
			}
		}
	}

	public void handleOptionsStart(XmlPullParser parser, QuestionSet questions) {
		for (int k = parser.getAttributeCount(), i = 0; i < k; i++) {
			String attributeName = parser.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("value")) {
				questions.setOptions(parser.getAttributeValue(i));
			}
		}
	}

	/**
	 * The pair list of the current question's QuestionData, fetched at each question tag; lhs
	 * handling and the set's end tag add to it directly.
	 */
	public ArrayList<MTFOptionData> mtfDataPairs;

	/**
	 * Copies type, file, replay and value attributes onto the set's QuestionData and stores it
	 * back on the set.
	 */
	public QuestionData handleQuestionStartTag(XmlPullParser xrp,
			QuestionSet questions) throws XmlPullParserException, IOException {
		QuestionData question = questions.getQuestionData();
		mtfDataPairs = question.getMTFOptionsPairs();
		for (int k = xrp.getAttributeCount(), i = 0; i < k; i++) {
			String attributeName = xrp.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("type")) {
				question.set_question_type(xrp.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("file")) {
				question.setQuestionFile(xrp.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("replay")) {
				question.setQuestionReplay(xrp.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("value")) {
				question.setQuestionValue(xrp.getAttributeValue(i));
			}
		}
		// Advancing here means the event right after the question start tag is not dispatched by
		// the main loop.
		xrp.next();
		questions.setQuestionData(question);
		return question;
	}

	public void handleCommentStartTag(XmlPullParser xrp, QuestionSet questions) {
		String attributeName;
		ExplanationData explanation = new ExplanationData();
		for (int k = xrp.getAttributeCount(), i = 0; i < k; i++) {
			attributeName = xrp.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("type")) {
				explanation.setExplanationType(xrp.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("file")) {
				explanation.setExplanationFile(xrp.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("replay")) {
				explanation.setExplanationReplay(xrp.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("value")) {
				explanation.setExplanationValue(xrp.getAttributeValue(i));
			}
		}
		// The text of the following event becomes the explanation body; errors are printed and the
		// explanation is still stored.
		try {
			xrp.next();
			explanation.setExplanationData(xrp.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		questions.setExplanationData(explanation);
	}

	public String filepath() {
		return this.filePath;
	}

	@Override
	public String getContentId() {
		return contentId;
	}

	/**
	 * Drops the last path segment and rebuilds the rest with a trailing slash, losing a leading
	 * one: "/sdcard/books/q.xml" gives "sdcard/books/". An empty path gives "".
	 */
	@Override
	public String getRelativePath() throws NullPointerException {
		StringTokenizer str = new StringTokenizer(filePath, "/");
		int count = str.countTokens() - 1;
		String tk = new String();
		relativePath = new String();
		for (int i = 0; i < count; i++) {
			tk = str.nextToken();
			relativePath += (tk + "/");
		}
		return relativePath;
	}

	@Override
	public String getRequisites() {
		return examRequisites;
	}

	@Override
	public String getGuidelines() {
		return examGuidelines;
	}

	@Override
	public int getLevel() {
		return examLevel;
	}

	/**
	 * Counts only sets whose end tag has been seen.
	 */
	@Override
	public int getTotalQuestions() {
		return questionSets.size();
	}

	/**
	 * examTime 60 gives 60; examTime 0 with question times 30 and 45 gives 75; no time tag at all
	 * leaves -2.
	 */
	@Override
	public int getTime() {
		if (examTime != 0)
			return examTime;
		return sumOfQuestionTimes;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getFilePath() {
		return this.filePath;
	}

	@Override
	public ArrayList<QuestionSet> getQuestionSets() {
		return questionSets;
	}

	@Override
	public String getExamType() {
		Log.d("getExamType", examType);
		return examType;
	}

	/**
	 * Requisites empty but guidelines set, with examTime 0, gives "assessment-practice-tests".
	 */
	@Override
	public String inferExamType() {
		// Empty requisites and guidelines mean a quiz
		if (examRequisites.isEmpty() && examGuidelines.isEmpty()) {
			return "assessment-quiz";
		}
		// A set exam time means an institute test
		else if (examTime > 0) {
			return "assessment-insti-tests";
		}
		// Otherwise it is a practice test
		else {
			return "assessment-practice-tests";
		}
	}

	@Override
	public void setExamType(String type) {
		examType = type;
	}

	@Override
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

	@Override
	public boolean getIsPausedAllowed() {
		return isPausedAllowed;
	}

	@Override
	public ArrayList<String> getAnswerList() {
		return answerList;
	}

	@Override
	public ArrayList<Float> getScoreList() {
		return scoreList;
	}

	/**
	 * These three return fixed values regardless of the parsed file; pause permission from the
	 * file is read through getIsPausedAllowed instead.
	 */
	@Override
	public Boolean shouldScoresBeShown() {
		Boolean canShowScore = true;
		return (canShowScore);
	}

	@Override
	public Boolean shouldAllowPause() {
		Boolean canShowScore = false;
		return (canShowScore);
	}

	@Override
	public Boolean isShuffleRequired() {
		return false;
	}

	@Override
	public float getHoursToShowAnswer() {
		return (showAnswersAfter);
	}

	@Override
	public float getHoursToShowScores() {
		return (showScoreAfter);
	}

	/**
	 * Always returns false.
	 */
	public boolean checkIfInsertRequired() {
		boolean insertRequired = false;
		return insertRequired;
	}

	ArrayList<ContentValues> bulkValues;
	public Context mContext;
	public Activity activity;
	MTFOptionData mtfData;
	SequenceSteps_FIB_Data sequenceStepsData;

	/**
	 * Builds one row for the bulk insert: the answer JSON goes to "uri", the question text to
	 * "extras1", the format type to "answer", the set name to "uid", and last_modified gets the
	 * current time in milliseconds.
	 */
	public void storeDataInContentValues(int questionUID, String questionStatus,	String answerJSON, String skillsJSON, int difficultyLevel,
			float score, String question, String format_type, String Questionset) {
		ContentValues tempcontentvalues = new ContentValues();
		tempcontentvalues.put("question_no", questionUID);
		tempcontentvalues.put("status", questionStatus);
		tempcontentvalues.put("uri", answerJSON);
		tempcontentvalues.put("skills", skillsJSON);
		tempcontentvalues.put("difficulty", difficultyLevel);
		tempcontentvalues.put("score", score);
		tempcontentvalues.put("extras1", question);
		tempcontentvalues.put("last_modified", System.currentTimeMillis());
		tempcontentvalues.put("answer", format_type);
		tempcontentvalues.put("uid", Questionset);
		bulkValues.add(tempcontentvalues);
	}

	/**
	 * Copies bulkValues into an array for ContentResolver.bulkInsert at QuestionEntry.CONTENT_URI;
	 * needs a non-null activity.
	 */
	public void WriteToDBinBulk() {
		ContentValues[] tempcontentvalues = new ContentValues[bulkValues.size()];
		for (int i = 0; i < bulkValues.size(); i++)
			tempcontentvalues[i] = bulkValues.get(i);
		activity.getContentResolver().bulkInsert(QuestionEntry.CONTENT_URI, tempcontentvalues);
	}

	@Override
	public boolean getIsMultiAnswer() {
		return multi_answer;
	}

	/**
	 * The reader is nulled after closing; the stream is closed but its reference kept.
	 */
	@Override
	public void close() {
		if(mFileReader != null){
			try {
				mFileReader.close();
				mFileReader = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(altelinInputStream != null){
			try {
				altelinInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The remaining interface methods return fixed values: empty strings, null, 0, false, or "1.0"
	 * for the version.
	 */
	@Override
	public String getBookId() {
		return "";
	}

	@Override
	public ArrayList<IQuestionSet> populateDataFromAnXMLOF() {
		return null;
	}

	@Override
	public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
		return null;
	}

	@Override
	public HashMap<String, Integer> getAllTagsInfo() {
		return null;
	}

	@Override
	public String getVersionNumber() {
		return "1.0";
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionData() {
		return null;
	}

	@Override
	public String getExamId() {
		return null;
	}

	@Override
	public String getPublisherId() {
		return "";
	}

	@Override
	public String getPdfSourceFile() {
		return null;
	}

	@Override
	public String getTestPassword() {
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

	@Override
	public boolean getIsRedirect() {
		return false;
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionSetsOF() {
		return null;
	}

	@Override
	public ArrayList<Section> getSectionList() {
		return null;
	}

	@Override
	public String getTestPaperId() {
		return "";
	}

}

/*
 * Turns an XML question paper into a list of QuestionSet objects and collects paper-wide settings
 * such as timing, shuffle, pause and score visibility. populateDataFromAnXML walks the pull parser
 * event by event. Each start tag goes to a handler, which reads attributes or the text that
 * follows. The handler writes into the current QuestionSet or QuestionData, or into fields of this
 * parser. Fields such as optionString, optionTags, counter, counter1, tempJSONObj and ignoreCase
 * build up across one question_set and are finished when it closes. At that end tag the question
 * gets its answer and its type-specific data, is appended to questionSets and the id map, and may
 * be queued as a database row. The queued rows are written together when the testpaper tag closes,
 * and the getters expose the results afterwards.
 */
package com.altelin.common.app.assessment.parser;

import android.app.Activity;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionPaperParser2 extends QuestionPaperParser1 implements
		IQuestionPaperParser {

	/**
	 * UID of the question_set being parsed, used as its key in questionSetsHashMap; it is -1 when
	 * the set's first attribute is not id.
	 */
	private int questionId;
	private String testPaperId = "";
	private String publisherId = "";
	private boolean shouldShuffleOrder = false;
	/**
	 * Read as a whole number from show_solutions_after and handed out as a float by
	 * getHoursToShowAnswer; it stays 0 when the value is missing or does not parse.
	 */
	private int showAnswersAfter = 0;
	private int showScoreAfter = 0;
	/**
	 * Defaults to true, so scores are shown when the paper has no show_scores tag.
	 */
	private boolean showScores = true;
	private boolean allowPause = false;
	private long testStartTime = 0;
	private long testEndTime = 0;

	/**
	 * Comma-joined ids of the options marked answer="true" in the current question, with a
	 * trailing comma that handleOptionString strips.
	 */
	private String optionString = "";
	/**
	 * Question sets keyed by UID; a repeated id overwrites the earlier entry, and all sets without
	 * an id share the key -1.
	 */
	private HashMap<Integer, QuestionSet> questionSetsHashMap = new HashMap<Integer, QuestionSet>();
	/**
	 * Sections in document order, each appended only when its end tag is reached.
	 */
	private ArrayList<Section> sectionList = new ArrayList<Section>();

	/**
	 * Blanks of the options_fib group being read, keyed "0", "1" and so on; it is flushed into
	 * sequenceStepsData under the key counter.
	 */
	private JSONObject tempJSONObj = new JSONObject();

	/**
	 * Index of the current options_fib group within the question; -1 means no group has started
	 * yet.
	 */
	private int counter = -1;
	/**
	 * Index of the current option_blank within its group; reset to -1 at each new group.
	 */
	private int counter1 = -1;
	/**
	 * ignore_case flag of the current options_fib group, stored together with that group's blanks.
	 */
	private boolean ignoreCase = false;

	/**
	 * Maps each trimmed concept_name value to the number of concept_name tags that carry it in
	 * this parse.
	 */
	private HashMap<String, Integer> allTagsInfo = new HashMap<String, Integer>();

	private boolean isRedirect = false;

	/**
	 * Set by an auto_correct tag with value 0 or 1; it applies to the whole paper, and the last
	 * such tag wins.
	 */
	private boolean auto_correct = false;
	/**
	 * Comma-joined tag attributes of the current question's options; it is cleared at each
	 * question_set start.
	 */
	private String optionTags = new String();
	/**
	 * Reset to true at each question_set start and returned by getIsMultiAnswer.
	 */
	private boolean multi_answer = true;

	/**
	 * True between the start and end of a group_questions element; question sets read in that span
	 * get sub-numbers and the group's instructions.
	 */
	private boolean groupQuestion = false;

	/**
	 * questionSets.size() when the group opened, which is the index of the group's first question.
	 */
	private int groupQuestionStartPosition = 0;

	/**
	 * Text of the most recent group_instructions, copied into each question set of the group.
	 */
	private String groupQuestionValue = "";

	/**
	 * Keyed by the number of sections closed before the group ended; each value lists "start-end"
	 * ranges of questionSets indexes, with the end exclusive. For example, a group holding indexes
	 * 4 to 6 is stored as "4-7".
	 */
	public HashMap<Integer, ArrayList> groupQuestionsMapper = new HashMap<Integer, ArrayList>();

	/**
	 * One entry per navigable item: the questionSets index of each standalone, unlinked question,
	 * and one entry holding the start index of each group. Sections record their tempStartIndex
	 * and tempEndIndex as positions in this list.
	 */
	public ArrayList<String> questionIndex = new ArrayList<String>();

	public QuestionPaperParser2(Activity act, File questionPaperFile,
			String isdContentId, String bookId, String outDirRelativePath) {
		super(act, questionPaperFile, isdContentId, bookId,
				outDirRelativePath);
		activity = act;

	}

	// populate questionSets
	@Override
	public ArrayList<QuestionSet> populateDataFromAnXML() {

		// Cleared so that the concept counts reflect this parse only.
		allTagsInfo.clear();

		try {
			int eventType = parser.getEventType();

			// Fresh list for the rows queued by storeDataInContentValues and flushed by
			// WriteToDBinBulk.
			bulkValues = new ArrayList<>();
			// The check is made once, before any tag is read; this method never sets
			// insertRequired back to false.
			if (checkIfInsertRequired()) {
				insertRequired = true;
			}

			// The current question set and section are null outside their elements, so handlers
			// can receive null for them.
			QuestionSet questionSet = null;
			Section section = null;
			// using QuestionData for properties inside
			// every tag
			QuestionData questionData = null;
			OptionData optionData = null;

			// Top-level display number. A whole group uses one number, which is bumped when the
			// group closes.
			int questionNumber = 0;

			// parsing loop
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// A fresh OptionData is passed to the option handlers on every event;
				// handleOptionStartTag builds its own instance for the option list.
				optionData = new OptionData();
				String tagName = null;
				String attrName = null;
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					attrName = new String();

					// The password is taken only from a first attribute named value; otherwise it
					// becomes the empty string.
					if (tagName.equalsIgnoreCase("test_password")) {
						if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase(
								"value")) {
							attrName = parser.getAttributeValue(0);
						}
						testPassword = attrName;
						// checking for guidelines
					} else if (tagName.equalsIgnoreCase("guidelines")) {
						handleStartTags(parser);
					} else if (tagName.equalsIgnoreCase("time")) {
						// While examTime is below -1 the tag goes to the generic start-tag
						// handler. Once examTime is 0, a time tag inside a question_set is read as
						// that question's time. Any other examTime value skips the tag.
						if (examTime < -1) {
							handleStartTags(parser);
						} else if (questionSet != null && examTime == 0) {
							handleQuestionTime(questionSet, parser);
						}
						// checking for requisites
					} else if (tagName.equalsIgnoreCase("requisites")) {
						handleStartTags(parser);
						// checking for test level
					} else if (tagName.equalsIgnoreCase("level")) {
						handleStartTags(parser);
						// checking for actual_answer
					} else if (tagName.equalsIgnoreCase("actual_answer")) {
						handleActualAnswerStartTag(parser, questionSet);
						// checking for solution
					} else if (tagName.equalsIgnoreCase("solution")) {
						handleSolutionStartTag(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("hint")) {
						handleHintStartTag(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("testpaper")) {
						handlerTestPaperStartTag(parser);
					} else if (tagName
							.equalsIgnoreCase("shufflequestions")) {
						handleShufflequestionsStartTag(parser);
					} else if (tagName
							.equalsIgnoreCase("show_solutions_after")) {
						// Both show_*_after tags share one handler, which tells them apart by the
						// tag name.
						handleShowAnswersAfterStartTag(parser);
					} else if (tagName
							.equalsIgnoreCase("show_score_after")) {
						handleShowAnswersAfterStartTag(parser);
					} else if (tagName.equalsIgnoreCase("show_scores")) {
						handleShowAnswersStartTag(parser);
					} else if (tagName.equalsIgnoreCase("pause")) {
						handleAllowPauseStartTag(parser);
					} else if (tagName.equalsIgnoreCase("start_time")) {
						handleStartTimeStartTag(parser);
					} else if (tagName.equalsIgnoreCase("end_time")) {
						handleEndTimeStartTag(parser);
					} else if (tagName.equalsIgnoreCase("test_type")) {
						handleStartTags(parser);
					} else if (tagName.equalsIgnoreCase("section")) {
						section = handleSectionTag(section, parser);
						// Records where this section starts in questionIndex; tempEndIndex is set
						// at the section's end tag.
						section.tempStartIndex = questionIndex.size();
					} else if (tagName.equalsIgnoreCase("section_guidelines")) {
						handleSectionGuidelines(parser, section);
					} else if (tagName.equalsIgnoreCase("question_set")) {
						questionSet = new QuestionSet();
						// parseForUID runs twice on the same attributes, once for the set's UID
						// and once for questionId, so both hold the same value.
						questionSet.setUID(parseForUID(parser));

						if (null != section)
							questionSet.sectionIndex = sectionList.size();
						questionId = parseForUID(parser);
						handleQuestionSetProperties(parser, questionSet);

						// Resets the per-question state so that steps, hints, answers and MTF data
						// from the previous question set do not carry over.
						sequenceStepsData = new SequenceSteps_FIB_Data();
						questionTime = -2;
						hintList = new ArrayList<String>();
						answerArrayJSON = new JSONArray();
						mtfData = null;
						optionTags = "";

						// Grouped sets are named by the next top-level number plus their position
						// in the group. With questionNumber 3, the group starting at index 5 and
						// questionSets.size() 7, this gives 3+1, ".", then 7+1-5, which is "4.3".
						if (groupQuestion) {
							questionSet.setIsGroupQuestion(groupQuestion);
							questionSet
									.setIndexDisplayName(questionNumber + 1
											+ "."
											+ (questionSets.size() + 1 - groupQuestionStartPosition));
							questionSet.setGroupQuestion(groupQuestionValue);
						} else {
							questionNumber++;
							questionSet.setIndexDisplayName("" + questionNumber);
						}

					} else if (tagName
							.equalsIgnoreCase("group_questions")) {

						// The group takes one slot in questionIndex, its start position, instead
						// of one slot per question.
						groupQuestion = true;
						groupQuestionStartPosition = questionSets.size();
						// index of starting group questions
						questionIndex.add("" + questionSets.size());

					} else if (tagName
							.equalsIgnoreCase("group_instructions")) {

						handleGroupInstructions(parser);

					} else if (tagName.equalsIgnoreCase("question")) {
						// The returned QuestionData is filled by the question_text, option,
						// lhs/rhs, step and FIB tags that follow.
						questionData = handleQuestionStartTag(parser,
								questionSet);
					} else if (tagName.equalsIgnoreCase("question_text")) {
						handleQuestionDataText(parser, questionSet, questionData);
					} else if (tagName.equalsIgnoreCase("options")) {
						handleOptionsStart(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("option")) {
						handleOptionStartTag(parser, questionSet, questionData,
								optionData);
					} else if (tagName.equalsIgnoreCase("options_fib")
							|| tagName
									.equalsIgnoreCase("option_blank")) {
						handleOptionsFIB(parser, questionData);
					} else if (tagName.equalsIgnoreCase("comment")) {
						handleCommentStartTag(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("score")) {
						handleScore(parser, questionSet);
					} else if (tagName
							.equalsIgnoreCase("display_options")) {
						handleDisplayOptions(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("linked")) {
						handleQuestionLinked(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("er")) {
						handleQuestionErrorRate(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("multi_select")) {
						handleMultipleSelection(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("input")) {
						handleQuestionInput(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("negativescore")) {
						handleNegativeScore(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("option_text")) {
						handleOptionText(parser, questionSet, questionData,
								optionData);
					} else if (tagName.equalsIgnoreCase("feedback")) {
						handleOptionFeedback(parser, questionSet, questionData,
								optionData);
					} else if (tagName.equalsIgnoreCase("qtype")) {
						// These handlers return the question set to keep using, so the local
						// reference is replaced with their result.
						questionSet = handleQuestionFormatType(parser,
								questionSet, questionData);
					} else if (tagName.equalsIgnoreCase("subsetqtype")) {
						questionSet = handleSubsetQType(parser, questionSet,
								questionData);
					} else if (tagName
							.equalsIgnoreCase("difficulty")) {
						questionSet = handleQuestionDifficultyLevel(parser,
								questionSet);
					} else if (tagName.matches("[a-z]*_skill")) {
						handleQuestionSkill(parser);
					} else if (tagName.equalsIgnoreCase("lhs")
							|| tagName.equalsIgnoreCase("rhs")) {
						handleMTFPairs(parser, questionData, questionSet);
					} else if (tagName.matches("hint[0-9]")) {
						handleQuestionHints(parser);
					} else if (tagName
							.equalsIgnoreCase("teacher_comment")) {
						handleQuestionTeacherComment(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("step")) {
						handleStepsSequence(parser, questionData, questionSet);
					} else if (tagName.equalsIgnoreCase("auto_correct")) {
						handleAutoCorrect(parser, questionSet);
					} else if (tagName.equalsIgnoreCase("mtf_pair")) {
						// nothing to read from the pair tag itself
					} else if (tagName.equalsIgnoreCase("concept_name")) {
						// The value is trimmed before it is stored and counted. Two tags "Algebra"
						// and " Algebra " both count under "Algebra", giving 2.
						if (parser.getAttributeName(0).equalsIgnoreCase(
								"value")) {
							attrName = parser.getAttributeValue(0);
						}
						questionSet.setTag(attrName.trim());

						// Adding tags
						if (!allTagsInfo.containsKey(attrName.trim())) {
							allTagsInfo.put(attrName.trim(), 1);
						} else {
							int i = allTagsInfo.get(attrName.trim());
							allTagsInfo.put(attrName.trim(), i + 1);
						}

					}
					break;

				// At end tag, add the question_set object to
				// questionSets
				// clear the questionSet object
				// and read next one
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("group_questions")) {

						groupQuestion = false;
						// The whole group has used one display number, so the top-level counter
						// moves on only once the group closes.
						questionNumber++;

						// remember the range of this group per section
						try {
							// The key is the number of sections already closed; a group inside the
							// first open section is filed under 0, because sections are added to
							// the list only at their end tag.
							int sectionCount = sectionList.size();
							ArrayList groupRanges = groupQuestionsMapper
									.get(sectionCount);
							if (groupRanges == null) {
								groupRanges = new ArrayList<String>();
								groupQuestionsMapper.put(sectionCount,
										groupRanges);
							}
							groupRanges.add(groupQuestionStartPosition + "-"
									+ questionSets.size());
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// Each question in the group gets the group's size. For indexes 4 to 6
							// that is 7-4 = 3.
							for (int position = groupQuestionStartPosition; position < questionSets
									.size(); position++) {
								questionSets.get(position).setNoOfGroupQuestions(
										questionSets.size()
												- groupQuestionStartPosition);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (tagName.equalsIgnoreCase("question_set")) {

						// Must run first: it adds exactly one answerList entry for this question,
						// so answerList.size()-1 below refers to this question's entry.
						handleOptionString(questionSet);
						// Only standalone, unlinked questions get their own questionIndex slot;
						// grouped ones share the group's slot.
						if (!questionSet.isGroupQuestion()
								&& !questionSet.linkedQuestion) {
							questionIndex.add(questionSets.size() + "");
						}

						if (!optionTags.isEmpty())
							questionSet.setOptions(optionTags);

						String questionFormatType = questionSet
								.getQuestionFormatType();
						// For MTF and DAD the last pending pair is added, and the answer entry is
						// replaced with the JSON array collected from the pairs.
						if ((questionFormatType
								.equalsIgnoreCase("MTF") || questionFormatType
								.equalsIgnoreCase("DAD"))
								&& mtfDataPairs != null) {
							if (mtfData != null)
								mtfDataPairs.add(mtfData);
							questionData.setMTFOptionsPairs(mtfDataPairs);
							JSONArray tempJSON = answerArrayJSON;
							answerList.set(answerList.size() - 1, tempJSON.toString());

						}
						// Sequence questions also replace their answer entry with the collected
						// JSON array.
						if (questionFormatType.equalsIgnoreCase("SS")
								&& sequenceStepsData != null) {
							JSONArray tempJSON = answerArrayJSON;
							answerList.set(answerList.size() - 1, tempJSON.toString());
							questionData.setSequenceStepsObj(sequenceStepsData);
						}

						JSONObject tempObj = new JSONObject();
						// handleOptionsFIB flushes a group only when the next group starts, so the
						// last group is flushed here. The counters are then reset for the next
						// question.
						if (questionFormatType.equalsIgnoreCase("FIB")) {

							if (counter >= 0) {
								sequenceStepsData.putStepIntoHashMap(
										Integer.valueOf(counter),
										tempJSONObj.toString());
								sequenceStepsData.putIfIgnoreCase(counter,
										ignoreCase);
							}

							questionData.setSequenceStepsObj(sequenceStepsData);
							counter = -1;
							counter1 = -1;
							HashMap<Integer, String> tempHashMap = sequenceStepsData
									.getStepsFromHashMap();
							int hashMapSize = tempHashMap.size();

							// Builds the FIB answer by step index 0 to n-1. Two groups give {"0":
							// group0 JSON, "1": group1 JSON}. A missing index yields a null value,
							// which org.json treats as removing that key.
							for (int counterTemp = 0; counterTemp < hashMapSize; counterTemp++) {
								try {
									tempObj.put("" + counterTemp, tempHashMap
											.get(counterTemp));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Log.d("tempObj", tempObj.toString());
						}

						questionData.setHintList(hintList);
						// The skills array is handed to the question set and then replaced, so the
						// next question starts with an empty one.
						questionSet.setSkills(jsnSkillsArray);
						jsnSkillsArray = new JSONArray();

						// Free-text types start with an empty attempted answer.
						if (questionFormatType.equalsIgnoreCase("LAQ")
								|| questionFormatType.equalsIgnoreCase("SAQ")
								|| questionFormatType.equalsIgnoreCase("VSAQ")) {
							questionSet.initializeAttemptedAnswer("");
						}

						questionSets.add(questionSet);
						getQuestionSetsHashMap().put(questionId, questionSet);

						try {
							// Only MCQ, TOF, LAQ, SAQ and VSAQ rows, which use the set's answer,
							// and FIB rows, which use tempObj, are queued. Other types get no row,
							// but q_no still advances for them.
							if (insertRequired) {

								if (questionFormatType
										.equalsIgnoreCase("MCQ")
										|| questionFormatType
												.equalsIgnoreCase("TOF")
										|| questionFormatType
												.equalsIgnoreCase("LAQ")
										|| questionFormatType
												.equalsIgnoreCase("SAQ")
										|| questionFormatType
												.equalsIgnoreCase("VSAQ"))
									storeDataInContentValues(q_no, "saved",
											contentId,
											questionSet.getSkills().toString(),
											questionSet.getDifficulty(),
											questionSet.getScore(),
											questionFormatType,
											questionSet.getAnswer(), ""
													+ questionSet.getUID());
								else if (questionFormatType
										.equalsIgnoreCase("FIB"))
									storeDataInContentValues(q_no, "saved",
											contentId,
											questionSet.getSkills().toString(),
											questionSet.getDifficulty(),
											questionSet.getScore(),
											questionFormatType,
											tempObj.toString(), ""
													+ questionSet.getUID());

							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						q_no++;
						questionSet = null;

					}

					if (tagName.equalsIgnoreCase("section")) {
						// Both end indexes are exclusive: the size of questionSets and of
						// questionIndex once the section's last question is in.
						section.setSectionEndIndex(questionSets.size());

						section.tempEndIndex = questionIndex.size();
						sectionList.add(section);
						section = null;
					}

					// Rows queued during the parse are written in one batch when the paper closes;
					// a failure there is only logged.
					if (tagName.equalsIgnoreCase("testpaper")) {

						try {
							this.WriteToDBinBulk();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				// Advances to the next event; handlers that called parser.next() themselves have
				// already moved past the text they read.
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return questionSets;

	}

	@Override
	public HashMap<String, Integer> getAllTagsInfo() {
		return allTagsInfo;
	}

	/**
	 * Takes the text event right after the tag. An empty element yields the end tag, whose getText
	 * is null.
	 */
	private void handleSectionGuidelines(XmlPullParser parser, Section section) {

		String string;

		try {
			parser.next();
			string = parser.getText();
			if (section != null)
				section.setGuideLines(string);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Stores the instructions in groupQuestionValue so that later question sets in the group copy
	 * them.
	 */
	private void handleGroupInstructions(XmlPullParser parser) {
		String string;

		try {
			parser.next();
			string = parser.getText();
			groupQuestionValue = string;

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * A multi_answer attribute of "true" or "false", in any letter case, sets multiple_choice;
	 * other values leave it unchanged.
	 */
	private void handleQuestionSetProperties(XmlPullParser parser,
			QuestionSet questionSet) {

		int size = parser.getAttributeCount();
		multi_answer = true;
		if (size > 0) {
			for (int i = 0; i < size; i++)
				if (parser.getAttributeName(i).equalsIgnoreCase(
						"multi_answer")) {
					String str = parser.getAttributeValue(i);
					if (str.equalsIgnoreCase("false"))
						questionSet.multiple_choice = false;
					else if (str.equalsIgnoreCase("true"))
						questionSet.multiple_choice = true;
				}
		}

	}

	/**
	 * A value of 0 or 1 sets the paper-wide flag; other numbers leave it unchanged.
	 */
	private void handleAutoCorrect(XmlPullParser parser, QuestionSet questionSet) {
		if (parser.getAttributeCount() > 0) {
			if (parser.getAttributeName(0).equalsIgnoreCase("value")) {
				int autoCorrect = Integer.parseInt(parser.getAttributeValue(0));
				if (autoCorrect == 0)
					auto_correct = false;
				else if (autoCorrect == 1)
					auto_correct = true;

			}
		}
	}

	public boolean getIfAutoCorrect() {
		return auto_correct;

	}

	/**
	 * The incoming section is replaced by a new one that starts at the current questionSets size.
	 * A name or value attribute sets the section name, and the last one read wins.
	 */
	private Section handleSectionTag(Section section, XmlPullParser parser) {
		section = new Section();
		int size = parser.getAttributeCount();

		section.setSectionStartIndex(questionSets.size());

		if (size > 0) {
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				String attrName = parser.getAttributeName(i);
				if (attrName.equalsIgnoreCase("name")
						|| attrName.equalsIgnoreCase("value")) {
					section.set_section_name(parser.getAttributeValue(i));
				} else if (attrName.equalsIgnoreCase("guidelines")) {
					section.setGuideLines(parser.getAttributeValue(i));

				}
			}
		}
		return section;

	}

	@Override
	public boolean getIsRedirect() {

		return isRedirect;
	}

	/**
	 * Strips the trailing comma, so "2,4," becomes "2,4". It then stores the answer and resets the
	 * buffer for the next question.
	 */
	private void handleOptionString(QuestionSet questionSet) {
		int str_len = optionString.length();
		if (str_len > 0) {
			optionString = optionString.substring(0, str_len - 1);
			questionSet.setAnswer(optionString);
			answerList.add(optionString);
			optionString = "";
		} else {
			// no marked answer: keep answerList aligned with the questions
			answerList.add("");
		}
	}

	/**
	 * Reads the UID only from a first attribute named id; any other attribute order gives -1.
	 */
	private int parseForUID(XmlPullParser parser) {
		int size = parser.getAttributeCount();
		if (size > 0) {
			if (parser.getAttributeName(0).equalsIgnoreCase("id"))
				return Integer.parseInt(parser.getAttributeValue(0));
		}
		return -1;
	}

	@Override
	public String getPublisherId() {
		return publisherId;
	}

	/**
	 * Stores the value attribute as given, as a long; the tag is ignored unless value is the first
	 * attribute.
	 */
	private void handleEndTimeStartTag(XmlPullParser parser) {

		String attrName = null;
		attrName = new String();
		if ((parser.getAttributeCount() > 0)
				&& parser.getAttributeName(0).equalsIgnoreCase("value")) {
			attrName = parser.getAttributeValue(0);
			testEndTime = Long.parseLong(attrName);
		}

	}

	private void handleStartTimeStartTag(XmlPullParser parser) {

		String attrName = null;
		attrName = new String();
		if ((parser.getAttributeCount() > 0)
				&& parser.getAttributeName(0).equalsIgnoreCase("value")) {
			attrName = parser.getAttributeValue(0);
			testStartTime = Long.parseLong(attrName);
		}

	}

	/**
	 * Only "1" allows pausing; any other value disallows it. The inherited isPausedAllowed and
	 * allowPause are kept equal.
	 */
	private void handleAllowPauseStartTag(XmlPullParser parser) {

		String attrName = null;
		attrName = new String();
		if ((parser.getAttributeCount() > 0)
				&& parser.getAttributeName(0).equalsIgnoreCase("value")) {
			attrName = parser.getAttributeValue(0);
			if (attrName.equalsIgnoreCase("1")) {
				isPausedAllowed = true;
			} else {
				isPausedAllowed = false;
			}
			allowPause = isPausedAllowed;
		}
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so "1" hides the scores.
	 */
	private void handleShowAnswersStartTag(XmlPullParser parser) {

		String attrName = null;
		attrName = new String();

		if ((parser.getAttributeCount() > 0)
				&& parser.getAttributeName(0).equalsIgnoreCase("value")) {
			attrName = parser.getAttributeValue(0);
			showScores = Boolean.parseBoolean(attrName);
		}
	}

	/**
	 * The name checks here are case-sensitive, so only the lowercase tag names set a value. A
	 * missing or non-numeric value resets the field to 0.
	 */
	private void handleShowAnswersAfterStartTag(XmlPullParser parser) {

		if (parser.getAttributeCount() > 0) {
			String attrName = new String();
			if (parser.getAttributeName(0).equalsIgnoreCase("value")) {
				attrName = parser.getAttributeValue(0);
			}

			try {
				if (parser.getName().equals("show_solutions_after")) {
					showAnswersAfter = Integer.parseInt(attrName);
				}
			} catch (Exception e) {
				showAnswersAfter = 0;
				e.printStackTrace();
			}

			try {
				if (parser.getName().equals("show_score_after")) {
					showScoreAfter = Integer.parseInt(attrName);
				}
			} catch (Exception e) {
				showScoreAfter = 0;
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every value except "0" turns shuffling on.
	 */
	private void handleShufflequestionsStartTag(XmlPullParser parser) {

		String attrName = null;
		attrName = new String();

		if ((parser.getAttributeCount() > 0)
				&& parser.getAttributeName(0).equalsIgnoreCase("value")) {
			attrName = parser.getAttributeValue(0);
			if (attrName.equalsIgnoreCase("0")) {
				shouldShuffleOrder = false;
			} else {
				shouldShuffleOrder = true;
			}
		}

	}

	/**
	 * Reads id and publish_id in any attribute order; when a name repeats, the last one wins.
	 */
	private void handlerTestPaperStartTag(XmlPullParser parser) {

		String attrName = null;
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if (attrName.equalsIgnoreCase("id")) {
				testPaperId = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("publish_id")) {
				publisherId = parser.getAttributeValue(i);
			}
		}
	}

	@Override
	public void handleQuestionTime(QuestionSet questionSet, XmlPullParser parser) {
		super.handleQuestionTime(questionSet, parser);
	}

	@Override
	public void handleStepsSequence(XmlPullParser parser,
			QuestionData questionData, QuestionSet questionSet) {
		super.handleStepsSequence(parser, questionData, questionSet);
	}

	@Override
	public void handleMTFPairs(XmlPullParser parser, QuestionData questionData,
			QuestionSet questionSet) {
		super.handleMTFPairs(parser, questionData, questionSet);
	}

	@Override
	public void handleStartTags(XmlPullParser parser) {
		super.handleStartTags(parser);
	}

	@Override
	public void handleQuestionHints(XmlPullParser parser) {
		super.handleQuestionHints(parser);
	}

	@Override
	public void handleQuestionTeacherComment(XmlPullParser parser,
			QuestionSet questionSet) {
		super.handleQuestionTeacherComment(parser, questionSet);
	}

	@Override
	public void handleQuestionSkill(XmlPullParser parser) {
		super.handleQuestionSkill(parser);
	}

	@Override
	public QuestionSet handleQuestionDifficultyLevel(XmlPullParser parser,
			QuestionSet questionSet) {
		return super.handleQuestionDifficultyLevel(parser, questionSet);
	}

	@Override
	public QuestionSet handleQuestionFormatType(XmlPullParser parser,
			QuestionSet questionSet, QuestionData questionData) {
		return super.handleQuestionFormatType(parser, questionSet, questionData);
	}

	@Override
	public QuestionSet handleSubsetQType(XmlPullParser parser,
			QuestionSet questionSet, QuestionData questionData) {
		return super.handleSubsetQType(parser, questionSet, questionData);
	}

	@Override
	public void handleQuestionDataText(XmlPullParser parser,
			QuestionSet questionSet, QuestionData questionData) {
		super.handleQuestionDataText(parser, questionSet, questionData);
	}

	/**
	 * Reads the text after the tag, using "" for none, into the option most recently added by
	 * handleOptionStartTag, so option_text must follow its option tag. Text containing "<math" or
	 * "\(" marks the question as MathML.
	 */
	@Override
	public void handleOptionText(XmlPullParser parser, QuestionSet questionSet,
			QuestionData questionData, OptionData optionData)
			throws XmlPullParserException, IOException {

		parser.next();
		String text;
		try {
			text = parser.getText();
		} catch (Exception e) {
			e.printStackTrace();
			text = "";
		}
		if (text == null)
			text = "";
		try {
			int index = questionData.getOptionList().size() - 1;
			questionData.getOptionList().get(index).setOptionData(text);
			if (text.contains("<math") || text.contains("\\(")) {
				questionSet.setIsMathMl(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like handleOptionText, this sets the feedback on the last added option, but a null text is
	 * stored as it is.
	 */
	@Override
	public void handleOptionFeedback(XmlPullParser parser,
			QuestionSet questionSet, QuestionData questionData,
			OptionData optionData) throws XmlPullParserException, IOException {
		parser.next();
		String text = parser.getText();
		try {
			int index = questionData.getOptionList().size() - 1;
			questionData.getOptionList().get(index).setOptionFeedback(text);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleScore(XmlPullParser parser, QuestionSet questionSet) {
		super.handleScore(parser, questionSet);
	}

	/**
	 * For options with ids a, b and c where b and c have answer="true", optionString becomes
	 * "b,c,". Each option is appended to the question's option list in document order.
	 */
	@Override
	public void handleOptionStartTag(XmlPullParser parser,
			QuestionSet questionSet, QuestionData questionData,
			OptionData optionData) throws XmlPullParserException, IOException {
		String attrName = null;
		String attrValue = null;
		String tag = null;
		int count = parser.getAttributeCount();
		boolean isOptionCorrect = false;
		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if (attrName.equalsIgnoreCase("answer")) {
				isOptionCorrect = Boolean.parseBoolean(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("id")) {
				attrValue = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("tag")) {
				tag = parser.getAttributeValue(i);
			}
		}
		if (isOptionCorrect) {
			optionString += attrValue + ",";

		}
		if (tag != null)
			optionTags += tag + ",";
		OptionData tempOptionData = new OptionData();
		tempOptionData.setOptionId(attrValue);
		tempOptionData.setOptionTag(tag);
		questionData.getOptionList().add(tempOptionData);
	}

	/**
	 * An options_fib tag closes the previous group, flushing its blanks and flag under counter,
	 * then starts a new group. An option_blank tag stores its text under the next counter1 key.
	 * For example, blanks "x" and "y" give {"0":"x","1":"y"}.
	 */
	private void handleOptionsFIB(XmlPullParser parser,
			QuestionData questionData) {

		Log.d("handleOptionsFIB", "handleOptionsFIB");
		String text;

		if (parser.getName().equalsIgnoreCase("options_fib")) {

			if (counter >= 0) {
				sequenceStepsData.putStepIntoHashMap(Integer.valueOf(counter),
						tempJSONObj.toString());
				sequenceStepsData.putIfIgnoreCase(counter, ignoreCase);
			}
			counter++;
			counter1 = -1;

			if ((parser.getAttributeCount() > 0)
					&& parser.getAttributeName(0).equalsIgnoreCase(
							"ignore_case")) {
				text = parser.getAttributeValue(0);
				if (!text.isEmpty()) {

					// 1 sets ignoreCase and any other number clears it; an empty value keeps the
					// previous group's flag.
					if (Integer.parseInt(text) == 1) {
						ignoreCase = true;
					} else {
						ignoreCase = false;
					}

				}
			}
			tempJSONObj = new JSONObject();

		} else if (parser.getName().equalsIgnoreCase("option_blank")) {

			if ((parser.getAttributeCount() > 0)
					&& parser.getAttributeName(0).equalsIgnoreCase(
							"ignore_case")) {
				text = parser.getAttributeValue(0);
				if (!text.isEmpty()) {

					Integer.parseInt(text);

				}
			}

			try {
				// Moves to the blank's text event; an empty element leaves the parser on its end
				// tag, whose getText is null.
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			counter1++;
			text = parser.getText();
			try {
				tempJSONObj.put("" + counter1, text);
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

	@Override
	public void handleOptionsStart(XmlPullParser parser, QuestionSet questionSet) {
		super.handleOptionsStart(parser, questionSet);
	}

	@Override
	public QuestionData handleQuestionStartTag(XmlPullParser parser,
			QuestionSet questionSet) throws XmlPullParserException, IOException {
		return super.handleQuestionStartTag(parser, questionSet);
	}

	@Override
	public void handleCommentStartTag(XmlPullParser parser,
			QuestionSet questionSet) {
		super.handleCommentStartTag(parser, questionSet);
	}

	/**
	 * Called with the running q_no so that each queued row carries the question's position in the
	 * paper.
	 */
	@Override
	public void storeDataInContentValues(int qno, String testStatus,
			String isdContentId, String skills, int diffLevel, float score,
			String qType, String saAnswer, String questionUID) {
		super.storeDataInContentValues(qno, testStatus, isdContentId, skills,
				diffLevel, score, qType, saAnswer, questionUID);
	}

	@Override
	public boolean checkIfInsertRequired() {
		return super.checkIfInsertRequired();
	}

	@Override
	public void WriteToDBinBulk() {
		super.WriteToDBinBulk();
	}

	@Override
	public String filepath() {
		return super.filepath();
	}

	@Override
	public String getContentId() {
		return super.getContentId();
	}

	/**
	 * Returns the inherited bookId field directly.
	 */
	@Override
	public String getBookId() {

		return bookId;
	}

	@Override
	public String getRelativePath() throws NullPointerException {
		return super.getRelativePath();
	}

	@Override
	public String getRequisites() {
		return super.getRequisites();
	}

	@Override
	public String getGuidelines() {
		return super.getGuidelines();
	}

	@Override
	public int getLevel() {
		return super.getLevel();
	}

	@Override
	public int getTotalQuestions() {
		return super.getTotalQuestions();
	}

	@Override
	public int getTime() {
		return super.getTime();
	}

	@Override
	public String getDisplayName() {
		return super.getDisplayName();
	}

	@Override
	public String getFilePath() {
		return super.getFilePath();
	}

	@Override
	public ArrayList<QuestionSet> getQuestionSets() {
		return super.getQuestionSets();
	}

	@Override
	public String getExamType() {
		return super.getExamType();
	}

	@Override
	public String inferExamType() {
		return super.inferExamType();
	}

	@Override
	public void setExamType(String examType) {
		super.setExamType(examType);
	}

	@Override
	public String getLevelAsString() {
		return super.getLevelAsString();
	}

	@Override
	public boolean getIsPausedAllowed() {
		return super.getIsPausedAllowed();
	}

	@Override
	public ArrayList<String> getAnswerList() {
		return super.getAnswerList();
	}

	@Override
	public ArrayList<Float> getScoreList() {
		return super.getScoreList();
	}

	@Override
	public String getTestPaperId() {
		return testPaperId;
	}

	@Override
	public Boolean isShuffleRequired() {
		return shouldShuffleOrder;
	}

	/**
	 * The whole-number setting is widened to float.
	 */
	@Override
	public float getHoursToShowAnswer() {
		return showAnswersAfter;
	}

	@Override
	public float getHoursToShowScores() {
		return showScoreAfter;
	}

	@Override
	public Boolean shouldScoresBeShown() {
		return showScores;
	}

	@Override
	public Boolean shouldAllowPause() {
		return allowPause;
	}

	@Override
	public long getTestStartTime() {
		return testStartTime;
	}

	@Override
	public long getTestEndTime() {
		return testEndTime;
	}

	/**
	 * The same map that populateDataFromAnXML fills, not a copy.
	 */
	@Override
	public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
		return questionSetsHashMap;
	}

	@Override
	public void handleNegativeScore(XmlPullParser parser, QuestionSet questionSet) {
		super.handleNegativeScore(parser, questionSet);
	}

	@Override
	public ArrayList<Section> getSectionList() {
		return this.sectionList;
	}

	@Override
	public boolean getIsMultiAnswer() {
		return multi_answer;
	}

	/**
	 * Fixed version of this parser format.
	 */
	@Override
	public String getVersionNumber() {
		return "2.0";
	}

}

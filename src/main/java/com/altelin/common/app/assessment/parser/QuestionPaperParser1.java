/*
 * Reads an XML question paper with a pull parser and turns it into a list of QuestionSet objects,
 * while optionally queuing one database row per stored question. createETXParser must run first,
 * because it opens the file or stream and sets the parser field that populateDataFromAnXML walks.
 * The walk sends each start tag to a handler, and the handlers fill the current QuestionSet and
 * QuestionData through fields they share: answerArrayJSON, hintList, mtfData, sequenceStepsData,
 * counter and tempJSONObj. The end tag of each question_set flushes that per-question state. The
 * end tag of testpaper bulk-inserts the queued rows, and close() releases the reader or stream
 * afterwards.
 */
package com.altelin.common.app.assessment.parser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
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

public class QuestionPaperParser1 implements IQuestionPaperParser {

	public String filePath = new String();
	public String displayName = new String();
	public String relativePath = new String();

	public String contentId = new String();
	public String bookId = new String();
	protected String testPassword = "";
	public XmlPullParser parser;
	/**
	 * questionSets, scoreList and answerList are never cleared by the parse, so calling
	 * populateDataFromAnXML twice appends a second copy of every entry.
	 */
	ArrayList<QuestionSet> questionSets = new ArrayList<QuestionSet>();
	ArrayList<Float> scoreList = new ArrayList<Float>();
	ArrayList<String> answerList = new ArrayList<String>();	
	public ArrayList<String> hintList = new ArrayList<String>();
	/**
	 * Starts at 1 and goes up by one at each question_set end tag, so it serves as the UID and
	 * question_no of the set being built.
	 */
	int q_no = 1;
	/**
	 * Skill objects for the current question only; the question_set end tag hands the array to the
	 * set and starts a fresh one.
	 */
	JSONArray jsnSkillsArray = new JSONArray();
	String examType = new String();
	String examRequisites = new String();
	String examGuidelines = new String();
	/**
	 * A value below -1 means no exam-wide time tag has been read yet. The first time tag sets this
	 * value, and later time tags count per question only when this ended up as 0.
	 */
	int examTime = -2;
	int examLevel = 0;
	int questionTime = -2;
	/**
	 * Running total of the positive per-question times, which getTime returns when examTime is 0.
	 */
	int sumOfQuestionTimes = 0;
	public boolean insertRequired = false;
	/**
	 * Rows queued by storeDataInContentValues; it is recreated at the start of every parse and
	 * inserted in one call at the testpaper end tag.
	 */
	ArrayList<ContentValues> bulkValues;
	/**
	 * Answer texts for the current MTF, DAD or SS question, in document order; the array is reset
	 * at each question_set start.
	 */
	JSONArray answerArrayJSON = new JSONArray();
	public boolean isPausedAllowed = false;
	/**
	 * Keyed by 1-based position in questionSets, so the first set read is under key 1.
	 */
	private HashMap<Integer, QuestionSet> questionSetsHashMap = new HashMap<Integer, QuestionSet>();
	protected float showAnswersAfter = 0;
	protected float showScoreAfter = 0;
	private boolean multi_answer = true;
	private String optionString = "";
	private String optionTags = new String();
	/**
	 * Blank texts of the current options_fib group, keyed "0", "1" and so on by counter1.
	 */
	private JSONObject tempJSONObj = new JSONObject();
	/**
	 * Index of the current options_fib group; -1 means no group has been opened in this question
	 * yet.
	 */
	private int counter = -1;
	/**
	 * Index of the last blank read in the current group; -1 before the first option_blank.
	 */
	private int counter1 = -1;
	private boolean ignoreCase = false;
	/**
	 * Counts of concept_name values after trimming, gathered across the whole paper.
	 */
	private HashMap<String, Integer> allTagsInfo = new HashMap<String, Integer>();

	/**
	 * Opened by createETXParser for plain files; close() closes it and clears the field.
	 */
	private FileReader mFileReader;

	/**
	 * Created by handleQuestionFormatType for SS and FIB questions; the step and options_fib
	 * handlers write into it.
	 */
	SequenceSteps_FIB_Data sequenceStepsData;
	public Activity activity;
	public Context mContext;

	// For MTF questions
	MTFOptionData mtfData;
	/**
	 * Points at the pair list held by the current QuestionData; handleQuestionStartTag sets it.
	 */
	public ArrayList<MTFOptionData> mtfDataPairs;

	/**
	 * Set by createETXParser when input comes through NCIS.getNCIS; close() closes it.
	 */
	private InputStream altelinInputStream;


	/**
	 * With this constructor activity stays null, so checkIfInsertRequired hits an exception and
	 * returns false, and no rows get queued.
	 */
	public QuestionPaperParser1(Context context) {
		this.mContext = context;
	}
	/**
	 * Only the absolute path of the file is kept; createETXParser opens it later.
	 */
	public QuestionPaperParser1(Activity mainActivity, File etxFile,
			String displayName2, String contentId2, String bookId2) {
		this.activity = mainActivity;
		this.filePath = etxFile.getAbsolutePath();
		this.displayName = displayName2;
		this.contentId = contentId2;
		this.bookId = bookId2;
	}

	@Override
	public ArrayList<QuestionSet> populateDataFromAnXML() {
		// Only the tag counts are reset here; the question lists keep whatever earlier calls
		// added.
		allTagsInfo.clear();
		try {
			// The parser must already be set by createETXParser; parse and I/O errors end the loop
			// and return the sets read so far.
			int eventType = parser.getEventType();
			bulkValues = new ArrayList<ContentValues>();
			QuestionSet ques_set = null;
			QuestionData quesData = null;

			// Rows are queued only when the content provider has none for this contentId yet.
			if(this.checkIfInsertRequired())
				insertRequired = true ;

			while (eventType != XmlPullParser.END_DOCUMENT) {				
					
				// A new OptionData is built for every event; the option handlers add their own
				// objects to the question instead.
				OptionData optionData = new OptionData();
				if (eventType == XmlPullParser.START_TAG) {
					String name_option = parser.getName();						
					// Takes the password only when the first attribute is named value; otherwise
					// it becomes empty.
					if (name_option.equalsIgnoreCase("test_password")) {
						String testPwd = "";
						if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase(
								"value")) {
							testPwd = parser.getAttributeValue(0);
						}
						testPassword = testPwd;
					} else if (name_option.equalsIgnoreCase("guidelines")){
						handleStartTags(parser);
					} else if (name_option.equalsIgnoreCase("time")) {
						// The first time tag sets the exam time. After that, a time tag inside a
						// question counts only if exam time came out as 0. For example, a
						// paper-level value "0" followed by per-question values 30 and 45 gives a
						// sum of 75.
						if(examTime<-1)
							handleStartTags(parser);
						else {
							if(ques_set != null && examTime == 0)
								handleQuestionTime(ques_set, parser);
						}
					} else if (name_option.equalsIgnoreCase("requisites")){
						handleStartTags(parser);
					} else if (name_option.equalsIgnoreCase("level")){
						handleStartTags(parser);
					} else if (name_option.equalsIgnoreCase("test_type")){
						handleStartTags(parser);
					} else if (name_option.equalsIgnoreCase("question_set")) {							
						// Opens a new question: per-question answers, hints and the pending MTF
						// pair start empty. sequenceStepsData and the FIB counters are left as
						// they are here.
						ques_set = new QuestionSet();
						ques_set.setUID(q_no);								
						questionTime = -2;
						hintList = new ArrayList<String>();
						answerArrayJSON = new JSONArray();
						mtfData = null;
					} else if (name_option.equalsIgnoreCase("question")) {
						// Needs an open question_set. The QuestionData it returns is what the
						// later question_text, option, lhs/rhs, step and end-tag code use.
						quesData = handleQuestionStartTag(parser, ques_set);
					} else if (name_option.equalsIgnoreCase("question_text")) {
						handleQuestionDataText(parser, ques_set, quesData);
					} else if (name_option.equalsIgnoreCase("options")) {
						handleOptionsStart(parser, ques_set);
					} else if (name_option.equalsIgnoreCase("option")) {
						handleOptionStartTag(parser, ques_set, quesData,
								optionData);
					} else if (name_option.equalsIgnoreCase("options_fib") || name_option.equalsIgnoreCase("option_blank")) {																	
						handleOptionsFIB(parser,quesData);																	
					} else if (name_option.equalsIgnoreCase("answer")) {
						handleAnswerStartTag(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("comment")) {
						handleCommentStartTag(parser, ques_set);
					} else if (name_option.equalsIgnoreCase("score")) {
						handleScore(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("display_options")) {
						handleDisplayOptions(parser, ques_set);
					}else if (name_option.equalsIgnoreCase("linked")) {
						handleQuestionLinked(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("er")) {
						handleQuestionErrorRate(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("multi_select")) {
						handleMultipleSelection(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("input")) {
						handleQuestionInput(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("negativescore")) {
						handleNegativeScore(parser, ques_set);
					}else if (name_option.equalsIgnoreCase("option_text")) {
						handleOptionText(parser, ques_set, quesData,
								optionData);
					} else if (name_option.equalsIgnoreCase("feedback")) {
						handleOptionFeedback(parser, ques_set, quesData,
								optionData);
					} else if (name_option.equalsIgnoreCase("qtype")) {
						// qtype has to come before any step or options_fib tag in the question,
						// because it creates the SS/FIB holder those tags write into.
						ques_set = handleQuestionFormatType(parser, ques_set,quesData);
					} else if (name_option.equalsIgnoreCase("subsetqtype")) {
						ques_set = handleSubsetQType(parser, ques_set,quesData);
					} else if (name_option.equalsIgnoreCase("difficulty")) {
						ques_set = handleQuestionDifficultyLevel(parser,
								ques_set);
					} else if (name_option.matches("[a-z]*_skill")) {
						handleQuestionSkill(parser);
					} else if (name_option.equalsIgnoreCase("lhs")) {
						handleMTFPairs(parser, quesData, ques_set);
					} else if (name_option.equalsIgnoreCase("rhs")) {
						handleMTFPairs(parser, quesData, ques_set);
					} else if (name_option.matches("hint[0-9]")) {
						handleQuestionHints(parser);
					} else if (name_option.equalsIgnoreCase("teacher_comment")) {
						handleQuestionTeacherComment(parser, ques_set);
					}
					else if (name_option.equalsIgnoreCase("step")) {
						handleStepsSequence(parser, quesData, ques_set);							
					}
					else if (name_option.equalsIgnoreCase("can_pause")) {
						handleIsPauseAllowed(parser);
					}
					else if (name_option.equalsIgnoreCase("concept_name")) {
						// Reads attribute 0 without checking the count and counts each trimmed
						// value. Two questions tagged "algebra " and "algebra" give algebra → 2.
						String tag = "";						
						if (parser.getAttributeName(0).equalsIgnoreCase(
								"value")) {
							tag = parser.getAttributeValue(0);							
						}																																																																
						ques_set.setTag(tag.trim());
						if(!allTagsInfo.containsKey(tag.trim()))
							allTagsInfo.put(tag.trim(), 1);						
						else{
							int tagCount =  allTagsInfo.get(tag.trim());
							allTagsInfo.put(tag.trim(), tagCount+1);
						}
					}

				} else {						
					if (eventType == XmlPullParser.END_TAG) {							
						String name_option = parser.getName();
						if (name_option.equalsIgnoreCase("question_set")) {
							// Closing a question_set finishes any type-specific answer data,
							// attaches hints and skills, records the set and queues its database
							// row.
							String quesFormatType = ques_set.getQuestionFormatType();	
							// handleMTFPairs adds a pair only when the next lhs begins, so the
							// last pair is added here. The answer entry is the JSON array of rhs
							// texts.
							if(quesFormatType.equalsIgnoreCase("MTF") || quesFormatType.equalsIgnoreCase("DAD")){							
								if(mtfDataPairs!=null){
									if(mtfData!=null){
										mtfDataPairs.add(mtfData);
									}
									quesData.setMTFOptionsPairs(mtfDataPairs);
									answerList.add(answerArrayJSON.toString());
								}
							}
							// For sequence questions the answer entry is the step texts in
							// document order.
							if(quesFormatType.equalsIgnoreCase("SS")){
								if(sequenceStepsData!=null){
									answerList.add(answerArrayJSON.toString());
									quesData.setSequenceStepsObj(sequenceStepsData);
								}
							}
							JSONObject steps = new JSONObject();
							// handleOptionsFIB stores a group only when the next options_fib
							// begins, so the last group is stored here. Then the counters reset
							// for the next FIB question.
							if(quesFormatType.equalsIgnoreCase("FIB")){		
								if(counter>=0){
									sequenceStepsData.putStepIntoHashMap(counter, tempJSONObj.toString());
									sequenceStepsData.putIfIgnoreCase(counter, ignoreCase);
								}								
								quesData.setSequenceStepsObj(sequenceStepsData);
								counter = -1;
								counter1 = -1;

								HashMap<Integer, String> newHashMap = sequenceStepsData.getStepsFromHashMap();									
								int hsize = newHashMap.size();

								// Group keys run 0,1,2… from counter, so two groups give
								// {"0":"<group 0 JSON>","1":"<group 1 JSON>"}.
								for(int i=0;i<hsize;i++){
									try{
										steps.put(""+i, newHashMap.get(i));
									}catch(JSONException e){
										e.printStackTrace();
									}									
								}	
								// FIB questions add an empty answer entry; their blanks go to the
								// database as the steps JSON.
								answerList.add("");																								
							}
							quesData.setHintList(hintList);
							ques_set.setSkills(jsnSkillsArray);
							jsnSkillsArray = new JSONArray();
							questionSets.add(ques_set);
							// The key is the new size, so it matches the 1-based q_no of this set.
							this.getQuestionSetsHashMap().put(questionSets.size(), ques_set);
							
							try{
								// Only MCQ, TOF and FIB questions get rows. MCQ and TOF store the
								// answer attribute, while FIB stores the steps JSON built above.
								if (insertRequired) {	
									if (quesFormatType.equalsIgnoreCase("MCQ") || quesFormatType.equalsIgnoreCase("TOF")) {
										storeDataInContentValues(
												q_no,
												"saved",
												contentId,
												ques_set.getSkills()
												.toString(),
												ques_set.getDifficulty(),
												ques_set.getScore(),
												quesFormatType,
												ques_set.getAnswer(),
												"" + ques_set.getUID());
									} else if (quesFormatType.equalsIgnoreCase("FIB")) {
										storeDataInContentValues(
												q_no,
												"saved",
												contentId,
												ques_set.getSkills()
												.toString(),
												ques_set.getDifficulty(),
												ques_set.getScore(),
												quesFormatType,
												steps.toString(),
												"" + ques_set.getUID());
									}

								}
							}catch(Exception e){
								e.printStackTrace();
							}							
							// ques_set goes back to null, so tags that need a set must sit inside
							// a question_set.
							q_no++;	
							ques_set = null;
						}
						else if (name_option.equalsIgnoreCase("testpaper")) {
							try {
								WriteToDBinBulk();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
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
	public HashMap<String, Integer> getAllTagsInfo(){
		return allTagsInfo;
	}
	
	/**
	 * An option marked answer="true" has its id added to optionString. The new OptionData takes
	 * its id and tag from the set's options array at the current option count: the third option
	 * reads entry 2. This means the options tag must come first.
	 */
	public void handleOptionStartTag(XmlPullParser parser,
			QuestionSet quest_set, QuestionData quesData, OptionData optionData)
			throws XmlPullParserException, IOException {

		int count = parser.getAttributeCount();
		boolean answerInfo = false;
		String attributeValue = null;
		String tag =  null;
		
		for (int i = 0; i < count; i++) {
			String attribute = parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("answer")) {
				answerInfo = Boolean.parseBoolean(parser.getAttributeValue(i));
			} 
			else if(attribute.equalsIgnoreCase("id")){
				attributeValue =  parser.getAttributeValue(i);
			}
			else if(attribute.equalsIgnoreCase("tag")){
				tag =  parser.getAttributeValue(i);
			}
		}		
		if(answerInfo){
			optionString+=attributeValue+",";
		}		
		optionTags+=tag+",";
		OptionData opt = new OptionData();
		String optionTag = quest_set.getOptionsArray().get(
				quesData.getOptionList().size());
		opt.setOptionId(optionTag);
		opt.setOptionTag(optionTag);
		quesData.getOptionList().add(opt);
	}
	
	/**
	 * Uses the parser field, which is the same object populateDataFromAnXML passes. A blank or
	 * single-space value, or anything other than "false" in any case, turns display on. "FALSE"
	 * turns it off.
	 */
	public void handleDisplayOptions(XmlPullParser parser, QuestionSet quest_set)
	{
		int count = this.parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attribute = this.parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {
				String attributeValue = this.parser.getAttributeValue(i);
				if (attributeValue.isEmpty() || (" ").equalsIgnoreCase(attributeValue) || attributeValue.equals(' '))
					quest_set.displayOptions = true;
				else {
					if (attributeValue.equalsIgnoreCase("false"))
						quest_set.displayOptions = false;
					else
						quest_set.displayOptions = true;
				}
			}
		}
	}
	/**
	 * Blanks are grouped by options_fib. Each new group stores the previous group's blanks and
	 * case flag under its counter, then starts an empty group.
	 */
	private void handleOptionsFIB(XmlPullParser parser,
			QuestionData quesData) {		
		
		Log.d("handleOptionsFIB", "handleOptionsFIB");

		if (parser.getName().equalsIgnoreCase("options_fib")) {
			if(counter>=0){
				sequenceStepsData.putStepIntoHashMap(counter, tempJSONObj.toString());
				sequenceStepsData.putIfIgnoreCase(counter, ignoreCase);
			}
			counter++;
			counter1 = -1;
			// ignore_case is read from the first attribute only: "1" → true, any other integer →
			// false. If the attribute is absent or empty, the previous group's flag carries over.
			// A non-integer throws NumberFormatException, which the parse loop does not catch.
			if (parser.getAttributeCount() > 0) {
				if (parser.getAttributeName(0).equalsIgnoreCase("ignore_case")) {
					String attributeValue = parser.getAttributeValue(0);
					if (!attributeValue.isEmpty()) {
						int ignoreCaseVal = Integer.parseInt(attributeValue);
						ignoreCase = (ignoreCaseVal == 1) ? true : false;
					}
				}
			}
			// Later option_blank tags fill this new object until the next options_fib or the
			// question_set end tag stores it.
			tempJSONObj = new JSONObject();
		} 
		else if (parser.getName().equalsIgnoreCase("option_blank")) {			
			if (parser.getAttributeCount() > 0) {
				if (parser.getAttributeName(0).equalsIgnoreCase("ignore_case")) {
					String attributeValue = parser.getAttributeValue(0);
					if (!attributeValue.isEmpty()) {
						// Parsed only as a check; case handling is set per options_fib
						Integer.parseInt(attributeValue);
					}
				}
			}

			try {
				// Moves to the blank's text event. Two blanks "x" and "y" leave tempJSONObj as
				// {"0":"x","1":"y"}.
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}					
			counter1++;
			String attributeValue = parser.getText();			
			try {
				tempJSONObj.put(""+counter1, attributeValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Blank, single-space or "false" values mark the set as not linked; any other value marks it
	 * linked.
	 */
	public void handleQuestionLinked(XmlPullParser parser, QuestionSet quest_set) {
		int count = this.parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attribute = this.parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {
				String attributeValue = this.parser.getAttributeValue(i);
				if (attributeValue.isEmpty() || (" ").equalsIgnoreCase(attributeValue) || attributeValue.equals(' '))
					quest_set.linkedQuestion = false;
				else {
					if (attributeValue.equalsIgnoreCase("false"))
						quest_set.linkedQuestion = false;
					else
						quest_set.linkedQuestion = true;
				}
			}
		}
	}
	
	/**
	 * Only "true" (any case) gives true, any other non-empty value gives false, and an empty value
	 * leaves the field unchanged.
	 */
	public void handleMultipleSelection(XmlPullParser parser, QuestionSet quest_set) {
		int count = this.parser.getAttributeCount();
		for (int i = 0; i < count; i++) {			
			String attribute = this.parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {				
				String attributeValue = this.parser.getAttributeValue(i);
				if (attributeValue != null && !attributeValue.isEmpty()) {
					quest_set.multiple_choice = attributeValue
							.equalsIgnoreCase("true") ? true : false;
				}
			}
		}
	}
	
	/**
	 * An empty value gives 0. A non-numeric one makes Float.valueOf throw NumberFormatException
	 * out of the parse.
	 */
	public void handleQuestionErrorRate(XmlPullParser parser, QuestionSet quest_set) {
		int count = this.parser.getAttributeCount();
		for (int i = 0; i < count; i++) {			
			String attribute = this.parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {				
				String attributeValue = this.parser.getAttributeValue(i);
				if (attributeValue != null && !attributeValue.isEmpty()) {
					quest_set.error_rate = Float.valueOf(attributeValue);
				} 
				else
					quest_set.error_rate = 0f;
			}
		}
	}
	
	/**
	 * Stores the raw value when non-empty; an empty value leaves the earlier input as it was.
	 */
	public void handleQuestionInput(XmlPullParser parser, QuestionSet quest_set) {
		int count = this.parser.getAttributeCount();
		for (int i = 0; i < count; i++) {			
			String attribute = this.parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {				
				String attributeValue = this.parser.getAttributeValue(i);
				if (attributeValue != null && !attributeValue.isEmpty()) {
					quest_set.input = attributeValue;
				}
			}
		}
	}
	

	@Override
	public void moveParser() {
		try {
			this.parser.next();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void createETXParser() {
		try {
			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance(
						System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
						null);
				factory.setNamespaceAware(true);
				this.parser = factory.newPullParser();
				Log.e("Question Parser ", "this.filePath " + this.filePath);
				
				// getPowerChipLocation is checked for null before it is lowercased.
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED && Constants.getPowerChipLocation() != null
						&& this.filePath.toLowerCase().startsWith(Constants.getPowerChipLocation().toLowerCase()))
				{
					altelinInputStream = NCIS.getNCIS(
							filePath, activity);
					parser.setInput(altelinInputStream,"UTF-8");
				}
				else
				{
					try {
						File f = new File(this.filePath);
						if(f.exists())
						{
							mFileReader = new FileReader(f);
							this.parser.setInput(mFileReader);
						}
						else
						{
							try
							{
								// The content path is read only for this log line; the stream is
								// opened with the full filePath.
								String encryptedContentBasePath =  AltelinCatalog.getinstance().getContentPath() ;
								Log.e("assessment enc", encryptedContentBasePath+"::"+this.filePath.replace(encryptedContentBasePath, ""));
								
								altelinInputStream = NCIS.getNCIS(
										filePath, activity);
								parser.setInput(altelinInputStream,"UTF-8");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads attribute 0 without a count check; only "true" (any case) allows pausing, and any
	 * other value or a differently named attribute turns it off.
	 */
	public void handleIsPauseAllowed(XmlPullParser parser) {
		if (parser.getName().equalsIgnoreCase("can_pause")) {
			String attribute = parser.getAttributeName(0);
			String pause_mode = new String();
			if (attribute.equalsIgnoreCase("value")) {
				pause_mode = parser.getAttributeValue(0);
			}
			if (pause_mode.equalsIgnoreCase("true"))
				isPausedAllowed = true;
			else
				isPausedAllowed = false;
		}
	}

	/**
	 * Every parsed value is set on the question, but only positive ones go into
	 * sumOfQuestionTimes. For 30, 0 and 45 the sum is 75. A non-numeric value is printed and the
	 * question time is left unchanged.
	 */
	public void handleQuestionTime(QuestionSet quest_set, XmlPullParser parser) {
		if (parser.getName().equalsIgnoreCase("time")) {
			String time_cnt = new String();
			String attribute = parser.getAttributeName(0);
			if (attribute.equalsIgnoreCase("value")) {
				time_cnt = parser.getAttributeValue(0);
			}
			if (time_cnt != null) {
				try {
					int q_time = Integer.parseInt(time_cnt);
					quest_set.setTime(q_time);					
					if (q_time > 0)
						sumOfQuestionTimes += q_time;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * A missing or empty order attribute gives step 0. The text after the tag is stored by order
	 * in sequenceStepsData and also appended to answerArrayJSON in document order. Orders 2 then 1
	 * give map {2:first, 1:second} and answers [first, second].
	 */
	public void handleStepsSequence(XmlPullParser parser, QuestionData quesData, QuestionSet ques_set)
	{		
		if (parser.getName().equalsIgnoreCase("step")) {
			String order_val = new String();
			int step_no = 0; 
			String attribute = parser.getAttributeCount() > 0 ? parser.getAttributeName(0) : "";
			if (attribute.equalsIgnoreCase("order")) {
				order_val = parser.getAttributeValue(0);
				if (!order_val.isEmpty())
					step_no = Integer.parseInt(order_val);					
			}

			try {
				parser.next();						
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String attributeValue = parser.getText();
			// A "<math" tag or a "\(" delimiter in the text flags the question as containing math.
			if (attributeValue.contains("<math") || attributeValue.contains("\\("))
			{
				ques_set.setIsMathMl(true);
			}
			sequenceStepsData.putStepIntoHashMap(step_no, attributeValue);
			answerArrayJSON.put(attributeValue);	
		}
	}
	
	/**
	 * lhs adds the pending pair and starts a new one; rhs completes the current pair and adds its
	 * text to the answers. An rhs therefore needs an lhs before it in the same question_set,
	 * because mtfData is null at each set start.
	 */
	public void handleMTFPairs(XmlPullParser parser, QuestionData quesData,QuestionSet ques_set)
	{
		String attributeValue = new String();
		if(parser.getName().equalsIgnoreCase("lhs"))
		{							
			if(mtfData!=null){
				mtfDataPairs.add(mtfData);
			}
			mtfData = new MTFOptionData();
			try
			{							
				parser.next();
				attributeValue = parser.getText();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mtfData.addOptionLHS(attributeValue);

		}						
		else if(parser.getName().equalsIgnoreCase("rhs"))
		{
			try
			{							
				parser.next();
				attributeValue = parser.getText();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mtfData.addOptionRHS(attributeValue);

			if (attributeValue.contains("<math") || attributeValue.contains("\\("))
			{
				ques_set.setIsMathMl(true);
			}
			answerArrayJSON.put(attributeValue);					

		}
	}
	/**
	 * Stores paper-level settings from the first attribute when it is named value, or an empty
	 * string otherwise.
	 */
	public void handleStartTags(XmlPullParser parser) {
		String xmlTagName = parser.getName();		
		Log.d("Name and Attribute",
				parser.getName() + " : " + parser.getAttributeCount());
		String attributeValue = new String();
		if (parser.getAttributeCount() <= 0) 			
			attributeValue = new String();
		
		else {
			if (parser.getAttributeName(0).equalsIgnoreCase("value")) 
				attributeValue = parser.getAttributeValue(0);
			
		}
		if (xmlTagName.equalsIgnoreCase("requisites")) {
			examRequisites = attributeValue;
		} 
		else if(xmlTagName.equalsIgnoreCase("guidelines")){
			examGuidelines = attributeValue;
		}
		else if (xmlTagName.equalsIgnoreCase("level")) {
			// parseInt has no catch here, so a level tag with a missing or non-numeric value
			// throws out of the parse.
			examLevel = Integer.parseInt(attributeValue);			
		} else if (xmlTagName.equalsIgnoreCase("time")) {			
			try {
				examTime = Integer.parseInt(attributeValue);				
			} catch (NumberFormatException e) {
				e.printStackTrace();
				examTime = 0;
			}
		} else if (xmlTagName.equalsIgnoreCase("test_type")) {
			examType = attributeValue;
		}
	}

	/**
	 * The text after the hint tag goes into hintList, which the question_set end tag attaches to
	 * the question.
	 */
	public void handleQuestionHints(XmlPullParser parser) {
		try {
			parser.next();
			String hintText = parser.getText();
			hintList.add(hintText);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void handleQuestionTeacherComment(XmlPullParser parser,
			QuestionSet ques_set) {
		try {
			parser.next();
			String teacherComment = parser.getText();
			ques_set.setTeacherComment(teacherComment);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only skills with value "1" are kept, each as its own object. <reasoning_skill value="1"/>
	 * adds {"reasoning_skill":"1"}; value "0" adds nothing.
	 */
	public void handleQuestionSkill(XmlPullParser parser) {
		JSONObject skillJsonObj = new JSONObject();
		if (parser.getAttributeName(0).equalsIgnoreCase("value")) {
			if (parser.getAttributeValue(0).equalsIgnoreCase("1")) {
				try {
					skillJsonObj.putOpt(parser.getName(),
							parser.getAttributeValue(0));
					jsnSkillsArray.put(skillJsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Parse errors are printed and the difficulty stays as it was.
	 */
	public QuestionSet handleQuestionDifficultyLevel(XmlPullParser parser,
			QuestionSet ques_set) {
		String attribute = parser.getAttributeName(0);
		try {
			if (attribute.equalsIgnoreCase("value")) {
				ques_set.setDifficulty(Integer.parseInt(parser
						.getAttributeValue(0)));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ques_set;
	}

	/**
	 * Only SS and FIB create a fresh SequenceSteps_FIB_Data; other types keep whatever object came
	 * before.
	 */
	public QuestionSet handleQuestionFormatType(XmlPullParser parser,
			QuestionSet ques_set,QuestionData quesData) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attribute = parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {
				ques_set.set_question_format_type(parser.getAttributeValue(i));
			}
		}
		if(ques_set.getQuestionFormatType().equalsIgnoreCase("SS") || ques_set.getQuestionFormatType().equalsIgnoreCase("FIB")){
			sequenceStepsData = new SequenceSteps_FIB_Data();
			
		}
		return ques_set;
	}
	public QuestionSet handleSubsetQType(XmlPullParser parser,QuestionSet ques_set,QuestionData quesData) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attribute = parser.getAttributeName(i);			
			if (attribute.equalsIgnoreCase("value")) {
				ques_set.set_subsetQType(parser.getAttributeValue(i));				
			}
		}
		return ques_set;
	}
	/**
	 * Writes to the set's own QuestionData, not the quesData argument, and marks the set as math
	 * when the text holds "<math" or "\(".
	 */
	public void handleQuestionDataText(XmlPullParser parser,
			QuestionSet ques_set, QuestionData quesData)
	{
		QuestionData ques_data = ques_set.getQuestionData();
		try
		{
			parser.next();
			String attributeValue = parser.getText();

			if (attributeValue.contains("<math") || attributeValue.contains("\\(")) {
				ques_set.setIsMathMl(true);
			}
			ques_data.setQuestionValue(attributeValue);

		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the option most recently added by handleOptionStartTag; if no option exists yet, the
	 * index is -1 and the exception is printed. Only "<math" is checked here.
	 */
	public void handleOptionText(XmlPullParser parser, QuestionSet ques_set,
			QuestionData quesData, OptionData optionData)
			throws XmlPullParserException, IOException {
		parser.next();
		String opt_value = parser.getText();
		try {
			int optionNumber = quesData.getOptionList().size() - 1;
			quesData.getOptionList().get(optionNumber).setOptionData(opt_value);
			if (opt_value.contains("<math"))
			{
				ques_set.setIsMathMl(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the feedback on the most recently added option, in the same way as handleOptionText.
	 */
	public void handleOptionFeedback(XmlPullParser parser,
			QuestionSet ques_set, QuestionData quesData, OptionData optionData)
			throws XmlPullParserException, IOException {
		parser.next();
		String opt_value = parser.getText();
		try {
			quesData.getOptionList().get(quesData.getOptionList().size() - 1).setOptionFeedback(opt_value);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blank value adds 1 to scoreList without calling setScore. Otherwise the parsed value, or 1
	 * if parsing fails, is both set and listed. value="2.5" sets and lists 2.5.
	 */
	public void handleScore(XmlPullParser parser, QuestionSet ques_set) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase("value")) {
				String attributeValue = parser.getAttributeValue(i);
				float score = 1;
				if (attributeValue.isEmpty() || (" ").equalsIgnoreCase(attributeValue) || attributeValue.equals(' ')){
					score = 1;
				}
				else{
					try {
						score = Float.parseFloat(attributeValue);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					ques_set.setScore(score);
				}
				scoreList.add(score);
			}
		}
	}
	/**
	 * A blank value sets nothing. A non-numeric value leaves 0 and sets it.
	 */
	public void handleNegativeScore(XmlPullParser parser, QuestionSet ques_set) {
		int count = this.parser.getAttributeCount();
		for (int i = 0; i < count; i++) {						
			String attribute = this.parser.getAttributeName(i);
			if (attribute.equalsIgnoreCase("value")) {				
				String attributeValue = this.parser.getAttributeValue(i);			
				float negativeScore = 0;
				if (attributeValue.isEmpty() || (" ").equalsIgnoreCase(attributeValue) || attributeValue.equals(' ')){
					negativeScore = 0;
				}
				else{
					try {
						negativeScore = Float.parseFloat(attributeValue);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					ques_set.setNegativeScore(negativeScore);					
				}				
			}
		}
	}

	/**
	 * Every value attribute becomes the set's answer and is also appended to answerList.
	 */
	public void handleAnswerStartTag(XmlPullParser parser, QuestionSet ques_set) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase("value")) {
				String attributeValue = parser.getAttributeValue(i);

				ques_set.setAnswer(attributeValue);
				answerList.add(attributeValue);
			}
		}
	}

	/**
	 * Reads the text event right after the tag and stores it as the actual answer.
	 */
	public void handleActualAnswerStartTag(XmlPullParser parser,
			QuestionSet ques_set) {
		try {
			parser.next();
			String attributeValue = parser.getText();
			ques_set.setActualAnswer(attributeValue);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the text event right after the tag and stores it as the solution.
	 */
	public void handleSolutionStartTag(XmlPullParser parser,
			QuestionSet ques_set) {
		try {
			parser.next();
			String attributeValue = parser.getText();
			ques_set.setSolution(attributeValue);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the text event right after the tag as a single hint on the set.
	 */
	public void handleHintStartTag(XmlPullParser parser, QuestionSet ques_set) {
		try {
			parser.next();
			String attributeValue = parser.getText();
			ques_set.setHint(attributeValue);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the raw value; handleOptionStartTag later takes option ids from the set's options
	 * array.
	 */
	public void handleOptionsStart(XmlPullParser parser, QuestionSet ques_set) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase("value")) {
				String attributeValue = parser.getAttributeValue(i);
				if (attributeValue.contains("<math")){
					ques_set.setIsMathMl(true);
				}
				ques_set.setOptions(
						attributeValue);
			}
		}

	}

	/**
	 * Caches the QuestionData's MTF pair list so that lhs/rhs handlers add straight to it. The
	 * final next() consumes the event after <question>, so the loop does not dispatch it.
	 */
	public QuestionData handleQuestionStartTag(XmlPullParser parser,
			QuestionSet ques_set) throws XmlPullParserException, IOException {
		QuestionData quesData = ques_set.getQuestionData();	
		mtfDataPairs = quesData.getMTFOptionsPairs();
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attributeName = parser.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("type")) {
				quesData.set_question_type(parser.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("file")) {
				quesData.setQuestionFile(parser.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("replay")) {
				quesData.setQuestionReplay(parser.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("value")){
				quesData.setQuestionValue(parser.getAttributeValue(i));
			}			
		}
		parser.next();
		ques_set.setQuestionData(quesData);
		return quesData;
	}

	/**
	 * Builds explanation data from the attributes plus the text event that follows the tag, then
	 * replaces any earlier explanation on the set.
	 */
	public void handleCommentStartTag(XmlPullParser parser,
			QuestionSet ques_set) {
		ExplanationData explData = new ExplanationData();
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attributeName = parser.getAttributeName(i);
			if (attributeName.equalsIgnoreCase("type")) {
				explData.setExplanationType(parser.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("file")) {
				explData.setExplanationFile(parser.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("replay")) {
				explData.setExplanationReplay(parser.getAttributeValue(i));
			} else if (attributeName.equalsIgnoreCase("value")) {
				explData.setExplanationValue(parser.getAttributeValue(i));
			}
		}
		try {
			parser.next();
			explData.setExplanationData(parser.getText());

		} catch (Exception e) {
			e.printStackTrace();
		}
		ques_set.setExplanationData(explData);
	}

	/**
	 * Queues one row. extras1 carries the question format type, and last_modified is the current
	 * time in milliseconds.
	 */
	public void storeDataInContentValues(int question_no, String status,
			String uri, String skills, int difficulty, float score,
			String extras1, String answer, String uid) {
		ContentValues values = new ContentValues();
		values.put("question_no", question_no);
		values.put("status", status);
		values.put("uri", uri);
		values.put("skills", skills);		

		values.put("difficulty", difficulty);
		values.put("score", score);
		values.put("extras1", extras1);
		values.put("last_modified", System.currentTimeMillis());
		values.put("answer", answer);
		values.put("uid", uid);
		bulkValues.add(values);
	}

	/**
	 * Queries rows whose uri equals contentId. No rows means true. Any exception, including a null
	 * activity or cursor, gives false, so nothing is inserted.
	 */
	public boolean checkIfInsertRequired() {
		String[] projection = { "uri" };
		boolean insertRequired = true;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(
					QuestionEntry.CONTENT_URI, projection,
					"uri=?",
					new String[] { contentId }, "question_no ASC");
			cursor.moveToFirst();
			if (cursor.getCount() < 1) {
				insertRequired = true;
			} else {
				insertRequired = false;
			}
		}
		catch (SQLException s)
		{
			s.printStackTrace();
			insertRequired = false ;
		}
		catch (Exception sqle) {
			sqle.printStackTrace();
			insertRequired = false ;
		} finally {
			if(cursor!=null) {
				cursor.close();
			}			
		}
		return insertRequired;
	}

	/**
	 * Copies the queued rows into an array and inserts them with a single bulkInsert call.
	 */
	public void WriteToDBinBulk() {
		ContentValues[] bulkValuesArray = new ContentValues[bulkValues.size()];
		int i = 0;
		for (ContentValues eachContentValue : bulkValues) {
			bulkValuesArray[i] = eachContentValue;
			i++;
		}
		activity.getContentResolver().bulkInsert(QuestionEntry.CONTENT_URI,
				bulkValuesArray);
	}

	public String filepath() {
		return this.filePath;
	}

	@Override
	public String getContentId() {
		return this.contentId;
	}

	@Override
	public String getBookId() {
		return this.bookId;
	}

	/**
	 * Drops the last path segment and joins the rest with trailing slashes.
	 * "/sdcard/books/t1/paper.xml" gives "sdcard/books/t1/"; the leading slash is lost because
	 * StringTokenizer skips empty tokens.
	 */
	@Override
	public String getRelativePath() throws NullPointerException {
		StringTokenizer str = new StringTokenizer(this.filePath, "/");
		int count = str.countTokens();
		String path = new String();
		String temp = new String();
		for (int i = 0; i < count - 1; i++) {
			temp = str.nextToken();
			path += temp + "/";
		}
		this.relativePath = path;
		return this.relativePath;
	}

	@Override
	public String getRequisites() {
		return this.examRequisites;
	}
	@Override
	public String getGuidelines() {
		return this.examGuidelines;
	}
	@Override
	public int getLevel() {
		return this.examLevel;
	}

	@Override
	public int getTotalQuestions() {
		return this.questionSets.size();
	}

	@Override
	public int getTime() {
		// A nonzero exam time is returned as is, including -2 when no time tag was read. Zero
		// returns the per-question sum, for example 75 for times 30 and 45.
		return (examTime != 0) ? this.examTime : this.sumOfQuestionTimes;
	}
	
	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public ArrayList<QuestionSet> getQuestionSets() {
		return this.questionSets;
	}

	@Override
	public String getExamType() {
		Log.d("getExamType", examType);
		return examType;
	}

	@Override
	public String inferExamType() {
		// With no requisites and no guidelines the paper is a quiz. Otherwise a positive exam time
		// makes it an institute test. Guidelines with examTime -2 make it a practice test.
		if (examRequisites.isEmpty() && examGuidelines.isEmpty())			
			return "assessment-quiz";			
		else if (examTime>0)			
			return "assessment-insti-tests";			
		
		return "assessment-practice-tests";
	}

	@Override
	public void setExamType(String examType) {
		this.examType = examType;
	}

	@Override
	public String getLevelAsString() {
		String levelAsCharacter;
		switch (examLevel) {
		case 1:
			levelAsCharacter = "Easy";
			break;

		case 2:
			levelAsCharacter = "Medium";
			break;

		case 3:
			levelAsCharacter = "Hard";
			break;

		case 4:
			levelAsCharacter = "Very Hard";
			break;

		// Level 0 and levels above 4 also map to "Easy".
		default:
			levelAsCharacter = "Easy";
			break;
		}
		return levelAsCharacter;
	}

	@Override
	public boolean getIsPausedAllowed() {
		return isPausedAllowed;
	}

	@Override
	public ArrayList<String> getAnswerList() {
		return this.answerList;
	}

	@Override
	public ArrayList<Float> getScoreList() {
		return this.scoreList;
	}

	@Override
	public Boolean isShuffleRequired() {
		return false;
	}

	@Override
	public float getHoursToShowAnswer() {
		return this.showAnswersAfter;
	}

	@Override
	public float getHoursToShowScores() {
		return this.showScoreAfter;
	}

	@Override
	public Boolean shouldScoresBeShown() {
		return true;
	}

	@Override
	public Boolean shouldAllowPause() {
		return false;
	}
	
	@Override
	public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
		return questionSetsHashMap;
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionSetsOF() {
		return null;
	}

	@Override
	public String getTestPassword() {
		return this.testPassword;
	}

	@Override
	public boolean getIsMultiAnswer() {
		return this.multi_answer;
	}

	@Override
	public void close() {
		// The reader field is cleared after closing; the stream field keeps its reference.
		if(mFileReader!=null) {
			try {
				this.mFileReader.close();
				mFileReader = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(altelinInputStream!=null) {
			try {
				this.altelinInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These members return fixed values that do not depend on the parsed paper.
	 */
	@Override
	public String getExamId() {
		return null;
	}

	@Override
	public boolean getIsRedirect() {
		return false;
	}

	@Override
	public String getPdfSourceFile() {
		return null;
	}

	@Override
	public String getPublisherId() {
		return "";
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionData() {
		return null;
	}

	@Override
	public ArrayList<Section> getSectionList() {
		return null;
	}

	@Override
	public long getTestEndTime() {
		return 0;
	}

	@Override
	public String getTestPaperId() {
		return "";
	}

	@Override
	public long getTestStartTime() {
		return 0;
	}

	@Override
	public String getVersionNumber() {
		return "1.0";
	}

	@Override
	public ArrayList<IQuestionSet> populateDataFromAnXMLOF() {
		return null;
	}

}

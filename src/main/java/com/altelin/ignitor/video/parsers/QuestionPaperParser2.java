/*
 * Reads a test paper from an XML document with a pull parser, turning each question_set element
 * into a QuestionSet, grouping sets into Sections, and recording paper-wide settings such as
 * shuffling, pause, the hours before solutions or scores are shown, and start and end times.
 * populateDataFromAnXML walks the events once and sends each start tag, by name, to a handler;
 * many handlers forward straight to QuestionPaperParser1, while options, fill-in-the-blank
 * answers, auto-correct, sections and paper settings are handled here. Per-question state (correct
 * option ids, option tags, blank answers and their counters) builds up in fields across tags and
 * is flushed when the question_set end tag arrives, which appends to answerList and questionSets
 * and resets that state. At the testpaper end tag the collected rows are written in bulk. The
 * getters expose the parsed results, so they hold real values only after populateDataFromAnXML has
 * run.
 */
package com.altelin.ignitor.video.parsers;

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

public class QuestionPaperParser2 extends QuestionPaperParser1 implements IQuestionPaperParser {

    /**
     * Taken from the testpaper tag's id attribute; stays an empty string when that attribute is
     * absent.
     */
    private String testPaperId;
    /**
     * Taken from the testpaper tag's publish_id attribute; stays an empty string when absent.
     */
    private String publisherId;


    /**
     * Set by the shufflequestions tag: a value of "0" turns it off and any other value turns it
     * on.
     */
    private boolean shouldShuffleOrder ;  // random order of questions
    /**
     * Hours parsed from show_solutions_after; stays 0 when the tag is absent and falls back to 0
     * when its value cannot be parsed.
     */
    private float showAnswersAfter;



    /**
     * Hours parsed from show_score_after, with the same 0 default and fallback as
     * showAnswersAfter.
     */
    private float showScoreAfter;
    /**
     * Parsed with Boolean.parseBoolean, so any value other than "true" in any case gives false;
     * stays true when no show_scores tag appears.
     */
    private boolean showScores;
    /**
     * Copied from the inherited isPausedAllowed whenever a pause tag carries a value attribute.
     */
    private boolean allowPause;
    /**
     * Parsed as a long from start_time; 0 means the tag was not given. A non-numeric value throws
     * NumberFormatException, which populateDataFromAnXML does not catch.
     */
    private long testStartTime;
    private long testEndTime;


    /**
     * Comma-joined ids of options marked answer="true" in the current question set, each followed
     * by a comma. For example, correct options 2 and 4 give "2,4,", which handleOptionString trims
     * to "2,4" and then clears.
     */
    private String optionString;


    /**
     * Completed sets keyed by their id attribute. Sets without a readable id all get key -1, so
     * each one replaces the previous entry under that key.
     */
    private HashMap<Integer,QuestionSet> questionSetsHashMap;

    /**
     * Id of the question set being parsed, as read by parseForUID; -1 when the id is missing.
     */
    private int questionId;



    /**
     * Closed sections, each covering the questionSets indices from its start index up to, but not
     * including, its end index.
     */
    private ArrayList<Section> sectionList;

    /**
     * Blank answers of the current options_fib group, keyed "0", "1", and so on by counter1;
     * replaced by a new object when the next group starts.
     */
    private JSONObject tempJSONObj;


    /**
     * counter is the index of the current options_fib group within the question set and counter1
     * the index of the last option_blank in that group; -1 means none has been seen yet.
     */
    private int counter,counter1;

    /**
     * ignore_case of the latest options_fib group. It is not reset between groups, so a group
     * without the attribute inherits the previous group's value.
     */
    private boolean ignoreCase;

    /**
     * This class assigns it only in the constructor, so getIsRedirect returns false here.
     */
    private boolean isRedirect;

    /**
     * Paper-wide flag from the auto_correct tag: value 0 clears it, 1 sets it, and any other
     * number leaves it unchanged. A later tag overwrites an earlier one.
     */
    private boolean auto_correct;


    /**
     * Comma-joined tag attributes of the current set's options. It is reset when each question_set
     * starts and stored on the set at its end only when non-empty.
     */
    private String optionTags;


    /**
     * Comes from the multi_answer attribute of the most recent question_set and is reset to true
     * for every set, so getIsMultiAnswer reports the last set parsed.
     */
    private boolean multi_answer;



    public QuestionPaperParser2(Activity act, File filePath,String contentId, String bookID) {
        super(act,filePath,contentId,bookID);
        this.activity = act;


        this.testPaperId = "";
        this.publisherId = "";

        this.shouldShuffleOrder = false;  // random order of questions
        this.showAnswersAfter = 0;

        this.showScoreAfter = 0;

        this.showScores = true;
        this.allowPause = false;

        this.testStartTime =0;
        this.testEndTime = 0;


        this.optionString ="";


        this.questionSetsHashMap = new HashMap<Integer,QuestionSet>();

        this.sectionList = new ArrayList<Section>();

        this.tempJSONObj = new JSONObject();

        // Starting both at -1 makes the first options_fib move counter to 0 and the first
        // option_blank in a group move counter1 to 0.
        counter=counter1=-1;

        this.ignoreCase = false;

        this.isRedirect = false;

        this.auto_correct = false;

        this.optionTags = new String();

        this.multi_answer = true;

    }



    /**
     * this is big function to handle all events
     * */
    @Override
    public  ArrayList<QuestionSet> populateDataFromAnXML() {
        // The walk starts from the parser's current event. Any XML or IO error is printed and ends
        // the loop, so the method returns only the sets completed before the error.
        int eventType = 0;
        QuestionSet questionSetObj = null;
        QuestionData qdata = null;
        OptionData optionData;
        Section sectionData = null;

        try {
            eventType = parser.getEventType();
            // A fresh list on every call. The testpaper end tag hands the rows gathered here to
            // WriteToDBinBulk.
            bulkValues = new ArrayList<>();
            // The flag is only ever set here, never cleared, so a true value from an earlier state
            // is kept.
            if(checkIfInsertRequired()){
                insertRequired = true;
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // A new object is built on every event, but the option handlers in this class work
                // on the last entry of qdata's option list rather than on this object.
                optionData = new OptionData();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        String strName = parser.getName();

                        if (strName.equalsIgnoreCase("guidelines")) {
                            handleStartTags(parser);
                        }
                        else if(strName.equalsIgnoreCase("time")){
                            // The time tag is paper-wide when examTime is below -1. It is
                            // per-question only inside a set and when examTime is exactly 0. Any
                            // other value, for example -1 or 30, means the tag is ignored.
                            if(examTime <-1)
                                handleStartTags(parser);
                            else if(questionSetObj!=null && examTime == 0)
                                handleQuestionTime(questionSetObj,parser);
                        }
                        else if (strName.equalsIgnoreCase("requisites")) {
                            handleStartTags(parser);
                        }
                        else if (strName.equalsIgnoreCase("level")) {
                            handleStartTags(parser);
                        }
                        else if (strName.equalsIgnoreCase("testpaper")) {
                            handlerTestPaperStartTag(parser);
                        }

                        else if (strName.equalsIgnoreCase("shufflequestions")) {
                            handleShufflequestionsStartTag(parser);
                        }
                        else if (strName.equalsIgnoreCase("show_solutions_after")) {
                            // show_solutions_after and show_score_after share one handler, which
                            // tells them apart by reading the tag name again.
                            handleShowAnswersAfterStartTag(parser);
                        }

                        else if (strName.equalsIgnoreCase("show_score_after")) {
                            handleShowAnswersAfterStartTag(parser);
                        }
                        else if (strName.equalsIgnoreCase("show_scores")) {
                            handleShowAnswersStartTag(parser);
                        }
                        else if (strName.equalsIgnoreCase("pause")) {
                            handleAllowPauseStartTag(parser);
                        }
                        else if (strName.equalsIgnoreCase("start_time")) {
                            handleStartTimeStartTag(parser);
                        }
                        else if (strName.equalsIgnoreCase("end_time")) {
                            handleEndTimeStartTag(parser);
                        }
                        else if (strName.equalsIgnoreCase("test_type")) {
                            handleStartTags(parser);
                        }
                        else if (strName.equalsIgnoreCase("section")) {
                            // The returned section replaces any open one. A section reaches
                            // sectionList only at its end tag, so an unclosed section is dropped.
                            sectionData = handleSectionTag(sectionData,parser);
                        }

                        else if (strName.equalsIgnoreCase("question_set")) {
                            questionSetObj = new QuestionSet();

                            // parseForUID reads the same first attribute both times, so the set's
                            // UID and questionId always match.
                            questionSetObj.setUID(parseForUID(parser));

                            questionId = parseForUID(parser);

                            handleQuestionSetProperties(parser,questionSetObj);

                            // Per-set state shared with the base parser is reset here so that
                            // steps, hints, answers and pairs from the previous set do not carry
                            // over.
                            sequenceStepsData = new SequenceSteps_FIB_Data();
                            questionTime=-2;
                            hintList = new ArrayList<String>();
                            answerArrayJSON = new JSONArray();
                            mtfData = null;
                            optionTags = "";
                        }

                        else if (strName.equalsIgnoreCase("question")) {
                            qdata = handleQuestionStartTag(parser,questionSetObj);
                        }

                        else if (strName.equalsIgnoreCase("question_text")) {
                            handleQuestionDataText(parser, questionSetObj, qdata);
                        }

                        else if (strName.equalsIgnoreCase("options")) {
                            handleOptionsStart(parser, questionSetObj);
                        }

                        else if (strName.equalsIgnoreCase("option")) {
                            handleOptionStartTag(parser, questionSetObj, qdata, optionData);
                        }

                        else if (strName.equalsIgnoreCase("options_fib") || strName.equalsIgnoreCase("option_blank")) {
                            handleOptionsFIB(parser,qdata);
                        }

                        else if (strName.equalsIgnoreCase("comment")) {
                            handleCommentStartTag(parser, questionSetObj);
                        }

                        else if(strName.equalsIgnoreCase("score")){
                            handleScore(parser, questionSetObj);
                        }


                        else if (strName.equalsIgnoreCase("negativescore")) {
                            handleNegativeScore(parser, questionSetObj);
                        }


                        else if (strName.equalsIgnoreCase("option_text")) {
                            handleOptionText(parser, questionSetObj, qdata, optionData);
                        }

                        else if (strName.equalsIgnoreCase("feedback")) {
                            handleOptionFeedback(parser, questionSetObj, qdata, optionData);
                        }
                        else if (strName.equalsIgnoreCase("qtype")) {
                            // The handler returns the set object, so the local reference is
                            // refreshed from its result.
                            questionSetObj = handleQuestionFormatType(parser, questionSetObj, qdata);
                        }

                        else if (strName.equalsIgnoreCase("difficulty")) {
                            questionSetObj = handleQuestionDifficultyLevel(parser, questionSetObj);
                        }


                        else if (strName.matches("[a-z]*_skill")) {

                            handleQuestionSkill(parser);
                        }
                        else if (strName.equalsIgnoreCase("lhs")) {
                            handleMTFPairs(parser, qdata);
                        }
                        else if (strName.equalsIgnoreCase("rhs")) {
                            handleMTFPairs(parser, qdata);
                        }
                        else if (strName.matches("hint[0-9]")) {
                            handleQuestionHints(parser);
                        }
                        else if (strName.equalsIgnoreCase("teacher_comment")){
                            handleQuestionTeacherComment(parser, questionSetObj);
                        }

                        else if (strName.equalsIgnoreCase("step")) {
                            handleStepsSequence(parser, qdata);
                        }

                        else if(strName.equalsIgnoreCase("auto_correct")){
                            handleAutoCorrect(parser,questionSetObj);

                        }

                        else if(strName.equalsIgnoreCase("mtf_pair")) {

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        strName = parser.getName();

                        if(strName.equalsIgnoreCase("question_set")) {


                            // This must run first. It appends this set's answer to answerList, and
                            // the MTF, DAD and SS branches below then overwrite that same last
                            // entry with the answer JSON.
                            handleOptionString(questionSetObj);
                            if(!optionTags.isEmpty()){
                                questionSetObj.setOptions(optionTags);
                            }

                            String strQuestionFormat = questionSetObj.getQuestionFormatType();

                            // A pending mtfData pair is appended before the pairs are attached.
                            // This runs only when mtfDataPairs exists, and it also makes the answer
                            // JSON the set's answerList entry.
                            if ((strQuestionFormat.equalsIgnoreCase("MTF") || strQuestionFormat.equalsIgnoreCase("DAD")) && mtfDataPairs != null) {
                                if(mtfData!=null)
                                    mtfDataPairs.add(mtfData);
                                qdata.setMTFOptionsPairs(mtfDataPairs);
                                answerList.set(answerList.size() - 1, answerArrayJSON.toString());
                            }
                            // For a sequence question, the answer JSON replaces the comma-joined
                            // answer just added, and the collected steps are attached to the
                            // question.
                            if(strQuestionFormat.equalsIgnoreCase("SS") && sequenceStepsData != null) {

                                answerList.set(answerList.size() - 1, answerArrayJSON.toString());
                                qdata.setSequenceStepsObj(sequenceStepsData);
                            }
                            JSONObject tempObj = new JSONObject();
                            // The last options_fib group has no following options_fib to flush it,
                            // so it is stored here. Both counters are then reset for the next set.
                            if (strQuestionFormat.equalsIgnoreCase("FIB")){

                                if(counter>=0)
                                {
                                    sequenceStepsData.putStepIntoHashMap(counter, tempJSONObj.toString());
                                    sequenceStepsData.putIfIgnoreCase(counter, ignoreCase);
                                }

                                qdata.setSequenceStepsObj(sequenceStepsData);

                                counter = counter1 = -1;


                                // The step map is copied into tempObj under keys "0" up to size-1,
                                // but tempObj is only logged. For example, two groups give keys
                                // "0" and "1", each holding that group's JSON string of blanks.
                                HashMap <Integer, String> hashMap = sequenceStepsData.getStepsFromHashMap();

                                int hashSize = hashMap.size();

                                for (int hashIndex=0; hashIndex<hashSize ; hashIndex++) {
                                    try {
                                        tempObj.put(hashIndex + "", hashMap.get(hashIndex));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                Log.d("tempObj", tempObj.toString() );
                            }

                            // Hints go to the last question parsed in this set.
                            qdata.setHintList(hintList);

                            // The set takes the current skills array, and a new array replaces it
                            // so the next set starts with no skills.
                            questionSetObj.setSkills(jsnSkillsArray);
                            jsnSkillsArray = new JSONArray();


                            // questionSetObj is nulled afterwards, so tags that appear between
                            // sets see no current set.
                            questionSets.add(questionSetObj);
                            getQuestionSetsHashMap().put(questionId, questionSetObj);
                            q_no += 1;
                            questionSetObj = null;

                        }
                        if(strName.equalsIgnoreCase("section")) {
                            // The end index is the count of sets so far, which makes it exclusive.
                            // For example, a section opened when 3 sets existed and holding 2 sets
                            // spans indices 3 up to 5.
                            sectionData.setSectionEndIndex(questionSets.size());
                            sectionList.add(sectionData);
                            sectionData = null;
                        }
                        if(strName.equalsIgnoreCase("testpaper")) {
                            try{
                                // The bulk write happens once, at the paper's end tag. Any
                                // exception is printed, and parsing goes on to return the sets.
                                WriteToDBinBulk();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // Handlers that call parser.next() themselves have already consumed the text
                // event, so this call moves past the element's end.
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return questionSets;
    }

    /**
     * multi_answer is reset to true for every set. Only "true" or "false", in any case, change it;
     * any other value keeps true.
     */
    private void handleQuestionSetProperties(XmlPullParser parser, QuestionSet questionSetObj) {
        int attCount = parser.getAttributeCount();
        multi_answer = true;    //  Multiple answers is the default
        if(attCount > 0) {
            for (int i = 0; i < attCount; i++) {
                String attName = parser.getAttributeName(i);
                if(attName.equalsIgnoreCase("multi_answer")){
                    String answerTypeString = parser.getAttributeValue(i);
                    if(answerTypeString.equalsIgnoreCase("false")){
                        multi_answer = false;
                    } else if(answerTypeString.equalsIgnoreCase("true")){
                        multi_answer = true;
                    }
                }
            }
        }

    }

    /**
     * Only the first attribute is read. A non-integer value throws NumberFormatException, which
     * populateDataFromAnXML does not catch.
     */
    private void handleAutoCorrect(XmlPullParser parser, QuestionSet questionSetObj) {

        int attCount = parser.getAttributeCount();
        if(attCount > 0) {
            String attName = parser.getAttributeName(0);
            if(attName.equalsIgnoreCase("value")) {
                int settingAutoCorrect = Integer.parseInt(parser.getAttributeValue(0));
                if(settingAutoCorrect==0) {
                    auto_correct = false;
                }
                else if(settingAutoCorrect==1) {
                    auto_correct = true;
                }
            }
        }
    }

    public boolean getIfAutoCorrect() {
        return auto_correct;
    }

    /**
     * The passed-in section is replaced by a new one. Its start index is the number of sets
     * completed so far, so with 3 sets parsed the section starts at index 3.
     */
    private Section handleSectionTag(Section section,XmlPullParser parser) {

        section = new Section();
        section.setSectionStartIndex(questionSets.size());

        int attCount = parser.getAttributeCount();
        if(attCount > 0) {
            String attName = parser.getAttributeName(0);
            // The name comes from the first attribute only, and it is accepted under either the
            // name "name" or the name "value".
            if(attName.equalsIgnoreCase("name") || attName.equalsIgnoreCase("value")) {
                section.set_section_name(parser.getAttributeValue(0));
            }
        }
        return section;
    }



    @Override  public boolean getIsRedirect(){
        return isRedirect;
    }


    /**
     * answerList gains exactly one entry per question set, empty when no option was marked as an
     * answer, so its positions stay aligned with questionSets.
     */
    private void handleOptionString(QuestionSet questionSetObj) {


        int optionLength = optionString.length();
        if(optionLength >0) {
            // Drops the final character, which is the trailing comma: "1,3," becomes "1,3".
            optionString = optionString.substring(0, optionLength - 1); // to trim trailing ","
            questionSetObj.setAnswer(optionString);
            answerList.add(optionString);
            optionString = "";
        }else{
            answerList.add("");
        }
    }


    /**
     * The id must be the first attribute; anywhere else, or missing, gives -1. A non-numeric id
     * throws NumberFormatException.
     */
    private int parseForUID(XmlPullParser parser) {
        int attCount = parser.getAttributeCount();
        if(attCount > 0) {
            String attName = parser.getAttributeName(0);
            if(attName.equalsIgnoreCase("id")){
                return Integer.parseInt(parser.getAttributeValue(0));
            }else
                return -1;
        }
        return -1;
    }

    @Override
    public String getPublisherId() {
        return publisherId;
    }

    private void handleEndTimeStartTag(XmlPullParser parser) {
        // Only the first attribute is examined, so the value must come first or the tag is
        // ignored.
        if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("value")) {
            testEndTime = Long.parseLong(parser.getAttributeValue(0));
        }
    }

    private void handleStartTimeStartTag(XmlPullParser parser) {
        if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("value")) {
            testStartTime = Long.parseLong(parser.getAttributeValue(0));
        }
    }

    private void handleAllowPauseStartTag(XmlPullParser parser) {
        if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("value")) {
            // Exactly "1" enables pausing; any other value disables it.
            if(parser.getAttributeValue(0).equalsIgnoreCase("1")) {
                isPausedAllowed = true;
            } else {
                isPausedAllowed = false;
            }
            allowPause = isPausedAllowed;
        }
    }

    private void handleShowAnswersStartTag(XmlPullParser parser) {
        if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("value")) {
            showScores = Boolean.parseBoolean(parser.getAttributeValue(0));
        }
    }

    // handles both "show_solutions_after" and "show_score_after", distinguished by tag name
    private void handleShowAnswersAfterStartTag(XmlPullParser parser) {
        // A missing first value attribute or a non-numeric value makes the parse throw, and the
        // matching field falls back to 0.0.
        if(parser.getAttributeCount() > 0) {
            String attName = parser.getAttributeName(0);
            String hoursString = new String();
            if(attName.equalsIgnoreCase("value")) {
                hoursString = parser.getAttributeValue(0);
            }
            try {
                // Here the tag name is compared case-sensitively, unlike in the dispatcher. A tag
                // written "Show_Solutions_After" reaches this handler but sets neither field.
                if(parser.getName().equals("show_solutions_after")) {
                    showAnswersAfter = Float.parseFloat(hoursString);
                }
            } catch (Exception e) {
                showAnswersAfter = 0.0F;
                e.printStackTrace();
            }
            try {
                if(parser.getName().equals("show_score_after")) {
                    showScoreAfter = Float.parseFloat(hoursString);
                }
            } catch (Exception e) {
                showScoreAfter = 0.0F;
                e.printStackTrace();
            }
        }
    }

    private void handleShufflequestionsStartTag(XmlPullParser parser) {
        if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("value")) {
            // Only "0" disables shuffling; any other value, empty included, enables it.
            if(parser.getAttributeValue(0).equalsIgnoreCase("0")) {
                shouldShuffleOrder = false;
            } else {
                shouldShuffleOrder = true;
            }
        }
    }

    private void handlerTestPaperStartTag(XmlPullParser parser) {
        int attCount = parser.getAttributeCount();
        // Every attribute is scanned, so id and publish_id may appear in any order, unlike the
        // single-attribute handlers.
        for (int i = 0; i < attCount; i++) {
            String attName = parser.getAttributeName(i);
            if(attName.equalsIgnoreCase("id")) {
                testPaperId = parser.getAttributeValue(i);
            } else if(attName.equalsIgnoreCase("publish_id")) {
                publisherId = parser.getAttributeValue(i);
            }
        }
    }

    @Override
    public void handleQuestionTime(QuestionSet questionSetObj, XmlPullParser parser) {
        super.handleQuestionTime(questionSetObj, parser);
    }

    @Override
    public void handleStepsSequence(XmlPullParser parser, QuestionData qdata) {
        super.handleStepsSequence(parser, qdata);
    }

    @Override
    public void handleMTFPairs(XmlPullParser parser, QuestionData qdata) {
        super.handleMTFPairs(parser, qdata);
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
    public void handleQuestionTeacherComment(XmlPullParser parser, QuestionSet questionSetObj) {
        super.handleQuestionTeacherComment(parser, questionSetObj);
    }

    @Override
    public void handleQuestionSkill(XmlPullParser parser) {
        super.handleQuestionSkill(parser);
    }

    @Override
    public QuestionSet handleQuestionDifficultyLevel(XmlPullParser parser, QuestionSet questionSetObj) {
        return super.handleQuestionDifficultyLevel(parser, questionSetObj);
    }

    @Override
    public QuestionSet handleQuestionFormatType(XmlPullParser parser, QuestionSet questionSetObj, QuestionData qdata) {
        return super.handleQuestionFormatType(parser, questionSetObj, qdata);
    }

    @Override
    public void handleQuestionDataText(XmlPullParser parser, QuestionSet questionSetObj, QuestionData qdata) {
        super.handleQuestionDataText(parser, questionSetObj, qdata);
    }

    @Override
    public void handleOptionText(XmlPullParser parser, QuestionSet questionSetObj, QuestionData qdata, OptionData optionData)
            throws XmlPullParserException, IOException {
        // Moves to the option's text event. The main loop's own next() then steps past the end
        // tag.
        parser.next();
        String optionText;
        try {
            // getText returns null when the element is empty, because the event is then an end
            // tag; the null is turned into "" below.
            optionText = parser.getText();
        } catch (Exception e) {
            e.printStackTrace();
            optionText = "";
        }
        try {
            String text = optionText == null ? "" : optionText;
            // The text goes to the option most recently added by handleOptionStartTag. With no
            // option yet, or no current question, the lookup throws, and the exception is caught
            // and printed.
            int lastIndex = qdata.getOptionList().size() - 1;
            ((OptionData) qdata.getOptionList().get(lastIndex)).setOptionData(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOptionFeedback(XmlPullParser parser, QuestionSet questionSetObj, QuestionData qdata, OptionData optionData)
            throws XmlPullParserException, IOException {
        parser.next();
        // The text is stored as getText returns it, which is null for an empty feedback element.
        String feedbackText = parser.getText();
        try {
            int lastIndex = qdata.getOptionList().size() - 1;
            ((OptionData) qdata.getOptionList().get(lastIndex)).setOptionFeedback(feedbackText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleScore(XmlPullParser parser, QuestionSet questionSetObj) {
        super.handleScore(parser, questionSetObj);
    }

    public void handleOptionStartTag(XmlPullParser parser, QuestionSet questionSetObj, QuestionData qdata, OptionData optionData) throws XmlPullParserException, IOException {


        // Attributes may appear in any order; answer is read with Boolean.parseBoolean, so only
        // "true" in any case marks an answer.
        int attCount= parser.getAttributeCount();
        boolean isAnswer = false;
        String idString = null;
        String option_tag = null ;
        for (int i = 0; i < attCount; i++) {
            String attName = parser.getAttributeName(i);
            if (attName.equalsIgnoreCase("answer")) {
                isAnswer = Boolean.parseBoolean(parser.getAttributeValue(i));

            } else if (attName.equalsIgnoreCase("id")) {
                idString = parser.getAttributeValue(i);
            }

            else if(attName.equalsIgnoreCase("tag")){
                option_tag = parser.getAttributeValue(i);
            }

        }
        if (isAnswer == true) {
            this.optionString += (idString + ",") ;
        }

        //preparing option_tags

        if (option_tag != null)
            optionTags += (option_tag + ",");


        //Create an option object, assign values to it
        // and add the option in option list of question object.
        OptionData option = new OptionData();
        option.setOptionId(idString);
        option.setOptionTag(option_tag);

        // qdata is the question from the latest question tag. The text and feedback handlers later
        // fill in this last entry.
        qdata.getOptionList().add(option);

    }





    private void handleOptionsFIB(XmlPullParser parser, QuestionData qdata) {


        Log.d("handleOptionsFIB","handleOptionsFIB");

        // A new options_fib group first stores the previous group under its own index, then
        // advances counter and restarts blank numbering.
        if(parser.getName().equalsIgnoreCase("options_fib")) {
            if(counter>=0)
            {
                sequenceStepsData.putStepIntoHashMap(counter, tempJSONObj.toString());
                sequenceStepsData.putIfIgnoreCase(counter, ignoreCase);
            }
            counter += 1;
            counter1 = -1;

            // ignore_case is read only from the first attribute. A value of 1 means true and other
            // integers mean false, while an absent or empty value keeps the previous setting.
            if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("ignore_case")) {
                String ignoreCaseString = parser.getAttributeValue(0);
                if(!ignoreCaseString.isEmpty()) {
                    int ignoreCaseInt = Integer.parseInt(ignoreCaseString);  // 1 means true.
                    ignoreCase = (ignoreCaseInt == 1) ? true : false;
                }
            }
            tempJSONObj = new JSONObject();

        }

        else if(parser.getName().equalsIgnoreCase("option_blank")) {
            int ignoreCase1 = 0;
            if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("ignore_case")) {
                String ignoreCaseString1 = parser.getAttributeValue(0);
                if(!ignoreCaseString1.isEmpty())
                    ignoreCase1 = Integer.parseInt(ignoreCaseString1);  // 1 means true.
            }

            try {
                // Moves onto the blank's text. Failures are printed, and getText then reads
                // whatever event is current.
                parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // counter1 is advanced before storing, so the first blank of a group gets key "0". For
            // example, blanks cat and dog produce {"0":"cat","1":"dog"}.
            counter1+=1;


            String tempAnswerString = parser.getText();
            try {
                tempJSONObj.put(counter1+"",tempAnswerString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void handleOptionsStart(XmlPullParser parser, QuestionSet questionSetObj) {
        super.handleOptionsStart(parser, questionSetObj);
    }

    @Override
    public QuestionData handleQuestionStartTag(XmlPullParser parser, QuestionSet questionSetObj) throws XmlPullParserException,
            IOException {
        return super.handleQuestionStartTag(parser, questionSetObj);
    }

    @Override
    public void handleCommentStartTag(XmlPullParser parser, QuestionSet questionSetObj) {
        super.handleCommentStartTag(parser, questionSetObj);
    }

    @Override
    public void storeDataInContentValues(int questionUID, String questionStatus, String answerJSON, String skillsJSON, int difficultyLevel, float score, String question, String format_type,
            String questionSet) {
        super.storeDataInContentValues(questionUID, questionStatus, answerJSON, skillsJSON, difficultyLevel, score, question, format_type, questionSet);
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

    @Override
    public String getBookId() {
        return super.getBookId();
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

    @Override
    public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
        // Returns the live map rather than a copy, so callers' changes show up in the parser's own
        // state.
        return questionSetsHashMap;
    }

    @Override
    public void handleNegativeScore(XmlPullParser parser, QuestionSet questionSetObj) {
        super.handleNegativeScore(parser, questionSetObj);
    }

    @Override
    public ArrayList<Section> getSectionList() {
        // Returns the live list of closed sections; it stays empty until section end tags have
        // been parsed.
        return sectionList;
    }

    @Override
    public boolean getIsMultiAnswer() {
        return multi_answer;
    }

    @Override
    public String getVersionNumber() {
        // A fixed format version reported by this parser, whatever the file contains.
        return "2.0";
    }

}

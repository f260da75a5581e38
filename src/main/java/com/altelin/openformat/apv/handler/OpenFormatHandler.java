/*
 * Runs one sitting of an answer-sheet style test over a parsed question paper, then grades it,
 * stores the result and replays a stored result for review. The constructor pulls question data
 * from the parser and seeds per-question maps keyed by 0-based index, except the flag map, which
 * uses the 1-based question number. Selections flow through updateAttemptsStore and
 * updateFlaggedQuestionsList, which also post messages to mSharedPreferencesHandler, and
 * writeAttemptedData / setCrashedState round-trip the same maps through the "CRASH_STATE"
 * preferences. submitTest scores every question, inserts a row through the content resolver and
 * broadcasts the result, while parseDatabaseAttemptedAnswers reads that row back by its
 * last-modified time so setCorrectedOptions can colour the grid.
 */
package com.altelin.openformat.apv.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.TestOnFrontService;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class OpenFormatHandler implements IOpenFormatHandler {
    /**
     * Selected option labels per 0-based question index, comma-joined in selection order; an empty
     * string means not attempted.
     */
    public HashMap<Integer, String> attemptedAnswersList;
    /**
     * Selected option ids per 0-based question index, comma-joined and kept in step with
     * attemptedAnswersList.
     */
    public HashMap<Integer, String> attemptedAnswersIdsList;
    /**
     * Per question, the epoch seconds of the latest selection as a string, or empty once every
     * selection is cleared.
     */
    public HashMap<Integer, String> attemptedsOrderList;
    /**
     * Maps each question id to "1" (right), "0" (wrong) or "2" (blank); rebuilt by submitTest and
     * saved as the stats column.
     */
    JSONObject statsObj;
    private float testScore, totalMarks, mTotalTime, percentage, showAnswersAfter,
            showScoresAfter;
    private Context mContext;
    private IQuestionPaperParser mParser;
    private String mExamType;
    private String mPdfSourceFile;
    private int mode;
    private int totalQuestions = 0;
    private ArrayList<IQuestionSet> questionSets;
    private String mDisplayName = "";
    /**
     * Keyed by the 1-based question number (index + 1) with the value "true"; a missing key means
     * not flagged.
     */
    private HashMap<Integer, String> flaggedQuestionsList;
    /**
     * Mark given to each 0-based question: 0 until submitTest or a stored result fills it, and it
     * may be negative for wrong or blank answers.
     */
    private HashMap<Integer, Float> marksList;
    private JSONObject marksString;
    private HashMap<Integer, String> reviewAttemptStatusList;
    private String mContentId;
    private String mBookId;
    private long mLastModified;
    private Integer mUserId;
    /**
     * When true, writeResultsToDatabase keeps the user id set by setUserIdFromUserLoginDialog
     * instead of reading it from DeviceUtils.
     */
    public boolean takeUserIdFromState = false;
    /**
     * Receives message 1001 for answer changes and 1002 for flag changes; it must be assigned
     * before either update method runs, since both dereference it.
     */
    public Handler mSharedPreferencesHandler;
    private int testTakenTime;
    private boolean hasTestResultSynced;
    private int toNofStudentsPublished;
    private int nofStudentsTaken;
    private int studentRank;
    private boolean isFirstAttempted;
    private IgnitorApplication applicationInstance;

    public OpenFormatHandler(Context context, IQuestionPaperParser parser,
                             String examType, String uri, String contentId, String bookId) {
        attemptedAnswersList = new HashMap<>();
        attemptedAnswersIdsList = new HashMap<>();
        attemptedsOrderList = new HashMap<>();
        questionSets = new ArrayList<>();
        flaggedQuestionsList = new HashMap<>();
        marksList = new HashMap<>();
        marksString = new JSONObject();
        reviewAttemptStatusList = new HashMap<>();
        testScore = 0f;
        totalMarks = 0f;
        mContentId = "";
        mBookId = "";
        mLastModified = 0;
        mUserId = 0;
        // The three class statistics stay -1 until a stored result's display_name JSON supplies
        // them.
        toNofStudentsPublished = -1;
        nofStudentsTaken = -1;
        studentRank = -1;
        isFirstAttempted = false;
        hasTestResultSynced = false;

        mContext = context;
        mParser = parser;
        mExamType = examType;
        mPdfSourceFile = uri;

        mode = 0;
        mContentId = contentId;
        mBookId = bookId;
        // The cast assumes the app's Application object is an IgnitorApplication; any other type
        // throws ClassCastException here.
        applicationInstance = (IgnitorApplication) mContext.getApplicationContext();
        // Must run after mParser is set, because it reads the question count and data from the
        // parser.
        initialise();
    }

    @Override
    public String getPDFSource() {
        return mPdfSourceFile;
    }

    @Override
    public void setMode(int mode1) {
        mode = mode1;
    }

    public int getMode() {
        return mode;
    }

    public String getExamType() {
        return mExamType;
    }

    public int getTotalQuestions() {
        // Refreshes the cached count that getAttemptedCount, getSubmitMessage, submitTest and
        // restoreData loop over.
        totalQuestions = mParser.getTotalQuestions();
        return totalQuestions;
    }

    /**
     * Seeds each question with a zero mark and "Not attempted" status, and sums every question's
     * score into totalMarks, e.g. scores 2, 2 and 4 give 8.
     */
    private void initialise() {
        getTotalQuestions();
        int i;
        // Assumes the parser returns at least totalQuestions entries; get(i) throws on a shorter
        // list.
        questionSets = mParser.getQuestionData();
        for (i = 0; i < totalQuestions; i++) {
            marksList.put(i, 0f);
            totalMarks += questionSets.get(i).getScore();
            reviewAttemptStatusList.put(i, "Not attempted");
        }
    }

    /**
     * Reloads the in-progress attempt from "CRASH_STATE"; missing keys become empty strings, so
     * every question gets an entry.
     */
    public void restoreData() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("CRASH_STATE",
                mContext.MODE_PRIVATE);
        if (sharedPref == null) return;

        for (int i = 0; i < totalQuestions; i++) {
            attemptedAnswersList.put(i, sharedPref.getString("QuestionAttempt_" + i, ""));
            attemptedAnswersIdsList.put(i, sharedPref.getString("QuestionAttempt_ID_" + i, ""));
            attemptedsOrderList.put(i, sharedPref.getString("QuestionAttemptOrder_" + i, ""));
            // A flag saved under 0-based key i is put back at map key i + 1 to match the 1-based
            // numbering of flaggedQuestionsList.
            if (sharedPref.contains("QuestionFlagged_" + i))
                flaggedQuestionsList.put(i+1, "true");
        }
    }

    /**
     * Only exam mode 3 loads a stored result; it returns true when the load finishes without an
     * XML or IO exception, and false otherwise.
     */
    @Override
    public  boolean prepareForExplanationsMode(){
        if(applicationInstance.getExamMode() == 3) {
            try {
                parseDatabaseAttemptedAnswers();
                return true;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public ArrayList<IQuestionSet> getQuestionData() {
        return mParser.getQuestionData();
    }

    /**
     * Adds (isCheckbox true) or removes (false) one option label and its id for a question, stores
     * the result, posts it as message 1001 and returns the number of attempted questions.
     * questionCount is not read.
     */
    public int updateAttemptsStore(boolean isCheckbox, int questionno,
                                    int questionCount, String value, String id) {

        String currAttempt = "";
        String currAttemptId = "";
        String currAttemptOrder = "";
        ArrayList<IQuestionSet> questionset;

        currAttempt = attemptedAnswersList.get(questionno);
        currAttemptId = attemptedAnswersIdsList.get(questionno);
        currAttemptOrder = attemptedsOrderList.get(questionno);

        // Data is taken fresh from the parser, not the cached questionSets, so the multi_answer
        // lookup sees the parser's current objects.
        questionset = getQuestionData();
        // Defaults to true, so a null question entry lets answers accumulate.
        boolean multi_answer = true;

        if (currAttempt == null)
            currAttempt = "";
        if (currAttemptId == null)
            currAttemptId = "";
        if (currAttemptOrder == null)
            currAttemptOrder = "";

        if (isCheckbox) {
            // Every selection stamps the current epoch seconds, even when the value was already
            // present.
            currAttemptOrder = "" + (System.currentTimeMillis() / 1000);
            // Presence is tested against the whole comma-joined items, so a value that is only a
            // substring of a stored one does not count as present.
            if (!java.util.Arrays.asList(currAttempt.split(",")).contains(value)) {
                if (questionset != null) {
                    QuestionSet2 question = (QuestionSet2) questionset.get(questionno);
                    if (question != null) {
                        multi_answer = question.multi_answer;
                    }
                }
                // For a multi-answer question the label is appended, e.g. "A,C" plus "B" gives
                // "A,C,B"; for a single-answer question the new label replaces the old one, so "A"
                // plus "B" gives "B".
                if (!currAttempt.isEmpty() && multi_answer) {
                    currAttempt += "," + value;
                } else
                    currAttempt = "" + value;

            }

            // Ids follow the same append-or-replace rule as labels, using whole-item comparison on
            // the comma-split list.
            if (!java.util.Arrays.asList(currAttemptId.split(",")).contains(id)) {

                if (questionset != null) {
                    QuestionSet2 question = (QuestionSet2) questionset.get(questionno);
                    if (question != null) {
                        multi_answer = question.multi_answer;
                    }
                }

                if (!currAttemptId.isEmpty() && multi_answer) {
                    currAttemptId += "," + id;
                } else {
                    currAttemptId = "" + id;
                }
            }
        } else {
            // A quick substring check guards the rebuild; the rebuild then drops only items equal
            // to the value, ignoring case, e.g. removing "C" from "A,C,B" leaves "A,B".
            if (currAttempt.contains(value)) {
                String commaSplit[] = currAttempt.split(",");
                int attLength = commaSplit.length;
                currAttempt = "";
                for (int i = 0; i < attLength; i++) {
                    if (!commaSplit[i].equalsIgnoreCase(value)) {
                        if (currAttempt.isEmpty()) {
                            currAttempt += commaSplit[i];
                        } else {
                            currAttempt += "," + commaSplit[i];
                        }
                    }
                }
            }

            if (currAttemptId.contains(id)) {

                String commaSplit[] = currAttemptId.split(",");
                int attLength = commaSplit.length;
                currAttemptId = "";
                for (int i = 0; i < attLength; i++) {
                    if (!commaSplit[i].equalsIgnoreCase(id)) {
                        if (currAttemptId.isEmpty()) {
                            currAttemptId += commaSplit[i];
                        } else {
                            currAttemptId += "," + commaSplit[i];
                        }
                    }
                }
            }
            // When the last label is removed, the timestamp is cleared too, so an unanswered
            // question stores an empty order.
            if (currAttempt.isEmpty()) currAttemptOrder = "";
        }

        // The maps are updated before the message is posted, so getAttemptedCount below already
        // counts this change.
        attemptedsOrderList.put(questionno,currAttemptOrder);
        attemptedAnswersList.put(questionno, currAttempt);
        attemptedAnswersIdsList.put(questionno, currAttemptId);
        Bundle datapass = new Bundle();
        datapass.putString("attempt", currAttempt);
        datapass.putString("attemptid", currAttemptId);
        datapass.putString("attemptorder", currAttemptOrder);
        datapass.putInt("row", questionno);
        // The handler gets the full new strings plus the 0-based row in a Bundle, which is enough
        // for it to persist this one question.
        Message msg = mSharedPreferencesHandler.obtainMessage(1001);
        msg.setData(datapass);
        mSharedPreferencesHandler.sendMessage(msg);
        reviewAttemptStatusList.put(questionno, "Attempted; Options selected: " +
                currAttempt);
        return getAttemptedCount();
    }

    @Override
    public HashMap<Integer, String> getReviewStatusList() {
        return reviewAttemptStatusList;
    }

    @Override
    public HashMap<Integer, String> getFlaggedQuestionsList() {
        return flaggedQuestionsList;
    }

    /**
     * Counts questions whose label string is non-empty and not exactly ","; only indexes below the
     * cached totalQuestions are checked.
     */
    public int getAttemptedCount() {
        int attemptedCount = 0;
        for (int i = 0; i < totalQuestions; i++) {
            String str = attemptedAnswersList.get(i);
            if (str != null && !str.isEmpty() && !str.equalsIgnoreCase(",")) {
                attemptedCount += 1;
            }
        }
        return attemptedCount;
    }

    /**
     * qno is 0-based; the map key is qno + 1, while the message posted as 1002 carries the 0-based
     * row.
     */
    public void updateFlaggedQuestionsList(int qno, boolean isFlagged) {
        if (isFlagged) {
            flaggedQuestionsList.put(qno + 1, "true");
        } else {
            flaggedQuestionsList.remove(qno + 1);
        }

        Bundle dataInBundle = new Bundle();
        dataInBundle.putBoolean("flag", isFlagged);
        dataInBundle.putInt("row", qno);
        Message msg = mSharedPreferencesHandler.obtainMessage(1002);
        msg.setData(dataInBundle);
        mSharedPreferencesHandler.sendMessage(msg);

    }

    public String getDisplayName() {
        mDisplayName = mParser.getDisplayName();
        return mDisplayName;
    }

    public float getTotalTime() {
        mTotalTime = mParser.getTime();
        return mTotalTime;
    }

    /**
     * Builds three newline-separated lines: flagged numbers, unattempted numbers and an attempted
     * summary, all using 1-based numbers. The middle line stays empty unless some but not all
     * questions are attempted. Example with 3 questions, question 2 blank and question 1 flagged:
     * "You have flagged question number(s) : 1", "You have not attempted question number(s) : 2",
     * "You have attempted 2/3 questions".
     */
    public String getSubmitMessage() {
        String submitStr = "";
        String notAttemptedStr = "";
        String attemptedStr;
        String marked = "";
        String attempted = "";
        String notAttempted = "";

        for (int i = 0; i < totalQuestions; i++) {
            // The trailing else binds to this outer test, because the inner if already has its own
            // else; blank or missing answers go to notAttempted and all others go to attempted.
            if ((attemptedAnswersList.get(i) == null) ||
                    ((attemptedAnswersList.get(i) != null) &&
                            attemptedAnswersList.get(i).isEmpty()))
                if (notAttempted.isEmpty()) {
                    notAttempted += (i + 1);
                } else {
                    notAttempted += "," + (i + 1);
                }
            else
            if (attempted.isEmpty()) {
                attempted += (i+1);
            } else {
                attempted += "," + (i + 1);
            }

            // Flags are looked up by the 1-based number i + 1.
            if (flaggedQuestionsList.get(i+1) != null)
                if (marked.isEmpty()) {
                    marked += (i+1);
                } else {
                    marked += "," + (i + 1);
                }
        }

        if (marked.isEmpty()) {
            submitStr = "You have no flagged questions";
        }
        else {
            submitStr = "You have flagged question number(s) : " + marked;
        }

        if (attempted.isEmpty()) {
            attemptedStr = "You have not attempted any questions";
        } else if (notAttempted.isEmpty()) {
            attemptedStr = "You have attempted all questions; You might want to " +
                    "check your answers before submitting";
        } else {
            notAttemptedStr = "You have not attempted question number(s) : " + notAttempted;
            attemptedStr = "You have attempted " + getAttemptedCount() + "/" +
                    totalQuestions + " questions";
        }
        return submitStr + "\n" + notAttemptedStr + "\n" + attemptedStr;
    }

    /**
     * Grades every question, adds the marks to testScore, derives the percentage, persists the
     * result and broadcasts it, then returns the score.
     */
    public float submitTest() {
        // Both JSON objects are rebuilt, so the saved marks and stats reflect only this grading
        // pass.
        marksString= new JSONObject();
        statsObj = new JSONObject();
        for (int i = 0; i < totalQuestions; i++) {
            String attStore = null;
            QuestionSet2 qset = (QuestionSet2) questionSets.get(i);
            attStore = attemptedAnswersList.get(i);
            if (attStore == null) attStore = "";
            String correctAnswers = qset.getAnswer();
            float questionScore = qset.getScore();
            // The penalty values are negated, so a positive penalty from the question becomes a
            // deduction.
            float questionBlankScore =
                    (float) (-1 * qset.getQuestionBlankNScore());
            float questionWrongScore =
                    (float) (-1 * qset.getQuestionWrongNScore());
            // A blank answer gets the blank mark, stat "2" and isRight -1.
            if (attStore.isEmpty()) {
                marksList.put(i, questionBlankScore);
                try {
                    statsObj.put(qset.getQuestionId() + "", "2");
                    qset.isRight = -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An exact string match is the fast path; an answer given in another order falls
                // through to the count-and-contains check below.
                if (attStore.equals(correctAnswers)) {
                    marksList.put(i, questionScore);
                    try {
                        statsObj.put(qset.getQuestionId() + "", "1");
                        qset.isRight = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String[] attSplit = attStore.split(",");
                    String[] corSplit = correctAnswers.split(",");
                    int attLen = attSplit.length;
                    int corLen = corSplit.length;

                    // A different number of items is wrong at once, e.g. "A" against the answer
                    // "A,C".
                    if (attLen != corLen) {
                        marksList.put(i, questionWrongScore);
                        try {
                            statsObj.put(qset.getQuestionId() + "", "0");
                            qset.isRight = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        int correctLen = 0;
                        // Same count: each correct item is tested as a substring of the whole
                        // attempt, so "C,A" against "A,C" finds both items and earns full marks.
                        for (int j = 0; j < corLen; j++) {
                            if (attStore.contains(corSplit[j]))
                                correctLen++;
                        }
                        if (correctLen == corLen) {
                            marksList.put(i, questionScore);
                            try {
                                statsObj.put(qset.getQuestionId() + "", "1");
                                qset.isRight = 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            marksList.put(i, questionWrongScore);
                            try {
                                statsObj.put(qset.getQuestionId() + "", "0");
                                qset.isRight = 0;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The mark is always set by the branches above; the null check guards the unboxing
            // into testScore.
            Float mark = marksList.get(i);
            if (null != mark)
                testScore += mark;
            try {
                marksString.put(i+"", mark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Float division: 6 of 8 marks gives 75.0, and a totalMarks of 0 gives NaN or Infinity
        // rather than an exception.
        percentage = (testScore / totalMarks) * 100;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("CRASH_STATE", mContext.MODE_PRIVATE);
        long startTime = 0;
        // The start time is read before writeResultsToDatabase clears "CRASH_STATE"; if it is
        // absent, 0 is stored.
        if(sharedPreferences.contains("START_TIME")){
            startTime = sharedPreferences.getLong("START_TIME",0);
        }
        writeResultsToDatabase(testScore, percentage, marksString, startTime);
        // Runs after the database write, which is where mUserId is resolved for the USER_ID extra.
        postTestResults();
        return testScore;
    }

    private void postTestResults() {
        Intent intent = new Intent();
        intent.setAction("com.schand.mystudygear.com.altelin.data.send.testresults.openformat");
        intent.putExtra("TEST_ID", mParser.getExamId());
        intent.putExtra("USER_ID", mUserId);
        // Lets the broadcast reach receivers in applications that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * Inserts one result row, stops TestOnFrontService, clears the saved in-progress state and
     * then decides whether this is the user's first result for this content and book.
     */
    void writeResultsToDatabase(float testScore, float percentage, JSONObject marks, long startTime) {
        // Truncates toward zero, so 75.9 is stored as 75.
        int percentageInt = (int) percentage;
        String attemptedIds = generateAttemptedString(attemptedAnswersIdsList);
        String attemptedOrder = generateAttemptedString(attemptedsOrderList);
        // The epoch seconds stored here become the row's last-modified value, which
        // parseDatabaseAttemptedAnswers later matches to find this row.
        mLastModified = System.currentTimeMillis() / 1000;
        showAnswersAfter = mParser.getHoursToShowAnswer();
        showScoresAfter = mParser.getHoursToShowScores();
        JSONObject paramsTime = new JSONObject();
        try {
            // The parser gives hours and the row stores seconds, e.g. 2 hours becomes 7200.
            paramsTime.put("showAnswersAfter", showAnswersAfter * 3600);
            paramsTime.put("showScoresAfter", showScoresAfter * 3600);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject offlineQuizParams = new JSONObject();
        try {
            offlineQuizParams.put("test_type", "open_format");
            offlineQuizParams.put("start_time", startTime);
            offlineQuizParams.put("test_taken_time", testTakenTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With a login-dialog id, it is replaced only when it is still 0; otherwise the id is
        // always read from DeviceUtils.
        if(takeUserIdFromState){
            if(mUserId==0) {
                mUserId = DeviceUtils.getUserID(mContext, "OpenFormatHandler");
            }

        }else{
            mUserId = DeviceUtils.getUserID(mContext, "OpenFormatHandler");
        }
        String marksForStats ="";
        if(statsObj == null){
            marksForStats ="";
        }else{
            marksForStats = statsObj.toString();
        }
        // Double.parseDouble throws NumberFormatException if the parser's version string is not
        // numeric, which stops before the insert.
        TestResultEntry testResultEntry = new TestResultEntry(mUserId,
                mContentId, testScore, attemptedIds, applicationInstance.getExamType(),
                percentageInt, mLastModified, "", "edit", mParser.getExamId(),
                Double.parseDouble(mParser.getVersionNumber()), marks.toString(), offlineQuizParams.toString(),
                mBookId, marksForStats, paramsTime.toString(), "", attemptedOrder, mParser.getPublisherId());
        ContentResolver resolver = mContext.getContentResolver();
        resolver.insert(TestResultEntry.CONTENT_URI_OPENFORMAT, TestResultEntry.getContentValues(testResultEntry));
        Intent intent = new Intent(mContext.getApplicationContext(), TestOnFrontService.class);
        intent.putExtra("stop_service", true);
        mContext.startService(intent);
        SharedPreferences sharedPref = mContext.getSharedPreferences("CRASH_STATE", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing with a synchronous commit removes every saved attempt, flag and START_TIME, so
        // a later restoreData finds nothing to reload.
        editor.clear();
        editor.commit();

        Cursor cursor = null;
        try{
            cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI_OPENFORMAT,
                    new String[]{"uri"},
                    "uri=? and bookid=?", new String[]{mContentId, mBookId}, null);
            // Exactly one stored row for this uri and book means the row just inserted is the only
            // one, so this counts as the first attempt.
            if(cursor!= null && cursor.getCount() == 1){
                setFirstAttempt(true);
            }else{
                setFirstAttempt(false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

    }

    /**
     * Serialises a per-index map as "qid.value" entries joined by ";", e.g. ids "11" and "12" with
     * only the first answered as "a1,a3" give "11.a1,a3;12.0".
     */
    public String generateAttemptedString(HashMap<Integer, String> attemptedList) {
        String attemptedString = new String();
        // Refreshes totalQuestions from the parser as a side effect.
        int noOfQuestions = getTotalQuestions();

        for (int i = 0; i < noOfQuestions; i++) {

            IQuestionSet qset = questionSets.get(i);
            String qid = qset.getQuestionId();

            // A question with an empty id falls back to its 1-based position.
            if (qid.isEmpty()) qid = (i +1) + "";

            String attemptedValue = attemptedList.get(i);

            if (attemptedValue != null && !attemptedValue.isEmpty())
                attemptedString += qid + "." + attemptedValue + ";";
            else //not attempted
                attemptedString += qid + ".0" + ";";
        }
        // Drops the trailing ";" added after the last entry; with no questions the string stays
        // empty.
        if (attemptedString.length() > 0) {
            attemptedString =
                    attemptedString.substring(0, attemptedString.length() - 1);
        }
        return attemptedString;
    }

    public float getTestScore() {
        return testScore;
    }

    public float getTotalMarks() {
        return totalMarks;
    }

    public String getContentID() {
        return mContentId;
    }

    /**
     * Loads the stored result whose last-modified time equals mLastModified, restoring score,
     * percentage, marks, per-question correctness, test time, class statistics and sync state, and
     * then rebuilds the answer maps. Without the explanations entry point, it returns the current
     * answers unchanged.
     */
    public HashMap<Integer, String> parseDatabaseAttemptedAnswers() throws
            XmlPullParserException, IOException
    {
        String questionMarksString = "";
        String questionsDataString = "";
        String paramsString = "";
        String attemptedAnswers = "";
        String displayNameString = "";

        if(!applicationInstance.getIsFromExplanations()){
            Log.d("Directly from Results", "Launch_Explanations from Dashboard = false");
            return attemptedAnswersList;
        }

        Cursor cursor = null;
        String where = "uri=?";

        // Column positions matter: the loop reads by index, 1 for attempt, 2 for last_modified, 3
        // for the score, 4 for percentage, 5 for the per-question marks JSON, 7 for params, 8 for
        // display_name, 9 for sync and 10 for correctness data.
        String[] projection = new String[]{"uri",
                "attempt",
                "last_modified",
                "marks",
                "percentage",
                "play_order",
                "extras2",
                "params",
                "display_name",
                "sync",
                "questions_attempt_data"};
        String[] where_args = new String[]{mContentId};

        // Rows come oldest first, so the loop below starts from the newest and walks backward.
        String ordering = "last_modified asc"; // last one is final

        if(applicationInstance.getExamMode() == 3){
            where_args = new String[]{mContentId};
        }

        boolean isEmpty = true;

        try {

            cursor =
                    mContext.getContentResolver().query(TestResultEntry.CONTENT_URI_OPENFORMAT,
                            projection,
                            where,
                            where_args,
                            ordering
                    );

            // A null cursor returns null, not the answer map.
            if (null == cursor) return null;

           // On an empty cursor, moveToLast fails and isLast is false, so the loop is skipped and
           // all strings stay empty.
           cursor.moveToLast();
            if (cursor != null && cursor.isLast()) {
                do {
                    setFirstAttempt(false);
                    // A mLastModified of 0 can match no row, so nothing is loaded until
                    // setLastModified or writeResultsToDatabase sets it.
                    if (mLastModified != 0) {
                        if (cursor.getLong(2) == mLastModified){
                            // The matching row is the first attempt only when it is the oldest row
                            // for this content.
                            if(cursor.isFirst()) {setFirstAttempt(true);} else setFirstAttempt(false);
                            testScore = cursor.getFloat(3);
                            attemptedAnswers  = cursor.getString(1);
                            percentage = cursor.getFloat(4);
                            isEmpty = false;
                            questionMarksString = cursor.getString(5);
                            mLastModified = cursor.getLong(2);
                            questionsDataString = cursor.getString(10);
                            paramsString = cursor.getString(7);
                            displayNameString = cursor.getString(8);
                            // display_name holds a JSON object with "published", "taken" and
                            // "rank"; a missing key throws and leaves the remaining statistics at
                            // their old values.
                            if(displayNameString != null && !displayNameString.isEmpty()){
                                try {
                                    JSONObject displayNameJson = new JSONObject(displayNameString);
                                    setToNofStudentsPublished(displayNameJson.getInt("published"));
                                    setNofStudentsTaken(displayNameJson.getInt("taken"));
                                    setStudentRank(displayNameJson.getInt("rank"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // A sync column of 0 marks the result as synced, and any other value
                            // as not synced; testSyncStart is cleared either way.
                            if(cursor.getInt(9) == 0){
                                ((IgnitorApplication) mContext.getApplicationContext()).testSyncStart = false;
                                setTestResultSynced(true);
                            }else{
                                ((IgnitorApplication) mContext.getApplicationContext()).testSyncStart = false;
                                setTestResultSynced(false);
                            }
                            break;
                        }
                    }
                }while(cursor.moveToPrevious());
                // no row matched the last modified time
                if (isEmpty) {
                    attemptedAnswers  = "";
                    questionMarksString = "";
                    questionsDataString = "";
                    paramsString = "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if(cursor!= null){
                cursor.close();
            }
        }

        // The correctness JSON maps question id to 0 (wrong), 1 (right) or anything else (blank),
        // copied onto each question's isRight.
        if (questionsDataString != null && !questionsDataString.isEmpty()) {
            try {
                JSONObject questionsDataObj = new JSONObject(questionsDataString);
                for(int i=0;i<questionSets.size();i++){
                    String questionId = questionSets.get(i).getQuestionId();
                    if(questionsDataObj.has(questionId)) {
                        int isRight = questionsDataObj.getInt(questionId);
                        if(isRight == 0)
                            ((QuestionSet2) questionSets.get(i)).isRight = 0;
                        else if(isRight == 1)
                            ((QuestionSet2) questionSets.get(i)).isRight = 1;
                        else ((QuestionSet2) questionSets.get(i)).isRight = -1;
                    }
                }
                } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (paramsString != null && !paramsString.isEmpty()) {
            try {
                JSONObject paramsObj = new JSONObject(paramsString);
                if(paramsObj.has("test_taken_time"))
                {
                    setTestTakenTime(paramsObj.getInt("test_taken_time"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The marks JSON is keyed "0", "1" and so on; an empty string throws JSONException, which
        // is caught and leaves marksList unchanged.
        try {
            JSONObject marks = new JSONObject(questionMarksString);
            int len = marks.length();
            for (int i = 0; i < len; i++) {
                double val = marks.getDouble(i + "");
                marksList.put(i, (float) val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return generateListsFromAttemptedString(attemptedAnswers);
    }

    /**
     * Reverses generateAttemptedString: for each question it finds entries containing its id,
     * takes the text after the last "." as the id list, and maps each id to the label at the same
     * position in getOptions. Example: entry "12.o2,o4" with option ids o1..o4 and labels
     * "A,B,C,D" gives ids "o2,o4" and labels "B,D,", with a trailing comma.
     */
    private HashMap<Integer, String> generateListsFromAttemptedString(String str) {
        int noOfQuestions = questionSets.size();
        String[] strSplit = str.split(";");
        int noOfAttemptedAnswers = strSplit.length;

        for (int i = 0; i < noOfQuestions; i++) {
            String qid = questionSets.get(i).getQuestionId();

            // Matching is by substring of the whole stored string, not by exact id.
            if (str.contains(qid)) {
                String answers = "";
                String attemptIds = "";
                for (int j = 0; j < noOfAttemptedAnswers; j++) { //Attempted answer
                    if (strSplit[j].contains(qid)) {
                        String current = strSplit[j];
                        StringTokenizer dotSplit = new StringTokenizer(current, ".");
                        String currString = "";
                        while (dotSplit.hasMoreTokens()) {
                            currString = dotSplit.nextToken();
                        }
                        // An unattempted entry "12.0" yields "0", which matches no option unless
                        // an option id is "0", so the labels stay empty while the id map stores
                        // "0".
                        attemptIds = currString;

                        if(!attemptIds.isEmpty()) {
                            String idSplit[] = attemptIds.split(",");
                            int idLen = idSplit.length;

                            String tempString = questionSets.get(i).getOptions();
                            String[] options = tempString.split(",");
                            ArrayList<OptionData> opts = questionSets.get(i).getOptionsData();
                            int optLen = opts.size();

                            // The option's position l indexes the comma-split labels, so
                            // getOptions and getOptionsData must list options in the same order.
                            for (int k = 0; k < idLen; k++) {
                                for (int l = 0; l < optLen; l++) {
                                    if (opts.get(l).getOptionId().equalsIgnoreCase(idSplit[k])) {
                                        if (l >= 0)
                                            answers += options[l] + ",";
                                    }
                                }
                            }
                        }
                        attemptedAnswersIdsList.put(i, currString);
                    }
                }
                attemptedAnswersList.put(i, answers);
            } else {
                attemptedAnswersList.put(i, "");
            }
        }
        return attemptedAnswersList;
    }

    /**
     * Colours the answer grid for one reviewed question: correct options missed, correct options
     * chosen and wrong options chosen each get their own background, and an attempted question
     * also gets a right or wrong flag beside its number.
     */
    @Override
    public void setCorrectedOptions(int index, final RelativeLayout questionLayout,
                                     final LinearLayout omrLinearLayout) {
        String attemptedAnswers = attemptedAnswersList.get(index);
        if (attemptedAnswers == null) attemptedAnswers = "";
        String attemptedAnswersIds = attemptedAnswersIdsList.get(index);
        if (attemptedAnswersIds == null) attemptedAnswersIds = "";
        Float marks = marksList.get(index);
        if (marks == null) marks = 0f;
        QuestionSet2 question =
                (QuestionSet2) questionSets.get(index);
        float questionScore = question.getScore();
        float questionWrongScore =
                (float) (-1 * question.getQuestionWrongNScore());
        int flag = 0;
        // Marks are compared with both scores by value, so a mark equal to neither, such as a
        // blank-answer mark, shows no flag.
        if (marks == questionScore)
            flag = R.drawable.rightflag;
        else if (marks == questionWrongScore)
            flag = R.drawable.wrongflag;
        else
            flag = 0;

        ArrayList<OptionData> optionList = questionSets.get(index).getOptionsData();
        int optionLen = optionList.size();

        boolean isAttempted = !attemptedAnswers.isEmpty();
        if (!isAttempted) {
            Log.d("Unattempted Question ROW : COL", 0 + " : " + 0);
            for (int j = 0; j < optionLen; j++) {
                // Options fill a grid five per row, so option 7 sits at row 1, column 2.
                int rowNo = j / 5;
                int colNo = j % 5;
                Button currButton =
                        (Button) ((LinearLayout) omrLinearLayout.getChildAt(rowNo)).getChildAt(colNo).findViewById(R
                                .id.omr_button);
                boolean isAnswer = optionList.get(j).getIsAnswer();
                if (isAnswer) {
                    currButton.setBackgroundResource(R.drawable.new_correct_unattempted);
                }
            }
        } else {

            questionLayout.setBackgroundResource(R.drawable.omr_qnum_background);
            Drawable flagImg = flag != 0 ? mContext.getResources().getDrawable(flag) : null;
            ((TextView)questionLayout.findViewById(R.id.q_no_text)).setCompoundDrawablesWithIntrinsicBounds(null, null, flagImg, null);
            ((TableRow)(questionLayout.getParent().getParent())).setBackgroundResource(R.drawable.active_omr_option);
            ((TableRow)(questionLayout.getParent().getParent())).getBackground().setAlpha(175);

            for (int j = 0; j < optionLen; j++) {
                int rowNo = j / 5;
                int colNo = j % 5;
                LinearLayout linearLayout = null;
                View rlView = null;
                Button currButton = null;
                if (-1 != rowNo) {
                    rlView = (omrLinearLayout.getChildAt(rowNo));
                    linearLayout = (LinearLayout) rlView;
                }

                rlView = linearLayout.getChildAt(colNo);
                currButton = (Button) rlView.findViewById(R.id.omr_button);
                // The tag holds this option's state: 0 none, 1 correct but not chosen, 2 correct
                // and chosen, 3 wrong and chosen. The checks on val keep a stronger state from
                // being overwritten by later ids.
                currButton.setTag(R.string.omr_option_tag, 0);
                OptionData currOption = optionList.get(j);
                String ansId = currOption.getOptionId();
                String attemptSplit[] = attemptedAnswersIds.split(",");
                int attemptLen = attemptSplit.length;
                // Trace for correct option o2 with attempts "o1,o2": the id o1 marks it as missed
                // (1), then o2 upgrades it to chosen (2). Wrong option o1 gets 3 from o1, and o2
                // then leaves it alone.
                for (int k = 0; k < attemptLen; k++) {
                    int val = (Integer) currButton.getTag(R.string.omr_option_tag);
                    boolean isAnswer = currOption.getIsAnswer();
                    if (attemptSplit[k].equalsIgnoreCase(ansId)) {
                        //Option  attempted by user
                        if (isAnswer) { //Correct Option
                            currButton.setBackgroundResource(R.drawable.new_correct_attempted);
                            currButton.setTag(R.string.omr_option_tag, 2);
                        } else { //Wrong Option
                            if (val != 2) {//Check if this option was previously a correct option.
                                // If so go out of this else.
                                currButton.setBackgroundResource(R.drawable.wrong_attempted);
                                currButton.setTag(R.string.omr_option_tag, 3);
                            }
                        }
                    } else {//case where the option doesn't match any of those being attempted
                        if (isAnswer) {
                            if (val != 2) {
                                currButton.setBackgroundResource(R.drawable.new_correct_unattempted);
                                currButton.setTag(R.string.omr_option_tag, 1);
                            }
                        } else {
                            if (val != 3) {
                                currButton.setTag(R.string.omr_option_tag, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the current answers and flags under the same keys that restoreData and setCrashedState
     * read; null entries are skipped, and the commit runs even after a caught exception.
     */
    @Override
    public void writeAttemptedData(SharedPreferences.Editor editor) {
        try {
            int len = questionSets.size();
            for (int i = 0; i < len; i++) {
                String currString = attemptedAnswersIdsList.get(i);
                if (currString != null)
                    editor.putString("QuestionAttempt_ID_" + i, currString);

                currString = attemptedAnswersList.get(i);
                if (currString != null)
                    editor.putString("QuestionAttempt_" + i, currString);

                currString = attemptedsOrderList.get(i);
                if (currString != null) {
                    editor.putString("QuestionAttemptOrder_" + i, currString);
                }
            }
            // Walks question indexes 0 to size-1 and stores the flag found under key index+1 at
            // that index.
            len = questionSets.size();
            for (int i = 0; i < len; i++) {
                String currString = flaggedQuestionsList.get(i + 1);
                if (currString != null) editor.putString("QuestionFlagged_" + i, currString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Same reload as restoreData, but from the preferences passed in and bounded by the question
     * list size instead of the cached count.
     */
    public void setCrashedState(SharedPreferences sharedPref) {
        int len = questionSets.size();
        for (int i = 0; i < len; i++) {
            attemptedAnswersList.put(i, sharedPref.getString("QuestionAttempt_" + i, ""));
            attemptedAnswersIdsList.put(i, sharedPref.getString("QuestionAttempt_ID_" + i, ""));
            attemptedsOrderList.put(i, sharedPref.getString("QuestionAttemptOrder_" + i, ""));
            if (sharedPref.contains("QuestionFlagged_" + i))
                flaggedQuestionsList.put(i+1, "true");
        }
    }

    /**
     * Redraws one question's saved selections by matching each button's option-id tag against the
     * comma-split saved ids, then shows the flag icon if the question is flagged.
     */
    @Override
    public void restoreAttemptedOptions(int qno, RelativeLayout questionLayout,
                                         LinearLayout omrLinearLayout) {
        String answers = attemptedAnswersIdsList.get(qno);
        int optionsLength = questionSets.get(qno).getOptionsData().size();
        // An unanswered question skips the option loop but still reaches the flag handling below.
        if (null != answers && !answers.isEmpty()) {

            for (int i = 0; i < optionsLength; i++) {
                int rowNo = i / 5;
                int colNo = i % 5;
                LinearLayout linearLayout = null;
                View rlView = null;
                Button currButton = null;
                if (-1 != rowNo) {
                    rlView = (omrLinearLayout.getChildAt(rowNo));
                    linearLayout = (LinearLayout) rlView;
                }
                rlView = linearLayout.getChildAt(colNo);
                currButton = (Button) rlView.findViewById(R.id.omr_button);
                // Each button must carry its option id as a String tag; a null tag throws on
                // equals.
                String tag = (String) currButton.getTag(R.string.omr_option_id_tag);
                StringTokenizer tokenizer = new StringTokenizer(answers, ",");
                while (tokenizer.hasMoreTokens()) {
                    String temp = tokenizer.nextToken();
                    if (tag.equals(temp)) {
                        currButton.setBackgroundResource(R.drawable.omr_button_down_bg);
                    }
                }
            }
        }

        // The flag map is keyed by the 1-based question number, so a present key qno+1 marks this
        // question as flagged.
        int size = flaggedQuestionsList.size();
        // The body does not depend on i, so a flagged question is styled once per map entry, and
        // an empty flag map styles nothing.
        for (int i = 0; i < size; i++) {
            try {
                if (flaggedQuestionsList.get(qno + 1) != null) {
                    // The question number must be the first child of questionLayout, and the
                    // parent must be a TableRow; failures are caught per pass.
                    TextView QNo = (TextView) questionLayout.getChildAt(0);
                    questionLayout.setSelected(true);
                    questionLayout.setBackgroundResource(R.drawable.question_bg_active);
                    ((TableRow) questionLayout.getParent()).setBackgroundResource(R.drawable.active_omr_option);
                    ((TableRow) questionLayout.getParent()).getBackground().setAlpha(175);
                    questionLayout.setDrawingCacheEnabled(true);
                    QNo.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources()
                            .getDrawable(R.drawable.flag), null);
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }
    @Override
    public void setLastModified(long lastModified){
        mLastModified = lastModified;
    }

    @Override
    public void setUserIdFromUserLoginDialog(Integer userId){
        mUserId = userId;
        takeUserIdFromState=true;
    }

    @Override
    public long getLastModified() {
        Log.d("GET LAST_MODIFIED", mLastModified+"");
        return mLastModified;
    }

    @Override
    public boolean getEvaluationPolicy() {
        if(mParser != null){
            return ((QuestionPaperParser6)mParser).evaluationPolicy;
        }
        return true;
    }
    @Override
    public int getTestTakenTime(){return testTakenTime;}
    @Override
    public void setTestTakenTime(int time){testTakenTime=time;}
    @Override
    public boolean hasTestResultSynced(){return  hasTestResultSynced;}
    @Override
    public void setTestResultSynced(boolean isSynced){hasTestResultSynced = isSynced;}
    @Override
    public void setToNofStudentsPublished(int nofPublished){toNofStudentsPublished = nofPublished;}
    @Override
    public void setNofStudentsTaken(int nofTaken){nofStudentsTaken = nofTaken;}
    @Override
    public void setStudentRank(int rank){studentRank  = rank;}
    @Override
    public int getToNofStudentsPublished(){return toNofStudentsPublished;}
    @Override
    public int getNofStudentsTaken(){return  nofStudentsTaken;}
    @Override
    public int getStudentRank(){return studentRank;}
    @Override
    public void setFirstAttempt(boolean isFirstAttempt){isFirstAttempted = isFirstAttempt;}
    @Override
    public boolean isFirstAttempted(){return isFirstAttempted;}



}

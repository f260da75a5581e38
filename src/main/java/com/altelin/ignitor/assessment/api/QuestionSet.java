/*
 * Holds one assessment question: its content (question data, options, answer, solution, hint,
 * explanation), its scoring values and the learner's attempt state. The attempt state can be a
 * plain string or a JSON array, each with a first-answer slot and a "last attempted" slot. The
 * setAttemptedAnswer overloads are the only logic here. They pick the slot, count the attempt,
 * work out isAttempted from the incoming value and mark the question read. setOptions turns a
 * comma-separated option string into a list. The remaining members are plain accessors, apart from
 * four placeholders that QuestionSet2 overrides.
 */
package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuestionSet implements IQuestionSet {
    /**
     * First answer in JSON form; it stays null until a JSON setAttemptedAnswer call, and that
     * overload treats null and an empty array alike as "no first answer yet".
     */
    private JSONArray attemptedAnswerJSON;
    private int difficulty;
    private ExplanationData explanation;
    private JSONArray extraAttemptedJSON;
    private boolean isAttempted;
    private String lastAttemptedAnswer;
    private JSONArray lastAttemptedAnswerJSON;
    /**
     * Holds the value from setMarksScored; it is separate from score, which setScore writes.
     */
    private float marks;
    /**
     * Stays null until setOptions runs, so getOptionsArray returns null before then.
     */
    private ArrayList<String> optionsArray;
    private long questionAttemptedTime;
    private boolean read;
    private JSONArray skills;
    private String tag;
    private int uid;
    public String mathml_body;
    public String mathml_style;
    private QuestionData question = new QuestionData();
    private String options = new String();
    private String answer = new String();
    private String actual_answer = new String();
    private String solution = new String();
    private String hint = new String();
    private float score = 0.0f;
    private float negativeScore = 0.0f;
    private boolean isFlagged = false;
    /**
     * The string "0" marks "not answered" for the two-argument string setAttemptedAnswer; the
     * three-argument overload checks for null or empty instead.
     */
    private String attemptedAnswer = "0";
    private String questionFormatType = new String();
    private String subsetQType = new String();
    private String teacherComment = new String();
    private boolean isQuestionDone = false;
    private float timeTakenToAnswer = 0.0f;
    private String extraAttempted = new String();
    private int attemptedCount = 0;
    /**
     * Starts at -1 and keeps that value until setTime is called.
     */
    private int time = -1;
    /**
     * Has no setter and is read through isRight(). QuestionSet2 declares its own field with this
     * name, so access through a QuestionSet reference reads this one.
     */
    public int isRight = -1;
    public boolean displayOptions = true;
    public boolean linkedQuestion = false;
    public float error_rate = 0.0f;
    public String indexDisplayName = "";
    private boolean isGroupQuestion = false;
    private String groupQuestion = "";
    private int noOfGroupQuestions = 0;
    private boolean isMathML = false;
    public int sectionIndex = 0;
    public boolean renderedMathML = false;
    public String input = "an";
    /**
     * Default input type, returned by getInputType until setInputType replaces it.
     */
    public boolean multiple_choice = true;
    public boolean isPreviousAttemptChanged = false;


    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setErrorRate(float error_rate) {
        this.error_rate = error_rate;
    }

    public float getErrorRate() {
        return this.error_rate;
    }

    public void setInputType(String input) {
        this.input = input;
    }

    public String getInputType() {
        return this.input;
    }

    /**
     * Replaces optionsArray on every call, with one entry per comma-separated piece. For example,
     * "A,B,C,D" gives [A, B, C, D]. String.split drops trailing empty pieces, so "A,B," gives [A,
     * B], while "" gives a single empty entry. A null argument throws NullPointerException.
     */
    public void setOptions(String options) {
        this.options = options;
        this.optionsArray = new ArrayList<>();
        // Each loop pass splits the same string again, so element i added below is the i-th piece
        // counted here.
        int length = this.options.split(",").length;
        for (int i = 0; i < length; i++) {
            this.optionsArray.add(this.options.split(",")[i]);
        }
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setActualAnswer(String actual_answer) {
        this.actual_answer = actual_answer;
    }

    public String getActualAnswer() {
        return this.actual_answer;
    }

    public String getSolution() {
        return this.solution;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return this.hint;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setMarksScored(float marks) {
        this.marks = marks;
    }

    public float getMarksScored() {
        return this.marks;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getOptions() {
        return this.options;
    }

    public ArrayList<String> getOptionsArray() {
        return this.optionsArray;
    }

    public String getAnswer() {
        return this.answer;
    }

    public float getScore() {
        return this.score;
    }

    public QuestionData getQuestionData() {
        return this.question;
    }

    public void setQuestionData(QuestionData question) {
        this.question = question;
    }

    public ExplanationData getExplanation() {
        return this.explanation;
    }

    public void setExplanationData(ExplanationData explanation) {
        this.explanation = explanation;
    }

    public boolean isFlagged() {
        return this.isFlagged;
    }

    public void setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public String getAttemptedAnswer() {
        return this.attemptedAnswer;
    }

    /**
     * Writes the first-answer slot directly. Unlike setAttemptedAnswer, it leaves the attempt
     * count, isAttempted and read untouched.
     */
    public void initializeAttemptedAnswer(String attemptedAnswer) {
        this.attemptedAnswer = attemptedAnswer;
    }

    public JSONArray getAttemptedAnswerJSON() {
        return this.attemptedAnswerJSON;
    }

    /**
     * When counting, the answer goes into the first slot only if that slot is null or "0";
     * otherwise it goes into lastAttemptedAnswer. When not counting, the first slot is
     * overwritten. Example from the default: ("B", true) gives first "B" and count 1; ("C", true)
     * keeps first "B", sets last to "C" and count to 2; ("0", true) sets last to "0", count to 3
     * and isAttempted to false.
     */
    public void setAttemptedAnswer(String attemptedAnswer, boolean increaseAttemptCount) {
        if (increaseAttemptCount) {
            if (this.attemptedAnswer == null || this.attemptedAnswer.equalsIgnoreCase("0")) {
                this.attemptedAnswer = attemptedAnswer;
            } else {
                setLastAttemptedAnswer(attemptedAnswer);
            }
            incrementAttemptCount();
        } else {
            this.attemptedAnswer = attemptedAnswer;
        }
        // Tests the incoming argument, not the stored first answer. A null or "0" (any case)
        // clears isAttempted even when an earlier answer is still held.
        if ((attemptedAnswer != null && attemptedAnswer.equalsIgnoreCase("0")) || attemptedAnswer == null) {
            this.isAttempted = false;
        } else {
            this.isAttempted = true;
        }
        this.read = true;
    }

    /**
     * Follows the same steps as the two-argument version, but the empty marker is null or "". The
     * field starts at "0", so a counted call lands in lastAttemptedAnswer unless the first slot
     * was first set to null or "".
     */
    public void setAttemptedAnswer(String attemptedAnswer, boolean increaseAttemptCount, boolean pdfAttempted) {
        if (increaseAttemptCount) {
            if (this.attemptedAnswer == null || this.attemptedAnswer.isEmpty()) {
                this.attemptedAnswer = attemptedAnswer;
            } else {
                setLastAttemptedAnswer(attemptedAnswer);
            }
            incrementAttemptCount();
        } else {
            this.attemptedAnswer = attemptedAnswer;
        }
        if (attemptedAnswer == null || attemptedAnswer.isEmpty()) {
            this.isAttempted = false;
        } else {
            this.isAttempted = true;
        }
        this.read = true;
    }

    /**
     * JSON counterpart. A null or zero-length stored array lets attAns become the first answer;
     * otherwise it goes to lastAttemptedAnswerJSON. isAttempted is true only for a non-null,
     * non-empty attAns.
     */
    public void setAttemptedAnswer(JSONArray attAns, boolean increaseAttemptCount) {
        if (increaseAttemptCount) {
            if (this.attemptedAnswerJSON == null || this.attemptedAnswerJSON.length() == 0) {
                this.attemptedAnswerJSON = attAns;
            } else {
                setLastAttemptedAnswer(attAns);
            }
            incrementAttemptCount();
        } else {
            this.attemptedAnswerJSON = attAns;
        }
        if (attAns != null && attAns.length() > 0) {
            this.isAttempted = true;
        } else {
            this.isAttempted = false;
        }
        this.read = true;
    }

    public void setLastAttemptedAnswer(String lastAttemptedAnswer) {
        this.lastAttemptedAnswer = lastAttemptedAnswer;
    }

    public void setLastAttemptedAnswer(JSONArray lastAttemptedAns) {
        this.lastAttemptedAnswerJSON = lastAttemptedAns;
    }

    public String getLastAttemptedAnswer() {
        return this.lastAttemptedAnswer;
    }

    public JSONArray getLastAttemptedAnswerJSON() {
        return this.lastAttemptedAnswerJSON;
    }

    /**
     * Returns the string from setExtraAttemptedAnswers, which defaults to ""; the JSON form below
     * stays null until set.
     */
    public String getWhichAreAttempted() {
        return this.extraAttempted;
    }

    public JSONArray getWhichAreAttemptedJSON() {
        return this.extraAttemptedJSON;
    }

    public void setExtraAttemptedAnswers(String extraAttempted) {
        this.extraAttempted = extraAttempted;
    }

    public void setExtraAttemptedAnswers(JSONArray extraAttemptedJSON) {
        this.extraAttemptedJSON = extraAttemptedJSON;
    }

    public void set_question_format_type(String questionFormatType) {
        this.questionFormatType = questionFormatType;
    }

    public String getQuestionFormatType() {
        return this.questionFormatType;
    }

    public void set_subsetQType(String subsetQType) {
        this.subsetQType = subsetQType;
    }

    public String getSubsetQType() {
        return this.subsetQType;
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public void setSkills(JSONArray skills) {
        this.skills = skills;
    }

    public JSONArray getSkills() {
        return this.skills;
    }

    public void setTeacherComment(String teacherComment) {
        this.teacherComment = teacherComment;
    }

    public String getTeacherComment() {
        return this.teacherComment;
    }

    /**
     * Backed by isQuestionDone, which is written only through setIsQuizQuestionEvaluated.
     */
    public boolean isQuizQuestionEvaluated() {
        return this.isQuestionDone;
    }

    public void setIsQuizQuestionEvaluated(boolean isQuestionDone) {
        this.isQuestionDone = isQuestionDone;
    }

    /**
     * Marks the question read without touching any answer; every setAttemptedAnswer overload does
     * this too.
     */
    public void setRead() {
        this.read = true;
    }

    public boolean getIsRead() {
        return this.read;
    }

    /**
     * Adds to the running total. For example, 12.5 then 7.5 gives 20.0; setTimeTaken overwrites
     * the total instead.
     */
    public void addTimeTaken(float timeTaken) {
        this.timeTakenToAnswer += timeTaken;
    }

    public void setTimeTaken(float timeTaken) {
        this.timeTakenToAnswer = timeTaken;
    }

    public float getTimeTaken() {
        return this.timeTakenToAnswer;
    }

    /**
     * Each counted setAttemptedAnswer call reaches this once, so calling it directly as well adds
     * an extra attempt.
     */
    public void incrementAttemptCount() {
        this.attemptedCount++;
    }

    public int getAttemptCount() {
        return this.attemptedCount;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return this.time;
    }

    public void setUID(int uid) {
        this.uid = uid;
    }

    public int getUID() {
        return this.uid;
    }

    public void setQuestionAttemptedTime(long questionAttemptedTime) {
        this.questionAttemptedTime = questionAttemptedTime;
    }

    public long getQuestionAttemptedTime() {
        return this.questionAttemptedTime;
    }

    public void setNegativeScore(float negativeScore) {
        this.negativeScore = negativeScore;
    }

    public float getNegativeScore() {
        return this.negativeScore;
    }

    /**
     * Overrides the derived flag until the next setAttemptedAnswer call recomputes it from that
     * call's argument.
     */
    public void setIsAttempted(boolean isAttempted) {
        this.isAttempted = isAttempted;
    }

    public boolean getIsAttempted() {
        return this.isAttempted;
    }

    public int isRight() {
        return this.isRight;
    }

    public void setIsMathMl(boolean isMathML) {
        this.isMathML = isMathML;
    }

    public boolean isMathMl() {
        return this.isMathML;
    }

    public int getSectionIndex() {
        return this.sectionIndex;
    }

    /**
     * Reads the public isPreviousAttemptChanged field, which this class changes only through
     * direct field access.
     */
    public boolean isAttemptedStateChanged() {
        return this.isPreviousAttemptChanged;
    }

    public String getIndexDisplayName() {
        return this.indexDisplayName;
    }

    public void setIndexDisplayName(String indexDisplayName) {
        this.indexDisplayName = indexDisplayName;
    }

    public boolean isGroupQuestion() {
        return this.isGroupQuestion;
    }

    public void setIsGroupQuestion(boolean isGroupQuestion) {
        this.isGroupQuestion = isGroupQuestion;
    }

    public String getGroupQuestion() {
        return this.groupQuestion;
    }

    public void setGroupQuestion(String groupQuestion) {
        this.groupQuestion = groupQuestion;
    }

    public int noOfGroupQuestions() {
        return this.noOfGroupQuestions;
    }

    public void setNoOfGroupQuestions(int noOfGroupQuestions) {
        this.noOfGroupQuestions = noOfGroupQuestions;
    }

    /**
     * The base versions return null or "" and keep nothing from setOptionsData, so callers holding
     * a plain QuestionSet must null-check before iterating; QuestionSet2 overrides all four with
     * stored values.
     */
    public ArrayList<OptionData> getOptionsData() {
        return null;
    }

    public void setOptionsData(OptionData optionData) {
    }

    public String getQuestionId() {
        return "";
    }

    public String getQuestionNum() {
        return "";
    }
}

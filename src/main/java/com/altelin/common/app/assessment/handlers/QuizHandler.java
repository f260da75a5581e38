package com.altelin.common.app.assessment.handlers;

import android.content.Context;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;

/**
 * Quiz mode. Evaluation, give up, reset and answer display all run in page script through
 * JSHandler. Hints and flagging are off, and answers can be shown.
 */
public class QuizHandler extends AssessmentHandler{
	private float score;

	public QuizHandler(Context context,IQuestionPaperParser parser,String examType) {
		super(context,parser);
		this.examType = examType;
	}
	/**
	 * Asks the JS side to evaluate the current answers.
	 */
	@Override
	public void evaluate(String data,AltelinWebView webView,JSHandler jsHandler) {
			String scriptCommand = "javascript:evaluateMe()";
			jsHandler.evaluate(scriptCommand);

	}
	@Override
	public void evaluate(String data,AltelinWebView webView,JSHandler jsHandler,QuizAssessmentFragment quizAssessmentFragment) {
		String scriptCommand = "javascript:evaluateMe()";
		jsHandler.evaluate(scriptCommand,quizAssessmentFragment);

}
	/**
	 * Reveals the answer to the user. Calls the JS to do so
	 */
	@Override
	public void getAnswers(AltelinWebView webView,JSHandler jsHandler) {
		jsHandler.showAnswers();
	}
	/**
	 * When user gives up, asks the JS side to run giveUp()
	 */
	@Override
	public void giveUp(AltelinWebView webView,JSHandler jsHandler) {
		jsHandler.evaluate("javascript:giveUp()");
	}

	@Override
	public void handleNavigation(int index) {
		//Nothing to do.
		
	}
	
	@Override
	public void calculateFinalScore() throws NullPointerException {
		score = 0;
		ArrayList<QuestionSet> questionSetList = getQuestionData();
		int loopIndex = currentQuestionIndex;
		QuestionSet question = questionSetList.get(loopIndex);
		String ans = question.getAttemptedAnswer();
		
		try{
			if(parser.getAnswerList()!=null){
				String simpleAnswer = parser.getAnswerList().get(loopIndex);
				// The comparison is exact and case-sensitive. A null attempted answer throws here
				// and is caught, so the score stays 0.
				if(simpleAnswer!=null && simpleAnswer.contentEquals(ans)){
					
				try{	
					//Score for the correct answer, taken from the parser's score list.
					score =  parser.getScoreList().get(loopIndex);
				}catch(NumberFormatException e){
					e.printStackTrace();
					// If reading the score throws NumberFormatException, a correct answer counts
					// as 1.
					score = 1.0f;
					}
				}else if(!ans.equalsIgnoreCase("0")){
					//Wrong attempted answer: subtract the question's negative score.
					score -= question.getNegativeScore();
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Writes the result of the current attempt as a new row in the database.
	 */
	@Override
	public void writeToDatabase() {
		String timeTakenForQuestions;
		String allAttemptedAnswers;
		long timeAnswerTracker; 
		String playOrder;
		timeTakenForQuestions = constructTimeTakenForQuestionsString();
		allAttemptedAnswers = constructAttemptedAnswersString();
		playOrder=generatePlayOrder();
	
		//Insert the current time to keep it as a tracker 
		timeAnswerTracker = System.currentTimeMillis();
		try{
			TestResultEntry testEntryForLocal = new TestResultEntry(
					DeviceUtils.getUserID(
							this.mContext,"QuizHandler 1"),
							contentId,
							score,
					allAttemptedAnswers,
					examType,
					0,
					timeAnswerTracker/1000,//tracker time in seconds
					timeTakenForQuestions,
					"edit",
					testPaperId,
					versionNumber,
					playOrder,
					"",
					bookId,
					"",
					"",
					"",
					"",
					publisherId);
			mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(testEntryForLocal));
		}catch(Exception e){
			e.printStackTrace();
		}
		 //Now time stamp the answers submitted time.
    	answersSubmittedTime=timeAnswerTracker;
		// This runs even when the insert failed, after the submit time is set.
		super.writeToDatabase();
	}
	/**
	 * Writes quiz mode data to the database. Addition of a row for every click to submit.
	 */
	@Override
	public void writeToDatabaseQuiz() {
		String timeTakenForQuestions;
		String allAttemptedAnswers;
		String lastAttemptedAnswer;
		String allAttemptedAnswersEdit;
		long timeAnswerTracker;
		String playOrder;
		timeTakenForQuestions = constructTimeTakenForQuestionsString();
		allAttemptedAnswers = constructAttemptedAnswersString();
		lastAttemptedAnswer = constructLastAttemptedAnswersString();
		allAttemptedAnswersEdit = constructAttemptedEditString();
		//Insert the current time to keep it as a tracker 
		timeAnswerTracker = System.currentTimeMillis();
		playOrder=generatePlayOrder();
		try{
			TestResultEntry testEntryForLocal = new TestResultEntry(DeviceUtils.getUserID
																	(
																			this.mContext,"QuizHandler 2"),
																			contentId,
																			score,
																			allAttemptedAnswers,
																			examType,
																			0,
																			timeAnswerTracker/1000,//tracker time in seconds
																			timeTakenForQuestions,
																			constructAttemptedEditString(),
																			testPaperId,
																			versionNumber,
																			playOrder,
																			"",
																			bookId,
																			"",
																			"",
																			"",
																			"",
																			publisherId);
		mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(testEntryForLocal));
		// "0" marks no answer. If the first insert throws, this second row is skipped.
		if(!lastAttemptedAnswer.equalsIgnoreCase("0")) {
			testEntryForLocal.attempt = lastAttemptedAnswer;
			testEntryForLocal.edit = allAttemptedAnswersEdit;
			mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(testEntryForLocal));
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		answersSubmittedTime=timeAnswerTracker;
    	super.writeToDatabase();
	}
	/**
	 * Reset the questions and do a fresh start.
	 */
	@Override
	public void reset(AltelinWebView webView,JSHandler jsHandler) {
		
		jsHandler.reset();
		

	}

	@Override
	public boolean hasHints() {
		//Hints are not applicable to quiz format.
		return false;
	}

	@Override
	public boolean hasFlagging() {
		//Flagging is not applicable to quiz format.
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
	
}

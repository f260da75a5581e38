package com.altelin.common.app.assessment.handlers;

import com.altelin.ignitor.assessment.api.OptionData;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Builds the HTML feedback table for the four options A–D from the selected and the correct
 * answers. It also holds the teacher comment, feedback, explanation and final question text.
 */
public class ExplanationsHandler {
	
	private String teacherComment;
	private String feedback;
	private String explanation;
	private String finalQuestion;
	private String optionA;
	private String optionB;
	private String optionC;
	private String optionD;
	private double versionNumber;
	
	public ExplanationsHandler(){
		teacherComment = new String();
		feedback = new String();
		explanation = new String();
		finalQuestion = new String();
	}
	
	/**
	 * Order matters here. The wrong pass fills a row for every selected option, and the right pass
	 * only rewrites rows that are already non-empty. So a correct option that was not selected
	 * gets no row. Example: attempted "A,C" and answer "C" give row A as incorrect and row C as
	 * correct, in A-to-D order.
	 */
	protected String getOptionFeedbackString
	(String attemptedAnswers,String simpleAnswerOption,ArrayList<OptionData>optionDataList,double version){
		// The option rows are fields kept between calls, so they must be cleared or the previous
		// question's rows would leak in.
		optionA = "";optionB = "";optionC = "";optionD = "";
		// Only 1.0 and 2.0 are matched below. Any other version builds no rows and yields the
		// not-attempted message.
		versionNumber = version;
		//Extract the Selected options . Form a feedback message for each option.
		getWrongOptionFeedbackString(attemptedAnswers,optionDataList);
		//now extract the correct option feedback
		getRightOptionFeedbackString
		(simpleAnswerOption,optionDataList);
		//Now form one list containing feedback of all the options
		String answer = optionA+optionB+optionC+optionD;
		//If entire option feedback is empty return "This Question has not been attempted"
		String result = "";
		if(answer.isEmpty() || answer.equalsIgnoreCase(""))
			result = "This Question has not been attempted";
		else
			result = answer ;
		// The result is always wrapped in a table, even for the not-attempted message.
		result = ""+"<table> "+result+"</table>";
		return result;
	}
	/**
	 * Builds the incorrect-option feedback rows for the selected options from the option data.
	 * @param attemptedAnswers
	 * @param optionDataList
	 */
	protected   void getWrongOptionFeedbackString(String attemptedAnswers,ArrayList<OptionData>optionDataList){
		// Tokens are split on commas and not trimmed, so " B" in "A, B" matches nothing. An empty
		// string gives no tokens.
		StringTokenizer strTok = new StringTokenizer(attemptedAnswers, ",");
		while(strTok.hasMoreElements()) {
			String selectedOption = (String) strTok.nextElement();
			try {
			// Version 1.0 maps letters to fixed list positions, so D needs at least four entries.
			// A shorter list throws and is caught below, which skips only that token.
			if(versionNumber==1.0){
				if(selectedOption.equals("D")) {
					optionD = getFeedbackForWrongOption(selectedOption,optionDataList.get(3));
				}
				else if(selectedOption.equals("C")) {
					optionC = getFeedbackForWrongOption(selectedOption,optionDataList.get(2));
				}
				else if(selectedOption.equals("B")) {
					optionB = getFeedbackForWrongOption(selectedOption,optionDataList.get(1));
				}
				else if(selectedOption.equals("A")) {
					optionA = getFeedbackForWrongOption(selectedOption,optionDataList.get(0));
				}
			}else if(versionNumber==2.0){
				// Version 2.0 compares selections with option ids and shows the option tag. The
				// size checks keep short lists in range, and only the first four options are
				// considered.
				int size = optionDataList.size();
				if(size>3 && selectedOption.equals(optionDataList.get(3).getOptionId())) {
					optionD = getFeedbackForWrongOption(optionDataList.get(3).getOptionTag(),optionDataList.get(3));
				}
				else if(size>2 && selectedOption.equals(optionDataList.get(2).getOptionId())) {
					optionC = getFeedbackForWrongOption(optionDataList.get(2).getOptionTag(),optionDataList.get(2));
				}
				else if(size>1 && selectedOption.equals(optionDataList.get(1).getOptionId())) {
					optionB = getFeedbackForWrongOption(optionDataList.get(1).getOptionTag(),optionDataList.get(1));
				}
				else if(size>0 && selectedOption.equals(optionDataList.get(0).getOptionId())) {
					optionA = getFeedbackForWrongOption(optionDataList.get(0).getOptionTag(),optionDataList.get(0));
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the "incorrect option" message for the option, followed by its quoted feedback if any.
	 * @param selectedOption
	 * @param optionData
	 * @return
	 */
	private String getFeedbackForWrongOption(String selectedOption,OptionData optionData) throws NullPointerException {
		// A null feedback throws NullPointerException at isEmpty, and the caller's catch handles
		// it.
		String str = optionData.getOptionFeedback();
		String newResult = "";
		
			newResult = "<tr><td><br><span lang=\"EN-GB\" style=\"color: black;font-size:12.0pt;line-height:115%;\">" + "You have selected " + "incorrect option "
					+ selectedOption + "."+ "<br>" + "</span>"+"<span lang=\"EN-GB\" style=\"color: black;font-size:12.0pt;line-height:115%;\">" + "</span>" ;
			if(str.isEmpty()){
				newResult = newResult + "" + "</td></tr>";
			}else{
				// Non-empty feedback is quoted as is, without escaping.
				newResult = newResult + "\"" + str + "\"" + "</td></tr>";
			}
		
		return newResult;
	}
	/**
	 * Replaces the feedback of the correct options that were selected.
	 * 
	 * @param simpleAnswers
	 * @param optionDataList
	 */
	private void getRightOptionFeedbackString(String simpleAnswers,ArrayList<OptionData>optionDataList){
		
		StringTokenizer strTok = new StringTokenizer(simpleAnswers,
				",");
	try {//while there are tokens
		while(strTok.hasMoreElements()){
			//extract each option
			String selectedAnswerOption = "" + strTok.nextElement();
			if(versionNumber==1.0){
				//See if its optionD selected and form optionD string
				if(selectedAnswerOption.equals("D") && optionD.length()>0) {
					optionD = getFeedbackForRightOption(selectedAnswerOption, optionDataList.get(3));
				}
				//See if its optionC selected and form optionC string
				else if(selectedAnswerOption.equals("C") && optionC.length()>0) {
					
					optionC = getFeedbackForRightOption(selectedAnswerOption, optionDataList.get(2));
				}
				//See if its optionB selected and form optionB string
				else if(selectedAnswerOption.equals("B") && optionB.length()>0) {
				
					optionB = getFeedbackForRightOption(selectedAnswerOption, optionDataList.get(1));
				}
				//See if its optionA selected and form optionA string
				else if(selectedAnswerOption.equals("A") && optionA.length()>0) {
					optionA = getFeedbackForRightOption(selectedAnswerOption, optionDataList.get(0));
				}
			}else if(versionNumber==2.0){
				int size = optionDataList.size();
				// Unlike the wrong pass, correct answers in version 2.0 are matched against the
				// option tag, not the id.
				if(size>3 && selectedAnswerOption.equals(optionDataList.get(3).getOptionTag()) && optionD.length()>0) {
					optionD = getFeedbackForRightOption(optionDataList.get(3).getOptionTag(), optionDataList.get(3));
				}
				//See if its optionC selected and form optionC string
				else if(size>2 && selectedAnswerOption.equals(optionDataList.get(2).getOptionTag()) && optionC.length()>0) {
					
					optionC = getFeedbackForRightOption(optionDataList.get(2).getOptionTag(), optionDataList.get(2));
				}
				//See if its optionB selected and form optionB string
				else if(size>1 && selectedAnswerOption.equals(optionDataList.get(1).getOptionTag()) && optionB.length()>0) {
				
					optionB = getFeedbackForRightOption(optionDataList.get(1).getOptionTag(), optionDataList.get(1));
				}
				//See if its optionA selected and form optionA string
				else if(size>0 && selectedAnswerOption.equals(optionDataList.get(0).getOptionTag()) && optionA.length()>0) {
					optionA = getFeedbackForRightOption(optionDataList.get(0).getOptionTag(), optionDataList.get(0));
				}
			}
		}
		
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	/**
	 * Builds the html row for a correctly selected option from its feedback
	 * @param selectedAns
	 * @param optionData
	 * @return
	 */
	private String getFeedbackForRightOption(String selectedAns,OptionData optionData) throws NullPointerException {
		//Form the prefix string
		String prefixString = setDefault_Right_Feedback(optionData.getOptionFeedback());
		//Append the option label
		prefixString = prefixString+"<span lang=\"EN-GB\" style=\"color: black;font-size:12.0pt;line-height:115%;\">"+"option "+ selectedAns+"."+"<br>"+"</span>";
		//Wrap it as a table row
		prefixString = "<tr><td>"+"<br>" +prefixString+"</td></tr>";
		return prefixString;
	}
	/**
	 * If the feedback is empty, return default right feedback
	 * @param comment string If its not empty return that.
	 * @return
	 */
	private String setDefault_Right_Feedback(String comment){
		// Empty feedback becomes a default that, followed by the label, reads "You have selected
		// correct option C."
		comment = comment.length()==0?"<span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"+"You have selected " +"correct "+"</span>":comment;
		return comment;
	}
	
	public void setComment(String comment){
		teacherComment = comment;
	}
	public String getComment (){
		return teacherComment;
	}

	public void setFeedback(String response){
		feedback = response;
	}
	public String getFeedback(){
		return feedback;
	}
	  
	public void setExplanation(String response){
		explanation = response;
	}
	public String getExplanation(){
		return explanation;
	}
	  
	public void setFinalQuestion(String response){
		finalQuestion = response;
	}
	public String getFinalQuestion(){
		return finalQuestion;
	}
}

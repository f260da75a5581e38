package com.altelin.common.app.assessment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.RetakeResumeDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class contains the code related to 
 * 1. Assessment Framework
 * 2. Section , Guide Lines
 *
 */
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,HintsSubmitDialog.DialogCommInterface{
	
	View examView;
	/**
	 * This list is static, so it is shared by every instance of the fragment.
	 */
	protected static ArrayList<Section> sectionsList ; 
	
	protected int totalQuestions = 0;
	protected int currentQuestionIndex = 0;

	protected LinearLayout testSectionGuideLinesButton;
	protected AltelinWebView instructionsWebView;
	protected AltelinWebView webView;


	protected Button btnHint;
	protected LinearLayout testGuideLinesButton;
	
	
	
	
	private boolean isPause = false;
	private boolean showRetakeResumeDialog = false;
	Cursor cursorPaused = null;
	protected Spinner spinnerSections;
	private LinearLayout mtimeLeftContainer;
	private InputMethodManager inputMethodManager;



	private String totaltime;

	private TextView totaltimerView;

	private ImageButton testInstructionsButton;
	public Drawable gtIndexButtonInActive = null;
	public Drawable gtIndexButtonActive = null;
	
	
	
	

	


	
	/** Question index button views, keyed by question index.*/
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
	
	/** Whether the instruction page is currently shown.*/
	protected boolean presentQuestionIndexButtonGuideLines1 = false;
	
	
	/**
	 * This is the text colour of attempted question numbers when a test is resumed.
	 */
	public String themeColor2 ="#3bade2";

	IAssessmentHandler handler;

	private void setTotalQueInstructionView() {
		
		// The total comes from the parser, not from the totalQuestions field.
		String totalQuestions = String.format("%d", handler.getParser().getTotalQuestions());
		((TextView) examView.findViewById(R.id.instruction_totalQuestionsHere)).setText(totalQuestions);
	}

	private void setTotalTime() {
		
		totaltimerView = (TextView) examView.findViewById(R.id.total_time);

		int totalTime = handler.getParser().getTime();
		
		// A time of 0 or less means no limit, and the time-left container is hidden. For example,
		// 45 shows as "45 mins" in both text views.
		if (totalTime > 0) {
			totaltime = String.format("%d mins", totalTime);
		} else {
			totaltime = "No Time Limit";
			mtimeLeftContainer.setVisibility(View.GONE);
		}
		((TextView) examView.findViewById(R.id.instruction_mins_textView)).setText(totaltime);
		totaltimerView.setText(totaltime);
	}
	

	/**
	 *  Shows or hides the test guidelines page.
	 */
	
	private void showInstructionPage() {
		
		// The soft keyboard is hidden before the page switch so it does not cover the
		// instructions.
		inputMethodManager.hideSoftInputFromWindow(getActivity()
				.getCurrentFocus().getWindowToken(), 0);

		// When the instructions are already showing, the call only toggles back to the question
		// view.
		if(!presentQuestionIndexButtonGuideLines1){
			   toggleInstructionPage();
			
			   if(sectionsList!=null && sectionsList.size()>0){
				testSectionGuideLinesButton.setVisibility(LinearLayout.VISIBLE);
				testSectionGuideLinesButton.setSelected(false);
				testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
				testGuideLinesButton.setSelected(true);
				
				int selectedSection = spinnerSections.getSelectedItemPosition();
				Section section = sectionsList.get(selectedSection);
				int flag=0;

				// The section guidelines button is kept only if at least one section has non-empty
				// guidelines. A single matching section is enough.
				for(int i = 0; i < sectionsList.size(); i++){
					section=sectionsList.get(i);
					if( section.getGuideLines() !=null && !section.getGuideLines().isEmpty()){
						flag=1;
						}
					}
				if(flag==0){
				testSectionGuideLinesButton.setVisibility(LinearLayout.GONE);
				}
					testSectionGuideLinesButton.setSelected(false);
					testGuideLinesButton.setSelected(true);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					// The guidelines text is wrapped in a minimal HTML body before loading it as
					// UTF-8.
					String html = "<html><body>" + getGuidelines() + "</body></html>";
					instructionsWebView.loadData(html,"text/html","utf-8");
			   }else{
				    testSectionGuideLinesButton.setSelected(false);
					testGuideLinesButton.setSelected(true);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					String html = "<html><body>" + getGuidelines() + "</body></html>";
					instructionsWebView.loadData(html,"text/html","utf-8");
				    testSectionGuideLinesButton.setVisibility(LinearLayout.GONE);
			   }
		}else{
			toggleInstructionPage();
		}
		
	}

	/* Toggles between the instruction page and the question view */
	private void toggleInstructionPage() {
		
		// Every call flips presentQuestionIndexButtonGuideLines1. Only the hiding path resets the
		// info icon.
		if(presentQuestionIndexButtonGuideLines1){
			presentQuestionIndexButtonGuideLines1 = false;
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(LinearLayout.GONE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);
			webView.setVisibility(View.VISIBLE);
		}
		else{

			examView.findViewById(R.id.instructions_WebView_container).setVisibility(LinearLayout.VISIBLE);
			presentQuestionIndexButtonGuideLines1 = true;
			webView.setVisibility(View.GONE);

			
		}
	}


	/**
	 * Hides the hint button, the guide lines and the options container
	 */
	public void hideOptionsGuideLines(){
		// The guidelines view is hidden here, but unhideOptionsGuideLines does not show it again.
		btnHint.setVisibility(View.GONE);
		examView.findViewById(R.id.test_disp_mod_guidelines).setVisibility(View.GONE);
		examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.GONE);
	}
	
	/**
	 * Displays the hint button and the options container
	 */
	public void unhideOptionsGuideLines(){
		
		btnHint.setVisibility(View.VISIBLE);
		examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
	}
	

	

	/*Highlights the question index button at the given index */
	public void setIndexButtonHighlight(int arrayIndexValue) {
		
		// Each button is expected to have a RelativeLayout as child 0, holding the number TextView
		// (0), the status ImageView (1) and an active marker (2). Any other layout fails the
		// casts.
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(arrayIndexValue);
		// GT builds use whole-button drawables, so gtIndexButtonActive and gtIndexButtonInActive
		// must be assigned before these methods run.
		if(BuildName.GT == Constants.BUILD_NAME){
			// View.setBackground exists only from API 16. Older versions use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonActive);
			}
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(getResources().getColor(R.color.purple_assessment));
		if(Build.VERSION.SDK_INT>=16){
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.active_index_button));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackgroundDrawable(getResources().getDrawable(R.drawable.active_index_button));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}
	}
	
	/*Highlights the given question index button */
	public void setIndexButtonHighlight(RelativeLayout rl) {
		

		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonActive);
			}
		}
		if(Build.VERSION.SDK_INT>=16){
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_instruction_bg));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}
	}

	/*Resets the question index button at the given index to its default look */
	public void setIndexButtonDefault(int arrayIndexValue) {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(arrayIndexValue);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		}else{
			    ((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
			    ((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
	}

	/*Resets the given question index button to its default look */
	public void setIndexButtonDefault(RelativeLayout rl) {
	
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		}else{
				((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
		}
		((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
	}
	
	/**
	 * Right, wrong, flag and NA all mark the button at currentQuestionIndex, not at an index
	 * passed in.
	 */
	public void setIndexButtonRight() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.right_small);
	}
	
	public void setIndexButtonWrong() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.wrong_small);
	}
	
	public void setIndexButtonFlag() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
	}
	
	public void setIndexButtonNA() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=16)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.na_small);
	}

	/**
	 * Shows Retake/Resume Dialog
	 */
	private void showRetakeResumeDialog() {
		 
		 Log.d("showRetakeResumeDialog","showRetakeResumeDialog");

	        final RetakeResumeDialog retakeResumeDialog = new RetakeResumeDialog(getActivity());
	        // Touching outside does not close the dialog. Back still cancels it, and cancelling
	        // finishes the activity, so the user can only retake, resume or leave.
	        retakeResumeDialog.setCanceledOnTouchOutside(false);
	        retakeResumeDialog.setCancelable(true);
	        retakeResumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	@Override
	        	public void onCancel(DialogInterface dialog) {
	        		getActivity().finish();
	        	}
	        });
	        retakeResumeDialog.show();
	        
	        if (examView!=null) {
	        		// The options are hidden while the dialog is up. Both button handlers make
	        		// them visible again before calling setEnvironment.
	        		examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.INVISIBLE);
	        }
	        
	        retakeResumeDialog.retakeTest.setOnClickListener(new View.OnClickListener() {

	            @SuppressWarnings("deprecation")
				@Override
	            public void onClick(View v) {

	                   // Both choices clear the pause flags before rebuilding the test, so the
	                   // dialog is not offered again for the same session.
	                   isPause = false;
	                   showRetakeResumeDialog = false;
	                   if(cursorPaused!=null){
	                	   cursorPaused.close();
	                	   cursorPaused = null; 
	                   }
	                	// Closing cursorPaused and clearing the handler before setEnvironment
	                	// makes a retake start from an empty state instead of the paused one.
	                	handler.clear();
	                	
                	examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
	                  
	                   setEnvironment();
	                   retakeResumeDialog.dismiss();
	            }
	        });


	        retakeResumeDialog.resumeTest.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {

					isPause = false;
					showRetakeResumeDialog = false;

					// The shuffled order is applied before loadOnResume and before the index
					// buttons are relabelled below.
					if (handler.shouldQuestionsBeShuffled()) {
						handler.setQuestionSetsInShuffledOrder();
					}
					loadOnResume();

					// Runs after loadOnResume. Each button is relabelled from getQuestionData, so
					// its text follows the current order, shuffled or not. The try/catch is per
					// index, so a missing button or entry skips only that question and the loop
					// carries on.
					for (int lastIndex = 0; lastIndex < totalQuestions; lastIndex++) {
						
						try{
						RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(lastIndex);
						
						QuestionSet question=null;
						
						if(handler.getQuestionData() != null
								&& handler.getQuestionData().get(lastIndex)!=null){
						
						question=(QuestionSet)handler.getQuestionData().get(lastIndex);
						
						((TextView) ((RelativeLayout) rl.getChildAt(0))
								.getChildAt(0)).setText(question.getIndexDisplayName());
						}
						// Attempted questions get themeColor2 text. Unattempted ones keep their
						// current text colour.
						if (handler.getQuestionData() != null
								&& handler.getQuestionData().get(lastIndex) != null
								&& ((QuestionSet) handler.getQuestionData().get(lastIndex)).getIsAttempted()) {
							
							
							((TextView) ((RelativeLayout) rl.getChildAt(0)).getChildAt(0))
									.setTextColor(Color.parseColor(themeColor2));
						}
						
						// The icon is cleared when a question is not flagged, so no flag from an
						// earlier state stays on screen.
						if (handler.getQuestionData() != null
								&& handler.getQuestionData().get(lastIndex) != null
								&& ((QuestionSet) handler.getQuestionData().get(lastIndex)).isFlagged() ) {
							
							((ImageView) ((RelativeLayout) rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
						} else {
							
							((ImageView) ((RelativeLayout) rl.getChildAt(0)).getChildAt(1)).setImageDrawable(null);
						}
						
							
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					examView.findViewById(R.id.test_disp_mod_option_container_temp)
							.setVisibility(View.VISIBLE);
					setEnvironment();
					retakeResumeDialog.dismiss();
				}
			});
	}
}

package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the assessment screen: question web views, option buttons, a horizontal question index
 * with section guideline buttons, and a section spinner.
 */
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

	IAssessmentHandler handler;

	protected HorizontalScrollView inflaterScrollView;
	
	public MCQHandler tempHandler;
	
	protected AltelinWebView webViewDaD;
	
	protected AltelinWebView webView;
	
	protected WebView webViewSectionGuideLines;
	
	protected SlidingDrawer explanations_slider;
	
	private Button mNextStepBtn;
	private Button mFullExpBtn;

	protected Context mContext;
	
	protected AltelinWebView instructionsWebView;
	
	protected RelativeLayout option1,option2,option3,option4,option5,option6;
	
	protected ArrayList<View> optionsButtonsList;
	
	protected Button btnSubmit,btnShow,btnHint;
	protected ImageButton btnNext,btnPrev, btnFlag,exitAssessment;
	protected ImageButton gotoPrevQues,gotoNextQues;
	
	protected LinearLayout testGuideLinesButton, testSectionGuideLinesButton;
	
	protected ImageButton mSubmitButtonExpander;
	
	private LinearLayout mTestDetailsTextView;
	
	private Activity mActivity;
	
	private LinearLayout mTestDetailsContainer, mtimeLeftContainer, timeLeftView;
	
	private boolean isTestDetailsExpanded;
	
	private ImageButton testInstructionsButton;
	
	protected ImageView timeClock;
	
	private int[] timeSpentOnSectionInstructions;
	
	private TextView timerView;
	
	TextView attempted;
	
	View examView;
	
	protected LinearLayout indexQuestionsLayout;
	
	protected Spinner spinnerSections;
	
	protected static ArrayList<Section> sectionsList;
	
	protected int totalQuestions = 0;
	protected int currentQuestionIndex = 0;
	int sectionsLength = 0;
	protected boolean indexLayoutButtonClicked = false;
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
	protected boolean presentQuestionIndexButtonGuideLines = false;
	protected boolean presentQuestionIndexButtonGuideLines1 = false;
	protected int lastGuideIndexButtonClicked = -1;
	
	public String themeColor2 = "#3bade2";
	
	private boolean showRetakeResumeDialog = false;

	// Sets up the assessment screen: web views, navigation and option buttons, the question index and the section guidelines.
	protected void initLayout(){
		
		CookieManager.setAcceptFileSchemeCookies(true);

		isTestDetailsExpanded = false;

		explanations_slider = (SlidingDrawer) examView.findViewById(R.id.explanations_slider);
		// This method rebuilds the index strip, so the per-build state is reset first.
		// noOfSectionGuidelines must start at 0, or guideline button positions are offset.
		tempQuestionIndexButtons.clear();
		noOfSectionGuidelines = 0;
		presentQuestionIndexButtonGuideLines = false;
		((TextView)(examView.findViewById(R.id.topic_name))).setText(handler.getDisplayName());
		
		webView = (AltelinWebView) examView.findViewById(R.id.question_WebView);
		webView.setLongClickable(false);
		// Returning true consumes the long press, so no selection or context menu appears in the
		// question view.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		webViewSectionGuideLines = (WebView) examView.findViewById(R.id.question_WebView_section_guidelines);
		webViewSectionGuideLines.setLongClickable(false);
		webViewSectionGuideLines.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		webViewDaD =  (AltelinWebView)  examView.findViewById(R.id.dad_webView);
		webViewDaD.setVisibility(View.GONE);
		
		webViewDaD.setLongClickable(false);
		webViewDaD.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		setTotalQueInstructionView();
		
		instructionsWebView = (AltelinWebView) examView.findViewById(R.id.instructions_WebView);
		instructionsWebView.setLongClickable(false);
		instructionsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		

    	// This must run before themeColor2 is parsed for the submit container, the GT drawables
    	// and the attempted text.
    	if(Constants.BUILD_NAME==BuildName.GT){
    		themeColor2 = "#ffffff";
    	}
		
		mNextStepBtn = (Button) explanations_slider.findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The step buttons do nothing while the explanations slider is closed.
				if( explanations_slider.isOpened() ){
					displayNextStep();
				}
				
			}
		});
		
		mFullExpBtn = (Button) explanations_slider.findViewById(R.id.fullExpBtn);
		mFullExpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( explanations_slider.isOpened() ){
					displayFullExplanation();
				}
				
			}
		});
		
		webView.setOnTouchListener(AssessmentFrameworkFragment.this);
		
		Button startTestButton = ((Button)examView.findViewById(R.id.instruction_homescreen_startTest)); 
		
		startTestButton.setOnClickListener(this);
		
		testSectionGuideLinesButton = ((LinearLayout)examView.findViewById(R.id.section_guidelines_selector_button));
		
		testSectionGuideLinesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(AssessmentFrameworkFragment.sectionsList!=null && AssessmentFrameworkFragment.sectionsList.size()>0){
					testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
					
					int pos = spinnerSections.getSelectedItemPosition();
					Section tmpSection = sectionsList.get(pos);
					String tmp = "<html><body>";
					
					for(int i=0; i<sectionsList.size(); i++){
						Section sectionTmp = sectionsList.get(i);
						// "Section " is prefixed only when the name doesn't already start with
						// "section", ignoring case, so the title never repeats the word.
						String sectionName = sectionTmp.get_section_name() != null && sectionTmp.get_section_name().toLowerCase().startsWith("section")?"":"Section ";
						sectionName+= sectionTmp.get_section_name();
						String instr = sectionTmp.getGuideLines();
						if(instr == null){
							instr = getResources().getString(R.string.null_instruction);
							
							// For CENGAGE builds, the custom text replaces the default used for a
							// missing guideline.
							if(Constants.BUILD_NAME==BuildName.CENGAGE ){
								instr = mContext.getString(R.string.custom_instructions);
								}
							
							}
						
						tmp +="<div " + "style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'>";
						// Start is 0-based inclusive and end is exclusive, so a section with start
						// 0 and end 10 shows "1 - 10".
						tmp+="<b style='font-size:22px;'>"+sectionName+": "+(sectionTmp.getSectionStartIndex()+1)+" - "+sectionTmp.getSectionEndIndex()+"</b><br>"+instr+"</div>";
						
					}
					tmp +="</body></html>";
					
					instructionsWebView.loadData(tmp, "text/html", "utf-8");
					
				}
			}
		});
		
		testInstructionsButton = ((ImageButton)examView.findViewById(R.id.test_instructions_button));
		testInstructionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testInstructionsButton.setImageResource(R.drawable.info_icon);
				showInstructionPage();
				
			}
		});
		
		testGuideLinesButton = ((LinearLayout)examView.findViewById(R.id.test_guidelines_selector_button));
		
		testGuideLinesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
				String instr = getGuidelines();
				String tmp = "<html><body>";
				tmp +=instr+"</body></html>";

				instructionsWebView.loadData(tmp, "text/html", "utf-8");
	
				}
		});
		
		mathJaxLoaded  =false;

		containerLoadTimeOut = false;

		WebSettings wbSettings = webView.getSettings(); 
		wbSettings.setSavePassword(false);
		wbSettings.setSaveFormData(false);
		wbSettings.setJavaScriptEnabled(true);
		wbSettings.setDomStorageEnabled(true);
		wbSettings.setDatabaseEnabled(true);
		wbSettings.setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		WebChromeClient mTempChromeCient = new WebChromeClient();
		webView.setWebChromeClient(mTempChromeCient);
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.requestFocus();
		tempHandler = new MCQHandler();
		tempHandler.questionNumber = 0;  
		wbSettings.setAllowFileAccess(true);  
		wbSettings.setSupportZoom(true);
		
		wbSettings = webViewDaD.getSettings();
		wbSettings.setSavePassword(false);
		wbSettings.setSaveFormData(false);
		wbSettings.setJavaScriptEnabled(true);

		webViewDaD.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webViewDaD.setScrollbarFadingEnabled(false);
		
		wbSettings.setAllowFileAccess(true);
		wbSettings.setSupportZoom(false);
		wbSettings.setBuiltInZoomControls(true);
		
		btnPrev = (ImageButton) examView.findViewById(R.id.prevQuestion);
		btnNext = (ImageButton) examView.findViewById(R.id.nextQuestion);

		gotoPrevQues = (ImageButton) examView.findViewById(R.id.prev_Question_Btn);
		gotoNextQues = (ImageButton) examView.findViewById(R.id.next_Question_Btn);

		gotoNextQues.setOnTouchListener(this);
		gotoPrevQues.setOnTouchListener(this);
        
		gotoPrevQues.setOnClickListener(this);
		gotoNextQues.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		// The hint, flag and show-answer buttons are looked up only when the handler supports
		// them. Otherwise btnHint, btnFlag and btnShow stay null, so any use of them must check
		// for null.
		if (handler.hasHints()){
			btnHint = (Button) examView.findViewById(R.id.hints);
			btnHint.setOnClickListener(this);
	    }
		 if(handler.hasFlagging()){
			btnFlag = (ImageButton) examView.findViewById(R.id.flag);
			btnFlag.setVisibility(View.VISIBLE);
			btnFlag.setOnClickListener(this);
		}

		if(handler.hasShowAns()){
			btnShow = (Button) examView.findViewById(R.id.show_answers);
			btnShow.setOnClickListener(this);
		}
		
		if (handler.hasHints()){
			((Button)examView.findViewById(R.id.hintString)).setOnClickListener(this);
	    }
		((Button)examView.findViewById(R.id.solutionString)).setOnClickListener(this);
	
		btnSubmit = (Button) examView.findViewById(R.id.submit_btn);
		btnSubmit.setVisibility(View.VISIBLE);
		// Submit taps are handled by SubmitTest_container below, not by the button itself.
		btnSubmit.setClickable(false);
		
		examView.findViewById(R.id.SubmitTest_container).setClickable(true);
		examView.findViewById(R.id.SubmitTest_container).setOnClickListener(this);
		examView.findViewById(R.id.SubmitTest_container).setBackgroundColor( Color.parseColor(themeColor2) );
		
		
		if(Constants.BUILD_NAME==BuildName.GT){
			((TextView)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv)).setTextColor(Color.BLACK);
		}
		
		else{
		
		((TextView)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv)).setTextColor(Color.WHITE);
		
		// In this branch the handler must be a TestHandler, otherwise the cast throws.
		if(!((TestHandler) handler).isObjective()) ((TextView)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv)).setText(" Close");
		}

		if(handler.isTest()){
			// The last question shows "Submit" and every other question shows "Next". With no
			// questions, 0+1 != 0, so the label is "Next".
			if(this.currentQuestionIndex+1 != this.totalQuestions){
				if(Constants.BUILD_NAME==BuildName.ACE){
					btnSubmit.setText("Next");
				}else{
					btnSubmit.setText("Next");
				}
				
				btnSubmit.setVisibility(View.VISIBLE);
			}else{
				btnSubmit.setText("Submit");
				btnSubmit.setVisibility(View.VISIBLE);
			}
		}
		else{
			btnSubmit.setVisibility(View.VISIBLE);
		}

		option1 = (RelativeLayout) examView.findViewById(R.id.A);
		option2 = (RelativeLayout) examView.findViewById(R.id.B);
		option3 = (RelativeLayout) examView.findViewById(R.id.C);
		option4 = (RelativeLayout) examView.findViewById(R.id.D);
		option5 = (RelativeLayout) examView.findViewById(R.id.E);
		option6 = (RelativeLayout) examView.findViewById(R.id.F);
		
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		option5.setOnClickListener(this);
		option6.setOnClickListener(this);
		
		// The order is A to F, so list index 0 is option A.
		optionsButtonsList = new ArrayList<View>();
		optionsButtonsList.add(option1);
		optionsButtonsList.add(option2);
		optionsButtonsList.add(option3);
		optionsButtonsList.add(option4);
		optionsButtonsList.add(option5);
		optionsButtonsList.add(option6);		
		
		Resources resources = mActivity.getResources();
		mSubmitButtonExpander = (ImageButton) examView.findViewById(R.id.test_disp_mod_test_details_submit_expander_button);
		mSubmitButtonExpander.setOnTouchListener(this);
		
		mTestDetailsTextView = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv_container);
		if(Constants.BUILD_NAME==BuildName.CENGAGE ){
			mTestDetailsTextView.setVisibility(View.VISIBLE);
		}
		mTestDetailsContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_submit_button);
		mtimeLeftContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_timer_container); 
		timeLeftView = (LinearLayout) examView.findViewById(R.id.time_left_container);
		timeClock = (ImageView) examView.findViewById(R.id.timer_clock);
		timeClock.setOnTouchListener(this);
		exitAssessment = (ImageButton) examView.findViewById(R.id.exit_assessment);
		exitAssessment.setVisibility(View.VISIBLE);
		exitAssessment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				AlertDialog.Builder exitAssessmentBuilder = new AlertDialog.Builder(mActivity);

				exitAssessmentBuilder.setTitle("Exit")   
				.setMessage("Are you sure you want to exit? Your current progress will be lost.")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						AssessmentFrameworkFragment.this.mActivity.finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				AlertDialog exitAssessmentAlertDialog = exitAssessmentBuilder.setCancelable(true).create();
				exitAssessmentAlertDialog.show();
				return;
			}
		});
		timerView = ((TextView)(examView.findViewById(R.id.timeLeft)));
				
		setTotalTime();
		
		attempted = ((TextView)(examView.findViewById(R.id.attempted_count)));
		String displayString1 = handler.getAttemptedQuesSize()+"";
		
		attempted.setText("Attempted: "+displayString1+ " / "+ totalQuestions);

		if(handler.getMode()== 1){
			attempted.setVisibility(View.VISIBLE);
		}

		indexQuestionsLayout = (LinearLayout) examView.findViewById(R.id.layout1);
		inflaterScrollView = (HorizontalScrollView)examView.findViewById(R.id.inflaterScrollView);
		LayoutInflater mVictory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup.LayoutParams tempLayParm =  examView.findViewById(R.id.scrollViewLay).getLayoutParams();

		examView.findViewById(R.id.scrollViewLay).setLayoutParams(tempLayParm);
		indexQuestionsLayout.removeAllViews();
		
		Resources res = mActivity.getResources();
		
		RelativeLayout questionIndexButton = null;
		
		// The GT drawables must exist before the loop below, which applies them to each index
		// button.
		if(Constants.BUILD_NAME==BuildName.GT ){
         GradientDrawable gt1 = new GradientDrawable();
         gt1.setColor(Color.parseColor(gtBlueColor));
         gtIndexButtonInActive = gt1;
         GradientDrawable gt = new GradientDrawable();
         gt.setColor(Color.WHITE);
         gt.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,res.getDisplayMetrics()), Color.parseColor(themeColor2));
         gtIndexButtonActive = gt;

         GradientDrawable gt2 = new GradientDrawable();
         gt2.setColor(Color.parseColor(themeColor2));
        
         gtAttemptedBG = gt2;
		}
			
			// Group questions are numbered level1.level2, and level2 advances until it reaches
			// noOfGroupQuestions. A leading group of 3 followed by a single question is shown as
			// 1.1, 1.2, 1.3, 2.
			int level1Question =1 , level2Question = 1;
			for(int i=0;i<totalQuestions;i++){
				  
				questionIndexButton = (RelativeLayout) mVictory.inflate(R.layout.text, null);
				
				// The view id equals the question index.
				questionIndexButton.setId(i);
				
				QuestionSet tempSet = (QuestionSet) handler.getQuestionData().get(i);

				if(tempSet.isGroupQuestion()){
					((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0)).setText(level1Question+"."+level2Question);
					tempSet.setIndexDisplayName(level1Question+"."+level2Question);
					if(tempSet.noOfGroupQuestions() != level2Question)
						level2Question++;
					else{
					level1Question++;
					level2Question = 1;
					}
				}
				else{
					((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0)).setText(level1Question+""); 
					tempSet.setIndexDisplayName(level1Question+"");
					level1Question++;
					level2Question =1;
				}
				((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0)).setTextColor(Color.BLACK);
				
				QuestionIndexTag questionIndexTag = new QuestionIndexTag();

				questionIndexButton.setTag(questionIndexTag);
				// Added at position i, so before any guideline button is inserted the child index
				// equals the question index. The section loop below relies on this.
				indexQuestionsLayout.addView(questionIndexButton,i);
				
				// Keyed by question index, so lookups stay valid after guideline buttons shift the
				// layout's child positions.
				tempQuestionIndexButtons.put(i, questionIndexButton);
				
				LinearLayout.LayoutParams parentUIViewLayoutParams =(LinearLayout.LayoutParams) questionIndexButton.getLayoutParams();
					
					int dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,res.getDisplayMetrics());
					
					parentUIViewLayoutParams.setMargins(dpValue, 0, 0, 0);

					if(tempSet.getIsAttempted() && handler.getMode() == 1){
						if(Constants.BUILD_NAME==BuildName.GT ){
							// setBackground needs API 16. Older versions use
							// setBackgroundDrawable.
							if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setBackground(gtAttemptedBG);

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
								
								questionIndexButton.setBackground(gtIndexButtonInActive);

							}else{

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setBackgroundDrawable(gtAttemptedBG);

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
								
								questionIndexButton.setBackgroundDrawable(gtIndexButtonInActive);

							}
						}
						else{
						 ((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
							.setBackground(getResources().getDrawable(R.drawable.attempted_ques_bg));
						}
						
					}else if(Constants.BUILD_NAME==BuildName.GT ){
						
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
							questionIndexButton.setBackground(gtIndexButtonInActive);
						}else{
							questionIndexButton.setBackgroundDrawable(gtIndexButtonInActive);
						}
						
					}
					
					if(tempSet.isFlagged()){
						((ImageView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.small_flag);
					}

					questionIndexButton.setOnClickListener(this);
			}			
			if(Constants.BUILD_NAME==BuildName.GT ){
				indexQuestionsLayout.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,res.getDisplayMetrics()), 0);
			}
			
			if(handler.getMode() == 2 ){
				examView.findViewById(R.id.scribble_container).setVisibility(View.GONE);
			}
			else{
				examView.findViewById(R.id.scribble_container).setVisibility(View.GONE);
			}

			//Sections stuff
			spinnerSections = (Spinner) examView.findViewById(R.id.sections_spinner);
			spinnerSections.setVisibility(View.GONE);
			ArrayAdapter<CharSequence> adapter = new CustomSectionAdapter(mContext,R.layout.section_spinner_item, R.id.section_spinner_item_textview);
			adapter.setDropDownViewResource(R.layout.section_spinner_item);
			
			sectionsList = handler.getParser().getSectionList();
			sectionsLength = sectionsList.size();
			
			// One instruction-time slot per section, all starting at 0.
			timeSpentOnSectionInstructions = new int[sectionsLength]; 
			for(int i=0;i<sectionsLength;i++){
				timeSpentOnSectionInstructions[i] = 0;
			}
			
			if(sectionsList!=null && !sectionsList.isEmpty()){

				try{

					int sectionsSize = sectionsList.size();

					spinnerSections.setVisibility(View.VISIBLE);

					Log.d("SECTION LISTTTTTTT", "SECTIONSSSSSSSSS : " + sectionsSize);
					
					//Initializing list to store section indexes
					sectionEndIndices = new ArrayList<Integer>();
					
					for(int i=0;i<sectionsSize;i++){
						
						if(!(sectionsList.get(i).getGuideLines() == null || sectionsList.get(i).getGuideLines().isEmpty())){
							questionIndexButton = (RelativeLayout) mVictory.inflate(R.layout.text, null);
							( (TextView)( (RelativeLayout)questionIndexButton.getChildAt(0) ).getChildAt(0) ).setBackground( getResources().getDrawable( R.drawable.circle_instruction_bg ) ); 
							( (TextView)( (RelativeLayout)questionIndexButton.getChildAt(0) ).getChildAt(0) ).setText("i");

							( (TextView)( (RelativeLayout)questionIndexButton.getChildAt(0) ).getChildAt(0) ).setTextColor(Color.WHITE);
							
							QuestionIndexTag questionIndexTag = new QuestionIndexTag();
							
							questionIndexTag.isGuideLines = true;
							
							questionIndexTag.noOfGuideLinesButtons = noOfSectionGuidelines;
							
							questionIndexTag.startSectionIndex = sectionsList.get(i).getSectionStartIndex();
							
							questionIndexTag.endSectionIndex = sectionsList.get(i).getSectionEndIndex();
							
							
							
							questionIndexTag.guideLinesButtonPosition = sectionsList.get(i).getSectionStartIndex()+noOfSectionGuidelines;
							questionIndexTag.sectionListPosition = i;
							
							// The end index is exclusive, so [5,10) holds 5 questions.
							questionIndexTag.noOfQuestions = sectionsList.get(i).getSectionEndIndex() - sectionsList.get(i).getSectionStartIndex();
							
							// Guideline buttons are inserted in section order, so each one shifts
							// the questions after it right by one. Its child index is the section
							// start plus the buttons already inserted. With sections [0,5) and
							// [5,10), the first "i" goes to child 0 and the second to 5 + 1 = 6.
							indexQuestionsLayout.addView(questionIndexButton,sectionsList.get(i).getSectionStartIndex()+noOfSectionGuidelines);

							// The first button gets no left margin, so the strip starts flush.
							if( i!=0 ){
						     LinearLayout.LayoutParams parentUIViewLayoutParams =(LinearLayout.LayoutParams) questionIndexButton.getLayoutParams();

								int dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,res.getDisplayMetrics());

								parentUIViewLayoutParams.setMargins(dpValue, 0, 0, 0);
							}
							
							questionIndexButton.setTag(questionIndexTag);
							Log.e("SECTION Index", "index layout size::::"+indexQuestionsLayout.getChildCount()+":::"+sectionsList.get(i).get_section_name());
							questionIndexButton.setOnClickListener(this);

							// Incremented only after the tag is filled, so the tag's
							// noOfGuideLinesButtons counts earlier buttons only. The question tags
							// below count this button too.
							noOfSectionGuidelines++;
						}
						Log.e("SECTION NAME", sectionsList.get(i).get_section_name()+"::::::"+sectionsList.get(i).getSectionStartIndex()+":::"+sectionsList.get(i).getSectionEndIndex());
						sectionEndIndices.add(sectionsList.get(i).getSectionEndIndex());
						// Each question in this section gets the guideline-button count including
						// this section's own button, so its strip child index is x +
						// noOfGuideLinesButtons. For example, with sections [0,5) and [5,10) both
						// having guidelines, question 5 sits at child 5 + 2 = 7. If a section
						// range reaches past totalQuestions, get(x) returns null and the catch
						// below hides the spinner.
						for(int x=sectionsList.get(i).getSectionStartIndex();x<sectionsList.get(i).getSectionEndIndex();x++){
							QuestionIndexTag tagIndex = (QuestionIndexTag) tempQuestionIndexButtons.get(x).getTag();
							tagIndex.noOfGuideLinesButtons = noOfSectionGuidelines;
							if(x == sectionsList.get(i).getSectionStartIndex()){
								tagIndex.startOfSection = true;
							}
							if(x == sectionsList.get(i).getSectionEndIndex()-1){
								tagIndex.endOfSection = true;
							}
						}
						
						
					}

					for(int i=0;i<sectionsSize;i++)
					{
						Section sec = sectionsList.get(i);
						adapter.add(sec.get_section_name());
						//Creating layout for section elements in displayTestInfo
						LinearLayout sectionElementLayout = (LinearLayout) mVictory.inflate(R.layout.test_disp_mod_section, ((LinearLayout)examView.findViewById(R.id.test_disp_mod_test_info)) ,false);
						((TextView)sectionElementLayout.findViewById(R.id.test_disp_mod_section_name)).setText("Section "+sec.get_section_name());
						((TextView)sectionElementLayout.findViewById(R.id.test_disp_mod_section_range)).setText(" ("+(sec.getSectionStartIndex()+1)+"-" + sec.getSectionEndIndex()+")");
						((LinearLayout)examView.findViewById(R.id.test_disp_mod_test_info)).addView(sectionElementLayout);
						((LinearLayout)sectionElementLayout).setId(i+1);
						int attempted  = sec.attemptedQuestions;
						((TextView)sectionElementLayout.findViewById(R.id.test_disp_mod_section_attempted_count)).setText("Attempted "+ attempted+" out of "+sec.getSectionEndIndex());
						Log.d("SECTION NAME",sec.get_section_name());
						sectionEndIndices.add(sec.getSectionEndIndex());
					}

					spinnerSections.setAdapter(adapter);
					Log.d("WIDTH", "" + questionIndexButton.getWidth());
					spinnerSections.setSelected(false);

					spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

							Log.d("indexLayoutButtonClicked", indexLayoutButtonClicked+"");
							inputMethodManager.hideSoftInputFromWindow(
									getActivity().getCurrentFocus().getWindowToken(), 0);
							// While the instructions page is shown, a section selection only
							// toggles that page and performs no navigation.
							if(presentQuestionIndexButtonGuideLines1){
								toggleInstructionPage();
								return;
							}
							btnNext.setClickable(true);
							gotoNextQues.setClickable(true);
							
							// There is no earlier section to go back to from the first one.
							if( position==0 ){
								btnPrev.setClickable(false);
								gotoPrevQues.setClickable(false);
							}else{
								btnPrev.setClickable(true);
								gotoPrevQues.setClickable(true);
							}
							examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
							examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
							//Setting the spinner following clicking on index
							if(indexLayoutButtonClicked){
								indexLayoutButtonClicked = false;
							}
							else{ 
								if(handler.getMode() == 1){
									// Spinner navigation is ignored until mathJaxLoaded is set.
									// This method resets it to false at the start.
									if(!mathJaxLoaded)return;
									
									
							        Section sectionIndex = sectionsList.get(position);
							        int j = sectionIndex.getSectionStartIndex();
							        RelativeLayout questionIndexButtonOld = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
							        
									// A section with guidelines opens its guideline page instead
									// of its first question. If a question was showing, its answer
									// is saved before leaving it.
									if(!(sectionIndex.getGuideLines() == null || sectionIndex.getGuideLines().isEmpty())){
										if(!presentQuestionIndexButtonGuideLines){
										setIndexButtonDefault(currentQuestionIndex);
										saveAttemptedAnswer(questionIndexButtonOld, 0);
										}else{
											setIndexButtonDefault( (RelativeLayout)indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
										}
										
										QuestionIndexTag questionTag = (QuestionIndexTag) tempQuestionIndexButtons.get(j).getTag();
										
										hideOptionsGuideLines();

										String instStr = sectionIndex.get_section_name();
										
										String tmp = "<html><body>"+
										         "<div " + "style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'>"+
												"<b style='font-size:22px;'>"+(instStr.toLowerCase().startsWith("section")?"":"Section ")+instStr+": "+
												((QuestionSet)handler.getQuestionData().get(sectionIndex.getSectionStartIndex())).getIndexDisplayName()+" - "+((QuestionSet)handler.getQuestionData().get(sectionIndex.getSectionEndIndex()-1)).getIndexDisplayName()+
												"</b><br>"+
										         sectionIndex.getGuideLines()+"</div>";
												 
												tmp += "</body></html>";
										webViewSectionGuideLines.setVisibility(View.VISIBLE);

										webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof",tmp, "text/html", "utf-8",null);
										presentQuestionIndexButtonGuideLines = true;
										
										if(position == 0){
											lastGuideIndexButtonClicked = 0;
										}
										else{
											// The first question's tag also counts this section's
											// own button, so subtracting one gives this section's
											// "i" child. With start 5 and a count of 2, that is
											// child 6. Section 0's button is taken to be child 0.
											lastGuideIndexButtonClicked = sectionsList.get(position).getSectionStartIndex()+questionTag.noOfGuideLinesButtons - 1;	
										}
										setIndexButtonHighlight((RelativeLayout)indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
										scrollHorizontalScroll(lastGuideIndexButtonClicked);
									}else{
										if(!presentQuestionIndexButtonGuideLines){
										setIndexButtonDefault(currentQuestionIndex);
										}
										navigateQuestions(j,questionIndexButtonOld);
										if(presentQuestionIndexButtonGuideLines){
											setIndexButtonDefault( (RelativeLayout)indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
											presentQuestionIndexButtonGuideLines = false;
										}
										scrollHorizontalScroll();
									}

									
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					
				}catch (Exception e) {
					e.printStackTrace();
					spinnerSections.setVisibility(View.GONE);
				}
			}

			if(Constants.BUILD_NAME==BuildName.GT ){
				( (TextView)(examView.findViewById(R.id.topic_name)) ).setTextColor(Color.BLACK);
			}else{
			( (TextView)(examView.findViewById(R.id.topic_name)) ).setTextColor(Color.WHITE);
			}
			 attempted.setTextColor( Color.parseColor(themeColor2) );
			
			examView.findViewById(R.id.test_disp_mod_test_details_pause).setOnClickListener(this);
			examView.findViewById(R.id.test_disp_mod_test_details_final_submit).setOnClickListener(this);
			examView.findViewById(R.id.test_disp_mod_test_details_back).setOnClickListener(this);
			examView.findViewById(R.id.test_disp_mod_test_details_submit_button).setOnClickListener(this);
			
			try
			{
				// The retake/resume dialog is offered only when requested and in mode 1. Failures
				// there do not stop setup.
				if(showRetakeResumeDialog && handler.getMode() == 1){
					showRetakeResumeDialog();
				}
			}catch (Exception e) {e.printStackTrace();}
			
			// The title starts on the first section, and that section's instruction timer is
			// started.
			if(  sectionsList!=null  &&  !sectionsList.isEmpty() && sectionsList.size()>0  ){
				String sectionName = sectionsList.get(0).get_section_name();
				( (TextView)(examView.findViewById(R.id.topic_name)) ).setText("Section "+sectionName);
				
				startInstructionTimer(0);
			}
			
			explanation();
	}
	/**
	 * Tag attached to every index-strip button. Question buttons carry their section boundary
	 * flags and the number of guideline buttons before them. Guideline buttons carry isGuideLines,
	 * their section's range, list position and child position.
	 */
	class QuestionIndexTag{
		public boolean startOfSection = false;
		public boolean endOfSection = false;
		public boolean isGuideLines = false;
		public int startSectionIndex = 0;
		public int endSectionIndex = 0;
		public int noOfGuideLinesButtons = 0;
		public int guideLinesButtonPosition = 0;
		public int sectionListPosition = 0;
		public int noOfQuestions = 0;
	}
	
	public boolean mathJaxLoaded = false;
	public boolean containerLoadTimeOut = false;
	public Drawable gtIndexButtonInActive = null;
	public Drawable gtIndexButtonActive = null;
	public Drawable gtAttemptedBG = null;
	public static String gtBlueColor = "#b68bbe";
	
	/**
	 * The number of section guideline buttons inserted into the index strip. It is reset each time
	 * the layout is built.
	 */
	private int noOfSectionGuidelines = 0;
	private InputMethodManager inputMethodManager;
	protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();
}

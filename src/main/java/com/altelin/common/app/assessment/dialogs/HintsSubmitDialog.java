/*
 * Builds the confirmation shown before pausing or submitting a test. It summarises the answered,
 * unanswered, unread and flagged questions as HTML in a web view, and its buttons call back into
 * the parent fragment. The constructor stores its inputs in static fields, so every instance reads
 * the values of the most recently constructed dialog. onCreate hides all three buttons: type 2
 * then shows Pause, Cancel and Submit, type 1 shows Submit and Cancel, and any other type leaves
 * the buttons hidden and loads nothing. setStats reads the handler's question list and also sets
 * the title.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.AssessmentFrameworkFragment;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;

import org.json.JSONArray;

public class HintsSubmitDialog extends Dialog {

	/**
	 * Contract for a host that can submit with an evaluate flag and can pause the test.
	 */
	public interface DialogCommInterface {
		public void submit(boolean isEvaluate) throws NullPointerException;
		public void pauseTest();
	}

	private static boolean mIsEvaluate;
	private static IAssessmentHandler mHandler;
	static int mDialogType;
	private static AssessmentFrameworkFragment mParentFragment;

	@Override
	public void onBackPressed() {
		dismiss();
	}
	
	/**
	 * dialogType: 1 = submit ; 2 = pause
	 */
	public HintsSubmitDialog(AssessmentFrameworkFragment parentFragment,
			int dialogType, IAssessmentHandler handler, boolean is_evaluate,
			Activity context) {
		super(context);
		
		mParentFragment = parentFragment;
		mDialogType = dialogType;
		mHandler = handler;
		mIsEvaluate = is_evaluate;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);

		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.d("HintsSubmitDialogFragment", "onKey");
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					Log.d("HintsSubmitDialogFragment", "KEYCODE_HOME");
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("HintsSubmitDialogFragment", "KEYCODE_BACK");
				}

				return false;
			}

		});

		
		Button btn_submit = (Button) findViewById(R.id.btn_yes);
		Button btn_cancel = (Button) findViewById(R.id.btn_no);
		Button btn_pause = (Button) findViewById(R.id.btn_neutral);
		
		btn_submit.setVisibility(View.GONE);
		btn_cancel.setVisibility(View.GONE);
		btn_pause.setVisibility(View.GONE);
		
		AltelinWebView wv = (AltelinWebView) findViewById(R.id.content_web);
		
		wv.setLongClickable(false);
		
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		
		
		
		// setStats runs first and sets its own title, which is then replaced by the pause
		// question. The summary HTML is appended after the closing tags of the short pause note.
		if (mDialogType == 2) {
			String content = setStats();

			this.setTitle("Do you want to Pause the test?");

			String html;

			html = "<html><body>";

			html += "You can retake the test later";

			html += "</body></html>";

			html += content;

			wv.setVisibility(View.VISIBLE);
			// The handler's relative path serves as the base URL, so relative resources in the
			// HTML resolve against it.
			wv.loadDataWithBaseURL(mHandler.getRelativePath(), html,
					"text/html", "utf-8", null);
			
			btn_submit.setText("");

			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setBackgroundColor(Color.parseColor("#13b4d7"));
			btn_submit.setText("Pause");

			btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mParentFragment.pauseTest();
					dismiss();

				}

			});

			btn_cancel.setText("Cancel");
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			btn_pause.setVisibility(View.VISIBLE);
			btn_pause.setText("");

			btn_pause.setBackgroundColor(Color.parseColor("#13b4d7"));
			btn_pause.setText("Submit");

			// The neutral button acts as Submit here and always submits with true, whatever flag
			// the dialog was built with.
			btn_pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						mParentFragment.submit(true);
						dismiss();
				}
			});

		} else if (mDialogType == 1) {
			
			// Type 1 keeps the title that setStats chose and loads with loadData, which takes no
			// base URL.
			String content = setStats();

			wv.setVisibility(View.VISIBLE);
			wv.loadData(content, "text/html", "utf-8");
			
			btn_submit.setText("Submit");

			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setBackgroundColor(Color.parseColor("#13b4d7"));

			btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("Inside Dialog", "" + mIsEvaluate);
					// A QuizAssessmentFragment parent is always submitted with false; any other
					// parent gets the stored evaluate flag.
					if (mParentFragment instanceof QuizAssessmentFragment) {
						mParentFragment.submit(false);
						dismiss();
					} else {
						mParentFragment.submit(mIsEvaluate);
						dismiss();
					}
				}
			});

			btn_cancel.setText("Cancel");
			btn_cancel.setVisibility(View.VISIBLE);

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}
		
	}

	/**
	 * Walks the question list once and puts each 1-based position into exactly one of three lists:
	 * answered, not answered (read), or not read. Each non-empty list is then wrapped in a
	 * paragraph. For FIB questions the attempted flag alone decides. For all other questions the
	 * attempted answer must also differ from "0", ignoring case. So question 3, attempted with the
	 * answer "0", goes to not answered if it was read and to not read otherwise.
	 */
	private String setStats() {
		ArrayList<QuestionSet> sections_qs = mHandler.getQuestionData();

		int len = sections_qs.size();
		String notAnsweredQuests2 = "";
		String notReadQuests2 = "";
		String answeredQuests2 = "";
		String flaggedQuests2 = "";
		
		JSONArray attempted_answer;
		attempted_answer = new JSONArray();	
		
		for (int i = 0; i < len; i++) {
			QuestionSet subq_ques = sections_qs.get(i);
			if (subq_ques.getQuestionFormatType().equalsIgnoreCase("FIB")) {
				attempted_answer = subq_ques.getAttemptedAnswerJSON();
				if (subq_ques.getIsAttempted() == false) {
					if (subq_ques.getIsRead() == true) {
						notAnsweredQuests2 = notAnsweredQuests2 + (i + 1) + ",";
					} else {
						notReadQuests2 = notReadQuests2 + (i + 1) + ",";
					}
				}else{
					answeredQuests2 = answeredQuests2 + (i + 1) + ",";
				}
			} else {
				String attemptedAnswer = subq_ques.getAttemptedAnswer();
				if (subq_ques.getIsAttempted() == true  && !attemptedAnswer.equalsIgnoreCase("0")) {
					answeredQuests2 = answeredQuests2 + (i + 1) + ",";

				} else {
					if (subq_ques.getIsRead() == true) {
						notAnsweredQuests2 = notAnsweredQuests2 + (i + 1)
								+ ",";
					}else{
						notReadQuests2 = notReadQuests2 + (i + 1)
								+ ",";
					}
				}
			}
			// Flagging is checked on its own, so a flagged question also appears in one of the
			// other lists.
			if (subq_ques.isFlagged()) {
				flaggedQuests2 = flaggedQuests2 + (i + 1) + ",";

			}

		}
		// Each list ends with a comma, so "2,5," becomes "2,5"; empty lists stay empty and are
		// skipped below.
		notAnsweredQuests2 = truncateExtraCharacter(notAnsweredQuests2);
		notReadQuests2 = truncateExtraCharacter(notReadQuests2);
		answeredQuests2 = truncateExtraCharacter(answeredQuests2);
		flaggedQuests2 = truncateExtraCharacter(flaggedQuests2);

		if(!notAnsweredQuests2.isEmpty()){
			notAnsweredQuests2 = "<p> You have not attempted Question Number(s): <br>"
					+ notAnsweredQuests2 + "</p>";
		}
		if(!notReadQuests2.isEmpty()){
			notReadQuests2 = "<p> You have not read Question Number(s): <br>"
					+ notReadQuests2 + "</p>";
		}
		if(!answeredQuests2.isEmpty()){
			answeredQuests2 = "<p> You have attempted Question Number(s): <br>"
					+ answeredQuests2 + "</p>";
		}
		if(!flaggedQuests2.isEmpty()){
			flaggedQuests2 = "<p> You have flagged Question Number(s): <br>"
					+ flaggedQuests2 + "</p>";
		}
		
		String content = "";
		// The flag chooses the title and the wrapper. The groups always appear in the order not
		// attempted, not read, flagged, attempted.
		if(mIsEvaluate){
			this.setTitle("Are you sure you want to Submit the Test?");
			content += "<html><head></head><body>"+notAnsweredQuests2+notReadQuests2+flaggedQuests2+answeredQuests2+"</body></html>";
		}else{
			this.setTitle("Are you sure you want to exit? This attempt will be recorded.");
			content += "<html><head>"+notAnsweredQuests2+notReadQuests2+flaggedQuests2+answeredQuests2+"</body></html>";
		}
		Log.e("submitbox", "====================="+content);
		return content;
	}

	/**
	 * Removes the last character only when there are at least two. Every list built in setStats
	 * ends with a comma, so its shortest form "1," becomes "1".
	 */
	private String truncateExtraCharacter(String notAnsweredQuests2) {
		int len = notAnsweredQuests2.length();
		if(len>1){
			notAnsweredQuests2 = notAnsweredQuests2.substring(0, len - 1);
		}
		return notAnsweredQuests2;
	}
}

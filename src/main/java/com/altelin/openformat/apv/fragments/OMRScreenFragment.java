/*
 * Shows the question list as an OMR answer sheet through OMRListAdapter and turns taps on its
 * option bubbles and question numbers into calls on the IOpenFormatHandler. An option tap toggles
 * the bubble, records the attempt with the handler, and reports the handler's new attempt count to
 * the host activity through OmrScreenListener. A question-number tap toggles a flag marker and
 * updates the handler's flagged list. Context and handler come from the two-argument constructor
 * or, after re-creation, from the activity in onAttach; exam mode 2 switches on explanations mode,
 * where both kinds of tap are ignored.
 */
package com.altelin.openformat.apv.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.dialogs.OMRListAdapter;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionSet;

import java.util.ArrayList;

public class OMRScreenFragment extends Fragment implements View.OnClickListener {

	OmrScreenListener mListener;
	IOpenFormatHandler mHandler = null;
	private Context mContext = null;
	
	public interface OmrScreenListener {
		public void updateAttemptedCount(int count);
	}

	/**
	 * Fragments are re-created through this constructor. Context and handler are then taken from
	 * the activity in onAttach.
	 */
	public OMRScreenFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement OmrScreenListener.
		mListener = (OmrScreenListener) activity;
		appInstance = (IgnitorApplication) activity.getApplication();
		// Values passed to the two-argument constructor are kept; the activity's are used only to
		// fill in null fields.
		if (mContext == null) {
			mContext = activity;
		}
		if (mHandler == null) {
			mHandler = appInstance.getHandler();
		}

		// Re-read on each attach, so a change of exam mode takes effect the next time the fragment
		// is attached.
		isExplanationsMode = (appInstance.getExamMode() == 2) ? true : false;
		super.onAttach(activity);
	}

	public OMRScreenFragment(Context mContext, IOpenFormatHandler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	ListView omrLay = null;
	LinearLayout parentLayout = null;
	int indexOfSelectedQuestion = -1;
	private boolean isExplanationsMode;
	public String contentID = "";
	private IgnitorApplication appInstance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentLayout = (LinearLayout) inflater.inflate(R.layout.omr_table_lay,
				null);

		omrLay = (ListView) parentLayout.findViewById(R.id.omr_table);
		// An alpha of 175 out of 255 leaves the list background partly transparent.
		omrLay.getBackground().setAlpha(175);
		parentLayout.findViewById(R.id.progressBar2).setVisibility(
				View.GONE);

		ArrayList<IQuestionSet> data  =  mHandler.getQuestionData();
		// The adapter receives the explanations flag and handler through its fields, set before it
		// is attached to the list.
		adapter = new OMRListAdapter(mContext, 1, data);
		adapter.isExplanationsMode  = isExplanationsMode;
		adapter.mHandler = mHandler;
		omrLay.setAdapter(adapter);
		omrLay.setClickable(false);
		return parentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	private OMRListAdapter adapter = null;
	@Override
	public void onResume(){
		// onCreateView always runs before onResume in the fragment lifecycle, so the adapter
		// exists here; this registers the fragment as the adapter's listener.
		adapter.listener = this;
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Toggles the clicked OMR bubble and records the attempt through the
	 * handler.
	 * 
	 * @return the attempt count reported by the handler
	 */
	private int handleAttempts(View v) {
		int newAttempts = 0;
		// Checking which question option was attempted
		int attemptedOption = (Integer) v
				.getTag(R.string.omr_option_tag); // This tag holds
		// references about
		// the question option

		int attemptedQuestion = (Integer) v
				.getTag(R.string.omr_qnum_tag);

		// Besides the option and question indexes, the button carries the option's id string,
		// which is passed on to the handler.
		String attemptedOptionId = (String) v.getTag(R.string.omr_option_id_tag);

		Button button = (Button)v;
		boolean action = false;
		// The state before the tap decides the action: false when an already marked bubble is
		// cleared, true when a bubble is newly marked.
		if(button.isSelected()){
			button.setBackgroundResource(R.drawable.omr_button_up_bg);
			button.setSelected(false);
			action = false;
		}else{
			action = true;
			button.setBackgroundResource(R.drawable.omr_button_down_bg);				
			button.setSelected(true);
		}

		// The handler receives the action, question index, option index, button label and option
		// id, and its return value becomes the count shown by the activity.
		newAttempts = mHandler.updateAttemptsStore(action, attemptedQuestion, attemptedOption,
				button.getText().toString(),attemptedOptionId);

		return newAttempts;
	}

	/**
	 * Handles clicks on the OMR option buttons and on the question numbers.
	 * Nothing happens in explanations mode.
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// If the caller is the Option Button
		// Meaning an Attempt record needs to be updated
		int id = v.getId();
		if (id == R.id.omr_button) {
			if(!isExplanationsMode){
				int attemptedCount  = handleAttempts(v);
				mListener.updateAttemptedCount(attemptedCount);	
				// Redraws the rows so the list reflects the updated attempt data.
				adapter.notifyDataSetChanged();
			}
		} else if (id == R.id.question_num) {
			if(!isExplanationsMode){
				selectQuestion(v);
			}
		}
	}
	/**
	 * Expects v to be a RelativeLayout whose first child is the question's TextView, and whose
	 * grandparent is the TableRow tinted while flagged.
	 */
	private void selectQuestion(View v){
		int selectedQuestion =(Integer) v.getTag(R.string.omr_qnum_tag);
		boolean action = false;

		boolean state = v.isSelected();
		RelativeLayout root = (RelativeLayout) v;
		TextView tv = (TextView) root.getChildAt(0);
			 if(state){
					v.setSelected(false);
					v.setBackgroundResource(R.drawable.question_bg_inactive);				
					TableRow thisLayout = (TableRow)v.getParent().getParent();
					thisLayout.setBackgroundResource(0);
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					tv.setDrawingCacheEnabled(false);
					// The question index is zero-based, so index 0 appears as Q.1 in the toast.
					Toast.makeText(mContext, "Q."+(selectedQuestion+1)+"unflagged.", Toast.LENGTH_SHORT).show();
					action = false;
				}else{
					v.setSelected(true);
					v.setBackgroundResource(R.drawable.question_bg_active);
					TableRow currentParent = (TableRow)v.getParent().getParent();
					currentParent.setBackgroundResource(R.drawable.active_omr_option);
					currentParent.getBackground().setAlpha(175);
					v.setDrawingCacheEnabled(true);
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.flag), null);

					Toast.makeText(mContext, "Q."+(selectedQuestion+1)+" flagged", Toast.LENGTH_SHORT).show();
					action = true;
				}
		// Called for both directions, with action true for a new flag and false for a removed one.
		mHandler.updateFlaggedQuestionsList(selectedQuestion, action);
	}

	/**
	 * Creates this fragment with the given context and handler.
	 * 
	 * @param context
	 * @param handler
	 * @param flag not used
	 * @return OMRScreenFragment instance
	 */
	public static OMRScreenFragment getInstance(Context context,
			IOpenFormatHandler handler,boolean flag) {

		OMRScreenFragment omrScreenFragment = new OMRScreenFragment(context,
				handler);
		return omrScreenFragment;
	}
}

/*
 * Builds one answer-sheet row per question: a question-number cell and a set of option buttons.
 * getView reads the question's options, the handler's flagged map and its attempted answer ids,
 * then highlights flagged rows and marks already chosen options as selected. Each clickable view
 * carries tags for row position, option index and option id, and all clicks go to the one listener
 * fragment. Callers must assign mHandler (an OpenFormatHandler) and listener before rows are
 * drawn, since getView uses both without checks.
 */
package com.altelin.common.app.assessment.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.openformat.apv.fragments.OMRScreenFragment;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OMRListAdapter extends ArrayAdapter<IQuestionSet> {

	public Context mContext = null;
	public IOpenFormatHandler mHandler = null;
	/**
	 * Set only by the list constructor, which casts its list, so that list must be an ArrayList.
	 * getView reads questions from this field, not from the ArrayAdapter's own storage.
	 */
	public ArrayList<IQuestionSet> questionData = null;
	/**
	 * Created by the list constructor and shared by all option rows. getView reassigns it while
	 * splitting long option lists into rows.
	 */
	public LinearLayout.LayoutParams params = null;
	public OMRScreenFragment listener = null;
	public boolean isExplanationsMode = false;

	public OMRListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public OMRListAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public OMRListAdapter(Context context, int resource,
			int textViewResourceId, List<IQuestionSet> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public OMRListAdapter(Context context, int resource,
			int textViewResourceId, IQuestionSet[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public OMRListAdapter(Context context, int resource, List<IQuestionSet> objects)
	{
		super(context, resource, objects);
		this.mContext = context;
		this.questionData =(ArrayList<IQuestionSet>)objects;	
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	public OMRListAdapter(Context context, int resource, IQuestionSet[] objects)
	{
		super(context, resource, objects);
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not used, so each row reflects
		// the handler's current state.
		View rowView = inflater.inflate(R.layout.omr_table_row, null);
		rowView.setTag(R.string.omr_row_tag,position);
		TextView qNoText=((TextView)rowView.findViewById(R.id.q_no_text));
		qNoText.setText("Q." + questionData.get(position).getQuestionNum());
		ArrayList<OptionData> optionsData = questionData.get(position).getOptionsData();
		// Attempted answers are looked up by 0-based position, while flags below are looked up
		// with position+1.
		HashMap<Integer, String> attemptedAnswersIdsList = ((OpenFormatHandler)mHandler).attemptedAnswersIdsList;
		// Option labels come from a comma-separated string, and optionsData is indexed in step
		// with it. For example, "A,B,C,D" gives four labels and needs four option entries.
		final String[] optionTexts = questionData.get(position).getOptions().split(",");
		final int optionCount = optionTexts.length;
		final RelativeLayout questionNumLayout = (RelativeLayout) rowView.findViewById(R.id.question_num);

		questionNumLayout.setTag(R.string.omr_qnum_tag,position);
		questionNumLayout.setClickable(true);
		questionNumLayout.setOnClickListener(listener);
		String flagged = mHandler.getFlaggedQuestionsList().get(position+1);
		// A flag counts when present and not "false" in any letter case. The highlight goes on the
		// cell's grandparent, which the row layout must make a TableRow.
		if(flagged!=null && !flagged.equalsIgnoreCase("false")){
			questionNumLayout.setSelected(true);
			questionNumLayout.setBackgroundResource(R.drawable.question_bg_active);
			((android.widget.TableRow)questionNumLayout.getParent().getParent()).setBackgroundResource(R.drawable.active_omr_option);
			((android.widget.TableRow)questionNumLayout.getParent().getParent()).getBackground().setAlpha(175);
			questionNumLayout.setDrawingCacheEnabled(true);
			qNoText.setCompoundDrawablesWithIntrinsicBounds(null,null,this.mContext.getResources().getDrawable(R.drawable.flag),null);

		}
		else{
			questionNumLayout.setSelected(false);
			questionNumLayout.setBackgroundResource(R.drawable.question_bg_inactive);
			((android.widget.TableRow)questionNumLayout.getParent().getParent()).setBackgroundResource(0);
			qNoText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			qNoText.setDrawingCacheEnabled(false);

		}
		LinearLayout optionsLayout = (LinearLayout) rowView
				.findViewById(R.id.omr_options_lay);
		LinearLayout layout = null;
		String attemptedIds = attemptedAnswersIdsList.get(position);
		if (attemptedIds == null)
		    attemptedIds = "";

		// More than five options are wrapped into rows of five, so seven options give a row of
		// five and then a row of two.
		if (optionCount > 5) {
			int i;
			int counter = 0;
			layout = new LinearLayout(mContext);
			layout.setLayoutParams(params);	
			for (i = 0; i < optionCount; i++) {
				counter++;
				FrameLayout fl = (FrameLayout) inflater.inflate(
						R.layout.single_button_omr, null);
				Button b = (Button) fl.findViewById(R.id.omr_button);
				b.setText(optionTexts[i]);
				b.setTag(R.string.omr_option_tag,i);
				b.setTag(R.string.omr_qnum_tag,position);
				b.setTag(R.string.omr_option_id_tag,optionsData.get(i).getOptionId());

				if(containsWholeId(attemptedIds, optionsData.get(i).getOptionId())){
					b.setSelected(true);
					b.setBackgroundResource(R.drawable.omr_button_down_bg);
				}
				b.setOnClickListener(listener);
				layout.addView(fl);
				// Start a new row after every five buttons
				if (counter > 4) {
					// After the fifth button the row is attached and a new one is started. With
					// exactly ten options, the addView after the loop then adds a row with no
					// buttons.
					optionsLayout.addView(layout);
					layout = new LinearLayout(mContext);
					layout.setLayoutParams(params);
					params = (LinearLayout.LayoutParams) layout.getLayoutParams();
					params.width   = LinearLayout.LayoutParams.WRAP_CONTENT;
					params.height  = LinearLayout.LayoutParams.WRAP_CONTENT;
					counter = 0;
				}
			}
			optionsLayout.addView(layout);
		}
		else{
			int i;
			layout = new LinearLayout(mContext);
			layout.setLayoutParams(params);
			int optionsIndex = 0;
			// Always lay out five buttons; those beyond the option count are hidden
			for (i = 0; i < 5; i++) {
				FrameLayout fl = (FrameLayout) inflater.inflate(
						R.layout.single_button_omr, null);
				Button b = (Button) fl.findViewById(R.id.omr_button);
				// optionsIndex stops at the last option, so hidden padding buttons reuse its label
				// and id. With three options, slots 3 and 4 both repeat option 2.
				b.setText(optionTexts[optionsIndex]);
				b.setTag(R.string.omr_option_tag,i);
				b.setTag(R.string.omr_qnum_tag,position);
				b.setTag(R.string.omr_option_id_tag,optionsData.get(optionsIndex).getOptionId());
				if(containsWholeId(attemptedIds, optionsData.get(optionsIndex).getOptionId())){
					b.setSelected(true);
					b.setBackgroundResource(R.drawable.omr_button_down_bg);
				}
				b.setOnClickListener(listener);
				if(i > (optionCount - 1)){
					// INVISIBLE keeps the slot's space, so every short row still takes the width
					// of five buttons.
					fl.setVisibility(View.INVISIBLE);
				}
				layout.addView(fl);
				if(optionsIndex < (optionCount - 1))
					optionsIndex++;
			}
			optionsLayout.addView(layout);
		}
		// In explanations mode with evaluation enabled, the handler gets the question cell and the
		// options layout to apply its corrected-option marking.
		if(isExplanationsMode && mHandler.getEvaluationPolicy())
			mHandler.setCorrectedOptions(position, questionNumLayout,optionsLayout);
		return rowView;
	}

	// True when id is one of the comma-joined ids, not just part of a longer one.
	private static boolean containsWholeId(String ids, String id) {
		// Splitting avoids substring matches. For "12,3", id "3" matches but id "2" does not.
		return java.util.Arrays.asList(ids.split(",")).contains(id);
	}



}

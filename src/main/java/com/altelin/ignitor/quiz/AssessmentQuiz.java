/*
 * Shows a quiz inside a given container view. startQuiz puts a loading view in the container and
 * starts a background task that parses the question file into a QuestionPaperParser2 and builds a
 * QuizHandler from it. When that task finishes, the loading view is swapped for the quiz layout,
 * the buttons are wired to this object and an AssessmentQuizQuestionInit is set up over the web
 * view. onClick then drives navigation by changing handler.currentQuestionIndex and updating the
 * arrow images and the position label.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;

import java.io.File;

/**
 * Plays the questions and also checks, if any answers are selected or not.
 * 
 */
public class AssessmentQuiz implements View.OnClickListener
{

	/**
	 * Container that first holds the loading view and later the quiz layout; all view lookups go
	 * through it.
	 */
	private ViewGroup view;
	private Context context;
	private String file_path;
	private String content_id;
	private QuestionPaperParser2 parser;
	private QuizHandler handler;
	private AssessmentQuizQuestionInit quizInit;
	private String book_id;

	/**
	 * Only stores its arguments; nothing is shown until startQuiz is called.
	 */
	public AssessmentQuiz(ViewGroup view, String content_id, String book_id, String file_path, Context context)
	{

		this.view = view;
		this.content_id = content_id;
		this.file_path = file_path;
		this.context = context;
		this.book_id = book_id;
	}

	public void startQuiz()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_view, view);
		new QuestionPaperParsing().execute();

	}

	public void readyQuizData()
	{
		// Runs on the background thread, and context must be an Activity or the cast throws. The
		// parser is filled and closed before QuizHandler is built from it.
		parser = new QuestionPaperParser2((Activity) context, new File(file_path), "Quiz", content_id, book_id);
		parser.createETXParser();
		parser.populateDataFromAnXML();
		parser.close();
		handler = new QuizHandler((Activity) context, parser, "Quiz");
	}

	class QuestionPaperParsing extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			((TextView) view.findViewById(R.id.homescreen_quiz_text_view_cust)).setTextColor(Color.parseColor("#3bade2"));
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_load_quiz);
			view.findViewById(R.id.homescreen_quiz_progressBar1_cust).startAnimation(animation);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Clears the loading view before the quiz layout is added to the same container.
			view.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.quiz_view, view);
			// With a single question set, the next arrow starts out disabled.
			if(parser.getQuestionSets().size() == 1)
			{
				((ImageView) view.findViewById(R.id.quiz_next_question)).setImageResource(R.drawable.quiz_next_arw_green_disable);
			}
			// Listeners are attached only here, after parsing, so handler, parser and quizInit are
			// set before any onClick runs.
			view.findViewById(R.id.quiz_check).setOnClickListener(AssessmentQuiz.this);
			view.findViewById(R.id.quiz_prev_question).setOnClickListener(AssessmentQuiz.this);
			view.findViewById(R.id.quiz_next_question).setOnClickListener(AssessmentQuiz.this);
			view.findViewById(R.id.quiz_retry).setOnClickListener(AssessmentQuiz.this);
			view.findViewById(R.id.quiz_show_answer).setOnClickListener(AssessmentQuiz.this);
			AltelinWebView webView = (AltelinWebView) view.findViewById(R.id.quiz_web_view);
			WebSettings settings = webView.getSettings();
			settings.setSavePassword(false);
			settings.setSaveFormData(false);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);
			settings.setSupportZoom(true);
			webView.setWebChromeClient(new WebChromeClient());
			quizInit = new AssessmentQuizQuestionInit(context, (WebView) view.findViewById(R.id.quiz_web_view), handler, parser);
			quizInit.parentView = view;
			quizInit.setEnvironment();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			readyQuizData();
			return null;
		}

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.quiz_retry)
			quizInit.retryQuestion();
		else if(id == R.id.quiz_check)
		{
			quizInit.checkQuestion();
		}
		else if(id == R.id.quiz_show_answer)
		{
			quizInit.showAnswer();
		}
		else if(id == R.id.quiz_next_question)
		{
			// Next does nothing on the last question. For example, with 5 sets, index 3 becomes 4;
			// since 4 + 1 equals 5, the next arrow is disabled and the label ends in "| 5 out of
			// 5".
			if(handler.currentQuestionIndex == parser.getQuestionSets().size() - 1)
				return;
			// Leaving index 0 re-enables the previous arrow.
			if(handler.currentQuestionIndex == 0)
			{
				((ImageView) view.findViewById(R.id.quiz_prev_question)).setImageResource(R.drawable.quiz_previous_arw_green);
			}
			handler.currentQuestionIndex++;
			if(handler.currentQuestionIndex + 1 == parser.getQuestionSets().size())
			{
				((ImageView) view.findViewById(R.id.quiz_next_question)).setImageResource(R.drawable.quiz_next_arw_green_disable);
			}
			String question = quizInit.nextQuestion();
			((TextView) view.findViewById(R.id.quiz_current_question)).setText(question + " | " + (handler.currentQuestionIndex + 1) + " out of "
					+ parser.getQuestionSets().size());
		}
		else if(id == R.id.quiz_prev_question)
		{
			if(handler.currentQuestionIndex == 0)
			{
				return;
			}
			// Previous mirrors next: leaving the last index re-enables the next arrow, and
			// reaching index 0 disables the previous arrow. In both directions nextQuestion is
			// called after the index changes.
			if(handler.currentQuestionIndex + 1 == parser.getQuestionSets().size())
			{
				((ImageView) view.findViewById(R.id.quiz_next_question)).setImageResource(R.drawable.quiz_next_arw_green);
			}
			handler.currentQuestionIndex--;
			if(handler.currentQuestionIndex == 0)
			{
				((ImageView) view.findViewById(R.id.quiz_prev_question)).setImageResource(R.drawable.quiz_previous_arw_green_disable);
			}
			String question = quizInit.nextQuestion();
			((TextView) view.findViewById(R.id.quiz_current_question)).setText(question + " | " + (handler.currentQuestionIndex + 1) + " out of "
					+ parser.getQuestionSets().size());
		}
		else if(id == R.id.quiz_exit)
		{

		}
		else
		{
			// Any other view id forwards the click to the container.
			view.performClick();
		}
	}

}

/*
 * Shows an assessment quiz in the in-place holder. initialize builds the quiz and stores the
 * content's path without src, and its package flag, on the catalog singleton. start then launches
 * the quiz, so initialize must run first.
 */
package com.altelin.android.content.manager;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.quiz.AssessmentQuiz;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

public class InPlaceQuiz extends AbstractInplaceContentPlayer {
	private AssessmentQuiz quiz;
	
	public InPlaceQuiz(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.QUIZ);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		quiz = new AssessmentQuiz(inPlaceHolder, contentId, bookId, filePath, mActivity);
		freezeLivePage();
		AltelinCatalog.getinstance().setContentItemPath(withoutSrc(mContent.getPhysicalPath()));
		AltelinCatalog.getinstance().setPackage(mContent.isPackage());
	}
	
	@Override
	public void start() {
		super.start();
		quiz.startQuiz();
	}
}

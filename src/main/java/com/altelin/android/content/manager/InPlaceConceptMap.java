/*
 * Shows a concept map page in an HTML5WebView placed in the in-place holder. initialize builds the
 * web view, exposes a script bridge that hands the page filePath, sets file-access options, and
 * records the content path and package flag in the AltelinCatalog singleton before freezing the
 * live page. start then loads the bundled ConceptMap.html. The back button first steps back
 * through web history, then leaves a custom view, and only after that defers to the parent.
 */
package com.altelin.android.content.manager;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.html5apps.conceptmap.HTML5WebView;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class InPlaceConceptMap extends AbstractInplaceContentPlayer {

	public InPlaceConceptMap(IInPlaceConsumer controller, Content content) {
		super(controller, content, AbstractInplaceContentPlayer.Type.CONCEPT_MAP);
	}

	HTML5WebView mWebView;
	@SuppressLint("NewApi")
	@Override
	public void initialize() {
		super.initialize();
		try {
			mWebView = new HTML5WebView(mActivity);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		// Page scripts reach getArgument through the global name "webviewhandler".
		mWebView.addJavascriptInterface(new webviewHandler(),"webviewhandler");
		mWebView.setLongClickable(false);
		// Returning true consumes every long press, so the web view's default long-press handling
		// never runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setAllowFileAccess(true);
		// Because the comparison is strict, these two settings apply only above API 16: file pages
		// may read other file URLs but get no universal cross-origin access.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.JELLY_BEAN){
			mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}


		inPlaceHolder.addView(mWebView.getLayout());

		mWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTopControlBar();
			}
		});


		// The catalog gets the path and the package flag before start loads the page.
		AltelinCatalog.getinstance().setContentItemPath(
				withoutSrc(mContent.getPhysicalPath()));
		AltelinCatalog.getinstance().setPackage(mContent.isPackage());
		freezeLivePage();
	}

	public class webviewHandler {

		/**
		 * The annotation is what exposes this method to JavaScript.
		 */
		@JavascriptInterface
		public String getArgument(){
			System.out.println("filePath**** "+filePath);
			return filePath;
		}
	}

	/**
	 * For a full-screen video request, takes the focused VideoView out of its frame, makes it the
	 * activity's whole content view and starts it; its completion, error and focus callbacks do
	 * nothing.
	 */
	public class MyWebChromeClient extends WebChromeClient implements
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnFocusChangeListener {
		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				250, 150);

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			if (view instanceof FrameLayout) {
				FrameLayout video = (FrameLayout) view;
				if (video.getFocusedChild() instanceof VideoView) {
					VideoView videoplayer = (VideoView) video.getFocusedChild();
					video.removeView(videoplayer);
					mActivity.setContentView(videoplayer);
					videoplayer.setOnCompletionListener(this);
					videoplayer.setOnErrorListener(this);
					videoplayer.start();

				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}

	}

	@Override
	public void start() {
		super.start();
		mWebView.loadUrl("file:///android_asset/conceptmap/ConceptMap.html");
	}


	@Override
	public void close() {
		super.close();
	}

	@Override
	public boolean onBackPressed() {
		// Back is handled in a fixed order: web history first, then the custom view, then the
		// parent; each handled case returns true.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

}

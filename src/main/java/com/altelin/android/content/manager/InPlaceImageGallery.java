package com.altelin.android.content.manager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.NoSuchPaddingException;

public class InPlaceImageGallery extends AbstractInplaceContentPlayer{
	
	WebView mWebView;
	
	// Touches shorter than MAX_CLICK_DURATION are passed on as clicks on the holder.
	private long startClickTime;
	/**
	 * Touches shorter than this many milliseconds count as taps.
	 */
	private static final long MAX_CLICK_DURATION = 200; 
	
	public InPlaceImageGallery(IInPlaceConsumer incontroller, Content incontent) {
		super(incontroller, incontent, Type.IMAGE_GALLERY);
	}
	
	
	@Override
	public void initialize() {
		super.initialize();
		try {
			mWebView = new AltelinWebView(mActivity);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mWebView.setLayoutParams(lp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} 
		// If the AltelinWebView constructor threw above, mWebView is still null at this point.
		inPlaceHolder.addView(mWebView);
		
		mWebView.setLongClickable(false);
		
		WebSettings settings = mWebView.getSettings();
		// JavaScript and file access are needed to run the gallery page from local storage.
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLightTouchEnabled(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setDisplayZoomControls(true);
		// Caching is turned off, so each load reads the file again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setOnTouchListener( new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		            	startClickTime = Calendar.getInstance().getTimeInMillis();
		                break;
		            case MotionEvent.ACTION_UP:
		                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
		                if(clickDuration < MAX_CLICK_DURATION)
		                {
		                	// The holder receives a click after each short tap, so taps on the
		                	// gallery reach the holder's click handling.
		                	inPlaceHolder.performClick();
		                }         
		        }

		        // Returning false leaves the event to the WebView, so scrolling and zooming still
		        // work.
		        return false;
		    }
		});
		// Removes the src part from the physical path, leaving the content's folder. For example,
		// "/a/b/index.html" with src "index.html" gives "/a/b/". Only the last occurrence of
		// src is removed.
		AltelinCatalog.getinstance().setContentItemPath(withoutSrc(mContent.getPhysicalPath())); 
		AltelinCatalog.getinstance().setPackage(mContent.isPackage());
		freezeLivePage();
	}

	@Override
	public void start() {
		super.start();
		if (!filePath.startsWith("file://")) {
			filePath = "file://" + filePath;
		}
		mWebView.loadUrl(filePath);
	}
	
	//Override back button for web view browsing
	@Override
	public boolean onBackPressed() {
		// While the WebView has history, back navigates within the gallery and the event is
		// consumed.
		if(mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Exposes the content's file path to page script; both methods return the same filePath value.
	 */
	public class webviewHandler {
		
		@JavascriptInterface
		public String getPath(){
			return filePath;
		}
		
		@JavascriptInterface
		public String getArgument(){
			return filePath;
		}
		
	}
}

package com.altelin.common.app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AboutAppActivity extends AltelinSecureActivity implements View.OnClickListener,View.OnTouchListener
{

	// This activity shows the following license to the users
	private WebView licenseWebView;
	private String blue="#0000FF";
	private TextView licenseTextView;  
	private TextView licenseAgreement;
	private TextView termsOfUse;
	private TextView privacyPolicy;
	private TextView refundPolicy;
	private ScrollView scrollView;
	private LinearLayout tabsLinearLayout;
	private TextView aboutTitle;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Remove the actionbar/title of this activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_device);
		licenseTextView=(TextView) findViewById(R.id.licenseText);
		tabsLinearLayout=(LinearLayout)findViewById(R.id.llayout);
		aboutTitle=(TextView)findViewById(R.id.about_title);
		scrollView=(ScrollView)findViewById(R.id.scroll_view);
		scrollView.setVisibility(View.GONE);
		licenseWebView = (WebView) findViewById(R.id.license_webview);
		licenseWebView.setLongClickable(true);
		licenseWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}      
		});
		//to enable the JavaScript
		licenseWebView.getSettings().setJavaScriptEnabled(true); 

		licenseAgreement=(TextView)findViewById(R.id.license_agreement);
		termsOfUse=(TextView)findViewById(R.id.terms_of_use);
		privacyPolicy=(TextView)findViewById(R.id.privacy_policy);
		refundPolicy=(TextView)findViewById(R.id.refund_policy);
		if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
			refundPolicy.setVisibility(View.GONE);
		}

		licenseAgreement.setOnClickListener(this);
		termsOfUse.setOnClickListener(this);
		privacyPolicy.setOnClickListener(this);
		refundPolicy.setOnClickListener(this);

		licenseAgreement.setOnTouchListener(this);
		termsOfUse.setOnTouchListener(this);
		privacyPolicy.setOnTouchListener(this);
		refundPolicy.setOnTouchListener(this);

		TextView softwareVersion=(TextView)findViewById(R.id.softwareVersion);
		try {
			softwareVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+"");
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		TextView serialNumber=(TextView)findViewById(R.id.serialNumber);
		String seNum = "";
		try{
			seNum = DeviceUtils.getDeviceId(getApplicationContext());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		serialNumber.setText(seNum);

		if (Constants.BUILD_NAME == BuildName.GENERIC 
				|| Constants.BUILD_NAME == BuildName.CENGAGE) {
			parseLicenseXml();
		}else{
			loadTermsOfUseHtmlData();
		}
		Intent intent=getIntent();
		if(intent.getStringExtra("lnp")!=null && intent.getStringExtra("lnp").equalsIgnoreCase("privacypolicy")){
			aboutTitle.setText("Privacy Policy");
			tabsLinearLayout.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			licenseWebView.loadUrl("file:///android_asset/privacyPolicy.html");
		}else{
			aboutTitle.setText("About Us");
			tabsLinearLayout.setVisibility(View.VISIBLE);
			licenseWebView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.license_agreement){
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);

			licenseWebView.loadUrl("file:///android_asset/aboutUs.html");
			setBackgroundColor();
			licenseAgreement.setBackgroundColor(Color.parseColor(blue));
		}else if(id==R.id.terms_of_use){
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			setBackgroundColor();
			termsOfUse.setBackgroundColor(Color.parseColor(blue));
			licenseWebView.loadUrl("file:///android_asset/termsOfUse.html");	

		}else if(id==R.id.privacy_policy){
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			setBackgroundColor();
			privacyPolicy.setBackgroundColor(Color.parseColor(blue));
			licenseWebView.loadUrl("file:///android_asset/privacyPolicy.html");	

		}else if(id==R.id.refund_policy){
			scrollView.setVisibility(View.GONE);
			licenseWebView.setVisibility(View.VISIBLE);
			setBackgroundColor();					
			refundPolicy.setBackgroundColor(Color.parseColor(blue));
			licenseWebView.loadUrl("file:///android_asset/refundPolicy.html");				
		}
	}

	public void loadTermsOfUseHtmlData() {
		licenseWebView.setVisibility(View.VISIBLE);
		setBackgroundColor();
		termsOfUse.setBackgroundColor(Color.parseColor(blue));
		licenseWebView.loadUrl("file:///android_asset/termsOfUse.html");			
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = v.onTouchEvent(event);
		Utils.makeButtonTransparent(v, event, 0.3);
		return result;
	}

	public void setBackgroundColor(){
		licenseAgreement.setBackgroundResource(android.R.color.darker_gray);
		termsOfUse.setBackgroundResource(android.R.color.darker_gray);
		privacyPolicy.setBackgroundResource(android.R.color.darker_gray);
		refundPolicy.setBackgroundResource(android.R.color.darker_gray);
	}

	// Parses the xml file from assets to get build specific device information.
	private void parseLicenseXml() {

		// XmlPullParserFactory object to pull the parsed information out.
		XmlPullParserFactory mXmlPullParserFactory = null;
		// XmlPullParser object to traverse the Xml and extract needed information.
		XmlPullParser mXmlPullParser = null;

		InputStream xmlFile = null;
		try {
			// Get the factory instance of XmlPullParser with validation turned off.
			mXmlPullParserFactory = XmlPullParserFactory.newInstance();
			mXmlPullParserFactory.setValidating(false);

			// Get a parser object from the Factory.
			mXmlPullParser = mXmlPullParserFactory.newPullParser();

			// Input stream for opening the specified file from assets folder.
			xmlFile = getApplicationContext().getAssets().open("license.xml");

			mXmlPullParser.setInput(xmlFile, null);

			// Get the event type beginning of the file. 
			// An event can be the following document, starting the document 
			// starting a tag, ending a tag or the end of a document.
			int eventType = mXmlPullParser.getEventType();

			// Loop till the end of the file. There is a constant
			// END_DOCUMENT that signifies the end of processing.
			while( eventType != XmlPullParser.END_DOCUMENT ){

				// Every new tag can be interpreted as START_TAG.
				if( eventType == XmlPullParser.START_TAG ){

					// Identify the first level tag and parses the tag to interpret the 
					// nested information held in the tags.
					String startTag = mXmlPullParser.getName();

					// Check if the tag is info or license-txt tag.
					if( startTag.equalsIgnoreCase( "info" ) ){
						handle_INFO_TAG(mXmlPullParser);
					} else if ( startTag.equalsIgnoreCase( "license-txt" ) ){
						handle_LICENSE_TXT(mXmlPullParser);
					}
				}

				// Get the next tag to be processed from the parser defined
				// at the top of this function.
				eventType = mXmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if( xmlFile != null ){
				try {
					xmlFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void handle_LICENSE_TXT(XmlPullParser pParser) {
		try {			
			pParser.next();
			String licence = pParser.getText();
			licenseTextView.setText(licence);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Handles the processing of INFO tags in Xml.
	private void handle_INFO_TAG(XmlPullParser pParser){
		// Get the number of attributes of the INFO tag in Xml.
		int attributeCount = pParser.getAttributeCount();

		// Loop through the tag's attributes and show the version values.
		for( int index=0; index < attributeCount; index++ ){
			// Get the attribute name for the current attribute index.
			String attributeName = pParser.getAttributeName( index );

			if( attributeName.equalsIgnoreCase("se_num") ){
				pParser.getAttributeValue(index);
			} else if( attributeName.equalsIgnoreCase("sw_version") ){
				String edut_version = IntDeviceUtils.getAltelinFirmwareVersion();
				TextView softwareVersion=(TextView)findViewById(R.id.softwareVersion);
				softwareVersion.setText(edut_version);
				try {
					softwareVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+"");
				} catch (PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}

			} else if( attributeName.equalsIgnoreCase("hw_version") ){
				String hwVersion = pParser.getAttributeValue(index);
				TextView hardwareVersion=(TextView)findViewById(R.id.hardwareVersion);
				hardwareVersion.setText(hwVersion);
			} 
		}
	}  
}

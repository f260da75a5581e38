/*
 * Reads a few header values from a test-paper XML file: the paper version, the test password and
 * whether the exam uses the open format. Callers construct it with a file, call createETXParser to
 * build a pull parser over either a decrypting chip stream or a plain file reader, then
 * populateDataFromAnXML to walk the events, then close. The values found are kept in fields and
 * returned by their getters. Most other interface methods return fixed defaults instead of parsed
 * data.
 */
package com.altelin.ignitor.video.parsers;

import android.app.Activity;
import android.content.Context;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class QuestionPaperParser implements IQuestionPaperParser {
	/**
	 * Starts as an empty string; the Context-only constructor leaves it that way.
	 */
	public String filePath = new String();
	public String displayName = new String();
	public String relativePath = new String();
	public String contentId = new String();
	public XmlPullParser parser;
	public String testPassword = new String();
	/**
	 * Returned unchanged when no testpaper tag carries a version attribute.
	 */
	String versionNumber = "1.0";
	private boolean isRedirect = false;
	public Activity activity;
	/**
	 * Starts true and nothing in this class changes it.
	 */
	public boolean multi_answer = true;

	private InputStream altelinInputStream;
	private FileReader mFileReader;
	public Context mContext;

	public QuestionPaperParser(Activity act, File filePath, String displayName,
			String contentId) {
		activity = act;
		this.filePath = filePath.getAbsolutePath();
		this.displayName = displayName;
		this.contentId = contentId;
	}

	public QuestionPaperParser(Activity act, File filePath, String displayName,
			String contentId, boolean isExternalAsset, long localContentSize) {
		activity = act;
		this.filePath = filePath.getAbsolutePath();
		this.displayName = displayName;
		this.contentId = contentId;
	}

	public QuestionPaperParser(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public ArrayList<QuestionSet> populateDataFromAnXML() {
		String name;
		int eventType;

		try {

			// parser is only set by createETXParser, so that call must come first.
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// value is filled only when the tag's first attribute is named value, in any
					// case; an element whose value attribute comes second yields an empty string.
					String value = new String();
					if (parser.getAttributeCount() > 0) {
						if (parser.getAttributeName(0).equalsIgnoreCase(
								"value"))
							value = parser.getAttributeValue(0);
					}
					// Not part of the else chain below, so testpaper is checked on every start tag
					// alongside the others.
					if (name.equalsIgnoreCase("testpaper"))
						handleTestPaperStartTag(parser);
					if (name.equalsIgnoreCase("test_password"))
						testPassword = value;

					else if (name.equalsIgnoreCase("exam_format_type")) {
						// Unlike the check above, this compares the attribute name and value
						// case-sensitively.
						if (parser.getAttributeName(0).equals("value")
								&& parser.getAttributeValue(0).equals(
										"open_format")) {
							isRedirect = true;
						}

					}

					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The only return is null; results are read through the getters afterwards.
		return null;
	}

	private void handleTestPaperStartTag(XmlPullParser p) {
		// Reads the parser field rather than p; the only caller passes that same field.
		int attrCount = parser.getAttributeCount();

		// If version appears more than once, the last one wins.
		for (int i = 0; i < attrCount; i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase(
					"version"))
				versionNumber = parser.getAttributeValue(i);
		}
	}

	@Override
	public String getVersionNumber() {
		return versionNumber;
	}

	@Override
	public void moveParser() {
		try {
			parser.next();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void createETXParser() {
		XmlPullParserFactory factory;
		try {
			// The factory class comes from a system property, and the parser is namespace aware.
			factory = XmlPullParserFactory.newInstance(
					System.getProperty("org.xmlpull.v1.XmlPullParserFactory"), null);
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			Log.e("Question Parser ", "this.filePath "
							+ this.filePath);
			// check wheteher we are opening this file from Power Chip.
			String externalAssetsPath = Constants.getPowerChipLocation();

			// The chip path is taken only when the encrypted flag is on, a chip location is known
			// and the file path starts with it, ignoring case.
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED && externalAssetsPath != null
					&& this.filePath.toLowerCase().startsWith(externalAssetsPath.toLowerCase())) {

				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED)
					altelinInputStream = NCIS.getNCIS(filePath,
							this.activity);
				else
					altelinInputStream = new FileInputStream(this.filePath);

				// A null chip stream falls back to reading the file directly.
				if (null == altelinInputStream) {
					/* Open as Normal File */
					try {
						if (externalAssetsPath != null)
							mFileReader = new FileReader(new File(
									this.filePath));
						else
							mFileReader = new FileReader(new File(
									this.filePath));
						parser.setInput(mFileReader);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				} else {
					/* Open the chip stream */
					parser.setInput(altelinInputStream, "UTF-8");
				}
			} else // read from normal file system
			{
				/* Open as Normal File */
				try {
					mFileReader = new FileReader(new File(this.filePath));
					parser.setInput(mFileReader);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void close() {

		try {
			if (mFileReader != null) {
				mFileReader.close();
				mFileReader = null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (altelinInputStream != null) {
			try {
				altelinInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public String filepath() {
		return filePath;
	}

	@Override
	public String getContentId() {
		return contentId;
	}

	@Override
	public String getRelativePath() throws NullPointerException {
		// Keeps every path segment except the last, each followed by a slash, dropping any leading
		// slash: /sdcard/mod/test.xml gives 3 tokens, count 2, and so sdcard/mod/. An empty path
		// gives count -1 and an empty result.
		StringTokenizer st = new StringTokenizer(filePath, "/");
		int count = st.countTokens() - 1;
		String temp = new String();
		String moduleName = new String();
		for (int i = 0; i < count; i++) {
			temp = st.nextToken();
			moduleName += temp + "/";
		}

		relativePath = moduleName;

		return relativePath;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	/**
	 * These interface methods return fixed values (0, an empty string, null or false) instead of
	 * anything read from the file.
	 */
	@Override
	public int getTime() {
		return 0;
	}

	@Override
	public String getBookId() {
		return "";
	}

	@Override
	public int getTotalQuestions() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public String getPdfSourceFile() {
		return null;
	}

	@Override
	public String getGuidelines() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public String getLevelAsString() {
		return null;
	}

	@Override
	public String getPublisherId() {
		return null;
	}

	@Override
	public float getHoursToShowAnswer() {
		return 0;
	}

	@Override
	public String getExamId() {
		return null;
	}

	@Override
	public String getExamType() {
		return null;
	}

	@Override
	public void setExamType(String examType) {
	}

	@Override
	public String getTestPaperId() {

		return null;
	}

	@Override
	public long getTestStartTime() {
		return 0;
	}

	@Override
	public long getTestEndTime() {
		return 0;
	}

	@Override
	public float getHoursToShowScores() {
		return 0;
	}

	@Override
	public ArrayList<Section> getSectionList() {

		return null;
	}

	@Override
	public ArrayList<QuestionSet> getQuestionSets() {
		return null;
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionData() {
		return null;
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionSetsOF() {
		return null;
	}

	@Override
	public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
		return null;
	}

	@Override
	public ArrayList<IQuestionSet> populateDataFromAnXMLOF() {
		return null;
	}

	@Override
	public boolean getIsPausedAllowed() {
		return false;
	}

	@Override
	public String inferExamType() {
		return null;
	}

	@Override
	public CharSequence getRequisites() {
		return null;
	}

	@Override
	public Boolean shouldScoresBeShown() {
		return false;
	}

	@Override
	public Boolean shouldAllowPause() {
		return false;
	}

	@Override
	public Boolean isShuffleRequired() {
		return false;
	}

	@Override
	public HashMap<String, Integer> getAllTagsInfo() {
		return null;
	}

	@Override
	public boolean getIsRedirect() {
		// True only after an exam_format_type tag with value open_format has been parsed.
		return isRedirect;
	}

	@Override
	public String getTestPassword() {
		// Empty until a test_password tag is parsed, and empty if that tag has no leading value
		// attribute.
		return testPassword;
	}

	@Override
	public ArrayList<Float> getScoreList() {
		return null;
	}

	@Override
	public boolean getIsMultiAnswer() {
		return multi_answer;
	}

	@Override
	public ArrayList<String> getAnswerList() {
		return null;
	}

}

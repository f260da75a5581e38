/*
 * Reads a question paper XML file with an XmlPullParser and keeps only header settings: the test
 * paper version, the test password and whether the exam uses the open format. createETXParser must
 * run first, because it builds the parser and binds it to an encrypted content stream or a plain
 * FileReader, depending on where the file lives. populateDataFromAnXML then walks the whole
 * document once and fills the fields that the getters return. close releases whichever stream was
 * opened, and the question, score and timing accessors return null, zero or false.
 */
package com.altelin.common.app.assessment.parser;

import android.app.Activity;
import android.content.Context;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.File;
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

/**
 * The Class is made for parsing the xml file of the QuestionPaper.
 * It provides interface for parsing and performing all the operation for the same.
 **/

public class QuestionPaperParser implements IQuestionPaperParser {

    /**
     * Null until createETXParser runs; populateDataFromAnXML and moveParser dereference it, so
     * calling them first throws NullPointerException.
     */
    public XmlPullParser parser;
    public String filePath;
    public String displayName;
    public String relativePath;
    public String contentId;
    public String bookId;
    public String testPassword;

    /**
     * Set by createETXParser in its encrypted branches, while mFileReader is set in the plain-file
     * branch; close checks both for null.
     */
    private InputStream altelinInputStream;
    private FileReader mFileReader;
    public Activity activity;

    public Context mContext;
    /**
     * Stays "1.0" unless a testpaper tag carries a version attribute.
     */
    String versionNumber = "1.0";

    /**
     * Only populateDataFromAnXML sets this, and nothing in the class resets it to false.
     */
    private boolean isRedirect = false;
    /**
     * No method here assigns this, so getIsMultiAnswer returns true unless a caller changes the
     * public field.
     */
    public boolean multi_answer = true;

    /**
     * filePath stays empty and activity stays null, so a caller must assign filePath before
     * createETXParser can open anything.
     */
    public QuestionPaperParser(Context context) {
        this.filePath = new String();
        this.displayName = new String();
        this.relativePath = new String();
        this.testPassword = new String();
        contentId = new String();
        bookId = new String();

        mContext=context;

    }

    public QuestionPaperParser(Activity act, File f, String name, String contentId, String bookid) {
        this.filePath = new String();
        this.displayName = new String();
        this.relativePath = new String();
        this.testPassword = new String();
        this.contentId = new String();
        bookId = new String();

        activity = act;
        // getAbsolutePath resolves a relative File against the working directory, so filePath is
        // always absolute when f is non-null.
        filePath = f.getAbsolutePath();
        displayName = name;
        this.contentId = contentId;
        this.bookId = bookid;
    }

    /**
     * isPractice and savedTimeSpent are accepted but not stored; the result matches the
     * five-argument constructor.
     */
    public QuestionPaperParser(Activity act, File f, String name, String contentId, String bookid, boolean isPractice, long savedTimeSpent) {
        this.filePath = new String();
        this.displayName = new String();
        this.relativePath = new String();
        this.testPassword = new String();
        this.contentId = new String();
        bookId = new String();

        activity = act;
        filePath = f.getAbsolutePath();
        displayName = name;
        this.contentId = contentId;
        this.bookId = bookid;
    }

    /**
     * Reads the test paper version, the test password and the open format
     * redirect flag from the XML.
     *
     * @return always null
     **/
    @Override
    public ArrayList<QuestionSet> populateDataFromAnXML() {
        try {
            // Each pass handles the current event and then advances with parser.next() at the
            // bottom, until END_DOCUMENT.
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:

                        String tagName = parser.getName();
                        String attr_value = new String();


                        // Only attribute index 0 is checked, with a case-insensitive name match;
                        // otherwise attr_value stays the empty string.
                        if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equalsIgnoreCase("value")) {
                            attr_value = parser.getAttributeValue(0);
                        }

                        // This check sits outside the following if/else, so a testpaper tag is
                        // also tested against the other tag names.
                        if (tagName.equalsIgnoreCase("testpaper")) {
                            handleTestPaperStartTag(parser);
                        }



                        // A test_password tag without a leading value attribute sets the password
                        // to the empty string, and the last such tag wins.
                        if (tagName.equalsIgnoreCase("test_password")) {
                            testPassword = attr_value;
                        } else if (tagName.equalsIgnoreCase("exam_format_type")
                                && parser.getAttributeName(0).equals("value")
                                && parser.getAttributeValue(0).equals("open_format")
                                )
                        {
                            // Unlike the tag name, the attribute name and the value "open_format"
                            // are compared case-sensitively, so "Open_Format" leaves isRedirect
                            // false.
                            isRedirect = true;
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String TagName = parser.getName();

                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse or read error ends the loop early; fields keep whatever was read before the
            // failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parsed values are reached through the getters, never through this return value.
        return null;
    }



    /**
     * Reads this.parser rather than the argument, which is the same object at the only call site;
     * if version appears twice, the last value wins.
     */
    private void handleTestPaperStartTag(XmlPullParser parser) {
        int attributeCount = this.parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String attributeName = this.parser.getAttributeName(i);
            if (attributeName.equalsIgnoreCase("version")) {
                versionNumber = this.parser.getAttributeValue(i);
            }
        }
    }

    @Override
    public String getVersionNumber() {
        return versionNumber;
    }


    /**
     * This methods move the parser to the next tag.
     *
     **/
    @Override
    public void moveParser()
    {
        try {
            // next() advances one event, which may be text or an end tag rather than a start tag.
            parser.next();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the etx parser here.
     *
     * Files on the power chip, and files that do not exist as plain files,
     * are read through an encrypted content stream; other files are read directly.
     **/
    @Override
    public void createETXParser() {
        try {

            // The implementation class name comes from the system property, falling back to the
            // factory default when it is unset.
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance(
                            System.getProperty(XmlPullParserFactory.PROPERTY_NAME),
                            null);
            // With namespace awareness on, getName() returns the local name without a prefix, so
            // the tag comparisons ignore prefixes.
            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();

            Log.e("Question Parser ","this.filePath " + this.filePath);
        // The chip test is a case-insensitive prefix match; for example, a location "/mnt/Chip"
        // matches the path "/mnt/chip/q.xml", which is then read through NCIS as UTF-8.
        if(Constants.CHIP_TYPE_OPEN_ENCRYPTED && Constants.getPowerChipLocation()!=null && this.filePath.toLowerCase().startsWith(Constants.getPowerChipLocation().toLowerCase()))
        {
                String fileName = this.filePath;
                altelinInputStream =  NCIS.getNCIS(fileName,activity);
                parser.setInput(altelinInputStream,"UTF-8");
        }
        else
            {
            File file = new File(filePath);
            // An existing plain file is read through FileReader, which uses the platform default
            // charset instead of an explicit UTF-8.
            if(file.exists()){
                mFileReader = new FileReader(file);
                parser.setInput(mFileReader);
            }else{
                try {
                    // basePath is used only in the log line; failures in this fallback are caught
                    // here, leaving the parser without input.
                    String basePath = AltelinCatalog.getinstance().getContentPath();
                    Log.e("assessment enc",basePath + "::" + filePath.replace(basePath,""));
                    altelinInputStream = NCIS.getNCIS(filePath, activity);
                    parser.setInput(altelinInputStream,"UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        } catch (FileNotFoundException e) {
            // Creation errors are only printed, so parser may be null or may exist with no input
            // set.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public String filepath() {

        return this.filePath;
    }


    /**
     * Gets content identifier for a particular QuestionPaper.
     * It provides the identifier.
     *
     * @return String contentId
     */
    @Override
    public String getContentId() {
        return this.contentId;
    }

    @Override
    public String getBookId() {
        return this.bookId;
    }


    @Override
    public String getRelativePath() throws NullPointerException {

        // Splits on "/", drops the final token and joins the rest with trailing slashes; for
        // example, "/sd/books/q.xml" gives tokens sd, books and q.xml, a count of 2, and the
        // result "sd/books/". The leading slash is lost and repeated slashes collapse. A null
        // filePath throws NullPointerException.
        StringTokenizer st = new StringTokenizer(filePath, "/");
        int tokenCount = st.countTokens() - 1;

        String token = new String();
        String relStr = new String();
        for (int i = 0; i < tokenCount; i++) {
            token = st.nextToken();
            relStr = relStr + token + "/";
        }
        // The result is also cached in relativePath, overwriting any earlier value.
        relativePath = relStr;
        return this.relativePath;
    }

    /**
     * Gets the file path.
     *
     * @return the file path
     */
    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Gets the assessment title or name.
     *
     * @return the name
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean getIsRedirect() {
        return (this.isRedirect);
    }

    @Override
    public String getTestPassword() {
        return testPassword;
    }

    @Override
    public boolean getIsMultiAnswer() {
        return multi_answer;
    }

    @Override
    public void close()
    {
        // The reader is nulled after closing, so a second close skips it; the stream field is not
        // nulled, so its close runs again.
        if(mFileReader!=null)
        {
            try {
                mFileReader.close();
                mFileReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(altelinInputStream!=null) {

            try {
                altelinInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public HashMap<String, Integer> getAllTagsInfo() {
        // Like the accessors that follow, this returns a fixed empty value because
        // populateDataFromAnXML never collects tags.
        return null;
    }

    @Override
    public ArrayList<String> getAnswerList() {
        return null;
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
    public String getGuidelines() {
        return null;
    }

    @Override
    public float getHoursToShowAnswer() {
        return 0;
    }

    @Override
    public float getHoursToShowScores() {
        return 0;
    }

    @Override
    public boolean getIsPausedAllowed() {
        return false;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String getLevelAsString() {
        return null;
    }

    @Override
    public String getPdfSourceFile() {
        return null;
    }

    @Override
    public String getPublisherId() {
        return null;
    }

    @Override
    public ArrayList<IQuestionSet> getQuestionData() {
        // No question data is gathered here, so this is always null.
        return null;
    }

    @Override
    public ArrayList<QuestionSet> getQuestionSets() {
        return null;
    }

    @Override
    public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
        return null;
    }

    @Override
    public ArrayList<IQuestionSet> getQuestionSetsOF() {
        return null;
    }

    @Override
    public CharSequence getRequisites() {
        return null;
    }

    @Override
    public ArrayList<Float> getScoreList() {
        return null;
    }

    @Override
    public ArrayList<Section> getSectionList() {
        return null;
    }

    @Override
    public long getTestEndTime() {
        return 0;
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
    public int getTime() {
        return 0;
    }

    @Override
    public int getTotalQuestions() {
        return 0;
    }

    @Override
    public String inferExamType() {
        return null;
    }

    @Override
    public Boolean isShuffleRequired() {
        // Returns a null Boolean rather than false, and the same holds for the two Boolean methods
        // below.
        return null;
    }

    @Override
    public ArrayList<IQuestionSet> populateDataFromAnXMLOF() {
        return null;
    }

    @Override
    public Boolean shouldAllowPause() {
        return null;
    }

    @Override
    public Boolean shouldScoresBeShown() {
        return null;
    }
}

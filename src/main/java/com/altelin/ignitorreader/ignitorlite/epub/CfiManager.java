/*
 * Turns an EPUB's spine into lists of element paths in CFI step form, saves them as JSON in the
 * app's private storage, and reads them back on demand. buildCfiJsonAndSave opens the book, parses
 * each spine document as XML and walks it from the html element down. It collects one CfiSpine of
 * paths per spine item into a SpineMetadata. getSpineMetadata deserializes that same file with
 * Gson, so the two nested classes also define the JSON shape.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;

import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.epub.EpubReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CfiManager {

    private String TAG = "CfiManager - ";
    private String mFileName;
    private Context mContext;
    private Book mBook;
    private String mBookPath;
    /**
     * This field is static, so it holds the controller from the most recent build across all
     * instances, and getBookController returns that one.
     */
    private static BookController mBookController;

    /**
     * Gson reads and writes id and cfis by field name, so renaming these fields changes the stored
     * format.
     */
    public class CfiSpine {
        public String id;

        CfiSpine() {
        }

        List<String> cfis = new ArrayList<>();

        void add(String cfi) {
            cfis.add(cfi);
        }
    }

    public class SpineMetadata {
        public final List<CfiSpine> spines = new ArrayList<>();

        SpineMetadata() {

        }

        void add(CfiSpine spine) {
            spines.add(spine);
        }
    }

    public CfiManager(final String bookDir, final Context context) {
        mFileName = FileUtils.getNameWithoutExtension(bookDir) + "_metadata.json";
        mContext = context;
        mBookPath = bookDir;
    }

    public SpineMetadata getSpineMetadata() {
        Gson MetadataGson = new GsonBuilder().create();
        String fileName = FileUtils.getNameWithoutExtension(mBookPath);
        fileName = fileName + "_" + "metadata" + ".json";
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(mContext.openFileInput(fileName));
            SpineMetadata spineMetadata = MetadataGson.fromJson(inputStreamReader, SpineMetadata.class);
            return spineMetadata;
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Null means no metadata: the file is missing, unreadable or not valid JSON.
        return null;
    }


    public boolean buildCfiJsonAndSave() {
        List<String> list = Arrays.asList(mContext.fileList());
        // An existing file means the book was already processed, so nothing is rebuilt.
        if (list.contains(mFileName)) {
            return true;
        }
        Log.d(TAG, "Cfi start -" + mBookPath);
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        dbFactory = DocumentBuilderFactory.newInstance();
        try {
            mBookController = BookController.getPreProcessBookController(mBookPath);
            File bookFile = new File(mBookPath);
            EpubReader reader = new EpubReader(mBookPath);
            mBook = reader.readEpub(bookFile, mContext, mBookPath);
            dBuilder = dbFactory.newDocumentBuilder();
            Spine spine = mBook.getSpine();

            int spineItems = spine.size();
            // An empty spine returns false without writing a file, so the book still counts as
            // unprocessed afterwards.
            if (spineItems == 0)
                return false;

            SpineMetadata spineMetadata = new SpineMetadata();
            for (int spineIndex = 0; spineIndex < spine.size(); spineIndex++) {
                Resource page = spine.getResource(spineIndex);
                String id = page.getId();

                CfiSpine spines = new CfiSpine();
                spines.id = id;
                spineMetadata.add(spines);

                // Each spine document is parsed as XML straight from the book's zip. The walk
                // starts at the children of the first html element.
                Document doc = dBuilder.parse(page.getResourceStream(mBook.getZipFile(), null));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("html");
                Node node = nodeList.item(0);
                buildCfiOfNodeRecursively(node.getChildNodes(), "", spines);
            }

            Gson MetadataStore = new GsonBuilder().create();
            FileOutputStream fos;
            // The file is written only after every spine item has parsed. A failure part way
            // through leaves no file, so a later call starts over.
            fos = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            fos.write(MetadataStore.toJson(spineMetadata).getBytes());
            fos.close();

            Log.d(TAG, "Cfi size -" + spineItems);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void buildCfiOfNodeRecursively(NodeList nodeList, String parentCfi, CfiSpine spines) {
        int i = 0;
        for (int count = 0; count < nodeList.getLength(); count++) {
            Node tempNode = nodeList.item(count);

            // make sure it's element node.
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                // Only element nodes count, and each one takes the next even index, as CFI steps
                // do; text and comment nodes are skipped. For example, head and body under html
                // become /2 and /4, and body's first child element becomes /4/2.
                i += 2;
                String currentCfi = parentCfi + "/" + i;
                // Paths are added in document order, with a parent before its children.
                spines.add(currentCfi);

                if (tempNode.hasChildNodes()) {
                    buildCfiOfNodeRecursively(tempNode.getChildNodes(), currentCfi, spines);
                }
            }

        }
    }

    public static BookController getBookController() {
        return mBookController;
    }
}

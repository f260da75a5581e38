/*
 * Scans a mounted content package and records what it finds in content providers. The package's
 * info.json and keys.db rows go into dynamic content and keys tables, and parsed navigation index
 * files are walked recursively into logical and physical entry tables. Each public crawl entry
 * point sets the shared mode fields (updatStatus, logicalEntryStatus, rootpath, contentupdate)
 * before calling the private insert helpers, so those fields must be set before the walk reads
 * them. restoreDB drives the index walk: parseIndexEIX passes each top-level node to
 * checkAndAddNavPoint, which sends every child through checkAndAddNavPointChild and recurses
 * through it. stop() sets a flag that the walk checks, and backUpContentDB copies the content
 * database in a background root shell.
 */
package com.altelin.index.crawler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.KeysDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexCrawler {

    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.keyscontentprovider_creator";
    private static final String TABLE_NAME = "keys";
    public static final String INFO_JSON_NAME = "info.json";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME);
    private Context context;
    /**
     * Package directory being crawled. It starts as the device mount point, is replaced by every
     * crawl overload that takes a path, and is read by changeFileName, restoreDB and src
     * resolution.
     */
    private String rootpath = null;
    /**
     * Set by stop() and cleared by restoreDB. Once true, the navPoint walk visits no further
     * children and stores no further nodes.
     */
    private boolean terminate = false;
    /**
     * Filled from the second underscore-separated part of a course node's src, or "01" when there
     * is none.
     */
    private String publisher_id;
    /**
     * Reset for each index file and set when a curriculum node has a child navPoint whose first
     * attribute value is homework. In update mode it makes the status depend on the node's id
     * path.
     */
    private boolean isHomeWorkNCX = false;
    /**
     * Status given to logical entries in update mode. Crawl overloads pick 1 or 4, and a homework
     * index overwrites it for each node, so the value carries over to later nodes.
     */
    private int logicalEntryStatus = 4;
    /**
     * When true, nodes are upserted through updateDatabase. When false, they are inserted, and
     * subject nodes without child navPoints are skipped.
     */
    private boolean updatStatus;
    /**
     * Temporary copy target for the backup shell command. Copying here first means the previous
     * backup at dbRW is removed only after a successful copy.
     */
    private String dbRWTemp = "/data/data/com.schand.mystudygear/AltelinContentDynamic_RBU_temp.db";

    private String dbRW = "/data/data/com.schand.mystudygear/AltelinContentDynamic_RBU.db";
    /**
     * When true, the walk writes logical entries but no physical entries. Only the five-argument
     * crawl sets it.
     */
    private boolean contentupdate = false;

    /**
     * rootpath defaults to the mount point reported by DeviceUtils, so crawl(boolean, boolean,
     * String) works on that location without a path argument.
     */
    public IndexCrawler(Context context) {
        this.context = context;
        rootpath = DeviceUtils.getEduchipMountPoint(context);
    }

    /**
     * Works on the constructor's mount-point rootpath. An authenticated user gets status 4,
     * otherwise 1, and the info.json row is inserted before the key rows.
     */
    public void crawl(boolean updatStatus, boolean is_user_authenticated, String infojson) {
        this.updatStatus = updatStatus;
        if (!is_user_authenticated)
            logicalEntryStatus = 1;
        else
            logicalEntryStatus = 4;
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, infojson);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }

    /**
     * Unlike the other overloads, status follows updatStatus (true gives 4, false gives 1) instead
     * of authentication. rootpath is replaced and kept for later calls such as restoreDB.
     */
    public void crawl(boolean updatStatus, String rootpath, String infojson) {
        this.updatStatus = updatStatus;
        this.rootpath = rootpath;
        if (updatStatus)
            logicalEntryStatus = 4;
        else
            logicalEntryStatus = 1;
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, infojson);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }

    /**
     * Same as the first overload but on the given directory, which stays in rootpath for later
     * calls.
     */
    public void crawl(boolean updatStatus, boolean is_user_authenticated, String rootpath, String infojson) {
        this.updatStatus = updatStatus;
        this.rootpath = rootpath;
        if (!is_user_authenticated)
            logicalEntryStatus = 1;
        else
            logicalEntryStatus = 4;
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, infojson);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");

    }

    /**
     * For an online asset, key rows are inserted first, then a single row built from the link in
     * the package's info.json. crawlAndUpdateInfoJson is not run.
     */
    public void crawlOnlineAsset(boolean updatStatus, boolean is_user_authenticated, String rootpath, String infojson) {
        this.updatStatus = updatStatus;
        this.rootpath = rootpath;
        if (!is_user_authenticated)
            logicalEntryStatus = 1;
        else
            logicalEntryStatus = 4;
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
        inserIntoContentDynamicProvider(rootpath + File.separator + INFO_JSON_NAME, infojson, rootpath);

    }

    /**
     * Reads the file at path as a JSON array and takes src from its first object, while book_id,
     * is_assessment and target_guid come from the infojson argument. A missing key, a missing file
     * or malformed JSON throws, the error is printed, and nothing is inserted. Fields without data
     * are set to a single space.
     */
    private void inserIntoContentDynamicProvider(String path, String infojson, String packagePath) {

        String jsonString;
        try {
            jsonString = FileUtils.getFileData(path);
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String link_url = jsonObject.getString("src");

            JSONObject infoJsonObject = new JSONObject(infojson);
            // Only a non-empty link produces a row. getString already throws for a missing src
            // before this check.
            if (link_url != null && !link_url.isEmpty()) {
                ContentDynamic contentDynamic = new ContentDynamic();
                contentDynamic.setBook_id(infoJsonObject.getString("book_id"));
                contentDynamic.setUri(" ");
                contentDynamic.setClass_type(" ");
                contentDynamic.setParameters(" ");
                contentDynamic.setName(" ");
                contentDynamic.setIs_content("false");
                contentDynamic.setIs_assessment(infoJsonObject.getString("is_assessment"));
                contentDynamic.setIs_homework("false");
                contentDynamic.setShow_in_live_page("false");
                contentDynamic.setShow_in_toc("false");
                contentDynamic.setGlossary_meaning(" ");
                contentDynamic.setSrc(link_url);
                contentDynamic.setPasswd(" ");
                contentDynamic.setType("online-asset-info");
                contentDynamic.is_streamable = false;
                contentDynamic.target_guid = infoJsonObject.getString("target_guid");
                contentDynamic.parent_guid = " ";
                contentDynamic.setParentPath(packagePath);
                contentDynamic.setFile_type("");
                // The helper sets is_new_content to true, and this line overwrites it to false, so
                // online asset rows are not flagged as new.
                ContentValues values = getContentValuesForDynamicContent(contentDynamic);
                values.put("is_new_content", "false");
                context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the package as one package_asset row. No key rows and no info.json row are written.
     */
    public void crawlPackageAsset(boolean updatStatus, boolean is_user_authenticated, String rootpath, String infojson) {
        this.updatStatus = updatStatus;
        this.rootpath = rootpath;
        if (!is_user_authenticated)
            logicalEntryStatus = 1;
        else
            logicalEntryStatus = 4;
        insertPackageAssetToContentDynamic(rootpath + File.separator + "keys.db", rootpath, infojson);

    }

    /**
     * The row holds only book_id and target_guid from infojson plus parentPath, and every other
     * text field is a placeholder. Any failure, such as infojson lacking book_id, leaves the
     * provider untouched and logs nothing.
     */
    private void insertPackageAssetToContentDynamic(String keysDbPath, String parentPath, String infojson) {
        try {
            JSONObject infoJsonObject = new JSONObject(infojson);
            ContentDynamic contentDynamic = new ContentDynamic();
            contentDynamic.setBook_id(infoJsonObject.getString("book_id"));
            contentDynamic.setUri(" ");
            contentDynamic.setClass_type(" ");
            contentDynamic.setParameters(" ");
            contentDynamic.setName(" ");
            contentDynamic.setIs_content("false");
            contentDynamic.setIs_assessment(" ");
            contentDynamic.setIs_homework("false");
            contentDynamic.setShow_in_live_page("false");
            contentDynamic.setShow_in_toc("false");
            contentDynamic.setGlossary_meaning(" ");
            contentDynamic.setSrc(" ");
            contentDynamic.setPasswd(" ");
            contentDynamic.setType("package_asset");
            contentDynamic.is_streamable = false;
            contentDynamic.target_guid = infoJsonObject.getString("target_guid");
            contentDynamic.parent_guid = " ";
            contentDynamic.setParentPath(parentPath);
            ContentValues values = getContentValuesForDynamicContent(contentDynamic);
            // Same override as the online asset row, so is_new_content ends up false.
            values.put("is_new_content", "false");
            context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, values);
        } catch (Exception e) {


        }
    }

    /**
     * The only overload that sets contentupdate. When it is true, a later walk writes logical
     * entries but no physical ones.
     */
    public void crawl(boolean updatStatus, boolean is_authenticated, String rootpath, boolean contentupdate, String infoJson) {
        this.updatStatus = updatStatus;
        this.rootpath = rootpath;
        this.contentupdate = contentupdate;
        if (!is_authenticated)
            logicalEntryStatus = 1;
        else
            logicalEntryStatus = 4;
        crawlAndUpdateInfoJson(rootpath, rootpath + File.separator + INFO_JSON_NAME, infoJson);
        insertKeysFromPackageToKeysDynamic(rootpath + File.separator + "keys.db");
    }


    /**
     * Copies every row of the package's keys table into the keys provider, reading columns by
     * position 0 through 6, so the source table's column order must match. A missing file returns
     * without inserting anything. Example: for "/pkg/keys.db", each row gets
     * source_parent_file_path "/pkg".
     */
    private void insertKeysFromPackageToKeysDynamic(String keysDbPath) {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        try {

            File file = new File(keysDbPath);
            if (file.exists() == false) {
                return;
            }
            // Opened read-only. Both the database and the cursor are closed in the finally block,
            // even when an insert throws.
            sqliteDB = SQLiteDatabase.openDatabase(keysDbPath, null, SQLiteDatabase.OPEN_READONLY, null);
            cursor = sqliteDB.rawQuery("SELECT * FROM keys ", null);
            if (cursor != null) {
                cursor.getCount();
                cursor.moveToFirst();
                // An exception partway through ends the loop, and rows already inserted stay in
                // place.
                while (!cursor.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    values.put("source_file_path", cursor.getString(0));
                    values.put("destination_file_path", cursor.getString(1));
                    values.put("md5o", cursor.getString(2));
                    values.put("md5e", cursor.getString(3));
                    values.put("mimetype", cursor.getString(4));
                    values.put("fileSize", cursor.getLong(5));
                    values.put("key", cursor.getBlob(6));
                    // Removing the separator plus "keys.db" leaves the package directory.
                    values.put("source_parent_file_path", keysDbPath.replace(File.separator + "keys.db", ""));
                    context.getContentResolver().insert(KeysDynamicContentProvider.CONTENT_URI, values);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (sqliteDB != null)
                sqliteDB.close();
        }
    }


    /**
     * Builds the row from the info.json at infoJsonPath through ContentDynamic, attaches the
     * package path and inserts it with is_new_content true. Books whose class type is one of the
     * three assessment types, or that have one fixed book id, are then recorded in preferences.
     */
    private void crawlAndUpdateInfoJson(String packagePath, String infoJsonPath, String infoJsonString) {
        ContentDynamic contentDynamic = new ContentDynamic(infoJsonPath);
        contentDynamic.setParentPath(packagePath);
        ContentValues values = getContentValuesForDynamicContent(contentDynamic);
        context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, values);
        // getClass_type and getBook_id must be non-null here, or the comparison throws after the
        // row has already been inserted.
        if (contentDynamic.getClass_type().equalsIgnoreCase("assessment-practice-tests") || contentDynamic.getClass_type().equalsIgnoreCase("assessment-subjective-test") || contentDynamic.getClass_type().equalsIgnoreCase("assessment-insti-tests") || contentDynamic.getBook_id().equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
            updateBookAssessmentPrefs(contentDynamic.getBook_id());
        }
    }

    /**
     * Marks a book as having assessments by storing its id as a key with an empty value. commit
     * writes synchronously, and repeated calls for the same id overwrite the same key.
     */
    private void updateBookAssessmentPrefs(String bookId) {
        SharedPreferences prefs = context.getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(bookId, "");
        editor.commit();
    }

    /**
     * Maps a ContentDynamic to provider columns and tags the row with the current user id. passwd
     * is always written empty whatever the entry holds, and is_new_content starts as true for
     * callers to override.
     */
    private ContentValues getContentValuesForDynamicContent(ContentDynamic contentDynamic) {
        ContentValues values = new ContentValues();
        values.put("user_id", DeviceUtils.getUserID(context, "Index Crawler"));
        values.put("book_id", contentDynamic.getBook_id());
        values.put("uri", contentDynamic.getUri());
        values.put("class", contentDynamic.getClass_type());
        values.put("parameters", contentDynamic.getParameters());
        values.put("name", contentDynamic.getName());
        values.put("is_content", contentDynamic.getIs_content());
        values.put("is_assessment", contentDynamic.getIs_assessment());
        values.put("is_homework", contentDynamic.getIs_homework());
        values.put("show_in_live_page", contentDynamic.getShow_in_live_page());
        values.put("show_in_toc", contentDynamic.getShow_in_toc());
        values.put("glossary_meaning", contentDynamic.getGlossary_meaning());
        values.put("passwd", "");
        values.put("src", contentDynamic.getSrc());
        values.put("parent_path", contentDynamic.getParentPath());
        values.put("is_new_content", "true");
        values.put("guid", contentDynamic.guid);
        values.put("is_streamable", contentDynamic.is_streamable);
        values.put("target_guid", contentDynamic.target_guid);
        values.put("parent_guid", contentDynamic.parent_guid);
        values.put("file_type", contentDynamic.getFile_type());
        return values;
    }


    /**
     * Runs on a new thread and returns at once, with no signal of completion, and failures are
     * only printed. The command chain copies the live content database to the temp path keeping
     * its attributes, sets mode 660, deletes the old backup, moves the temp file into place and
     * sets 660 again.
     */
    public void backUpContentDB() {
        Thread thread = new Thread() {
            public void run() {
                // Joining the steps with && stops at the first failing one, so the existing backup
                // is deleted only after the copy and chmod succeed.
                String commands[] = {
                        "busybox cp -p /data/data/com.schand.mystudygear/databases/AltelinContentDynamic.db " + dbRWTemp
                                + " && busybox chmod 660 " + dbRWTemp + " && busybox rm -f " + dbRW
                                + " && busybox mv " + dbRWTemp + " " + dbRW
                                + " && busybox chmod 660 " + dbRW,
                };
                try {
                    RootTools.sendShell(commands, 0, null, true, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RootToolsException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Rebuilds entries from every parsed_index file in rootpath. updatStatus is forced false so
     * each node goes through the insert branch, and terminate is cleared so an earlier stop() does
     * not cut this run short. listFiles returns files in no defined order.
     */
    public void restoreDB() {

        updatStatus = false;
        terminate = false;

        try {

            File[] files = new File(rootpath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("parsed_index");
                }
            });

            for (File file : files) {
                parseIndexEIX(file.getAbsolutePath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception from one file ends the loop, so the remaining files are not parsed.
            Log.event(context, "Error occured while reverting the chip to its original state.", EventLogEntry.EventLogType.BUG, "DB Restore", DeviceUtils.getDeviceId(context));
        }
        Log.event(context, "Reverted chip to its original state.", EventLogEntry.EventLogType.CONTENT_ERROR, "DB Restore", DeviceUtils.getDeviceId(context));
    }

    /**
     * Renames index.ncx to a parsed_index name numbered by how many parsed_index files already
     * exist. Example: with parsed_index.ncx and parsed_index1.ncx present the count is 2, so the
     * file becomes parsed_index2.ncx. A null listing falls back to parsed_index.ncx.
     */
    public void changeFileName() {
        try {
            File file = new File(rootpath + File.separator + "index.ncx");
            if (file.exists()) {

                File[] files = new File(rootpath)
                        .listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String name) {
                                return name.startsWith("parsed_index");
                            }
                        });
                String fileName = "parsed_index.ncx";
                if (files != null) {
                    fileName = "parsed_index" + files.length + ".ncx";
                }

                file.renameTo(new File(rootpath + File.separator + fileName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses one index file through IndexFile and walks each node of its list as a top-level
     * navPoint, with an empty parent id and rootpath as the base for relative src values. A
     * missing file returns without writing anything.
     */
    private void parseIndexEIX(String path) {
        boolean exists;
        try {
            File file = new File(path);
            exists = file.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (exists == false) {
            return;
        }
        IndexFile indexFile = new IndexFile(path);
        NodeList nList = indexFile.getnList();

        int nListLength = nList.getLength();
        // Reset for each file so a homework flag from an earlier index does not apply to this one.
        isHomeWorkNCX = false;
        // Top-level ids become "/" plus their id attribute, and nested ids extend them, giving
        // paths such as "/Curriculum/HomeWork".
        for (int i = 0; i < nListLength; ++i)
            checkAndAddNavPoint(nList.item(i), "", rootpath);
    }

    /**
     * Reads a navPoint element with its children and stores its entries in the
     * content providers.
     *
     * @param node       - XML node of type navPoint
     * @param parentId   - ID of the parent navPoint
     * @param parentSrcs - src of the parent navPoint
     */
    private void checkAndAddNavPoint(Node node, String parentId, String parentSrcs) {
        // Collects the attributes into a fresh NavPoint. id also seeds display_name, which a
        // displayName attribute replaces when it is visited later.
        NavPoint navPoint = new NavPoint();
        NamedNodeMap curAttr = node.getAttributes();
        int attrSize = curAttr.getLength();
        for (int z = 0; z < attrSize; z++) {
            Node attr = curAttr.item(z);
            String nodeName = attr.getNodeName();
            if (nodeName.equalsIgnoreCase("id")) {
                navPoint.id = attr.getNodeValue();
                navPoint.display_name = navPoint.id;
            } else if (nodeName.equalsIgnoreCase("playOrder")) {
                String val = attr.getNodeValue();
                if (val != null && !val.equalsIgnoreCase("")) {
                    // parseInt throws on a non-numeric value, and since the attribute loop has no
                    // try, the exception leaves this method.
                    navPoint.playOrder = Integer.parseInt(val);
                }
            } else if (nodeName.equalsIgnoreCase("prerequiste")) {
                navPoint.pre_requisite = attr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("class")) {
                navPoint.memvarclass = attr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("lock")) {
                String lock_status = attr.getNodeValue();
                if (lock_status != null && !lock_status.equalsIgnoreCase("")) {
                    navPoint.locked = Integer.parseInt(lock_status);
                }
            } else if (nodeName.equalsIgnoreCase("displayName")) {
                navPoint.display_name = attr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("search_by")) {
                navPoint.search_by = attr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("uid")) {
                navPoint.uniqueID = attr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("passwd")) {
                navPoint.passwd = attr.getNodeValue();
            } else if (nodeName.equalsIgnoreCase("container_type")) {
                // container_type and submitTime are merged into one JSON string in extras, and
                // each reparses the existing string so neither overwrites the other. Example:
                // container_type "box" followed by submitTime "1700" gives
                // {"container_type":"box","homework_submitTime":1700}.
                try {
                    JSONObject jsonObject = null;
                    if (navPoint.extras != null)
                        jsonObject = new JSONObject(navPoint.extras);
                    else
                        jsonObject = new JSONObject();
                    jsonObject.put("container_type", attr.getNodeValue());
                    navPoint.extras = jsonObject.toString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (nodeName.equalsIgnoreCase("submitTime")) {
                try {
                    JSONObject jsonObject = null;
                    if (navPoint.extras != null)
                        jsonObject = new JSONObject(navPoint.extras);
                    else
                        jsonObject = new JSONObject();
                    String val = attr.getNodeValue();
                    if (val != null && !val.equalsIgnoreCase("")) {
                        jsonObject.put("homework_submitTime", Long.parseLong(val));
                    }
                    navPoint.extras = jsonObject.toString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Prefixing the parent id builds a path id, so "HomeWork" under "/Curriculum" becomes
        // "/Curriculum/HomeWork". A node with no id attribute gets "null" as its last segment.
        navPoint.id = parentId + "/" + navPoint.id;
        NodeList childNodes = node.getChildNodes();
        int childNodesCount = childNodes.getLength();
        // A class attribute is required, because memvarclass stays null without one and this
        // comparison throws. The scan sets isHomeWorkNCX from the first attribute of each direct
        // child navPoint, and the flag stays set for the rest of the file.
        if (navPoint.memvarclass.equalsIgnoreCase("curriculum")) {
            for (int i = 0; i < childNodesCount; i++) {
                Node childNode = childNodes.item(i);
                String childNodeName = childNode.getNodeName();
                if (childNodeName.equalsIgnoreCase("navpoint")) {
                    NamedNodeMap namedNodeMap = childNode.getAttributes();
                    Node namedNode = namedNodeMap.item(0);
                    if (namedNode.getNodeValue().equalsIgnoreCase("homework")) {
                        isHomeWorkNCX = true;
                    }
                }
            }
        }
        // Children are handled before this node is stored, so nested navPoints are written before
        // their parent. A child navPoint gets this node's src as its base only if the content
        // element came earlier in document order.
        for (int i = 0; i < childNodesCount; i++) {
            if (terminate == true) {
                break;
            }

            checkAndAddNavPointChild(childNodes.item(i), navPoint, parentSrcs);
        }

        if (navPoint.src != null) {
            navPoint.src.contains(".");
        }

        try {
            if (terminate == true) {
                return;
            }

            // In update mode inside a homework index, only ids under /Curriculum/HomeWork get
            // status 4 and all others get 1. Outside such an index, the status chosen by the crawl
            // call is used.
            if (updatStatus == true) {

                if (isHomeWorkNCX == true) {
                    if(navPoint.id.startsWith("/Curriculum/HomeWork") == true) {
                        logicalEntryStatus = 4;
                    } else {
                        logicalEntryStatus = 1;
                    }
                }

                // pubId is the second underscore part of the fifth path segment. Example:
                // "/a/b/c/name_07_v/f.html" splits into "", "a", "b", "c", "name_07_v", "f.html",
                // so pubId is "07". With fewer segments or no underscore it falls back to "01"
                // below. A null src throws here, and the catch skips the node.
                String pubId = null;
                String[] srcParts = navPoint.src.split("/");
                if (srcParts.length > 4 && srcParts[4].contains("_")) {
                    pubId = srcParts[4].split("_")[1];
                }

                ContentLogicalEntry logicalEntry = new ContentLogicalEntry(navPoint.id, navPoint.description,
                        navPoint.post_requisite, navPoint.pre_requisite, navPoint.acl, navPoint.passwd, navPoint.locked,
                        navPoint.memvarclass, navPoint.rating, navPoint.playOrder, navPoint.params, logicalEntryStatus,
                        navPoint.display_name, Calendar.getInstance().getTimeInMillis());
                logicalEntry.extras = navPoint.extras;
                if (navPoint.uniqueID != null) {
                    logicalEntry.uid = navPoint.uniqueID;
                }

                if (pubId == null) {
                    pubId = "01";
                }
                ContentPhysicalEntry physicalEntry = new ContentPhysicalEntry(navPoint.id, navPoint.src, navPoint.mime_type,
                        navPoint.navLabelText, navPoint.navLabelImagePath, pubId, Calendar.getInstance().getTimeInMillis());
                if (navPoint.uniqueID != null)
                    physicalEntry.uid = navPoint.uniqueID;
                // Existing rows are matched by uri unless the node's search_by attribute names
                // another mode, in which case updateDatabase matches by uid.
                String searchBy = "uri";
                if (navPoint.search_by != null)
                    searchBy = navPoint.search_by;
                updateDatabase(logicalEntry, physicalEntry, searchBy);
            } else {


                String pubId = null;
                String[] srcParts = navPoint.src.split("/");
                if (srcParts.length > 4 && srcParts[4].contains("_")) {
                    pubId = srcParts[4].split("_")[1];
                }

                // In insert mode, subject nodes are stored only when they have at least one child
                // navPoint, while every other class is stored. These rows always get status 1,
                // whatever the crawl call chose.
                if ((navPoint.memvarclass.equalsIgnoreCase("subject")
                        && navPoint.noofchilds > 0) ||
                        !navPoint.memvarclass.equalsIgnoreCase("subject")) {

                    ContentLogicalEntry logicalEntry = new ContentLogicalEntry(navPoint.id, navPoint.description,
                            navPoint.post_requisite, navPoint.pre_requisite, navPoint.acl, navPoint.passwd,
                            navPoint.locked, navPoint.memvarclass, navPoint.rating, navPoint.playOrder, navPoint.params,
                            1, navPoint.display_name, Calendar.getInstance().getTimeInMillis());
                    if (navPoint.uniqueID != null) {
                        logicalEntry.uid = navPoint.uniqueID;
                    }
                    logicalEntry.extras = navPoint.extras;

                    context.getContentResolver().insert(ContentLogicalEntry.DYNAMIC_CONTENT_URI, logicalEntry.getValues());
                    // Physical rows are added only outside content-update mode, and only for
                    // weblink nodes or a src that is an existing regular file.
                    if (contentupdate == false) {

                        if (pubId == null) {
                            pubId = "01";
                        }
                        ContentPhysicalEntry physicalEntry = new ContentPhysicalEntry(navPoint.id, navPoint.src, navPoint.mime_type,
                                navPoint.navLabelText, navPoint.navLabelImagePath, pubId, Calendar.getInstance().getTimeInMillis());
                        if (navPoint.uniqueID != null)
                            physicalEntry.uid = navPoint.uniqueID;

                        File file = new File(physicalEntry.src);
                        boolean weblink = (logicalEntry.classType.equalsIgnoreCase("weblink")
                                || (file.exists() && file.isFile()));
                        if (weblink) {
                            context.getContentResolver().insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, physicalEntry.getValues());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts the logical entry and then the physical entry. Each is looked up by uri (its path
     * id) or by uid; the first match is updated using the first projected column as _id, and an
     * entry with no match is inserted. A failure in the logical step is printed and does not stop
     * the physical step.
     */
    public void updateDatabase(ContentLogicalEntry logicalEntry, ContentPhysicalEntry phyEntry, String searchBy) {
        Cursor cursor = null;
        try {
            if (searchBy.equalsIgnoreCase("uri")) {
                cursor = context.getContentResolver().query(ContentLogicalEntry.DYNAMIC_CONTENT_URI,
                        ContentLogicalEntry.PROJECTION, "uri=?", new String[]{logicalEntry.id}, null);
            } else {
                cursor = context.getContentResolver().query(ContentLogicalEntry.DYNAMIC_CONTENT_URI,
                        ContentLogicalEntry.PROJECTION, "uid=?", new String[]{logicalEntry.uid}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                context.getContentResolver().update(ContentLogicalEntry.DYNAMIC_CONTENT_URI, logicalEntry.getValues(),
                        "_id=?", new String[]{cursor.getInt(0) + ""});
            } else {
                context.getContentResolver().insert(ContentLogicalEntry.DYNAMIC_CONTENT_URI, logicalEntry.getValues());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        cursor = null;
        boolean weblink;
        try {
            // The physical step runs only outside content-update mode and only for weblink entries
            // or a src naming an existing regular file, the same rule the insert branch uses.
            File file = new File(phyEntry.src);
            weblink = (logicalEntry.classType.equalsIgnoreCase("weblink")
                    || (file.exists() && file.isFile()));
            if (!contentupdate) {
                if (weblink) {
                    if (searchBy.equalsIgnoreCase("uri")) {
                        cursor = context.getContentResolver().query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI,
                                ContentPhysicalEntry.PROJECTION, "uri=?", new String[]{phyEntry.id}, null);
                    } else {
                        cursor = context.getContentResolver().query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI,
                                ContentPhysicalEntry.PROJECTION, "uid=?", new String[]{phyEntry.uid}, null);
                    }

                    if (cursor != null && cursor.moveToFirst()) {
                        context.getContentResolver().update(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, phyEntry.getValues(),
                                "_id=?", new String[]{cursor.getInt(0) + ""});
                    } else {
                        context.getContentResolver().insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, phyEntry.getValues());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Fills navPoint from one child element. navInfo gives the description from its first child
     * node, and navLabel gives the label text with double quotes removed plus the image path from
     * the img element's first attribute. content gives src, params, mime_type and passwd. A nested
     * navPoint is counted and walked recursively with this node's id and src as its parent.
     */
    private void checkAndAddNavPointChild(Node node, NavPoint navPoint, String parentSrcs) {
        NodeList childNodes = node.getChildNodes();
        if (node.getNodeName().equalsIgnoreCase("navInfo")) {
            navPoint.description = childNodes.item(0).getNodeValue();
        } else if (node.getNodeName().equalsIgnoreCase("navLabel")) {
            int m = childNodes.getLength();
            for (int s = 0; s < m; s++) {
                if (childNodes.item(s).getNodeName().equalsIgnoreCase("text")) {
                    navPoint.navLabelText = childNodes.item(s).getTextContent()
                            .replace("\"", "");
                } else if (childNodes.item(s).getNodeName().equalsIgnoreCase("img")) {
                    navPoint.navLabelImagePath = childNodes.item(s).getAttributes()
                            .item(0).getNodeValue();
                }
            }
        } else if (node.getNodeName().equalsIgnoreCase("content")) {
            NamedNodeMap curAttr = node.getAttributes();
            int attrSize = curAttr.getLength();
            for (int z = 0; z < attrSize; z++) {
                Node attr = curAttr.item(z);
                if (attr.getNodeName().equalsIgnoreCase("src")) {
                    // For course nodes the publisher id is the second underscore part of the raw
                    // src, so "pkg_05" gives "05", and a src without an underscore gives "01".
                    if (navPoint.memvarclass.equalsIgnoreCase("course")) {
                        if (attr.getNodeValue().split("_").length > 1)
                            publisher_id = attr.getNodeValue().split("_")[1];
                        else
                            publisher_id = "01";
                    }

                    // src is resolved in this order: values containing a web link, and values of
                    // keywords nodes, are kept as given; "../" paths walk up from the parent src;
                    // paths starting with "/" are kept if they already contain rootpath, otherwise
                    // rootpath is prefixed; anything else is appended to the parent src.
                    if (attr.getNodeValue().contains("http://") || attr.getNodeValue().contains("https://")) {
                        navPoint.src = attr.getNodeValue();
                    } else if (navPoint.memvarclass.equalsIgnoreCase("keywords")) {
                        navPoint.src = attr.getNodeValue();
                    } else if (attr.getNodeValue().contains("../")) {
                        // Each "../" removes one trailing segment of parentSrcs. Example:
                        // parentSrcs "/r/a/b" with "../../x.html" splits into "", "", "x.html", so
                        // two segments are dropped, giving "/r" and then "/r/x.html".
                        String[] relativePathSegments = attr.getNodeValue().split("\\.\\./");
                        String src = parentSrcs;
                        for (int relIndex = 1; relIndex < relativePathSegments.length; relIndex++) {
                            src = src.substring(0, src.lastIndexOf("/"));
                        }
                        navPoint.src = src + "/" + attr.getNodeValue().replace("../", "");
                    } else if (attr.getNodeValue().startsWith("/")) {
                        if (attr.getNodeValue().contains(rootpath)) {
                            navPoint.src = attr.getNodeValue();
                        } else {
                            navPoint.src = rootpath + attr.getNodeValue();
                        }

                    } else {
                        navPoint.src = parentSrcs + "/" + attr.getNodeValue();
                    }

                    new File(attr.getNodeValue());

                } else if (attr.getNodeName().equalsIgnoreCase("params")) {
                    navPoint.params = attr.getNodeValue();
                } else if (attr.getNodeName().equalsIgnoreCase("mime_type")) {
                    navPoint.mime_type = attr.getNodeValue();
                    // For data-scheme content, src becomes the value of the element's first
                    // attribute. This replaces any src set by the src branch if that attribute was
                    // visited earlier.
                    if (navPoint.mime_type != null && navPoint.mime_type.equalsIgnoreCase("data-scheme")) {
                        navPoint.src = curAttr.item(0).getNodeValue();
                    }
                } else if (attr.getNodeName().equalsIgnoreCase("passwd")) {
                    // A passwd attribute on the navPoint itself takes precedence over one on its
                    // content element.
                    if (navPoint.passwd == null) {
                        navPoint.passwd = attr.getNodeValue();
                    }
                }
            }
        } else if (node.getNodeName().equalsIgnoreCase("navpoint")) {
            // The count is what lets insert mode keep subject nodes that contain navPoints.
            navPoint.noofchilds++;
            checkAndAddNavPoint(node, navPoint.id, navPoint.src);
        }
    }

    /**
     * Only sets the flag. A walk in progress then visits no further children and stores no further
     * nodes, and restoreDB clears the flag on its next run.
     */
    public void stop() {
        terminate = true;
    }

    /**
     * Holds the values gathered for one navPoint element while the tree is walked. The outer class
     * reads the fields directly, and the accessors cover only some of them. playOrder defaults to
     * -1 and locked to 1 unless attributes set them.
     */
    class NavPoint {

        private String id = null;
        private String uniqueID = null;
        private int playOrder = -1;
        private String memvarclass = null;
        private String src = null;
        private String params = null;
        private String description = null;
        private String navLabelText = null;
        private String navLabelImagePath = null;

        private String passwd = null;

        private String acl = null;
        private String post_requisite;
        private String pre_requisite;
        private long rating;
        private int locked = 1;
        private String mime_type = null;

        private int noofchilds = 0;
        private String display_name;
        public String submitTime = null;
        public String search_by = null;
        public String extras = null;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPlayOrder() {
            return playOrder;
        }

        public void setPlayOrder(int playOrder) {
            this.playOrder = playOrder;
        }

        public String getMemVarClass() {
            return memvarclass;
        }

        /**
         * Despite its name, this sets the class value that the walk compares against curriculum,
         * subject, course and keywords.
         */
        public void setType(String type) {
            this.memvarclass = type;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getNavLabelText() {
            return navLabelText;
        }

        public void setNavLabelText(String navLabelText) {
            this.navLabelText = navLabelText;
        }

        public String getNavLabelImagePath() {
            return navLabelImagePath;
        }

        public void setNavLabelImagePath(String navLabelImagePath) {
            this.navLabelImagePath = navLabelImagePath;
        }

        /**
         * Multi-line dump of the main fields for logging, where null fields print as "null".
         */
        @Override
        public String toString() {
            return String
                    .format("***********************\n"
                                    + "ID:%s\nPlayOrder:%d\nType:%s\nSrc:%s\n"
                                    + "Params:%s\nDescription:%s\nNavLabelText:%s\n"
                                    + "NavLabelImagePath:%s\nUID:%s\n", id, playOrder,
                            memvarclass, src, params, description, navLabelText,
                            navLabelImagePath, uniqueID);
        }
    }


}

/*
 * Builds and queries a local "recommendations" table of tagged chapters. buildAsync runs a
 * background task that, for each access-enabled book, reads chapter entries with non-empty tags
 * from the content provider, parses their tags JSON with Gson, upserts one row per guid, and then
 * marks the book as cached in book_details. The query methods read rows by primary tag, by
 * secondary tag, or all at once, and pass them to getRecommendedBooksList, which groups them into
 * one RecommendedBook per book id. updateRecommendations deletes rows for books that are no longer
 * access-enabled and then starts a rebuild. Two static flags gate the build: isBuildInProgress
 * blocks overlapping runs, and disableRecommendations, while true, turns both buildAsync and
 * updateRecommendations into no-ops.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.altelin.android.datamodels.RecommendationModel;
import com.altelin.android.datamodels.RecommendedBook;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecommendationManager extends AbstractDataManager {

    /**
     * Set to true on the background thread when a build starts and cleared in onPostExecute, so
     * while one build runs, further buildAsync calls do nothing.
     */
    private static boolean isBuildInProgress;


    private static final String TAG = "RecommendationManager";

    /**
     * Starts as true and nothing in this class changes it, so buildAsync and updateRecommendations
     * return without doing any work.
     */
    private static boolean disableRecommendations = true;

    public static void buildAsync() {
        if (!isBuildInProgress && !disableRecommendations) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The flag is set only here, on the worker thread, so a task created before
                    // another task set it finds it set here and returns early instead of running a
                    // second build.
                    if (isBuildInProgress)
                        return "build already in progress";
                    isBuildInProgress = true;
                    // Only the size of this list is used, for the log and the returned message;
                    // the loop below walks every access-enabled book.
                    List<String> unProcessedBookIds = getUnProcessedBookIds();
                    Log.d(TAG, "getUnProcessedBookIds-" + unProcessedBookIds.size());

                    String ReturnMsg = unProcessedBookIds.size() + "-UnProcessedBookIds ";
                    List<String> accessEnabledBookIds = AccessControlManager.getAllAccessEnabledBookIds();
                    for (String bookId : accessEnabledBookIds) {
                        try {
                            // The book's location from the "All Books" course, plus a trailing
                            // slash, is appended to the provider's book URI to address that book's
                            // entries.
                            String path = AltelinCatalog.getinstance()
                                    .getCourse("All Books")
                                    .getBookLocationMap().get(bookId) + "/";
                            Cursor cursor = null;
                            try {
                                // The selection keeps only entries whose tags column is neither
                                // null nor empty; if the query throws, cursor stays null and the
                                // check below skips the book.
                                final Uri chaptersCursorUri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, path);
                                cursor = IgnitorApplication.getInstance().getContentResolver().query(chaptersCursorUri,
                                        ContentLogicalEntry.PROJECTION,
                                        " tags not null and tags <> ''",
                                        null, null);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            try {
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    Log.d(TAG, "processing recommendations-" + bookId);
                                    RecommendationModel recommendationModel = new RecommendationModel();
                                    recommendationModel.bookId = bookId;
                                    recommendationModel.dateCreated = System.currentTimeMillis();
                                    recommendationModel.displayName = cursor.getString(cursor.getColumnIndex("name"));
                                    recommendationModel.guid = cursor.getString(cursor.getColumnIndex("guid"));
                                    String tags = cursor.getString(cursor.getColumnIndex("tags"));
                                    // tags holds a JSON object that is parsed into a primary
                                    // string and a list of secondary tags.
                                    RecommendationModel.Tags tagsData = new Gson().fromJson(tags, RecommendationModel.Tags.class);
                                    recommendationModel.primaryTag = tagsData.primary;
                                    recommendationModel.secondaryTags = getSecondaryTags(tagsData.secondary);
                                    // guid is the key findByGuid uses for the upsert, so entries
                                    // without a guid are logged and not stored.
                                    if (recommendationModel.guid != null && !recommendationModel.guid.isEmpty()) {
                                        inserOrUpdateAndGetRecord(recommendationModel);
                                        Log.d(TAG, "new book - " + bookId + " insert id - " + recommendationModel.id);
                                    } else {
                                        Log.d(TAG, "old book" + bookId);
                                    }
                                    // id stays at its default for entries that were skipped or
                                    // never got a row, and that value is added to the message.
                                    ReturnMsg += " insert id - " + recommendationModel.id;
                                } while (cursor.moveToNext());
                                // Reached only after every row was processed without throwing, so
                                // a book whose parsing fails, or that has no tagged entries, keeps
                                // its cached flag unchanged.
                                updateBookRecommendationsStatus(bookId, 1);
                            }
                            } finally {
                            // Runs even when parsing a row throws, so the cursor is closed before
                            // the outer catch handles the error.
                            close(cursor);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, ReturnMsg);
                    return ReturnMsg;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // onPostExecute runs on the UI thread after doInBackground returns, and
                    // clearing the flag here lets a later buildAsync call start a new build.
                    isBuildInProgress = false;
                }
            };
            task.execute();

        }

    }

    // Each tag is wrapped in pipes so it can be matched with LIKE '%|tag|%'
    public static String getSecondaryTags(List<String> secondayryTags) {
        String tags = "";
        for (String tag : secondayryTags) {
            tags += "|" + tag + "|";
        }
        return tags.replace("||", "|");

    }

    /**
     * Upserts by guid and returns 1 after an insert that produced an id, -1 if the insert gave no
     * id, or the update's row count when a row already exists.
     */
    public static int inserOrUpdateAndGetRecord(RecommendationModel recommendationModel) {
        RecommendationModel storedModel = RecommendationManager.findByGuid(recommendationModel.guid);
        int i = -1;
        if (storedModel == null) {
            insert(recommendationModel);
            if (recommendationModel.id > 0)
                i = 1;
        } else {
            // The stored row's id is copied so that updateRecord targets the existing row instead
            // of adding a duplicate.
            recommendationModel.id = storedModel.id;
            i = RecommendationManager.updateRecord(recommendationModel);
        }

        return i;
    }

    /**
     * The model is stamped with the device's user id and given its row id on success; the method
     * returns null when insertOrThrow throws (the exception is caught) or returns a non-positive
     * row id.
     */
    public static RecommendationModel insert(RecommendationModel model) {
        model.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
        ContentValues contentValues = getContentValues(model);

        // contentValues was built before this check, so the new timestamp has to be put into it as
        // well as into the model.
        if (model.dateCreated == 0) {
            model.dateCreated = System.currentTimeMillis();
            contentValues.put("date_created", model.dateCreated);
        }

        if (model.dateUpdated == 0) {
            // A zero dateUpdated is dropped so that the insert leaves date_updated unset instead
            // of writing 0.
            contentValues.remove("date_updated");
        }
        try {
            long rowId = getDatabase().insertOrThrow("recommendations", null, contentValues);
            if (rowId > 0) {
                model.id = (int) rowId;
                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int updateRecord(RecommendationModel model) {
        // A model without a positive id was never inserted, so nothing is queried and 0 rows are
        // reported.
        if (model.id <= 0) {
            return 0;
        }

        // Matching on user_id as well as _id limits the update to rows that belong to the current
        // device user.
        String whereClause = " _id = ? and user_id = ? ";
        String[] whereArgs = {String.valueOf(model.id), DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG)};

        int result = getDatabase().update(
                "recommendations",
                getContentValues(model),
                whereClause,
                whereArgs
        );

        return result;
    }


    /**
     * Looks up a stored row by guid through executeWithUserId and returns the first match, or null
     * when the query returns no list or throws.
     */
    public static RecommendationModel findByGuid(String id) {

        String whereClause = " guid = ? ";
        String[] whereArgs = {id};

        List<RecommendationModel> list = null;
        try {
            list = (List<RecommendationModel>) executeWithUserId(RecommendationModel.class, "recommendations",
                    null, whereClause, whereArgs, null, null
                    , null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null)
            return (RecommendationModel) list.get(0);
        else
            return null;
    }

    public static List<String> getUnProcessedBookIds() {
        List<String> bookIds = new ArrayList<>();
        String userId = DeviceUtils.getAltelinID(IgnitorApplication.getInstance(), TAG);

        // Selects this user's enabled books whose recommendations have not yet been cached, which
        // is the flag updateBookRecommendationsStatus sets to 1.
        Cursor cursor = getDatabase().rawQuery("select book_id from book_details where user_id = ? and is_recommendations_cached=0 and book_status = 'enabled'"
                , new String[]{userId});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                bookIds.add(bookId);
            } while (cursor.moveToNext());
        }

        close(cursor);
        return bookIds;
    }

    public static void updateBookRecommendationsStatus(String bookId, int status) {
        String whereClause = "book_id = ?";
        String[] whereArgs = {bookId};
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_recommendations_cached", status);
        // The where clause matches on book_id alone, so every user's row for that book gets the
        // new status.
        int rowsUpdated = getDatabase().update("book_details", contentValues, whereClause, whereArgs);
        Log.d(TAG, "bookId-" + bookId + " updateBookRecommendationsStatus-" + rowsUpdated);
    }


    public static List<RecommendedBook> getPrimaryRecommendations(String primaryTag) {
        // COLLATE NOCASE makes the tag match ignore case; rows are ordered by priority, highest
        // first, before they are grouped.
        String whereClause = "primary_tag =? COLLATE NOCASE ";
        String[] whereArgs = {primaryTag};

        List<RecommendationModel> list = new ArrayList<RecommendationModel>();
        // If the query throws, list keeps the empty list assigned above and the result is an empty
        // list.
        try {
            list = (List<RecommendationModel>) executeWithUserId(RecommendationModel.class, "recommendations",
                    null, whereClause, whereArgs, null, null
                    , "priority desc ");


        } catch (Exception e) {
            e.printStackTrace();
        }
        List<RecommendedBook> recommendedBooks = new ArrayList<>();
        if (list != null) {
            recommendedBooks = getRecommendedBooksList(list);
        }
        return recommendedBooks;
    }

    /**
     * Groups rows by bookId in a TreeMap, so each book appears once, books come out sorted by id,
     * and chapters keep their input order, e.g. rows (B,c1),(A,c2),(B,c3) give [A:[c2],
     * B:[c1,c3]]; any priority order therefore survives only within a book.
     */
    public static List<RecommendedBook> getRecommendedBooksList(List<RecommendationModel> list) {
        TreeMap<String, RecommendedBook> recommendedBooks = new TreeMap<String, RecommendedBook>();
        for (RecommendationModel model : list) {
            RecommendedBook recommendedBook = recommendedBooks.get(model.bookId);
            if (recommendedBook == null) {
                recommendedBook = new RecommendedBook();
            }
            recommendedBook.bookId = model.bookId;
            RecommendedBook.ChapterInfo chapterInfo = recommendedBook.new ChapterInfo();
            chapterInfo.displayName = model.displayName;
            chapterInfo.guid = model.guid;
            recommendedBook.chaptersInfo.add(chapterInfo);

            // Putting an existing entry back has no effect, while a new entry must be put for it
            // to be kept.
            recommendedBooks.put(recommendedBook.bookId,recommendedBook);

        }

        List<RecommendedBook> recommendedBookslist = new ArrayList<>();
        recommendedBookslist.addAll(recommendedBooks.values());

        return recommendedBookslist;
    }

    public static List<RecommendedBook> getSecondaryRecommendations(String secondayryTag) {
        List<RecommendationModel> list = null;
        // Wrapping the tag in pipes matches the stored format from getSecondaryTags, so "alg"
        // becomes "%|alg|%", which matches "|alg|geo|" but not "|algebra|".
        String tag = "|" + secondayryTag + "|";

        // Arguments follow the placeholder order: user id, the primary tag to exclude, and the
        // LIKE pattern.
        String[] whereArgs =
                {DeviceUtils.getAltelinID(IgnitorApplication.getContext())
                        , secondayryTag, "%" + tag + "%"};

        list = new ArrayList<RecommendationModel>();
        try {
            // Rows whose primary tag equals the searched tag, ignoring case, are excluded, so the
            // same chapters are not also returned as secondary matches.
            Cursor cursor = getDatabase().rawQuery(
                    " select * from recommendations where "
                                +" user_id =? and primary_tag <> ?  COLLATE NOCASE and secondary_tag like ? COLLATE NOCASE "
                    , whereArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    list = new ArrayList<RecommendationModel>();

                    do {
                        RecommendationModel model = (RecommendationModel) loadDataFromCrusor(cursor, RecommendationModel.class);
                        list.add(model);
                    }
                    while (cursor.moveToNext());
                }
            }
            close(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<RecommendedBook> recommendedBooks = new ArrayList<>();
        if (list != null)
            recommendedBooks = getRecommendedBooksList(list);

        return recommendedBooks;
    }

    /**
     * Reads every row in the table, of all users, and groups them by book; when the table is
     * empty, list stays null and an empty list is returned.
     */
    public static List<RecommendedBook> getAllRecommendations() {
        List<RecommendationModel> list = null;

        String[] whereArgs =
                {DeviceUtils.getAltelinID(IgnitorApplication.getContext())
                        , RecommendationManager.TAG};

        Cursor cursor = getDatabase().rawQuery(
                " select * from recommendations",
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                list = new ArrayList<RecommendationModel>();
                do {
                    RecommendationModel model = (RecommendationModel) loadDataFromCrusor(cursor, RecommendationModel.class);
                    list.add(model);
                }
                while (cursor.moveToNext());
            }
        }

        close(cursor);

        List<RecommendedBook> recommendedBooks = new ArrayList<>();
        if (list != null)
            recommendedBooks = getRecommendedBooksList(list);

        return recommendedBooks;
    }

    /**
     * Builds a parenthesised, comma-separated list of quoted ids for a SQL IN clause, e.g. [a,
     * b'c] gives ('a', 'b''c'); an empty list gives ().
     */
    private static String getInQueryString(List<String> books) {
        StringBuilder inQueryString = new StringBuilder();

        inQueryString.append("(");

        boolean firstBook = true;
        for (String bookId : books) {
            // Quotes are doubled so a book id cannot break out of the SQL literal
            String escapedBookId = String.valueOf(bookId).replace("'", "''");
            if (firstBook) {
                firstBook = false;
                inQueryString.append("'");

                inQueryString.append(escapedBookId);
                inQueryString.append("'");
            } else {
                inQueryString.append(", '");
                inQueryString.append(escapedBookId);
                inQueryString.append("'");
            }
        }
        inQueryString.append(")");

        return inQueryString.toString();
    }

    /**
     * Deletes recommendations for books that are no longer access-enabled, then starts buildAsync
     * so the remaining books are processed again.
     */
    public static void updateRecommendations() {
        if (!disableRecommendations) {
            List<String> accessEnabledBookIds = AccessControlManager.getAllAccessEnabledBookIds();
            String inQueryString = getInQueryString(accessEnabledBookIds);
            String query = " delete from recommendations where book_id NOT IN " + inQueryString;
            getDatabase().rawExecSQL(query);
            buildAsync();
        }
    }

}

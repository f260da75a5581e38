/*
 * Shows the current course's books in a RecyclerView, looked up by position in an Integer-to-book
 * map. Each bound item loads its cover through Picasso tagged with the context, shows usage
 * progress and a new-content bell, and shows an update button when the book's info-updated
 * timestamp is later than its created timestamp. The update button asks for confirmation and then
 * looks up the user's enabled record for the book through the content provider. It then deletes
 * the book package, queues a new info download, refreshes catalog data and sends a broadcast.
 * Tapping an item opens ContentsDisplayActivity and records the book as last read, while
 * setScrollState pauses Picasso during scrolls.
 */
package com.altelin.ignitor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.IgnitorHomeScreenActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ui.CircularProgressView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BookshelfAdapter extends RecyclerView.Adapter<BookshelfAdapter.BookshelfItem> {

    private Context context;
    /**
     * Keys are read as positions 0 to size-1, because onBindViewHolder calls
     * booksList.get(position) and getItemCount returns size; a missing key yields a null book.
     */
    private HashMap<Integer, AltelinBook> booksList;

    public BookshelfAdapter(Context context, HashMap<Integer, AltelinBook> booksList) {
        this.context = context;
        // Copying means the clear in setBooksList works on the adapter's own map rather than the
        // caller's.
        this.booksList = new HashMap<Integer, AltelinBook>();
        this.booksList.putAll(booksList);
    }

    @Override
    public BookshelfItem onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.bookshelf_book_item, parent, false);
        return new BookshelfItem(view);
    }

    @Override
    public void onBindViewHolder(final BookshelfItem holder, final int position) {
        final AltelinBook book = booksList.get(position);

        loadBookCover(holder, book);

        holder.bookName.setText(book.getDisplayName());

        // Progress is filled only when the layout shows the ring, which also skips the database
        // read in getUsagePercentage.
        if (holder.usagePercent.getVisibility() == View.VISIBLE) {
            holder.usagePercent.setProgress(book.getUsagePercentage());
            // The ring uses book.getUsagePercentage, but the text is read from
            // BookUsageTableManager on each bind, so the two values come from different sources.
            holder.percentText.setText(getUsagePercentage(book.getBookId()) + "% Completed");
        }

        if (book.isHasNewContent()) {
            holder.newContentNotification.setVisibility(View.VISIBLE);
        } else {
            holder.newContentNotification.setVisibility(View.GONE);
        }

        try {
            // Both timestamps are parsed as longs; a null or non-numeric value throws, and the
            // catch hides the button. Example: created 100 and updated 200 shows it; equal values
            // hide it.
            long bookCreatedAt = Long.valueOf(book.getInfoTimeStamp());
            long bookUpdatedAt = Long.valueOf(book.getInfoUpdatedTimeStamp());

            if (bookUpdatedAt > bookCreatedAt) {
                holder.bookUpdateBtn.setVisibility(View.VISIBLE);
                holder.bookUpdateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBook(book.getBookId());
                        // Runs right after the dialog is shown, before the user answers, and
                        // rebinds only this position.
                        notifyItemChanged(position, book);
                    }
                });

            } else {
                holder.bookUpdateBtn.setVisibility(View.GONE);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            holder.bookUpdateBtn.setVisibility(View.GONE);
        }

        // The click casts the context to IgnitorHomeScreenActivity, so this adapter requires that
        // activity as its context. The catalog's current book is set before the activity starts.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AltelinCatalog.getinstance().setCurrentBook(book);
                Intent i = new Intent(context, ContentsDisplayActivity.class);
                context.startActivity(i);
                ((IgnitorHomeScreenActivity) context).setLastReadPos(position);
                Preferences.getInstance(context).setLastReadBookId(book.getBookId());
            }
        });
    }

    private void loadBookCover(BookshelfItem holder, AltelinBook book) {
            ImageView img = holder.bookCover;
        try
        {
            if(book.getBookIcon() != null)
            {
                // The cover file is iconsDir/icon. The null check is on getBookIcon, not on these
                // two values.
                Uri uri = Uri.fromFile(new File(book.getIconsDir(), book.getIcon()));
                img.getHeight();
                // The placeholder shows until the file loads. tag(context) groups every load from
                // this context, so setScrollState can pause and resume them together.
                Picasso
                    .with(context)
                    .load(uri)
                    .placeholder(R.drawable.chemistry_book_icon)
                    .tag(context)
                    .into(img);
            }
            else
            {
                Picasso.with(context).load(R.drawable.chemistry_book_icon).into(img);
            }
        }
        catch (java.lang.OutOfMemoryError e){
            // On OutOfMemoryError the cover is left as it was, and a garbage collection is
            // requested.
            Log.d("Book Cover", String.format("catch Out Of Memory error"));
            System.gc();
        }
    }

    public int getUsagePercentage(String bookId) {
        // A new manager is built on every call, and its result is returned as is.
        BookUsageTableManager bookUsageTableManager = new BookUsageTableManager(context);
        int prog = bookUsageTableManager.getUsageTask(bookId);
        return prog;
    }

    @Override
    public int getItemCount() {
        return booksList.size();
    }

    private void updateBook (final String bookId)
    {
        final String userId = DeviceUtils.getAltelinID(context, "CONTENT FRAGMENT");

        // The button labels are swapped against their roles: the positive button, "Cancel", only
        // dismisses, and the negative button, "Update", does the work.
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
        alert.setTitle("Book update available.").setMessage("There is an update available for this book. Would you like to update?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userUrl = null;
                        String myUpdatedAt = null;
                        Cursor cursor = null;
                        try {
                            // Matches user id, "enabled" status and book id with LIKE; only the
                            // first row found is used.
                            cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
                                    "user_id LIKE ? and book_status LIKE ? and book_id LIKE ?",
                                    new String[] { userId, "enabled", bookId }, null);

                            // Goes on only if a row exists and the current course still has the
                            // book; otherwise the dialog closes with no change.
                            if (cursor != null && cursor.moveToFirst()
                                    && AltelinCatalog.getinstance().getCurrentCourse().getBookById(bookId) != null) {

                                userUrl = cursor.getString(cursor.getColumnIndex("url"));
                                myUpdatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));


                                //Call AssetManager.getInstance() to delete old book info package and info
                                AssetManager.getInstance().deleteBookPackage(bookId);
                                //Call AssetManager.getInstance() to download new book info package
                                AssetManager.getInstance().createBookInfoDownloadEntry(bookId, null, userUrl, 12345L, myUpdatedAt);
                                // Copies the record's updated_at onto the catalog's book before
                                // the data is rebuilt.
                                AltelinCatalog.getinstance().getCurrentCourse().getBookById(bookId).setInfoUpdatedTimeStamp(myUpdatedAt);
                                AltelinContentBuilder.refreshData(context);

                                // The adapter now holds the course's own map rather than a copy,
                                // and every item is redrawn.
                                booksList = AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex();
                                notifyDataSetChanged();

                                //Broadcast that the book info was updated
                                Intent refreshIntent = new Intent("com.altelin.books.info.updated");
                                context.sendBroadcast(refreshIntent);
                            }
                        } catch(Exception ex) {
                            // Any failure stops the update at that step; the finally block still
                            // closes the cursor.
                            ex.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
        alert.setCancelable(true).create().show();
    }

    /**
     * Refills the existing map in place; an empty newList leaves an empty shelf.
     */
    public void setBooksList(Map<Integer, AltelinBook> newList) {
        booksList.clear();
        booksList.putAll(newList);

        this.notifyDataSetChanged();
    }

    public void setScrollState(int newState) {
        // Any state other than idle, such as dragging or settling, pauses the tagged loads.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                Picasso.with(context).resumeTag(context);
                break;
            default:
                Picasso.with(context).pauseTag(context);
                break;
        }
    }

    /**
     * Looks up each item's views once, when the item view is created.
     */
    class BookshelfItem extends RecyclerView.ViewHolder {
        TextView bookUpdateBtn;
        ImageView bookCover;
        com.altelin.ui.CircularProgressView usagePercent;
        TextView percentText;
        TextView bookName;
        ImageView newContentNotification;

        public BookshelfItem(View itemView) {
            super(itemView);
            bookUpdateBtn = (TextView) itemView.findViewById(R.id.book_update_button);
            bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
            usagePercent = (CircularProgressView) itemView.findViewById(R.id.book_usage_progress);
            percentText = (TextView) itemView.findViewById(R.id.percentage_text);
            bookName = (TextView) itemView.findViewById(R.id.book_title);
            newContentNotification = (ImageView) itemView.findViewById(R.id.new_content_notification_bell);
        }

    }



}

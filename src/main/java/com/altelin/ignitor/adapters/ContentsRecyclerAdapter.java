/*
 * Displays a book's chapters as a vertical list where each row shows an icon, a name, earned
 * badges, a download-or-delete control and a nested list of the chapter's child items that can be
 * expanded or collapsed. Rows are bound from the chapter list taken from the book node. Each
 * chapter's expanded state lives in childOpen, keyed by GUID, and each chapter's child adapter is
 * cached in childRecyclerAdaptersMap so both survive view recycling. Download requests and
 * deletions go through the shared AssetManager instance, and download events arriving through
 * postUpdate are forwarded to every cached child adapter. Badge data comes from the guidAwardMap
 * passed in and from BadgesInfoManager for the current book.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.BadgesInfoManager;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ui.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentsRecyclerAdapter extends RecyclerView.Adapter<ContentsRecyclerAdapter.ContentsDisplayItem> {
    /**
     * Labels shown in the options popup; the item-click handler compares the tapped row's text
     * against them case-insensitively to decide the action.
     */
    private static final String DOWNLOAD = "Download", DELETE = "Delete";

    /**
     * View holder for one chapter row; it is an inner, non-static class so its constructor can
     * read mContext for the nested list's layout manager.
     */
    class ContentsDisplayItem extends RecyclerView.ViewHolder {
        ImageView contentIcon;
        TextView contentName;
        LinearLayout badgesLayout;
        ImageView collapseExpandBtn, downloadDeleteBtn;
        TextView downloadingText;
        View headerBorder;
        RecyclerView childItemsRecycler;

        public ContentsDisplayItem(@NonNull View itemView) {
            super(itemView);
            contentIcon = itemView.findViewById(R.id.content_icon);
            contentName = itemView.findViewById(R.id.content_name);
            collapseExpandBtn = itemView.findViewById(R.id.collapse_expand_btn);
            downloadDeleteBtn = itemView.findViewById(R.id.download_delete_btn);
            downloadingText = itemView.findViewById(R.id.downloading_text);
            headerBorder = itemView.findViewById(R.id.header_border);
            childItemsRecycler = itemView.findViewById(R.id.child_items_list);
            badgesLayout = itemView.findViewById(R.id.badges_layout);
            // The nested list gets a vertical, non-reversed layout manager once per holder; its
            // adapter is attached later in onBindViewHolder.
            childItemsRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Chapters of the current book in display order; an adapter position is an index into this
     * list.
     */
    private ArrayList<ContentItem> childListItems;
    /**
     * GUIDs of childListItems in the same order, built by prepareGuidList.
     */
    private ArrayList<String> chaptersGuidList;
    /**
     * Expanded state per chapter GUID, reset to false for every chapter in prepareGuidList and
     * updated by the row toggle listeners so expansion survives view recycling.
     */
    private HashMap<String, Boolean> childOpen = new HashMap<>();
    /**
     * One child adapter per chapter GUID, created on the chapter's first bind and reused
     * afterwards.
     */
    private HashMap<String, ContentsChildRecyclerAdapter> childRecyclerAdaptersMap;
    private Context mContext;
    private String bookPackageLocation;
    private AltelinBook currentBook;
    /**
     * badgesOfBook is assigned only in the four-argument constructor; badgesOfChapter collects
     * unnotified badges of chapters seen during binding.
     */
    ArrayList<BadgesInfo> badgesOfBook, badgesOfChapter = new ArrayList<>();
    /**
     * Maps a chapter GUID to award names; "master", "execellence" and "completion", matched
     * case-insensitively, turn on the matching badge views.
     */
    private HashMap<String, ArrayList<String>> guidAwardMap;
    /**
     * Names of chapters that added an entry to badgesOfChapter, appended in the same step.
     */
    ArrayList<String> awardedAssetNamesList = new ArrayList<>();

    /**
     * Order matters here: childListItems must be set before prepareGuidList reads it, and
     * currentBook must be resolved before checkForNewBadges uses its book id.
     */
    public ContentsRecyclerAdapter(Context mContext, ContentItem bookNode, String bookPackageLocation, HashMap<String, ArrayList<String>> guidAwardMap) {
        this.mContext = mContext;
        this.childListItems = bookNode.getChildrenArrayList();
        prepareGuidList();
        this.childRecyclerAdaptersMap = new HashMap<>();
        this.bookPackageLocation = bookPackageLocation;
        currentBook = AltelinCatalog.getinstance().getBookWithId(bookNode.getBookId());
        this.guidAwardMap = guidAwardMap;
        this.badgesOfBook = checkForNewBadges();
    }

    @Override
    public ContentsDisplayItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.content_item_layout, parent, false);
        return new ContentsDisplayItem(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ContentsDisplayItem holder, int position, @NonNull List<Object> payloads) {
        if (null != payloads && !payloads.isEmpty()) {
            Integer progress = (Integer) payloads.get(0);
            if (progress > 0 && progress < 100) {
                holder.downloadDeleteBtn.setVisibility(View.GONE);
                holder.downloadingText.setVisibility(View.VISIBLE);
            } else if (progress == 100) {
                holder.downloadingText.setVisibility(View.GONE);
                holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
                holder.downloadDeleteBtn.setImageResource(R.drawable.delete_icon_new);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * The full bind picks an icon by position modulo 10, so icons repeat every ten rows; for
     * example, position 12 gets index 2, the third drawable.
     */
    private int[] contentIconIds = {R.drawable.ch_01, R.drawable.ch_02, R.drawable.ch_03, R.drawable.ch_04, R.drawable.ch_05, R.drawable.ch_06, R.drawable.ch_07, R.drawable.ch_08, R.drawable.ch_09, R.drawable.ch_10, R.drawable.ch_11};

    @Override
    public void onBindViewHolder(@NonNull final ContentsDisplayItem holder, int position) {
        final ContentItem chapterNode = childListItems.get(position);
        holder.contentIcon.setImageResource(contentIconIds[position % 10]);
        holder.contentName.setText(chapterNode.getName());
        holder.badgesLayout.findViewById(R.id.master_badge).setVisibility(View.GONE);
        holder.badgesLayout.findViewById(R.id.excellence_badge).setVisibility(View.GONE);
        holder.badgesLayout.findViewById(R.id.completion_badge).setVisibility(View.GONE);
        // Awards apply only when the chapter's GUID has an entry; the same check also records the
        // chapter's unnotified badges.
        if (guidAwardMap.containsKey(chapterNode.getGuid())) {
            addToChaptersBadgesList(chapterNode);
            ArrayList<String> awardsList = guidAwardMap.get(chapterNode.getGuid());
            for (String s : awardsList) {
                if (s.equalsIgnoreCase("master")) {
                    View badge = holder.badgesLayout.findViewById(R.id.master_badge);
                    badge.setVisibility(View.VISIBLE);
                }
                if (s.equalsIgnoreCase("execellence")) {
                    View badge = holder.badgesLayout.findViewById(R.id.excellence_badge);
                    badge.setVisibility(View.VISIBLE);
                }
                if (s.equalsIgnoreCase("completion")) {
                    View badge = holder.badgesLayout.findViewById(R.id.completion_badge);
                    badge.setVisibility(View.VISIBLE);
                }
            }
        }
        // Tapping the name toggles the nested list, using the recycler's tag as the current state:
        // 0 means collapsed and 1 means expanded. The new state is also written to childOpen so a
        // later rebind restores it.
        holder.contentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on the bind always setting the tag to 0 or 1 before any click
                // can arrive.
                if ((Integer) holder.childItemsRecycler.getTag() == 0) {
                    childOpen.put(chapterNode.getGuid(), true);
                    holder.childItemsRecycler.setVisibility(View.VISIBLE);
                    holder.headerBorder.setVisibility(View.VISIBLE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.collapse_arrow);
                    holder.childItemsRecycler.setTag(1);
                } else {
                    childOpen.put(chapterNode.getGuid(), false);
                    holder.childItemsRecycler.setVisibility(View.GONE);
                    holder.headerBorder.setVisibility(View.GONE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.expand_arrow);
                    holder.childItemsRecycler.setTag(0);
                }
            }
        });

        // Same toggle as the name tap, attached to the arrow so that either target expands or
        // collapses the row.
        holder.collapseExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Integer) holder.childItemsRecycler.getTag() == 0) {
                    childOpen.put(chapterNode.getGuid(), true);
                    holder.childItemsRecycler.setVisibility(View.VISIBLE);
                    holder.headerBorder.setVisibility(View.VISIBLE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.collapse_arrow);
                    holder.childItemsRecycler.setTag(1);
                } else {
                    childOpen.put(chapterNode.getGuid(), false);
                    holder.childItemsRecycler.setVisibility(View.GONE);
                    holder.headerBorder.setVisibility(View.GONE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.expand_arrow);
                    holder.childItemsRecycler.setTag(0);
                }
            }
        });

        holder.downloadDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetManager assetManager = AssetManager.getInstance();
                // True when the chapter is completely downloaded or has at least one downloaded
                // item; such chapters get the delete confirmation instead of a download.
                boolean downloadNecessary = chapterNode.isCompletelyDownloaded() || chapterNode.getDownloadCount() > 0;
                if (downloadNecessary) {
                    // Level 0 makes the dialog ask about the whole chapter and delete through
                    // deleteAssetFiles with the chapter's download ids.
                    showDeleteDialog(holder, chapterNode, v, assetManager, 0);
                } else {
                    // Without connectivity, a toast is shown and no request is made.
                    if (!NetworkUtils.hasNetworkConectivity(mContext)) {
                        Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The asset info carries the chapter's target id, book id, URI and GUID;
                    // fetchDownloadUrl starts the request, and the button shows an animated GIF
                    // until a progress payload or a rebind replaces it.
                    AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo(chapterNode.getTargetId(), chapterNode.getBookId(),
                            chapterNode.getUri(), chapterNode.getGuid(), false);
                    assetManager.fetchDownloadUrl(assetInfo);
                    Glide.with(mContext).asGif().load(R.raw.cloud_download_progress).into(holder.downloadDeleteBtn);
                }
            }
        });

        // The cached child adapter for this GUID is reused and given the current node, so data
        // refreshed by setBookNode reaches it; only a chapter seen for the first time gets a new
        // adapter tied to this holder's nested list.
        if (!childRecyclerAdaptersMap.containsKey(chapterNode.getGuid())) {
            ContentsChildRecyclerAdapter contentsChildRecyclerAdapter = new ContentsChildRecyclerAdapter(mContext, chapterNode, bookPackageLocation, holder.childItemsRecycler);
            childRecyclerAdaptersMap.put(chapterNode.getGuid(), contentsChildRecyclerAdapter);
        } else {
            childRecyclerAdaptersMap.get(chapterNode.getGuid()).setChapterNode(chapterNode);
        }
        holder.childItemsRecycler.setAdapter(childRecyclerAdaptersMap.get(chapterNode.getGuid()));
        // The tag is reset to collapsed here and then overwritten from childOpen below; the click
        // listeners read this tag.
        holder.childItemsRecycler.setTag(0);
        // Disabling nested scrolling lets the outer list handle scrolling of the inner rows.
        holder.childItemsRecycler.setNestedScrollingEnabled(false);

        // A missing entry (null) is treated as collapsed.
        Boolean isOpened = childOpen.get(chapterNode.getGuid());
        if (isOpened != null && isOpened) {
            holder.childItemsRecycler.setVisibility(View.VISIBLE);
            holder.headerBorder.setVisibility(View.VISIBLE);
            holder.childItemsRecycler.setTag(1);
        } else {
            holder.childItemsRecycler.setVisibility(View.GONE);
            holder.headerBorder.setVisibility(View.GONE);
            holder.childItemsRecycler.setTag(0);
        }


        // There are three states. An inaccessible chapter is greyed out and has no button. An
        // accessible chapter with nothing downloaded (not complete and a count below 1) is greyed
        // out and shows the cloud icon. Otherwise the name is shown normally with the delete icon.
        // The condition mirrors the click handler's check, so the icon matches the action.
        if (!chapterNode.isAccessible()) {
            disableText(holder);
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        } else if (!chapterNode.isCompletelyDownloaded() && chapterNode.getDownloadCount() < 1) {
            disableText(holder);
            holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
            holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            enableText(holder);
            holder.downloadDeleteBtn.setImageResource(R.drawable.delete_icon_new);
            holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
        }
        // A chapter with no child items never shows the button, overriding the branch above.
        if (chapterNode.getChildrenArrayList().size() == 0) {
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Grey text at 60% alpha marks chapters that are inaccessible or have nothing downloaded;
     * enableText reverses both settings.
     */
    private void disableText(ContentsDisplayItem holder) {
        holder.contentName.setTextColor(Color.GRAY);
        holder.contentName.setAlpha(0.6f);
    }

    private void enableText(ContentsDisplayItem holder) {
        holder.contentName.setTextColor(Color.BLACK);
        holder.contentName.setAlpha(1f);
    }

    /**
     * Logs the GUID, percentage and asset file name under the "progress" tag, and looks up the
     * chapter's position in chaptersGuidList.
     */
    public void updateProgress(String contentItemGuid, int percentage, String assetFileName) {
        Log.d("progress", contentItemGuid + " : " + percentage + " : " + assetFileName);
        int index = chaptersGuidList.indexOf(contentItemGuid);

    }

    @Override
    public int getItemCount() {
        // One row per chapter of the current book.
        return childListItems.size();
    }

    public void updateStatus(ContentItem chapterNode) {

    }

    /**
     * Logs every field of the event, then passes its GUID and progress to every cached child
     * adapter without filtering by chapter. Adapters exist only for chapters that have been bound
     * at least once.
     */
    public void postUpdate(AssetDownloadEvent event) {

        Log.d("event Data Track", "guid : " + event.guid);
        Log.d("event Data Track", "targetId : " + event.targetId);
        Log.d("event Data Track", "bookId : " + event.bookId);
        Log.d("event Data Track", "type : " + event.type);
        Log.d("event Data Track", "status : " + event.status);
        Log.d("event Data Track", "message : " + event.message);
        Log.d("event Data Track", "progress : " + event.progress);
        Log.d("event Data Track", "LINE GAP : ---------------------------------------------");


        boolean found = chaptersGuidList.contains(event.guid);

        for (String key : childRecyclerAdaptersMap.keySet()) {
            ContentsChildRecyclerAdapter adapter = childRecyclerAdaptersMap.get(key);
            adapter.updateDownloadProgress(event.guid, event.progress);
        }

    }

    /**
     * Options popup for a single content item. The icon is hidden for items that are not from the
     * static content provider, for weblinks and for the VIDEO_CIPHER file type. Otherwise a click
     * opens a modal 120dp list offering Download and Delete.
     */
    private void showOptionsMenu(ImageView imageView, final ContentItem contentItem) {
        boolean isVisibleOption = contentItem.isFromStaticContentProvider() && (!contentItem.getType().equalsIgnoreCase("weblink"));
        if (!isVisibleOption) {
            imageView.setVisibility(View.GONE);
            return;
        }
        if (contentItem.getFileType() == FileType.VIDEO_CIPHER) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
                listPopupWindow.setModal(true);

                final String[] options = {DOWNLOAD, DELETE};
                // Grey text with linksClickable set to false marks the option that does not apply:
                // Download when the item is already downloaded, Delete otherwise. The click
                // handler reads linksClickable back as the enabled flag.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, options) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView mTextView = (TextView) super.getView(position, convertView, parent);
                        mTextView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                        if (contentItem.isDownloaded()) {
                            if (position == 0) {
                                mTextView.setTextColor(Color.LTGRAY);
                                mTextView.setLinksClickable(false);
                            } else {
                                mTextView.setTextColor(Color.BLACK);
                                mTextView.setLinksClickable(true);
                            }
                        } else {
                            if (position == 0) {
                                mTextView.setTextColor(Color.BLACK);
                                mTextView.setLinksClickable(true);
                            } else {
                                mTextView.setTextColor(Color.LTGRAY);
                                mTextView.setLinksClickable(false);
                            }
                        }
                        return mTextView;
                    }
                };
                listPopupWindow.setContentWidth(Utils.dpToPx(120));
                listPopupWindow.setAdapter(arrayAdapter);
                listPopupWindow.setAnchorView(imageView);
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AssetManager assetManager = AssetManager.getInstance();
                        final TextView textView = (TextView) view;
                        // The option is identified by the row's text, so the labels must stay
                        // equal to DOWNLOAD and DELETE.
                        String selectedOption = textView.getText().toString();
                        if (selectedOption.equalsIgnoreCase(DOWNLOAD)) {
                            // A greyed-out Download row was set non-clickable, so tapping it only
                            // dismisses the popup.
                            boolean isValid = textView.getLinksClickable();
                            if (isValid) {
                                AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo(contentItem.getTargetId(), contentItem.getBookId(),
                                        contentItem.getUri(), contentItem.getGuid(), false);
                                assetManager.fetchDownloadUrl(assetInfo);
                            }
                        } else if (selectedOption.equalsIgnoreCase(DELETE)) {
                        }
                        // The popup closes after any selection.
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();
            }
        });
    }

    /**
     * Confirms a deletion. The message depends first on isPackage and then on level 0, which means
     * the whole chapter. For level 0, the Delete action runs deleteAssetFiles with the item's
     * download ids. For any other level, it deletes either the book package or the item's file and
     * then asks the hosting activity to reload.
     */
    private void showDeleteDialog(final ContentsDisplayItem holder, final ContentItem contentItem, final View view, final AssetManager assetManager, final Integer level) {
        String message;
        if (contentItem.isPackage()) {
            message = "Are you sure you want to delete? This will delete the entire book";
        } else if (level == 0) {
            message = "Are you sure you want to delete the entire chapter?";
        } else {
            message = "Are you sure you want to delete?";
        }

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle("Delete selected item?")
                .setMessage(message)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The level 0 path does not call reloadAdapter.
                        if (level == 0) {
                            assetManager.deleteAssetFiles(contentItem.getDownloadIds(), contentItem.getBookId());
                        } else {
                            if (contentItem.isPackage()) {
                                // For a package, the book id serves as both the target id and the
                                // book id, and the files are located under bookPackageLocation.
                                assetManager.deleteAssetFile(bookPackageLocation, contentItem.getBookId(), contentItem.getBookId(), true);
                            } else {
                                assetManager.deleteAssetFile(contentItem.getParentPath(), contentItem.getTargetId(), contentItem.getBookId(), true);
                            }
                            reloadAdapter();
                        }

                    }
                });
        // The dialog is cancelable, so pressing back or tapping outside dismisses it without
        // deleting.
        mAlertDialog.setCancelable(true).create().show();
    }

    /**
     * Requires mContext to be a ContentsDisplayActivity; any other context makes the cast throw a
     * ClassCastException.
     */
    private void reloadAdapter() {
        ContentsDisplayActivity contentsDisplayActivity = (ContentsDisplayActivity) mContext;
        contentsDisplayActivity.reloadAdapter();
    }

    /**
     * Loads the book's badges from BadgesInfoManager by currentBook's id. A null result becomes an
     * empty list, so later loops need no null check. The cast assumes getBadges returns an
     * ArrayList.
     */
    private ArrayList<BadgesInfo> checkForNewBadges() {
        BadgesInfoManager infoManager = new BadgesInfoManager();
        List<BadgesInfo> list = infoManager.getBadges(currentBook.getBookId());
        if (null != list) {
            return (ArrayList<BadgesInfo>) list;
        } else return new ArrayList<>();
    }


    /**
     * Scans badgesOfBook for entries whose GUID matches the chapter's after trimming both sides,
     * so " c1 " matches "c1". Entries with is_notified equal to 0 that are not yet in
     * badgesOfChapter are added, and the chapter name is appended to awardedAssetNamesList.
     * Because contains relies on BadgesInfo equality, rebinding the same chapter does not add the
     * same object twice.
     */
    private void addToChaptersBadgesList(ContentItem chapterNode) {
        String chapterGuid = chapterNode.getGuid();
        for (int i = 0; i < badgesOfBook.size(); i++) {
            if (badgesOfBook.get(i).guid.trim().equals(chapterGuid.trim())) {
                if (badgesOfBook.get(i).is_notified == 0 && !badgesOfChapter.contains(badgesOfBook.get(i))) {
                    awardedAssetNamesList.add(chapterNode.getName());
                    badgesOfChapter.add(badgesOfBook.get(i));
                }
            }
        }
    }

    /**
     * This constructor uses an empty award map, so no badges are shown, and it does not load
     * badgesOfBook.
     */
    public ContentsRecyclerAdapter(Context mContext, ContentItem bookNode, String bookPackageLocation) {
        this.mContext = mContext;
        this.guidAwardMap = new HashMap<>();
        this.childListItems = bookNode.getChildrenArrayList();
        prepareGuidList();
        this.childRecyclerAdaptersMap = new HashMap<>();
        this.bookPackageLocation = bookPackageLocation;
        currentBook = AltelinCatalog.getinstance().getBookWithId(bookNode.getBookId());
    }

    /**
     * Rebuilds chaptersGuidList from childListItems and marks every chapter collapsed; chapters
     * with duplicate GUIDs share one childOpen entry.
     */
    private void prepareGuidList() {
        this.chaptersGuidList = new ArrayList<>();
        for (ContentItem contentItem : childListItems) {
            this.chaptersGuidList.add(contentItem.getGuid());
            childOpen.put(contentItem.getGuid(), false);
        }
    }

    /**
     * Swaps in the new book's chapters and rebinds all rows. chaptersGuidList, childOpen and the
     * cached child adapters are kept as they are, so cached adapters are reused by GUID.
     */
    public void setBookNode(ContentItem bookNode) {
        this.childListItems = bookNode.getChildrenArrayList();
        currentBook = AltelinCatalog.getinstance().getBookWithId(bookNode.getBookId());
        notifyDataSetChanged();
    }
}

/*
 * Lists the contents of one chapter in a RecyclerView, with an icon per content type, the item's
 * name and a download/delete button. It keeps a GUID list parallel to the item list, so
 * download-progress callbacks can map an asset GUID to its row and rebind it when the download
 * finishes. Tapping a name passes the item to the hosting ContentsDisplayActivity. Tapping the
 * button deletes a downloaded item after a confirmation dialog, or starts, or cancels or pauses, a
 * download depending on the icon currently shown. setChapterNode swaps in another chapter by
 * rebuilding both lists and rebinding every row.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.videocipher.VdoDownloadEvent;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ContentsChildRecyclerAdapter extends RecyclerView.Adapter<ContentsChildRecyclerAdapter.ContentsDisplayItem> {
    private ArrayList<ContentItem> childListItems;
    private Context mContext;
    /**
     * Entry i is the GUID of childListItems entry i, so both lists must always be cleared and
     * rebuilt together. With duplicate GUIDs, indexOf finds only the first row.
     */
    private ArrayList<String> assetsGuidList;
    /**
     * Used only to find the currently bound holder for a position in updateDownloadProgress.
     */
    private RecyclerView recyclerView;
    private String bookPackageLocation;
    public ContentsChildRecyclerAdapter(Context context, ContentItem chapterNode, String bookPackageLocation, RecyclerView rcRecyclerView){
        mContext = context;
        recyclerView = rcRecyclerView;
        childListItems = new ArrayList<>();
        assetsGuidList = new ArrayList<>();
        this.bookPackageLocation = bookPackageLocation;
        prepareChildItemsList(chapterNode);

    }

    /**
     * Appends without clearing, so callers must clear first. Unlike ContentListAdapter, the
     * section items themselves are not listed, only their assets and direct children. For example,
     * chapter asset A plus section S (asset a, child c) yields [A, a, c].
     */
    private void prepareChildItemsList(ContentItem chapterNode) {
        childListItems.addAll(chapterNode.getAssetArrayList());
        ArrayList<ContentItem> sectionsList = chapterNode.getChildrenArrayList();
        for(ContentItem section: sectionsList){
            childListItems.addAll(section.getAssetArrayList());
            childListItems.addAll(section.getChildrenArrayList());
        }

        for(ContentItem asset: childListItems){
            assetsGuidList.add(asset.getGuid());
        }
    }

    @NonNull
    @Override
    public ContentsDisplayItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View childItemView = LayoutInflater.from(mContext).inflate(R.layout.content_child_item, parent, false);
        ContentsDisplayItem rowHolder = new ContentsDisplayItem(childItemView);
        return rowHolder;

    }

    /**
     * Matching is case-insensitive, and any unrecognised type falls through to the textbook icon.
     * The type must be non-null, because equalsIgnoreCase is called on it.
     */
    private void setContentIcon(ContentsDisplayItem holder, String type){
        if(type.equalsIgnoreCase("live-page")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_livepage);
        }
        else if(type.equalsIgnoreCase("activity")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_activity);
        }
        else if(type.equalsIgnoreCase("assessment-practice-tests")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_assessment);
        }
        else if(type.equalsIgnoreCase("assessment-iit")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_assmnt_iit);
        }
        else if(type.equalsIgnoreCase("audio")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_audio);
        }
        else if(type.equalsIgnoreCase("animation")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_play);
        }
        else if(type.equalsIgnoreCase("video-lecture")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_video_lecture);
        }
        else if(type.equalsIgnoreCase("concept-map")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_conceptmap);
        }
        else if(type.equalsIgnoreCase("glossary")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_glossary);
        }
        else if(type.equalsIgnoreCase("homework")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_homework);
        }
        else if(type.equalsIgnoreCase("text-book") || type.equalsIgnoreCase("worksheet")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_pdf);
        }
        else if(type.equalsIgnoreCase("power-point")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_ppt);
        }
        else if(type.equalsIgnoreCase("tsp")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_tsp);
        }
        else if(type.equalsIgnoreCase("weblink")){
            holder.contentIcon.setImageResource(R.drawable.ic_toc_weblink);
        }
        else {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_textbook);
        }
    }

    private void enableText(ContentsDisplayItem holder){
        holder.contentName.setTextColor(Color.BLACK);
        holder.contentName.setAlpha(1);
    }

    private void disableText(ContentsDisplayItem holder){
        holder.contentName.setTextColor(Color.GRAY);
        holder.contentName.setAlpha(0.6f);
    }

    /**
     * The call is silently ignored when the GUID is not in this chapter or its row is not
     * currently bound (for example, scrolled off screen). Intermediate progress values are only
     * logged. For example, progress 100 for the GUID at position 3 calls notifyItemChanged(3), so
     * onBindViewHolder re-reads isDownloaded and redraws the row's text and button.
     */
    public void updateDownloadProgress(String guid, int progress){
        int position = assetsGuidList.indexOf(guid);
        if(position < 0) return;

        ContentsDisplayItem holder = (ContentsDisplayItem) recyclerView.findViewHolderForAdapterPosition(position);
        if(holder == null) return;

        Log.d("updateDownloadProgress", "position : "+position+"\nguid : "+guid+"\nprogress : "+progress);
        if(progress == 100){
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContentsDisplayItem holder, int position) {
        // Holders are recycled, so both click listeners are reattached on every bind and capture
        // this position's item.
        final ContentItem childNode = childListItems.get(position);

        String contentType = childNode.getType();
        setContentIcon(holder, contentType);

        holder.contentName.setText(childNode.getName());
        // The cast requires mContext to be a ContentsDisplayActivity; any other Context throws
        // ClassCastException on click.
        holder.contentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ContentsDisplayActivity)mContext).handleContentItemOnClick(childNode);
            }
        });

        holder.downloadDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssetManager assetManager = AssetManager.getInstance();
                // A downloaded item goes to the delete confirmation with deleteType 1, a single
                // item, and the network check is skipped.
                if(childNode.isDownloaded()){
                    showDeleteDialog(holder, childNode, view, assetManager, 1);
                    return;
                }

                if(!NetworkUtils.hasNetworkConectivity(mContext)){
                    Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares drawable constant states to tell whether the button shows one of the
                // idle icons. While the animated download GIF is shown, neither state matches, so
                // the tap falls to the else branch and is treated as a cancel.
                if(holder.downloadDeleteBtn.getDrawable().getConstantState() == (mContext.getResources().getDrawable(R.drawable.cloud_download).getConstantState()) ||
                holder.downloadDeleteBtn.getDrawable().getConstantState() == (mContext.getResources().getDrawable(R.drawable.delete_icon_new).getConstantState()))
                {
                    // Requests the download URL, then replaces the icon with an animated GIF
                    // through Glide as the in-progress indicator. The row's final state is redrawn
                    // later through updateDownloadProgress at 100.
                    assetManager.fetchDownloadUrl(new AssetManager.AssetInfo(childNode.getTargetId(), childNode.getBookId(), childNode.getUri(), childNode.getGuid(),false));
                    Glide.with(mContext).asGif()
                            .load(R.raw.cloud_download_progress)
                            .into(holder.downloadDeleteBtn);

                }
                else
                {
                    // Streamable items are cancelled by posting an EventBus event keyed by
                    // targetId. Packages are paused by bookId, and other items by targetId.
                    if (childNode.isStreamable()){
                        VdoDownloadEvent vdoDownloadEvent = new VdoDownloadEvent();
                        vdoDownloadEvent.type = VdoDownloadEvent.Type.CANCEL_DOWNLOAD;
                        vdoDownloadEvent.targetId = childNode.getTargetId();
                        EventBus.getDefault().post(vdoDownloadEvent);
                    }else {
                        if (childNode.isPackage()){
                            AssetManager.getInstance().pauseDownload(childNode.getBookId());
                        }else {
                            AssetManager.getInstance().pauseDownload(childNode.getTargetId());
                        }
                    }

                    // Restoring the download icon makes the next tap match the idle check above
                    // and start a new download.
                    holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                    holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
                }

            }
        });

        // Button state is decided in order: inaccessible items hide it, not-downloaded items offer
        // download, and downloaded items offer delete. The later checks below can still override
        // these results.
        if(!childNode.isAccessible()){
            disableText(holder);
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        }
        else {
            if(!childNode.isDownloaded()){
                disableText(holder);
                holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
            }
            else {
                enableText(holder);
                holder.downloadDeleteBtn.setImageResource(R.drawable.delete_icon_new);
                holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
            }
        }

        // Packages, items not from the static content provider, streamable items and weblinks
        // never show the button, whatever was set above. getType must be non-null here as well.
        if(childNode.isPackage() || !childNode.isFromStaticContentProvider() || childNode.isStreamable() || childNode.getType().equalsIgnoreCase("weblink")) {
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        }

        // Streamable items show as enabled even when they are not downloaded, or not accessible,
        // because this runs after the disabling above.
        if(childNode.isStreamable()){
            enableText(holder);
        }

        // The tag links the progress bar to its item's GUID, so the bar can be identified after
        // recycling.
        holder.downloadProgress.setTag(childNode.getGuid());
    }

    @Override
    public int getItemCount() {
        return childListItems.size();
    }

    /**
     * Caches the row's child views, so each bind avoids repeated findViewById lookups.
     */
    class ContentsDisplayItem extends RecyclerView.ViewHolder{

        ImageView contentIcon;
        TextView contentName;
        ImageView downloadDeleteBtn;
        TextView downloadingText;
        ProgressBar downloadProgress;

        public ContentsDisplayItem(@NonNull View itemView) {
            super(itemView);
            contentIcon = itemView.findViewById(R.id.content_icon);
            contentName = itemView.findViewById(R.id.content_name);
            downloadDeleteBtn = itemView.findViewById(R.id.download_delete_btn);
            downloadingText = itemView.findViewById(R.id.downloading_text);
            downloadProgress = itemView.findViewById(R.id.download_progress);
        }
    }

    /**
     * Both lists are cleared before rebuilding because prepareChildItemsList appends.
     * notifyDataSetChanged then rebinds every row, since positions and counts may all change.
     */
    public void setChapterNode(ContentItem chapterNode) {
        childListItems.clear();
        assetsGuidList.clear();
        prepareChildItemsList(chapterNode);
        notifyDataSetChanged();
    }

    /**
     * The message depends first on isPackage, then on deleteType, where 0 means an entire chapter.
     * The positive button is labelled Cancel and does nothing; the negative button, labelled
     * Delete, performs the deletion.
     */
    private void showDeleteDialog(ContentsDisplayItem holder, ContentItem contentItem, View view, AssetManager assetManager, final Integer deleteType
    ) {
        String message = "Are you sure you want to delete?";

        if(contentItem.isPackage()) {
            message = "Are you sure you want to delete? This will delete the entire book";
        } else if(deleteType == 0) {
            message = "Are you sure you want to delete the entire chapter?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete selected item?").setMessage(message).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                    // deleteType 0 removes all of the item's download ids at once. Otherwise a
                    // package is deleted under bookPackageLocation, with its bookId passed as both
                    // the target and the book. Any other item is deleted under its parent path by
                    // targetId.
                    if (deleteType == 0) {
                        assetManager.deleteAssetFiles(contentItem.getDownloadIds(), contentItem.getBookId());
                    } else {
                        if (contentItem.isPackage()) {
                            assetManager.deleteAssetFile(bookPackageLocation, contentItem.getBookId(), contentItem.getBookId(), true);
                        } else {
                            assetManager.deleteAssetFile(contentItem.getParentPath(), contentItem.getTargetId(), contentItem.getBookId(), true);
                        }
                        // Only the single-item branch resets the icon, so this row shows the
                        // download button again without a rebind.
                        holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                    }

            }
        });
        // Cancelable, so back or an outside tap dismisses the dialog without deleting anything.
        builder.setCancelable(true).create().show();
    }
}

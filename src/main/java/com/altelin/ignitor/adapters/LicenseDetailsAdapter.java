/*
 * Lists license rows for the current book in a RecyclerView. The constructor looks up the
 * book-level access entry in the current book's access cache, either by the given guid or by the
 * first item's parent guid. That entry picks one of two modes: a book that is not licensed but was
 * assigned through the store gets one row per content item, each with its own access entry; any
 * other state gets a single book-level row. getItemCount and onBindViewHolder test the same
 * condition, and where the store is active, buttons open the store page for the purchased guid.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.R;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;

public class LicenseDetailsAdapter extends RecyclerView.Adapter<LicenseDetailsAdapter.MyViewHolder> {
    private static final String TAG = "LicenseDetailsAdapter";
    private static final String STORE_URL_EXTENSION = "/product_by_guid/";
    Context context;
    /**
     * Set only when the book-level entry reports LICENSED. Together with bookAccess.assignedVia it
     * decides which rows are shown.
     */
    private Boolean bookLicense = false;
    private ArrayList<ContentItem> contentItems = new ArrayList<>();
    private AccessInfo bookAccess;
    /**
     * Read once, when the adapter is built. If the store is off, every license button is hidden.
     */
    private boolean hasStore;

    public LicenseDetailsAdapter(Context context, String bookGuid) {
        this.context = context;
        hasStore = Constants.store.isActive();
        // The current book's cache is keyed by guid. If no entry exists, bookAccess stays null and
        // getItemCount returns 0, so onBindViewHolder never dereferences it.
        bookAccess = AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(bookGuid);
        if (bookAccess != null && bookAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED))
            bookLicense = true;
    }

    /**
     * The first item's parent guid picks the book-level entry, so all items are treated as
     * belonging to that one parent. An empty list leaves bookAccess null and the adapter shows no
     * rows.
     */
    public LicenseDetailsAdapter(Context context, ArrayList<ContentItem> items) {
        this.context = context;
        contentItems = items;
        hasStore = Constants.store.isActive();
        if (items.size() > 0) {
            ContentItem item = items.get(0);
            bookAccess = AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(item.getParentGuid());
            if (bookAccess != null && bookAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED))
                bookLicense = true;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.license_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // This is reached only when bookAccess is non-null, because getItemCount returns 0
        // otherwise. This branch is the per-item mode, so position indexes contentItems.
        if (!bookLicense && bookAccess.assignedVia.equalsIgnoreCase("store")) {

            /* Each content item carries its own store license */

            final ContentItem item = contentItems.get(position);

            // Each item must have its own entry in the current book's access cache, because
            // itemAccess is used without a null check.
            AccessInfo itemAccess = AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(item.getGuid());
            holder.license_name.setText(item.getName());
            // Licensed and not-yet-started items both show their start and end dates and offer
            // Update. Expired items show the end date and offer Renew, and items never bought
            // offer Buy.
            if (itemAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
                holder.license_details.setText(String.format(context.getString(R.string.license_validity), Utils.getFormattedDate(itemAccess.startDate), Utils.getFormattedDate(itemAccess.endDate)));
                holder.license_button.setText(R.string.update);
            } else if (itemAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.NOT_STARTED)) {
                holder.license_details.setText(String.format(context.getString(R.string.license_starts_from), Utils.getFormattedDate(itemAccess.startDate), Utils.getFormattedDate(itemAccess.endDate)));
                holder.license_button.setText(R.string.update);
            } else if (itemAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.EXPIRED)) {
                holder.license_details.setText(String.format(context.getString(R.string.license_expired_on), Utils.getFormattedDate(itemAccess.endDate)));
                holder.license_button.setText(R.string.renew);
            } else if (itemAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.NOT_LICENSED)) {
                holder.license_details.setText(R.string.license_not_bought);
                holder.license_button.setText(R.string.buy);
            }

            if (hasStore) {
                // The button opens the store for the guid that was purchased, which can differ
                // from the item's own guid.
                launchStore(holder, itemAccess.purchasedGuid);
            } else {
                holder.license_button.setVisibility(View.GONE);
            }

        } else if (!bookLicense && !bookAccess.assignedVia.equalsIgnoreCase("store")) {
            // The book is not licensed and was not assigned through the store, so one row states
            // the expiry date and tells the user to contact the administration, with no button.
            holder.license_name.setText(AltelinCatalog.getinstance().getCurrentBook().getDisplayName());
            holder.license_button.setVisibility(View.GONE);
            String daysleft = "This book has expired on " + Utils.getFormattedDate(bookAccess.endDate) + ". Please contact your Administration.";
            holder.license_details.setText(daysleft);

        } else {
            // The book is licensed. Only a store assignment gets a live Update button; a licence
            // assigned any other way hides the button.
            holder.license_name.setText(AltelinCatalog.getinstance().getCurrentBook().getDisplayName());
            String details = "This whole book has been bought \n" +
                    "Valid from " + Utils.getFormattedDate(bookAccess.startDate) + " - " +
                    Utils.getFormattedDate(bookAccess.endDate);

            holder.license_details.setText(details);
            if (!hasStore) {
                holder.license_button.setVisibility(View.GONE);
            } else {
                if (bookAccess.assignedVia.equalsIgnoreCase("store")) {
                    holder.license_button.setText(R.string.update);
                    launchStore(holder, bookAccess.purchasedGuid);
                } else {
                    holder.license_button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must use the same condition as the first branch of onBindViewHolder, e.g. three items in
     * per-item mode give three rows, any other mode gives one, and no cached access entry gives
     * none.
     */
    @Override
    public int getItemCount() {
        if (bookAccess == null)
            return 0;
        if (!bookLicense && bookAccess.assignedVia.equalsIgnoreCase("store"))
            return contentItems.size();
        else return 1;
    }

    /**
     * Sets the button's tap to open the store. One build name opens the store's base URL as a
     * plain web link and ignores the guid. Every other build opens StoreFragmentActivity with the
     * path "/product_by_guid/" plus the guid, so guid "g1" gives "/product_by_guid/g1".
     */
    private void launchStore(MyViewHolder holder, final String guid) {

        holder.license_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                    Uri uri = Uri.parse(Constants.store.getBaseUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, StoreFragmentActivity.class);
                    intent.putExtra("STORE_URL_EXTENSION", STORE_URL_EXTENSION + guid);
                    context.startActivity(intent);
                }
            }
        });


    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView license_name, license_details;
        public Button license_button;

        public MyViewHolder(View view) {
            super(view);
            license_name = view.findViewById(R.id.license_name);
            license_details = view.findViewById(R.id.license_details);
            license_button = view.findViewById(R.id.license_buybtn);
        }
    }
}

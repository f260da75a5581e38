/*
 * Shows the home screen's cards in a RecyclerView. Each card's view type picks one of three
 * layouts, and its name decides how the card is filled and what a tap does. Bookshelf cards open
 * the host activity's bookshelf or reopen the last-read book. Other cards launch a fixed activity
 * by component name, an installed app or its store page, or the card's own launch URL. The book
 * count is the state shared by binding and clicks; updateBookCount and setBookCount change it and
 * redraw every row. The context has to be the home screen activity, because bookshelf clicks cast
 * it to that type.
 */
package com.altelin.ignitor.adapters;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.IgnitorCard;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.IgnitorHomeScreenActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeCardsAdapter extends RecyclerView.Adapter<HomeCardsAdapter.HomeCardItem> {

    /**
     * Used for inflating, preferences, toasts and starting activities. Bookshelf taps cast it to
     * IgnitorHomeScreenActivity, so any other context fails there with a ClassCastException.
     */
    private Context context;

    private ArrayList<IgnitorCard> cardsList;

    /**
     * Overwritten by the last-read click handlers, so a value set through a constructor or
     * setLastReadBook is replaced on the first such tap.
     */
    private AltelinBook lastReadBook;

    /**
     * Read when a row is bound, for the "N Books" label, and again when it is tapped, for the
     * empty-shelf check, so taps always see the latest count.
     */
    private int booksCount;
    private String gradeName;

    private HashMap<Integer, AltelinBook> booklistbyGrade;


    public HomeCardsAdapter(Context context, ArrayList<IgnitorCard> cardsList, int bookCount, AltelinBook lastReadBook) {
        this.context = context;
        this.cardsList = cardsList;
        this.booksCount = bookCount;
        this.lastReadBook = lastReadBook;
    }

    public HomeCardsAdapter(Context context, ArrayList<IgnitorCard> cardsList, int bookCount, AltelinBook lastReadBook, String gradeName, HashMap<Integer, AltelinBook> gradeBookMap) {
        this.context = context;
        this.cardsList = cardsList;
        this.booksCount = bookCount;
        this.lastReadBook = lastReadBook;
        this.gradeName = gradeName;
        booklistbyGrade = gradeBookMap;
    }

    /**
     * The card's own view type goes straight to onCreateViewHolder: 0 gives the bookshelf layout,
     * 1 the plain home card, and any other value the colored card with a button.
     */
    @Override
    public int getItemViewType(final int position) {
        return cardsList.get(position).getViewType();
    }

    @NonNull
    @Override
    public HomeCardItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = null;
        // The same numbers drive HomeCardItem, which looks up only the views that exist in the
        // chosen layout.
        if (viewType == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.books_card_layout, parent, false);
        } else if (viewType == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_card_layout, parent, false);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.ad_home_card_layout, parent, false);
        }
        return new HomeCardItem(convertView,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeCardItem holder, int position) {

        final IgnitorCard card = cardsList.get(position);
        // Read again on every bind, and the click listener below captures this value, so a login
        // change shows up once the rows are rebound.
        final boolean isMylestoneLogin = Preferences.getInstance(context).getIsMylestoneLogin();
        // Each case uses only the holder fields of one layout. The bookshelf and online-class
        // cases need view type 0, the QR and learn cards need a layout that has card_desc, and the
        // default case needs the colored-card layout, or the field it touches is null.
        switch (card.name){
            case "bookShelfCard":
                if (!isMylestoneLogin) {
                    drawBookshelfCard(holder);
                    break;
                } else {
                    // Either call replaces the last-read listener on the recycled holder, so a
                    // reused row never keeps the previous card's handler.
                    drawBookshelfCard(holder, card);
                    break;
                }
            case "qrScanCard":
                holder.cardImage.setImageResource(card.imageId);
                holder.cardTitle.setText("Scan QR Code");
                holder.cardDesc.setText("Scan the QR code in your book to access digital assets");
                break;
            // These two names bind nothing, so the layout keeps whatever its XML or a recycled row
            // put there.
            case "imageScanCard":
            case "myStoreCard":
                break;
            case "lpCard":
                holder.cardImage.setImageResource(card.imageId);
                holder.cardTitle.setText("Learn & Practice");
                holder.cardDesc.setText("Learn at your own pace anytime, anywhere!");
                break;
            case "onlineClassCard":
                holder.cardTitle.setText("Online Classroom");
                holder.bookShelf.setText("Attend live classes");
                holder.lastRead.setText("Join Now");
                holder.lastRead.setVisibility(View.VISIBLE);
                // Clears any last-read handler left by a recycled bookshelf row, so the "Join Now"
                // label does nothing and the whole-card listener below handles the tap.
                holder.lastRead.setOnClickListener(null);
                holder.lastRead.setClickable(false);
                break;
            default:
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // such as an empty one, so every color field of such a card must be a valid color.
                holder.cardLayout.setBackgroundColor(Color.parseColor(card.cardBackgrndColor));
                holder.cardTitle.setTextColor(Color.parseColor(card.cardTitleTextColor));
                holder.cardDesc.setTextColor(Color.parseColor(card.cardDescTextColor));
                holder.install.setBackgroundColor(Color.parseColor(card.cardBtnColor));
                holder.install.setText(card.cardBtnText);
                holder.cardTitle.setText(card.title);
                holder.cardDesc.setText(card.description);
                // Picasso loads the image asynchronously into the recycled ImageView.
                Picasso.with(context).load(card.imageUrl).into(holder.cardImage);
        }
        // A new listener is set on every bind. It captures this card and the login flag, so a
        // recycled holder always acts for the card it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (card.name){
                    case "bookShelfCard":
                        if (!isMylestoneLogin) {
                            if (booksCount > 0) {
                                ((IgnitorHomeScreenActivity) context).toggleBookShelf(true);
                            } else {
                                Toast.makeText(context, "Sorry, No books available", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        } else {
                            // When isMylestoneLogin is set, a card titled anything but "My
                            // Bookshelf" stands for one grade and is checked against its own
                            // booklistbyGrade. For example, a grade card with an empty map shows
                            // the toast, while "My Bookshelf" uses the adapter-wide booksCount.
                            if (!"My Bookshelf".equals(card.title)) {
                                if (card.booklistbyGrade.size() > 0) {
                                    ((IgnitorHomeScreenActivity) context).toggleBookShelf(true,card);

                                } else {
                                    Toast.makeText(context, "Sorry, No books available", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (booksCount > 0) {
                                    ((IgnitorHomeScreenActivity) context).toggleBookShelf(true);
                                } else {
                                    Toast.makeText(context, "Sorry, No books available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;
                    case "qrScanCard":
                        // Both launches name an explicit component in another package through
                        // launchActivity, which prints any failure instead of throwing.
                        launchActivity("com.schand.mystudygear","com.altelin.ignitor.AssestQRScannerActivity");
                        break;
                    case "imageScanCard":
                        break;
                    case "myStoreCard":
                        launchActivity("com.schand.mystudygear", "com.altelin.ignitor.StoreFragmentActivity");
                        break;
                    case "lpCard":
                        break;
                    case "onlineClassCard":
                        try {
                            String packageName = "us.zoom.videomeetings";
                            // If the package is installed, its launcher intent is started.
                            // getLaunchIntentForPackage can return null when the app has no
                            // launcher activity, and then nothing happens. Otherwise the store
                            // page for that package opens in whatever handles ACTION_VIEW.
                            if((isAppInstalled(context, packageName))){
                                PackageManager manager = context.getPackageManager();
                                Intent i = manager.getLaunchIntentForPackage(packageName);
                                if (i != null) {
                                    context.startActivity(i);
                                }
                            } else {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=us.zoom.videomeetings&hl=en")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            // Uri.parse is given the card's launchUrl as it stands. Only
                            // ActivityNotFoundException is caught.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.launchUrl)));
                        } catch (ActivityNotFoundException e) {
                            // No app can open the link; ignore the click
                        }
                }
            }
        });
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package it cannot find, and that
     * exception is turned into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * In view type 0, gradeNameTitle and cardTitle are the same card_title view, so the card title
     * written here replaces the layout's title. The count comes from the card's grade map, so a
     * map of five books shows "5 Books".
     */
    private void drawBookshelfCard(HomeCardItem holder, final IgnitorCard card) {
        holder.bookShelf.setText(card.booklistbyGrade.size() + " Books");
        holder.gradeNameTitle.setText(card.title);
        // The last-read button shows only on the "My Bookshelf" card. Grade cards hide it but
        // still get the listener below.
        if (!"My Bookshelf".equals(card.title)) {
            holder.lastRead.setVisibility(View.GONE);
        } else {
            holder.lastRead.setVisibility(View.VISIBLE);
        }
        holder.lastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard uses the adapter-wide booksCount even for a grade card, not the size
                // of the card's own map.
                if (booksCount > 0) {
                    String lastReadBookId = Preferences.getInstance(context).getLastReadBookId();

                    // The book id comes from preferences when the button is tapped, so the most
                    // recent read is used. A missing or unknown id leaves lastReadBook null and
                    // shows the hint toast.
                    lastReadBook = AltelinCatalog.getinstance().getBookWithId(lastReadBookId);
                    if (lastReadBook == null) {
                        Toast.makeText(context, "You have not accessed any content before.Click on the book icon to access content", Toast.LENGTH_LONG).show();
                    } else {
                        // The catalog's current book is set before ContentsDisplayActivity starts,
                        // so it is already in place when the activity starts.
                        AltelinCatalog.getinstance().setCurrentBook(lastReadBook);
                        Intent intent = new Intent(context, ContentsDisplayActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context, "Sorry, No books available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Used when isMylestoneLogin is not set. It shows the adapter-wide count and leaves the title
     * and button visibility as the layout defines them. Tap handling is the same as in the
     * card-based version.
     */
    private void drawBookshelfCard(HomeCardItem holder) {
        holder.bookShelf.setText(booksCount + " Books");
        holder.lastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (booksCount > 0) {
                    String lastReadBookId = Preferences.getInstance(context).getLastReadBookId();

                    lastReadBook = AltelinCatalog.getinstance().getBookWithId(lastReadBookId);
                    if (lastReadBook == null) {
                        Toast.makeText(context, "You have not accessed any content before.Click on the book icon to access content", Toast.LENGTH_LONG).show();
                    } else {
                        AltelinCatalog.getinstance().setCurrentBook(lastReadBook);
                        Intent intent = new Intent(context, ContentsDisplayActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context, "Sorry, No books available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts an explicit component in the given package with ACTION_MAIN. NEW_TASK lets the start
     * work from any context, and CLEAR_TOP drops activities above an existing instance of that
     * component in its task.
     */
    private void launchActivity(String packageName, String className) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName component = new ComponentName(packageName, className);
            intent.setComponent(component);
            // The match ignores case, and only this class name gets the isFromHome extra.
            if (className.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity")) {
                intent.putExtra("isFromHome", true);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }

    public void updateBookCount(String LOG) {
        // Recounts from the course's book map instead of trusting a passed value, logs the count
        // under the caller's tag, and rebinds every row so the labels update.
        booksCount = AltelinContentBuilder.getAltelinCourse(context).getBookMapByIndex().size();
        Log.d("BooksCard", LOG + " : Books Count : " + String.valueOf(booksCount));
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, and the last-read click handlers overwrite this value.
     */
    public void setLastReadBook(AltelinBook lastReadBook) {
        this.lastReadBook = lastReadBook;
    }

    /**
     * Redraws every row so the "N Books" labels and the empty-shelf checks use the new count.
     */
    public void setBookCount(int bookCount) {
        this.booksCount = bookCount;
        notifyDataSetChanged();
    }

    class HomeCardItem extends RecyclerView.ViewHolder {
        private TextView cardTitle,cardDesc;
        private TextView bookShelf, lastRead,gradeNameTitle;
        private TextView install;
        private ImageView cardImage;
        private LinearLayout cardLayout;
        /**
         * Only views that exist in the layout for viewType are looked up. The rest stay null,
         * which is why each card name in onBindViewHolder must come with a matching view type.
         */
        HomeCardItem(View view,int viewType) {
            super(view);
            if (viewType == 0) {
                cardTitle = view.findViewById(R.id.card_title);
                cardImage = view.findViewById(R.id.card_image);
                bookShelf = view.findViewById(R.id.book_shelf);
                lastRead = view.findViewById(R.id.last_read);
                gradeNameTitle = view.findViewById(R.id.card_title);
            } else {
                if (viewType == 1) {
                    cardImage = view.findViewById(R.id.card_image);
                    cardTitle = view.findViewById(R.id.card_title);
                    cardDesc = view.findViewById(R.id.card_desc);
                } else {
                    cardImage = view.findViewById(R.id.card_image);
                    cardTitle = view.findViewById(R.id.card_title);
                    cardDesc = view.findViewById(R.id.card_desc);
                    install = view.findViewById(R.id.install);
                    cardLayout = view.findViewById(R.id.card_layout);
                }
            }
        }
    }
}

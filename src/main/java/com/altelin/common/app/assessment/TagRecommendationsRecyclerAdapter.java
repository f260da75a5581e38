/*
 * Turns the parser's question sets into per-tag statistics and shows one row per tag. Each row
 * holds a styled totals line, a shelf button that opens or closes a panel of recommended chapters,
 * and a store button. populateData runs once, from the constructor, and fills tagKeys and the four
 * count maps. Binding and view-holder creation then only read that shared state. When no tag is
 * found, the list shows a single row that carries the no-tags message instead.
 */
package com.altelin.common.app.assessment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.RecommendationManager;
import com.altelin.android.datamodels.RecommendedBook;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagRecommendationsRecyclerAdapter extends RecyclerView.Adapter<TagRecommendationsRecyclerAdapter.MyViewHolder> {

    /**
     * Holds one row's views. As an inner class it reads the adapter's tagKeys at creation, so with
     * no tags it hides every row control and shows only noTags. That gives the single placeholder
     * row from getItemCount its message.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView tagName;
        protected TextView tauci;
        protected Button shelfBtn;
        protected Button storeBtn;

        protected TextView recoHeading;
        protected Button primaryRecoBtn;
        protected Button secondaryRecoBtn;
        protected View primaryHighlighter;
        protected View secondaryHighlighter;

        protected RecyclerView recoBooks;

        protected TextView noTags;

        public MyViewHolder(View view) {
            super(view);

            tagName = (TextView) view.findViewById(R.id.tag_name);
            tauci = (TextView) view.findViewById(R.id.tauci);
            shelfBtn = (Button) view.findViewById(R.id.shelfBtn);
            storeBtn = (Button) view.findViewById(R.id.storeBtn);
            recoHeading = (TextView) view.findViewById(R.id.reco_heading);
            primaryRecoBtn = (Button) view.findViewById(R.id.primary_reco_btn);
            secondaryRecoBtn = (Button) view.findViewById(R.id.secondary_reco_btn);
            primaryHighlighter = view.findViewById(R.id.primary_btn_highlight);
            secondaryHighlighter = view.findViewById(R.id.secondary_btn_highlight);
            recoBooks = (RecyclerView) view.findViewById(R.id.reco_books);
            recoBooks.setScrollbarFadingEnabled(true);
            noTags = (TextView) view.findViewById(R.id.noTags);

            // tagKeys must already be filled when a holder is built; the constructor's call to
            // populateData ensures this before the RecyclerView can create rows.
            if(tagKeys.size() == 0){
                tagName.setVisibility(View.GONE);
                shelfBtn.setVisibility(View.GONE);
                storeBtn.setVisibility(View.GONE);
                recoHeading.setVisibility(View.GONE);
                primaryRecoBtn.setVisibility(View.GONE);
                secondaryRecoBtn.setVisibility(View.GONE);
                primaryHighlighter.setVisibility(View.GONE);
                secondaryHighlighter.setVisibility(View.GONE);
                recoBooks.setVisibility(View.GONE);
                noTags.setVisibility(View.VISIBLE);
            }
        }
    }

    Context context;
    IQuestionPaperParser parser;
    /**
     * Maps tag to the number of attempted question sets. A tag that appears only in unattempted
     * sets is stored with 0.
     */
    private HashMap<String, Integer> tagsAttemptedList;
    /**
     * Maps tag to the number of sets with isRight == 1. A key exists only once the count reaches
     * 1, so a missing key means zero.
     */
    private HashMap<String, Integer> tagsCorrectList;
    /**
     * Maps tag to the number of sets with isRight == 0, with the same missing-key-means-zero rule
     * as tagsCorrectList.
     */
    private HashMap<String, Integer> tagsWrongList;
    /**
     * Total questions per tag, taken as given from parser.getAllTagsInfo(). Its keys decide which
     * rows exist.
     */
    private HashMap<String, Integer> tagTotalQuestions;
    /**
     * Non-empty keys of tagTotalQuestions in the map's iteration order. A row's adapter position
     * indexes this list.
     */
    List<String> tagKeys;
    RecyclerView recyclerView;
    /**
     * Read once at construction, so every row binds the store button the same way for the
     * adapter's lifetime.
     */
    boolean enableStoreBtn;
    /**
     * The tag is appended directly to this path: tag Algebra gives
     * "/products/recommendations/?tag=Algebra".
     */
    private final static String STORE_URL_EXTENSION = "/products/recommendations/?tag=";

    /**
     * One recommended chapter paired with its book's icon and id. A book with three chapters
     * yields three items that share one icon.
     */
    public class DisplayItem {
        private DisplayItem(Drawable displayIcon, RecommendedBook.ChapterInfo displayChapter, String displayBookId) {

            this.displayIcon = displayIcon;
            this.displayChapter = displayChapter;
            this.displayBookId = displayBookId;
        }

        Drawable displayIcon;
        RecommendedBook.ChapterInfo displayChapter;
        String displayBookId;
    }

    public TagRecommendationsRecyclerAdapter(Context context, IQuestionPaperParser parser, RecyclerView r) {

        this.context = context;
        this.parser = parser;
        this.recyclerView = r;

        enableStoreBtn = Constants.store.isActive();

        populateData();
    }

    /**
     * Rebuilds all counts from scratch in one pass over the question sets. A tag that appears in
     * the sets but not in tagTotalQuestions is still counted, but it never gets a row. Example: a
     * tag with three sets, two of them attempted, one right and one wrong, ends as attempted 2,
     * correct 1, wrong 1.
     */
    private void populateData() {
        tagsAttemptedList = new HashMap<>();
        tagsCorrectList = new HashMap<>();
        tagsWrongList = new HashMap<>();
        tagTotalQuestions = parser.getAllTagsInfo();

        tagKeys = new ArrayList<>();

        for (String each : tagTotalQuestions.keySet()) {
            // An empty tag key gets no row.
            if (!each.isEmpty())
                tagKeys.add(each);
        }

        for (QuestionSet each : parser.getQuestionSets()) {
            String tag = each.getTag();
            // Sets with a null or empty tag are left out of every count.
            if (tag != null && !tag.isEmpty()) {
                if (each.getIsAttempted()) {
                    if (tagsAttemptedList.containsKey(tag)) {
                        tagsAttemptedList.put(tag, tagsAttemptedList.get(tag) + 1);
                    } else {
                        tagsAttemptedList.put(tag, 1);
                    }
                } else {
                    // Recording 0 lets the row compute unattempted even when nothing under the tag
                    // was attempted.
                    if (!tagsAttemptedList.containsKey(tag)) {
                        tagsAttemptedList.put(tag, 0);
                    }
                }

                // Any isRight value other than 1 or 0 adds to neither the correct count nor the
                // wrong count.
                if (each.isRight == 1) {
                    if (tagsCorrectList.containsKey(tag)) {
                        tagsCorrectList.put(tag, tagsCorrectList.get(tag) + 1);
                    } else {
                        tagsCorrectList.put(tag, 1);
                    }
                } else if (each.isRight == 0) {
                    if (tagsWrongList.containsKey(tag)) {
                        tagsWrongList.put(tag, tagsWrongList.get(tag) + 1);
                    } else {
                        tagsWrongList.put(tag, 1);
                    }
                }
            }

        }
    }

    /**
     * Inflates the row with attachToRoot false, because the RecyclerView attaches the row itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resultscreen_topicwise_analysis_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Does nothing for the placeholder row when there are no tags, since its holder already set
     * itself up. Otherwise each partial string extends the previous one, so every length marks the
     * end of a field.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (tagKeys.size() != 0) {
            String tauciTotal = "";
            String tauciAttempted = "";
            String tauciUnattempted = "";
            String tauciCorrect = "";
            String tauciWrong = "";

            // A tag missing from the totals shows "0". For example, total 9 gives the prefix "9".
            if (tagTotalQuestions.get(tagKeys.get(position)) != null) {
                tauciTotal += String.valueOf(tagTotalQuestions.get(tagKeys.get(position)));
            } else tauciTotal += 0;

            if (tagsAttemptedList.get(tagKeys.get(position)) != null) {
                tauciAttempted = tauciTotal + " / " + String.valueOf(tagsAttemptedList.get(tagKeys.get(position)));
            } else tauciAttempted = tauciTotal + " / 0";

            // Unattempted is total minus attempted and needs both values; otherwise it shows 0.
            // Total 9 with 7 attempted gives 2.
            if (tagTotalQuestions.get(tagKeys.get(position)) != null &&
                    tagsAttemptedList.get(tagKeys.get(position)) != null) {
                tauciUnattempted = tauciAttempted + " / " + (tagTotalQuestions.get(tagKeys.get(position)) - tagsAttemptedList.get(tagKeys.get(position)));
            } else tauciUnattempted = tauciAttempted + " / 0";

            if (tagsCorrectList.get(tagKeys.get(position)) != null) {
                tauciCorrect = tauciUnattempted + " / " + String.valueOf(tagsCorrectList.get(tagKeys.get(position)));
            } else tauciCorrect = tauciUnattempted + " / 0";

            if (tagsWrongList.get(tagKeys.get(position)) != null) {
                tauciWrong = tauciCorrect + " / " + String.valueOf(tagsWrongList.get(tagKeys.get(position)));
            } else tauciWrong = tauciCorrect + " / 0";

            // The span offsets come from the lengths of the partial strings, so each span covers
            // its whole field. In "9 / 7 / 2 / 5 / 2", index 0 is total, 8 unattempted, 12
            // correct and 16 wrong. Attempted, at index 4, gets no styling.
            SpannableString tauciString = new SpannableString(tauciWrong);
            tauciString.setSpan(new StyleSpan(Typeface.BOLD), 0, tauciTotal.length(), 0);
            tauciString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, tauciTotal.length(), 0);
            // The +3 skips the " / " separator so the styling starts at the field's first digit.
            // Unattempted gets italics, correct gets green, and wrong gets italics and red.
            tauciString.setSpan(new StyleSpan(Typeface.ITALIC), tauciAttempted.length() + 3, tauciUnattempted.length(), 0);
            tauciString.setSpan(new ForegroundColorSpan(Color.GREEN), tauciUnattempted.length() + 3, tauciCorrect.length(), 0);
            tauciString.setSpan(new StyleSpan(Typeface.ITALIC), tauciCorrect.length() + 3, tauciWrong.length(), 0);
            tauciString.setSpan(new ForegroundColorSpan(Color.RED), tauciCorrect.length() + 3, tauciWrong.length(), 0);

            holder.tauci.setText(tauciString);
            holder.tagName.setText(tagKeys.get(position));

            // Recommendations are fetched fresh on every click, for the tag at the position
            // captured when this row was bound.
            holder.shelfBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<RecommendedBook> primaryBooks = RecommendationManager.getPrimaryRecommendations(tagKeys.get(position));
                    List<RecommendedBook> secondaryBooks = RecommendationManager.getSecondaryRecommendations(tagKeys.get(position));

                    final List<DisplayItem> primaryDisplayItems = new ArrayList<>();
                    final List<DisplayItem> secondaryDisplayItems = new ArrayList<>();

                    for (RecommendedBook primaryBook : primaryBooks) {
                        // The icon is looked up once per book by id, and every chapter item of
                        // that book reuses it.
                        Drawable displayIcon = AltelinCatalog.getinstance().getBookWithId(primaryBook.bookId).getBookIcon();
                        for (RecommendedBook.ChapterInfo chapter : primaryBook.chaptersInfo) {
                            primaryDisplayItems.add(new DisplayItem(displayIcon, chapter, primaryBook.bookId));
                        }
                    }
                    for (RecommendedBook secondaryBook : secondaryBooks) {
                        Drawable displayIcon = AltelinCatalog.getinstance().getBookWithId(secondaryBook.bookId).getBookIcon();
                        for (RecommendedBook.ChapterInfo chapter : secondaryBook.chaptersInfo) {
                            secondaryDisplayItems.add(new DisplayItem(displayIcon, chapter, secondaryBook.bookId));
                        }
                    }

                    // The heading's visibility serves as the panel's open flag: hidden means open
                    // the panel, shown means close it. Primary items are preferred over secondary.
                    // If both are empty, a dialog appears and the panel stays closed.
                    if (holder.recoHeading.isShown() == false) {
                        if (!primaryDisplayItems.isEmpty()) {
                            holder.primaryRecoBtn.setTextColor(Color.BLUE);
                            holder.primaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            holder.primaryHighlighter.setVisibility(View.VISIBLE);
                            holder.primaryHighlighter.setBackgroundColor(Color.BLUE);
                            holder.secondaryHighlighter.setVisibility(View.GONE);
                            holder.secondaryRecoBtn.setTextColor(Color.GRAY);
                            holder.secondaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            holder.recoHeading.setVisibility(View.VISIBLE);
                            holder.primaryRecoBtn.setVisibility(View.VISIBLE);
                            holder.secondaryRecoBtn.setVisibility(View.VISIBLE);
                            holder.recoBooks.setVisibility(View.VISIBLE);
                            holder.recoBooks.setAdapter(new RecommendedBooksAdapter(context, primaryDisplayItems));
                        } else if (!secondaryDisplayItems.isEmpty()) {
                            holder.secondaryRecoBtn.setTextColor(Color.BLUE);
                            holder.secondaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            holder.secondaryHighlighter.setVisibility(View.VISIBLE);
                            holder.secondaryHighlighter.setBackgroundColor(Color.BLUE);
                            holder.primaryHighlighter.setVisibility(View.GONE);
                            holder.primaryRecoBtn.setTextColor(Color.GRAY);
                            holder.primaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            holder.recoHeading.setVisibility(View.VISIBLE);
                            holder.primaryRecoBtn.setVisibility(View.VISIBLE);
                            holder.secondaryRecoBtn.setVisibility(View.VISIBLE);
                            holder.recoBooks.setVisibility(View.VISIBLE);
                            holder.recoBooks.setAdapter(new RecommendedBooksAdapter(context, secondaryDisplayItems));
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle("Sorry! No Recommendations");
                            alertDialog.show();
                        }

                        // Both tab listeners are reattached each time the panel opens and close
                        // over that click's lists, so the tabs always show the latest fetch.
                        // Tapping a tab whose list is empty leaves the current selection
                        // unchanged.
                        holder.primaryRecoBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!primaryDisplayItems.isEmpty()) {
                                    holder.primaryRecoBtn.setTextColor(Color.BLUE);
                                    holder.primaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    holder.primaryHighlighter.setVisibility(View.VISIBLE);
                                    holder.primaryHighlighter.setBackgroundColor(Color.BLUE);
                                    holder.secondaryHighlighter.setVisibility(View.GONE);
                                    holder.secondaryRecoBtn.setTextColor(Color.GRAY);
                                    holder.secondaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    holder.recoBooks.setVisibility(View.VISIBLE);
                                    holder.recoBooks.setAdapter(new RecommendedBooksAdapter(context, primaryDisplayItems));
                                }
                            }
                        });

                        holder.secondaryRecoBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!secondaryDisplayItems.isEmpty()) {
                                    holder.secondaryRecoBtn.setTextColor(Color.BLUE);
                                    holder.secondaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    holder.secondaryHighlighter.setVisibility(View.VISIBLE);
                                    holder.secondaryHighlighter.setBackgroundColor(Color.BLUE);
                                    holder.primaryHighlighter.setVisibility(View.GONE);
                                    holder.primaryRecoBtn.setTextColor(Color.GRAY);
                                    holder.primaryRecoBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    holder.recoBooks.setVisibility(View.VISIBLE);
                                    holder.recoBooks.setAdapter(new RecommendedBooksAdapter(context, secondaryDisplayItems));
                                }
                            }
                        });
                    } else {
                        // Closing only hides the views and leaves the last adapter on recoBooks.
                        // The next opening replaces that adapter.
                        holder.recoHeading.setVisibility(View.GONE);
                        holder.primaryRecoBtn.setVisibility(View.GONE);
                        holder.secondaryRecoBtn.setVisibility(View.GONE);
                        holder.recoBooks.setVisibility(View.GONE);
                        holder.primaryHighlighter.setVisibility(View.GONE);
                        holder.secondaryHighlighter.setVisibility(View.GONE);
                    }
                }
            });
            // When the store is active, the button opens StoreFragmentActivity with the tag's
            // recommendations path in the "STORE_URL_EXTENSION" extra. Otherwise the button is
            // greyed, made half transparent and set non-clickable.
            if (enableStoreBtn) {
                holder.storeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent storeIntent = new Intent(context, StoreFragmentActivity.class);
                        storeIntent.putExtra("STORE_URL_EXTENSION", STORE_URL_EXTENSION + tagKeys.get(position));
                        context.startActivity(storeIntent);
                    }
                });
            } else {
                holder.storeBtn.setBackgroundColor(Color.LTGRAY);
                holder.storeBtn.setTextColor(Color.DKGRAY);
                holder.storeBtn.setAlpha(0.5f);
                holder.storeBtn.setClickable(false);
            }

            //disable recyclerview till shelf button is clicked
            holder.recoHeading.setVisibility(View.GONE);
            holder.primaryRecoBtn.setVisibility(View.GONE);
            holder.secondaryRecoBtn.setVisibility(View.GONE);
            // Two spans laid out horizontally place the chapters in two rows that scroll sideways.
            // A new manager is set on every bind, and the panel is reset to closed, so a recycled
            // row never shows another tag's panel open.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false);
            holder.recoBooks.setLayoutManager(layoutManager);
            holder.recoBooks.setVisibility(View.GONE);
            holder.primaryHighlighter.setVisibility(View.GONE);
            holder.secondaryHighlighter.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 1 when there are no tags so the placeholder row with the noTags message still
     * appears.
     */
    @Override
    public int getItemCount() {
        if (tagKeys.size() != 0)
            return tagKeys.size();
        return 1;
    }
}

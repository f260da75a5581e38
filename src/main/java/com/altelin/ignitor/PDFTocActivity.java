/*
 * Shows a two-pane table of contents for a PDF book: a column of chapter buttons and a tree list
 * of the selected chapter's topics. Creation, and any resume whose intent carries RELOAD_TOC,
 * shows a loading layout and starts a background thread that builds a PdfTocDataFetcher from the
 * intent's bookpath. onTocDataLoaded then stores the root node and builds both lists. Picking a
 * chapter re-roots the topic adapter, which flattens the tree into indented rows that expand and
 * collapse in place. Picking a leaf row, or the chapter header, hands that node to the fetcher
 * through launchNode.
 */
package com.altelin.ignitor;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorlite.pdf.ContentItem;
import com.altelin.ignitorreader.ignitorlite.pdf.PdfTocDataFetcher;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PDFTocActivity extends ListActivity {
	public ListView topicViewList = null;
	/**
	 * Created in loadUI; clickHeader and launchMainPage read it, so they must not run before the
	 * TOC has loaded.
	 */
	public PDFChapterButtons chapterAdapter = null;
	/**
	 * Stays null when the root has no chapters.
	 */
	public PDFTocAdapter topicsAdapter = null;

	private ListView chapterListView;
	/**
	 * The root content node for the book
	 */
	private ContentItem rootNode;
	private PdfTocDataFetcher mPdfTocDataFetcher;
	private String mBookTitle = "";
	private boolean launchFrombook;
	private String bookPath;
	private boolean directLaunchFromShelf;
	/**
	 * Intent extra flag; when it is true on the current intent, onResume rebuilds the whole TOC
	 * screen.
	 */
	public static final String RELOAD_TOC = "RELOAD_TOC";

	/**
	 * Topic nodes expose their assets as children and any other type exposes its child list, so
	 * the tree rows, icons and first-child lookup all treat a topic's assets as its subitems.
	 */
	private List<ContentItem> getChildrenList(ContentItem node) {
		if (node.getType().equalsIgnoreCase("topic")) {
			return node.getAssetArrayList();
		} else {
			return node.getChildrenArrayList();
		}
	}

	public void onClickHome(View v) {
		try {
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.CourseScreenActivity"));
			startActivity(i);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header's tag holds the index of the last chapter picked, set in the chapter click
	 * listener; without an Integer tag the first chapter, index 0, is used.
	 */
	public void clickHeader(View v) {
		int clickedPosition = 0;
		try {
			if (v.getTag() != null && v.getTag().getClass() == Integer.class) {
				clickedPosition = (Integer) v.getTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		launchMainPage(false, clickedPosition);
	}

	/**
	 * Opens the chapter's first child, or the chapter itself when it has none; for a chapter whose
	 * children are A and B, A is opened.
	 */
	private void launchMainPage(boolean newWindow, int position) {

		// get the first child
		ContentItem chapNode = chapterAdapter.getItem(position);
		List<ContentItem> tempChildList = getChildrenList(chapNode);
		if (tempChildList.size() > 0) {
			chapNode = tempChildList.get(0);
		}

		launchNode(chapNode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reloadToc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onNewIntent replaces the intent, so a relaunch that carries RELOAD_TOC rebuilds the
		// screen here.
		if(getIntent().getBooleanExtra(RELOAD_TOC, false)) {
			reloadToc();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep returning the first intent and its extras.
		setIntent(intent);
	}
	
	/**
	 * Re-reads the launch flags from the current intent so the back key follows the latest launch.
	 */
	private void reloadToc() {
		launchFrombook=getIntent().getBooleanExtra("launch_from_book", false);
		directLaunchFromShelf=getIntent().getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF", false);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		loadBook();
	}

	private void loadBook() {
		setContentView(R.layout.loading_screen_reader);
		// The fetcher is built off the main thread while the loading layout is shown; the lists
		// are only built once onTocDataLoaded runs.
		new Thread(new Runnable() {
			public void run() {
				loadBookBG();
			}
		}).start();
	}
	
	private void loadBookBG() {
		// Needs the launching intent to carry extras with bookpath; launchNode later relies on the
		// mPdfTocDataFetcher set here.
		bookPath = getIntent().getExtras().getString("bookpath");

		mPdfTocDataFetcher = new PdfTocDataFetcher(this, bookPath);
		mBookTitle = mPdfTocDataFetcher.getBookTitle();
	}

	/**
	 * Must run on the main thread, since loadUI replaces the content view and binds adapters;
	 * rootNode is stored first because loadUI reads its children.
	 */
	public void onTocDataLoaded(ContentItem rootNode) {
		this.rootNode = rootNode;
		loadUI();
	}
	
	private void loadUI() {
		setContentView(R.layout.activity_toc);
		ContentItem tempElement = null;

		setOrientation();

		// initializing the topic view list
		topicViewList = this.getListView();
		topicViewList.setDividerHeight(0);

		// box content view
		chapterListView = (ListView) findViewById(R.id.toc_layout_columnbuttonslist);
		List<ContentItem> chapterNodes;
		chapterNodes = rootNode.getChildrenArrayList();

		// creating the chapter buttons
		if (chapterNodes.size() > 0) {
			tempElement = chapterNodes.get(0);
			TextView chapterHeading = ((TextView) findViewById(R.id.toc_layout_chapterheading));
			chapterHeading.setText(tempElement.getName());
		}
		chapterAdapter = new PDFChapterButtons(this, chapterNodes);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContentItem node = chapterAdapter.getItem(position);
				chapterAdapter.setClickedPosition(position);
				// Stored so that clickHeader can open the chapter now shown in the heading.
				findViewById(R.id.toc_layout_chapterheading_layout).setTag(position);
				chapterAdapter.notifyDataSetChanged();
				TextView chapterHeading = ((TextView) findViewById(R.id.toc_layout_chapterheading));
				chapterHeading.setText(node.getName());
				// setRoot rebuilds the rows from the new chapter's top level, so any expanded
				// state from the previous chapter is dropped.
				topicsAdapter.setRoot(node);
				topicsAdapter.notifyDataSetChanged();
			}
		});

		// creating the topic list
		if (tempElement != null) {
			topicsAdapter = new PDFTocAdapter(tempElement, getListView());
			setListAdapter(topicsAdapter);
		}
	}

	/**
	 * A stored 0 requests sensor rotation, 1 landscape and 2 portrait; with no stored value (-1)
	 * it saves 0 and uses the sensor. Any other value leaves the orientation unchanged.
	 */
	private void setOrientation() {
		SharedPreferences prefs = getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		int orientation = prefs.getInt("orientation", -1);
		if (orientation != -1) {
			if (orientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == 2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			addOrientationToPreferences(0);
		}

	}

	/**
	 * <li>Adding screen mode to selected to preferences</li>
	 */
	private void addOrientationToPreferences(int orientation) {
		SharedPreferences shared = getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("orientation", orientation);
		editor.commit();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Adapter for the chapter column; clickedPosition marks the highlighted row and is set by the
	 * activity's chapter listener before notifyDataSetChanged.
	 */
	public class PDFChapterButtons extends BaseAdapter {
		protected Context mContext;
		private List<ContentItem> myTree;
		protected int clickedPosition = 0;

		public PDFChapterButtons(Context c, List<ContentItem> tree) {
			mContext = c;

			myTree = tree;
		}

		@Override
		public int getCount() {
			return myTree.size();
		}

		public void setClickedPosition(int clickedPosition) {
			this.clickedPosition = clickedPosition;
		}

		@Override
		public ContentItem getItem(int position) {
			return myTree.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout buttonItemLayout = (LinearLayout) inflater.inflate(R.layout.chapterlist_item, null);
			buttonItemLayout.setGravity(Gravity.CENTER);
			TextView chapterTextView = (TextView) buttonItemLayout.findViewById(R.id.chapterlist_chapter_text);
			// The selected row gets the highlight background and white text; other rows use the
			// selector drawable.
			if (clickedPosition == position) {
				buttonItemLayout.setBackgroundResource(R.drawable.chapter_selected_bg_repeat);
				chapterTextView.setTextColor(Color.WHITE);
			} else {
				buttonItemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector));
			}

			chapterTextView.setText(myTree.get(position).getName());
			// The text view is kept non-clickable and non-focusable so the touch reaches the list
			// row and the item click listener fires.
			chapterTextView.setClickable(false);
			chapterTextView.setFocusable(false);
			chapterTextView.setFocusableInTouchMode(false);

			return buttonItemLayout;
		}
	}

	/**
	 * Flattens a chapter's subtree into listElements, one row per visible node with its depth in
	 * level, and tracks expanded rows in myOpenItems. It registers itself as the ListView's click
	 * listener, so a row click toggles expansion or launches the node.
	 */
	public class PDFTocAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		ContentItem root = null;
		List<ContentItem> children = null;
		ListView listView = null;
		List<CustomNavigationElement> listElements = new ArrayList<CustomNavigationElement>();
		/**
		 * CustomNavigationElement has no equals or hashCode, so membership is by identity; rows
		 * re-created by setListElements are never open.
		 */
		private HashSet<CustomNavigationElement> myOpenItems = new HashSet<CustomNavigationElement>();

		PDFTocAdapter(ContentItem root, ListView listView) {
			this.root = root;
			this.children = this.root.getChildrenArrayList();
			this.listView = listView;
			this.listView.setOnItemClickListener(this);
			setListElements();
		}

		/**
		 * Shows only the root's direct children at level 0 and clears the open set, so every row
		 * starts collapsed.
		 */
		public void setListElements() {
			listElements.clear();
			myOpenItems.clear();
			CustomNavigationElement tempElement;
			for (ContentItem node : children) {
				tempElement = new CustomNavigationElement();
				tempElement.element = node;
				tempElement.level = 0;
				listElements.add(tempElement);
			}
		}

		public void setRoot(ContentItem root) {
			this.root = root;
			this.children = this.root.getChildrenArrayList();
			setListElements();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.toc_tree_item, parent, false);
			}
			final CustomNavigationElement item = (CustomNavigationElement) getItem(position);
			convertView.setBackgroundResource(R.drawable.selector);
			TextView topicNameTextView = (TextView) convertView.findViewById(R.id.toc_tree_item_text);
			topicNameTextView.setText(item.element.getName());

			return convertView;
		}

		protected final void setIcon(ImageView icon, CustomNavigationElement item, LinearLayout topicLayout) {

			if (getChildrenList(item.element) != null && getChildrenList(item.element).size() > 0) {
				if (isOpenTree(item))
					icon.setImageResource(R.drawable.folder_open);
				else
					icon.setImageResource(R.drawable.folder);
			} else
				icon.setImageResource(R.drawable.read);

			// Indents by 25 pixels per level; a row at level 2 gets 50 pixels of left padding.
			topicLayout.setPadding((item.level) * 25, icon.getPaddingTop(), 0, icon.getPaddingBottom());
		}

		@Override
		public int getCount() {
			return listElements != null ? listElements.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listElements != null ? listElements.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public boolean isOpenTree(CustomNavigationElement item) {
			return myOpenItems.contains(item);
		}

		/**
		 * Pre-incrementing position puts each child just after the previous one, keeping source
		 * order: expanding row 2 with children A, B and C places them at rows 3, 4 and 5, each at
		 * level + 1. The caller marks the row open.
		 */
		public void expandTree(int position, int level, ContentItem item) {
			// insert the children right below the expanded item, one level deeper
			List<ContentItem> list = getChildrenList(item);
			if (list != null && list.size() > 0) {
				for (ContentItem currentItem : list) {
					CustomNavigationElement tempElement = new CustomNavigationElement();
					tempElement.element = currentItem;
					tempElement.level = level + 1;

					listElements.add(++position, tempElement);
				}
			}
		}

		/**
		 * Removes the children of the item at parentPosition from the list,
		 * walking them from first to last and collapsing any open child first.
		 */
		public void collapseTree(ContentItem item, int parentPosition) {

			CustomNavigationElement oldItem = (CustomNavigationElement) getItem(parentPosition);
			// The parent is marked closed before its rows are removed.
			myOpenItems.remove(oldItem);

			List<ContentItem> list = getChildrenList(item);
			if (list != null && list.size() > 0) {
				// Each child in turn sits directly below the parent once the rows before it are
				// gone. For a parent at 2 with children 3, 4 and 5, row 3 is removed three times.
				// This relies on the children sitting directly below the parent, which is where
				// expandTree puts them.
				for (int i = 0; i < list.size(); i++) {
					ContentItem currentItem = list.get(i);
					CustomNavigationElement thisItem = (CustomNavigationElement) getItem(parentPosition + 1);
					if (isOpenTree(thisItem)) {
						// An open child's own descendants sit directly below it and are removed
						// first, so the row at parentPosition + 1 is that child again when it is
						// removed.
						collapseTree(currentItem, parentPosition + 1);
					}
					listElements.remove(parentPosition + 1);
				}
			} else {
				listElements.remove(parentPosition);
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
			CustomNavigationElement ele = (CustomNavigationElement) getItem(clickedPosition);
			List<ContentItem> children = getChildrenList(ele.element);
			// Rows with children toggle: an open row collapses, a closed row expands and is
			// recorded as open after its children are inserted.
			if (children != null && children.size() > 0) {
				if (isOpenTree(ele)) {
					collapseTree(ele.element, clickedPosition);
					this.notifyDataSetChanged();
				} else {
					expandTree(clickedPosition, ele.level, ele.element);
					myOpenItems.add(ele);
					this.notifyDataSetChanged();
				}
			} else {
				if (ele instanceof CustomNavigationElement) {
					// Leaf rows are opened through the fetcher.
					launchNode(ele.element);
				}
			}
		}
	}

	/**
	 * One visible tree row: the node and its depth, which setIcon turns into indentation.
	 */
	class CustomNavigationElement {

		public ContentItem element = null;
		public int level = 0;

	}

	public void launchActivity(String packageName, String activityName) {
		try {
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setComponent(new ComponentName(packageName, activityName));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen; unless it was opened from a book or directly from the shelf,
		// the course screen is started first. Returning true stops the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (launchFrombook || directLaunchFromShelf) {
				finish();
			} else {
				launchActivity("com.schand.mystudygear", "com.altelin.ignitor.CourseScreenActivity");
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void launchNode(ContentItem node){
		// Passes the node's file path together with the node to the fetcher, which must already
		// have been created by loadBookBG.
		mPdfTocDataFetcher.setPhysicalPath(node.getFilePath(), node);	
	}
}

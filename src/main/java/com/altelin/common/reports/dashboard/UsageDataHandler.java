/*
 * Shows usage data for the books of the current course, one book at a time, as an expandable
 * chapter list that can switch between a text view and a bar-graph view. onCreate fills matching
 * ID and name lists from the catalog, selects the first book, loads its usage and shows list mode.
 * Tapping a book in the list, or first opening the screen, runs handleUsageData to fill
 * listOfSubjects, and then loadView hands that data to a new UsageExpandableListAdapter. Two image
 * buttons switch between list and graph mode, tracked by a pair of flags that are always set as
 * opposites. In portrait only, a button and a sticker open and close a drawer.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.common.reports.dashboard.data.ChapterList;
import com.altelin.common.reports.dashboard.data.Item_Chapter;

import java.util.ArrayList;
import java.util.Collection;

public class UsageDataHandler extends DashboardHomeActivity implements View.OnClickListener
{
	
	/**
	 * The activity itself, kept as a Context for the goHome call in onClick.
	 */
	Context mContext = this;
	private AltelinCatalog catalog;
	private AltelinCourse currCourse;
	private Collection<AltelinBook> bookList;
	
	/**
	 * Filled in the same order as bookNames, so a row position in the book list maps to
	 * bookIDs.get(position).
	 */
	ArrayList<String> bookIDs = new ArrayList<String>();
	ArrayList<String> bookNames = new ArrayList<String>();
	
	private Button chapters_btn,chapters_list_sticker;
	private ImageButton ib_list_view,ib_graph_view, ib_back_btn;
	private DrawerLayout drawer;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView subList;
	private String bookID;
	
	ChapterList chapterList;
	ArrayList<Item_Chapter> listOfSubjects;
	
	/**
	 * Mode flags are always set as a pair: list mode has listViewCheck true and graphicalViewCheck
	 * false, and graph mode the reverse. onClick uses them to ignore a tap on the mode already
	 * shown.
	 */
	private boolean graphicalViewCheck = false, listViewCheck = true;
	
	// data for reading data from sqlite database
	String detailUsageDetailsTableProjection[] = {"user_id", "uri", "duration", "book_id"};
	Cursor cursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so title removal and the
		// fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.usage_data_main_layout);
		
		// Needs the content view already set because it looks up the drawer and buttons. In
		// landscape it does nothing and drawer stays null.
		handlePortraitUI();
		
		// The starting intent must carry extras, since getExtras() returns null when there are
		// none.
		bookID = this.getIntent().getExtras().getString("book_id");
		
		catalog = AltelinCatalog.getinstance();
		
		currCourse = catalog.getCurrentCourse();
		
		bookList = currCourse.getBooks();
		
		for(AltelinBook book:bookList)
		{
			bookIDs.add(book.getBookId());
			bookNames.add(book.getDisplayName());
		}
		
		ib_list_view = (ImageButton) findViewById(R.id.ib_list_view);
		ib_graph_view = (ImageButton) findViewById(R.id.ib_graph_view);
		ib_back_btn  = (ImageButton) findViewById(R.id.ib_back_btn);
		
		ib_list_view.setOnClickListener(this);
		ib_back_btn.setOnClickListener(this);
		ib_graph_view.setOnClickListener(this);
		
		subList = (ListView) findViewById(R.id.sub_list_view);
		
		ArrayAdapter<String> arrayList = new ArrayAdapter<String>(this.getApplicationContext(),R.layout.sub_list_row_item, R.id.sub_list_item, bookNames);
		
		subList.setAdapter(arrayList);
		// Marks the first book row, which matches the book whose data is loaded below.
		subList.setItemChecked(0, true);
		
		// setting the selected view and images to list view
		ib_list_view.setImageResource(R.drawable.list_icon);
		ib_graph_view.setImageResource(R.drawable.graph_icon_disable);
		graphicalViewCheck = false;
		listViewCheck = true;
		
		// With no books, nothing is loaded, listOfSubjects stays null and no item listener is
		// attached. The list and graph buttons then do nothing because onClick checks for null.
		if (bookIDs.size() > 0) {
			handleUsageData(bookIDs.get(0));
			
			loadView(false);
			
			// Each tap reloads data for the tapped book and always falls back to list mode,
			// resetting the icons and flags to match.
			subList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3)
				{
					// drawer is null in landscape, where handlePortraitUI skipped the lookup.
					if(drawer!=null)
					 drawer.closeDrawers();
					
					// setting the selected view and images to list view
					ib_list_view.setImageResource(R.drawable.list_icon);
					ib_graph_view.setImageResource(R.drawable.graph_icon_disable);
					graphicalViewCheck = false;
					listViewCheck = true;
					
					String selectedBookID = bookIDs.get(pos);
					
					handleUsageData(selectedBookID);
					
					loadView(false);
				}
			});
		}
	}
	
	/**
	 * Only in portrait do chapters_btn and chapters_list_sticker both toggle the drawer, and
	 * chapters_btn hides itself first. The drawer listener shows it again once the drawer is fully
	 * closed.
	 */
	public void handlePortraitUI()
	{
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			chapters_btn  = (Button) findViewById(R.id.chapters_btn);
			chapters_btn.bringToFront();
			
			chapters_list_sticker  = (Button) findViewById(R.id.chapters_list_sticker);
			
			chapters_list_sticker.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					handleChaptersList();
				}
			});
			
			chapters_btn.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					chapters_btn.setVisibility(View.GONE);
					handleChaptersList();
				}
			});
			
			
			drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			
			handleDrawerEvents();
			
		}
	}
	
	/**
	 * Closes the usage_data_drawer panel if it is open and opens it otherwise. It is only reached
	 * from the portrait buttons, so drawer is set by then.
	 */
	public void handleChaptersList()
	{
		LinearLayout chaptersList = (LinearLayout) findViewById (R.id.usage_data_drawer);
		
		if(drawer.isDrawerOpen(chaptersList))
		{
			drawer.closeDrawer(chaptersList);
		}else
		{
			drawer.openDrawer(chaptersList);
		}
	}
	
	public void handleDrawerEvents()
	{
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawer, /* DrawerLayout object */
		R.drawable.book_drawer_icon, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		){
		 
				@Override
				public void onDrawerSlide(View drawerView,
						float slideOffset) {
					
					// An offset of 0 means the drawer is fully closed, so the chapters button
					// comes back. Any partial or full opening hides it.
					if(slideOffset==0)
					{
						chapters_btn.setVisibility(View.VISIBLE);
					}else if(slideOffset!=0)
					{
						chapters_btn.setVisibility(View.GONE);
					}
					// The toggle's own slide handling still runs after the button is updated.
					super.onDrawerSlide(drawerView, slideOffset);
				}
		};
		
		 drawer.setDrawerListener(mDrawerToggle);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * A check of true selects graph mode and false selects list mode. A new adapter is built from
	 * listOfSubjects on every call, so the expandable list is rebuilt from scratch.
	 */
	private void loadView(boolean check)
	{
		// The empty placeholder shows when there is no chapter data, whether listOfSubjects is
		// null or an empty list.
		if(listOfSubjects!=null && listOfSubjects.size()!=0)
			this.findViewById(R.id.no_chapters_view).setVisibility(View.GONE);
		else 
			this.findViewById(R.id.no_chapters_view).setVisibility(View.VISIBLE);
		
		// Graph mode hides the duration and count column headings and shows the graph heading, and
		// list mode does the opposite.
		if (check) 
		{
			this.findViewById(R.id.heading_seperator).setVisibility(View.GONE);
			this.findViewById(R.id.tv_duration_heading).setVisibility(View.GONE);
			this.findViewById(R.id.tv_count_heading).setVisibility(View.GONE);
			this.findViewById(R.id.tv_graph_heading).setVisibility(View.VISIBLE);
			
			ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_chapters);
			UsageExpandableListAdapter adapter = new UsageExpandableListAdapter(this.getApplicationContext(), listOfSubjects);
			listView.setIndicatorBounds(1, 1);
			listView.setGroupIndicator(null);
			listView.setAdapter(adapter);
			// The adapter reads this flag only inside getGroupView and getChildView, when it
			// builds row views.
			adapter.setGraphicalCheck(true);
		}else
		{
			this.findViewById(R.id.heading_seperator).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_duration_heading).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_count_heading).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_graph_heading).setVisibility(View.GONE);
			
			ExpandableListView listView = ((ExpandableListView) findViewById(R.id.elv_chapters));
			UsageExpandableListAdapter adapter = new UsageExpandableListAdapter(this.getApplicationContext(), listOfSubjects);
			listView.setIndicatorBounds(1, 1);
			listView.setGroupIndicator(null);
			listView.setAdapter(adapter);
			adapter.setGraphicalCheck(false);
		}
	}
	
	/**
	 * Reads every usage row for book_id from the DetailUsageEntry provider, feeds each one to a
	 * new ChapterList, then takes that list's chapters as listOfSubjects. A null cursor leaves the
	 * ChapterList with nothing fed in.
	 */
	private void handleUsageData(String book_id)
	{
		// here get data from Sqlite and pass to setData method and at last pass chapter list to populate adapter method
		chapterList = new ChapterList();	
		
		// The selection argument binds book_id. The book_id column in the projection is fetched
		// but not read below.
		cursor  = this.getContentResolver().query(DetailUsageEntry.CONTENT_URI,detailUsageDetailsTableProjection,"book_id=?",new String[]{book_id},null);
		
		if(cursor!=null)
		{
			// With zero rows, numberOfEntries is 0 and the loop reads nothing.
			cursor.moveToFirst();
			
			// These indices follow the order of detailUsageDetailsTableProjection: user_id is 0,
			// uri is 1 and duration is 2.
			int userIdIndex = 0;
			int uriIndex = 1;
			int durationIndex = 2;
			
			int numberOfEntries = cursor.getCount();
			int userID ;
			String uri;
			int duration;
			
			for(int index=0;index<numberOfEntries;index++)
			{
				// assigning data to each column from sqlite database
				 userID = cursor.getInt(userIdIndex);
				 uri = cursor.getString(uriIndex);
				 duration  = cursor.getInt(durationIndex);
				 // Only the user ID, uri and duration come from the row, and the remaining
				 // arguments are passed as empty strings and zeros.
				 chapterList.setData(userID,"",uri,duration,0,0,"","");
				 
				 cursor.moveToNext();
			}
			cursor.close();
		}	
		
		listOfSubjects =  chapterList.getChapList();
	}

	@Override
	public void onClick(View view)
	{
		// Switching to list or graph happens only when that mode isn't already shown and chapter
		// data has been loaded.
		if(view.getId()==R.id.ib_list_view)
		{
			if(!listViewCheck)
			{
				if(listOfSubjects!=null)
				{
					listViewCheck = true;
					graphicalViewCheck = false;
					
					// Update the list view
					loadView(false);
					ib_list_view.setImageResource(R.drawable.list_icon);
					ib_graph_view.setImageResource(R.drawable.graph_icon_disable);
				}
			}
		}else if(view.getId()==R.id.ib_graph_view)
		{
			if(!graphicalViewCheck)
			{
				if(listOfSubjects!=null)
				{
					graphicalViewCheck = true;
					listViewCheck = false;
					
					// Update the graphical view
					loadView(true);
					ib_list_view.setImageResource(R.drawable.list_icon_disable);
					ib_graph_view.setImageResource(R.drawable.graph_icon);
				}
			}
		}else if(view.getId()==R.id.ib_back_btn)
		{
			// goHome is inherited from DashboardHomeActivity.
			goHome(mContext);
		}
	}
}

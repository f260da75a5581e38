/*
 * Shows a two-tab pager of a reader's annotations over one BookMarks instance, which the pager
 * adapter receives and getBookmarks exposes. It also opens the reader at a chosen annotation. Tab
 * clicks and page swipes both end in setTab, so the highlighted bar follows the visible page, and
 * both the back button and the system back key report RESULT_OK. onAnnotationSelected checks that
 * the current course holds the annotation's book and that the item is licensed, resolves a content
 * path, then starts the SWF player or the web view reader and finishes.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.utils.Utils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.adapters.AnnotationsPagerAdapter;
import com.altelin.lib.AltelinSecureFragmentActivity;

import org.readium.sdk.android.launcher.model.OpenPageRequest;

public class AnnotationsActivity extends AltelinSecureFragmentActivity implements OnClickListener {

	private ImageButton backBtn;
	private PagerAdapter adapter;
	private RelativeLayout annotationsTab, stickyNotesTab;
	private TextView bottombar1, bottombar2;
	private ViewPager mViewPager;
	
	private BookMarks mBookmarks = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and fullscreen flags are set before super.onCreate and setContentView,
		// because window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notes);
		
		backBtn = (ImageButton) findViewById(R.id.notes_back_btn);

		annotationsTab = (RelativeLayout) findViewById(R.id.tab_1);
		stickyNotesTab = (RelativeLayout) findViewById(R.id.tab_2);
		bottombar1 = (TextView) findViewById(R.id.bottom_bar_1);
		bottombar2 = (TextView) findViewById(R.id.bottom_bar_2);
		
		annotationsTab.setOnClickListener(this);
		stickyNotesTab.setOnClickListener(this);
		
		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event, 0.3);
				return result;
			}
		});
		
		mBookmarks = new BookMarks(this);
		
		this.adapter = new AnnotationsPagerAdapter(getSupportFragmentManager(), mBookmarks);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicking a tab both moves the pager and recolours the bars directly.
		if(id == R.id.tab_1){
			mViewPager.setCurrentItem(0);
			setTab(0);
		}else if(id == R.id.tab_2){
			mViewPager.setCurrentItem(1);
			setTab(1);
		}else if(id == R.id.notes_back_btn){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Position 0 paints the first bar white and the second in the primary colour; any other
	 * position does the reverse, so only 0 and 1 are meaningful.
	 */
	public void setTab(int position) {
		if(position == 0){
			bottombar1.setBackgroundColor(Color.WHITE);
			bottombar2.setBackgroundColor(getResources().getColor(R.color.lp_primary_color));
		}else{
			bottombar1.setBackgroundColor(getResources().getColor(R.color.lp_primary_color));
			bottombar2.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public BookMarks getBookmarks() {
		return mBookmarks;
	}
	
	
	public void onAnnotationSelected(BookMark m){
		AltelinCourse mcurrentCourse = AltelinCatalog.getinstance().getCurrentCourse();
		if(mcurrentCourse == null)
			return;
		
		TimeSynchronizer timeSync = TimeSynchronizer.getInstance(this);
		timeSync.getTodayDate(); 
		
		AltelinBook eb = mcurrentCourse.getBookById(m.getBookId());
		if(eb == null )
			return;
		
		// Licence rule: an epub needs book-level access by book ID, while any other book type
		// needs access to the specific content URI within that book. Failing the matching check
		// shows a toast and stops here.
		if((eb.getBookType().equalsIgnoreCase("epub") && !AccessControlManager.hasAccess(m.getBookId()))
			||
			(!eb.getBookType().equalsIgnoreCase("epub") && !AccessControlManager.hasAccessUri(m.getContentURI(),m.getBookId()))){
			Toast.makeText(this, "Sorry, the item is not licensed", Toast.LENGTH_LONG).show();
			return;
		}
		
		AssetMetadata boundedMetaData = AssetManager.getInstance().getMetadata(m.getContentURI(),m.getBookId());
		
		String path = "";

		// Without asset metadata, only an epub can open, using its whole package location. With
		// metadata, the parent path is joined directly to the source with no separator added; for
		// example, parent /c/b1/ and src ch1.html give /c/b1/ch1.html.
		if(boundedMetaData == null){
			if(!eb.getBookType().equalsIgnoreCase("epub"))
				return;
			
			path = AssetManager.getInstance().getBookPackageLocation(m.getBookId());
			if(path == null){
				Toast.makeText(AnnotationsActivity.this, "Content Not Available!", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			
			path = boundedMetaData.getParentPath()+boundedMetaData.getSrc();
		}
		
		AltelinCatalog.getinstance().setCurrentBook(eb);
		
		Intent i = new Intent();
		i.putExtra("CONTENT_ID", m.getContentURI());
		i.putExtra("bookmarkid", m.getId());
		i.putExtra("PAGENUM", m.pageNumber);
		i.putExtra("DIRECT_LAUNCH_FROM_SHELF", false);
		i.putExtra("BOOK_ID", m.getBookId());
		i.setData(Uri.parse(path));		

		// CLEAR_TOP removes activities above an existing instance of the target reader, and the
		// finish() call afterwards drops this screen from the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// PDF annotations go to the SWF player with only the shared extras. Other annotations set
		// the catalog's content path and package flag, then open the web view reader at index 0 of
		// the bookmark's section, with the CFI passed separately for the exact location.
		if(m.pdfannot) {
			i.setClass(this, AltelinSWFPlayerActivity.class);
		} else {
			AltelinCatalog.getinstance().setContentItemPath(path);
			AltelinCatalog.getinstance().setPackage(true);
			
			i.setClass(this, WebViewActivity.class);
			m.getData();
			String sectionid = m.getSectionID();
			String cfi = m.getCfi();
			OpenPageRequest req = OpenPageRequest.fromIdrefAndIndex(sectionid, 0);
			// If building the request JSON fails, the error is logged and the reader is still
			// launched with whatever extras were already added.
			try{
				i.putExtra("openPageRequestData", req.toJSON().toString());
				i.putExtra("bookpath", path);
				i.putExtra("openPageRequestCFIData", cfi);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		this.startActivity(i);
		this.finish();
	}
}

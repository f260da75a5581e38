/*
 * Keeps the reader's catalogue of book files and the grid items the library screen shows for them,
 * as one shared instance. Its constructor installs bundled PDF books, registers a broadcast
 * receiver and starts the first refresh. Each refresh runs on a background thread: it builds the
 * book path set either from the imported-books JSON or by scanning the card and the app's books
 * folder, checks each file against the entries in books.json, and keeps only files whose key
 * database is present. It then rebuilds the grid items, reusing cached icon info, and notifies the
 * registered BooksListener. Other methods delete keys and book files that a given entry list no
 * longer names, and unpack .epkg packages into the data folder.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.lib.utils.ZipUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookPreProcessor;
import com.altelin.ignitorreader.ignitorlite.pdf.PDFBooks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CatalogManager {

	/**
	 * Current set of book paths, replaced as a whole on every refresh or scan; a TreeSet keeps it
	 * sorted, though a scan can leave a HashSet here.
	 */
	private Set<String> mBooksList=new TreeSet<String>();

	/**
	 * True while a populateBooks worker runs; any further call that starts meanwhile returns
	 * without doing anything.
	 */
	protected volatile boolean bookListPopulationInProgress=false;

	/**
	 * Told through dataChanged after each refresh and successful scan; it may stay null, and
	 * updateGridItemView uses it without a null check.
	 */
	private BooksListener bookListUpdateListener=null;

	//grid items
	private volatile Set<BookIconInfo> gridItems= new LinkedHashSet<BookIconInfo>();

	//mapping between book path and book file name (book path includes extension, book file name does not include extension)
	private ConcurrentHashMap<String, String> mBookPathNameMapping=new ConcurrentHashMap<>();

	/**
	 * Assigned and installed in the constructor; if that throws, the stack trace is printed and
	 * construction goes on.
	 */
	public static PDFBooks pdfBooks;
	
	public void addGridItem(BookIconInfo item)
	{
		gridItems.add(item);
	}
	
	public Set<BookIconInfo> getGridItems() {
		Log.d("Catalog", "Number of books = " + gridItems.size());
		return gridItems;
	}

	public void setGridItems(Set<BookIconInfo> gridItems) {
		this.gridItems = gridItems;
	}

	public ConcurrentHashMap<String, String> getBookPathNameMapping() {
		return mBookPathNameMapping;
	}
	
	public String getNameForBook(String bookPath)
	{
		return mBookPathNameMapping.get(bookPath);
	}

	public Set<String> getBooksList()
	{
		return mBooksList;
	}

	/**
	 * Every broadcast with one of the four actions registered in the constructor triggers a full
	 * refresh; failures are only printed.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				populateBooks();
			}catch(Exception ex){ex.printStackTrace();}				
		}
	};

	private static CatalogManager instance;
	
	private BookPreProcessor booksPreProcessor;

	/**
	 * Field initializers such as mApplication run before this body, so booksPreProcessor gets the
	 * application object. The first populateBooks call at the end runs on its own thread, so the
	 * grid is still empty when getInstance returns.
	 */
	private CatalogManager() {
		try
		{
			pdfBooks=new PDFBooks();
			pdfBooks.checkAndInstallBooks();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			// The receiver is registered on the application context, so it stays registered for as
			// long as the process lives rather than for one activity.
			IntentFilter filter = new IntentFilter("com.altelin.android.books.updated");
			filter.addAction("com.altelin.android.keys.updated");
			filter.addAction("com.altelin.android.books.status.updated");
			filter.addAction("com.altelin.android.books.request.refresh");
			IgnitorApplication.getInstance().getApplicationContext().registerReceiver(receiver, filter);
			instance=this;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		booksPreProcessor = new BookPreProcessor(mApplication);

		try{populateBooks();}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Reads the book entries listed in the books json file
	 * @return List of book entries, or null if the file could not be read
	 */
	private List<BookEntry> getBookListFromJson()
	{
		List<BookEntry> bookList=null;

		try
		{
			String jsonString=FileUtils.getFileData("/data/data/com.schand.mystudygear/books.json");
			if(jsonString!=null)
			{
				JSONObject jObj =  new JSONObject (jsonString);
				// Only the "books" array is read; each element is mapped by Gson onto BookEntry
				// fields such as bookName and bookSize.
				bookList=Arrays.asList(new GsonBuilder().create().fromJson(jObj.getJSONArray("books").toString() , BookEntry[].class));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		return bookList;
	}
	
	/**
	 * Returns false when books.json cannot be read or the valid set equals the current one, so
	 * callers skip rebuilding the grid; it returns true only after mBooksList has been swapped for
	 * the new set.
	 */
	private boolean updateAllValidBooks()
	{

		List<BookEntry> bookList=getBookListFromJson();

		if(bookList==null)
			return false;

		Set<String> books=new TreeSet<>();
		// Card books count only when Powerchip.isValidPowerchip passes; the data folder is always
		// scanned.
		if(Powerchip.isValidPowerchip(mApplication.getApplicationContext(), true))
			getValidBooksAtRecursively(new File("/mnt/extSdCard/"),books,bookList);
		books.addAll(getValidBooksAt("/data/data/com.schand.mystudygear/books/",bookList));

		if(mBooksList.equals(books))
			return false;
		else
			mBooksList=books;

		return true;
	}

	/**
	 * Lists the direct entries of a folder that are .pdf, .epub or subfolders, pass the size check
	 * against books.json and have a key database, and returns them as full paths under the books
	 * folder.
	 */
	private Set<String> getValidBooksAt(String directory, final List<BookEntry> bookList)
	{
		FilenameFilter filter=new FilenameFilter(){

			public boolean accept(File dir, String name) {
				if(name.endsWith(".pdf") || name.endsWith(".epub") || new File(dir+File.separator+name).isDirectory())
				{
					File file=new File(dir.getAbsolutePath()+"/"+name);

					// A length of -1 means no size is recorded for the name, so any file size
					// passes; otherwise the file must match it exactly, e.g. an entry with
					// bookSize 1200 accepts only a 1200-byte file.
					if(getJsonBookLength(bookList, name)==-1 || file.length()==getJsonBookLength(bookList, name))
						return hasKeys(name,bookList);
				}
				return false;
			}
		};

		String[] str=new File(directory).list(filter);

		Set<String> list=new TreeSet<>();

		for(String k:str)
		{
			list.add("/data/data/com.schand.mystudygear/books/" + k);
		}

		return list;
	}

	/**
	 * Walks the tree depth first and adds the absolute path of each .epub or .epkg that passes the
	 * size check and has keys; other files are ignored, and folders that cannot be listed stop
	 * that branch.
	 */
	private void getValidBooksAtRecursively(File file,Set<String> filepaths,List<BookEntry> bookList)
	{
		File[] files=file.listFiles();

		if(files==null)
			return;

		for(File f:files)
		{
			if(f.getAbsolutePath().endsWith(".epub") || f.getAbsolutePath().endsWith(".epkg"))
			{
				
				String name=f.getName();
				
				long json_length=getJsonBookLength(bookList, name);
				
				long file_length=f.length();
				
				if(getJsonBookLength(bookList, name)==-1 || file_length==json_length)
				{
					if(hasKeys(name,bookList))
						filepaths.add(f.getAbsolutePath());
					else
						System.out.println("hasKeys is false "+name);
				}
				else
					System.out.println("length mismatch");
			}
			else if(f.isDirectory())
			{
				getValidBooksAtRecursively(f,filepaths,bookList);
			}
			else
			{
				System.out.println("xx "+f.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns bookSize for the first entry whose bookName equals the name; it returns -1 for a
	 * null list, an unknown name or a recorded size of 0, all of which callers treat as no size
	 * check.
	 */
	private long getJsonBookLength(List<BookEntry> bookList, String bookName) {
		long json_length=0;
		
		if(bookList==null)
			return -1;

		for(BookEntry b:bookList)
		{
			if(b.bookName.equals(bookName))
			{
				if(b.bookSize==0)
					return -1;
				
				json_length=b.bookSize;
				
				return json_length;
			}
		}
		
		return -1;
	}

	private long getJsonBookKeysLength(List<BookEntry> bookList, String bookName) {
		return 0;
	}

	/**
	 * Looks for the key database named by the MD5 of the base file name in the books folder; it
	 * returns false when that file is missing, and true only when the file length matches what
	 * getJsonBookKeysLength reports (or that returns -1).
	 */
	private boolean hasKeys(String name, List<BookEntry> bookList) {
		String md5=FileUtils.md5(FileUtils.getNameWithoutExtension(name));

		String key_path="/data/data/com.schand.mystudygear/books/"+md5+".db";

		long json_length=0;

		File keys=new File(key_path);
		if(keys.exists())
		{
			json_length=getJsonBookKeysLength(bookList, md5+".db");

			if(json_length==-1 || keys.length()==json_length)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Rescans external storage on a background thread and replaces the whole book list with what
	 * it finds, so books found earlier but not on these roots drop out. A toast always reports the
	 * count, even when it is zero.
	 */
	public void scanForUnencryptedBooks(final Activity activity)
	{
		final Thread thread=new Thread(new Runnable()
		{
			public void run()
			{    
				//Scan and load the books
				
				Set<String> newBooks=new HashSet<>();

				File file=Environment.getExternalStorageDirectory();
				
				// The primary external storage is skipped when it resolves to the card path
				// itself.
				if(!file.getAbsolutePath().equalsIgnoreCase("/mnt/extSdCard/"))
					scan(file, newBooks);

				file=new File("/mnt/sdcard2");

				scan(file, newBooks);

				// The previous set is kept only to count additions; removals are not counted, so a
				// scan that only loses books reports 0 and skips the rebuild.
				Set<String> oldBooksList=mBooksList;
				mBooksList=newBooks;

				final int no_of_new_books=getNewBooksCount(oldBooksList,mBooksList);

				activity.runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(activity, no_of_new_books+" new books found !", Toast.LENGTH_SHORT).show();
					}
				});

				// Only new books trigger the grid rebuild, listener call and save, in that order,
				// so the saved JSON holds the same list the grid was built from.
				if(no_of_new_books>0)
				{
					addBooksToAdapter();

					if(bookListUpdateListener!=null)
						bookListUpdateListener.dataChanged();

					updateImportedBooksJson();
				}
			}
		});

		thread.start();
	}

	/**
	 * Rebuilds gridItems from mBooksList in that set's order, reusing a cached BookIconInfo when
	 * its isNew flag still matches; the set is built separately and assigned at the end, so
	 * readers never see a half-filled set.
	 */
	private void addBooksToAdapter()
	{
		if(mBooksList==null)
			return;

		Set<BookIconInfo> items=new LinkedHashSet<BookIconInfo>();

		booksPreProcessor.preProcessBooksList(mBooksList);

		// The cache is keyed by bare file name, so two paths that share a name share one icon
		// entry.
		if(bookIconsInfo==null)
		{
			bookIconsInfo=new HashMap<String, BookIconInfo>();
		}


		// Add book icons
		for(String book : mBooksList ){
			try{
				// In UNENCRYPTED_BOOKS_ONLY builds the list comes from saved JSON, so entries
				// whose files were since deleted are left out here.
				if(EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY && !new File(book).exists()) {
					continue;
				}
				try {
					File bookFile = new File(book);
					String bookFileName = FileUtils.getNameWithoutExtension(bookFile);

					mBookPathNameMapping.put(book,bookFileName);

					// check to see if book already exists
					BookIconInfo bookIconInfo = bookIconsInfo.get(bookFile.getName());

					// Books icon exists & our new book matching status is same as book status in bookIconInfo
					if((bookIconInfo != null)  && (bookIconInfo.isNew == mApplication.checkIfNewBook(bookFileName)) ){
						items.add(bookIconInfo);
						continue;
					}


					// Book icon info does not exist, create one
					boolean isNew = mApplication.checkIfNewBook(bookFileName);
					// Reached when no cached icon exists or its new-book flag has changed; the
					// fresh entry replaces the cached one below.
					BookIconInfo iconInfo = new BookIconInfo(null, isNew,  book);
					// Folders count as PDF books here as well as .pdf files.
					if(new File(book).isDirectory() || book.toLowerCase().endsWith(".pdf"))
						iconInfo.setPdfBook(true);

					if(booksPreProcessor.isBookPreProcessed(book))
						iconInfo.setBookReadable(true);

					items.add(iconInfo);

					bookIconsInfo.put(bookFile.getName(), iconInfo);
					bookFile.getName();
				}
				catch(Exception ex)
				{ex.printStackTrace();}

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// A single reference assignment publishes the new set; gridItems is volatile, so other
		// threads see the finished set.
		gridItems=items;
	}

	/**
	 * Cache of icon info by file name; it survives refreshes, so selection and readable flags set
	 * on an entry persist while its book stays listed.
	 */
	HashMap<String, BookIconInfo> bookIconsInfo=new HashMap<>();

	/**
	 * Saves the book list as a JSON string array on its own thread; populateBooks reads this file
	 * back in UNENCRYPTED_BOOKS_ONLY builds.
	 */
	private void updateImportedBooksJson()
	{
		new Thread(new Runnable() {
			public void run() {
				String json=new Gson().toJson(mBooksList);
				FileUtils.writeFileData(new File("/data/data/com.schand.mystudygear/imported_books.json"), json);
			}
		}).start();
	}

	/**
	 * Counts entries of the second set that are absent from the first, by nested loops; e.g. old
	 * {a,b} and new {b,c,d} give 2.
	 */
	private int getNewBooksCount(Set<String> oldBooksList,Set<String> mBooksList2) {
		int count=0;

		for(String new_book:mBooksList2)
		{
			boolean isNew=true;

			for(String old_book:oldBooksList)
			{
				if(new_book.equals(old_book))
				{
					isNew=false;
				}
			}

			if(isNew)
				count++;
		}

		return count;
	}

	/**
	 * Adds the absolute path of each .epub, .pdf or .epkg file under root, descending into every
	 * folder; a missing root or an unreadable folder adds nothing.
	 */
	private void scan(final File root,Set<String> newBooks)
	{
		if(root!=null && root.exists())
		{
			File list[] = root.listFiles();

			if(list==null)
				return;

			for(File f:list){
				if(f.isDirectory()){
					scan(f,newBooks);
				}else{
					if(f.getName().endsWith(".epub") || f.getName().endsWith(".pdf") || f.getName().endsWith(".epkg"))
					{
						boolean skip=false;

						// When the folder being listed is the card root path, files already in
						// mBooksList are left out of the new set.
						if(root.getAbsolutePath().equalsIgnoreCase("/mnt/extSdCard/"))
						{
							for(String oldBook:mBooksList)
							{
								if(f.getAbsolutePath().equalsIgnoreCase(oldBook))
									skip=true;
							}
						}

						if(!skip)
						{
							newBooks.add(f.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a worker thread and returns at once; results arrive through the listener. Calls made
	 * while a worker runs are dropped rather than queued.
	 */
	public void populateBooks()
	{
		final Thread thread=new Thread(new Runnable()
		{
			public void run()
			{    
				boolean busy;
				// Reading and setting the flag under the instance lock makes sure only one of two
				// racing workers goes on.
				synchronized(CatalogManager.this)
				{
					busy=bookListPopulationInProgress;
					bookListPopulationInProgress=true;
				}
				if(busy)
				{
					return;
				}
				else
				{

					boolean books_updated=true;

					// This build type never checks keys or sizes; it trusts the saved list of
					// imported paths.
					if(EConstants.BUILD_TYPE==EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY)
					{
						String json=FileUtils.getFileData("/data/data/com.schand.mystudygear/imported_books.json");

						// With no saved list the flag is cleared and the method returns before
						// notifying the listener, so the grid keeps its previous items.
						if(json==null || json.isEmpty())
						{
							bookListPopulationInProgress=false;
							return;
						}

						Type listType = new TypeToken<String[]>(){}.getType();

						String[] file_names=new Gson().fromJson(json, listType);

						mBooksList=new TreeSet<String>(Arrays.asList(file_names));
					}
					else
					{
						try
						{
							books_updated=updateAllValidBooks();

						}catch(Exception ex){ex.printStackTrace();bookListPopulationInProgress=false;books_updated=false;}
					}

					// books_updated stays true on the imported-list path, so that path always
					// rebuilds the grid.
					if(books_updated)
					{
						addBooksToAdapter();
					}

					// The listener is told even when nothing changed or the update failed, so it
					// can end any loading state.
					if(bookListUpdateListener!=null)
						bookListUpdateListener.dataChanged();

					// Clearing the flag lets the next populateBooks call run.
					bookListPopulationInProgress=false;
				}
			}
		});

		thread.start();
	}

	public void setBookListner(BooksListener booksListener) {
		bookListUpdateListener=booksListener;
	}
	
	public BooksListener getBooksListener(){
		return bookListUpdateListener;
	}

	/**
	 * Creates the instance on first use; the constructor also stores itself in instance.
	 */
	public static CatalogManager getInstance()
	{
		if(instance==null)
			instance=new CatalogManager();
		return instance;
	}

	public HashMap<String, BookIconInfo> getBookIconsInfo() {
		return bookIconsInfo;
	}

	/**
	 * Forwards to the listener, which must have been set first.
	 */
	public void updateGridItemView(BookIconInfo bookIcon)
	{
		bookListUpdateListener.updateGridItemView(bookIcon);
	}

	/**
	 * First deletes key databases of card books absent from the list, then deletes unlisted books
	 * and their keys in the data folder, then starts a refresh so the grid drops them.
	 */
	public void removeOtherBooks(final BookEntry[] books) {

		removeKeysRecursivelyForBooksAtLocation(books, "/mnt/extSdCard/");

		File location=new File("/data/data/com.schand.mystudygear/books/");

		removeBooksByLocation(books, location,false);

		populateBooks();

	}
	

	/**
	 * The filter is used only for its side effects: for each .epub or folder not named in the list
	 * (or every one when the list is null) it deletes the book unless ONLY_KEYS is set, then its
	 * key database.
	 */
	private void removeBooksByLocation(final BookEntry[] arrayList, File location, final boolean ONLY_KEYS) {
		FilenameFilter filter=new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if((name.endsWith(".epub")) || new File(dir+File.separator+name).isDirectory())
				{
					if (arrayList==null || !isValidBook(arrayList, name))
					{

						File book=new File(dir.getAbsolutePath()+"/"+name);

						if(!ONLY_KEYS)
							FileUtils.deleteFileOrFolder(book);

						deleteKeys(name);
					}
				}
				// Returning false keeps list() from collecting names; the deletions have already
				// happened inside accept.
				return false;
			}
		};
		
		location.list(filter);
	}
	
	private void deleteKeys(String name) {
		//delete keys of the files
		String md5=FileUtils.md5(FileUtils.getNameWithoutExtension(name));

		String key_path="/data/data/com.schand.mystudygear/books/"+md5+".db";

		File keys= new File(key_path);

		if(keys.exists())
		{
			keys.delete();
		}
	}
	/**
	 * Names not ending in .epub get .epkg appended before matching, so an unpacked folder named
	 * chem matches an entry chem.epkg; the .epub check comes first, so a name ending in .epub is
	 * matched as it stands.
	 */
	private boolean isValidBook(final BookEntry[] arrayList, String book_name) {

		if(!book_name.endsWith(".epub"))
			book_name+=".epkg";

		for(BookEntry b:arrayList)
		{
			if(b.bookName.equals(book_name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the tree for a file that Utils.isBook accepts whose name equals book_name exactly;
	 * only entries isBook rejects are descended into as folders, and a folder that cannot be
	 * listed yields false.
	 */
	public boolean hasBookAtLocation(String book_name,File location) {
		File[] files=location.listFiles();

		if(files==null)
			return false;

		for(File f:files)
		{
			if(Utils.isBook(f.getAbsolutePath()))
			{
				if(book_name.equals(f.getName()))
					return true;
			}
			else if(f.isDirectory())
			{
				if(hasBookAtLocation(book_name, f))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Plain exact-name lookup, with no extension rewriting, unlike isValidBook.
	 */
	private boolean isBookValidInJson(final BookEntry[] arrayList, String book_name) {

		for(BookEntry b:arrayList)
		{
			if(b.bookName.equals(book_name))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects card books that have keys through the two-argument walk, which also fills
	 * epkgFiles, and deletes the key database of each one the list does not name; a null list
	 * deletes keys for all of them.
	 */
	public void removeKeysRecursivelyForBooksAtLocation(final BookEntry[] arrayList,String root) {
		File file=new File("/mnt/extSdCard/");

		ArrayList<String> all_books=new ArrayList<>();

		getValidBooksAtRecursively(file, all_books);

		for(String path:all_books)
		{
			File book=new File(path);

			String name=book.getName();

			if(name.endsWith(".epub") || name.endsWith(".epkg"))
			{
				if(arrayList!=null)
				{
					if(isBookValidInJson(arrayList, name))
						continue;
				}
				deleteBookKeys(name);
			}
		}
	}

	private void deleteBookKeys(String name) {
		//delete keys of the files
		String md5=FileUtils.md5(FileUtils.getNameWithoutExtension(name));

		String key_path="/data/data/com.schand.mystudygear/books/"+md5+".db";

		File keys= new File(key_path);

		if(keys.exists())
		{
			keys.delete();
		}
	}
	
	/**
	 * Returns absolute card paths followed by bare names from the books folder, or null when both
	 * are empty. The card walk always runs and fills epkgFiles, even when Powerchip rejects and
	 * the card paths are dropped.
	 */
	public String[] getAllValidBooks()
	{
		ArrayList<String> filepaths=new ArrayList<>();
		File file=new File("/mnt/extSdCard/");
		getValidBooksAtRecursively(file, filepaths);
		String[] c=new String[filepaths.size()];
		filepaths.toArray(c);
	
		String[] b=getValidBooksAt("/data/data/com.schand.mystudygear/books/");

		String[] a=new String[0];

		if(Powerchip.isValidPowerchip(mApplication, true))
			a=c;

		String[] all=addLists(a,b);

		return all;
	}

	/**
	 * Absolute paths of .epkg files on the card that have keys; entries are only added, never
	 * removed, and copyEpkgToDataFolder reads them.
	 */
	public Set<String> epkgFiles=new HashSet<>();
	private IgnitorApplication mApplication=IgnitorApplication.getInstance();

	/**
	 * Unlike the three-argument walk, this one checks only that keys exist, and it sends .epkg
	 * files to epkgFiles instead of filepaths.
	 */
	private void getValidBooksAtRecursively(File file,ArrayList<String> filepaths)
	{
		File[] files=file.listFiles();

		if(files==null)
			return;

		for(File f:files)
		{
			String name=f.getName();
			if(f.getAbsolutePath().endsWith(".epub"))
			{
				if(hasKeys(name))
					filepaths.add(f.getAbsolutePath());
			}
			else if(f.isDirectory())
			{
				getValidBooksAtRecursively(f,filepaths);
			}
			else if(f.getAbsolutePath().endsWith(".epkg"))
			{
				if(hasKeys(name))
				{
					epkgFiles.add(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Concatenates two arrays, treating null as empty; e.g. an empty first array and {"x.epub"}
	 * give {"x.epub"}, while two empty arrays give null.
	 */
	private String[] addLists(String[] s,String[] d) {
		int length=0;

		if(s!=null)
			length+=s.length;
		if(d!=null)
			length+=d.length;

		if(length==0)
			return null;

		ArrayList<String> a=new ArrayList<String>(length);

		if(s!=null)
			for(String k:s)
				a.add(k);

		if(d!=null)
			for(String k:d)
				a.add(k);

		return a.toArray(new String[a.size()]);
	}

	/**
	 * Returns bare .epub names in the folder whose key database exists, or null when the folder
	 * cannot be listed.
	 */
	private String[] getValidBooksAt(String directory)
	{
		FilenameFilter filter=new FilenameFilter(){

			public boolean accept(File dir, String name) {
				if(name.endsWith(".epub"))
				{
					return hasKeys(name);
				}
				return false;

			}};

			return new File(directory).list(filter);
	}

	/**
	 * Existence check only, with no length comparison, unlike the two-argument overload.
	 */
	private boolean hasKeys(String name) {
		String md5=FileUtils.md5(FileUtils.getNameWithoutExtension(name));

		String key_path="/data/data/com.schand.mystudygear/books/"+md5+".db";

		File keys=new File(key_path);

		return keys.exists();
	}

	/**
	 * Unpacks the matching card .epkg into a folder named after the book's base name, then copies
	 * its toc.db into toc_databases under the MD5 of that name. A refresh is started in every case
	 * except an exception, so the unpacked folder shows up in the grid.
	 */
	public void copyEpkgToDataFolder(BookEntry book) {
		try
		{	
			if(book.bookName.endsWith(".epkg"))
			{
				for(String epkg:getInstance().epkgFiles)
				{
					if(FileUtils.getFileName(epkg).equals(FileUtils.getFileName(book.bookName)))
					{
						String book_folder="/data/data/com.schand.mystudygear/books/"+FileUtils.getNameWithoutExtension(book.bookName);

						// An existing folder counts as already unpacked, so the package is not
						// extracted again and toc.db is not copied again.
						if((new File(book_folder)).exists())
						{
							//already exists
							break;
						}

						boolean success=ZipUtils.unzip(epkg,book_folder);

						if(success)
						{
							// toc.db is copied only after a successful unzip.
							FileUtils.copyFile(book_folder+File.separator+"toc.db", "/data/data/com.schand.mystudygear/toc_databases/"+FileUtils.md5(FileUtils.getNameWithoutExtension(book.bookName)));
						}
						break;
					}						
				}
			}

			populateBooks();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



}

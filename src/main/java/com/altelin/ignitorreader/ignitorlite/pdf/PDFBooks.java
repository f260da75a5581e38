/*
 * Installs bundled PDFs by copying the "pbooks" asset tree into the app's files directory on a
 * background thread. The copy is skipped once that directory and its stamp file exist. Each
 * installed PDF is then turned into a BookIconInfo with a thumbnail scaled from a sibling .jpg.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFBooks {

	private static final String CONTENT_DIR = "pbooks";
	/**
	 * Marker file created after a copy, so a copy that never finished is attempted again on the
	 * next run.
	 */
	private static final String STAMP = CONTENT_DIR + "/data.lck";

	private IgnitorApplication app;
	private AssetManager assets;
	private File root;
	private PDFModel pdfModel;
	public BookIconInfo item;
	
	public boolean booksLoaded;

	public PDFBooks() {
		app = IgnitorApplication.getInstance();
		assets = app.getAssets();
		root = app.getFilesDir();
	}


    /**
     * Returns at once; booksLoaded and item are set later on the worker thread.
     */
    public void checkAndInstallBooks() {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				internalCheckAndInstallBooks();
			}
		}; 
		
		new Thread(runnable).start();
	}

	
	private boolean internalCheckAndInstallBooks() {
		File f = new File(root, STAMP);
		File d = new File(root, CONTENT_DIR);

		boolean copied = false;

		// already installed: the content directory and its stamp file exist
		if (d.exists() && f.exists()) {
			findBooks();
			return true;
		}

		// The returned result comes from creating the stamp when one has to be made, and is false
		// after any IOException.
		try {
			copied = copyDir(CONTENT_DIR);
			if (!f.exists()) {
				copied = f.createNewFile();
			}
			findBooks();
		} catch (IOException e) {
			copied = false;
			e.printStackTrace();
		}

		this.booksLoaded=copied;
		return copied;
	}

	/**
	 * AssetManager.list returns an empty array for a file, so an empty listing is copied as a
	 * file. For example, "pbooks" recurses into "pbooks/a.pdf", which is then copied.
	 */
	public boolean copyDir(String path) throws IOException {
		String[] list = assets.list(path);

		if (list.length == 0) {
			copyFile(path);
		} else {
			File pDir = null;
			if (path.isEmpty()) {
				pDir = root;
			} else {
				pDir = new File(root, path);
			}
			if (!pDir.exists()) {
				pDir.mkdir();
			}

			for (String file : list) {
				String file_path = path;

				if (!file_path.isEmpty()) {
					file_path += File.separator;
				}
				file_path += file;
				copyDir(file_path);
			}

		}

		return true;
	}

	/**
	 * Copies in 1 KB chunks to the same relative path under the files directory, then makes the
	 * file readable by all.
	 */
	private void copyFile(String path) throws IOException {
		File dstFile = new File(root, path);
		InputStream is = assets.open(path);
		OutputStream os = new FileOutputStream(dstFile);

		byte[] b = new byte[1024];
		int r = 0;
		while ((r = is.read(b)) != -1) {
			os.write(b, 0, r);
		}

		os.flush();
		is.close();
		os.close();
		dstFile.setReadable(true, false);
	}

	public PDFModel getPDFModel(final String dir, final String filename) {
    
		if (pdfModel != null) {
			dir.equals(pdfModel.getPath());
		}

		return null;

	}


	/**
	 * Only top-level .pdf files are looked at; item holds the entry built for the last PDF
	 * visited.
	 */
	private void findBooks() {
		

		File dir = new File(root, CONTENT_DIR);
		File[] listFiles = dir.listFiles();

		for (int index = 0; index < listFiles.length; index++) {
			File file = listFiles[index];

			boolean isFile = file.isFile();
			String ext = "jpg";

			if (isFile && file.getName().endsWith(".pdf")) {
				
				String documentDir = file.getPath();
				String thumb = documentDir.replace(".pdf", ("." + ext));
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                // Decoding at half resolution saves memory; a missing or unreadable thumbnail
                // gives an entry with a null bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(thumb,opts);
                if (bitmap == null) {
                    item = new BookIconInfo(null, true, documentDir, true);
                    continue;
                }
                
                float h = bitmap.getHeight();
                float w = bitmap.getWidth();
                // A 400×600 JPEG decodes to 200×300. At a density of 2, 250 dp is 500 px, so the
                // bitmap is scaled to about 333×500, keeping its aspect ratio.
                float th = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, app.getResources().getDisplayMetrics());
				
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)((th/h) * w), (int)th, false);
				
				item = new BookIconInfo(bitmap, true, documentDir, true);
			}
		}

		this.booksLoaded = true;
	}


	public void notifyBookUI() {


	}

}

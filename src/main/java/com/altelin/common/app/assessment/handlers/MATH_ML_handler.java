/*
 * Installs a bundled math library on first launch and loads its page into a web view. FirstRun
 * copies the mathlib.zip asset into the app's data directory and unpacks it there, using a private
 * SharedPreferences flag so the work runs once and is retried after a failure. extractZipFile
 * stores the target directory in fields that _dirChecker and writeFile read, so those helpers
 * depend on it being set first. convertMathMl loads the unpacked loader page into the web view
 * given by setWebView on the UI thread, and keeps a question index that setIndex, incrementIndex
 * and getCurrentIndex maintain.
 */
package com.altelin.common.app.assessment.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MATH_ML_handler  {
	
		private static final boolean IS_OPEN_DEVICE = true;
		//To keep track of index only for our internal show,hide functionality
		private int currentQuestionIndex;
		/**
		 * Starts true and is set false at the end of FirstRun, so isFirstRunDone returns true only
		 * until FirstRun has returned, whether it succeeded or failed.
		 */
		private boolean isFirstRunRunning=true;
		 Context mContext;
		 Activity mActivity;
		 AltelinWebView mWebView;
			/**
			 * Set by extractZipFile; output paths are built by appending entry names to
			 * mExtractLocation, so it must end with a separator, as the directory FirstRun passes
			 * does.
			 */
			String mUpdateFileLocation ;
			String mExtractLocation;
		public MATH_ML_handler(Context context, Activity activity){
			mContext=context;
			mActivity=activity;
		}
		public void FirstRun() {
			 SharedPreferences pref = mContext.getSharedPreferences("MathMl", Context.MODE_PRIVATE);

	         // The flag is committed as false before copying and set back to true if the copy or
	         // extraction fails, so a failed first run is retried on a later run.
	         if (pref.getBoolean("firstruns", true)) {
	             isFirstRunRunning=true;  // Update the flag
	             SharedPreferences.Editor editor = pref.edit();
	             editor.putBoolean("firstruns", false); // Mark first run done.
	             editor.commit();
	             this.getClass().getPackage().getName();
	             try
	             {    
	            	Log.d("copy*******started", "+++++++++++"); 
	     			
	     			// The target ends with a slash because copy appends the file name directly;
	     			// the archive then lands at the exact path handed to extractZipFile.
	     			copy("mathlib.zip","/data/data/"+mContext.getPackageName()+"/");
	             Log.d("copydone*******andExtratstated", "+++++++++++");
	             	extractZipFile("/data/data/"+mContext.getPackageName()+"/mathlib.zip", "/data/data/"+mContext.getPackageName()+"/");
	             }
				catch (IOException e) {
					e.printStackTrace();
					editor.putBoolean("firstruns", true);
					editor.commit();
					isFirstRunRunning=false;
				}
	       
	         }
	         else
	        	 isFirstRunRunning=false;  // Update the flag
	         isFirstRunRunning=false;
		}
		public boolean isFirstRunDone(){
			return isFirstRunRunning;
		}
		  public  void copy(String fileName, String path) throws IOException{       
		        File folder = new File(path);
		        // mkdir creates only the last directory level, so the parent of path must already
		        // exist.
		        if(!folder.exists()){
		            folder.mkdir();
		        }
		        InputStream in = mContext.getAssets().open(fileName);       
		        OutputStream out = new FileOutputStream(path+fileName);
		        byte[] buf = new byte[1024];
		        int len;
		        while((len = in.read(buf))>0){
		            out.write(buf,0,len);
		        }
		        in.close();
		        out.close();        
		    }
		  public void extractZipFile(String updateFileLocation, String extractLocation) {

				mUpdateFileLocation = updateFileLocation;
				mExtractLocation = extractLocation;
				try {
					InputStream is;
					ZipInputStream zis;
					String filename;
					is = new FileInputStream(mUpdateFileLocation);
					zis = new ZipInputStream(is);
					ZipEntry ze;
					byte[] buffer = new byte[1024];
					// Each entry is either a directory made by _dirChecker or a file streamed from
					// zis by writeFile; closeEntry then moves on to the next entry.
					while ((ze = zis.getNextEntry()) != null) {
						filename = ze.getName();
						if (ze.isDirectory()) {
							_dirChecker(ze.getName());
						} else {
							writeFile(buffer, zis, filename,mContext);

						}
						zis.closeEntry();
					}
					zis.close();
					try
					{
					File mUpdateFile = new File(mUpdateFileLocation);  
					mUpdateFile.delete(); // delete the copied archive once extracted.
					}catch(Exception e){
				        Log.e("dlete***", e.getMessage());
				        isFirstRunRunning=false;
				       
				    }
				} catch (Exception e) {
					e.printStackTrace();
					mContext.getSharedPreferences("MathMl", Context.MODE_PRIVATE).edit().putBoolean("firstruns", true).commit();
					isFirstRunRunning=false;
				}
				isFirstRunRunning=false;
			}

			private void _dirChecker(String dir) {
				File f = new File(mExtractLocation + dir);
				try{
				if (!f.isDirectory()) {
					f.mkdirs();
				}
				}catch(Exception e)
				{isFirstRunRunning=false;
					Log.e("err", e.getMessage());
				}
			}

			private void writeFile(byte[] buffer, ZipInputStream zis, String filename,Context tempcontext) throws FileNotFoundException{
				// For example, entry "mathlib/a.js" with extract location "/data/data/pkg/" gives
				// "/data/data/pkg/mathlib/a.js".
				String strOutputPath = mExtractLocation + filename;//path to write
				File newFile = new File(strOutputPath); // create file in the location
				File parentFile = newFile.getParentFile(); // get path from the location
				try
				{
				if (!parentFile.exists()) // to check if the path exists 
				{   
					parentFile.mkdirs(); // create path name including non-enxistent path names 
					// The second argument true limits each permission to the owning app.
					parentFile.setWritable(true, true);
					parentFile.setExecutable(true, true);
					parentFile.setReadable(true, true);
					
				}
				}catch(Exception e)
				{isFirstRunRunning=false;
					Log.e("parentfile err***"+parentFile, e.getMessage());
					
				}
				FileOutputStream fout=new FileOutputStream(strOutputPath);
				
				try
				{
					int bufferSize;
				// ZipInputStream.read returns -1 at the end of the current entry, not of the whole
				// archive, so only this entry's bytes are written.
				while ((bufferSize = zis.read(buffer, 0, 1024)) > -1) { 
					try{fout.write(buffer, 0, bufferSize);
					} catch (Exception e) {
						isFirstRunRunning=false;
						e.printStackTrace();
						throw new IOException(e);
					}
				}
				}catch(Exception e) {
					isFirstRunRunning=false;
					Log.e("file wrinerr***", e.getMessage());
					try{fout.close();}catch(IOException ce){}
					// Wrapped as unchecked so it passes the FileNotFoundException-only signature
					// and reaches the catch in extractZipFile.
					throw new RuntimeException(e);
				}
				try
				{
				fout.close();
				newFile.setReadable(true, true);
				newFile.setWritable(true, true);
				newFile.setExecutable(true, true);
				}catch(Exception e)
				{isFirstRunRunning=false;
					Log.e("tempFile err***"+newFile, e.getMessage());
					
				}
				
			}

		public void setWebView(AltelinWebView webView){
			mWebView=webView;
		}
		public void convertMathMl(String oneString,String[] mOptions,String str6,int index){
			currentQuestionIndex=index;
			// The page is read from the mathlib folder under the directory FirstRun extracts into,
			// so FirstRun and setWebView must have run first.
			loadMathUrl("file:///data/data/"+mContext.getPackageName()+"/mathlib/mathjaxloader.html");
		}
		public int getCurrentIndex() {
		
			return currentQuestionIndex;
		}
		
		private void  loadMathUrl(final String mathurl) {
			try{
				// WebView calls must happen on the UI thread, so the load is posted through the
				// activity; a missing web view makes run throw, and that exception is caught and
				// printed there.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try{
							Log.d("***", mathurl);
								mWebView.loadUrl(mathurl);
								
							}catch(Exception e){
								e.printStackTrace();
							}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		public void incrementIndex(int sCurrentIndex) {
			// Adds exactly one to the stored index; the sCurrentIndex argument does not affect the
			// result.
			currentQuestionIndex=currentQuestionIndex+1;
			
		}
		public void setIndex(int index) {
			currentQuestionIndex=index;
			
		}

}

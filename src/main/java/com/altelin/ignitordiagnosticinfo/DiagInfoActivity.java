/*
 * Builds the pager from a DiagInfoFragmentAdapter. On the export button it writes the device info
 * and the log into one new text file, keeps that file's path, tells the first tab and shows the
 * path in a toast.
 */
package com.altelin.ignitordiagnosticinfo;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.altelin.android.lib.utils.FileUtils;

import java.io.File;

/**
 * The diagnostic screen: four tabs (device info, log, packages, system libraries) in a pager, and
 * an export of the device info and log to a text file.
 */
public class DiagInfoActivity extends FragmentActivity {

	private DiagInfoFragmentAdapter mAdapter;
	/**
	 * Empty until an export succeeds. After that it holds the absolute path of the latest file,
	 * which getExportedFilePath hands out.
	 */
	private String mExportedFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diag_info_activity);
		mAdapter = new DiagInfoFragmentAdapter(getSupportFragmentManager());
		((ViewPager) findViewById(R.id.pager)).setAdapter(mAdapter);
		findViewById(R.id.export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportInfo();
			}
		});
	}

	public String getExportedFilePath() {
		return mExportedFilePath;
	}

	private void exportInfo() {
		DiagInfoGetter getter = DiagInfoGetter.getInstance(this);
		// When the app's own external files directory is unavailable (null), the file goes to the
		// root of shared external storage instead.
		File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
		// The millisecond timestamp in the name gives each export its own file instead of
		// overwriting the last one.
		File file = new File(dir, "diag_info_" + System.currentTimeMillis() + ".txt");
		try {
			FileUtils.writeFileData(file, getter.getDebugInfoAsString() + "\n" + getter.getLogStr());
			// The path is set before the first tab is told, so it is already current when
			// onFileExported runs.
			mExportedFilePath = file.getAbsolutePath();
			DiagInfoFragmentAdapter.DiagInfoFragment info = (DiagInfoFragmentAdapter.DiagInfoFragment) mAdapter.getFragment(0);
			// When the adapter returns no fragment for page 0, only the toast reports the path.
			if (info != null) {
				info.onFileExported();
			}
			Toast.makeText(this, mExportedFilePath, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Export failed", Toast.LENGTH_LONG).show();
		}
	}
}

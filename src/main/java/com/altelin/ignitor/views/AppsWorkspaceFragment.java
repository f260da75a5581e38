/*
 * Shows a grid of installed apps, one cell per package name, and starts an app when its icon is
 * tapped. newInstance hands in the list, or onCreate restores it from the saved "packages" entry.
 * The adapter shares that same Vector, and onResume re-reads it through notifyDataSetChanged. Each
 * cell looks up its icon and label from the PackageManager fetched in onCreate.
 */
package com.altelin.ignitor.views;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.ignitor.R;

import java.util.ArrayList;
import java.util.Vector;

public class AppsWorkspaceFragment extends Fragment {

	private GridView mygrid;
	private GridAdapter gridAdapter;
	private Vector<String> mPackages;
	public PackageManager mPackageManager;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param mPackages
	 *            the package names to show.
	 * @return A new instance of fragment AppsWorkspaceFragment.
	 */
	public static AppsWorkspaceFragment newInstance(Vector<String> mPackages) {
		AppsWorkspaceFragment fragment = new AppsWorkspaceFragment();
		// Stored by reference, so the caller's later changes to the Vector show up in the grid on
		// the next refresh.
		fragment.mPackages = mPackages;
		return fragment;
	}

	/**
	 * The system recreates the fragment through this constructor, leaving mPackages null, which is
	 * why onCreate rebuilds it from saved state.
	 */
	public AppsWorkspaceFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackageManager = getActivity().getPackageManager();
		// Only when no list came through newInstance; otherwise an existing list is kept and the
		// bundle is ignored.
		if (mPackages == null) {
			mPackages = new Vector<String>();
			if (savedInstanceState != null
					&& savedInstanceState.getStringArrayList("packages") != null) {
				mPackages.addAll(savedInstanceState.getStringArrayList("packages"));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList because a Bundle stores string lists in that type; the key must
		// match the one read in onCreate.
		outState.putStringArrayList("packages", new ArrayList<String>(mPackages));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.workspace_apps, container, false);
		mygrid = (GridView) v.findViewById(R.id.myGrid);
		gridAdapter = new GridAdapter(mPackages);
		mygrid.setAdapter(gridAdapter);
		return v;
	}

	@Override
	public void onResume() {
		// gridAdapter exists here because onCreateView runs before onResume.
		gridAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private class GridAdapter extends BaseAdapter {
		private Vector<String> packages;

		public GridAdapter(Vector<String> packages) {
			this.packages = packages;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				@SuppressWarnings("unused")
				View v = new View(AppsWorkspaceFragment.this.getActivity());

				LayoutInflater mInflater = (LayoutInflater) AppsWorkspaceFragment.this
						.getActivity().getLayoutInflater();
				// Inflates only when there is no recycled cell to reuse.
				convertView = mInflater.inflate(R.layout.apps_grid, parent, false);
			}
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.app_icon);
			final TextView textView = (TextView) convertView
					.findViewById(R.id.app_name);
			// Lookups run on every bind. A package that is not installed throws
			// NameNotFoundException, and the catch clears icon, label and listener so a recycled
			// cell shows nothing from another app.
			try {
				final String app_package = packages.get(position);
				imageView.setImageDrawable(mPackageManager
						.getApplicationIcon(app_package));
				textView.setText(mPackageManager
						.getApplicationLabel(mPackageManager
								.getApplicationInfo(app_package,
										PackageManager.GET_META_DATA)));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the list at click time, not at bind time.
						startApp(packages.get(position));
					}
				});
			} catch (PackageManager.NameNotFoundException e) {
				imageView.setImageDrawable(null);
				textView.setText("");
				imageView.setOnClickListener(null);
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return packages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return packages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0, so ids cannot tell entries apart.
			return 0;
		}

		private void startApp(String packageName) {

			if (packageName == null) {
				return;
			}

			try {
				// getLaunchIntentForPackage returns null for a package with no launchable
				// activity; the exception startActivity then raises is caught and printed.
				Intent intent = mPackageManager
						.getLaunchIntentForPackage(packageName);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}

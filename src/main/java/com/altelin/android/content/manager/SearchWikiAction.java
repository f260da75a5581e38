/*
 * Action that opens a Wikipedia search for a given word through a VIEW intent. run always calls
 * doNotify first, shows a short toast and returns when the word is null, and otherwise encodes the
 * word into the search parameter and starts the activity.
 */
package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class SearchWikiAction extends ActionBase {
	
	private Activity activity;
	private String word;
	
	public SearchWikiAction(final Activity activity, String word) {
		super(activity);
		this.activity = activity;
		this.word = word;
		this.setImageResource(R.drawable.emblem_wikipedia);
	}
			
	@Override
	public void run() {
		doNotify();
        if (word == null) {
        	Toast.makeText(activity,
                    "Could not search",
                    Toast.LENGTH_SHORT).show();
        	return;
        }
        try {
            Intent searchIntent = new Intent(Intent.ACTION_VIEW);
            searchIntent.setData(Uri.parse("http://en.wikipedia.org/w/index.php?search="+Uri.encode(word)));
            //Marks this search intent as started from within the app
            searchIntent.putExtra("IS_ALTELIN", true);
            //Starting the search activity
            activity.startActivity(searchIntent);
   
        } catch (Exception e) {
            // A failure to launch, for example when no app handles the intent, is printed only,
            // with no message to the user.
            e.printStackTrace();
        }	
	}

	@Override
	public String getLabel() {
		return "Wikipedia";
	}
}

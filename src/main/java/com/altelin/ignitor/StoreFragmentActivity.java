/*
 * Hosts a standalone StoreFragment under a title bar with its own back button. The start URL comes
 * from the intent: an extension appended to the store URL, else a full URL extra, else the default
 * store URL, and a non-empty data URI on the intent overrides all of these. The fragment is added
 * only on first creation, because the fragment manager restores it after recreation.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altelin.android.constants.Constants;
import com.altelin.lib.AltelinSecureFragmentActivity;

public class StoreFragmentActivity extends AltelinSecureFragmentActivity {
    String storeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras;
        setContentView(com.altelin.library.R.layout.activity_store_fragment);
        // Null when the intent has no extras, which leaves the title empty.
        String name = getIntent().getExtras() != null ? getIntent().getExtras().getString("TITLE") : null;
        TextView bookNameText = (TextView) findViewById(com.altelin.library.R.id.library_name);
        bookNameText.setText(name);
        ImageButton storeBackButton = (ImageButton) findViewById(com.altelin.library.R.id.store_back_btn);
        storeBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header button behaves exactly like the system back key.
                onBackPressed();
            }
        });

        storeUrl = "";
        extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("STORE_URL_EXTENSION")) {
            storeUrl = Constants.store.getStoreUrl().concat(extras.getString("STORE_URL_EXTENSION"));
        } else if (extras != null && extras.containsKey("KEY_STORE_URL")) {
            storeUrl = extras.getString("KEY_STORE_URL");
        } else {
            storeUrl = Constants.store.getStoreUrl();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A data URI on the intent, such as a link opened in the app's own scheme, wins over
            // the extras.
            String callingUrl = intent.getDataString();
            if (callingUrl != null && !callingUrl.isEmpty()) {
                storeUrl = callingUrl;
            }
        }
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            // Standalone mode lets the loading dialog show without a tab-selection callback.
            Fragment topic = StoreFragment.createInstance(storeUrl, true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fTransaction = fragmentManager.beginTransaction();
            fTransaction.add(com.altelin.library.R.id.store_container, topic);
            fTransaction.commit();
        }


    }

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


}

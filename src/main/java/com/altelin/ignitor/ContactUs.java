/*
 * Shows a contact screen: the layout's logo, a back button and a ContactUsFragment added into its
 * container on each onCreate. Back opens the home screen activity through an explicit component
 * with rebuild_course false, then finishes this activity.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ContactUs extends Activity implements View.OnClickListener{
    ImageButton ibBack;
    ContactUsFragment contactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ImageView ivLogoSmarteach = (ImageView)findViewById(R.id.ivLogoSmarteach);
        ivLogoSmarteach.setImageResource(R.drawable.launcher_icon );
        ibBack = (ImageButton)findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        contactUs = new ContactUsFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is added, not replaced, inside R.id.contact_us_fragment.
        transaction.add(R.id.contact_us_fragment, contactUs);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ibBack){
            Intent backIntent = new Intent(Intent.ACTION_MAIN);
            backIntent.putExtra(
                    "rebuild_course", false);
            // CLEAR_TOP brings an existing home activity to the front and drops activities above
            // it; NEW_TASK allows starting it into a task.
            backIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            backIntent.setComponent(new ComponentName(
                    "com.schand.mystudygear",
                    "com.altelin.ignitor.IgnitorHomeScreenActivity"));
            startActivity(backIntent);
            // Finishing removes this screen so back from home does not return to it.
            finish();
        }
    }

}

/*
 * Fills a contact screen from the build-wide store settings and adjusts it per build: one build
 * hides the company name, another shows fixed web and social links, and a third hides the web,
 * helpline and more-info rows. Taps on the link views are routed to onClick, which opens a browser
 * or an email app with an implicit intent.
 */
package com.altelin.ignitor;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

/**
 * This class displays information details of the company.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener {

    /**
     * View references are looked up in onCreateView and read again in onClick for the link text.
     */
    TextView tvMoreInfo;
    TextView tvCompanyName;
    TextView tvHelpline;
    TextView tvWebLink;
    TextView tvEmailLink;
    TextView tvWebLabel;
    TextView tvEmailLabel;
    TextView tvInfo;
    LinearLayout extraSocialInfo;
    TextView facebookLink;
    TextView twitterLink;
    TextView instagramLink;
    TextView linkedinLink;

    public ContactUsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Displays the company details taken from {@link Constants#store}.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
        tvEmailLabel = (TextView) view.findViewById(R.id.tvEmailLabel);
        tvEmailLink = (TextView) view.findViewById(R.id.tvEmailLink);
        tvWebLabel = (TextView) view.findViewById(R.id.tvWebLabel);
        tvWebLink = (TextView) view.findViewById(R.id.tvWebLink);
        tvHelpline = (TextView) view.findViewById(R.id.tvHelpline);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvMoreInfo = (TextView) view.findViewById(R.id.tvMoreInfo);

        // This container holds the social rows, and it is made visible only in the build branch
        // below.
        extraSocialInfo = view.findViewById(R.id.extraSocialInfo);
        facebookLink = view.findViewById(R.id.tvFacebookInfo);
        twitterLink = view.findViewById(R.id.tvTwitterInfo);
        instagramLink = view.findViewById(R.id.tvInstagramInfo);
        linkedinLink = view.findViewById(R.id.tvLinkedinInfo);

        if (Constants.BUILD_NAME == BuildName.BOOKDEN) {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            tvCompanyName.setVisibility(View.INVISIBLE);
        }

        if (Constants.BUILD_NAME == BuildName.CENGAGE) {
            // In this build the web row shows fixed text, but tapping it still opens the store's
            // contact URI, not this text. The social rows get click listeners except the
            // handle-only row, which has no listener and so stays plain text.
            tvWebLink.setText("https://www.samplepublisher.example/digital");
            extraSocialInfo.setVisibility(View.VISIBLE);
            facebookLink.setText("https://www.facebook.com/samplepublisher");
            facebookLink.setOnClickListener(this);
            twitterLink.setText("@samplepublisher");
            instagramLink.setText("https://www.instagram.com/samplepublisher/");
            instagramLink.setOnClickListener(this);
            linkedinLink.setText("https://www.linkedin.com/in/samplepublisher");
            linkedinLink.setOnClickListener(this);
        } else {
            // Every other build shows the store's base URL as the web link.
            tvWebLink.setText(Constants.store.getBaseUrl());
        }

        // Company name, email and helpline come from the store in every build; only visibility
        // differs.
        tvCompanyName.setText(Constants.store.getCompanyName());
        tvEmailLink.setText(Constants.store.getEmail());
        tvHelpline.setText(Constants.store.getHelpLineNumber());

        // Hidden rows keep their listeners but cannot be tapped while GONE.
        if (Constants.BUILD_NAME == BuildName.MSG) {
            tvWebLink.setVisibility(View.GONE);
            tvMoreInfo.setVisibility(View.GONE);
            tvHelpline.setVisibility(View.GONE);
        }

        tvWebLink.setOnClickListener(this);
        tvEmailLink.setOnClickListener(this);
        tvMoreInfo.setOnClickListener(this);
        return view;
    }

    /*Based on the click handling the hyperlinks in the page*/
    @Override
    public void onClick(View view) {
        // The ids are distinct, so at most one branch starts an activity for a tap.
        if (view.getId() == R.id.tvWebLink) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Constants.store.getContactURI());
            startActivity(openBrowser);
        }
        if (view.getId() == R.id.tvEmailLink) {
            // The address is read back from the displayed text, so it matches whatever the store
            // supplied.
            Intent openEmail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + tvEmailLink.getText()));
            startActivity(openEmail);
        }
        if (view.getId() == R.id.tvMoreInfo) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Constants.store.getContactURI());
            startActivity(openBrowser);
        }
        if (view.getId() == R.id.tvFacebookInfo) {
            // The social branches parse the displayed text as the target, so changing a label's
            // text changes where the tap leads.
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink.getText().toString()));
            startActivity(openBrowser);
        }

        if (view.getId() == R.id.tvInstagramInfo) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramLink.getText().toString()));
            startActivity(openBrowser);
        }

        if (view.getId() == R.id.tvLinkedinInfo) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedinLink.getText().toString()));
            startActivity(openBrowser);
        }
    }

    /*Returns a URI to open default web browser of the Android device*/
    private Uri getURI() {
        return Uri.parse("http://www.samplemaker.example/");
    }

}

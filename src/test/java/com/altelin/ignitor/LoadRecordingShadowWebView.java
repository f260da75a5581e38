package com.altelin.ignitor;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's web view shadow keeps only the last loaded address; the reader's tests need to know
 * that its page was loaded, even when a script call of one of its background threads follows at once.
 */
@Implements(WebView.class)
public class LoadRecordingShadowWebView extends ShadowWebView {
    final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }
}

/*
 * Extends WebView so that every instance, whichever constructor builds it, installs a new
 * AltelinWebViewClient bound to its context and then applies one set of file-access settings.
 */
package c3.e1.w0;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Every constructor installs AltelinWebViewClient and applies the same settings, so each instance
 * routes requests through it however it is created.
 */
public class AltelinWebView extends WebView {

    /**
     * Each constructor declares NoSuchAlgorithmException and NoSuchPaddingException only because
     * the AltelinWebViewClient constructor declares them, so callers must handle both.
     */
    public AltelinWebView(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(context, attrs, defStyleAttr, privateBrowsing);
        setWebViewClient(new AltelinWebViewClient(context));
        defaultSettings();
    }

    public AltelinWebView(Context context, AttributeSet attrs, int defStyleAttr)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(context, attrs, defStyleAttr);
        setWebViewClient(new AltelinWebViewClient(context));
        defaultSettings();
    }

    public AltelinWebView(Context context, AttributeSet attrs) throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        super(context, attrs);
        setWebViewClient(new AltelinWebViewClient(context));
        defaultSettings();
    }

    public AltelinWebView(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(context);
        setWebViewClient(new AltelinWebViewClient(context));
        defaultSettings();
    }

    /**
     * Lets pages loaded from file URLs load other file URLs, while still refusing them access to
     * content from any other origin; each constructor calls this after setWebViewClient.
     */
    private void defaultSettings() {
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
}

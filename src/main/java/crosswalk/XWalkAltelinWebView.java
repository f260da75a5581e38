/*
 * A Crosswalk web view that, as soon as the base view is built, attaches an
 * XWalkAltelinWebViewClient bound to itself and the given context as its resource client.
 */
package crosswalk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.xwalk.core.XWalkView;

/**
 * Every constructor installs an XWalkAltelinWebViewClient, so all loads from this view go through
 * its request interception.
 */
public class XWalkAltelinWebView extends XWalkView {

    /**
     * This constructor is for a view hosted by the given activity; the other two differ only in
     * which super constructor they call.
     */
    public XWalkAltelinWebView(Context context, Activity activity) throws NoSuchPaddingException, NoSuchAlgorithmException {
        super(context, activity);
        // The client can only be created after super returns, because it takes this view as an
        // argument.
        XWalkAltelinWebViewClient cw = new XWalkAltelinWebViewClient(this, context);
        setResourceClient(cw);
    }

    public XWalkAltelinWebView(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(context);
        XWalkAltelinWebViewClient cw = new XWalkAltelinWebViewClient(this, context);
        setResourceClient(cw);
    }

    public XWalkAltelinWebView(Context context, AttributeSet attrs) throws NoSuchPaddingException, NoSuchAlgorithmException {
        super(context, attrs);
        XWalkAltelinWebViewClient cw = new XWalkAltelinWebViewClient(this, context);
        setResourceClient(cw);
    }

}

// Stand-in for org.xwalk.core.XWalkView of the Crosswalk browser engine (can't be had): an empty
// view that keeps its resource client and settings; it loads and renders nothing.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private XWalkResourceClient mResourceClient;
    private final XWalkSettings mSettings = new XWalkSettings();
    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory();

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void addJavascriptInterface(Object object, String name) {
    }

    public void loadUrl(String url) {
    }

    public void loadData(String data, String mimeType, String encoding) {
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    public void onDestroy() {
    }
}

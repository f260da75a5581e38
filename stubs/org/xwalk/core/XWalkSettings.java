// Stand-in for org.xwalk.core.XWalkSettings of the Crosswalk browser engine (can't be had): the
// settings are taken and not used.
package org.xwalk.core;

public class XWalkSettings {

    public static final int LOAD_NO_CACHE = 2;

    public void setJavaScriptEnabled(boolean flag) {
    }

    public void setAllowFileAccess(boolean allow) {
    }

    public void setSupportZoom(boolean support) {
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
    }

    public void setSaveFormData(boolean save) {
    }

    public void setCacheMode(int mode) {
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
    }
}

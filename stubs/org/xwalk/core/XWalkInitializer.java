// Stand-in for org.xwalk.core.XWalkInitializer of the Crosswalk browser engine (can't be had):
// initAsync reports the start and then the completion of the engine's start-up to the listener.
package org.xwalk.core;

import android.app.Activity;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener mListener;

    public XWalkInitializer(XWalkInitListener listener, Activity activity) {
        mListener = listener;
    }

    public boolean initAsync() {
        mListener.onXWalkInitStarted();
        mListener.onXWalkInitCompleted();
        return true;
    }
}

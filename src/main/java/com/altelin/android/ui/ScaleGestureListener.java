/*
 * Adapts pinch gestures to a one-method callback: each scale event from the detector passes its
 * scale factor to the supplied ScaleChangeListener.
 */
package com.altelin.android.ui;

import android.view.ScaleGestureDetector;

public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private ScaleChangeListener listener;

    public ScaleGestureListener(ScaleChangeListener listener) {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.ScaleGestureDetector.SimpleOnScaleGestureListener#onScale(
     * android.view.ScaleGestureDetector)
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleBy = detector.getScaleFactor();
        listener.onScaleChange(scaleBy);
        // Returning true consumes the event, so each factor is relative to the previous event, not
        // to the gesture start; 1.1 means the span grew 10% since the last call.
        return true;
    }

    public interface ScaleChangeListener {
        public void onScaleChange(float scaleBy);
    }
}

package com.altelin.lib;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;

/**
 * A screen that hosts in-place content players: it gives them its activity, the container they
 * draw in and its size, and closes them.
 */
public interface IInPlaceConsumer {
    Activity getActivity();

    Point getParentSize();

    int getInPlaceContainerId();

    ViewGroup getInPlaceContainerView();

    void resetInPlaceContainer();

    void closePlayer();
}

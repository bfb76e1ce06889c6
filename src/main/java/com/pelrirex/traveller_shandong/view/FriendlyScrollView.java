/*
 * A ScrollView that gives every touch event to a GestureDetector supplied from outside before
 * normal dispatch. Whether it intercepts its children's touches is set by the caller through
 * setIntercepting, not decided by scrolling.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FriendlyScrollView extends ScrollView {
    GestureDetector gestureDetector;

    public FriendlyScrollView(Context context) {
        super(context);
    }

    public FriendlyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendlyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent below has already given the event to the detector; setGestureDetector
        // must be called before the first touch, as the detector is used unchecked there.
        return super.onTouchEvent(ev);
    }

    /**
     * When false (the default), onInterceptTouchEvent never takes events away from children.
     * Children keep their touches, and the view scrolls only from events no child consumes.
     */
    private boolean intercepting = false;

    public final void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercepting;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event first, whichever view ends up handling it.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Reports every event as consumed, even when super returned false, so a parent never sees
        // this view decline a gesture.
        return true;
    }
}

/*
 * A LinearLayout that infers whether the soft keyboard is shown by comparing its bottom edge on
 * each layout with the largest bottom seen so far. It reports to a KeyboardStateListener: -1 on
 * the first layout, -3 while shrunk, and -2 when it is restored. A listener set after the first
 * layout never receives -1.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    private static final String TAG = MyLinearLayout.class.getSimpleName();
    /**
     * keyboardShown remembers a shrink, so -2 is sent once per shrink-and-restore cycle.
     */
    private boolean keyboardShown, initialized;
    private int maxHeight;
    private KeyboardStateListener keyboardListener;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context) {
        super(context);
    }

    public final void setKeyboardListener(KeyboardStateListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!initialized) {
            initialized = true;
            // Example: the first layout has bottom 1800, so maxHeight is 1800. A later bottom of
            // 1000 is below it and reports -3. A bottom back at 1800 is equal while keyboardShown
            // is set, so it reports -2.
            maxHeight = b;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(-1);
            }
        } else {
            maxHeight = maxHeight < b ? b : maxHeight;
        }

        // -3 is sent on every layout while the bottom stays below the maximum, not only on the
        // first shrink.
        if (initialized && maxHeight > b) {
            keyboardShown = true;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(-3);
            }
            Log.w(TAG, "show keyboard.......");
        }

        if (initialized && keyboardShown && maxHeight == b) {
            keyboardShown = false;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(-2);
            }
            Log.w(TAG, "hide keyboard.......");
        }
    }
}

/*
 * A ListView that tracks the finger's vertical movement between touch events and offers it to an
 * OverScrollListener. The listener may consume any move event, a downward move while the list is
 * at its top, or an upward move while its end is in view. Each listener method returns true to
 * consume the event and skip ListView's own handling. The default listener consumes nothing, so
 * the list scrolls normally until setOverScrollListener replaces it.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollOverListView extends ListView {
    /**
     * 过度滚动事件监听器
     */
    private OverScrollListener overScrollListener = new OverScrollListener() {
        @Override
        public final boolean onPullUp() {
            return false;
        }

        @Override
        public final boolean onPullDown(int diff) {
            return false;
        }

        @Override
        public final boolean onTouchUp() {
            return false;
        }

        @Override
        public final boolean onTouchDown(MotionEvent ev) {
            return false;
        }

        @Override
        public final boolean onTouchMove(MotionEvent ev, int diff) {
            return false;
        }
    };

    /**
     * 触摸中的Y坐标
     */
    private int lastY;

    /**
     * 顶部位置
     */
    private int topPosition;

    /**
     * footer个数
     */
    private int footerCount;

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetCounters();
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetCounters();
    }

    public ScrollOverListView(Context context) {
        super(context);
        resetCounters();
    }

    private void resetCounters() {
        topPosition = 0;
        footerCount = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int actionCode = ev.getAction();
        // Raw screen coordinates keep the diff independent of where the list itself is on screen.
        int currentY = (int) ev.getRawY();

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                lastY = currentY;
                // The result of onTouchDown is ignored, so ListView always receives the down event
                // and can start its own gesture.
                overScrollListener.onTouchDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (overScrollListener.onTouchUp()) {
                    lastY = currentY;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int childCount = getChildCount();

                if (childCount == 0) { // no items
                    return super.onTouchEvent(ev);
                }

                // getAdapter() is assumed non-null once children exist.
                int itemCount = getAdapter().getCount() - footerCount;
                // diff is positive when the finger moves down. For example, lastY 400 and currentY
                // 430 give 30.
                int diff = currentY - lastY;

                int top = getChildAt(0).getTop();
                int paddingTop = getListPaddingTop();
                int bottom = getChildAt(childCount - 1).getBottom();
                int height = getHeight() - getPaddingBottom();
                int firstVisibleItemIndex = getFirstVisiblePosition();

                // onTouchMove is asked before the edge checks and may consume any move.
                if (overScrollListener.onTouchMove(ev, diff)) {
                    lastY = currentY;
                    return true;
                }

                // At the top means the first visible index is at or before topPosition and the
                // first child is not above the list's top padding.
                if (firstVisibleItemIndex <= topPosition && top >= paddingTop
                        && diff > 0) {
                    if (overScrollListener.onPullDown(diff)) {
                        lastY = currentY;
                        return true;
                    }
                }

                // At the end means the visible range reaches the item count and the last child's
                // bottom is within the height minus bottom padding. For example, first index 20
                // with 5 children and 25 items gives 25 >= 25.
                if ((firstVisibleItemIndex + childCount) >= itemCount
                        && bottom <= height && diff < 0) {
                    if (overScrollListener.onPullUp()) {
                        lastY = currentY;
                        return true;
                    }
                }

                break;
            default:
                break;
        }

        // lastY is updated on every event not consumed, so each diff covers only the step since
        // the previous event.
        lastY = currentY;
        return super.onTouchEvent(ev);
    }

    /**
     * 设置overscroll监听器
     */
    public final void setOverScrollListener(OverScrollListener listener) {
        overScrollListener = listener;
    }

    /**
     * 过度滚动事件监听器
     */
    public interface OverScrollListener {
        boolean onPullUp();

        boolean onPullDown(int diff);

        boolean onTouchUp();

        boolean onTouchDown(MotionEvent ev);

        boolean onTouchMove(MotionEvent ev, int diff);
    }
}

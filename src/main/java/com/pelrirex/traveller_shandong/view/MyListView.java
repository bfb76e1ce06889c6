/*
 * A ListView with a "more" footer inflated from a layout. Tapping the footer shows its loading
 * indicator and calls the PullDownView listener's onLoadMore. The caller then reports whether more
 * data exists through setHasMore and clears the indicator through hideLoading. Both post messages
 * to a Handler created with the view, so the footer changes run on that Handler's thread. The
 * footer is attached at most once, and only when the items do not all fit on screen.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;

public class MyListView extends ListView  {
    PullDownView.PullDownListener pullDownListener;
    View loadingView;
    TextView footerText;
    private Context context;
    private View footerView;
    private boolean hasMore;
    private int overScrollLimit;
    /**
     * 处理handler消息
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // 隐藏loading
                case 1:
                    loadingView.setVisibility(View.GONE);
                    break;
                // 显示footer
                case 2:
                    showFooter();
                    break;
                default:
                    break;
            }
        }
    };

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooter();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooter();
    }

    public MyListView(Context context) {
        super(context);
        this.context = context;
        initFooter();
    }

    public final void setPullDownListener(PullDownView.PullDownListener listener) {
        pullDownListener = listener;
    }

    /**
     * 显示footer
     */
    public final void showFooter() {
        if (hasMore) {
            // The footer is added only while none is attached; after that, only its visibility and
            // text change.
            if (getFooterViewsCount() == 0) {
                int firstVisiblePosition = getFirstVisiblePosition();
                // Compares the count of visible rows with the item count, both without footers.
                // Example: first 0 and last 9 gives 10 rows; with 25 items, 10 < 25, so the footer
                // is added. If every item fits, the footer stays unattached and only its
                // visibility is set below.
                boolean showFooter = getLastVisiblePosition()
                        - getFooterViewsCount() - firstVisiblePosition + 1 < getCount()
                        - getFooterViewsCount();

                if (showFooter) {
                    addFooterView(footerView);
                    // Returns right after adding, so a newly added footer keeps the visibility and
                    // text from its layout file.
                    return;
                }
            }
            footerView.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("\u66f4\u591a");
        }
    }

    /**
     * 初始化footer
     */
    private void initFooter() {
        // Inflated with a null parent because addFooterView attaches it later.
        footerView = LayoutInflater.from(context).inflate(
                R.layout.pulldown_footer, null);
        footerText = (TextView) footerView
                .findViewById(R.id.pulldown_footer_text);
        loadingView = footerView.findViewById(R.id.pulldown_footer_loading);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footerText.setText("\u52a0\u8f7d\u4e2d...");
                loadingView.setVisibility(View.VISIBLE);
                // setPullDownListener must have been called before the footer is first tapped.
                pullDownListener.onLoadMore();
            }
        });
    }

    /**
     * 添加头部（只能添加一个）
     */
    public final void addHeader(View view) {
        if (getHeaderViewsCount() == 0) {
            addHeaderView(view);
        }
    }

    /**
     * 隐藏footer
     */
    public final void hideFooter() {
        // Only the text is hidden; the footer view itself stays attached, and the loading view
        // keeps its state.
        footerText.setVisibility(GONE);
    }

    /**
     * 显示更多按钮
     */
    public final void showMoreButton() {
        footerView.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText("\u66f4\u591a");
    }


    /**
     * 隐藏loading
     */
    public final void hideLoading() {
        // Posted to the handler so the change runs on the handler's thread even when called from
        // elsewhere.
        handler.sendEmptyMessage(1);
    }

    /**
     * 设置是否还有更多
     */
    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        handler.sendEmptyMessage(2);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // overScrollLimit replaces the vertical over-scroll maximum. It keeps its default 0 in the
        // shown code, so the list does not over-scroll vertically past its ends.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, overScrollLimit,
                isTouchEvent);
    }
}

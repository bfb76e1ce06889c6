/*
 * Wraps a ScrollOverListView under a header and reacts to its over-scroll callbacks through a
 * small state machine. A pull at the top moves IDLE to PULLING, and each move adds to pulled. On
 * release past refreshDistance the view enters REFRESHING and calls onRefresh, and the caller must
 * later call notifyRefreshDone to return to IDLE. Loading more runs only in IDLE, only while the
 * footer is attached and only when no load is already running. The caller must call
 * notifyLoadMoreDone to allow the next one, and enableLoadMore/disableLoadMore to attach or drop
 * the footer per page.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;

/**
 * 下拉刷新列表: a list (ScrollOverListView) under a header that a pull at the top opens, and with a
 * "more" footer that loads the next page when tapped or when the list is pulled past its end.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OverScrollListener {

	/** 刷新和加载更多 */
	public interface PullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * onPullDown accepts a gesture only in IDLE or PULLING, and loadMore only in IDLE. REFRESHING
	 * and LOADING last until notifyRefreshDone or notifyInitialLoadDone calls hideHeader.
	 */
	private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;

	private final ScrollOverListView listView;
	private final View header;
	private final TextView headerText;
	private final View headerLoading;
	private final View footer;
	private final TextView footerText;
	private final View footerLoading;
	private PullDownListener listener;
	private int state = IDLE;
	/**
	 * Pixels pulled since the gesture began, as the sum of the diffs reported; hideHeader puts it
	 * back to 0.
	 */
	private int pulled;
	/**
	 * Set by loadMore and cleared only by notifyLoadMoreDone, so a second footer tap or pull-up
	 * can't call onLoadMore twice.
	 */
	private boolean loadingMore;
	/**
	 * Tracks whether the footer is attached, so repeated enableLoadMore or disableLoadMore calls
	 * don't add or remove it twice.
	 */
	private boolean footerShown;
	private final int refreshDistance;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerLoading = header.findViewById(R.id.pulldown_header_loading);
		header.setVisibility(GONE);
		addView(header);

		listView = new ScrollOverListView(context);
		listView.setOverScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Inflated with the list as parent only for layout params, not attached; enableLoadMore is
		// what adds it to the list.
		footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// 60 dp in pixels. At density 2.0 this is 120 px, so a pull must pass 120 px before a
		// release refreshes.
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public final ListView getListView() {
		return listView;
	}

	public final void setOnPullDownListener(PullDownListener listener) {
		this.listener = listener;
	}

	/** Shows the header's loading state while the first page loads. */
	public final void showInitialLoading() {
		state = LOADING;
		showHeader(R.string.loading, true);
	}

	public final void notifyInitialLoadDone() {
		hideHeader();
	}

	public final void notifyRefreshDone() {
		hideHeader();
	}

	public final void notifyLoadMoreDone() {
		loadingMore = false;
		footerText.setText(R.string.more);
		footerLoading.setVisibility(GONE);
	}

	/** There is a next page: the footer shows. */
	public final void enableLoadMore() {
		if (!footerShown) {
			// Added as a non-selectable footer with no data object; taps reach loadMore through
			// the footer's own click listener.
			listView.addFooterView(footer, null, false);
			footerShown = true;
		}
	}

	/** The last page is shown: the footer goes. */
	public final void disableLoadMore() {
		if (footerShown) {
			listView.removeFooterView(footer);
			footerShown = false;
		}
	}

	private void loadMore() {
		// Refuses a load during a pull, refresh or initial load, while one is running, or with no
		// footer. Either a footer tap or a pull past the end can start it, but never both at once.
		if (footerShown && !loadingMore && state == IDLE && listener != null) {
			loadingMore = true;
			footerText.setText(R.string.loading);
			footerLoading.setVisibility(VISIBLE);
			listener.onLoadMore();
		}
	}

	private void showHeader(int text, boolean loading) {
		headerText.setText(text);
		headerLoading.setVisibility(loading ? VISIBLE : GONE);
		header.setVisibility(VISIBLE);
	}

	private void hideHeader() {
		state = IDLE;
		pulled = 0;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onPullDown(int diff) {
		// While refreshing or loading, a new pull is reported as not handled.
		if (state != IDLE && state != PULLING) {
			return false;
		}
		state = PULLING;
		pulled += diff;
		// The text switches once pulled passes refreshDistance: with 120 px, a pull of 100 px
		// shows the pull text and 130 px shows the release text.
		showHeader(pulled > refreshDistance ? R.string.pulldown_release : R.string.pulldown_pull, false);
		return true;
	}

	@Override
	public boolean onTouchMove(MotionEvent ev, int diff) {
		if (state != PULLING) {
			return false;
		}
		pulled += diff;
		// Moving back to or above the starting point ends the gesture: hideHeader returns to IDLE
		// and zeroes pulled.
		if (pulled <= 0) {
			hideHeader();
		} else {
			showHeader(pulled > refreshDistance ? R.string.pulldown_release : R.string.pulldown_pull, false);
		}
		return true;
	}

	@Override
	public boolean onTouchUp() {
		if (state != PULLING) {
			return false;
		}
		// With no listener, even a long pull just closes the header, since nothing would call
		// notifyRefreshDone to leave REFRESHING.
		if (pulled > refreshDistance && listener != null) {
			state = REFRESHING;
			showHeader(R.string.pulldown_refreshing, true);
			listener.onRefresh();
		} else {
			hideHeader();
		}
		return true;
	}

	@Override
	public boolean onPullUp() {
		loadMore();
		// Reported as not consumed whether or not loadMore started a load.
		return false;
	}

	@Override
	public boolean onTouchDown(MotionEvent ev) {
		return false;
	}
}

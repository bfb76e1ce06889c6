/*
 * Lays out one equal-width tab per page from a TabViewProvider and paints an underline
 * indicatorHeight pixels high along the bottom. As a ViewPager listener, onPageSelected recolours
 * the tab texts and zeroes offset, while onPageScrolled sets offset to how far the pager sits from
 * the selected page. onDraw then places the underline at current plus offset tab widths. Every tab
 * view has to be a TextView, since onPageSelected casts each child.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.ResourceIds;
import com.pelrirex.traveller_shandong.adapter.TabViewProvider;

/**
 * 标签条: one tab view per page of a ViewPager, the current one highlighted and underlined; the
 * underline follows the pager as it is swiped. Attributes (ResourceIds.StyleableIds.SwipeyTabs):
 * tab text colour, selected tab colour, underline height.
 */
public class SwipeyTabs extends LinearLayout implements ViewPager.OnPageChangeListener {

	private final int textColor;
	private final int selectedColor;
	private final int indicatorHeight;
	private final Paint indicatorPaint = new Paint();
	private int current;
	private float offset;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default, so without this the underline would never be
		// painted.
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.SwipeyTabs);
		// 0, 1 and 2 are positions in the styleable array; when unset, the tabs fall back to gray
		// text, black for the selected tab, and a 4 px underline.
		textColor = a.getColor(0, Color.GRAY);
		selectedColor = a.getColor(1, Color.BLACK);
		indicatorHeight = a.getDimensionPixelSize(2, 4);
		a.recycle();
		indicatorPaint.setColor(selectedColor);
	}

	/** Shows a tab view for each page of the provider. */
	public void setAdapter(TabViewProvider provider) {
		removeAllViews();
		for (int i = 0; i < provider.getTabCount(); i++) {
			addView(provider.getTabView(i, this), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Reapplies the colours to the new children and keeps the page that was current.
		onPageSelected(current);
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : textColor);
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Offset relative to the selected page. With current 1, a swipe forward reports position 1
		// and 0.25, giving 0.25; a swipe back reports position 0 and 0.75, giving -0.25.
		offset = position + positionOffset - current;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		// Each tab gets an equal share. With a width of 480 and 3 tabs, a tab is 160 px, and
		// current 1 with offset 0.25 puts the underline from 200 to 360.
		float width = getWidth() / (float) getChildCount();
		float left = (current + offset) * width;
		canvas.drawRect(left, getHeight() - indicatorHeight, left + width, getHeight(), indicatorPaint);
	}
}

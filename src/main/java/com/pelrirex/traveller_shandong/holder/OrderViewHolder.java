/*
 * Keeps the views of one order row, so an adapter looks them up once per inflated row; imageUrl
 * starts empty rather than null.
 */
package com.pelrirex.traveller_shandong.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Order list row holder.
 */
public final class OrderViewHolder {
	public ImageView photo;
	public TextView titleView;
	public TextView orderIdView;
	public TextView stateView;
	public TextView personNumView;
	public TextView setOutDateView;
	public TextView totalPriceView;
	public LinearLayout lineDetailLayout;
	public LinearLayout orderDetailLayout;
	public String imageUrl;

	public OrderViewHolder() {
		this.imageUrl = "";
	}
}

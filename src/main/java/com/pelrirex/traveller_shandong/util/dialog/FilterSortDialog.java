/*
 * An alert dialog whose whole content is the filter-and-sort layout, set in onCreate under the
 * theme the caller chooses; it adds no buttons or listeners.
 */
package com.pelrirex.traveller_shandong.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.pelrirex.traveller_shandong.R;

/**
 * Filter Sort Type dialog
 * 
 */
public final class FilterSortDialog extends AlertDialog {

	public FilterSortDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filter_sort_pop);
	}

}

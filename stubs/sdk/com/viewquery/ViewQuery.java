/*
 * Stand-in for the view binder library the adapters call as com.viewquery.ViewQuery (an
 * AQuery-style API with find(id) for id(id)). It hands the work on to the real AQuery library
 * (com.googlecode.android-query), which loads the pictures.
 */
package com.viewquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

public class ViewQuery {

	private final AQuery query;

	public ViewQuery(Activity activity) {
		query = new AQuery(activity);
	}

	public ViewQuery(Context context) {
		query = new AQuery(context);
	}

	public ViewQuery recycle(View root) {
		query.recycle(root);
		return this;
	}

	/** True while the list flings and the picture is not in memory yet. */
	public static boolean shouldDelay(int position, View convertView, ViewGroup parent, String url) {
		return new AQuery(parent.getContext()).shouldDelay(position, convertView, parent, url);
	}

	public ViewQuery find(int id) {
		query.id(id);
		return this;
	}

	/** Loads the picture at url into the current view, scaled to targetWidth (0 = full size). */
	public ViewQuery image(String url, int targetWidth) {
		query.image(url, true, true, targetWidth, 0);
		return this;
	}

	public ViewQuery clear() {
		query.clear();
		return this;
	}
}

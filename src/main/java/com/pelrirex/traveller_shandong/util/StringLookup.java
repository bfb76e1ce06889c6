package com.pelrirex.traveller_shandong.util;

/**
 * Overrides of the updater's texts by key. There are none: each caller keeps its R.string.
 */
final class StringLookup {

	static String lookup(String key) {
		return null;
	}
}

/*
 * Creates one shared instance lazily under the class lock and hands serialization to its single
 * Gson object, so every caller reuses the same Gson.
 */
package com.pelrirex.traveller_shandong.json;

import com.google.gson.Gson;

/**
 * The one Gson instance that the models share.
 */
public final class JsonCodec {

	private static JsonCodec instance = null;
	private final Gson gson = new Gson();

	public static synchronized JsonCodec getInstance() {
		if (instance == null) {
			instance = new JsonCodec();
		}
		return instance;
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}
}

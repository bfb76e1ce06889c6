package com.pelrirex.traveller_shandong.util;

/**
 * 全局状态: the login state, the session, the current city and the query tail that every backend
 * URL carries.
 */
public final class AppConfig {

	public static final boolean isDebug = false;

	public static boolean isLoggedIn = false;
	public static String uid = "";
	/** The saved uch_auth cookie sent by auto-login. */
	public static String authCookie = "";
	/** The PHPSESSID of the backend session. */
	public static String sessionId = "";
	/** The current city, set by the home screen. */
	public static String CITY_NAME = "";

	private static final String TOKEN = "traveller_shandong_android";

	/**
	 * Appended after a complete key=value of a URL: starts with "&", contains the token and
	 * carries the page size and the no-image setting.
	 */
	public static String urlSuffix = buildUrlSuffix(0);

	private static String buildUrlSuffix(int noImg) {
		return "&token=" + TOKEN + "&perpage=" + MyApplication.perPage + "&noimg=" + noImg;
	}

	public static void setLoggedIn(boolean loggedIn) {
		isLoggedIn = loggedIn;
	}

	public static void setUid(String id) {
		uid = id;
	}

	public static void setCookie(String cookie) {
		authCookie = cookie;
	}

	public static void setSessionId(String id) {
		sessionId = id;
	}

	/**
	 * Rebuilds the URL suffix from the current settings.
	 */
	public static void setNoImg(int noImg) {
		urlSuffix = buildUrlSuffix(noImg);
	}
}

package com.pelrirex.traveller_shandong.util;

/**
 * Turns the server's text, written with <br/> and other tags, into plain lines.
 */
public final class TextFormatUtil {

	/**
	 * Line breaks and paragraphs become new lines, other tags go, the common entities are decoded;
	 * null gives "".
	 */
	public static String formatText(String text) {
		if (text == null) {
			return "";
		}
		String plain = text.replaceAll("(?i)<br\\s*/?>|</p>|</li>", "\n").replaceAll("<[^>]*>", "");
		plain = plain.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return plain.trim();
	}
}

/*
 * Returns the text after the last dot, e.g. "a/b.mp4" gives "mp4", or an empty string when there
 * is no dot.
 */
package com.ralmeto.ott.util;

public class StringUtil {
	public static String getExtName(String url) {
		if (url != null && url.contains(".")) {
			try {
				return url.substring(url.lastIndexOf(".") + 1, url.length());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}
}

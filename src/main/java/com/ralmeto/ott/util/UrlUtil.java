/*
 * Strips a trailing flv extension in any letter case, e.g. "x/v.FLV" becomes "x/v"; null, empty
 * and other URLs come back unchanged.
 */
package com.ralmeto.ott.util;

public class UrlUtil {
	
	public static String urlHandle(String url){
		if(url == null || url.length() == 0){
			return url;
		}
		String extName;
		int lastIndex = url.lastIndexOf(".");
		int startIndex = lastIndex + 1;
		if(lastIndex >= 0 && startIndex < url.length() - 1){
			extName = url.substring(startIndex, url.length());
			extName = extName.toLowerCase();
			if(extName.equals("flv")){
				url = url.substring(0, lastIndex);
			}
		}
		return url;
	}
	
}

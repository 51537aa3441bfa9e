/*
 * Reads a string from a JSON object and returns the given default when the object is null or the
 * key is absent.
 */
package com.ralmeto.ott.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	
	public static String getString(JSONObject jsonObj,String key,String defaultStr)
	{
		String returnStr = defaultStr;
		if(jsonObj!=null){
			try {
				returnStr = jsonObj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnStr;
	}
	
}

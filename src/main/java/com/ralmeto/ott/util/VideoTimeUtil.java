/*
 * Keeps one playback time per screen code in the private VIDEO_TIME preferences file. Reads return
 * -1 when the code is null or nothing is stored, so -1 means no saved time. Saves and removals use
 * commit, which writes to storage before returning.
 */
package com.ralmeto.ott.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoTimeUtil {
	private static final String VIDEO_TIME_PREFS = "VIDEO_TIME";

	public static void saveVideoTime(Context context, String mScreenCode,
			long videoTime) {
		SharedPreferences sp = context.getSharedPreferences(VIDEO_TIME_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(mScreenCode, videoTime);
		editor.commit();
	}

	public static long getVideoTime(Context context, String mScreenCode) {
		if (mScreenCode == null)
			return -1;
		SharedPreferences sp = context.getSharedPreferences(VIDEO_TIME_PREFS,
				Context.MODE_PRIVATE);
		return sp.getLong(mScreenCode, -1);
	}

	public static void removeVideoTime(Context context, String mScreenCode) {
		SharedPreferences sp = context.getSharedPreferences(VIDEO_TIME_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(mScreenCode);
		editor.commit();
	}
}

/*
 * Unit checks for three helpers. VideoTimeUtil stores a playback position per address and gives -1
 * when none is stored or the address is null. JSONUtil.getString uses the fallback only for a null
 * object or an absent key. StringUtil.getExtName returns the text after the last dot, or empty
 * when there is none.
 */
package com.ralmeto.ott.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void videoTimeIsSavedReadAndRemovedByUrl() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(-1, VideoTimeUtil.getVideoTime(context, null));
		assertEquals(-1, VideoTimeUtil.getVideoTime(context, "http://a/1.mp4"));
		VideoTimeUtil.saveVideoTime(context, "http://a/1.mp4", 42000);
		assertEquals(42000, VideoTimeUtil.getVideoTime(context, "http://a/1.mp4"));
		assertEquals(-1, VideoTimeUtil.getVideoTime(context, "http://a/2.mp4"));
		VideoTimeUtil.removeVideoTime(context, "http://a/1.mp4");
		assertEquals(-1, VideoTimeUtil.getVideoTime(context, "http://a/1.mp4"));
	}

	@Test
	public void jsonStringFallsBackOnlyWhenObjectOrKeyIsMissing() throws Exception {
		// vod_id is a number, so getString must turn 7 into "7"; vod_name is present but empty,
		// which does not count as a missing key.
		JSONObject video = new JSONObject("{\"vod_id\": 7, \"vod_name\": \"\"}");
		assertEquals("x", JSONUtil.getString(null, "vod_id", "x"));
		assertEquals("x", JSONUtil.getString(video, "vod_pic", "x"));
		assertEquals("7", JSONUtil.getString(video, "vod_id", "x"));
		assertEquals("", JSONUtil.getString(video, "vod_name", "x"));
	}

	@Test
	public void extensionIsTheTextAfterTheLastDot() {
		assertEquals("", StringUtil.getExtName(null));
		assertEquals("", StringUtil.getExtName("film"));
		assertEquals("", StringUtil.getExtName("film."));
		// With two dots only the last one counts, so a.b.swf gives swf; a trailing dot, as in
		// film., gives empty.
		assertEquals("swf", StringUtil.getExtName("http://203.0.113.1:8080/upload/a.b.swf"));
	}
}

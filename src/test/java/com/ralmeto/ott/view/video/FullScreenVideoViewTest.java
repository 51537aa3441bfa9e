package com.ralmeto.ott.view.video;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoViewTest {

	private static String measure(int videoWidth, int videoHeight) {
		FullScreenVideoView view = new FullScreenVideoView(RuntimeEnvironment.getApplication());
		view.setVideoWidth(videoWidth);
		view.setVideoHeight(videoHeight);
		int box = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
		view.measure(box, box);
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}

	@Test
	public void videoFitsItsAspectInsideTheBox() {
		assertEquals("1000x562", measure(1920, 1080));
		assertEquals("562x1000", measure(1080, 1920));
		assertEquals("1000x1000", measure(720, 720));
		assertEquals("1000x1000", measure(0, 1080));
	}
}

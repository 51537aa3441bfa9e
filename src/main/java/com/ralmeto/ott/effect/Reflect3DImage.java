package com.ralmeto.ott.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws a poster in perspective: scaled to the given size with its right edge shortened by skew
 * pixels, as if turned away from the viewer.
 */
public class Reflect3DImage {

	public static Bitmap skewImage(Bitmap src, int width, int height, int skew) {
		return skewImage(src, width, height, skew, 0);
	}

	/**
	 * Same as the four-argument form, then turned by rotate degrees about the centre.
	 */
	public static Bitmap skewImage(Bitmap src, int width, int height, int skew, int rotate) {
		float[] from = { 0, 0, src.getWidth(), 0, src.getWidth(), src.getHeight(), 0, src.getHeight() };
		// The left edge keeps its full height. For example, with height 300 and skew 40, the right
		// edge runs from 20 to 280.
		float[] to = { 0, 0, width, skew / 2f, width, height - skew / 2f, 0, height };
		Matrix matrix = new Matrix();
		matrix.setPolyToPoly(from, 0, to, 0, 4);
		// The rotation is applied after the skew, about the output's centre. Corners turned past
		// the bitmap's edge are cut off.
		matrix.postRotate(rotate, width / 2f, height / 2f);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Filtering smooths the scaling, and anti-aliasing smooths the slanted edges.
		new Canvas(result).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		return result;
	}
}

package com.ralmeto.ott.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class ImageReflect {

	/**
	 * Returns the mirror image of the bottom cutHeight pixels of src, fading from half opacity
	 * to nothing, to be shown under the picture.
	 */
	public static Bitmap createCutReflectedImageTesco(Bitmap src, int cutHeight) {
		int width = src.getWidth();
		// A cutHeight larger than the source is clamped to its full height. A cutHeight of 0 or
		// less makes createBitmap throw.
		int height = Math.min(cutHeight, src.getHeight());
		Matrix matrix = new Matrix();
		// The vertical flip makes the source's bottom row the reflection's top row.
		matrix.preScale(1, -1);
		// Takes the bottom rows. For example, a 200-pixel-tall source with a cut of 50 uses rows
		// 150 to 199.
		Bitmap reflected = Bitmap.createBitmap(src, 0, src.getHeight() - height, width, height, matrix, false);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(reflected, 0, 0, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, height, 0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection's pixels with the gradient's alpha: about half at the top,
		// none at the bottom. The white in the colours is ignored.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, height, paint);
		return result;
	}
}

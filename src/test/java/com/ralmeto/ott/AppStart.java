/*
 * Launches the app through the activity the manifest marks as launcher and waits for its start-up
 * dialog to close. When the activation.code property is set, it enters that code, presses Login
 * and waits for the reply alert. It then prints every visible text of the screen and of any dialog
 * still showing. Both are drawn into one bitmap, which is saved as a PNG.
 */
package com.ralmeto.ott;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stand-in server and the app from the manifest's launcher activity, run
 * as a user sees it. Prints the texts of the screen it reaches and saves it as
 * target/start-screen.png. With -Dactivation.code=... it types that code and presses Login.
 */
public class AppStart extends StandInTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolves the launcher activity through the intent, so the start follows the manifest
		// rather than a fixed class.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		String code = System.getProperty("activation.code");
		if (code != null) {
			((EditText) activity.findViewById(com.ralmeto.vod.R.id.pass)).setText(code);
			((Button) activity.findViewById(com.ralmeto.vod.R.id.login)).performClick();
			waitForAlert();
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(screen);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			printTexts(window);
			// Centres the dialog's window on the screen bitmap before drawing it over the screen.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// FileOutputStream throws if the target directory does not exist. Try-with-resources
		// closes the stream even when compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-screen.png");
	}

	/**
	 * Walks the view tree depth-first and prints each non-empty text, indented by two spaces. A
	 * view that is not visible is skipped together with all its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}

/*
 * Prints to standard output, so the results show in the test log; a home row holding anything but
 * SwebButton views fails the cast.
 */
package com.WelteDex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: runs the launcher activity against the server stand-in, prints the home screen and writes a picture of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		RootActivity root = startApp();
		System.out.println("App: " + RootActivity.app_name);
		LinearLayout buttons = homeButtons(root);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			System.out.println("Button: " + ((SwebButton) buttons.getChildAt(i)).getName());
		}
		View screen = root.getWindow().getDecorView();
		// Exact specs force a 480 by 800 window that matches the bitmap, so the layout and the
		// picture cover the same area.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String png = System.getProperty("build.dir") + "/home.png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless and ignores the quality value; try-with-resources closes the file
			// even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}
}

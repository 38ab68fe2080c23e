/*
 * Runs MainActivity once under Robolectric the way the launcher would start it, then prints what
 * the start left behind and saves a picture of the screen. Native graphics mode makes drawing the
 * view produce real pixels in the saved image.
 */
package com.lordera.topvideosfordubsmash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (mvn -q test -Dtest=Launch): see README.md. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Blocks until commit's background sync and its main-thread result have run, so the
		// printed weights and pick reflect the server's answer.
		SettingsManagerTest.awaitSync();
		System.out.println("Weights stored: " + activity.getSharedPreferences("ADPREF", Context.MODE_PRIVATE).getAll());
		System.out.println("Network picked: " + SettingsManager.getCurrentAd());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from setup; a width or height of 0 would
		// make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}

}

/*
 * Starts whatever activity the app's launch intent names, in landscape with native graphics, so
 * the intro runs as the screen opens. It then prints the visible view tree and saves a PNG of the
 * drawn window to target/screen.png.
 */
package com.teltetro.riderblack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start, with Robolectric as the host: the intro runs as the screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is read from the launch intent, so the test follows whichever activity the
		// manifest makes the launcher.
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view has its size because setup() laid it out. A bitmap with zero width or
		// height would throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist, and try-with-resources
		// closes the stream either way.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void print(View view) {
		// Views that are GONE or INVISIBLE are skipped along with all their children.
		if (view.getVisibility() == View.VISIBLE) {
			// View.NO_ID is -1, so the check skips views without an id instead of looking up a
			// name that does not exist.
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(view.getClass().getSimpleName() + " " + id + text);
			// The instanceof test sits in the loop condition, so a view that is not a group simply
			// prints no children.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

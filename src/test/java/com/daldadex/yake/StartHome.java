/*
 * Runs the app's launch path and captures the first screen it opens. HomeActivity is started, then
 * the activity it starts next is launched with that same intent, its class rebuilt from the
 * intent's component name. Once every grid on that screen has items, a short settling pause
 * follows. Then the visible texts are printed and the decor view is drawn into a PNG.
 */
package com.daldadex.yake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.daldadex.yake.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, as the host does it: runs HomeActivity, follows the screen it opens, prints that
 * screen's visible texts and writes its screenshot to target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome extends ShopTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// asSubclass throws if the named class is not an Activity, so a non-activity target fails
		// here.
		Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		View root = screen.getWindow().getDecorView();
		waitFor(() -> filled(root));
		// Forty rounds of a 50 ms sleep, about two seconds in all, each after an always-true
		// waitFor.
		for (int i = 0; i < 40; i++) {
			waitFor(() -> true);
			Thread.sleep(50);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(root);
		// The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the stream fails to open
		// if target is not there.
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}

	/** True once every grid on the screen shows its goods. */
	private static boolean filled(View view) {
		// Recursion stops at a GridView without looking inside it, and any other leaf counts as
		// filled, so a tree with no grid passes at once.
		if (view instanceof GridView) {
			return ((GridView) view).getCount() > 0;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!filled(((ViewGroup) view).getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

/*
 * Runs the app by hand rather than as a check. It builds Login, prints and screenshots it, and
 * optionally signs in with -Dsignin and does the same for the screen that the sign-in starts. The
 * portal server is started and stopped here only when no portal.server property points elsewhere.
 * show draws each screen at 480 by 800 with native graphics and writes a PNG under target.
 */
package com.elnevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vishwaniketan.android.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (not a test; kept out of the default run): mvn test -Dtest=StartApp [-Dsignin=user:password]
 * [-Dportal.server=http://127.0.0.1:8085]. Without portal.server it starts the portal stand-in itself.
 * Prints each screen's texts and saves its screenshot as target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Throwable {
		String server = System.getProperty("portal.server");
		Portal portal = new Portal();
		if (server == null)
			portal.before();
		try {
			Activity login = Robolectric.buildActivity(Login.class).setup().get();
			show("login", login);
			String signin = System.getProperty("signin");
			if (signin != null) {
				((EditText) login.findViewById(R.id.username)).setText(signin.split(":")[0]);
				((EditText) login.findViewById(R.id.password)).setText(signin.split(":", 2)[1]);
				login.findViewById(R.id.login).performClick();
				Intent[] next = new Intent[1];
				// The wait ends on either outcome: an activity the login started, or a toast while
				// the login button is still shown, which is taken as a refusal.
				Portal.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
						|| login.findViewById(R.id.login).isShown() && org.robolectric.shadows.ShadowToast.getLatestToast() != null);
				if (next[0] == null) {
					System.out.println("Refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
					return;
				}
				// The next screen is whatever class the intent names, loaded through the app's
				// class loader so that any home screen can be shown.
				Activity home = Robolectric.buildActivity(Login.class.getClassLoader()
						.loadClass(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
				Thread.sleep(1000);
				// After a one-second pause for loads, a condition that is always true idles the
				// main looper once, so posted results are applied before the screenshot.
				Portal.waitFor(() -> true);
				show("home", home);
			}
		} finally {
			if (server == null)
				portal.after();
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		// The root is measured and laid out at a fixed 480 by 800 before drawing. Without this,
		// the decor view could have zero size and give an empty bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen-" + name + ".png");
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets, for example "[Username]" when the hint
			// reads Username.
			System.out.println((text.length() > 0 ? text.getText() : "[" + text.getHint() + "]").toString().trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

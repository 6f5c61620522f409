/*
 * Drives the app under Robolectric from its launcher activity through at most eight screens. run
 * starts StubServer and opens the manifest's launch intent. On each screen it records the screen
 * with show, fills the first two visible edit fields with the account and password properties,
 * clicks the view whose text is 登录 once, and then waits in waitForNext for the next started
 * activity. The field current holds the controller of the latest screen so start can tear it down
 * if it has finished. step numbers the printed screens and the PNG names in order.
 */
package com.dorvonor.china.jstx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The start command's launcher (README, "Start the program"): it does the host's part and no more.
 * It starts the stand-in server, starts the launcher activity that the manifest names, follows every
 * screen the app opens, fills and taps the login screen with the account given on the command line
 * (-Daccount=, -Dpassword=), and after each step prints the texts of the visible views and saves a PNG
 * of the screen into target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	/**
	 * Output folder for screenshots; the screens system property overrides target/screens.
	 */
	private final File dir = new File(System.getProperty("screens", "target/screens"));
	/**
	 * Incremented before each use in show, so the first screen is saved as 01-<ActivityName>.png.
	 */
	private int step;
	private ActivityController<? extends Activity> current;

	@Test
	public void run() throws Exception {
		StubServer.start();
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = start(intent);
		boolean loggedIn = false;
		// The walk visits at most eight screens. It ends early when waitForNext finds no further
		// screen and returns null.
		for (int i = 0; i < 8 && a != null; i++) {
			show(a);
			List<EditText> edits = new ArrayList<>();
			collect(a.getWindow().getDecorView(), edits);
			// Login is tried once only, and only with at least two visible EditText fields and an
			// account property set; a missing password property becomes an empty string.
			if (!loggedIn && edits.size() >= 2 && System.getProperty("account") != null) {
				edits.get(0).setText(System.getProperty("account"));
				edits.get(1).setText(System.getProperty("password", ""));
				show(a);
				View login = find(a.getWindow().getDecorView(), "登录");
				// Without a visible 登录 text view the walk stops rather than waiting for a screen
				// that cannot follow.
				if (login == null) {
					break;
				}
				login.performClick();
				loggedIn = true;
			}
			Intent next = waitForNext(a);
			a = next == null ? null : start(next);
		}
	}

	private Activity start(Intent intent) throws Exception {
		// The previous controller is destroyed only when its activity has called finish; one still
		// running stays created.
		if (current != null && current.get().isFinishing()) {
			current.pause().stop().destroy(); // as the host does with a screen that finished
		}
		// The class comes from the intent's explicit component; waitForNext only returns intents
		// that have one.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		current = Robolectric.buildActivity(c, intent).setup();
		Activity a = current.get();
		// Runs 500 ms of main-looper time so work posted or delayed during setup takes effect
		// before the screen is captured.
		idle(500);
		return a;
	}

	private Intent waitForNext(Activity a) throws InterruptedException {
		// Polls up to 150 times, each with a 50 ms real sleep and 100 ms of looper time. That
		// gives about 7.5 s of wall time and 15 s of simulated time before null is returned.
		for (int i = 0; i < 150; i++) {
			// An activity started from the activity is checked first, then one started through the
			// application.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(50);
			idle(100);
		}
		return null;
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		String name = String.format("%02d-%s", ++step, a.getClass().getSimpleName());
		System.out.println("SCREEN " + name + ":" + texts);
		// Width and height are clamped to at least 1 because createBitmap rejects zero sizes,
		// which a view that is not laid out reports.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, StringBuilder out) {
		// Hidden and gone views are skipped together with all their descendants, here as in
		// collect and find.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is a TextView, so the contents of input fields are printed too.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void collect(View v, List<EditText> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// EditText is excluded so a field holding the typed text 登录 is not taken for the button;
		// the text is compared after trimming.
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().trim().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}

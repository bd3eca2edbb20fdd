package kr.co.garrolia.seetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import mapserver.MapServerStub;

/**
 * Test host helpers: starts activities the way Android does, runs the main looper and the app's
 * background tasks until a condition holds, and takes screenshots.
 */
public final class AppRun {
	/**
	 * This field is shared by every test in the JVM and is never stopped here.
	 */
	private static MapServerStub mapServer;

	private AppRun() {
	}

	/** Starts the map server stand-in once per JVM and points MNTMap at it. */
	public static synchronized void startMapServer() throws Exception {
		if (mapServer == null) {
			mapServer = MapServerStub.start();
			// The property is set only on the first start, so later calls leave the address as it
			// was.
			System.setProperty("mntmap.server", mapServer.baseUrl);
		}
	}

	/** The activity that the manifest's launcher intent resolves to, started and shown. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component, so an intent without one throws a
		// NullPointerException here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, resume and makes the window visible, so the views are laid
		// out on return.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Starts the activity that the given one asked for last, if any. */
	public static Activity next(Activity from) throws Exception {
		// This takes the intent off the queue, so a second call gives the next started activity or
		// null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Runs the main looper (and so timers, animations and posted results) until done holds. */
	public static boolean settle(long maxMillis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		while (!done.getAsBoolean()) {
			// On timeout this returns false rather than throwing. Callers that need the state
			// assert the result, and settle(n, () -> false) just runs for n ms.
			if (System.currentTimeMillis() > end) return false;
			// Each round advances the paused looper's clock by 100 ms, so looper time runs ahead
			// of the wall clock. The short sleep gives background threads time to run.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(5);
		}
		return true;
	}

	/** The views under root (root included) that pass the test, in drawing order. */
	public static List<View> views(View root, Predicate<View> test) {
		List<View> found = new ArrayList<>();
		if (test.test(root)) found.add(root);
		// The walk is depth first: a parent comes before its children, and children come in index
		// order.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found.addAll(views(((ViewGroup) root).getChildAt(i), test));
		return found;
	}

	/** Draws the activity's window into target/screens/<name>.png (needs GraphicsMode NATIVE). */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A window that has not been laid out has zero size, and createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

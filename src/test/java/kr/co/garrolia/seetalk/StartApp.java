package kr.co.garrolia.seetalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches the launcher activity under Robolectric with the map server
 * stand-in running, lets the splash and first-start seeding finish, and writes the screen it
 * reaches to target/screens/start.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The server must be running before launch so the first start's requests reach it.
		AppRun.startMapServer();
		Activity activity = AppRun.launch();
		// The splash lasts 2 s; then the paper slides up and the terms or the gender choice fade in.
		assertTrue(AppRun.settle(20000, () -> shadowOf(activity).getNextStartedActivity() != null
				|| activity.getWindow().getDecorView().findViewWithTag("btnStart") != null
				|| activity.getWindow().getDecorView().findViewWithTag("btnMale") != null));
		// The result is ignored. This only gives the fade-ins a second to finish.
		AppRun.settle(1000, () -> false);
		Activity next = AppRun.next(activity);
		// If the intro handed over to another activity, that one is shown and captured instead.
		if (next != null) AppRun.settle(2000, () -> false);
		System.out.println("screenshot: " + AppRun.screenshot(next != null ? next : activity, "start").getAbsolutePath());
	}
}

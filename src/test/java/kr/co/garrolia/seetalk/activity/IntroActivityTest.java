/*
 * Drives the launcher activity through a first start and a later start. It finds buttons by view
 * tag in the decor view and checks the seeded seetalk.db tables, the saved Terms, Gender and
 * Zoomin preferences, and which activity is asked for next. Waits go through AppRun.settle, which
 * advances the main looper, so splash timers and animations move on only while a test is waiting.
 * A launch counts as a first start unless a preference is saved before it.
 */
package kr.co.garrolia.seetalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.time.Duration;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;

/** The first start (seeding, terms, gender choice) and the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroActivityTest {
	private final SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();

	private static View tag(Activity activity, String tag) {
		// findViewWithTag gives null until a view with that tag is attached, which is the
		// condition the waits poll for.
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private long rows(String table) {
		// Opening read-only fails with a runtime exception while the database file does not exist
		// yet; seeded() relies on that.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seetalk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			// Closed on each call, so a count never keeps the database open while the app goes on
			// writing.
			db.close();
		}
	}

	/** Launches and waits for the splash, the seeding and the slide-up to end at the given button. */
	private Activity launchTo(String button) throws Exception {
		Activity intro = AppRun.launch();
		assertTrue(AppRun.settle(20000, () -> tag(intro, button) != null));
		// The extra 400 ms lets the slide-up animation finish after the button has appeared.
		AppRun.settle(400, () -> false);
		return intro;
	}

	@Test
	public void firstStartSeedsShowsTermsAndAgreeShowsGenderChoice() throws Exception {
		Activity intro = launchTo("btnStart");
		// Seeding writes 16 talk rows, 3 contacts and 3 pages.
		assertEquals(16, rows("talkdata"));
		assertEquals(3, rows("contactdata"));
		assertEquals(3, rows("mypage"));
		// The in-memory talk table, summed over its lists, holds the same 16 talks that are in
		// talkdata.
		assertEquals(16, app.getTalkTable().values().stream().mapToInt(l -> l.size()).sum());
		// The gender buttons are not added while the terms are showing.
		assertNull(tag(intro, "btnMale"));
		AppRun.screenshot(intro, "t1-terms");

		tag(intro, "btnStart").performClick();
		assertTrue(AppRun.settle(2000, () -> tag(intro, "btnFemale") != null));
		AppRun.settle(400, () -> false);
		// Agreeing stores the Terms preference as "Agree" before the gender choice appears.
		assertEquals("Agree", CommonUtil.getPreference(intro, "Terms"));
		assertNull(tag(intro, "btnStart"));
		// Robolectric ends the fade-out while the animation is still set on the terms layer, so the
		// removed layer stays among the root's disappearing children; a device drops it in the frame
		// that ends the fade.
		((ViewGroup) tag(intro, "root")).clearDisappearingChildren();
		AppRun.screenshot(intro, "t1-gender");
	}

	@Test
	public void seededPageKeepsSampleImageDateAndPin() throws Exception {
		launchTo("btnStart");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seetalk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Only the first page by _id is checked.
		Cursor c = db.rawQuery("select image, date, state, pinx, piny, category, type from mypage order by _id", null);
		assertTrue(c.moveToFirst());
		assertEquals("sample/sample_1.png", c.getString(0));
		assertEquals("2014-05-01 09:30:00", c.getString(1));
		assertEquals(0, c.getInt(2));
		// The pin position is kept in grid coordinates, here 270, 220.
		assertEquals(270, c.getInt(3));
		assertEquals(220, c.getInt(4));
		assertEquals(1, c.getInt(5));
		c.close();
		db.close();
	}

	/** CPU time of the app's background task threads so far. */
	private static long taskCpu() {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		// getThreadCpuTime gives -1 for a thread that has ended or cannot be measured, so max
		// clamps that to 0 instead of lowering the sum.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("AsyncTask"))
				.mapToLong(t -> Math.max(0, mx.getThreadCpuTime(t.getId()))).sum();
	}

	@Test
	public void seedingWaitsOutTheSplashWithoutSpinning() throws Exception {
		Activity intro = AppRun.launch();
		// Starts the loading task but not the 2 s splash timer, so the task waits once it has seeded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !seeded()) Thread.sleep(50);
		// The 200 ms gives the task time to move from writing rows into its wait before the
		// measurement starts.
		Thread.sleep(200);
		long before = taskCpu();
		Thread.sleep(1000);
		long used = taskCpu() - before;
		// Advancing the looper lets the splash timer fire, which releases the task and shows the
		// terms.
		assertTrue(AppRun.settle(5000, () -> tag(intro, "btnStart") != null));
		// 100,000,000 ns is 100 ms, a tenth of the second measured; a busy loop would use nearly
		// all of it.
		assertTrue("waiting used " + used / 1000000 + " ms of CPU", used < 100000000L);
	}

	private boolean seeded() {
		try {
			// Until the database and the table exist, counting throws; that is treated as not yet
			// seeded.
			return rows("mypage") == 3;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Test
	public void cancelClosesTheApp() throws Exception {
		Activity intro = launchTo("btnClose");
		tag(intro, "btnClose").performClick();
		assertTrue(intro.isFinishing());
		// Cancelling finishes the activity without saving Terms.
		assertEquals("", CommonUtil.getPreference(intro, "Terms"));
	}

	@Test
	public void genderChoiceOpensListAndNextStartGoesStraightToIt() throws Exception {
		// With Terms already saved, the terms are skipped and the gender choice comes first.
		CommonUtil.savePreference(app, "Terms", "Agree");
		Activity intro = launchTo("btnMale");
		assertNull(tag(intro, "btnStart"));
		tag(intro, "btnMale").performClick();
		assertEquals("Male", CommonUtil.getPreference(intro, "Gender"));
		assertTrue(intro.isFinishing());
		Activity list = AppRun.next(intro);
		assertTrue(list instanceof MyPageListActivity);
		// The list is filled in the background, so the test waits for its three pages.
		assertTrue(AppRun.settle(5000, () -> app.getMyPageList().size() == 3));
		AppRun.settle(600, () -> false);
		AppRun.screenshot(list, "t1-list");

		// The next start reads both preferences and loads the seeded rows without seeding again.
		Activity again = AppRun.launch();
		// launch alone, before any settle, has already read the saved gender into the application.
		assertEquals("Male", app.gender);
		// With both preferences saved, the intro finishes by itself and asks for the list without
		// showing any button.
		assertTrue(AppRun.settle(5000, () -> again.isFinishing()));
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MyPageListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(16, rows("talkdata"));
		// The counts are unchanged, so the second start did not seed again.
		assertEquals(3, rows("mypage"));
		assertFalse(app.getTalkList("1").isEmpty());
	}

	@Test
	public void zoomIsOnUnlessSavedAsNo() throws Exception {
		AppRun.launch();
		// Zoom is on when nothing is saved.
		assertTrue(app.zoomin);
		CommonUtil.savePreference(app, "Zoomin", "No");
		AppRun.launch();
		// Saving "No" turns it off at the next launch.
		assertFalse(app.zoomin);
	}
}

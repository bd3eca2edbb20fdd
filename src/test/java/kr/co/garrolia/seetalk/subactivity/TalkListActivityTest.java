/*
 * Tests the talk list screen; before each test the app goes through a full first launch that seeds
 * the phrases. Category "2" must list the Chinese text of getTalkList("2") in order, and a tapped
 * row must come back as category and index. In empty category "5", a phrase is added through the
 * new-talk screen, whose result the test hands back by hand. The phrase is then deleted, and both
 * steps are checked in the list and in the SQLite table. Hiding the help overlay must be kept in a
 * preference, so the overlay does not show on the next open.
 */
package kr.co.garrolia.seetalk.subactivity;

import static kr.co.garrolia.seetalk.subactivity.NewTalkActivityTest.tagged;
import static kr.co.garrolia.seetalk.subactivity.NewTalkActivityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

/** The talk list, reached after the app's first start has seeded the phrases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkListActivityTest {
	private SeetalkApplication app;

	/**
	 * JUnit runs this before every test. If btnStart has not appeared within 20000 ms, assertTrue
	 * fails the test before it begins.
	 */
	@Before
	public void firstStart() throws Exception {
		app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		Activity intro = AppRun.launch();
		// The terms show once seeding has finished.
		assertTrue(AppRun.settle(20000, () -> intro.getWindow().getDecorView().findViewWithTag("btnStart") != null));
	}

	@Test
	public void showsTheCategoryAndReturnsTheChosenPhrase() throws Exception {
		Activity activity = open("2");
		AppRun.settle(300, () -> false);
		System.out.println("screenshot: " + AppRun.screenshot(activity, "talklist_help").getAbsolutePath());
		List<String> shown = texts(activity);
		// texts searches the whole window, not just the list, so this finds the category title
		// outside the rows.
		assertTrue(shown.contains(activity.getString(R.string.category_2)));
		List<String> phrases = new ArrayList<>();
		for (TalkData talk : app.getTalkList("2")) phrases.add(talk.china);
		// The seeded data puts 4 phrases in category "2". The next line compares whole lists, so
		// row order must match getTalkList's order as well.
		assertEquals(4, phrases.size());
		assertEquals(phrases, rowTexts(activity));

		// The list has not been scrolled, so child 2 is adapter position 2, the third phrase, and
		// that 2 must come back as "index".
		list(activity).getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("category"));
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
	}

	@Test
	public void category5AddsThroughTheNewTalkScreenAndDeletes() throws Exception {
		Activity activity = open("5");
		assertTrue(rowTexts(activity).isEmpty());
		tagged(activity, "btnAdd").get(0).performClick();
		// This takes the intent the add button started for a result, and the test then starts that
		// activity itself.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		Activity newTalk = AppRun.start(asked.intent);
		// The first EditText takes the Chinese phrase and the second the Korean one, in the order
		// views returns them.
		List<View> edits = views(newTalk, v -> v instanceof EditText);
		((EditText) edits.get(0)).setText("谢谢");
		((EditText) edits.get(1)).setText("감사합니다");
		tagged(newTalk, "btnSave").get(0).performClick();
		// This passes the new-talk screen's result code and intent back to the list, as
		// onActivityResult would get them, under the intent that was asked for.
		shadowOf(activity).receiveResult(asked.intent, shadowOf(newTalk).getResultCode(), shadowOf(newTalk).getResultIntent());
		AppRun.settle(300, () -> false);
		assertEquals(List.of("谢谢"), rowTexts(activity));
		// Reading the database file directly shows the phrase was stored, not just shown.
		assertEquals(1, category5Rows());

		// The one row's only Button is the one pressed here; it removes the phrase from the
		// screen, from getTalkList and from the table.
		views(list(activity), v -> v instanceof Button).get(0).performClick();
		AppRun.settle(300, () -> false);
		assertTrue(rowTexts(activity).isEmpty());
		assertTrue(app.getTalkList("5").isEmpty());
		assertEquals(0, category5Rows());
	}

	@Test
	public void theHelpOverlayHidesForGood() throws Exception {
		Activity activity = open("1");
		View overlay = tagged(activity, "viewSearchMenu").get(0);
		overlay.performClick();
		// Not attached means the overlay was taken out of the view tree, not just made invisible.
		assertFalse(overlay.isAttachedToWindow());
		assertEquals("Hide", CommonUtil.getPreference(app, "ShowTalkHelp"));

		activity = open("1");
		// After "ShowTalkHelp" was set to "Hide", reopening the screen does not add the overlay at
		// all.
		assertTrue(tagged(activity, "viewSearchMenu").isEmpty());
		System.out.println("screenshot: " + AppRun.screenshot(activity, "talklist").getAbsolutePath());
		tagged(activity, "btnMenu").get(0).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	private Activity open(String category) throws Exception {
		Activity activity = AppRun.start(new Intent(app, TalkListActivity.class).putExtra("category", category));
		AppRun.settle(100, () -> false);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) views(activity, v -> v instanceof ListView).get(0);
	}

	private static List<String> rowTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		// Button is a subclass of TextView, so buttons are left out to keep only the phrase text.
		for (View v : views(list(activity), v -> v instanceof TextView && !(v instanceof Button))) texts.add(((TextView) v).getText().toString());
		return texts;
	}

	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		for (View v : views(activity, v -> v instanceof TextView)) texts.add(((TextView) v).getText().toString());
		return texts;
	}

	/**
	 * count(*) always yields exactly one row, so moveToFirst is safe. The cursor closes before the
	 * finally block closes the read-only database.
	 */
	private int category5Rows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seetalk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from talkdata where category = ?", new String[] { "5" })) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}
}

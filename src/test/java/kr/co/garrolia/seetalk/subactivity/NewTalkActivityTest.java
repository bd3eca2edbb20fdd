/*
 * Tests the new talk screen: filling its two phrase fields, recording through a popup, playing
 * back and saving into the talkdata table of seetalk.db. It also covers the empty-field notice,
 * the 60-second recording limit, importing a file chosen from the voice list, and the help box
 * that shows once. Private fields such as voiceRecorder, soundPlayer and recordTimer are read by
 * reflection through field(). The MediaRecorder and MediaPlayer shadows report output path, data
 * source and state. talkRows reads the database file directly, so saved rows are checked apart
 * from the app's in-memory talk list.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kr.co.garrolia.common.CommonUtil;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

/**
 * The new talk screen and its help panel. Under Robolectric MediaRecorder writes no audio: the
 * file VOICE_PATH/temp.mp3 exists because VoiceRecorder creates it before recording, and the
 * recorder's own output path and state are read from its shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewTalkActivityTest {
	private SeetalkApplication app;

	@Before
	public void setUp() {
		app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		// What IntroActivity does at the start: empties the shared lists and sets the paths.
		app.initData();
		// Every media source reports a 300 ms duration with no preparation delay, which lets
		// playback reach its end on its own in the file test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@Test
	public void recordPlayAndSaveStoreACategory5PhraseWithItsVoice() throws Exception {
		Activity activity = AppRun.start(new Intent(app, NewTalkActivity.class));
		// The first EditText takes the Chinese text and the second the Korean, matching the china
		// and korean columns checked after saving.
		List<View> edits = views(activity, v -> v instanceof EditText);
		((EditText) edits.get(0)).setText("你好");
		((EditText) edits.get(1)).setText("안녕하세요");

		ToggleButton record = openRecordPopup(activity);
		record.performClick();
		File temp = new File(SeetalkApplication.VOICE_PATH + "temp.mp3");
		assertTrue(temp.exists());
		MediaRecorder recorder = (MediaRecorder) field(field(activity, "voiceRecorder"), "recorder");
		assertEquals(temp.getPath(), shadowOf(recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		// The second click stops and releases the recorder and closes the popup, so the toggle is
		// no longer attached.
		record.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertFalse(record.isAttachedToWindow());

		View play = tagged(activity, "btnPlay").get(0);
		// The first click plays the temp file; the second stops playback and leaves the player in
		// END.
		play.performClick();
		MediaPlayer player = (MediaPlayer) field(field(activity, "soundPlayer"), "player");
		assertEquals(DataSource.toDataSource(temp.getPath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		tagged(activity, "btnSave").get(0).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String[] row = talkRows().get(0);
		// Expected row: category 5, type 1, number 0, empty English, and one voice file name in
		// both the male and female columns.
		assertArrayEquals(new String[] { "5", "1", "0", "你好", "안녕하세요", "", row[6], row[6] }, row);
		// The saved name is "voice_", eight digits, an underscore, six digits and ".mp3"; the file
		// exists under VOICE_PATH while temp.mp3 is gone, so the recording was moved to that name.
		assertTrue(row[6].matches("voice_\\d{8}_\\d{6}\\.mp3"));
		assertTrue(new File(SeetalkApplication.VOICE_PATH + row[6]).exists());
		assertFalse(temp.exists());
		assertEquals("你好", app.getTalkList("5").get(0).china);
	}

	@Test
	public void anEmptyFieldShowsTheNoticeAndSavesNothing() throws Exception {
		Activity activity = AppRun.start(new Intent(app, NewTalkActivity.class));
		View save = tagged(activity, "btnSave").get(0);
		save.performClick();
		assertEquals(activity.getString(R.string.text_input_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) views(activity, v -> v instanceof EditText).get(0)).setText("你好");
		// Resetting the dialog shadow makes the second check see a new dialog rather than the
		// first notice again.
		ShadowAlertDialog.reset();
		save.performClick();
		assertEquals(activity.getString(R.string.text_input_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.isFinishing());
		// talkRows returns an empty list when seetalk.db does not exist, so this holds whether or
		// not the database was ever created.
		assertTrue(talkRows().isEmpty());
		assertTrue(app.getTalkList("5").isEmpty());
	}

	@Test
	public void recordingStopsByItselfAt60Seconds() throws Exception {
		Activity activity = AppRun.start(new Intent(app, NewTalkActivity.class));
		ToggleButton record = openRecordPopup(activity);
		record.performClick();
		MediaRecorder recorder = (MediaRecorder) field(field(activity, "voiceRecorder"), "recorder");
		// The time label is found by its starting text "00:00", read right after recording begins.
		TextView time = (TextView) views(activity, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("00:00")).get(0);
		// The timer ticks each real second on its own thread; after the first tick the count is
		// moved on to 59 so the test does not wait a whole minute.
		assertTrue(AppRun.settle(5000, () -> time.getText().toString().equals("00:01")));
		Field count = NewTalkActivity.class.getDeclaredField("recordTime");
		count.setAccessible(true);
		// Setting recordTime to 59 makes the next tick show 01:00, which must trigger the stop at
		// the 60-second limit.
		count.setLong(activity, 59);
		assertTrue(AppRun.settle(5000, () -> time.getText().toString().equals("01:00")));
		// At the limit the toggle unchecks, the recorder is released and recordTimer is cleared to
		// null.
		assertTrue(AppRun.settle(5000, () -> !record.isChecked()));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(field(activity, "recordTimer"));
		// The popup stays open, and its button starts a new recording with its own minute.
		assertTrue(record.isAttachedToWindow());
		record.performClick();
		assertTrue(AppRun.settle(5000, () -> time.getText().toString().equals("00:01")));
		assertTrue(record.isChecked());
		// Ends the second recording before the test returns.
		record.performClick();
	}

	@Test
	public void aFileChosenFromTheVoiceListIsCopiedIntoVoicePathAndPlaysToItsEnd() throws Exception {
		Activity activity = AppRun.start(new Intent(app, NewTalkActivity.class));
		// The mike button opens the voice menu; its "btnFile" entry then asks
		// VoiceSearchListActivity for a file with request code 1.
		tagged(activity, "btnRecord").get(0).performClick();
		tagged(activity, "btnFile").get(0).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VoiceSearchListActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1, asked.requestCode);

		// Byte i holds i cast to byte, wrapping every 256, so the content varies and a
		// byte-for-byte comparison checks the copy.
		byte[] sound = new byte[2500];
		for (int i = 0; i < sound.length; i++) sound[i] = (byte) i;
		File chosen = new File(app.getCacheDir(), "music/hello.wav");
		chosen.getParentFile().mkdirs();
		Files.write(chosen.toPath(), sound);
		// Delivers the chosen path as the "filePath" result; the screen must copy it under
		// VOICE_PATH with the same file name.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", chosen.getPath()));
		File copy = new File(SeetalkApplication.VOICE_PATH + "hello.wav");
		assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));

		ToggleButton play = (ToggleButton) tagged(activity, "btnPlay").get(0);
		play.performClick();
		MediaPlayer player = (MediaPlayer) field(field(activity, "soundPlayer"), "player");
		assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(player).getDataSource());
		assertTrue(play.isChecked());
		// With the 300 ms duration set in setUp, playback completes, the toggle unchecks and
		// soundPlayer is cleared to null.
		assertTrue(AppRun.settle(2000, () -> !play.isChecked()));
		assertNull(field(activity, "soundPlayer"));
	}

	@Test
	public void theHelpShowsUntilItsBoxIsTapped() throws Exception {
		Activity activity = AppRun.start(new Intent(app, NewTalkActivity.class));
		// The condition is never true, so this just waits out the 300 limit to let the screen draw
		// before the screenshot; the result is ignored.
		AppRun.settle(300, () -> false);
		System.out.println("screenshot: " + AppRun.screenshot(activity, "newtalk").getAbsolutePath());
		View box = tagged(activity, "btnTalk").get(0);
		box.performClick();
		assertFalse(box.isAttachedToWindow());
		assertEquals("Hide", CommonUtil.getPreference(app, "ShowNewTalkHelp"));
		// A new screen reads "Hide" from the preference and shows no help box.
		assertTrue(tagged(AppRun.start(new Intent(app, NewTalkActivity.class)), "btnTalk").isEmpty());
	}

	/** Mike button, then the voice menu's record entry: returns the popup's record toggle. */
	private static ToggleButton openRecordPopup(Activity activity) {
		// Index 0 is the mike button on the screen; after it opens the voice menu, index 1 is that
		// menu's record entry.
		tagged(activity, "btnRecord").get(0).performClick();
		tagged(activity, "btnRecord").get(1).performClick();
		return (ToggleButton) views(activity, v -> v instanceof ToggleButton && "btnRecord".equals(v.getTag())).get(0);
	}

	/** category, type, number, china, korean, english, male, female of each talkdata row. */
	private List<String[]> talkRows() {
		List<String[]> rows = new ArrayList<>();
		// Opening read-only would fail on a missing file, so an absent database yields no rows.
		if (!app.getDatabasePath("seetalk.db").exists()) return rows;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("seetalk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select category, type, number, china, korean, english, male, female from talkdata", null)) {
			while (c.moveToNext()) {
				String[] row = new String[8];
				for (int i = 0; i < 8; i++) row[i] = c.getString(i);
				rows.add(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}

	static List<View> tagged(Activity activity, String tag) {
		return views(activity, v -> tag.equals(v.getTag()));
	}

	static List<View> views(Activity activity, Predicate<View> test) {
		return views(activity.getWindow().getDecorView(), test);
	}

	static List<View> views(View root, Predicate<View> test) {
		return AppRun.views(root, test);
	}

	/**
	 * Searches the object's class, then each superclass, so a field declared lower in the
	 * hierarchy hides one with the same name higher up; throws NoSuchFieldException when no class
	 * declares it.
	 */
	static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}

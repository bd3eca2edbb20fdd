/*
 * Tests the voice file list against a content provider registered under MediaStore's authority.
 * The provider returns 40 audio paths, and only the .mp3 and .wav ones should be listed. The list
 * must have 30 rows, and rows scrolled into view at the end must show their own paths. Clicking
 * position 29 must return that row's path. With no provider registered, the list is empty and the
 * menu button finishes with RESULT_CANCELED.
 */
package kr.co.garrolia.seetalk.subactivity;

import static kr.co.garrolia.seetalk.subactivity.NewTalkActivityTest.tagged;
import static kr.co.garrolia.seetalk.subactivity.NewTalkActivityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.co.garrolia.seetalk.AppRun;

/** The voice file list over the device's audio library (MediaStore's "media" provider). */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchListActivityTest {
	/** The device's audio: 40 entries, of which the .mp3 and .wav ones are listed. */
	public static class AudioProvider extends ContentProvider {
		/**
		 * This ignores projection, selection and order and always builds the same 40 rows, but
		 * returns them only for EXTERNAL_CONTENT_URI; any other uri gets null.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA });
			// The extension depends on i mod 4: i=3 gives ".ogg", i=4 gives ".mp3" and i=5 gives
			// ".wav". One in every four rows (10 of the 40) ends in ".ogg".
			for (int i = 0; i < 40; i++) cursor.addRow(new Object[] { i, "/sdcard/Music/song" + i + (i % 4 == 3 ? ".ogg" : i % 2 == 0 ? ".mp3" : ".wav") });
			return uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? cursor : null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void listsTheMp3AndWavFilesAndReturnsTheChosenPath() throws Exception {
		// The provider is registered before the activity starts, so the activity's query reaches
		// it. The second test does not register it.
		Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
		Activity activity = start();
		ListView list = (ListView) views(activity, v -> v instanceof ListView).get(0);
		List<String> expected = new ArrayList<>();
		// This repeats the provider's naming but drops every i with i % 4 == 3, so expected.get(p)
		// is the path the list should show at position p.
		for (int i = 0; i < 40; i++) if (i % 4 != 3) expected.add("/sdcard/Music/song" + i + (i % 2 == 0 ? ".mp3" : ".wav"));
		// The list has 40 rows minus 10 ".ogg" ones, which gives 30.
		assertEquals(30, list.getAdapter().getCount());

		// Scrolled to the end, the rows are views reused from the top and show their own paths.
		list.setSelection(29);
		AppRun.settle(300, () -> false);
		int first = list.getFirstVisiblePosition();
		// A first visible position above 0 shows the list really scrolled, so the children now on
		// screen are views reused from the top.
		assertTrue(first > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i sits at adapter position first + i. A reused view that still shows its
			// earlier path fails this comparison.
			assertEquals(expected.get(first + i), ((TextView) views(list.getChildAt(i), v -> v instanceof TextView).get(0)).getText().toString());
		}

		View last = list.getChildAt(list.getChildCount() - 1);
		// The kept indices run 0, 1, 2, 4, 5, 6, and so on, three per block of four. Position 29 =
		// 9*3 + 2 is i = 9*4 + 2 = 38, which is even, so the path is "song38.mp3".
		list.performItemClick(last, 29, 29);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("/sdcard/Music/song38.mp3", shadowOf(activity).getResultIntent().getStringExtra("filePath"));
	}

	@Test
	public void withNoAudioTheListIsEmptyAndBackCancels() throws Exception {
		Activity activity = start();
		// No provider is registered in this test, so the adapter holds no rows.
		assertEquals(0, ((ListView) views(activity, v -> v instanceof ListView).get(0)).getAdapter().getCount());
		tagged(activity, "btnMenu").get(0).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	private static Activity start() throws Exception {
		Activity activity = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), VoiceSearchListActivity.class));
		AppRun.settle(100, () -> false);
		return activity;
	}
}

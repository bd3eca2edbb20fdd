/*
 * Robolectric tests of NewPageActivity. The first test builds a page from a phrase, a picture and
 * a dragged pin, saves it, and checks the reloaded list and the reopened page. The second feeds a
 * picture through each source's request code and reads the shown bitmap's width. Native graphics
 * mode makes bitmaps encode and decode at real sizes. Sound recording and the view helpers come
 * from MyPageActivityTest, so lastSound only works while its record/reset hooks run around each
 * test here.
 */
package kr.co.garrolia.seetalk.activity;

import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.asset;
import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.find;
import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.lastSound;
import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.row;
import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.tagged;
import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.data.MyPage;
import kr.co.garrolia.seetalk.data.TalkData;
import kr.co.garrolia.seetalk.ko.R;

/** The new page, its phrase, picture sources and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPageActivityTest {
	/**
	 * Kept only so its recordSounds and resetSounds hooks can wrap these tests.
	 */
	private final MyPageActivityTest sounds = new MyPageActivityTest();

	@Before
	public void recordSounds() {
		sounds.recordSounds();
	}

	@After
	public void resetSounds() {
		sounds.resetSounds();
	}

	/** A picture file as another app or screen leaves it. */
	static String picture(File file, int width, int height) throws Exception {
		// Creates missing parent folders, then writes a blank RGB_565 JPEG of the given size. The
		// returned path is what the "imagePath" result extra carries.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	static int shownWidth(NewPageActivity page) {
		// Assumes the view tagged imageView holds a BitmapDrawable; its width shows which file was
		// loaded and how much it was scaled down.
		return ((BitmapDrawable) ((ImageView) page.viewLayout.findViewWithTag("imageView")).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void savedPageComesFirstWithTodaysDate() throws Exception {
		MyPageListActivity list = MyPageActivityTest.openList();
		tagged(list, "btnHome").performClick();
		// The request is peeked, not taken, so it can later be answered to the list, and
		// AppRun.next still finds the started page.
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		NewPageActivity page = (NewPageActivity) AppRun.next(list);

		tagged(page, "btnSave").performClick();
		// Saving with no phrase chosen only shows the input error.
		assertEquals(page.getString(R.string.text_input_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A phrase chosen from the traffic list shows its texts and sounds.
		tagged(page, "btnTalk").performClick();
		// Tag "1" picks that talk category. The first phrase row's result is then handed back to
		// the page by hand, with the picker's own result code and intent.
		tagged(page, "1").performClick();
		Intent talkRequest = shadowOf(page).peekNextStartedActivityForResult().intent;
		Activity talks = AppRun.next(page);
		assertTrue(AppRun.settle(3000, () -> row(talks, 0) != null && row(talks, 0).hasOnClickListeners()));
		row(talks, 0).performClick();
		shadowOf(page).receiveResult(talkRequest, shadowOf(talks).getResultCode(), shadowOf(talks).getResultIntent());
		TalkData talk = ((SeetalkApplication) page.getApplication()).getTalkList("1").get(0);
		assertEquals(talk.korean, page.textKo.getText().toString());
		assertEquals(talk.china, page.textCh.getText().toString());
		assertEquals(asset(page, "Female/" + talk.female), lastSound());

		// A picture, the pin dragged 100 left and 200 up, and Save with the title emptied.
		String web = picture(new File(page.getCacheDir(), "web.jpg"), 300, 300);
		// Request code 6 is the web source, read from the "imagePath" extra.
		shadowOf(page).callOnActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("imagePath", web));
		// Down at (40, 50) and a move to (-60, -150) drag the pin by -100 and -200, which the
		// reopened page checks against pinPos. The settle with a condition that is never true
		// simply waits its full 500 ms.
		page.btnPin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
		page.btnPin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -60, -150, 0));
		AppRun.settle(500, () -> false);
		AppRun.screenshot(page, "newpage");
		// The first Save opens a title popup filled with the Chinese text. Saving again with the
		// title emptied still finishes, and the stored title falls back to that text.
		tagged(page, "btnSave").performClick();
		EditText title = (EditText) find(page.getWindow().getDecorView().findViewWithTag("popupLayout"), EditText.class, null).get(0);
		assertEquals(talk.china, title.getText().toString());
		title.setText("");
		tagged(page, "btnSave").performClick();
		assertTrue(page.isFinishing());

		// The list reloads: the new page first, with today's date, its picture and thumbnail.
		shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
		List<MyPage> pages = ((SeetalkApplication) list.getApplication()).getMyPageList();
		assertTrue(AppRun.settle(5000, () -> pages.size() == 4));
		MyPage saved = pages.get(0);
		assertEquals(talk.china, saved.title);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(AppRun.settle(3000, () -> texts(row(list, 0)).stream().anyMatch(t -> t.startsWith(today))));
		AppRun.screenshot(list, "list-after-save");
		Bitmap image = BitmapFactory.decodeFile(SeetalkApplication.IMAGE_PATH + saved.imagePath);
		Bitmap thumbnail = BitmapFactory.decodeFile(SeetalkApplication.THUMBNAIL_PATH + saved.imagePath);
		// The image is stored at the layout's width, and the thumbnail at 115 pixels wide with the
		// height scaled to match, within 1 pixel. For example, a 720 by 360 image gives a 115 by
		// 57.5 thumbnail.
		assertEquals(page.viewLayout.getWidth(), image.getWidth());
		assertEquals(115, thumbnail.getWidth());
		assertEquals(115f * image.getHeight() / image.getWidth(), thumbnail.getHeight(), 1);

		// Opened from the list: the saved picture, the pin where it was left.
		MyPageActivity open = MyPageActivityTest.openPage(list, 0);
		assertNotNull(((ImageView) open.viewLayout.findViewWithTag("imageView")).getDrawable());
		assertEquals((int) page.pinPos.x - 100, ControlUtil.getControlX(open.btnPin));
		assertEquals((int) page.pinPos.y - 200, ControlUtil.getControlY(open.btnPin));
	}

	/** The media provider's answer to the album's pick: the picture's file. */
	static String albumPath;

	@Test
	public void pictureSourcesPutTheirPictureInTheView() throws Exception {
		SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		app.initData();
		NewPageActivity page = (NewPageActivity) AppRun.start(new Intent(app, NewPageActivity.class));
		// The "media" provider answers every query with one row whose DATA column is albumPath.
		// The field is static so the anonymous provider reads the path set after registering.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { albumPath });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});

		// 1 album: the picked picture, read at a quarter of its size.
		albumPath = picture(new File(page.getCacheDir(), "album.jpg"), 400, 200);
		tagged(page, "btnView").performClick();
		tagged(page, "btnImage").performClick();
		tagged(page, "btnAlbum").performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(100, shownWidth(page));

		// 2 camera: the photo written to the EXTRA_OUTPUT file, with no result data.
		tagged(page, "btnImage").performClick();
		tagged(page, "btnCamera").performClick();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		// The camera returns no data, so the photo is read from the EXTRA_OUTPUT file, also at a
		// quarter: 320 becomes 80.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 320, 240);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(80, shownWidth(page));
		// The same file when the result has no extras, or extras without a bitmap.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), 360, 240);
		// Request code 2 is the camera. Whether the result has empty extras or only EXTRA_OUTPUT,
		// the same file is read: 360 becomes 90 and 400 becomes 100.
		shadowOf(page).callOnActivityResult(2, Activity.RESULT_OK, new Intent());
		assertEquals(90, shownWidth(page));
		picture(new File(output.getPath()), 400, 240);
		shadowOf(page).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		assertEquals(100, shownWidth(page));

		// 6 web, from the search menu: the file named by "imagePath".
		tagged(page, "btnSearch").performClick();
		tagged(page, "btnNaver").performClick();
		Intent search = shadowOf(page).getNextStartedActivityForResult().intent;
		// Pictures named by "imagePath" are shown unscaled, so a 46-wide file shows 46 wide.
		String web = picture(new File(page.getCacheDir(), "web.jpg"), 46, 30);
		shadowOf(page).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("imagePath", web));
		assertEquals(46, shownWidth(page));

		// 3 Google map, 4 Seoul map, 5 subway (no buttons in this edition): "imagePath" too.
		for (int code = 3; code <= 5; code++) {
			// Codes 3, 4 and 5 each get a file 43, 44 and 45 wide, so each width shows that code's
			// own file was read.
			String map = picture(new File(page.getCacheDir(), code + ".jpg"), 40 + code, 30);
			shadowOf(page).callOnActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("imagePath", map));
			assertEquals(40 + code, shownWidth(page));
		}
	}
}

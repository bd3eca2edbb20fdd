/*
 * Checks the subway map screen, which starts from initialised app data. The language button
 * switches the shown image between the Chinese drawable and the plain drawable and back again. The
 * capture button finishes the activity with RESULT_OK and an "imagePath" under TEMP_PATH, and that
 * file decodes to a bitmap the same size as the map view.
 */
package kr.co.garrolia.seetalk.subactivity;

import static kr.co.garrolia.seetalk.activity.MyPageActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

/** The subway map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubwayViewActivityTest {

	/**
	 * Drawables loaded from the same resource normally share one ConstantState, so comparing them
	 * by identity tells which resource the ImageView holds without comparing pixels.
	 */
	private static boolean shows(ImageView view, int resId) {
		return view.getDrawable().getConstantState() == view.getResources().getDrawable(resId).getConstantState();
	}

	@Test
	public void showsChineseMapTogglesLanguageAndCaptures() throws Exception {
		SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		app.initData();
		Activity subway = AppRun.start(new Intent(app, SubwayViewActivity.class));
		View decor = subway.getWindow().getDecorView();
		ImageView map = (ImageView) decor.findViewWithTag("imageView");
		// The map opens on the Chinese drawable, and the two presses below bring it back there, so
		// the button switches between just these two images.
		assertTrue(shows(map, R.drawable.subway_ch));
		decor.findViewWithTag("btnLan").performClick();
		assertTrue(shows(map, R.drawable.subway));
		decor.findViewWithTag("btnLan").performClick();
		assertTrue(shows(map, R.drawable.subway_ch));

		// The second "btnBack" is the capture button.
		find(decor, View.class, "btnBack").get(1).performClick();
		assertTrue(subway.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(subway).getResultCode());
		String path = shadowOf(subway).getResultIntent().getStringExtra("imagePath");
		assertEquals(SeetalkApplication.TEMP_PATH + "subway.png", path);
		// decodeFile gives null when the file is missing or unreadable, so a failed capture shows
		// up as an exception on the next line rather than as an assertion.
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(map.getWidth(), saved.getWidth());
		assertEquals(map.getHeight(), saved.getHeight());
	}
}

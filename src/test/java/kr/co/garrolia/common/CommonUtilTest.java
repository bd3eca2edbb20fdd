/*
 * Checks that a preference never saved reads back as an empty string, and that saving a thumbnail
 * creates the missing folders on its path and writes a picture at exactly the requested size.
 */
package kr.co.garrolia.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Preferences and picture files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilTest {

	@Test
	public void unsetPreferenceIsEmptyAndSaveImageMakesItsFolders() {
		Context context = RuntimeEnvironment.getApplication();
		// Gender has not been saved in this fresh application, so the empty string, not null, is
		// what an unset key gives.
		assertEquals("", CommonUtil.getPreference(context, "Gender"));

		// None of the seetalk/ko/thumbnail folders exist yet under the external files directory,
		// so saveImage has to create them before it writes.
		File file = new File(context.getExternalFilesDir(null), "seetalk/ko/thumbnail/a.png");
		CommonUtil.saveImage(CommonUtil.makeThumbnail(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 115, 57), file.getPath());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// The 200 x 100 bitmap comes back at exactly the 115 x 57 passed to makeThumbnail.
		assertEquals(115, saved.getWidth());
		assertEquals(57, saved.getHeight());
	}
}

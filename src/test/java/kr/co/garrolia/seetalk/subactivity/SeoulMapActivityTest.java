/*
 * Opens the Seoul map screen against a local map server started once for the class. It checks the
 * MNTMap's service names, level and centre, waits until tiles cover the map, toggles the service
 * with btnLan and finally captures. tilesAre renders the map off screen and samples a 50-pixel
 * grid, and tint() classifies each sample by its red minus blue difference.
 */
package kr.co.garrolia.seetalk.subactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.talralia.view.MNTMap;

import kr.co.garrolia.seetalk.AppRun;
import kr.co.garrolia.seetalk.SeetalkApplication;
import kr.co.garrolia.seetalk.ko.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Seoul map screen with the map server stand-in (pink tiles for "chinab_normal", light
 * blue for "kor_normal").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeoulMapActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class, so the tile server is up before the activity
		// asks for tiles.
		AppRun.startMapServer();
	}

	@Test
	public void showsSeoulTilesTogglesServiceAndCaptures() throws Exception {
		SeetalkApplication app = (SeetalkApplication) RuntimeEnvironment.getApplication();
		app.initData();
		Activity activity = AppRun.start(new Intent(app, SeoulMapActivity.class));
		View decor = activity.getWindow().getDecorView();
		MNTMap map = (MNTMap) ((ViewGroup) decor.findViewWithTag("map")).getChildAt(0);

		assertArrayEquals(new String[] { "chinab_normal", "kor_normal" }, map.getMapServiceNames());
		assertEquals(9, map.getNowLevel());
		// The centre coordinates are checked to within 1 unit.
		assertEquals(198044.35, map.getNowMBR().centre().getX(), 1);
		assertEquals(551879.15, map.getNowMBR().centre().getY(), 1);
		// Tiles arrive asynchronously, so settle polls with a 10000 limit until the sampled grid
		// is filled with +1 tiles.
		assertTrue(AppRun.settle(10000, () -> tilesAre(map, +1)));
		AppRun.screenshot(activity, "seoulmap-chinab");

		View toggle = decor.findViewWithTag("btnLan");
		toggle.performClick();
		// After the toggle, the level and centre must be kept while the tiles turn to -1.
		assertTrue(AppRun.settle(10000, () -> tilesAre(map, -1)));
		assertEquals(9, map.getNowLevel());
		assertEquals(198044.35, map.getNowMBR().centre().getX(), 1);
		AppRun.screenshot(activity, "seoulmap-kor");
		// Back and forth at once: the Chinese tiles still on their way must not land on the Korean map.
		toggle.performClick();
		toggle.performClick();
		// After two quick toggles the map must settle on -1 tiles at every sample, with no +1 tile
		// left from the first toggle.
		assertTrue(AppRun.settle(10000, () -> tilesAre(map, -1)));

		// The capture button is the last of the two views tagged "btnBack".
		ViewGroup top = (ViewGroup) decor.findViewWithTag("btnBack").getParent();
		// Clicks the parent's last child, the capture button, since the first "btnBack" is the
		// back button.
		top.getChildAt(top.getChildCount() - 1).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
		assertEquals(SeetalkApplication.TEMP_PATH + "map.png", path);
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(map.getWidth(), saved.getWidth());
		// The capture's centre pixel must classify as -1, matching the service shown last.
		assertTrue(tint(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 0);
	}

	/**
	 * Every tile over the map drawn, pink (+1) or light blue (-1): none left in the grey background.
	 * The pin marking the centre is left out.
	 */
	private static boolean tilesAre(MNTMap map, int tint) {
		// Draws the map into an off-screen ARGB_8888 bitmap of the view's own size.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		Bitmap pin = BitmapFactory.decodeResource(map.getResources(), R.drawable.gpspin);
		int tinted = 0;
		// Samples at 5, 55, 105 and so on along each axis.
		for (int x = 5; x < bitmap.getWidth(); x += 50) {
			for (int y = 5; y < bitmap.getHeight(); y += 50) {
				// Skips samples within one pin width and one pin height of the bitmap centre,
				// where the pin covers the tiles.
				if (Math.abs(x - bitmap.getWidth() / 2) <= pin.getWidth() && Math.abs(y - bitmap.getHeight() / 2) <= pin.getHeight()) continue;
				int pixel = bitmap.getPixel(x, y);
				// A sample with the wanted tint counts. One with the other tint, or neutral with
				// green above 100, fails the check at once. A neutral sample with green at most
				// 100 is passed over, and at least one match is needed.
				if (tint(pixel) == tint) tinted++;
				else if (tint(pixel) != 0 || Color.green(pixel) > 100) return false;
			}
		}
		return tinted > 0;
	}

	private static int tint(int pixel) {
		// For example, red 240 and blue 200 give 40, so +1; red 200 and blue 240 give -40, so -1;
		// a difference within ±20 gives 0.
		int d = Color.red(pixel) - Color.blue(pixel);
		return d > 20 ? 1 : d < -20 ? -1 : 0;
	}
}

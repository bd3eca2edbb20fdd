/*
 * Checks how ControlUtil turns positions on a 640 x 1136 design grid into RelativeLayout margins
 * and sizes. screen must run before getFixedLayoutParams, because the scale and usable height come
 * from the state that setScreenInfo stores.
 */
package kr.co.garrolia.common;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placement on the 640 x 1136 grid, on screens taller and shorter than the grid. */
@RunWith(RobolectricTestRunner.class)
public class ControlUtilTest {

	/**
	 * Only the pixel sizes are set; every other metrics field keeps its default.
	 */
	private static void screen(int width, int height, int statusBar) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = width;
		metrics.heightPixels = height;
		ControlUtil.setScreenInfo(metrics, statusBar);
	}

	/**
	 * Bottom edge in parent coordinates, by which both bottom gravity and stretching are judged.
	 */
	private static int bottom(LayoutParams params) {
		return params.topMargin + params.height;
	}

	@Test
	public void bottomViewsKeepTheirDistanceAndGridBottomEdgesStretch() {
		// Taller: scale 1, 1236 high below a 40 px status bar.
		screen(640, 1276, 40);
		LayoutParams talk = ControlUtil.getFixedLayoutParams(Gravity.BOTTOM, 0, 764, 640, 300);
		// Grid bottom 764 + 300 = 1064 leaves 72 below the grid's 1136, and the view keeps that 72
		// above the usable bottom of 1276 - 40 = 1236.
		assertEquals(1236 - 72, bottom(talk));
		assertEquals(300, talk.height);
		LayoutParams list = ControlUtil.getFixedLayoutParams(Gravity.TOP, 0, 104, 640, 1032);
		assertEquals(104, list.topMargin);
		// Its grid bottom 104 + 1032 = 1136 is the grid's bottom edge, so it stretches to 1236
		// instead of ending at 1136.
		assertEquals(1236, bottom(list));
		// 114 + 640 = 754 stops short of the grid's bottom, so at scale 1 the view is neither
		// moved nor stretched.
		assertEquals(754, bottom(ControlUtil.getFixedLayoutParams(Gravity.TOP, 10, 114, 620, 640)));

		// Shorter, as the tests' device: scale 720 / 640, 1232 high.
		screen(720, 1280, 48);
		talk = ControlUtil.getFixedLayoutParams(Gravity.BOTTOM, 0, 764, 640, 372);
		// Usable height is 1280 - 48 = 1232; the delta of 1 allows for rounding of scaled values.
		assertEquals(1232, bottom(talk), 1);
		// 372 x 1.125 = 418.5, which rounds to 419.
		assertEquals(419, talk.height);
		list = ControlUtil.getFixedLayoutParams(Gravity.TOP, 0, 104, 640, 1032);
		// 104 x 1.125 = 117.
		assertEquals(117, list.topMargin);
		assertEquals(1232, bottom(list), 1);
	}
}

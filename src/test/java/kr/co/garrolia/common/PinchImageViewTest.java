package kr.co.garrolia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import kr.co.garrolia.seetalk.ko.R;

/** The picture view of the subway map and the new page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinchImageViewTest {
	private final PinchImageView view = new PinchImageView(RuntimeEnvironment.getApplication());

	/** An event with one pointer per x, y pair. */
	private void touch(int action, float... xy) {
		// Values are read in x, y pairs. An odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the index, so a pointer keeps its id from one event to the next.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Precision 1, 1. Meta state, buttons, device, edge flags, source and flags are all 0.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Scale x, scale y, translation x, translation y. */
	private float[] matrix() {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		// Matrix values 0 and 4 are the scales, and 2 and 5 are the translations.
		return new float[] { v[0], v[4], v[2], v[5] };
	}

	@Test
	public void oneFingerMovesTwoFingersZoomAndOnlyANewPictureFitsAgain() {
		// A 100 x 100 picture fitted into 200 x 200: scale 2.
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 200, 200);
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// The first touch switches the view from fitting to matrix scaling.
		assertEquals(ScaleType.MATRIX, view.getScaleType());
		touch(MotionEvent.ACTION_MOVE, 70, 80);
		// Fitted at scale 2 with no offset, dragging from (50, 50) to (70, 80) adds (20, 30).
		assertArrayEquals(new float[] { 2, 2, 20, 30 }, matrix(), 0.01f);
		touch(MotionEvent.ACTION_UP, 70, 80);

		// Fingers 100 apart about (100, 50) spread to 200: twice the scale about that point.
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// The pointer index 1 goes into the action's index bits, so this is the second finger
		// going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50);
		touch(MotionEvent.ACTION_MOVE, 0, 50, 200, 50);
		// Midpoint (100, 50) is picture point ((100 - 20) / 2, (50 - 30) / 2) = (40, 10). At scale
		// 4 that gives tx = 100 - 160 = -60 and ty = 50 - 40 = 10.
		assertArrayEquals(new float[] { 4, 4, -60, 10 }, matrix(), 0.01f);

		// The other language's map keeps the zoom; a removed picture's successor is fitted.
		view.changeImageResource(R.drawable.subway);
		assertArrayEquals(new float[] { 4, 4, -60, 10 }, matrix(), 0.01f);
		view.removeImage();
		view.setImageBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
		// 50 x 100 in 200 x 200 fits at min(4, 2) = 2. The 100 px width is centred, so tx = (200 -
		// 100) / 2 = 50.
		assertArrayEquals(new float[] { 2, 2, 50, 0 }, matrix(), 0.01f);
	}
}

package kr.co.garrolia.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture is zoomed with two fingers and moved with one. The picture is shown
 * fitted until the first touch, which takes that fit as the start of its own matrix.
 */
public class PinchImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float startDistance = 0;

	public PinchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void removeImage() {
		// Back to FIT_CENTER, so the next picture is fitted and the next touch reads the new fit.
		setImageDrawable(null);
		setScaleType(ScaleType.FIT_CENTER);
	}

	// The zoom and position stay, so the other language's map shows the same place.
	public void changeImageResource(int resId) {
		setImageResource(resId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// First touch only: take the matrix FIT_CENTER worked out, so switching to MATRIX
			// leaves the picture where it was.
			if(getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(matrix);
			}
			// Each gesture works from this snapshot; a move applies the whole offset or ratio
			// since the gesture began, not a step.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Fingers too close together give no usable ratio.
			if(startDistance > 10f) {
				savedMatrix.set(matrix);
				// The zoom pivots on the point midway between the fingers as they came down.
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				setImageMatrix(matrix);
			} else if(mode == ZOOM) {
				// startDistance is over 10 whenever mode is ZOOM, so this never divides by nearly
				// zero.
				float ratio = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(ratio, ratio, mid.x, mid.y);
				setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; a finger left down does nothing until the next
			// ACTION_DOWN.
			mode = NONE;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}

/*
 * Draws a rounded-rectangle balloon with a triangular pointer on one side, around a horizontal
 * LinearLayout that holds the child views. The constructor passes a Rect of margins to
 * setArrowMargin, which sets those margins as padding. It also picks the side with the largest
 * margin as direction and sets offset to that margin minus the opposite one. onDraw then shrinks
 * the body rectangle by offset on that side, fills and outlines it, and draws the arrow in the
 * freed strip. Subclasses add content through addToContainer.
 */
package com.talralia.overlay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.InfoWindowLayout;

public class WindowView extends FrameLayout {

	private LinearLayout container;

	private int roundColor = Color.DKGRAY;
	private int innerColor = Color.WHITE;

	/**
	 * Side the arrow is drawn on: 0 left, 1 top, 2 right, 3 bottom; any other value draws the full
	 * body with no arrow, since no branch in onDraw matches.
	 */
	public int direction = 0;
	/**
	 * Arrow length in pixels; the body is inset by this much on the arrow side, and the arrow base
	 * spans this width centred on its tip.
	 */
	public int offset = 30;

	public WindowView(Context context, Rect rect, int displayOrientation) {
		super(context);

		// Sets direction, offset and padding before the container is added, so the content is laid
		// out inside the padded area.
		setArrowMargin(rect);

		container = new InfoWindowLayout(context);
		container.setVisibility(LinearLayout.VISIBLE);
		container.setOrientation(LinearLayout.HORIZONTAL);

		// WRAP_CONTENT with no gravity places the container at the top-left of the padded area.
		LayoutParams lp = new LayoutParams(MarginLayoutParams.WRAP_CONTENT,
				MarginLayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.NO_GRAVITY;
		this.addView(container, lp); // add layout to layout
	}

	protected final void addToContainer(View child, ViewGroup.LayoutParams lp) {
		container.addView(child, lp);
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint outlinePaint = new Paint();
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeJoin(Paint.Join.MITER);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setColor(getRoundColor());

		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getInnerColor());
		fillPaint.setStrokeWidth(6);
		outlinePaint.setAntiAlias(true);

		// The 1 px inset on each side keeps the 2 px outline stroke from being clipped at the view
		// edges.
		RectF rect = new RectF();
		rect.left = 1;
		rect.top = 1;
		rect.right = this.getMeasuredWidth() - 2;
		rect.bottom = this.getMeasuredHeight() - 2;

		Path mPathIn = new Path();
		Path mPathArrow = new Path();
		// Example: measured height 100 and offset 30 give rect.bottom 68 and rect.height() 67, so
		// the arrow runs from y 68 down to its tip at y 97.
		if (direction == 3) // bottom
		{
			rect.bottom -= offset;

			mPathArrow.moveTo(rect.centerX() - offset / 2, rect.height() + 1);
			mPathArrow.lineTo(rect.centerX(), rect.height() + offset);
			mPathArrow.lineTo(rect.centerX() + offset / 2, rect.height() + 1);

			// The fill triangle starts 2 px above the outline's base, so it paints over the body's
			// outline where the arrow joins it.
			mPathIn.moveTo(rect.centerX() - offset / 2, rect.height() - 1);
			mPathIn.lineTo(rect.centerX(), rect.height() + offset);
			mPathIn.lineTo(rect.centerX() + offset / 2, rect.height() - 1);
		}
		else if (direction == 1) // top
		{
			rect.top += offset;

			mPathArrow.moveTo(rect.centerX() - offset / 2, rect.top);
			mPathArrow.lineTo(rect.centerX(), rect.top - offset);
			mPathArrow.lineTo(rect.centerX() + offset / 2, rect.top);

			mPathIn.moveTo(rect.centerX() - offset / 2, rect.top + 1);
			mPathIn.lineTo(rect.centerX(), rect.top - offset);
			mPathIn.lineTo(rect.centerX() + offset / 2, rect.top + 1);
		}
		else if (direction == 0) // left
		{
			rect.left += offset;

			// Uses rect.height() / 2 rather than centerY(), so the tip sits near the vertical
			// middle of the body.
			mPathArrow.moveTo(rect.left, rect.height() / 2 - offset / 2);
			mPathArrow.lineTo(1, rect.height() / 2);
			mPathArrow.lineTo(rect.left, rect.height() / 2 + offset / 2);

			mPathIn.moveTo(rect.left + 1, rect.height() / 2 - offset / 2);
			mPathIn.lineTo(1, rect.height() / 2);
			mPathIn.lineTo(rect.left + 1, rect.height() / 2 + offset / 2);
		}
		else if (direction == 2) // right
		{
			rect.right -= offset;

			mPathArrow.moveTo(rect.right, rect.height() / 2 - offset / 2);
			mPathArrow.lineTo(rect.right + offset - 1, rect.height() / 2);
			mPathArrow.lineTo(rect.right, rect.height() / 2 + offset / 2);

			mPathIn.moveTo(rect.right - 1, rect.height() / 2 - offset / 2);
			mPathIn.lineTo(rect.right + offset - 1, rect.height() / 2);
			mPathIn.lineTo(rect.right - 1, rect.height() / 2 + offset / 2);
		}

		// Order matters: fill the body, stroke its border, cover that border under the arrow base
		// with the filled triangle, then stroke the open arrow sides last.
		canvas.drawRoundRect(rect, 10, 10, fillPaint);
		canvas.drawRoundRect(rect, 10, 10, outlinePaint);

		canvas.drawPath(mPathIn, fillPaint);
		canvas.drawPath(mPathArrow, outlinePaint);

		RectF rect2 = new RectF();
		rect2.left = this.getPaddingLeft();
		rect2.top = this.getPaddingTop();
		rect2.right = this.getMeasuredWidth() - this.getPaddingRight();
		rect2.bottom = this.getMeasuredHeight() - this.getPaddingBottom();
	}

	public int getInnerColor() {
		return innerColor;
	}

	public void setInnerColor(int innerColor) {
		this.innerColor = innerColor;
	}

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	/**
	 * Example: margins left 40, top 0, right 10, bottom 0 give direction 0 and offset 30. The
	 * strict comparison keeps the lower index on ties, so equal margins give direction 0 and
	 * offset 0.
	 */
	public void setArrowMargin(Rect rect) {
		// direction 0-left, 1-top, 2-right, 3-bottom
		int margins[] = new int[4];
		margins[0] = rect.left;
		margins[1] = rect.top;
		margins[2] = rect.right;
		margins[3] = rect.bottom;

		// Starting at Integer.MIN_VALUE makes the first margin win even when every margin is
		// negative.
		int maximum = Integer.MIN_VALUE;
		int max_index = 0;

		for (int i = 0; i < margins.length; i++) {
			if (maximum < margins[i]) {
				maximum = margins[i];
				max_index = i;
			}
		}

		direction = max_index;

		if (max_index == 0) // left
		{
			offset = margins[max_index] - margins[2];
		}
		else if (max_index == 1) // top
		{
			offset = margins[max_index] - margins[3];
		}
		else if (max_index == 2) // right
		{
			offset = margins[max_index] - margins[0];
		}
		else if (max_index == 3) // bottom
		{
			offset = margins[max_index] - margins[1];
		}

		setPadding(rect.left, rect.top, rect.right, rect.bottom);
	}

}

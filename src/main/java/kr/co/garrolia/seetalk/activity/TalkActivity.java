/*
 * Builds a screen split into an upper white view area and a lower purple talk panel, which holds a
 * Korean and a Chinese text line, plus an optional draggable pin inside the view area. onCreate
 * runs makeLayout, which builds the root view, then the talk panel, then the view area; subclasses
 * can override these protected steps. makePin creates the pin once, on demand. It must come after
 * makeView because it is added to viewLayout and placed from rectView. makeTalkText fills the two
 * text lines and toggles the empty-talk placeholder.
 */
package kr.co.garrolia.seetalk.activity;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.ko.R;

public class TalkActivity extends CommonActivity
{
	public static final int	RESULT_ALBUM	= 1;
	public static final int RESULT_CAMERA	= 2;
	public static final int RESULT_GOOGLEMAP	= 3;
	public static final int RESULT_SEOULMAP	= 4;
	public static final int RESULT_SUBWAY	= 5;
	public static final int RESULT_WEB	= 6;
	public static final int RESULT_TALK	= 10;

	protected RelativeLayout talkLayout;
	protected RelativeLayout viewLayout;
	
	protected TextView textKo;
	protected TextView textCh;
	
	protected TextView textEmpty1;
	protected TextView textEmpty2;
	
	/**
	 * Pixel bounds of the view area within the root view, set by makeView and used by makePin to
	 * work out the pin's default position.
	 */
	protected Rect rectView;
	
	protected Button btnPin;
	
	/**
	 * Default pin position in pixels, relative to viewLayout, set only when the pin is first
	 * created.
	 */
	protected PointF pinPos = new PointF();
	/**
	 * Touch point within the pin, recorded on ACTION_DOWN and used as the reference for each move
	 * delta.
	 */
	private PointF startPos = new PointF();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		makeLayout();
	}

	
	protected void makeLayout()
	{
		makeRootView();
		// makeTalk runs before makeView, so the view area is added to rootView after the talk
		// panel.
		makeTalk();
		makeView();
	}
	
	
	private void makeView()
	{
		String strInnerClr = "#ffffff";
		String strOuterClr = "#aaaaaa";
		int nGravity = Gravity.TOP | Gravity.LEFT;
		viewLayout = ControlUtil.createLayer("viewLayout", this, rootView, 10, 114, 620, 640, nGravity, strInnerClr, strOuterClr, 1);
		
		// The margins and size given to createLayer are replaced here. The area spans the full
		// width minus a scaled 10 on each side. Vertically it runs from a scaled 114 down to a
		// scaled 382 above the bottom of the 1136 height, and 1136 - 382 = 754 is 10 above the
		// talk panel's top at 764.
		rectView = new Rect();
		rectView.left = ControlUtil.convertScale(10);
		rectView.top = ControlUtil.convertScale(114);
		rectView.right = ControlUtil.convertWidth(640) - ControlUtil.convertScale(10);
		rectView.bottom = ControlUtil.convertHeight(1136) - ControlUtil.convertScale(382);
		
		LayoutParams params = new LayoutParams(rectView.width(), rectView.height());
		params.leftMargin = rectView.left;
		params.topMargin = rectView.top;
		viewLayout.setLayoutParams(params);
		
		// Placeholder text centred in the empty view area; nothing in this class hides it.
		textEmpty1 = ControlUtil.createTextView("", this, viewLayout, getString(R.string.newpage_empty_view), Gravity.CENTER, 30, Color.parseColor("#aaaaaa"), 40, 40, 540, 560, Gravity.TOP | Gravity.LEFT);
		ControlUtil.setTypeface(textEmpty1, application.typefaceCh);
	}
	
	
	/**
	 * Ensures the pin exists, then moves it to (x, y) in pixels relative to viewLayout and shows
	 * the pin image; pinPos keeps its earlier value.
	 */
	public void makePin(int x, int y)
	{
		makePin();
		LayoutParams params = (LayoutParams) btnPin.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		btnPin.setLayoutParams(params);
		btnPin.setBackgroundResource(R.drawable.img_pin);
	}
	
	
	public void makePin()
	{
		// Creates the pin only once; later calls only raise it above viewLayout's other children.
		if (btnPin == null)
		{
			btnPin = ControlUtil.createButton("btnPin", this, viewLayout, 0, 0, 80, 100, R.drawable.btn_pin, R.drawable.img_pin, Gravity.BOTTOM | Gravity.RIGHT);
			btnPin.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
					case MotionEvent.ACTION_DOWN:
					{
						// getX and getY are relative to the pin, so the finger's grab point stays
						// fixed while the pin follows it.
						startPos.set(event.getX(), event.getY());
						btnPin.setBackgroundResource(R.drawable.img_pin);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						// drag the pin, keeping it inside the view area
						LayoutParams params = (LayoutParams) btnPin.getLayoutParams();
						// Shifts each margin by how far the finger has moved from the grab point;
						// for example, margin 100, grab x 40 and touch x 55 give 115.
						params.leftMargin = (int) (params.leftMargin + (event.getX() - startPos.x));
						params.topMargin = (int) (params.topMargin + (event.getY() - startPos.y));
						if (params.leftMargin < 0)
							params.leftMargin = 0;
						if (params.topMargin < 0)
							params.topMargin = 0;
						
						// Clamps on the right and bottom so the whole pin stays inside viewLayout;
						// this uses the laid-out widths and heights, so both views must already be
						// measured.
						if (params.leftMargin > viewLayout.getWidth() - btnPin.getWidth())
							params.leftMargin = viewLayout.getWidth() - btnPin.getWidth();
						if (params.topMargin > viewLayout.getHeight() - btnPin.getHeight())
							params.topMargin = viewLayout.getHeight() - btnPin.getHeight();
						btnPin.setLayoutParams(params);
						break;
					}
					default:
						break;
					}
					// Returning false leaves the event to the Button's own touch handling, so
					// pressed and click behaviour still apply.
					return false;
				}
			});
			
			LayoutParams params = (LayoutParams) btnPin.getLayoutParams();
			// The default position is the bottom-right corner of the view area, inset by a scaled
			// 10; for example, an area 600 wide, a pin 80 wide and an inset of 10 give a left
			// margin of 510.
			params.leftMargin = rectView.width() - params.width - ControlUtil.convertScale(10);
			params.topMargin = rectView.height() - params.height - ControlUtil.convertScale(10);
			pinPos.set(params.leftMargin, params.topMargin);
		}
		// Raised on every call so the pin stays above any views added to viewLayout after it.
		btnPin.bringToFront();
	}
	
	
	protected void makeTalk()
	{
		String strInnerClr = "#664685";
		String strOuterClr = "#664685";
		int nGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The panel starts at 764 and is 372 high, so it fills the rest of the 1136-high layout
		// below the view area.
		talkLayout = ControlUtil.createLayer("text", this, rootView, 0, 764, 640, 372, nGravity, strInnerClr, strOuterClr, 0);
		
		ControlUtil.createImageView("", this, talkLayout, 19, 19, 602, 210, R.drawable.bg_inputbox_talk, Gravity.TOP | Gravity.LEFT);
		
		// The Korean line sits in the upper half of the input box and the Chinese line below it at
		// 130; each is fixed at two lines.
		textKo = ControlUtil.createTextView("", this, talkLayout, "", Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, Color.parseColor("#454545"), 120, 40, 460, 80, Gravity.TOP | Gravity.LEFT, application.typefaceKor);
		textKo.setLines(2);
		textKo.setLineSpacing(ControlUtil.convertHeight(5), 1.0f);
		
		// The placeholder covers the same area as the input box image and overlaps both text
		// lines; makeTalkText shows or hides it.
		textEmpty2 = ControlUtil.createTextView("", this, talkLayout, getString(R.string.newpage_empty_talk), Gravity.CENTER, 30, Color.parseColor("#aaaaaa"), 120, 19, 460, 210, Gravity.TOP | Gravity.LEFT);
		ControlUtil.setTypeface(textEmpty2, application.typefaceCh);
		
		textCh = ControlUtil.createTextView("", this, talkLayout, "", Gravity.LEFT | Gravity.CENTER_VERTICAL, 24, Color.parseColor("#454545"), 120, 130, 460, 80, Gravity.TOP | Gravity.LEFT, application.typefaceCh);
		textCh.setLines(2);
		textCh.setLineSpacing(ControlUtil.convertHeight(5), 1.0f);
	}
	
	
	protected void makeTalkText(String ko, String ch)
	{
		if (textEmpty2 != null)
		{
			// The placeholder shows only when both texts are empty; a null argument throws here.
			if (ko.length() == 0 && ch.length() == 0)
				textEmpty2.setVisibility(View.VISIBLE);
			else
				textEmpty2.setVisibility(View.INVISIBLE);
		}
		
		textKo.setText(ko);
		ControlUtil.setTypeface(textKo, application.typefaceKor);
		textCh.setText(ch);
		ControlUtil.setTypeface(textCh, application.typefaceCh);
	}
}

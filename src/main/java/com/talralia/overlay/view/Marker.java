package com.talralia.overlay.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.event.OverlayClickEventListener;
import com.talralia.event.OverlayTouchEventListener;
import com.talralia.overlay.geo.Coordinate;
import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

/**
 * 이 Overlay는 맵 위에 Geo Coord를 가리킬 때 사용하는 아이콘을 표시합니다.
 * Geo Coord는 지도 좌표로 X축, Y축 정보와 각 좌표가 가리키는 Unit을 가지고 있습니다.
 * 지도 좌표를 이용해 화면 좌표를 계산해 지도 위에 표시하며,
 * 입력 bitmap과 함께 text를 표시할 수 있습니다.
 * View 객체를 생성하여 MapView에 추가합니다.
 */
public class Marker extends OverlayView {

	private Bitmap bitmap;

	/**
	 * 아이템을 표시할 때 사용하는 텍스트
	 */
	private String text;
	/**
	 * 아이템 텍스트 가로 위치
	 */
	private int textOffsetX;
	/**
	 * 아이템 텍스트 세로 위치
	 */
	private int textOffsetY;
	/**
	 * 아이템 텍스트 컬러
	 */
	private int textColor;
	/**
	 * 아이템 텍스트 크기
	 */
	private int textSize;
	/**
	 * 아이템 텍스트 배경 컬러 
	 */
	private int textBackgroundColor;
	/**
	 * 텍스트가 보여지는지 여부
	 */
	private boolean textVisible;
	/**
	 * 텍스트 뷰 객체
	 */
	private TextView textView;

	/**
	 * Kept separately so the text view gets listeners on its first draw, as the base class fields
	 * do for the image.
	 */
	private OverlayClickEventListener overlayClickListener;
	
	private OverlayTouchEventListener overlayTouchListener;

	/**
	 * 아이템의 투명도
	 */
	private int symbolAlpha;

	/**
	 * 
	 * 생성자
	 * 
	 * @param coord
	 *            이 아이템이 보여질 맵 좌표
	 * @param text
	 *            이 아이템을 표시할 때 사용되는 텍스트
	 * @param bitmap
	 *            아이템을 표시할 비트맵; 비트맵 크기의 절반이 오프셋으로 설정됩니다.
	 */
	public Marker(Coordinate coord, String text, Bitmap bitmap) {

		// 255 is fully opaque; it is applied to the image view when that view is created.
		symbolAlpha = 255;

		textOffsetX = 0;
		textOffsetY = 0;
		textColor = Color.DKGRAY;
		textSize = 24;
		textBackgroundColor = Color.TRANSPARENT;
		textVisible = true;

		setCoord(coord);

		this.text = text;

		// With a bitmap, the offset is half its size; draw subtracts half the size as well, so the
		// image ends up shifted by its full width and height. With a null bitmap only the text
		// shows.
		if (bitmap != null) {
			// 비트맵이 있는 경우에만 오프셋을 적용함
			setOffset(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			this.bitmap = bitmap;
		}

	}

	/**
	 * item의 텍스트에 offset을 적용합니다.
	 * 
	 * @param x
	 *            textOffsetX
	 * @param y
	 *            textOffsetY
	 */
	public void setTextOffset(int x, int y) {
		setTextOffsetX(x);
		setTextOffsetY(y);
	}

	@Override
	public void draw(MNTMap mapView, Canvas canvas) {
		if (mapView.isInitDraw()) {

			super.draw(mapView, canvas);

			if (textView == null) {

				if (textView != null) {
					textView = null;
				}

				textView = new TextView(mapView.getContext());
				textView.setText(text);
				textView.setTextColor(getTextColor());
				textView.setTextSize(getTextSize());
				textView.setBackgroundColor(getTextBackgroundColor());

				// 터치 이벤트 추가
				if (overlayTouchListener != null) {
					textView.setOnTouchListener(this);
				}

				// 클릭 이벤트 추가
				if (overlayClickListener != null) {
					textView.setOnClickListener(this);
				}

				mapView.addView(textView);

			}

			if (view == null) {

				if (view != null) {
					view = null;
				}

				ImageView imageView = new ImageView(mapView.getContext());
				imageView.setImageBitmap(bitmap);
				view = imageView;

				// Applies any alpha set before the view existed.
				setSymbolAlpha(symbolAlpha);

				// 터치 이벤트 추가
				if (touchListener != null) {
					view.setOnTouchListener(this);
				}

				// 클릭 이벤트 추가
				if (clickListener != null) {
					view.setOnClickListener(this);
				}

				mapView.addView(view);

			}

			if (getVisible()) {
				view.setVisibility(View.VISIBLE);

				ScreenCoordUtil scu = mapView.getScreenCoordUtil();

				int width = bitmap != null ? bitmap.getWidth() : 0;
				int height = bitmap != null ? bitmap.getHeight() : 0;

				// For a 40x40 bitmap at screen (100, 100) with the constructor offset of (20, 20),
				// x = 100 - 20 + 20 = 100.
				int x = (int) scu.getMapXToScrX(getCoord().getX()) - width / 2
						+ getOffsetX();
				int y = (int) scu.getMapYToScrY(getCoord().getY()) - height / 2
						+ getOffsetY();

				view.layout(x, y, x + width, y + height);
				this.getViewArea().set(x, y, x + width, y + height);

			} else {
				view.setVisibility(View.INVISIBLE);

				this.getViewArea().set(-1, -1, -1, -1);
			}

			// The label is centered on the coordinate plus the text offset, independent of the
			// image's offset and visibility.
			if (isTextVisible()) {
				textView.setVisibility(View.VISIBLE);
				// 크기 제한 없이(UNSPECIFIED) 측정
				textView.measure(0, 0);

				ScreenCoordUtil scu = mapView.getScreenCoordUtil();

				int x = (int) scu.getMapXToScrX(getCoord().getX())
						- textView.getMeasuredWidth() / 2 + getTextOffsetX();
				int y = (int) scu.getMapYToScrY(getCoord().getY())
						- textView.getMeasuredHeight() / 2 + getTextOffsetY();

				textView.layout(x, y, x + textView.getMeasuredWidth(), y
						+ textView.getMeasuredHeight());
			} else {
				textView.setVisibility(View.INVISIBLE);
			}

			// A child is drawn after this marker, so it reads this marker's area from this frame.
			if (getChildViewItem()!= null) {
				getChildViewItem().draw(mapView, canvas);
			}

		}
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
	}

	public int getTextBackgroundColor() {
		return textBackgroundColor;
	}

	public void setTextBackgroundColor(int textBackgroundColor) {
		this.textBackgroundColor = textBackgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextOffsetX() {
		return textOffsetX;
	}

	public void setTextOffsetX(int textOffsetX) {
		this.textOffsetX = textOffsetX;
	}

	public int getTextOffsetY() {
		return textOffsetY;
	}

	public void setTextOffsetY(int textOffsetY) {
		this.textOffsetY = textOffsetY;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public void setOverlayTouchEventListener(
			OverlayTouchEventListener overlayTouchListener) {
		super.setOverlayTouchEventListener(overlayTouchListener);
		if (textView != null) {
			textView.setOnTouchListener(overlayTouchListener != null ? this : null);
		}
		
		this.overlayTouchListener = overlayTouchListener;
	}

	@Override
	public void setOverlayClickEventListener(
			OverlayClickEventListener overlayClickListener) {
		super.setOverlayClickEventListener(overlayClickListener);
		if (textView != null) {
			textView.setOnClickListener(overlayClickListener != null ? this : null);
		}
		
		this.overlayClickListener = overlayClickListener;
	}

	/**
	 * Removes the label here; the base method removes only the main view and the child's view.
	 */
	@Override
	public void finallize() {

		try {
			// Routed through the base method so the image and child views are removed too.
			super.finallize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (mapView != null) {
			if (textView != null) {
				mapView.removeView(textView);
			}
		}

	}

	public int getSymbolAlpha() {
		return symbolAlpha;
	}

	/**
	 * Stored value is reapplied on the first draw if no image view exists yet.
	 */
	public void setSymbolAlpha(int symbolAlpha) {
		this.symbolAlpha = symbolAlpha;
		if (view != null) {
			((ImageView) view).setAlpha(this.symbolAlpha);
		}

	}

}

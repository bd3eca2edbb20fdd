package com.talralia.overlay.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.talralia.overlay.geo.Coordinate;
import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

/**
 * 이 Overlay는 정보창을 나타낼 때 사용됩니다.
 * 정보창이 보여 질 정보를 View 객체에 입력하면, 해당 View 객체를 맵에 나타냅니다.
 * 정보창 상단에 화살촉이 오게 되며 하단에 위치한 지리 좌표를 가리킵니다.
 * 화살촉의 좌표와 정가운대 위치한 View를 생성자에 입력하면 됩니다.
 */
public class InfoWindow extends OverlayView {

	/**
	 * Window의 테두리 라인 색
	 */
	private int backGroundLineColor;

	/**
	 * Window의 내부 배경 색
	 */
	private int backGroundColor;

	/**
	 * 화살촉이 표시될 Window 방향<br>
	 * 0 : 좌<br>
	 * 1 : 상<br>
	 * 2 : 우<br>
	 * 3 : 하
	 */
	private int arrowSide = 0;

	/**
	 * 화살촉 크기; 값이 가장 큰 방향에 화살촉이 형성됩니다.<br>
	 * left : 좌측 크기<br>
	 * right : 우측 크기<br>
	 * top : 상단 크기<br>
	 * bottom : 하단 크기<br>
	 */
	private Rect arrowMargin = null;

	/**
	 * Window안에 들어갈 컨텐츠 뷰
	 */
	private View contentView;
	
	/**
	 * Window안에 들어갈 컨텐츠 뷰의 레이아웃 속성
	 */
	private ViewGroup.LayoutParams layoutParams;


	public View getView() {
		return view;
	}

	/**
	 * 
	 * @param arrowMargin
	 *            화살촉 크기; null이면 기본값(하단 화살촉)을 사용<br>
	 *            left : 좌측 크기<br>
	 *            right : 우측 크기<br>
	 *            top : 상단 크기<br>
	 *            bottom : 하단 크기<br>
	 * @param view
	 *            Window 안에 들어갈 View
	 * @param layoutParams 
	 * 			  Window 안에 들어갈 컨텐츠 뷰의 레이아웃 속성
	 */
	public InfoWindow(Rect arrowMargin, View view, ViewGroup.LayoutParams layoutParams) {
		if (arrowMargin != null) {
			setArrowMargin(arrowMargin);
		} else {
			// Default margin (5, 5, 5, 30) makes bottom the largest side, so arrowSide becomes 3
			// and the window sits above its anchor point.
			setArrowMargin(new Rect(5, 5, 5, 30));
		}
		// Runs after the margin is set; the color setters only store values here because no view
		// has been created yet.
		applyDefaultStyle();

		this.contentView = view;
		this.layoutParams = layoutParams;

	}

	/**
	 * 
	 * @param coord
	 *            지도 좌표
	 * @param arrowMargin
	 *            화살촉 크기; null이면 기본값(하단 화살촉)을 사용<br>
	 *            left : 좌측 크기<br>
	 *            right : 우측 크기<br>
	 *            top : 상단 크기<br>
	 *            bottom : 하단 크기<br>
	 * @param view
	 *            Window 안에 들어갈 View
	 * @param layoutParams 
	 * 			  Window 안에 들어갈 컨텐츠 뷰의 레이아웃 속성
	 */
	public InfoWindow(Coordinate coord, Rect arrowMargin, View view,
			ViewGroup.LayoutParams layoutParams) {
		// Coordinate is required when this window is not attached to a parent item; draw returns
		// without laying out if it is null.
		setCoord(coord);

		if (arrowMargin != null) {
			setArrowMargin(arrowMargin);
		} else {
			setArrowMargin(new Rect(5, 5, 5, 30));
		}
		applyDefaultStyle();

		this.contentView = view;
		this.layoutParams = layoutParams;

	}

	private void applyDefaultStyle() {
		setBackGroundLineColor(Color.DKGRAY);
		setBackGroundColor(Color.WHITE);
	}

	@Override
	public void draw(MNTMap mapView, Canvas canvas) {
		// Nothing is created or positioned until the map reports its initial draw has happened.
		if (mapView.isInitDraw()) {

			super.draw(mapView, canvas);

			// The window view is built once, on the first qualifying draw; later draws only
			// re-measure and re-position it.
			if (view == null) {

				if (view != null) {
					view = null;
				}

				// The arrow margin is read here and handed on by setArrowMargin once the view is
				// built.
				WindowView windowView = new WindowView(mapView.getContext(), getArrowMargin(), 0);
				// A transparent background leaves only the shape drawn by WindowView.
				windowView.setBackgroundColor(Color.TRANSPARENT);
				windowView.setRoundColor(getBackGroundLineColor());
				windowView.setInnerColor(getBackGroundColor());
				windowView.addToContainer(contentView, layoutParams);
				mapView.addView(windowView);
				view = windowView;

				// 터치 이벤트 추가
				if (touchListener != null) {
					view.setOnTouchListener(this);
				}

				// 클릭 이벤트 추가
				if (clickListener != null) {
					view.setOnClickListener(this);
				}

			}

			if (getVisible()) {
				view.setVisibility(View.VISIBLE);

				ScreenCoordUtil scu = mapView.getScreenCoordUtil();

				// 크기 제한 없이(UNSPECIFIED) 측정
				view.measure(0, 0);
				int viewWidth = view.getMeasuredWidth();
				int viewHeight = view.getMeasuredHeight();

				int anchorX = 0;
				int anchorY = 0;
				// When attached to a parent item, the anchor comes from the parent's last laid-out
				// area, so the parent must be drawn first in the same pass.
				if (getChildViewItemLocation() != OverlayView.ATTACH_PARRENT) {
					// 부모뷰에 붙도록 설정한 경우
					RectF area = getParentViewItem().getViewArea();
					int location = getChildViewItemLocation();
					getView();

					if (location == ATTACH_LEFT) {

						anchorX = (int) area.left;
						anchorY = (int) ((area.top + area.bottom) / 2);

						// Attached on the parent's left, the arrow points right toward the parent;
						// each branch picks the side facing the parent.
						arrowSide = ATTACH_RIGHT;

					} else if (location == ATTACH_TOP) {

						anchorX = (int) ((area.left + area.right) / 2);
						anchorY = (int) area.top;

						arrowSide = ATTACH_BOTTOM;

					} else if (location == ATTACH_RIGHT) {

						anchorX = (int) (area.right);
						anchorY = (int) ((area.top + area.bottom) / 2);

						arrowSide = ATTACH_LEFT;

					} else if (location == ATTACH_BOTTOM) {

						anchorX = (int) ((area.left + area.right) / 2);
						anchorY = (int) area.bottom;

						arrowSide = ATTACH_TOP;

					}
				} else {
					// 지리좌표에 붙도록 설정한 경우

					if (getCoord() == null) {
						// Leaves the view at its previous layout when no coordinate is set.
						return;
					}

					anchorX = (int) scu.getMapXToScrX(getCoord().getX());
					anchorY = (int) scu.getMapYToScrY(getCoord().getY());

				}

				int x = 0;
				int y = 0;
				// Bottom arrow: the window is centered horizontally above the anchor.
				// With an anchor at (200, 300) and a 100x40 view, x = 150 and y = 260, before
				// offsets.
				if (arrowSide == ATTACH_BOTTOM) {
					// 상단에 위치해 있을 때는 아래를 기준으로 메져함
					x = anchorX - viewWidth / 2 + getOffsetX();
					y = anchorY - viewHeight + getOffsetY();
				} else if (arrowSide == ATTACH_TOP) {
					// 하단에 위치해 있을 때는 위를 기준으로 메져함
					x = anchorX - viewWidth / 2 + getOffsetX();
					y = anchorY + getOffsetY();
				} else if (arrowSide == ATTACH_RIGHT) {
					// 좌측에 위치해 있을 때는 우측을 기준으로 메져함
					x = anchorX - viewWidth + getOffsetX();
					y = anchorY - viewHeight / 2 + getOffsetY();

				} else {
					// 우측에 위치해 있을 때는 좌측을 기준으로 메져함
					x = anchorX + getOffsetX();
					y = anchorY - viewHeight / 2 + getOffsetY();
				}

				view.layout(x, y, x + viewWidth, y + viewHeight);
				// The area recorded here is what a child item attached to this one uses as its
				// anchor.
				this.getViewArea().set(x, y, x + viewWidth, y + viewHeight);
			} else {
				view.setVisibility(View.INVISIBLE);

				// (-1, -1, -1, -1) marks the window as hidden, so an attached child anchors to
				// that point.
				this.getViewArea().set(-1, -1, -1, -1);
			}
		}
	}

	public int getBackGroundLineColor() {
		return backGroundLineColor;
	}

	public void setBackGroundLineColor(int backGroundLineColor) {
		this.backGroundLineColor = backGroundLineColor;
		if (view != null) {
			((WindowView) view).setRoundColor(backGroundLineColor);
		}
	}

	public int getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(int backGroundColor) {
		this.backGroundColor = backGroundColor;
		if (view != null) {
			((WindowView) view).setInnerColor(backGroundColor);
		}
	}

	public Rect getArrowMargin() {
		return arrowMargin;
	}

	/**
	 * A null margin throws here; callers in this class replace null with a default first.
	 */
	public void setArrowMargin(Rect arrowMargin) {
		this.arrowMargin = arrowMargin;

		int[] margins = { arrowMargin.left, arrowMargin.top, arrowMargin.right,
				arrowMargin.bottom };

		// Order is left, top, right, bottom, giving indices 0 to 3 that match the ATTACH
		// constants. On ties the first maximum wins: (5, 30, 30, 5) picks top.
		int max = Integer.MIN_VALUE;
		int side = 0;
		for (int i = 0; i < margins.length; i++) {
			if (max < margins[i]) {
				max = margins[i];
				side = i;
			}
		}

		arrowSide = side;
		if (view != null) {
			((WindowView) view).setArrowMargin(arrowMargin);
		}

	}

	@Override
	protected final void setChildViewItemLocation(int childViewItemLocation) {
		super.setChildViewItemLocation(childViewItemLocation);

		// Each attach location puts the 30-pixel arrow on the side facing the parent, e.g.
		// ATTACH_LEFT makes right the longest side.
		if (this.childViewItemLocation == OverlayView.ATTACH_LEFT) {
			setArrowMargin(new Rect(5, 5, 30, 5));
		} else if (this.childViewItemLocation == OverlayView.ATTACH_TOP) {
			setArrowMargin(new Rect(5, 5, 5, 30));
		} else if (this.childViewItemLocation == OverlayView.ATTACH_RIGHT) {
			setArrowMargin(new Rect(30, 5, 5, 5));
		} else if (this.childViewItemLocation == OverlayView.ATTACH_BOTTOM) {
			setArrowMargin(new Rect(5, 30, 5, 5));
		}

	}

}

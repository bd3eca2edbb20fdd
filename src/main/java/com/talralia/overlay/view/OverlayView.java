package com.talralia.overlay.view;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.talralia.event.OverlayClickEventListener;
import com.talralia.event.OverlayTouchEventListener;
import com.talralia.overlay.Overlay;
import com.talralia.overlay.geo.Coordinate;
import com.talralia.view.MNTMap;

/**
 * 지도에 추가하고자 하는 View 객체를 사용하는 Overlay들의 부모 클래스 이다.
 */
public abstract class OverlayView implements View.OnClickListener, View.OnTouchListener, Overlay {

	/**
	 * 부모 view의 좌측에 붙도록 설정
	 */
	public static final int ATTACH_LEFT = 0;
	/**
	 * 부모 view의 상단에 붙도록 설정
	 */
	public static final int ATTACH_TOP = 1;
	/**
	 * 부모 view의 우측에 붙도록 설정
	 */
	public static final int ATTACH_RIGHT = 2;
	/**
	 * 부모 view의 하단에 붙도록 설정
	 */
	public static final int ATTACH_BOTTOM = 3;
	/**
	 * 부모 view를 두지 않고 지리좌표에 붙도록 설정
	 */
	public static final int ATTACH_PARRENT = 4;

	/**
	 * 실제 화면에 나타나게 될 View; Overlay 종류에 따라 각자의 해당하는 View를 가짐
	 */
	View view;
	/**
	 * Base Map 객체; 처음 draw 될 때 초기화
	 */
	MNTMap mapView;

	/**
	 * 터치 이벤트 리스너
	 */
	OverlayTouchEventListener touchListener;

	/**
	 * 클릭 이벤트 리스너
	 */
	OverlayClickEventListener clickListener;

	/**
	 * 그려지는 순서
	 */
	private int drawOrder;

	/**
	 * Overlay View가 보여질 지도 좌표
	 */
	private Coordinate coord;

	/**
	 * Overlay View의 가로 offset
	 */
	private int offsetX;

	/**
	 * Overlay View의 세로 offset
	 */
	private int offsetY;

	/**
	 * Overlay View에 부착될 부모 View
	 */
	private OverlayView parentViewItem;

	/**
	 * Overlay View에 부착된 자식 View
	 */
	private OverlayView childViewItem;

	/**
	 * Overlay View가 보여질지의 여부
	 */
	private boolean visible = true;

	/**
	 * 부모 뷰에 붙을 때 설정된 위치
	 */
	protected int childViewItemLocation = OverlayView.ATTACH_PARRENT;

	/**
	 * View의 크기
	 */
	private RectF viewArea;

	/**
	 * viewArea is created once and updated in place by draw, so callers holding it see later
	 * layouts.
	 */
	public OverlayView() {
		viewArea = new RectF();
	}

	/**
	 * view visible을 설정합니다.
	 * 
	 * @param visible
	 *            visible 여부
	 */
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * view visible을 반환합니다.
	 * 
	 * @return visible 여부
	 */
	@Override
	public boolean getVisible() {
		return visible;
	}

	/**
	 * view의 좌표
	 * 
	 * @return view의 좌표
	 */
	public Coordinate getCoord() {
		return coord;
	}

	/**
	 * view의 좌표 설정
	 * 
	 * @param coord
	 *            view의 좌표
	 */
	public void setCoord(Coordinate coord) {
		this.coord = coord;
	}

	/**
	 * view의 가로 offset
	 * 
	 * @return view의 가로 offset
	 */
	public int getOffsetX() {
		return offsetX;
	}

	/**
	 * view의 offset; offsetX, offsetY 설정
	 * 
	 * @param offsetX
	 *            view의 가로 offset
	 * @param offsetY
	 *            view의 세로 offset
	 */
	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * view의 세로 offset
	 * 
	 * @return view의 세로 offset
	 */
	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * draw order;
	 */
	@Override
	public int getDrawOrder() {
		return drawOrder;
	}

	/**
	 * draw order 설정
	 * 
	 * @param drawOrder
	 *            draw order
	 */
	@Override
	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
	}

	/**
	 * 부모 뷰에 붙은 자식 뷰를 반환합니다.
	 * 
	 * @return child view
	 */
	public OverlayView getChildViewItem() {
		return childViewItem;
	}

	/**
	 * 자식 뷰를 설정(붙입니다.)
	 * 
	 * @param childViewItem
	 *            child view
	 * @param location
	 *            child view가 부모 뷰에 붙는 위치
	 */
	public void setChildViewItem(OverlayView childViewItem, int location) {
		// Attaching also sets the child's location, which in InfoWindow and Tooltip resets the
		// arrow margin. A null child throws here.
		this.childViewItem = childViewItem;
		this.childViewItem.parentViewItem = this;
		this.childViewItem.setChildViewItemLocation(location);
	}

	public void setOverlayTouchEventListener(OverlayTouchEventListener listener) {

		// onTouch and onClick dereference the listener, so the view is registered only while one
		// is set.
		if (view != null) {
			view.setOnTouchListener(listener != null ? this : null);
		}

		this.touchListener = listener;
	}

	public void setOverlayClickEventListener(OverlayClickEventListener listener) {

		if (view != null) {
			view.setOnClickListener(listener != null ? this : null);
		}

		this.clickListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchListener.onOverlayTouchEvent(event, this);
		// Returning false leaves the event unconsumed, so click handling on the same view still
		// runs.
		return false;
	}

	@Override
	public void onClick(View view) {
		clickListener.onOverlayClickEvent(this);
	}

	/**
	 * 부모 view를 반환합니다.
	 * 
	 * @return parentViewItem 부모 view
	 */
	public OverlayView getParentViewItem() {
		return parentViewItem;
	}

	@Override
	public void finallize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// mapView is set only on the first draw, so an overlay never drawn removes nothing.
		if (mapView != null) {
			mapView.removeView(view);

			// 자식 뷰가 있다면 자식 뷰도 삭제
			if (getChildViewItem() != null) {
				mapView.removeView(getChildViewItem().view);
			}
		}
	}

	/**
	 * 부모 윈도의 draw()함수를 호출 시 이 메소드가 불려짐<br>
	 * override시 super.draw(mapView, canvas)을 호출해야 함
	 */
	@Override
	public void draw(MNTMap mapView, Canvas canvas) {
		// 초기 그리기 시에만 실행
		if (this.mapView == null) {
			this.mapView = mapView;
		}
	}

	public int getChildViewItemLocation() {
		return childViewItemLocation;
	}

	protected void setChildViewItemLocation(int childViewItemLocation) {
		this.childViewItemLocation = childViewItemLocation;
	}

	public RectF getViewArea() {
		return viewArea;
	}

}

package com.talralia.overlay.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.overlay.geo.Coordinate;
import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

/**
 * 이 Overlay는 정보창을 텍스트로 나타낼 때 사용됩니다.
 * 정보창이 보여 질 정보를 텍스트로 입려하면, 해당 텍스트 정보를 맵에 나타냅니다.
 * 정보창 상단에 화살촉이 오게 되며 하단에 위치한 지리 좌표를 가리킵니다.
 * 화살촉의 좌표와 정가운대 위치한 텍스트 정보를 생성자에 입력하면 됩니다. 툴팁을 생성합니다. 
 */
public class Tooltip extends OverlayView {

	/**
	 * Tooltip에 표시될 텍스트
	 */
	private String content;

	/**
	 * Message 텍스트
	 */
	private TextView textView;

	/**
	 * 테두리 라인의 색
	 */
	private int backGroundLineColor;

	/**
	 * Tooltip 몸체의 배경 색
	 */
	private int backGroundColor;

	/**
	 * 화살촉이 표시될 Tooltip 방향<br>
	 * 0 : 좌<br>
	 * 1 : 상<br>
	 * 2 : 우<br>
	 * 3 : 하
	 */
	private int arrowSide = 0;

	/**
	 * 텍스트의 색
	 */
	private int textColor;

	/**
	 * 텍스트의 글자 크기
	 */
	private int textSize;

	/**
	 * 화살촉의 크기<br>
	 * 값이 큰 축으로 화살촉이 형성됩니다.<br>
	 * left : 좌측 길이<br>
	 * right : 우측 길이<br>
	 * top : 상위 길이<br>
	 * bottom : 하위 길이<br>
	 */
	private Rect arrowMargin = null;

	public View getView() {
		return view;
	}

	/**
	 * 지리 좌표에 표시되는 생성자, 화살촉은 하단으로 설정됨
	 */
	public Tooltip(Coordinate coord, String content) {
		setCoord(coord);
		setContent(content);

		// arrowMargin is still null during construction, so the default margin is always used
		// here. Bottom (20) is the largest side, giving arrowSide 3.
		if (arrowMargin != null) {
			setArrowMargin(arrowMargin);
		} else {
			setArrowMargin(new Rect(5, 5, 5, 20));
		}

		applyDefaultStyle();
	}
	
	/**
	 * 부모 View를 가지는 생성자
	 */
	public Tooltip(String content) {
		setContent(content);

		if (arrowMargin != null) {
			setArrowMargin(arrowMargin);
		} else {
			// The 30-pixel default is replaced when the tooltip is attached, since attaching
			// resets the margin per location.
			setArrowMargin(new Rect(5, 5, 5, 30));
		}

		applyDefaultStyle();
	}

	private void applyDefaultStyle() {
		setBackGroundLineColor(Color.DKGRAY);
		setBackGroundColor(Color.WHITE);
		setTextColor(Color.DKGRAY);
		setTextSize(20);
	}

	@Override
	public void draw(MNTMap mapView, Canvas canvas) {
		if (mapView.isInitDraw()) {

			super.draw(mapView, canvas);

			if (view == null) {
				if (view != null) {
					view = null;
				}

				WindowView windowView = new WindowView(mapView.getContext(), getArrowMargin(),
						0);
				// A transparent background leaves only the shape drawn by WindowView visible.
				windowView.setBackgroundColor(Color.TRANSPARENT);
				windowView.setRoundColor(getBackGroundLineColor());
				windowView.setInnerColor(getBackGroundColor());

				// ContentView
				textView = new TextView(mapView.getContext());
				textView.setText(getContent());
				textView.setTextColor(getTextColor());
				textView.setTextSize(getTextSize());
				textView.setPadding(0, 0, 0, 0);

				// The text is wrapped in a LinearLayout, and the container is added with
				// fill-width and wrap-height params.
				LinearLayout ll = new LinearLayout(mapView.getContext());
				ll.addView(textView);

				windowView.addToContainer(ll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));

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
				// Anchors to the parent's area recorded on its latest draw, so the parent needs to
				// be laid out first.
				if (getChildViewItemLocation() != OverlayView.ATTACH_PARRENT) {
					// 부모뷰에 붙도록 설정한 경우
					RectF area = getParentViewItem().getViewArea();
					int location = getChildViewItemLocation();
					getView();
					
					if (location == ATTACH_LEFT) {

						anchorX = (int) area.left;
						anchorY = (int) ((area.top + area.bottom) / 2);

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
						// With no coordinate and no parent, the tooltip keeps its previous
						// position.
						return;
					}

					anchorX = (int) scu.getMapXToScrX(getCoord().getX());
					anchorY = (int) scu.getMapYToScrY(getCoord().getY());

				}

				int x = 0;
				int y = 0;
				// Bottom arrow: centered above the anchor. For an anchor at (200, 300) and an 80x30
				// view, the top left is (160, 270) before offsets.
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
				this.getViewArea().set(x, y, x + viewWidth, y + viewHeight);
			} else {
				view.setVisibility(View.INVISIBLE);

				// The -1 area is what a child attached to this tooltip anchors to while this
				// tooltip is hidden.
				this.getViewArea().set(-1, -1, -1, -1);
			}
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		if (textView != null) {
			textView.setTextColor(textColor);
		}
	}

	public int getBackGroundLineColor() {
		return backGroundLineColor;
	}

	/**
	 * Until the first draw, this only records the color that WindowView will pick up.
	 */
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

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		if (textView != null) {
			textView.setTextSize(textSize);
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		if (textView != null) {
			textView.setText(content);
		}
	}

	public Rect getArrowMargin() {
		return arrowMargin;
	}

	public void setArrowMargin(Rect arrowMargin) {
		this.arrowMargin = arrowMargin;

		int[] margins = { arrowMargin.left, arrowMargin.top, arrowMargin.right, arrowMargin.bottom };

		int max = Integer.MIN_VALUE;
		int side = 0;
		// Index order left, top, right, bottom matches ATTACH_LEFT through ATTACH_BOTTOM. Ties
		// resolve to the earlier side.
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

		// Puts the 30-pixel arrow on the side facing the parent, e.g. ATTACH_BOTTOM makes top the
		// longest side.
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

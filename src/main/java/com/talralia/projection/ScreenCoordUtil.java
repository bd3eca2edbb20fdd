package com.talralia.projection;

import android.graphics.Rect;

import com.talralia.overlay.geo.Envelope;

/**
 * 화면 좌표(Rect, y는 아래로 증가)와 지도 좌표(Envelope, y는 위로 증가)를 서로 변환한다.
 */
public class ScreenCoordUtil {
	private Rect rect = new Rect();

	private Envelope mbr = new Envelope();

	/**
	 * 픽셀당 지도 단위
	 */
	private double scale = 1.0d;

	public ScreenCoordUtil() {
	}

	public ScreenCoordUtil(Rect rect, Envelope mbr) {
		setData(rect, mbr);
	}

	/**
	 * 화면 영역과 그 영역에 보여지는 지도 영역을 설정한다.
	 */
	public void setData(Rect rect, Envelope mbr) {
		this.rect.set(rect);
		this.mbr.init(mbr);
		// Scale comes from the widths only and y uses the same value. A 1280-unit-wide mbr on a
		// 640 px rect gives 2 units per pixel, so minX + 200 lands 100 px right of rect.left.
		this.scale = mbr.getWidth() / rect.width();
	}

	public double getScale() {
		return scale;
	}

	public double getMapXToScrX(double x) {
		return rect.left + (x - mbr.getMinX()) / scale;
	}

	public double getMapYToScrY(double y) {
		// Flipped: mbr's maxY lands on rect.top.
		return rect.top + (mbr.getMaxY() - y) / scale;
	}

	public double getScrXToMapX(int x) {
		return mbr.getMinX() + (x - rect.left) * scale;
	}

	public double getScrYToMapY(int y) {
		return mbr.getMaxY() - (y - rect.top) * scale;
	}
}

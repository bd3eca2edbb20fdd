/*
 * Circle geometry with one centre coordinate and an integer radius in map units. Drawing returns
 * early until the map is initialised and while the circle is hidden. Otherwise it creates the
 * default paint if none is set, converts the centre to screen coordinates and draws the circle.
 */
package com.talralia.overlay.geo;

import android.graphics.Canvas;

import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

public class Circle extends Geometry{
  private int radius = 0;

  /**
   * @param coordinate 圓心座標
   * @param radius 半徑
   */
  public Circle(Coordinate coordinate, int radius) {
    super.addCoordinate(coordinate);
    setRadius(radius);
  }

  @Override
  public void draw(MNTMap map, Canvas canvas) {
    if(!map.isInitDraw() || !super.getVisible())
      return;

    if(super.getPaint() == null)
      super.initPaint();

    //圓心座標
    ScreenCoordUtil screenCoordUtil = map.getScreenCoordUtil();
    Coordinate coordinate = super.getCoordinate(0);
    float x = (float) screenCoordUtil.getMapXToScrX(coordinate.getX());
    float y = (float) screenCoordUtil.getMapYToScrY(coordinate.getY());

    //半徑
    float radius = (float) (screenCoordUtil.getMapXToScrX(coordinate.getX() + this.radius) - x);

    // The screen radius is the screen-x distance between the centre and a point radius map units
    // further along X, so it scales with the X axis only.
    canvas.drawCircle(x, y, radius, super.getPaint());
  }

  /**
   * 取得半徑
   * @return 半徑
   */
  public int getRadius() {
    return radius;
  }

  /**
   * 設定半徑
   * @param radius 半徑
   */
  public void setRadius(int radius) {
    this.radius = radius;
  }
}

/*
 * Single-coordinate geometry built from a Coordinate or an x, y pair. Its draw checks readiness
 * and visibility and creates the default paint, but makes no canvas call.
 */
package com.talralia.overlay.geo;

import android.graphics.Canvas;

import com.talralia.view.MNTMap;

public class Point extends Geometry {

  /**
   * @param coordinate 座標
   */
  public Point(Coordinate coordinate) {
    super.addCoordinate(coordinate);
  }

  public Point(double x, double y){
    super.addCoordinate(new Coordinate(x,y));
  }

  @Override
  public void draw(MNTMap map, Canvas canvas) {
    if(!map.isInitDraw() || !super.getVisible())
      return;

    if(super.getPaint() == null)
      super.initPaint();
  }
}

/*
 * Polygon geometry over an ordered coordinate list, which it draws as one path, tests points
 * against with a crossing count, and measures by perimeter and area. The list counts as closed
 * only when its last coordinate equals its first. Drawing and distance use the list as given,
 * while Contains appends the first coordinate to close the list and removes it again before
 * returning.
 */
package com.talralia.overlay.geo;

import android.graphics.Canvas;
import android.graphics.Path;

import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

import java.util.List;

public class Polygon extends Geometry {
  /**
   * Construct a new, empty {@link Polygon}.
   */
  public Polygon() {

  }

  /**
   * Construct a new {@link Polygon} from the given coordinates.
   * 
   * @param coordinates
   *            The list of {@link Coordinate} instances defining the points in
   *            this polygon.
   */
  public Polygon(List coordinates) {
    // Keeps the caller's list itself, so the temporary append in Contains and any later
    // addCoordinate calls act on that list.
    super.coordinates = coordinates;
  }

  @Override
  public void draw(MNTMap map, Canvas canvas) {
    if(!map.isInitDraw() || !super.getVisible() || super.getCoordinateCnt() <= 0)
      return;

    if(super.getPaint() == null)
      super.initPaint();

    Path path = new Path();

    //地圖座標
    ScreenCoordUtil screenCoordUtil = map.getScreenCoordUtil();
    path.moveTo((float) screenCoordUtil.getMapXToScrX(super.getCoordinate(0).getX()),
            (float) screenCoordUtil.getMapYToScrY(super.getCoordinate(0).getY()));

    //繪製線
    for(int i=1; i < super.getCoordinateCnt(); i++) {
      path.lineTo((float) screenCoordUtil.getMapXToScrX(super.getCoordinate(i).getX()),
              (float) screenCoordUtil.getMapYToScrY(super.getCoordinate(i).getY()));
    }

    // The path gets no closing segment, so the edge back to the first point is drawn only when the
    // list already repeats it.
    canvas.drawPath(path, super.getPaint());
  }

  /**
   * 是否多邊形已封閉
   * @return true：已封閉，false：未封閉
   */
  public boolean isClose(){
    // Compares the first and last coordinates with exact double equality; needs at least one
    // coordinate, since getCoordinate(0) is null on an empty list.
    return (super.getCoordinate(0).getX() == super.getCoordinate(super.getCoordinateCnt()-1).getX() &&
            super.getCoordinate(0).getY() == super.getCoordinate(super.getCoordinateCnt()-1).getY());
  }

  /**
   * 判斷座標是否在多邊形內
   * @param coord 座標
   * @return true：在，false：不在
   */
  public boolean Contains(Coordinate coord){
    boolean inMap = false;

    // Fewer than three coordinates always gives false.
    if(super.coordinates.size() >= 3){
      boolean close = isClose();

      //未封閉，自動封閉
      if(!close)
        super.addCoordinate(super.getCoordinate(0));

      int crossings = 0;
      //迴圈依序判斷互動邊的資訊
      double newX = coord.getX();
      double newY = coord.getY();
      // Walks edges i to i+1, with i+2 as the following vertex. The closing edge and the vertex at
      // index 0 are handled after the loop, using index 1 as the follower.
      for (int i = 0; i < (super.getCoordinateCnt() - 2); i++) {
        double eX = super.getCoordinate(i).getX();
        double eY = super.getCoordinate(i).getY();
        double e1X = super.getCoordinate(i + 1).getX();
        double e1Y = super.getCoordinate(i + 1).getY();
        double e2X = super.getCoordinate(i + 2).getX();
        double e2Y = super.getCoordinate(i + 2).getY();

        // Counts a crossing when the edge strictly straddles the point's y and meets that
        // horizontal line to the right of the point. A horizontal edge never counts, because the
        // straddle product is then 0.
        if (((((eX * e1Y) + ((e1X - eX) * newY) - (e1X * eY)) / (e1Y - eY)) > newX) &&
                ((newY - eY) * (newY - e1Y) < 0))
          crossings++;
        // A vertex exactly at newY and right of the point counts once when its neighbours lie on
        // opposite sides, or when it starts a horizontal run.
        if (newY == e1Y && e1X > newX && (((eY - newY) * (e2Y - newY) < 0) ||
                (newY != eY && e1Y == e2Y)))
          crossings++;
      }

      double eX = super.getCoordinate(super.getCoordinateCnt() - 2).getX();
      double eY = super.getCoordinate(super.getCoordinateCnt() - 2).getY();
      double e1X = super.getCoordinate(0).getX();
      double e1Y = super.getCoordinate(0).getY();
      double e2X = super.getCoordinate(1).getX();
      double e2Y = super.getCoordinate(1).getY();
      if (((((eX * e1Y) + ((e1X - eX) * newY) - (e1X * eY)) / (e1Y - eY)) > newX) &&
              ((newY - eY) * (newY - e1Y) < 0))
        crossings++;
      if (newY == e1Y && e1X > newX && (((eY - newY) * (e2Y - newY) < 0) ||
              (newY != eY && e1Y == e2Y)))
        crossings++;

      //回復未自動封閉
      if(!close)
        super.removeCoordinate(super.getCoordinateCnt() - 1);

      //奇數表示內
      inMap = ( (crossings / 2) != crossings / 2.0);
    }

    // Example: square (0,0),(4,0),(4,4),(0,4) and point (2,2). Only edge (4,0)-(4,4) straddles y =
    // 2, meeting it at x = 16 / 4 = 4 > 2, so crossings is 1, which is odd, and the point is
    // inside.
    return inMap;
  }

  public double distance(){
    double disAll = 0;

    // Sums the lengths of consecutive segments, each already cut to two decimals by
    // Coordinate.distance; the edge back to the start counts only if the list is closed.
    for(int i =0; i < super.getCoordinateCnt()-1; i++){
      disAll += super.getCoordinate(i).distance(super.getCoordinate(i + 1));
    }

    return disAll;
  }

  public double getArea(){
    double xIntegral = 0;
    double x0 = super.getCoordinate(0).getX();
    double y0 = super.getCoordinate(0).getY();

    // Shoelace sum over triangles fanned from vertex 0. A repeated closing point adds a zero-size
    // triangle, and abs makes the winding irrelevant. Square (0,0),(4,0),(4,4),(0,4) gives 16 + 16
    // = 32, halved to 16.
    for(int i=1; i < super.getCoordinateCnt()-1; i++){
      double x1 = super.getCoordinate(i).getX();
      double y1 = super.getCoordinate(i).getY();
      double x2 = super.getCoordinate(i + 1).getX();
      double y2 = super.getCoordinate(i + 1).getY();
      xIntegral = xIntegral + (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
    }

    return Math.abs(xIntegral / 2);
  }
}

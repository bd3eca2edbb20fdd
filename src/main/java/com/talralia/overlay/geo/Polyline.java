package com.talralia.overlay.geo;

import android.graphics.Canvas;
import android.graphics.Path;

import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

import java.util.List;

/**
 * Open line through the coordinates in list order.
 */
public class Polyline extends Geometry {

  /**
   * Construct a new, empty {@link Polyline}.
   */
  public Polyline() {

  }

  /**
   * Construct a new {@link Polyline} from the given coordinates.
   * 
   * @param list
   *            The list of {@link Coordinate} instances defining the points in
   *            this polyline.
   */
  public Polyline(List list) {
    // A null list keeps the empty default list, so drawing stays safe.
    if (list != null)
      super.coordinates = list;
  }

  @Override
  public void draw(MNTMap map, Canvas canvas) {
    // Nothing to draw without at least one coordinate.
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
    for(int i=1; i < super.getCoordinateCnt(); i++){
      path.lineTo((float) screenCoordUtil.getMapXToScrX(super.getCoordinate(i).getX()),
              (float) screenCoordUtil.getMapYToScrY(super.getCoordinate(i).getY()));
    }

    canvas.drawPath(path, super.getPaint());
  }
}

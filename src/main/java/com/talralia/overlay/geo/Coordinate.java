/*
 * Mutable x, y pair in map coordinates with a Euclidean distance helper.
 */
package com.talralia.overlay.geo;

public class Coordinate {
  private double x = 0;
  private double y = 0;

  public Coordinate() {
  }

  public Coordinate(double x, double y) {
    this.setX(x);
    this.setY(y);
  }

  public double getX() {
    return this.x;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getY() {
    return this.y;
  }

  public void setY(double y) {
    this.y = y;
  }

  /**
   * 比較兩個 Coordinat距離
   * @param dstCoord 目的座標
   * @return 兩個座標距離
   */
  public double distance(Coordinate dstCoord)
  {
    double dis = 0;
    double px = this.x - dstCoord.x;
    double py = this.y - dstCoord.y;

    try {
      if (Math.abs(px) > Math.sqrt(Double.MAX_VALUE) && Math.abs(py) > Math.sqrt(Double.MAX_VALUE)) {
        px = Math.round(px);
        py = Math.round(py);
      }
      // The result is cut to two decimals, not rounded: 3.14159 gives (int)314.159 = 314, then 314
      // % 100 = 14, so 0.14 + 3 = 3.14.
      dis = Math.sqrt(Math.pow(px,2) + Math.pow(py,2));
      //小數點兩位
      dis = (((int)(dis * 100)) % 100) / 100.0 + (int)dis;
    }catch(ArithmeticException ex) {
      dis = 0;
    }

    return dis;
  }
}

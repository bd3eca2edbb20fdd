/*
 * Axis-aligned rectangle in map coordinates, stored as a min and max on each axis, with an empty
 * state in which maxX is below minX. Constructors and init sort their inputs so min never exceeds
 * max. The expand methods grow the box, or set it empty when a negative expansion flips it.
 * Intersection, contains and intersects test or combine boxes, returning empty or false for an
 * empty one. As a Geometry it draws itself as a stroked rectangle through the map's screen
 * conversion.
 */
package com.talralia.overlay.geo;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.talralia.projection.ScreenCoordUtil;
import com.talralia.view.MNTMap;

public class Envelope extends Geometry {
  /**
   * Either minX <= maxX and minY <= maxY, or the envelope is empty, which isNull detects from the
   * X pair alone.
   */
  private double minX, maxX, minY, maxY;

  public Envelope() {
    this.setToNull();
  }

  public Envelope(double x1, double x2, double y1, double y2) {
    init(x1, x2, y1, y2);
  }

  /**
   * The leading int is ignored; the result matches the four-double constructor.
   */
  public Envelope(int nouse, double x1, double x2, double y1, double y2) {
    init(x1, x2, y1, y2);
  }

  public Envelope(Coordinate p1, Coordinate p2) {
    init(p1.getX(), p2.getX(), p1.getY(), p2.getY());
  }

  public Envelope(Envelope env) {
    init(env);
  }

  /**
   * Takes the x pair, then the y pair, each in either order: init(5, 1, 2, 8) gives minX 1, maxX
   * 5, minY 2, maxY 8.
   */
  public void init(double x1, double x2, double y1, double y2) {
    if (x1 < x2) {
      minX = x1;
      maxX = x2;
    } else {
      minX = x2;
      maxX = x1;
    }
    if (y1 < y2) {
      minY = y1;
      maxY = y2;
    } else {
      minY = y2;
      maxY = y1;
    }
  }

  public void init(Envelope env) {
    minX = env.minX;
    maxX = env.maxX;
    minY = env.minY;
    maxY = env.maxY;
  }

  /**
   * In the empty state, maxX = -1 is below minX = 0, so isNull is true and no x satisfies minX <=
   * x <= maxX; point tests on an empty envelope therefore return false.
   */
  public void setToNull() {
    minX = 0;
    maxX = -1;
    minY = 0;
    maxY = -1;
  }

  private boolean isNull() {
    return maxX < minX;
  }

  public double getWidth() {
    // Width and height report 0 for an empty envelope rather than the negative difference of its
    // stored bounds.
    if (isNull())
      return 0;

    return maxX - minX;
  }

  public double getHeight() {
    if (isNull())
      return 0;

    return maxY - minY;
  }

  public double getMinX() {
    return minX;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxY() {
    return maxY;
  }

  public void expandToInclude(Coordinate p) {
    expandToInclude(p.getX(), p.getY());
  }

  /**
   * Expands this envelope by a given distance in all directions. Both positive
   * and negative distances are supported.
   *
   * @param distance
   *            the distance to expand the envelope
   */
  public void expandBy(double distance) {
    expandBy(distance, distance);
  }

  /**
   * Expands this envelope by a given distance in all directions. Both positive
   * and negative distances are supported.
   *
   * @param deltaX
   *            the distance to expand the envelope along the the X axis
   * @param deltaY
   *            the distance to expand the envelope along the the Y axis
   */
  public void expandBy(double deltaX, double deltaY) {
    // An empty envelope stays empty. Otherwise both sides move out by the delta, so expandBy(-3)
    // on a 4-wide box leaves minX above maxX and the box becomes empty.
    if (isNull())
      return;

    minX -= deltaX;
    maxX += deltaX;
    minY -= deltaY;
    maxY += deltaY;

    // check for envelope disappearing
    if (minX > maxX || minY > maxY)
      setToNull();
  }

  /**
   * Expanding an empty envelope collapses it onto the point, giving a zero-size box that is no
   * longer empty; later points only push the bounds outward.
   */
  public void expandToInclude(double x, double y) {
    if (isNull()) {
      minX = x;
      maxX = x;
      minY = y;
      maxY = y;
    } else {
      if (x < minX) {
        minX = x;
      }
      if (x > maxX) {
        maxX = x;
      }
      if (y < minY) {
        minY = y;
      }
      if (y > maxY) {
        maxY = y;
      }
    }
  }

  public void expandToInclude(Envelope other) {
    // An empty other leaves this box unchanged; an empty this box takes the other's bounds
    // outright.
    if (other.isNull()) {
      return;
    }
    if (isNull()) {
      minX = other.getMinX();
      maxX = other.getMaxX();
      minY = other.getMinY();
      maxY = other.getMaxY();
    } else {
      if (other.minX < minX) {
        minX = other.minX;
      }
      if (other.maxX > maxX) {
        maxX = other.maxX;
      }
      if (other.minY < minY) {
        minY = other.minY;
      }
      if (other.maxY > maxY) {
        maxY = other.maxY;
      }
    }
  }

  public Coordinate centre() {
    // Returns null rather than a coordinate when the envelope is empty.
    if (isNull())
      return null;
    return new Coordinate((getMinX() + getMaxX()) / 2.0,
        (getMinY() + getMaxY()) / 2.0);
  }

  /**
   * Computes the intersection of two {@link Envelope}s.
   *
   * @param env
   * @return Envolope
   */
  public Envelope intersection(Envelope env) {
    if (isNull() || env.isNull() || !intersects(env))
      return new Envelope();

    // Example: [0,10]x[0,10] with [5,20]x[-5,5] takes the larger mins 5 and 0 and the smaller
    // maxes 10 and 5, giving [5,10]x[0,5]; disjoint or empty inputs give a new empty envelope
    // instead.
    double intMinX = minX > env.minX ? minX : env.minX;
    double intMinY = minY > env.minY ? minY : env.minY;
    double intMaxX = maxX < env.maxX ? maxX : env.maxX;
    double intMaxY = maxY < env.maxY ? maxY : env.maxY;
    return new Envelope(intMinX, intMaxX, intMinY, intMaxY);
  }

  /**
   * Check the geometry Contains the coordinate or not
   *
   * @param coord
   * @return Boolean
   */
  public boolean contains(Coordinate coord) {
    return contains(coord.getX(), coord.getY());
  }

  public boolean contains(double x, double y) {
    // Points on an edge count as inside; intersects(x, y) gives the same answer by negating the
    // outside test.
    return (x >= minX && x <= maxX && y >= minY && y <= maxY);
  }

  public boolean intersects(Envelope e) {
    if (isNull() || e.isNull())
      return false;

    return !(e.minX > maxX || e.maxX < minX || e.minY > maxY || e.maxY < minY);
  }

  public boolean intersects(Coordinate c) {
    return intersects(c.getX(), c.getY());
  }

  public boolean intersects(double x, double y) {
    return !(x > maxX || x < minX || y > maxY || y < minY);
  }

  public boolean contains(Envelope other) {
    // Both boxes must be non-empty; the other box may share edges with this one.
    return !isNull()
        && !other.isNull()
        && (other.getMinX() >= minX && other.getMaxX() <= maxX
            && other.getMinY() >= minY && other.getMaxY() <= maxY);
  }

  public boolean equals(Object other) {
    if (!(other instanceof Envelope)) {
      return false;
    }
    Envelope otherEnvelope = (Envelope) other;
    // Any two empty envelopes are equal whatever their stored bounds; otherwise all four bounds
    // must match exactly.
    if (isNull()) {
      return otherEnvelope.isNull();
    }
    return maxX == otherEnvelope.getMaxX() && maxY == otherEnvelope.getMaxY()
        && minX == otherEnvelope.getMinX() && minY == otherEnvelope.getMinY();
  }

  public String toString() {
    return "Env[" + minX + " : " + maxX + ", " + minY + " : " + maxY + "]";
  }

  @Override
  public void draw(MNTMap map, Canvas canvas) {
    if(!map.isInitDraw() || !super.getVisible())
      return;

    if(super.getPaint() == null)
      super.initPaint();

    ScreenCoordUtil screenCoordUtil = map.getScreenCoordUtil();

    //邊界螢幕座標
    float x1 = (float) screenCoordUtil.getMapXToScrX(this.minX);
    float y1 = (float) screenCoordUtil.getMapYToScrY(this.minY);
    float x2 = (float) screenCoordUtil.getMapXToScrX(this.maxX);
    float y2 = (float) screenCoordUtil.getMapYToScrY(this.maxY);

    // The rectangle's top takes the screen y of maxY and its bottom the screen y of minY, with the
    // X pair in min and max order.
    canvas.drawRect(new RectF(x1,y2,x2,y1), super.getPaint());
  }
}

/*
 * Base for drawable shapes, keeping the visibility flag, draw order, paint and the coordinate list
 * that each subclass reads when drawing. Subclasses call initPaint from draw when no paint has
 * been set, so a setPaint call before the first draw replaces the default stroke.
 */
package com.talralia.overlay.geo;

import android.graphics.Paint;

import com.talralia.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public abstract class Geometry implements Overlay {
  /**
   * Stays at Integer.MAX_VALUE until setDrawOrder is called.
   */
  private int drawOrder = Integer.MAX_VALUE;
  private boolean visible = true;//是否可見
  private Paint paint;//畫筆
  /**
   * Raw list of Coordinate. Polygon and Polyline may replace it with a caller's list, which later
   * adds and removes then change.
   */
  protected List coordinates = new ArrayList();//座標

  /**
   * 新增座標
   * @param coordinate
   */
  public void addCoordinate(Coordinate coordinate){
    coordinates.add(coordinate);
  }

  /**
   * 取得座標
   * @param index 索引值
   * @return 座標
   */
  public Coordinate getCoordinate(int index){
    // An index at or past the end yields null instead of throwing; a negative index goes straight
    // to the list.
    return (index < coordinates.size()) ? (Coordinate)coordinates.get(index) : null;
  }

  /**
   * 取得座標個數
   * @return 座標個數
   */
  public int getCoordinateCnt(){
    return coordinates.size();
  }

  /**
   * 刪除座標
   * @param index 索引值
   * @return true：移除成功，false：移除失敗
   */
  public boolean removeCoordinate(int index){
    if(index < coordinates.size()) {
      coordinates.remove(index);
      return true;
    }

    return false;
  }

  @Override
  public int getDrawOrder() {
    return this.drawOrder;
  }

  @Override
  public void setDrawOrder(int drawOrder) {
    this.drawOrder = drawOrder;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;  
  }

  @Override
  public boolean getVisible() {
    return this.visible;
  }

  @Override
  public void finallize() {
  }

  /**
   * 取得畫筆
   * @return 画笔
   */
  public Paint getPaint() {
    return paint;
  }

  /**
   * 設定畫筆
   * @param paint 畫筆
   */
  public void setPaint(Paint paint) {
    this.paint = paint;
  }

  /**
   * 初始化畫筆
   */
  protected final void initPaint(){
    // Default outline: stroke style, width 4, anti-aliased, with a fixed colour; it replaces any
    // paint already set.
    this.paint = new Paint();
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(4);
    this.paint.setColor(1979776768);
    this.paint.setAntiAlias(true);
  }
}

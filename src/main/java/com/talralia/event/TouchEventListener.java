package com.talralia.event;

import android.view.MotionEvent;

import com.talralia.overlay.geo.Coordinate;

import java.util.Vector;

/**
 * Receives the touch event, its map coordinate and a raw Vector of every overlay the touch can
 * trigger.
 */
public interface TouchEventListener {
  /**
   * 地圖 Touch事件 
   * @param event 
   * @param coord 地圖座標
   * @param querysOverlays 查詢可觸發所有圖層
   * @return true：通知下一層運作，false：取消後續事件動作
   */
  public boolean onTouchEvent(MotionEvent event, Coordinate coord, Vector querysOverlays);
}

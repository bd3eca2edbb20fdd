package com.talralia.event;

import android.view.MotionEvent;

import com.talralia.overlay.geo.Coordinate;

/**
 * Called on a long press with the pressed point already converted to map coordinates.
 */
public interface LongTouchEventListener {
  /**
   * 地圖長按 Listener
   * @param event 
   * @param coord 地圖座標
   * @return true：通知下一層運作，false：取消後續事件動作
   */
  public boolean onLongTouchEvent(MotionEvent event, Coordinate coord);
}

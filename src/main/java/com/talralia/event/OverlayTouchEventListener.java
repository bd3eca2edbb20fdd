package com.talralia.event;

import android.view.MotionEvent;

import com.talralia.overlay.Overlay;

/**
 * Receives the raw touch event together with the overlay it hit.
 */
public interface OverlayTouchEventListener {
  /**
   * 圖層 Touch事件
   * @param event
   * @param overlay
   * @return true：通知下一層運作，false：取消後續動作
   */
  public boolean onOverlayTouchEvent(MotionEvent event, Overlay overlay);
}

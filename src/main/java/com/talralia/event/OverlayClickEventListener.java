package com.talralia.event;

import com.talralia.overlay.Overlay;

/**
 * Receives the overlay that was clicked; returning false stops later handlers.
 */
public interface OverlayClickEventListener {
  /**
   * 圖層點擊事件 
   * @param overlay 被點選的圖層
   * @return true：通知下一層運作，false：取消後續動作
   */
  public boolean onOverlayClickEvent(Overlay overlay);
}

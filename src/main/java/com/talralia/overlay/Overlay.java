package com.talralia.overlay;

import android.graphics.Canvas;

import com.talralia.view.MNTMap;

/**
 * Contract every map layer implements; the map draws layers by draw order and can hide them with
 * setVisible.
 */
public interface Overlay{

  /**
   * 圖層繪製事件 
   * @param map 當前地圖物件
   * @param canvas 繪圖畫布
   */
  public void draw(MNTMap map, Canvas canvas);

  /**
   * 取得繪製順序 
   * @return 繪製順序
   */
  public int getDrawOrder();

  /**
   * 設定繪製順序 
   * @param drawOrder 繪製順序
   */
  public void setDrawOrder(int drawOrder);

  /**
   * 設定圖層是否可見 
   * @param visible 是否可見
   */
  public void setVisible(boolean visible);

  /**
   * 取得圖層是否可見 
   * @return 是否可見
   */
  public boolean getVisible();

  /**
   * 結束事件 
   */
  public void finallize();
}

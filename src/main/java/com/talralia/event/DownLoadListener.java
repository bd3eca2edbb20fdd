package com.talralia.event;

/**
 * A download reports SUCCESS (0) or TIME_OUT (-1) to callStatus, whose return decides whether to
 * retry.
 */
public interface DownLoadListener {
  public static final int SUCCESS = 0;
  public static final int TIME_OUT = -1; 

  /**
   * 判斷下載狀態決定是否重新下載
   * @param url 圖層網址
   * @param downLoadStatus 下載狀態
   * @return true：下載，false：結束下載
   */
  public boolean callStatus(String url, int downLoadStatus);
}

/*
 * Runnable that performs one zoom for the map, zooming in for mode 1 and out for mode 2, around
 * the map point at the centre of the view. It resets the touch tracker, steps the zoom until
 * zoomByStepStatic returns false, then applies the final zoom. An exception leaves running true
 * and repeats the attempt.
 */
package unnamed;

import com.talralia.view.MNTMap;

//缩放动画
public final class ZoomTask implements Runnable {
	
	private MNTMap map;
	private boolean running;
	private int mode;
	
	public ZoomTask(MNTMap map, int mode) {
		
		this.map = map;
		this.running = true;
		this.mode = mode;
	}
	
	public final boolean isRunning() {
		return this.running;
	}
	@Override
	public final void run() {
		while (this.running) {
			try {
				// update then begin leaves the tracker at (0, 0) with moved set, so deltaX and
				// deltaY read 0.
				MNTMap.touchPointOf(this.map).update(0, 0);
				MNTMap.touchPointOf(this.map).begin(0, 0);
				if (this.mode == 1) {//如果是放大
				      // Step arguments run -1, -6, -11 and so on, falling by 5 until the step call
				      // returns false.
				      for (int i = -1; MNTMap.zoomByStepStatic(this.map,(i)); i -= 5);//返回true时执行
				      
				      // Converts the view's centre pixel to map coordinates, truncated to int for
				      // the zoom call.
				      double x = MNTMap.screenCoordOf(this.map).getScrXToMapX(MNTMap.viewRectOf(this.map).right / 2);
				      double y = MNTMap.screenCoordOf(this.map).getScrYToMapY(MNTMap.viewRectOf(this.map).bottom / 2);
				      
				      MNTMap.zoomInAtStatic(this.map,(int)x, (int)y);
				} 
				else if (this.mode == 2) {//缩小
					// Only the zoom-out path sets move state 2 before stepping.
					MNTMap.setMoveStateOf(this.map,2);
					for (int i = 1; MNTMap.zoomByStepStatic(this.map,(i)); i += 5);
					
					double x = MNTMap.screenCoordOf(this.map).getScrXToMapX(MNTMap.viewRectOf(this.map).right / 2);
					double y = MNTMap.screenCoordOf(this.map).getScrYToMapY(MNTMap.viewRectOf(this.map).bottom / 2);
					
					MNTMap.zoomOutAtStatic(this.map,(int)x, (int)y);
				}
				this.running = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

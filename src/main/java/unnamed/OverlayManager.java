/*
 * Holds overlays as the keys of a HashMap, draws each one onto a canvas, and finds visible overlay
 * views under a screen point. The map reference is recorded on the first draw call only.
 */
package unnamed;

import android.graphics.Canvas;

import com.talralia.overlay.Overlay;
import com.talralia.overlay.view.OverlayView;
import com.talralia.view.MNTMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class OverlayManager {

  private MNTMap map;

  public HashMap overlays = new HashMap();

  public OverlayManager(int capacity) {
  }

  public final void drawOverlays(MNTMap mntMap, Canvas c) {
    if (this.map == null) {
      this.map = mntMap;
    }
    // Drawing follows HashMap key order, so the order between overlays is not fixed.
    for (Iterator it = this.overlays.keySet().iterator(); it.hasNext();) {
      Overlay ov = (Overlay) it.next();
      ov.draw(mntMap, c);
    }
  }

  /**
   * Returns each visible OverlayView whose view area contains (x, y), in key iteration order; the
   * Vector is empty if none match.
   */
  public final Vector getViewsAt(float x, float y) {
    Vector ret = new Vector();
    for (Iterator it = this.overlays.keySet().iterator(); it.hasNext();) {
      Overlay ov = (Overlay) it.next();
      if (ov instanceof OverlayView) {
        if (ov.getVisible()) {
          OverlayView view = (OverlayView) ov;
          if (view.getViewArea().contains(x, y)) {
            ret.add(view);
          }
        }
      }
    }
    return ret;
  }
}

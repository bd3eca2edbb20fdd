/*
 * LinearLayout whose width is capped at 280 density-independent pixels before normal measuring.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

public final class InfoWindowLayout extends LinearLayout {

  private float density;
  
  public InfoWindowLayout (Context context) {
    super(context);
    this.density = this.getContext().getResources().getDisplayMetrics().density;
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
    int measureMode = MeasureSpec.getMode(widthMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int actualWidth;
    // Converts 280 dp to pixels with rounding; at density 2.0 that is 560 px, so a 700 px width
    // offered by the parent becomes 560 while 400 px stays 400, and the parent's measure mode is
    // kept.
    actualWidth = Math.min(width, (int)((float)280* this.density + 0.5f));
    int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(actualWidth, measureMode);
    super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
  }
}

/*
 * Click listener that forwards every click on its view to the map's endDistance call.
 */
package unnamed;

import android.view.View;

import com.talralia.view.MNTMap;

public final class EndDistanceListener implements View.OnClickListener {

  private MNTMap map;
  
  public EndDistanceListener (MNTMap map) {
    this.map = map;
  }
  
  @Override
  public final void onClick(View v) {
    map.endDistance();
  }

}

/*
 * Callback receiving a map envelope and zoom level, returning a boolean.
 */
package com.talralia.event;

import com.talralia.overlay.geo.Envelope;

public interface MapBoundaryListener {
  public boolean changeBoundary(Envelope env, int zoomLevel);
}

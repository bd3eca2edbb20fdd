/*
 * Describes one tile service: its title, its coverage area, the base URL that TileDownloader
 * prefixes to tile paths, and the grid origin from which MapDrawThread measures tile indices.
 */
package unnamed;

import com.talralia.overlay.geo.Envelope;

import java.util.HashMap;

public final class TileSource {
  
  public String title;
  
  public Envelope area = null;
  
  /**
   * The tile grid's origin in map units: originX here, originY below.
   */
  public double originX;
  
  /**
   * Tile paths are appended with no separator, so the base URL should end with a slash.
   */
  public String baseUrl = "";
  
  public String label = "";
  
  public double originY;
  
  private boolean enabled = false;
  
  public HashMap params = null;
  
  public TileSource (String title,Envelope area,String baseUrl,double originX, double originY,HashMap params)
  {
    this.area = area;
    this.baseUrl = baseUrl;
    this.title = title;
    this.originX = originX;
    this.originY = originY;
    this.params = params;
  }
}

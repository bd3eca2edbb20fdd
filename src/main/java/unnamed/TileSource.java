package unnamed;

import com.talralia.overlay.geo.Envelope;

import java.util.HashMap;

/**
 * Description of one tile service: the base URL, extent and zoom parameters.
 */
public final class TileSource {
  
  public String title;
  
  public Envelope area = null;
  
  /**
   * MapDrawThread reads resolution as the grid's origin X and scale as its origin Y.
   */
  public double resolution;
  
  public String baseUrl = "";
  
  public String label = "";
  
  public double scale;
  
  /**
   * Never set or read in this class.
   */
  private boolean enabled = false;
  
  public HashMap params = null;
  
  public TileSource (String title,Envelope area,String baseUrl,double resolution, double scale,HashMap params)
  {
    this.area = area;
    this.baseUrl = baseUrl;
    this.title = title;
    this.resolution = resolution;
    this.scale = scale;
    this.params = params;
  }
}

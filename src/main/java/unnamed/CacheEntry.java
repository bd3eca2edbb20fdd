/*
 * Pairs a cached Tile with the millisecond time it was stored, which TileCache uses to choose
 * which entry to evict.
 */
package unnamed;

import com.talralia.data.Tile;

public final class CacheEntry {
  public Tile tile;
  long lastAccess;
  
  public CacheEntry (Tile tile) {
    this.tile = tile;
    this.lastAccess = System.currentTimeMillis();
  }

}

/*
 * In-memory tile cache keyed by tile key, with each tile held in a CacheEntry. Once the cap is
 * reached, put evicts the entry with the oldest lastAccess, skipping tiles that the current
 * TileGrid shows with a loaded image, and frees the evicted tile's bitmaps. get looks tiles up,
 * clear frees everything, and getTiles selects cached tiles by level and extent. The grid field
 * must be set before eviction runs; MapDrawThread sets it after building each grid.
 */
package unnamed;

import com.talralia.data.Tile;
import com.talralia.overlay.geo.Envelope;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class TileCache {

  public Hashtable entries = new Hashtable();

  private int maxSize = 50;
  
  public TileGrid grid = null;
  
  public TileCache (int capacity) {
    // maxSize is set to 30 here; the capacity argument does not change it.
    maxSize = 30;
  }

  /**
   * Putting a key that is already present does nothing. Eviction runs only when the size has
   * reached maxSize and removes at most one entry, so with a cap of 30 the cache holds 30 after a
   * 31st distinct put. The returned value is false on every path.
   */
  public final boolean put(Tile tile) {
    boolean result = false;
    if (! entries.containsKey(tile.getKey())) {
      CacheEntry oldEntry = null;
      if (entries.size() >= maxSize) {
        synchronized(this.entries) {
          // Starting at Long.MIN_VALUE lets the first unshown entry win; each later entry must be
          // strictly older to replace it.
          long maxAge = Long.MIN_VALUE;
          String oldest = null;
          long nowTime = System.currentTimeMillis();
          for (Iterator it = entries.keySet().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            CacheEntry entry = (CacheEntry)entries.get(key);
            // Age in milliseconds; an entry stored at 1000 has age 4000 when now is 5000, which
            // beats an entry aged 2500.
            long age = nowTime - entry.lastAccess;
            if (age > maxAge) {
              // only evict tiles that the current grid is not showing
              Tile shown = null;
              String entryKey = entry.tile.getKey();
              // The labelled break leaves both loops at the first grid cell holding this key with
              // a loaded image; a grid tile without an image does not protect the entry.
              search:
              for (int row = 0; row < this.grid.rows; row++) {
                for (int col = 0; col < this.grid.cols; col++) {
                  Tile gridTile = this.grid.tiles[col][row];
                  if (gridTile != null && gridTile.getImage() != null && gridTile.getKey().equals(entryKey)) {
                    shown = gridTile;
                    break search;
                  }
                }
              }
        	  if (null == shown) {
                oldest = key;
                maxAge = age;
        	  }
            }
          }
          // If every entry is on screen, oldest stays null and nothing is evicted: the cache
          // grows past its cap rather than drop a tile that is shown.
          if (oldest != null) {
            // Recycles the evicted tile's bitmaps and clears its references, so any other holder
            // of that Tile sees no image afterwards.
            oldEntry = (CacheEntry)entries.remove(oldest);
            if (oldEntry.tile.getImage() != null) {
          	  oldEntry.tile.getImage().recycle();
            }
            oldEntry.tile.setImage(null);
            if (oldEntry.tile.getThumbnail() != null) {
          	  oldEntry.tile.getThumbnail().recycle();
          	  oldEntry.tile.setThumbnail(null);
            }
          }
        }
      }
      // Insertion holds the entries lock, the same lock that eviction, clear and getTiles hold.
      synchronized(this.entries) {
    	  CacheEntry newEntry = new CacheEntry(tile);
    	  this.entries.put(tile.getKey(),newEntry);
      }
    }
    return result;
  }

  /**
   * Returns null for an unknown key. A hit adds one to lastAccess, which makes the entry 1 ms
   * younger for eviction.
   */
  public final Tile get(String key)
  {
    Tile result = null;
    if (entries.containsKey(key)) {
      CacheEntry entry = (CacheEntry)entries.get(key);
      entry.lastAccess++;
      result = entry.tile;
    }
    return result;
  }
  
  public final void clear()
  {
	  // Recycles every cached image and thumbnail under the entries lock, then empties the map;
	  // the Tile objects remain, with their bitmaps cleared.
	  synchronized(entries){
		  
		  for (Iterator it = entries.keySet().iterator(); it.hasNext(); ) {
		        String key = (String)it.next();
		        CacheEntry entry = (CacheEntry)entries.get(key);
		        if ((null!=entry)&&(entry.tile != null)&&(entry.tile.getImage() != null))
		        {
		          entry.tile.getImage().recycle();
		          entry.tile.setImage(null);
		        }
		        
		        if(entry.tile.getThumbnail() != null){
		        	entry.tile.getThumbnail().recycle();
		        	entry.tile.setThumbnail(null);
		        }
		      }
		  
	      this.entries.clear();
	  }
  }
  
  /**
   * 获得处在某一个指定范围内的某一层的瓦片。
   */
  public final Vector getTiles(int level, Envelope envelope) {
	  Vector ret = new Vector();
	  synchronized (this.entries) {
		  
		  for(Iterator iter = this.entries.keySet().iterator();iter.hasNext();){
			  String key = (String) iter.next();
			  // The first underscore-separated part is parsed as the level, so every key must
			  // follow level_col_row.png; a key without a numeric prefix throws
			  // NumberFormatException.
			  String[] skeys = key.split("_");
			  int  keyLevel = Integer.parseInt(skeys[0]);
			  Tile  keyTile= ((CacheEntry)(this.entries.get(key))).tile;
			  // Keeps tiles of the given level whose extent intersects the envelope, in Hashtable
			  // iteration order.
			  if((keyLevel == level)&&(envelope.intersects(keyTile.getExtent()))){
				  ret.add(keyTile);
			  }
		  }
	  }
	  return ret;
  }
}

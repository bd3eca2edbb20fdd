/*
 * Background thread that renders one frame of the tile map. It clears the buffer, works out which
 * tile columns and rows cover the current view extent, builds a TileGrid of cached tiles or new
 * placeholder tiles, paints it onto the map's buffer canvas, and then hands tiles without images
 * to pooled TileDownloader workers. State is read from the source map through MNTMap's static
 * accessors, while target is passed to the grid and the downloaders for drawing. A completed pass
 * ends the loop, a cleared drawing flag returns early, and an exception leaves running true so the
 * whole pass repeats.
 */
package unnamed;

import com.talralia.data.Tile;
import com.talralia.overlay.geo.Envelope;
import com.talralia.view.MNTMap;

import java.util.Vector;

public final class MapDrawThread extends Thread {
	
	private MNTMap map;
	
	private boolean running = true;
	
	private MNTMap target = null;
	
	public MapDrawThread (MNTMap self,MNTMap target) {
		super();
		
		this.map = self;
		this.target = target;
	}
	
	@Override
	public final void run() {
	  super.run();
	 
	  while (this.running) {
	    try {
	      System.out.println("drawMap()");
	      MNTMap.fillBackgroundOf(this.map);
	      
	      //先计算出当前视图窗口的四至
	      MNTMap.screenCoordOf(this.map).setData(MNTMap.viewRectOf(this.map),MNTMap.nowMbrOf(this.map));
	      
	      double origX = MNTMap.mapServiceOf(this.map).originX;
	      double origY = MNTMap.mapServiceOf(this.map).originY;
	      
	      // Map units covered by one tile edge; for example, scale 2.0 and a 256 px tile give 512
	      // units.
	      double tileSpan = MNTMap.mapLevelOf(this.map).scale *MNTMap.tileSizeOf(this.map);
	      
	      // Tile index is the offset from the origin divided by the tile span and truncated; with
	      // origin 0, span 512 and minX 1300, startX is 2.
	      int startX = (int)((MNTMap.nowMbrOf(this.map).getMinX() - origX) / MNTMap.mapLevelOf(this.map).scale / MNTMap.tileSizeOf(this.map));
	      int startY = (int)((MNTMap.nowMbrOf(this.map).getMinY() - origY) / MNTMap.mapLevelOf(this.map).scale / MNTMap.tileSizeOf(this.map));
	      int endX   = (int)((MNTMap.nowMbrOf(this.map).getMaxX() - origX) / MNTMap.mapLevelOf(this.map).scale / MNTMap.tileSizeOf(this.map));
	      int endY   = (int)((MNTMap.nowMbrOf(this.map).getMaxY() - origY) / MNTMap.mapLevelOf(this.map).scale / MNTMap.tileSizeOf(this.map));
	      
	      // Counts include both end indices, so startX 2 and endX 4 give 3 columns.
	      int nCol = endX - startX + 1;
	      int nRow = endY - startY + 1;
	      
	      TileGrid drawer = new TileGrid(nCol,nRow,MNTMap.tileSizeOf(this.map),this.target);
	      //确定图片的像素位置
	      double scrX = MNTMap.screenCoordOf(this.map).getMapXToScrX(origX + startX * tileSpan);
	      double scrY = MNTMap.screenCoordOf(this.map).getMapYToScrY(origY + startY * tileSpan);
	      
	      // The grid origin is the screen position of the lower-left map corner of tile (startX,
	      // startY); TileGrid.draw places rows upward from it.
	      drawer.originX = (int)scrX;
	      drawer.originY = (int)scrY;
	      
	      Tile tile = null;
	      // needLoad collects every tile in the grid, cached or new, in row-major order; the
	      // download loop later skips tiles that already have an image or are being fetched.
	      Vector needLoad = new Vector();
	      //从切图组中查找瓦片
	      for (int i = startY; i < startY + nRow; i++) {
	        for (int j = startX; j < startX + nCol; j++) {
	          // Cache key format is level_column_row.png, for example 12_3_7.png for level 12,
	          // column 3, row 7.
	          String key = MNTMap.mapLevelOf(this.map).level + "_" + j + "_" + i+".png";
	          
	          tile = MNTMap.tileCacheOf(this.map).get(key);
	            if (tile != null)
	            {
	              needLoad.add(tile);
	              drawer.setTile(j - startX, i - startY, tile);
	            }
	            else
	            {
	              // A cache miss gets a placeholder tile with no image; setRow receives the column
	              // index j and setColumn the row index i, and TileDownloader reads them back the
	              // same way.
	              tile = new Tile();
	              tile.setRow(j);
	              tile.setColumn(i);
	              tile.setExtent(new Envelope());
	              // The extent is one tile span square from the tile's lower-left map corner,
	              // passed as the x bounds and then the y bounds.
	              tile.getExtent().init(origX + j * tileSpan,
	                                    origX + j * tileSpan + tileSpan,
	                                    origY + i * tileSpan,
	                                    origY + i * tileSpan + tileSpan);
	              tile.setIndex(MNTMap.mapLevelOf(this.map).level);
	              key = MNTMap.mapLevelOf(this.map).level + "_" + j + "_" + i+".png";
	              tile.setKey(key);
	              needLoad.add(tile);
	              drawer.setTile(j - startX, i - startY, tile);
	            }
	          }
	        }
	        
	        // The new grid replaces the map's drawer and is also given to the tile cache, which
	        // checks it so that shown tiles are not evicted.
	        MNTMap.setDrawerOf(this.map,drawer);
	        MNTMap.tileCacheOf(this.map).grid = MNTMap.drawerOf(this.map);
	       
	        MNTMap.drawerOf(this.map).draw(MNTMap.bufferCanvasOf(this.map), MNTMap.offsetXOf(this.map), MNTMap.offsetYOf(this.map));
	        // A false drawing flag means the grid stopped painting part way; the thread then exits
	        // without starting downloads.
	        if (MNTMap.drawerOf(this.map).drawing)
	        {
	          this.map.postInvalidate();
	          
	          for (int i = 0; i < needLoad.size(); i++)
	          {
	            // Checked before each tile, so clearing the grid's drawing flag from elsewhere
	            // stops the download loop part way through.
	            if (!MNTMap.drawerOf(this.map).drawing) {
	              return;
	            }
	            tile = (Tile)needLoad.get(i);
	            try
	            {
	              // Starts a download only when the tile lacks an image and no live worker holds
	              // its key; state 1 is the only state in which the worker fetches, and secondary
	              // false makes the result the main image.
	              if ((tile.getImage() == null) && (!MNTMap.tileManagerOf(this.map).containsTile(tile.getKey())))
	              {
	                TileDownloader down = (TileDownloader)MNTMap.tileManagerOf(this.map).obtain();
	                down.state = 1;
	                down.init(tile, this.target,MNTMap.mapServiceOf(this.map), false);
	                down.start();
	              }
	            }
	            catch (Exception e)
	            {
	              e.printStackTrace();
	            }
	          }
	        // Only a pass that reaches this point ends the loop.
	        this.running = false;
	        }
	        else
	        {
	          return;
	        }
	 
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	}
}

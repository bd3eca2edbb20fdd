/*
 * Fixed-size grid of tiles, indexed [column][row], that paints itself onto a canvas. MapDrawThread
 * fills it with setTile, sets originX/originY to the screen position of the first tile's
 * lower-left corner, and calls draw; TileCache reads its tiles so it does not evict images on
 * screen. Clearing drawing makes draw stop at the next cell.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talralia.data.Tile;
import com.talralia.view.MNTMap;

public final class TileGrid {

    public Tile[][] tiles = null;

    public int rows;

    public int cols;

    public int tileSize;

    private MNTMap map;

    public int originX;

    public int originY;

    public Rect srcRect = new Rect();
    public RectF dstRect = new RectF();
    
    private Paint p;

    public boolean drawing = true;

    public TileGrid(int cols, int rows, int tileSize, MNTMap map) {
        this.drawing = true;
        // Allocated [cols][rows], so every access indexes the column first.
        this.tiles = new Tile[cols][rows];
        this.cols = cols;
        this.rows = rows;
        this.tileSize = tileSize;
        this.map = map;
        this.p = new Paint();
        this.p.setAntiAlias(true);
        this.p.setMaskFilter(new BlurMaskFilter(1.0f,
                BlurMaskFilter.Blur.SOLID));
    }

    /**
     * Out-of-range indices are ignored and return false; for example, col 3 in a 3-column grid.
     */
    public final boolean setTile(int col, int row, Tile tile) {
        boolean result = false;
        boolean colsInside = cols > col && col >= 0;
        boolean rowsInside = rows > row && row >= 0;
        if (colsInside && rowsInside) {
            tiles[col][row] = tile;
            result = true;
        }
        return result;
    }

    public final void draw(Canvas c, int offX, int offY) {

        float x, y;
        Tile tile;

        // Rows go upward on screen: row i's top edge is originY - (i+1)*tileSize, so with originY
        // 600 and tileSize 256, row 0 spans y 344 to 600 and row 1 spans 88 to 344, while columns
        // step right from originX.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Checked for each cell, so another thread clearing drawing halts painting part
                // way through the grid.
                if (!drawing) {
                    return;
                }
                x = this.originX + j * this.tileSize;
                y = this.originY - (i + 1) * this.tileSize;
                tile = tiles[j][i];
                if (tile != null) {
                    
	                // With both bitmaps present, the thumbnail is drawn over the image, using the
	                // image's size as the source rectangle for both.
	                if ((tile.getImage() != null) && (tile.getThumbnail() != null)) {
	                 
        				this.srcRect.left = 0;
					    this.srcRect.top = 0;
					    this.srcRect.right = tile.getImage().getWidth();
					    this.srcRect.bottom = tile.getImage().getHeight();
					    
					    this.dstRect.left = x + offX;
					    this.dstRect.top = y + offY;
					    this.dstRect.right = x + offX + this.tileSize;
					    this.dstRect.bottom = y + offY + this.tileSize;
					    c.drawBitmap(tile.getImage(), srcRect, dstRect, null);
					    c.drawBitmap(tile.getThumbnail(), srcRect, dstRect, null);
	                } else if ((tile.getImage() != null) && (tile.getThumbnail() == null)) {
	                	this.srcRect.left = 0;
					    this.srcRect.top = 0;
					    this.srcRect.right = tile.getImage().getWidth();
					    this.srcRect.bottom = tile.getImage().getHeight();
					    
					    this.dstRect.left = x + offX;
					    this.dstRect.top = y + offY;
					    this.dstRect.right = x + offX + this.tileSize;
					    this.dstRect.bottom = y + offY + this.tileSize;
					    c.drawBitmap(tile.getImage(), srcRect, dstRect, null);
	                } else {
	                	// Without an image, including a tile that has only a thumbnail, the map
	                	// supplies a bitmap through drawTile; that bitmap must not be null here.
	                	Bitmap bt = this.map.drawTile(tile);
					    this.srcRect.left = 0;
					    this.srcRect.top = 0;
					    this.srcRect.right = bt.getWidth();
					    this.srcRect.bottom = bt.getHeight();
					    
					    this.dstRect.left = x + offX;
					    this.dstRect.top = y + offY;
					    this.dstRect.right = x + offX + this.tileSize;
					    this.dstRect.bottom = y + offY + this.tileSize;
					    c.drawBitmap(bt, srcRect, dstRect, null);
	                }
                }
            }
        }
    }

}

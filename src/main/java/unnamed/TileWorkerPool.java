/*
 * Lazily created singleton pool built on WorkerPool's workers list, whose entries it treats as
 * TileDownloader instances. It cancels downloads outside a given extent or level, closes every
 * worker's streams, and reports whether a live worker already holds a tile key.
 */
package unnamed;

import com.talralia.overlay.geo.Envelope;

public class TileWorkerPool
  extends WorkerPool
{
  private static TileWorkerPool instance = null;
  
  private TileWorkerPool()
    throws CreateException
  {
    super();
  }
  
  /**
   * Creates the pool on the first call under the class lock.
   */
  public static TileWorkerPool getInstance()
    throws CreateException
  {
    if (instance == null) {
      synchronized (TileWorkerPool.class)
      {
        if (instance == null) {
          instance = new TileWorkerPool();
        }
      }
    }
    return instance;
  }
  
  /**
   * A worker is stopped if its tile lies outside extent or belongs to another level; for example,
   * all level 5 workers are cancelled when called with level 6. Each listed worker must have a
   * tile.
   */
  public final void stopStale(Envelope extent, int level)
  {
    synchronized (this.workers) {
      for (int i = 0; i < this.workers.size(); i++)
      {
        TileDownloader thread = (TileDownloader)this.workers.get(i);
        if ((!extent.intersects(thread.tile.getExtent())) || (thread.tile.getIndex() != level))
        {
          System.out.println("stop thread id = " + thread.id);
          // cancel closes the worker's streams itself and makes its next checkpoint throw.
          boolean result = thread.cancel();
          if (result == false) {
			thread.closeStreams();
          }
        }
      }
    }
  }
  
  public final void stopAll()
  {
    synchronized (this.workers)
    {
      for (int i = 0; i < this.workers.size(); i++) {
        TileDownloader thread = (TileDownloader)this.workers.get(i);
        thread.closeStreams();
      }
      // The list is cleared after closing the streams, so the pool no longer tracks those workers.
      this.workers.clear();
    }
  }
  
  public final boolean containsTile(String key)
  {
    boolean contains = false;
    // Runs without the workers lock; cancelled workers are not counted, so a cancelled key can be
    // fetched again.
    for (int i = 0; i < this.workers.size(); i++)
    {
      TileDownloader thread = (TileDownloader)this.workers.get(i);
      if (!thread.cancelled.booleanValue() && thread.tile.getKey().equals(key))
      {
        contains = true;
        break;
      }
    }
    return contains;
  }
}

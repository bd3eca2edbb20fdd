/*
 * Base type for pooled tile workers; it requires only a pause operation.
 */
package unnamed;

public abstract class TileWorker {

  public abstract void pause();
  
}

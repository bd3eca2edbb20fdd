package unnamed;

import java.util.Vector;

/**
 * Pool of download workers: obtain() hands out a parked worker or a new one, release() takes a
 * worker back when its job ends.
 */
public class WorkerPool {

	/**
	 * Workers busy with a tile.
	 */
	protected Vector workers = new Vector();

	/**
	 * Workers parked between jobs.
	 */
	private Vector parked = new Vector();

	private int nextId = 0;

	public WorkerPool() {
	}

	public TileWorker obtain() {
		// Both lists are guarded by the workers monitor, in obtain and release alike.
		synchronized (this.workers) {
			TileDownloader worker;
			if (parked.isEmpty()) {
				// Ids count up only for new workers; a reused worker keeps its id.
				worker = new TileDownloader(nextId++);
			} else {
				// The worker parked last goes out first.
				worker = (TileDownloader) parked.remove(parked.size() - 1);
			}
			workers.add(worker);
			return worker;
		}
	}

	public void release(TileDownloader worker) {
		synchronized (this.workers) {
			workers.remove(worker);
			parked.add(worker);
		}
	}
}

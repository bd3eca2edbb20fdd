/*
 * Reusable worker that fetches one tile image over HTTP, decodes it into a Bitmap, stores it on
 * the tile as image or thumbnail, and asks the map to draw it. init assigns a job and start wakes
 * the worker, creating its thread on first use. After each job, finish closes the streams, resets
 * the cancel flag, returns the worker to TileWorkerPool and waits on lock for the next start.
 * cancel sets a flag that checkCancelled turns into an IllegalStateException at the next
 * checkpoint, and closes open streams so that a blocked read ends.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talralia.data.Tile;
import com.talralia.view.MNTMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TileDownloader  extends TileWorker implements Runnable {
	/**
	 * Only state 1 makes run fetch; any other value skips the download and goes straight to
	 * finish.
	 */
	public int state = 1;

	public Tile tile;

	private TileSource source;

	private MNTMap map;

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	private HttpURLConnection connection = null;

	/**
	 * A boxed flag; finish synchronizes on the current instance while resetting it.
	 */
	Boolean cancelled = Boolean.valueOf(false);

	private InputStream urlStream = null;

	public int id = 0;

	public boolean secondary = false;

	private Object lock;

	private Thread thread;

	private boolean running;
	/**
	 * Also fails when tile is null, so a job without a tile aborts the same way as a cancelled
	 * one.
	 */
	private void checkCancelled()
			throws IllegalStateException
	{
	  if ((cancelled.booleanValue()) || (this.tile == null)) {
		  throw new IllegalStateException("check IllegalStateException id="+this.id);
	  }
	}
	/**
	 * Copies in 1 KB chunks and checks cancellation after each read, so a cancelled download stops
	 * within one chunk.
	 */
	private void copyStream(InputStream in,OutputStream out) throws IOException {
	  
	  byte[] buf = new byte[1024];
	  
	  int count = 0;
	
	  while ((count = in.read(buf)) != -1) {
	    this.checkCancelled();
	    out.write(buf, 0, count);
	  }
	}
	/**
	 * urlStream is nulled after closing, but inputStream is only closed; the return value is the
	 * flag just set, so it is true.
	 */
	public final boolean cancel() {
	  this.cancelled = Boolean.valueOf(true);
	  if (urlStream != null) {
		  try {
			urlStream.close();
			urlStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	  if (inputStream != null) {
		  try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	  }
	  return cancelled.booleanValue();
	}
	/**
	 * Must be called before start; it clears any earlier cancellation for the new job.
	 */
	public final void init(Tile tile, MNTMap map, TileSource source,
			boolean secondary) {
		this.tile = tile;
		this.map = map;
		this.source = source;
		this.secondary = secondary;
		this.cancelled = Boolean.valueOf(false);
	}
	/**
	 * id appears in log and exception messages; lock is the monitor that run and start coordinate
	 * on.
	 */
	TileDownloader(int id) {
		this.id = id;
		this.lock = new Object();
	}	

	@Override
	public final void run() {
		// Each iteration handles one job while holding lock; finish ends the iteration by waiting
		// on lock, which releases it until start notifies.
		while (this.running) {
			synchronized (this.lock) {

				try {
					if (this.tile != null) {
						if (this.state == 1) {
							String baseUrl = this.source.baseUrl;
							int level = this.tile.getIndex();
							int col = this.tile.getRow();
							int row = this.tile.getColumn();
							// Tiles are grouped into folders of 50 by integer division; column 123
							// and row 57 at level 10 give 10/2/1/123_57.png, appended to the base
							// URL.
							int length = 50;
							int bigCol = col / length;
							int bigRow = row / length;
							String imgUrl = level + "/" + bigCol+ "/" + bigRow
									+ "/" + col+ "_" + row
									+ ".png";
							String fullURL = baseUrl + imgUrl;
							URL url = new URL(fullURL);
							// Checkpoints between steps let cancel abort the job through
							// IllegalStateException, which the catch below turns into finish.
							this.checkCancelled();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							this.checkCancelled();
							this.urlStream = url.openStream();
							this.checkCancelled();
							this.inputStream = new BufferedInputStream(
									urlStream, 1024);
							this.checkCancelled();
							this.outputStream = new BufferedOutputStream(baos,
									1024);
							this.checkCancelled();
							copyStream(this.inputStream, this.outputStream);
							this.checkCancelled();
							this.outputStream.flush();
							this.checkCancelled();
							baos.flush();
							this.checkCancelled();
							byte[] img = baos.toByteArray();
							baos.reset();
							this.checkCancelled();
							// decodeByteArray returns null for data it cannot decode, and that
							// null is still stored on the tile.
							Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
							if (!this.secondary) {
								this.tile.setImage(bm);
							} else {
								this.tile.setThumbnail(bm);
							}
							if (this.map != null) {
								// Holding the map's lock keeps a service change from coming between the check and the drawing.
								synchronized (this.map) {
									// Draws only if the map still uses the source this job started
									// with, so a tile from an earlier service stays off screen.
									if (this.source == MNTMap.mapServiceOf(this.map)) {
										this.map.drawTile(this.tile, this.secondary);
									}
								}
							}
						}
						
					} else {
						System.out.println("run() this.tile is null");
					}
					// finish blocks this thread in wait until the next start; yield runs only
					// after it wakes.
					finish();
					Thread.yield();
				} catch (Exception e) {
					
					// Any failure, cancellation included, still returns the worker to the pool and
					// parks it.
					finish();
					
				}

			}
		}

		System.out.println("thread end");
	}
	/**
	 * Closes each non-null stream; the first close that throws skips the rest, and that failure is
	 * only logged with the elapsed time.
	 */
	public final void closeStreams() {
		
		long closeStartTime = System.currentTimeMillis();
		
		try {

			if (this.urlStream != null) {
				this.urlStream.close();
			}
			if (this.inputStream != null) {
				this.inputStream.close();
			}
			if (this.outputStream != null) {
				this.outputStream.close();
			}
		} catch (Exception e) {
			System.out.println("closeConnect e=" + e.toString()
					+ "closeConnect time = "
					+ (System.currentTimeMillis() - closeStartTime));
		}
	}
	/**
	 * Close errors are swallowed; if release throws, await is skipped and run loops straight back.
	 */
	private void finish() {
		try {
			closeStreams();
		} catch (Exception e) {
		} finally {
			try {
				synchronized (cancelled) {
					cancelled = Boolean.valueOf(false);
				}
				TileWorkerPool.getInstance().release(this);	
				await();
			} catch (Exception e1) {
			}
		}
	}
	@Override
	public final void pause() {
		await();
	}
	/**
	 * The caller must hold lock, otherwise wait throws IllegalMonitorStateException, which is
	 * ignored here.
	 */
	private void await() {
		try {
			this.lock.wait();
		} catch (Exception localException) {
		}
	}
	/**
	 * notify wakes a worker parked in finish; on the first call no thread exists yet, so a new
	 * named thread is created and started instead.
	 */
	public final void start()
	  {
	    synchronized (this.lock)
	    {
	      this.lock.notify();
	    }
	    if (this.thread == null)
	    {
	      this.thread = new Thread(this, "Server Receiver");
	      this.running = true;
	      this.thread.start();
	    }
	  }
}

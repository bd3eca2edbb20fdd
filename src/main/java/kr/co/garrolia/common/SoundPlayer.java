package kr.co.garrolia.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays one sound at a time; a new play stops and releases the one before.
 */
public class SoundPlayer {

	private MediaPlayer player = null;

	// The caller may close the descriptor once this returns; prepare has read what it needs.
	public void play(Context context, AssetFileDescriptor afd) {
		// Releases the earlier player first, so at most one is held at a time.
		stop();
		
		try {
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener is told when this sound ends; a later play or stop releases the player before
	 * that.
	 */
	public void play(Context context, String path, MediaPlayer.OnCompletionListener listener) {
		stop();
		
		try {
			player = new MediaPlayer();
			player.setOnCompletionListener(listener);
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if(player != null) {
			try {
				// stop throws in states that never started; release still runs.
				player.stop();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				player.release();
				player = null;
			}
		}
	}
}

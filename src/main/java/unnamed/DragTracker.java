/*
 * Tracks a pointer drag: begin records the start point, update stores the latest point and sets
 * moved, and deltaX/deltaY give the offset from the start.
 */
package unnamed;

public final class DragTracker {

	private int startX = -1;
	private int startY = -1;
	public int x = -1;
	public int y = -1;
	public boolean moved = false;
	/**
	 * begin does not clear moved, so moved stays set after the first update until a caller resets
	 * it.
	 */
	public final void begin(final int x, final int y) {
		this.startX = x;
		this.startY = y;
		this.x = this.startX;
		this.y = this.startY;
	}
	public final void update(int nx, int ny) {
		this.moved = true;
		this.x = nx;
		this.y = ny;
	}
	public final int deltaX() {
		return x - this.startX;
	}	
	public final int deltaY() {
		return y - this.startY;
	}
	
}

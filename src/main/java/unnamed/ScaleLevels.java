package unnamed;

import java.util.HashMap;
import java.util.Set;

/**
 * this class is intended to hold scale levels info of a {@link MNTMap}. class
 * {@link MNTMap} contains an instance of this class.
 * 
 */
public final class ScaleLevels {

	/**
	 * current level.
	 */
	public int level = 1;
	/**
	 * current level's appropriate scale.
	 */
	public double scale = -1.00;
	/**
	 * the max level that this map can reach.
	 */
	public int maxLevel = Integer.MIN_VALUE;
	/**
	 * the min level that this map can reach.
	 */
	public int minLevel = Integer.MAX_VALUE;
	/**
	 * store all of the level-scale pairs.
	 */
	public HashMap scales = new HashMap();

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public final Object clone() {
		ScaleLevels sl = new ScaleLevels();
		sl.level = this.level;
		sl.maxLevel = this.maxLevel;
		sl.minLevel = this.minLevel;
		sl.scale = this.scale;
		// Only the map is recreated; the Double values are immutable, so sharing them between
		// copies is harmless.
		for (final Object obj : scales.keySet()) {
			Double d = (Double) scales.get(obj);
			sl.scales.put(obj, d);
		}
		return sl;
	}

	/**
	 * Set the map's new display level. if the specified level is not available,
	 * the new level will be the available level nearest to the specified level,
	 * or -1 if there is no level at all.
	 * 
	 * @param newLevel int the new level specified.
	 */
	public final void setLevel(final int newLevel) {
		if (scales.containsKey(newLevel) == false) {
			int sml = -1;
			int mindis = Integer.MAX_VALUE;
			// Loop through all scales, get the one nearest.
			for (final Integer key : (Set<Integer>) scales.keySet()) {
				int i = key;
				int dis = Math.abs(i - newLevel);
				if (dis < mindis) {
					mindis = dis;
					sml = i;
				}
			}
			// With no levels stored the loop never runs and level becomes -1. On a tie in
			// distance, whichever key the HashMap iterates first wins, e.g. for levels 2 and 4 and
			// a request of 3.
			level = sml;
		} else {
			level = newLevel;
		}
	}

	/**
	 * get the scale associated with the specified level.
	 * 
	 * @param lvl int the specified level.
	 * @return double the scale associated with the specified level.
	 */
	public final double getScale(final int lvl) {
		// A level with no stored scale makes this throw NullPointerException on unboxing.
		return (Double) scales.get(lvl);
	}

	/**
	 * zoom the MapView in, actually is level up.
	 */
	public final void zoomIn() {
		this.level++;
		// The level is raised without checking maxLevel. If the new level has no scale, the null
		// Double throws NullPointerException on unboxing, after level has already changed.
		this.scale = (Double) scales.get(this.level);
	}

	/**
	 * zoom the MapView out, actually is level down.
	 */
	public final void zoomOut() {
		// The level is lowered without checking minLevel, with the same NullPointerException risk
		// after level has already been decremented.
		this.level--;
		this.scale = (Double) scales.get(this.level);
	}

	/**
	 * put new level's appropriate scale , if a new bigger(you know that means
	 * more level) level passed in , reset the {@link #maxLevel}.
	 * 
	 * @param lvl int level.
	 * @param scale double corresponding to level.
	 */
	public final void putScale(final int lvl, final double scale) {
		// maxLevel and minLevel start at opposite extremes, so the first call sets both to lvl.
		if (this.maxLevel < lvl) {
			this.maxLevel = lvl;
		}
		if (this.minLevel > lvl) {
			this.minLevel = lvl;
		}
		// The stored value is the reciprocal of the given scale, e.g. putScale(3, 2000.0) stores
		// 0.0005. getScale and zoomIn/zoomOut return this stored value, not the value passed in.
		this.scales.put(lvl, 1.00 / scale);
	}

	/**
	 * check whether the current display level is at the max level or not.
	 * 
	 * @return boolean true of false.
	 */
	public final boolean isAtMaxLevel() {
		return this.level == this.maxLevel;
	}

	/**
	 * check whether the current display level is at the min level or not.
	 * 
	 * @return boolean true of false
	 */
	public final boolean isAtMinLevel() {
		return this.level == this.minLevel;
	}
}

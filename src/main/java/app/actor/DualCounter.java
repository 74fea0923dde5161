package app.actor;

import com.badlogic.gdx.utils.IntArray;

/**
 * Holds two IntArrays, both created empty and non-null from construction.
 */
public class DualCounter {
	public IntArray first;
	public IntArray second;

	public DualCounter() {
		this.first = new IntArray();
		this.second = new IntArray();
	}
}

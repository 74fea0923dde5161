package app.actor;

import util.IntList;

/**
 * Holds two IntLists, both created empty and non-null from construction.
 */
public class DualCounter {
	public IntList first;
	public IntList second;

	public DualCounter() {
		this.first = new IntList();
		this.second = new IntList();
	}
}

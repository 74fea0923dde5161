/*
 * Holds one versus replay's arrays, seed, score values and identity strings, and derives two hash
 * values from them mixed with a caller-supplied int.
 */
package com.renneno.tap.tap.goose.premium.json;

import java.util.Arrays;

public class JVersusReplay {
	private int[] col;
	private int[] tds;
	private int meters;
	private long seed;
	private int elo;
	private long gen_hash;
	private String uuid;
	private String name;
	private long hash;

	public int[] getCol() {
		return col;
	}

	public int getElo() {
		return elo;
	}

	public long getGen_hash() {
		return gen_hash;
	}

	public long getHash() {
		return hash;
	}

	public int getMeters() {
		return meters;
	}

	public String getName() {
		return name;
	}

	public long getSeed() {
		return seed;
	}

	public int[] getTds() {
		return tds;
	}

	public String getUuid() {
		return uuid;
	}

	public void setCol(int[] col) {
		this.col = col;
	}

	public void setElo(int elo) {
		this.elo = elo;
	}

	public void setGen_hash(long gen_hash) {
		this.gen_hash = gen_hash;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}

	public void setMeters(int meters) {
		this.meters = meters;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	public void setTds(int[] tds) {
		this.tds = tds;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int hash(int i) {
		// Arrays.hashCode covers every element and yields 0 for a null array, so this method works
		// before tds or col are set.
		int h = Arrays.hashCode(tds);
		h = h * 31 + Arrays.hashCode(col);
		h = h * 31 + (int) (seed ^ (seed >>> 32));
		h = h * 31 + meters;
		h = h * 31 + (uuid != null? uuid.hashCode(): 0);
		h = h * 31 + (name != null? name.hashCode(): 0);
		h = h * 31 + elo;
		// Only the low 32 bits of gen_hash count here, while seed is folded so both of its halves
		// count.
		h = h * 31 + (int) gen_hash;
		// i is added last with no further mixing, so hash(i+1) equals hash(i)+1, wrapping at the
		// int limit.
		h = h * 31 + i;
		return h;
	}

	// Like hash(int), but uses array and string lengths instead of their contents
	public long hashLong(int i) {
		// tds and col must be set here, because reading length on a null array throws
		// NullPointerException.
		long h = tds.length;
		h = h * 31L + col.length;
		// seed and gen_hash are added as full longs, unlike the int folding in hash(int).
		h = h * 31L + seed;
		h = h * 31L + meters;
		h = h * 31L + (uuid != null? uuid.length(): 0);
		h = h * 31L + (name != null? name.length(): 0);
		h = h * 31L + elo;
		h = h * 31L + gen_hash;
		h = h * 31L + i;
		return h;
	}
}

/*
 * Holds the parameters of a map ranking request: a ranking type, a long map seed, a rank window
 * and two more values. Each is passed through its setter and getter unchanged.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JGetMapRankingRequest {

	private int map_ranking_type;
	private long map_seed;
	private String pk;
	/**
	 * rank_start and rank_end are stored independently. No check keeps rank_start at or below
	 * rank_end, and both are 0 if never set.
	 */
	private int rank_end;
	private int rank_start;
	private int version;

	public int getMap_ranking_type() {
		return map_ranking_type;
	}

	public long getMap_seed() {
		return map_seed;
	}

	public String getPk() {
		return pk;
	}

	public int getRank_end() {
		return rank_end;
	}

	public int getRank_start() {
		return rank_start;
	}

	public int getVersion() {
		return version;
	}

	public void setMap_ranking_type(final int map_ranking_type) {
		this.map_ranking_type = map_ranking_type;
	}

	public void setMap_seed(final long map_seed) {
		this.map_seed = map_seed;
	}

	public void setPk(final String pk) {
		this.pk = pk;
	}

	public void setRank_end(final int rank_end) {
		this.rank_end = rank_end;
	}

	public void setRank_start(final int rank_start) {
		this.rank_start = rank_start;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

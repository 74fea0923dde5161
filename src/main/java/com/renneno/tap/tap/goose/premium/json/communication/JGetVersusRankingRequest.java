/*
 * Holds a versus ranking request with a rank window, a sort value, a type value and two more
 * fields. Every setter stores its argument unchanged.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JGetVersusRankingRequest {

	private String pk;
	/**
	 * rank_start and rank_end are independent ints and nothing checks their order, so a window
	 * such as 20 to 10 is kept as given.
	 */
	private int rank_end;
	private int rank_start;
	private int sort;
	private int type;
	private int version;

	public String getPk() {
		return pk;
	}

	public int getRank_end() {
		return rank_end;
	}

	public int getRank_start() {
		return rank_start;
	}

	public int getSort() {
		return sort;
	}

	public int getType() {
		return type;
	}

	public int getVersion() {
		return version;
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

	public void setSort(final int sort) {
		this.sort = sort;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

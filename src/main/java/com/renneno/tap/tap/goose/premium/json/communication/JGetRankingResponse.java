/*
 * Holds one page of a ranking as four arrays, plus the player's rank, a request_type value and two
 * end-of-list flags. The arrays are stored and returned as the same instances, so changes made
 * through either side are shared.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JGetRankingResponse {

	private boolean listEndReachedBottom;
	private boolean listEndReachedTop;
	/**
	 * lvls, names, on and ranks have no enforced common length. Each getter returns null until its
	 * setter has run.
	 */
	private int[] lvls;
	private String[] names;
	private boolean[] on;
	/**
	 * player_rank is a plain int that reads 0 until set.
	 */
	private int player_rank;
	private int[] ranks;
	private int request_type;

	public int[] getLvls() {
		return lvls;
	}

	public String[] getNames() {
		return names;
	}

	public boolean[] getOn() {
		return on;
	}

	public int getPlayer_rank() {
		return player_rank;
	}

	public int[] getRanks() {
		return ranks;
	}

	public int getRequest_type() {
		return request_type;
	}

	public boolean isListEndReachedBottom() {
		return listEndReachedBottom;
	}

	public boolean isListEndReachedTop() {
		return listEndReachedTop;
	}

	public void setListEndReachedBottom(final boolean listEndReachedBottom) {
		this.listEndReachedBottom = listEndReachedBottom;
	}

	public void setListEndReachedTop(final boolean listEndReachedTop) {
		this.listEndReachedTop = listEndReachedTop;
	}

	public void setLvls(final int[] lvls) {
		this.lvls = lvls;
	}

	public void setNames(final String[] names) {
		this.names = names;
	}

	public void setOn(final boolean[] on) {
		this.on = on;
	}

	public void setPlayer_rank(final int player_rank) {
		this.player_rank = player_rank;
	}

	public void setRanks(final int[] ranks) {
		this.ranks = ranks;
	}

	public void setRequest_type(final int request_type) {
		this.request_type = request_type;
	}
}

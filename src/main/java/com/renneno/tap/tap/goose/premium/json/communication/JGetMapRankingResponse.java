/*
 * Holds one page of a map ranking as three arrays, plus the player's rank and two flags for the
 * list ends. The setters keep the array references they are given and the getters return the same
 * instances, so edits made through either side are shared.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JGetMapRankingResponse {

	private int map_ranking_type;
	/**
	 * Both end flags are false until set.
	 */
	private boolean ranking_listEndReachedBottom;
	private boolean ranking_listEndReachedTop;
	/**
	 * Nothing ties the lengths of ranking_meters, ranking_names and ranking_ranks together. Each
	 * setter replaces only its own array, and any of them stays null until its setter runs.
	 */
	private int[] ranking_meters;
	private String[] ranking_names;
	private int ranking_player_rank;
	private int[] ranking_ranks;

	public int getMap_ranking_type() {
		return map_ranking_type;
	}

	public int[] getRanking_meters() {
		return ranking_meters;
	}

	public String[] getRanking_names() {
		return ranking_names;
	}

	public int getRanking_player_rank() {
		return ranking_player_rank;
	}

	public int[] getRanking_ranks() {
		return ranking_ranks;
	}

	public boolean isRanking_listEndReachedBottom() {
		return ranking_listEndReachedBottom;
	}

	public boolean isRanking_listEndReachedTop() {
		return ranking_listEndReachedTop;
	}

	public void setMap_ranking_type(final int map_ranking_type) {
		this.map_ranking_type = map_ranking_type;
	}

	public void setRanking_listEndReachedBottom(final boolean ranking_listEndReachedBottom) {
		this.ranking_listEndReachedBottom = ranking_listEndReachedBottom;
	}

	public void setRanking_listEndReachedTop(final boolean ranking_listEndReachedTop) {
		this.ranking_listEndReachedTop = ranking_listEndReachedTop;
	}

	public void setRanking_meters(final int[] ranking_meters) {
		this.ranking_meters = ranking_meters;
	}

	public void setRanking_names(final String[] ranking_names) {
		this.ranking_names = ranking_names;
	}

	public void setRanking_player_rank(final int ranking_player_rank) {
		this.ranking_player_rank = ranking_player_rank;
	}

	public void setRanking_ranks(final int[] ranking_ranks) {
		this.ranking_ranks = ranking_ranks;
	}
}

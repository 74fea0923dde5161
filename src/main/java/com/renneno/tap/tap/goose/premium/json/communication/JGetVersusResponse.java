/*
 * Holds a versus response: a JMap array, the player's elo, best elo, medals and versus rank, and
 * one page of a map ranking. That ranking page is three arrays with the player's rank and two
 * end-of-list flags. Reference fields are stored and returned as the same instances, so changes to
 * the maps array or a ranking array made through either side are shared.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

import com.renneno.tap.tap.goose.premium.json.JMap;

public class JGetVersusResponse {

	private int map_ranking_type;
	/**
	 * maps holds JMap references. setMaps keeps the given array, so later writes into it by the
	 * caller also show through getMaps, and it is null until set.
	 */
	private JMap[] maps;
	/**
	 * player_elo and player_elo_best are independent ints, and nothing here compares them or
	 * updates one from the other.
	 */
	private int player_elo;
	private int player_elo_best;
	private int player_medals;
	/**
	 * The ranking fields match those of JGetMapRankingResponse field for field, including the
	 * ranking_ prefix, and none of these arrays is length-checked against the others.
	 */
	private boolean ranking_listEndReachedBottom;
	private boolean ranking_listEndReachedTop;
	private int[] ranking_meters;
	private String[] ranking_names;
	private int ranking_player_rank;
	private int[] ranking_ranks;
	/**
	 * versus_rank is 0 until set.
	 */
	private int versus_rank;

	public int getMap_ranking_type() {
		return map_ranking_type;
	}

	public JMap[] getMaps() {
		return maps;
	}

	public int getPlayer_elo() {
		return player_elo;
	}

	public int getPlayer_elo_best() {
		return player_elo_best;
	}

	public int getPlayer_medals() {
		return player_medals;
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

	public int getVersus_rank() {
		return versus_rank;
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

	public void setMaps(final JMap[] maps) {
		this.maps = maps;
	}

	public void setPlayer_elo(final int player_elo) {
		this.player_elo = player_elo;
	}

	public void setPlayer_elo_best(final int player_elo_best) {
		this.player_elo_best = player_elo_best;
	}

	public void setPlayer_medals(final int player_medals) {
		this.player_medals = player_medals;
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

	public void setVersus_rank(final int versus_rank) {
		this.versus_rank = versus_rank;
	}
}

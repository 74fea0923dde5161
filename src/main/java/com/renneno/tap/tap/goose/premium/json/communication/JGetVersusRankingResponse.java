/*
 * Holds one page of a versus ranking as separate arrays of names, ranks, elos, medals and on
 * flags, plus three win-rate series. It also holds the player's rank, the request sort and type
 * values, and two end-of-list flags. Array setters keep the caller's array and the getters hand
 * back that same instance, so edits on either side are shared, and nothing is copied or validated.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JGetVersusRankingResponse {

	/**
	 * No length check links elos to the other arrays, and each array field stays null until its
	 * setter runs.
	 */
	private int[] elos;
	private boolean listEndReachedBottom;
	private boolean listEndReachedTop;
	private int[] medals;
	private String[] names;
	private boolean[] on;
	private int player_rank;
	private int[] ranks;
	/**
	 * request_sort and request_type are plain ints that are 0 until set.
	 */
	private int request_sort;
	private int request_type;
	/**
	 * The three win-rate fields are float arrays with no range check, so any float value,
	 * including a negative one, is kept as given.
	 */
	private float[] winrates_1v1;
	private float[] winrates_1v2;
	private float[] winrates_1v3;

	public int[] getElos() {
		return elos;
	}

	public int[] getMedals() {
		return medals;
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

	public int getRequest_sort() {
		return request_sort;
	}

	public int getRequest_type() {
		return request_type;
	}

	public float[] getWinrates_1v1() {
		return winrates_1v1;
	}

	public float[] getWinrates_1v2() {
		return winrates_1v2;
	}

	public float[] getWinrates_1v3() {
		return winrates_1v3;
	}

	public boolean isListEndReachedBottom() {
		return listEndReachedBottom;
	}

	public boolean isListEndReachedTop() {
		return listEndReachedTop;
	}

	public void setElos(final int[] elos) {
		this.elos = elos;
	}

	public void setListEndReachedBottom(final boolean listEndReachedBottom) {
		this.listEndReachedBottom = listEndReachedBottom;
	}

	public void setListEndReachedTop(final boolean listEndReachedTop) {
		this.listEndReachedTop = listEndReachedTop;
	}

	public void setMedals(final int[] medals) {
		this.medals = medals;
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

	public void setRequest_sort(final int request_sort) {
		this.request_sort = request_sort;
	}

	public void setRequest_type(final int request_type) {
		this.request_type = request_type;
	}

	public void setWinrates_1v1(final float[] winrates_1v1) {
		this.winrates_1v1 = winrates_1v1;
	}

	public void setWinrates_1v2(final float[] winrates_1v2) {
		this.winrates_1v2 = winrates_1v2;
	}

	public void setWinrates_1v3(final float[] winrates_1v3) {
		this.winrates_1v3 = winrates_1v3;
	}
}

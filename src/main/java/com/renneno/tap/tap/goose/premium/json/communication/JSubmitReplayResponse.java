/*
 * Holds four int results of a replay submission: the old and new map rank and the current and old
 * meter values. There is no logic between the setters and getters.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JSubmitReplayResponse {

	private int map_rank_new;
	private int map_rank_old;
	/**
	 * Nothing here compares meters_now with meters_record_old. For example, 150 against 120 gives
	 * a gain of 30 only when a caller subtracts them.
	 */
	private int meters_now;
	private int meters_record_old;

	public int getMap_rank_new() {
		return map_rank_new;
	}

	public int getMap_rank_old() {
		return map_rank_old;
	}

	public int getMeters_now() {
		return meters_now;
	}

	public int getMeters_record_old() {
		return meters_record_old;
	}

	public void setMap_rank_new(final int map_rank_new) {
		this.map_rank_new = map_rank_new;
	}

	public void setMap_rank_old(final int map_rank_old) {
		this.map_rank_old = map_rank_old;
	}

	public void setMeters_now(final int meters_now) {
		this.meters_now = meters_now;
	}

	public void setMeters_record_old(final int meters_record_old) {
		this.meters_record_old = meters_record_old;
	}
}

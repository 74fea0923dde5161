/*
 * Holds nine int results of a finished match. Each one is read and written through its own getter
 * and setter, with no logic between them.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JFinishMatchResponse {

	private int a_geese;
	/**
	 * elo_new and elo_old are separate fields and nothing here computes one from the other. A
	 * change such as 1200 to 1215 gives 15 only when a caller subtracts the two getters.
	 */
	private int elo_new;
	private int elo_old;
	private int match_mode;
	private int p_geese;
	private int p_medals;
	/**
	 * versus_rank_new and versus_rank_old follow the same old/new pair pattern, and both are 0
	 * until set.
	 */
	private int versus_rank_new;
	private int versus_rank_old;
	/**
	 * wld is stored as a plain int with no range check.
	 */
	private int wld;

	public int getA_geese() {
		return a_geese;
	}

	public int getElo_new() {
		return elo_new;
	}

	public int getElo_old() {
		return elo_old;
	}

	public int getMatch_mode() {
		return match_mode;
	}

	public int getP_geese() {
		return p_geese;
	}

	public int getP_medals() {
		return p_medals;
	}

	public int getVersus_rank_new() {
		return versus_rank_new;
	}

	public int getVersus_rank_old() {
		return versus_rank_old;
	}

	public int getWld() {
		return wld;
	}

	public void setA_geese(final int a_geese) {
		this.a_geese = a_geese;
	}

	public void setElo_new(final int elo_new) {
		this.elo_new = elo_new;
	}

	public void setElo_old(final int elo_old) {
		this.elo_old = elo_old;
	}

	public void setMatch_mode(final int match_mode) {
		this.match_mode = match_mode;
	}

	public void setP_geese(final int p_geese) {
		this.p_geese = p_geese;
	}

	public void setP_medals(final int p_medals) {
		this.p_medals = p_medals;
	}

	public void setVersus_rank_new(final int versus_rank_new) {
		this.versus_rank_new = versus_rank_new;
	}

	public void setVersus_rank_old(final int versus_rank_old) {
		this.versus_rank_old = versus_rank_old;
	}

	public void setWld(final int wld) {
		this.wld = wld;
	}
}

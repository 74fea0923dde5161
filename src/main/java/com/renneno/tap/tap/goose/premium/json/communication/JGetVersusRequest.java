/*
 * Holds a versus request with a map ranking type, a long map_selected_last, a pcg_version_can_do
 * value, a rank window and two more fields. Each setter stores its argument and each getter
 * returns it unchanged.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JGetVersusRequest {

	private int map_ranking_type;
	/**
	 * map_selected_last is a long, unlike the int fields around it, and is 0 until set.
	 */
	private long map_selected_last;
	private int pcg_version_can_do;
	private String pk;
	/**
	 * rank_start and rank_end are not checked against each other or against zero.
	 */
	private int rank_end;
	private int rank_start;
	private int version;

	public int getMap_ranking_type() {
		return map_ranking_type;
	}

	public long getMap_selected_last() {
		return map_selected_last;
	}

	public int getPcg_version_can_do() {
		return pcg_version_can_do;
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

	public void setMap_selected_last(final long map_selected_last) {
		this.map_selected_last = map_selected_last;
	}

	public void setPcg_version_can_do(final int pcg_version_can_do) {
		this.pcg_version_can_do = pcg_version_can_do;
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

package com.renneno.tap.tap.goose.premium.json.communication;

import com.badlogic.gdx.utils.Array;

import com.renneno.tap.tap.goose.premium.json.JVersusReplay;

/**
 * All fields default to 0 or null. versus_replays is stored and returned as the same Array
 * instance, so changes made through either side are shared.
 */
public class JFindMatchResponse {

	private int match_mode;
	private String mi;
	private long seed;
	private Array<JVersusReplay> versus_replays;

	public int getMatch_mode() {
		return match_mode;
	}

	public String getMi() {
		return mi;
	}

	public long getSeed() {
		return seed;
	}

	public Array<JVersusReplay> getVersus_replays() {
		return versus_replays;
	}

	public void setMatch_mode(final int match_mode) {
		this.match_mode = match_mode;
	}

	public void setMi(final String mi) {
		this.mi = mi;
	}

	public void setSeed(final long seed) {
		this.seed = seed;
	}

	public void setVersus_replays(final Array<JVersusReplay> versus_replays) {
		this.versus_replays = versus_replays;
	}
}

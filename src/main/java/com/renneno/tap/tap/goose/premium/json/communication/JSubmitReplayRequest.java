/*
 * Holds a replay submission: a match_mode, a version, a pk and one JVersusReplay. The replay is
 * stored by reference, so changes made to it after setReplay are visible through getReplay, and
 * nothing is validated.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

import com.renneno.tap.tap.goose.premium.json.JVersusReplay;

public class JSubmitReplayRequest {

	private int match_mode;
	private String pk;
	private JVersusReplay replay;
	private int version;

	public int getMatch_mode() {
		return match_mode;
	}

	public String getPk() {
		return pk;
	}

	public JVersusReplay getReplay() {
		return replay;
	}

	public int getVersion() {
		return version;
	}

	public void setMatch_mode(final int match_mode) {
		this.match_mode = match_mode;
	}

	public void setPk(final String pk) {
		this.pk = pk;
	}

	public void setReplay(final JVersusReplay replay) {
		this.replay = replay;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

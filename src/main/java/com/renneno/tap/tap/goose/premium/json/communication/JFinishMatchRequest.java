/*
 * Carries five request values as mutable fields with paired getters and setters. Nothing is
 * validated or derived, so a null mi or pk and a zero seed or version are stored and returned as
 * given.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JFinishMatchRequest {

	private int match_mode;
	private String mi;
	private String pk;
	private long seed;
	private int version;

	public int getMatch_mode() {
		return match_mode;
	}

	public String getMi() {
		return mi;
	}

	public String getPk() {
		return pk;
	}

	public long getSeed() {
		return seed;
	}

	public int getVersion() {
		return version;
	}

	public void setMatch_mode(final int match_mode) {
		this.match_mode = match_mode;
	}

	public void setMi(final String mi) {
		this.mi = mi;
	}

	public void setPk(final String pk) {
		this.pk = pk;
	}

	public void setSeed(final long seed) {
		this.seed = seed;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

/*
 * Holds the four values of a find-match request as plain fields. Each setter stores its argument
 * unchanged and each getter returns it, with no check on ranges or null.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JFindMatchRequest {

	private int match_mode;
	private String pk;
	private long seed;
	private int version;

	public int getMatch_mode() {
		return match_mode;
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

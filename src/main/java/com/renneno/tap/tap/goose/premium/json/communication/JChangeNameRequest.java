package com.renneno.tap.tap.goose.premium.json.communication;

/**
 * The change_name request: the player's key and the wanted name. Plain holder with no validation.
 */
public class JChangeNameRequest {

	private String name;
	private String pk;
	private int version;

	public String getName() {
		return name;
	}

	public String getPk() {
		return pk;
	}

	public int getVersion() {
		return version;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPk(final String pk) {
		this.pk = pk;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

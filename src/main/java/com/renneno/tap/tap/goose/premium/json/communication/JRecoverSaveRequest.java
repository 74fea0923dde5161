/*
 * Holds a recovery_code, a pk and a version for a save recovery request. Each is stored and
 * returned unchanged, with no check for null or empty strings.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

public class JRecoverSaveRequest {

	private String pk;
	private String recovery_code;
	private int version;

	public String getPk() {
		return pk;
	}

	public String getRecovery_code() {
		return recovery_code;
	}

	public int getVersion() {
		return version;
	}

	public void setPk(final String pk) {
		this.pk = pk;
	}

	public void setRecovery_code(final String recovery_code) {
		this.recovery_code = recovery_code;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

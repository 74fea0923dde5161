/*
 * Wraps one JSaveState reference with a version int. setSave keeps the given object, so later
 * changes to it show through getSave.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

import com.renneno.tap.tap.goose.premium.json.JSaveState;

public class JSaveStateUpload {

	private JSaveState save;
	private int version;

	public JSaveState getSave() {
		return save;
	}

	public int getVersion() {
		return version;
	}

	public void setSave(final JSaveState save) {
		this.save = save;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

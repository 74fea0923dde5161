package com.renneno.tap.tap.goose.premium.json.communication;

/**
 * The server's answer to a name change: the name and a result code (0 taken, 1 already used, 2 bad
 * format, 3 bad word).
 */
public class JChangeNameResponse {

	private String name;
	private int result;

	public String getName() {
		return name;
	}

	public int getResult() {
		return result;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setResult(final int result) {
		this.result = result;
	}
}

package com.renneno.tap.tap.goose.premium.json;

import java.util.UUID;

/**
 * One event kept in the save and uploaded with it; the server answers purchases with receipts that carry
 * the uuid of the event they confirm.
 */
public class JEvent {

	private String uuid = UUID.randomUUID().toString();
	private String type;
	private String description;
	private String payload;

	public String getUuid() {
		return uuid;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getPayload() {
		return payload;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setPayload(final String payload) {
		this.payload = payload;
	}
}

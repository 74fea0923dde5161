/*
 * Holds a save-state response: a long current_server_time, an ads flag and a lives_p counter, the
 * player's name, rank and recovery_code, a version, and a list of new JEvent receipts.
 */
package com.renneno.tap.tap.goose.premium.json.communication;

import com.renneno.tap.tap.goose.premium.json.JEvent;

import java.util.ArrayList;

public class JSaveStateResponse {

	private long current_server_time;
	/**
	 * has_no_ads is false until set, and its getter is named isHas_no_ads.
	 */
	private boolean has_no_ads;
	private int lives_p;
	private String name;
	private int player_rank;
	/**
	 * receipts_new is an ArrayList stored by reference. setReceipts_new keeps the caller's list
	 * and getReceipts_new returns it, so adding to the returned list changes this object's list
	 * too. The field is null until set.
	 */
	private ArrayList<JEvent> receipts_new;
	private String recovery_code;
	private int version;

	public long getCurrent_server_time() {
		return current_server_time;
	}

	public int getLives_p() {
		return lives_p;
	}

	public String getName() {
		return name;
	}

	public int getPlayer_rank() {
		return player_rank;
	}

	public ArrayList<JEvent> getReceipts_new() {
		return receipts_new;
	}

	public String getRecovery_code() {
		return recovery_code;
	}

	public int getVersion() {
		return version;
	}

	public boolean isHas_no_ads() {
		return has_no_ads;
	}

	public void setCurrent_server_time(final long current_server_time) {
		this.current_server_time = current_server_time;
	}

	public void setHas_no_ads(final boolean has_no_ads) {
		this.has_no_ads = has_no_ads;
	}

	public void setLives_p(final int lives_p) {
		this.lives_p = lives_p;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPlayer_rank(final int player_rank) {
		this.player_rank = player_rank;
	}

	public void setReceipts_new(final ArrayList<JEvent> receipts_new) {
		this.receipts_new = receipts_new;
	}

	public void setRecovery_code(final String recovery_code) {
		this.recovery_code = recovery_code;
	}

	public void setVersion(final int version) {
		this.version = version;
	}
}

/*
 * Holds one player's save data as plain fields that are read and written through getters and
 * setters with no checks, so null strings, a null events array and any numeric value are accepted.
 * The section comments group the fields from identity and level progress through options, consent,
 * ad counters and revenue totals. ghoulhash reads the current field values in a fixed order and
 * folds them into one long. It changes no state and can be called at any time, so its result
 * reflects whatever the setters last stored.
 */
package com.renneno.tap.tap.goose.premium.json;

import com.badlogic.gdx.utils.Array;

import java.util.Objects;

public class JSaveState {
	// Identification
	private String pk;
	private String pk_auth;
	private int abc;
	private String device_os;
	private int version;
	/**
	 * Not an input to ghoulhash, so storing a value here with setHash leaves ghoulhash's result
	 * unchanged.
	 */
	private long hash;
	// Progress
	private int lvl;
	private int lvl_ranking;
	private int lvl_best;
	private int lives;
	private int lives2;
	private int lives3;
	private boolean opened_leaderboard;
	private boolean opened_versus;
	// Options
	private boolean sfx_on;
	private boolean audio_on;
	private boolean vibration_on;
	// Leaderboard
	private boolean leaderboard_you;
	private boolean versus_map_ranking_you;
	private boolean versus_ranking_you;
	// App analytics
	private int got_install_data;
	private String idfagaid;
	private int level_ool_first;
	// Consent data / info
	private boolean tracking_info_shown;
	private boolean gdpr_consent;
	private String recovery_code;
	//iOS tracking info
	private boolean limited_ad_tracking_enabled;
	private boolean ios_allows_tracking;
	private long upload_runner;
	private int is_leek_val;
	private int num_rate_requests;
	private int upload_runner2;
	// Some IAP info
	private boolean has_no_ads;
	// Name stuff
	private String name;
	private boolean got_name_pointer;
	// Ads data
	private int ads_go_back;
	private int ads_versus;
	private int ads_revive;
	private int ads_nest_forced;
	// Push consent data
	private boolean push_consent_offered;
	private boolean push_consent;
	// EVENTS
	private Array<JEvent> events;
	private long playtime;
	private long adrev;
	private long iaprev;
	private long started_playing_st;
	/**
	 * Also outside ghoulhash: two saves that differ only in this value give the same ghoulhash
	 * result.
	 */
	private float autobalance_value;
	private int ios_cv;
	private boolean ios_cv_locked_in_window_1;
	private boolean ios_cv_locked_in_window_2;
	private boolean ios_cv_locked_in_window_3;

	/**
	 * The getters here and below return the stored field unchanged; boolean fields use the is
	 * prefix instead of get.
	 */
	public int getAbc() {
		return abc;
	}

	public long getAdrev() {
		return adrev;
	}

	public int getAds_go_back() {
		return ads_go_back;
	}

	public int getAds_nest_forced() {
		return ads_nest_forced;
	}

	public int getAds_revive() {
		return ads_revive;
	}

	public int getAds_versus() {
		return ads_versus;
	}

	public float getAutobalance_value() {
		return autobalance_value;
	}

	public String getDevice_os() {
		return device_os;
	}

	/**
	 * Returns the held Array itself, not a copy, so changes made through the result change this
	 * save's events.
	 */
	public Array<JEvent> getEvents() {
		return events;
	}

	public int getGot_install_data() {
		return got_install_data;
	}

	public long getHash() {
		return hash;
	}

	public long getIaprev() {
		return iaprev;
	}

	public String getIdfagaid() {
		return idfagaid;
	}

	public int getIos_cv() {
		return ios_cv;
	}

	public int getIs_leek_val() { return is_leek_val; }

	public int getLevel_ool_first() {
		return level_ool_first;
	}

	public int getLives() {
		return lives;
	}

	public int getLives2() {
		return lives2;
	}

	public int getLives3() {
		return lives3;
	}

	public int getLvl() {
		return lvl;
	}

	public int getLvl_best() {
		return lvl_best;
	}

	public int getLvl_ranking() {
		return lvl_ranking;
	}

	public String getName() {
		return name;
	}

	public int getNum_rate_requests() {
		return num_rate_requests;
	}

	public String getPk() {
		return pk;
	}

	public String getPk_auth() {
		return pk_auth;
	}

	public long getPlaytime() {
		return playtime;
	}

	public String getRecovery_code() {
		return recovery_code;
	}

	public long getStarted_playing_st() {
		return started_playing_st;
	}

	public long getUpload_runner() {
		return upload_runner;
	}

	public int getUpload_runner2() {
		return upload_runner2;
	}

	public int getVersion() {
		return version;
	}

	public boolean isAudio_on() {
		return audio_on;
	}

	public boolean isGdpr_consent() {
		return gdpr_consent;
	}

	public boolean isGot_name_pointer() {
		return got_name_pointer;
	}

	public boolean isHas_no_ads() {
		return has_no_ads;
	}

	public boolean isIos_allows_tracking() {
		return ios_allows_tracking;
	}

	public boolean isIos_cv_locked_in_window_1() {
		return ios_cv_locked_in_window_1;
	}

	public boolean isIos_cv_locked_in_window_2() {
		return ios_cv_locked_in_window_2;
	}

	public boolean isIos_cv_locked_in_window_3() {
		return ios_cv_locked_in_window_3;
	}

	public boolean isLeaderboard_you() {
		return leaderboard_you;
	}

	public boolean isLimited_ad_tracking_enabled() {
		return limited_ad_tracking_enabled;
	}

	public boolean isOpened_leaderboard() {
		return opened_leaderboard;
	}

	public boolean isOpened_versus() {
		return opened_versus;
	}

	public boolean isPush_consent() {
		return push_consent;
	}

	public boolean isPush_consent_offered() {
		return push_consent_offered;
	}

	public boolean isSfx_on() {
		return sfx_on;
	}

	public boolean isTracking_info_shown() {
		return tracking_info_shown;
	}

	public boolean isVersus_map_ranking_you() {
		return versus_map_ranking_you;
	}

	public boolean isVersus_ranking_you() {
		return versus_ranking_you;
	}

	public boolean isVibration_on() {
		return vibration_on;
	}

	/**
	 * The setters from here on store the argument directly and validate or recompute nothing;
	 * ghoulhash must be called again to reflect a new value.
	 */
	public void setAbc(int abc) {
		this.abc = abc;
	}

	public void setAdrev(long adrev) {
		this.adrev = adrev;
	}

	public void setAds_go_back(int ads_go_back) {
		this.ads_go_back = ads_go_back;
	}

	public void setAds_nest_forced(int ads_nest_forced) {
		this.ads_nest_forced = ads_nest_forced;
	}

	public void setAds_revive(int ads_revive) {
		this.ads_revive = ads_revive;
	}

	public void setAds_versus(int ads_versus) {
		this.ads_versus = ads_versus;
	}

	public void setAudio_on(boolean audio_on) {
		this.audio_on = audio_on;
	}

	public void setAutobalance_value(float autobalance_value) {
		this.autobalance_value = autobalance_value;
	}

	public void setDevice_os(String device_os) {
		this.device_os = device_os;
	}

	/**
	 * Keeps the given Array by reference, so later changes the caller makes to it show up here.
	 */
	public void setEvents(Array<JEvent> events) {
		this.events = events;
	}

	public void setGdpr_consent(boolean gdpr_consent) {
		this.gdpr_consent = gdpr_consent;
	}

	public void setGot_install_data(int got_install_data) {
		this.got_install_data = got_install_data;
	}

	public void setGot_name_pointer(boolean got_name_pointer) {
		this.got_name_pointer = got_name_pointer;
	}

	public void setHas_no_ads(boolean has_no_ads) {
		this.has_no_ads = has_no_ads;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}

	public void setIaprev(long iaprev) {
		this.iaprev = iaprev;
	}

	public void setIdfagaid(String idfagaid) {
		this.idfagaid = idfagaid;
	}

	public void setIos_allows_tracking(boolean ios_allows_tracking) {
		this.ios_allows_tracking = ios_allows_tracking;
	}

	public void setIos_cv(int ios_cv) {
		this.ios_cv = ios_cv;
	}

	public void setIos_cv_locked_in_window_1(boolean ios_cv_locked_in_window_1) {
		this.ios_cv_locked_in_window_1 = ios_cv_locked_in_window_1;
	}

	public void setIos_cv_locked_in_window_2(boolean ios_cv_locked_in_window_2) {
		this.ios_cv_locked_in_window_2 = ios_cv_locked_in_window_2;
	}

	public void setIos_cv_locked_in_window_3(boolean ios_cv_locked_in_window_3) {
		this.ios_cv_locked_in_window_3 = ios_cv_locked_in_window_3;
	}

	public void setIs_leek_val(int is_leek_val) {
		this.is_leek_val = is_leek_val;
	}

	public void setLeaderboard_you(boolean leaderboard_you) {
		this.leaderboard_you = leaderboard_you;
	}

	public void setLevel_ool_first(int level_ool_first) {
		this.level_ool_first = level_ool_first;
	}

	public void setLimited_ad_tracking_enabled(boolean limited_ad_tracking_enabled) {
		this.limited_ad_tracking_enabled = limited_ad_tracking_enabled;
	}

	public void setLives(int lives) {
		this.lives = lives;
	}

	public void setLives2(int lives2) {
		this.lives2 = lives2;
	}

	public void setLives3(int lives3) {
		this.lives3 = lives3;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public void setLvl_best(int lvl_best) {
		this.lvl_best = lvl_best;
	}

	public void setLvl_ranking(int lvl_ranking) {
		this.lvl_ranking = lvl_ranking;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum_rate_requests(int num_rate_requests) {
		this.num_rate_requests = num_rate_requests;
	}

	public void setOpened_leaderboard(boolean opened_leaderboard) {
		this.opened_leaderboard = opened_leaderboard;
	}

	public void setOpened_versus(boolean opened_versus) {
		this.opened_versus = opened_versus;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setPk_auth(String pk_auth) {
		this.pk_auth = pk_auth;
	}

	public void setPlaytime(long playtime) {
		this.playtime = playtime;
	}

	public void setPush_consent(boolean push_consent) {
		this.push_consent = push_consent;
	}

	public void setPush_consent_offered(boolean push_consent_offered) {
		this.push_consent_offered = push_consent_offered;
	}

	public void setRecovery_code(String recovery_code) {
		this.recovery_code = recovery_code;
	}

	public void setSfx_on(boolean sfx_on) {
		this.sfx_on = sfx_on;
	}

	public void setStarted_playing_st(long started_playing_st) {
		this.started_playing_st = started_playing_st;
	}

	public void setTracking_info_shown(boolean tracking_info_shown) {
		this.tracking_info_shown = tracking_info_shown;
	}

	public void setUpload_runner(long upload_runner) {
		this.upload_runner = upload_runner;
	}

	public void setUpload_runner2(int upload_runner2) {
		this.upload_runner2 = upload_runner2;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVersus_map_ranking_you(boolean versus_map_ranking_you) {
		this.versus_map_ranking_you = versus_map_ranking_you;
	}

	public void setVersus_ranking_you(boolean versus_ranking_you) {
		this.versus_ranking_you = versus_ranking_you;
	}

	public void setVibration_on(boolean vibration_on) {
		this.vibration_on = vibration_on;
	}

	// Combines the saved fields (except hash, events and autobalance_value) into one value
	public long ghoulhash() {
		// Seeds the value from pk; Objects.hashCode returns 0 for null, so an unset pk starts h at
		// 0 instead of throwing.
		long h = Objects.hashCode(pk);
		// Each step multiplies the running value by 31 and adds the next field, wrapping silently
		// on long overflow. Order counts: with lives=1 and lives2=2 those two steps add 1*31+2=33
		// to the later sum, but with the values swapped they add 2*31+1=63. Reordering or
		// inserting a line therefore changes the result for every existing save.
		h = h * 31L + Objects.hashCode(pk_auth);
		// Int fields are widened to long and added with their sign, so a negative version or level
		// lowers h instead of adding a large unsigned value.
		h = h * 31L + version;
		h = h * 31L + Objects.hashCode(device_os);
		h = h * 31L + Objects.hashCode(name);
		// The three level values and then the three lives values follow, each as a plain signed
		// int.
		h = h * 31L + lvl;
		h = h * 31L + lvl_ranking;
		h = h * 31L + lvl_best;
		h = h * 31L + lives;
		h = h * 31L + lives2;
		h = h * 31L + lives3;
		// Each boolean adds 1 when true and 0 when false.
		h = h * 31L + (sfx_on?1:0);
		h = h * 31L + (audio_on?1:0);
		h = h * 31L + (vibration_on?1:0);
		h = h * 31L + (leaderboard_you?1:0);
		h = h * 31L + (versus_map_ranking_you?1:0);
		h = h * 31L + (versus_ranking_you?1:0);
		h = h * 31L + got_install_data;
		// Strings enter through String.hashCode, which depends on their full content, or through 0
		// when they are null.
		h = h * 31L + Objects.hashCode(idfagaid);
		h = h * 31L + level_ool_first;
		h = h * 31L + (tracking_info_shown?1:0);
		h = h * 31L + (gdpr_consent?1:0);
		h = h * 31L + Objects.hashCode(recovery_code);
		h = h * 31L + (limited_ad_tracking_enabled?1:0);
		h = h * 31L + (ios_allows_tracking?1:0);
		// Long fields are folded by XOR with their upper 32 bits, but the result stays a full
		// long. For example, upload_runner=0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, so
		// the high bits still reach h.
		h = h * 31L + (upload_runner^(upload_runner >>> 32));
		h = h * 31L + upload_runner2;
		h = h * 31L + is_leek_val;
		h = h * 31L + num_rate_requests;
		h = h * 31L + (opened_leaderboard?1:0);
		h = h * 31L + (opened_versus?1:0);
		h = h * 31L + (got_name_pointer?1:0);
		h = h * 31L + (has_no_ads?1:0);
		// abc is folded in here, after has_no_ads, not next to the other identification fields;
		// only its position in this sequence affects the result.
		h = h * 31L + abc;
		h = h * 31L + (playtime^(playtime >>> 32));
		h = h * 31L + ads_go_back;
		h = h * 31L + ads_versus;
		h = h * 31L + ads_revive;
		h = h * 31L + ads_nest_forced;
		h = h * 31L + (push_consent_offered?1:0);
		h = h * 31L + (push_consent?1:0);
		// The revenue totals and the playing start time use the same XOR fold as upload_runner.
		h = h * 31L + (adrev^(adrev >>> 32));
		h = h * 31L + (iaprev^(iaprev >>> 32));
		h = h * 31L + (started_playing_st^(started_playing_st >>> 32));
		h = h * 31L + ios_cv;
		h = h * 31L + (ios_cv_locked_in_window_1?1:0);
		h = h * 31L + (ios_cv_locked_in_window_2?1:0);
		h = h * 31L + (ios_cv_locked_in_window_3?1:0);
		// Returned as is, with no final mixing step, so a change to the last fields shifts the
		// result only slightly: ios_cv_locked_in_window_3 going from false to true changes it by
		// exactly 1, with wraparound.
		return h;
	}
}

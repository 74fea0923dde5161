/*
 * Keeps the game's JSaveState in memory, persists it as Base64 JSON under key ss of the
 * goose_data_premium preferences, and checks it for tampering in two ways. Six int fields each get
 * a shadow copy, a fresh random offset in counts plus the scrambled sum in checksums; their
 * getters and setters compare value against shadow and pass a per-field code, 10 to 15, to
 * game.setTimeStep on a mismatch. The whole state is hashed by ghoulhash, scrambled into its hash
 * field by writeSave and replaceState, and checked on load, reporting code 70. loadFromPreferences
 * or createNewSave must run first, since nearly every accessor dereferences saveState.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.TimeUtils;

import com.renneno.tap.tap.goose.premium.json.JEvent;
import com.renneno.tap.tap.goose.premium.json.JSaveState;

public class SaveManager {

	private final long seed = -6510615555426900571L;

	private JSaveState saveState;
	private GameScreen game;

	/**
	 * Per guarded key, the random offset from the latest storeValue; kept only in memory, so
	 * storeAllInts rebuilds both maps after each place that assigns saveState.
	 */
	private ObjectLongMap<String> counts = new ObjectLongMap<>();
	/**
	 * Per guarded key, scrambleHash of value plus offset; read back only by isTampered.
	 */
	private ObjectLongMap<String> checksums = new ObjectLongMap<>();

	public SaveManager(GameScreen game) {
		this.game = game;
	}

	// Store data at every 'set' so we have a local secret to check on getter to see if it remained the same

	private void persistSave() {
		String json = this.game.stageController.config.toJson(this.saveState, JSaveState.class);
		String prepared = Base64Coder.encodeString(json);
		Preferences prefs = Gdx.app.getPreferences("goose_data_premium");
		prefs.putString("ss", prepared);
		// Without flush the libGDX preferences may not reach storage.
		prefs.flush();
	}

	// Rotates left by 3 bits, then XORs with a fixed mask.
	private long scrambleHash(long hash) {
		// The 61-bit unsigned shift brings the three top bits round to the bottom, so no bits are
		// lost. Example: 1 rotates to 8 before the XOR; a value with only its top three bits set
		// rotates to 7.
		return (hash >>> 61 | hash << 3) ^ 0xA5A5A5A5A5A5A5A5L;
	}

	// Inverse of scrambleHash.
	private long unscrambleHash(long stored) {
		long x = stored ^ 0xA5A5A5A5A5A5A5A5L;
		// Undoes the steps in reverse order, XOR first and then rotate right by 3, so a rotated 8
		// returns to 1.
		return (x << 61) | (x >>> 3);
	}

	private void validateAll() {
		// Called only for the getters' tamper checks; the returned values are discarded and each
		// mismatch reports its own code.
		getLvl();
		getLvlRanking();
		getLvlBest();
		getLives();
		getLives2();
		getLives3();
	}

	private boolean isTamperedInt(String key, int data) {
		// Widening to long matches storeInt, which also widens, so negative ints compare
		// correctly.
		if (this.isTampered(key, (long) data)) {
			return true;
		}
		return false;
	}

	private boolean isTampered(String key, long data) {
		// A key never stored falls back to 0 in both maps, so before storeAllInts has run the
		// check compares against a value unrelated to the field.
		final long count = this.counts.get(key, 0l);
		final long unscrambled = this.unscrambleHash(this.checksums.get(key, 0l));
		// Long addition and subtraction wrap, so removing the offset restores the value even when
		// value plus offset overflowed. Example: offset Long.MAX_VALUE and value 10 sum to a
		// negative long, and subtracting the offset gives 10 again.
		final long saved = unscrambled - count;
		return data != saved;
	}

	private void storeInt(String key, int data) {
		this.storeValue(key, data);
	}

	private void storeValue(String key, long data) {
		// The offset is drawn from 2^62 − 1 up to Long.MAX_VALUE, fresh on each store, so storing
		// the same value again normally gives a different checksum.
		final long count = MathUtils.random(4611686018427387903l, Long.MAX_VALUE);
		this.counts.put(key, count);
		final long scrupuloated = data + count;
		final long stored = this.scrambleHash(scrupuloated);
		this.checksums.put(key, stored);
	}

	private void storeAllInts() {
		// Must follow any replacement of saveState, or the guarded getters compare fresh values
		// with the old object's shadows.
		storeInt("lvl", saveState.getLvl());
		storeInt("lvl_ranking", saveState.getLvl_ranking());
		storeInt("lvl_best", saveState.getLvl_best());
		storeInt("lives", saveState.getLives());
		storeInt("lives2", saveState.getLives2());
		storeInt("lives3", saveState.getLives3());
	}

	// The state itself, as RequestSender uploads it.
	public JSaveState getSaveState() {
		return saveState;
	}

	public long getStartedPlayingSt() {
		return saveState.getStarted_playing_st();
	}

	public long getUploadRunner() {
		return saveState.getUpload_runner();
	}

	public int getUploadRunner2() {
		return saveState.getUpload_runner2();
	}

	public int getVersion() {
		return saveState.getVersion();
	}

	public boolean isAudioOn() {
		return saveState.isAudio_on();
	}

	public boolean isHasNoAds() {
		return saveState.isHas_no_ads();
	}

	public boolean isIosCvLockedInWindow1() {
		return saveState.isIos_cv_locked_in_window_1();
	}

	public boolean isIosCvLockedInWindow2() {
		return saveState.isIos_cv_locked_in_window_2();
	}

	public boolean isIosCvLockedInWindow3() {
		return saveState.isIos_cv_locked_in_window_3();
	}

	public boolean isLeaderboardYou() {
		return saveState.isLeaderboard_you();
	}

	public boolean isOpenedLeaderboard() {
		return saveState.isOpened_leaderboard();
	}

	public boolean isOpenedVersus() {
		return saveState.isOpened_versus();
	}

	public boolean isPushConsentOffered() {
		return saveState.isPush_consent_offered();
	}

	public boolean isSfxOn() {
		return saveState.isSfx_on();
	}

	public boolean isVersusMapRankingYou() {
		return saveState.isVersus_map_ranking_you();
	}

	public boolean isVersusRankingYou() {
		return saveState.isVersus_ranking_you();
	}

	public boolean isVibrationOn() {
		return saveState.isVibration_on();
	}

	// GameScreen.setTimeStep stores the first tamper code here; any code means the save was tampered with.
	public boolean isLoaded() {
		return getIsLeekVal() != 0;
	}

	// False until loadFromPreferences or createNewSave has given this a save state.
	public boolean isInitialized() {
		return saveState != null;
	}

	public boolean isTrackingInfoShown() {
		return saveState.isTracking_info_shown();
	}

	public void setTrackingInfoShown(boolean tracking_info_shown) {
		this.saveState.setTracking_info_shown(tracking_info_shown);
	}

	public boolean isGdprConsent() {
		return saveState.isGdpr_consent();
	}

	public void setGdprConsent(boolean gdpr_consent) {
		this.saveState.setGdpr_consent(gdpr_consent);
	}

	public boolean loadFromPreferences() {

		try {
			String prefsName = "goose_data_premium";
			Preferences prefs = Gdx.app.getPreferences(prefsName);
			String defValue = "none";
			// A missing entry returns the default none, treated as no save.
			String value = prefs.getString("ss", defValue);
			if (value.equals(defValue)) {
				return false;
			}
			String returned = Base64Coder.decodeString((String) value);
			// Parsed with the same game JSON config that persistSave writes with.
			this.saveState = this.game.stageController.config.fromJson(JSaveState.class, (String) returned);
			if (this.saveState == null) {
				return false;
			}
			final int saveStateVersionRequiringChecksum = 12;
			// Saves below version 12 skip the whole-state check. The stored hash is scrambled, so
			// it is unscrambled before comparing with a freshly computed ghoulhash; a mismatch
			// reports code 70 but the load still succeeds.
			if (this.getVersion() >= saveStateVersionRequiringChecksum) {
				final long localValue = this.saveState.ghoulhash();
				final long valss = this.getHash();
				long resurrected = this.unscrambleHash(valss);
				if (resurrected != localValue) {
					this.game.setTimeStep(70);
				}
			}
			// Rebuilds the shadows from the loaded values.
			this.storeAllInts();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void replaceState(JSaveState state) {
		// Set first so every later writeSave returns at once and this state is not overwritten or
		// uploaded again. The hash is set before persisting so the stored copy carries it.
		this.game.stateReplaced = true;
		this.saveState = state;
		final long scrooged = this.scrambleHash(state.ghoulhash());
		this.setHash(scrooged);
		this.persistSave();
		this.storeAllInts();
		this.game.resetRenderers();
		this.game.setScreen(this.game.splashScreen);
	}

	public void writeSave(boolean writeToStorage, boolean uploadToServer, boolean includeEvents) {

		// After replaceState or clearSave nothing here runs, not even the device OS update.
		if (this.game.stateReplaced) {
			return;
		}
		TimeUtils.nanoTime();

		if (this.game.isWebGl()) {
			this.game.stageController.menuView.setDeviceOs("webgl");
		} else if (this.game.isAndroid()) {
			this.game.stageController.menuView.setDeviceOs("android");
		} else if (this.game.isIos()) {
			this.game.stageController.menuView.setDeviceOs("ios");
		} else {
			this.game.stageController.menuView.setDeviceOs("other");
		}

		try {
			// Runs every guarded getter's tamper check; an exception is reported as an event and
			// the write continues.
			this.validateAll();
		} catch (Exception e) {
			JEvent event1 = new JEvent();
			event1.setType("error_client_side");
			event1.setDescription("error prepare write save CHECK THIS");
			event1.setPayload(this.game.stackTraceToString(e));
			this.game.purchaseHandler.onEvent(event1, false);
		}

		if (uploadToServer) {
			// Incremented before the hash is computed and before saving and uploading, so all
			// three see the new count.
			final long before = this.getUploadRunner();
			final long after = before + (long) 1;
			this.setUploadRunner(after);
		}

		// create hash from save state
		final long localValue = this.saveState.ghoulhash();
		// The hash is recomputed on every writeSave, even when nothing is written or uploaded.
		final long valss = this.scrambleHash(localValue);
		this.setHash(valss);

		if (writeToStorage) {
			try {
				// write to local storage so next time you open
				this.persistSave();
			} catch (Exception e) {
				JEvent event1 = new JEvent();
				event1.setType("error_client_side");
				event1.setDescription("error writeSaveStateToPreferences CHECK THIS");
				event1.setPayload(this.game.stackTraceToString(e));
				this.game.purchaseHandler.onEvent(event1, false);

				final long localValue2 = this.saveState.ghoulhash();
				final long valss2 = this.scrambleHash(localValue2);
				this.setHash(valss2);
			}
		}

		if (uploadToServer) {
			try {
				// Uploads after the local write; includeEvents is passed through unchanged.
				this.game.requestSender.saveState(includeEvents);
			} catch (Exception e) {
				JEvent event1 = new JEvent();
				event1.setType("error_client_side");
				event1.setDescription("error uploadSave CHECK THIS");
				event1.setPayload(this.game.stackTraceToString(e));
				this.game.purchaseHandler.onEvent(event1, false);
			}
		}

		TimeUtils.nanoTime();
	}

	public void setAbc(int abc) {
		this.saveState.setAbc(abc);
	}

	public void setAudioOn(boolean audio_on) {
		this.saveState.setAudio_on(audio_on);
	}

	public void setAutobalanceValue(float autobalance_value) {
		this.saveState.setAutobalance_value(autobalance_value);
	}

	public void setDeviceOs(String device_os) {
		this.saveState.setDevice_os(device_os);
	}

	public void setHasNoAds(boolean has_no_ads) {
		this.saveState.setHas_no_ads(has_no_ads);
	}

	public void setHash(long hash) {
		this.saveState.setHash(hash);
	}

	public void setIaprev(double iaprev) {
		// Stored as the raw IEEE bits of the double in a long field; getIaprev converts back, so
		// 1.0 is kept as 0x3FF0000000000000.
		this.saveState.setIaprev(Double.doubleToLongBits(iaprev));
	}

	public void createNewSave() {
		this.saveState = new JSaveState();
		// Reseeds the shared libGDX random from the clock; storeValue later draws its offsets from
		// that same generator.
		MathUtils.random.setSeed(TimeUtils.nanoTime());
		this.setAbc(0);

		this.saveState.setPk(app.ui.MathUtils.randomUuid());
		this.saveState.setPk_auth(app.ui.MathUtils.randomUuid());
		this.saveState.setName("Goose");

		if (this.game.isWebGl()) {
			this.saveState.setDevice_os("webgl");
		} else if (this.game.isAndroid()) {
			this.saveState.setDevice_os("android");
		} else if (this.game.isIos()) {
			this.saveState.setDevice_os("ios");
		} else {
			this.saveState.setDevice_os("other");
		}

		// Version 12 meets the threshold in loadFromPreferences, so a new save is hash-checked
		// once it has been written.
		this.setVersion(12);
		this.saveState.setLvl(0);
		this.saveState.setLvl_ranking(0);
		this.saveState.setLvl_best(0);
		// Lives2 and lives3 are not set here; storeAllInts still shadows whatever values the new
		// state holds.
		this.saveState.setLives(10);
		this.saveState.setEvents(new Array<>());

		this.saveState.setSfx_on(true);
		this.saveState.setAudio_on(true);
		this.saveState.setVibration_on(true);

		this.saveState.setRecovery_code("-");
		this.saveState.setGot_install_data(3);
		this.saveState.setLevel_ool_first(-1);
		this.saveState.setUpload_runner(0);

		// Nothing is persisted and no hash is set here; a later writeSave with writeToStorage does
		// both.
		this.storeAllInts();
	}

	public void setIosAllowsTracking(boolean ios_allows_tracking) {
		this.saveState.setIos_allows_tracking(ios_allows_tracking);
	}

	public void setIosCv(int ios_cv) {
		this.saveState.setIos_cv(ios_cv);
	}

	public void setIosCvLockedInWindow1(boolean ios_cv_locked_in_window_1) {
		this.saveState.setIos_cv_locked_in_window_1(ios_cv_locked_in_window_1);
	}

	public void clearSave() {
		// Logged out: like a replaced state, nothing is written or uploaded again.
		this.game.stateReplaced = true;
		try {
			String prefsName = "goose_data_premium";
			Preferences prefs = Gdx.app.getPreferences(prefsName);
			// Only preferences are cleared; the in-memory saveState stays as it was.
			if (prefs != null) {
				prefs.clear();
				prefs.flush();
			}
		} catch (Exception e) {
			// failures while clearing are ignored
		}
	}

	public void setIosCvLockedInWindow2(boolean ios_cv_locked_in_window_2) {
		this.saveState.setIos_cv_locked_in_window_2(ios_cv_locked_in_window_2);
	}

	public void setIosCvLockedInWindow3(boolean ios_cv_locked_in_window_3) {
		this.saveState.setIos_cv_locked_in_window_3(ios_cv_locked_in_window_3);
	}

	public void setIsLeekVal(int is_leek_val) {
		this.saveState.setIs_leek_val(is_leek_val);
	}

	public void setLeaderboardYou(boolean leaderboard_you) {
		this.saveState.setLeaderboard_you(leaderboard_you);
	}

	public double getAdrev() {
		// Reads the raw bits back as a double, the same encoding setIaprev uses for iaprev.
		return Double.longBitsToDouble(this.saveState.getAdrev());
	}

	public void setLevelOolFirst(int level_ool_first) {
		this.saveState.setLevel_ool_first(level_ool_first);
	}

	public float getAutobalanceValue() {
		return this.saveState.getAutobalance_value();
	}

	public void setLives(int lives) {
		// The current value is checked against its shadow before being overwritten, so a tampered
		// old value is reported even as it is replaced; the new value then gets a fresh shadow.
		if (this.isTamperedInt("lives", this.saveState.getLives())) {
			this.game.setTimeStep(13);
		}
		this.storeInt("lives", lives);
		this.saveState.setLives(lives);
	}

	public Array<JEvent> getEvents() {
		return this.saveState.getEvents();
	}

	public void setLives2(int lives2) {
		if (this.isTamperedInt("lives2", this.saveState.getLives2())) {
			this.game.setTimeStep(14);
		}
		this.storeInt("lives2", lives2);
		this.saveState.setLives2(lives2);
	}

	public long getHash() {
		return this.saveState.getHash();
	}

	public void setLives3(int lives3) {
		if (this.isTamperedInt("lives3", this.saveState.getLives3())) {
			this.game.setTimeStep(15);
		}
		this.storeInt("lives3", lives3);
		this.saveState.setLives3(lives3);
	}

	public double getIaprev() {
		return Double.longBitsToDouble(this.saveState.getIaprev());
	}

	public void setLvl(int lvl) {
		// Codes are per field and shared by getter and setter: lvl 10, lvl_ranking 11, lvl_best
		// 12, lives 13, lives2 14, lives3 15.
		if (this.isTamperedInt("lvl", this.saveState.getLvl())) {
			this.game.setTimeStep(10);
		}
		this.storeInt("lvl", lvl);
		this.saveState.setLvl(lvl);
	}

	public int getIosCv() {
		return this.saveState.getIos_cv();
	}

	public void setLvlBest(int lvl_best) {
		if (this.isTamperedInt("lvl_best", this.saveState.getLvl_best())) {
			this.game.setTimeStep(12);
		}
		this.storeInt("lvl_best", lvl_best);
		this.saveState.setLvl_best(lvl_best);
	}

	public int getIsLeekVal() {
		return this.saveState.getIs_leek_val();
	}

	public void setLvlRanking(int lvl_ranking) {
		if (this.isTamperedInt("lvl_ranking", this.saveState.getLvl_ranking())) {
			this.game.setTimeStep(11);
		}
		this.storeInt("lvl_ranking", lvl_ranking);
		this.saveState.setLvl_ranking(lvl_ranking);
	}

	public int getLevelOolFirst() {
		return this.saveState.getLevel_ool_first();
	}

	public void setName(String name) {
		this.saveState.setName(name);
	}

	public int getLives() {
		final int v = this.saveState.getLives();
		// Same check and code as setLives, without changing the shadow.
		if (this.isTamperedInt("lives", v)) {
			this.game.setTimeStep(13);
		}
		return v;
	}

	public void setNumRateRequests(int num_rate_requests) {
		this.saveState.setNum_rate_requests(num_rate_requests);
	}

	public int getLives2() {
		final int v = this.saveState.getLives2();
		if (this.isTamperedInt("lives2", v)) {
			this.game.setTimeStep(14);
		}
		return v;
	}

	public void setRecoveryCode(String recovery_code) {
		this.saveState.setRecovery_code(recovery_code);
	}

	public int getLives3() {
		final int v = this.saveState.getLives3();
		if (this.isTamperedInt("lives3", v)) {
			this.game.setTimeStep(15);
		}
		return v;
	}

	public void setSfxOn(boolean sfx_on) {
		this.saveState.setSfx_on(sfx_on);
	}

	public int getLvl() {
		final int v = this.saveState.getLvl();
		if (this.isTamperedInt("lvl", v)) {
			this.game.setTimeStep(10);
		}
		return v;
	}

	public void setStartedPlayingSt(long started_playing_st) {
		this.saveState.setStarted_playing_st(started_playing_st);
	}

	public int getLvlBest() {
		final int v = this.saveState.getLvl_best();
		if (this.isTamperedInt("lvl_best", v)) {
			this.game.setTimeStep(12);
		}
		return v;
	}

	public void setUploadRunner(long upload_runner) {
		this.saveState.setUpload_runner(upload_runner);
	}

	public int getLvlRanking() {
		final int v = this.saveState.getLvl_ranking();
		if (this.isTamperedInt("lvl_ranking", v)) {
			this.game.setTimeStep(11);
		}
		return v;
	}

	public void setUploadRunner2(int upload_runner2) {
		this.saveState.setUpload_runner2(upload_runner2);
	}

	public String getName() {
		return this.saveState.getName();
	}

	public void setVersion(int version) {
		this.saveState.setVersion(version);
	}

	public int getNumRateRequests() {
		return this.saveState.getNum_rate_requests();
	}

	public void setVersusMapRankingYou(boolean versus_map_ranking_you) {
		this.saveState.setVersus_map_ranking_you(versus_map_ranking_you);
	}

	public String getPk() {
		return this.saveState.getPk();
	}

	public void setVersusRankingYou(boolean versus_ranking_you) {
		this.saveState.setVersus_ranking_you(versus_ranking_you);
	}

	public String getRecoveryCode() {
		return this.saveState.getRecovery_code();
	}

	public void setVibrationOn(boolean vibration_on) {
		this.saveState.setVibration_on(vibration_on);
	}

}

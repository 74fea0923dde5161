/*
 * Loads and plays the game's audio, choosing a folder and file extension per platform. preload and
 * loadLoadingSounds queue files, loadSounds fetches the queued ones, and reset sets both state
 * machines to stopped. Each frame, update advances a clock, runs the WebGL silent-sound probe and
 * the Android retries, then fades three ambient loops and the music toward their targets.
 * updatePlayback starts, pauses, resumes or stops the ambient loops and music as visibility, focus
 * and the menu switches change. sfxState, musicState and the ambient ids are shared, so
 * updatePlayback must start the loops before updateAmbient can change their volume.
 */
package app.game;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.renneno.tap.tap.goose.premium.json.JEvent;
import java.util.HashMap;

/**
 * Drives ambient loops, music loops and one-shot effects for GameScreen, with separate paths for
 * Android (soundPlayer), WebGL and other platforms.
 */
public class SoundManager {

    private GameScreen game;
    /**
     * Tracks whether the three ambient loops are started; updateAmbient only runs while this is
     * PLAYING.
     */
    private SfxState sfxState;
    /**
     * Tracks which music track is active, so updateMusic knows what to fade and updatePlayback
     * knows what to stop.
     */
    private MusicState musicState;

    /**
     * normalLoop plays outside versus; versusStart is a one-shot intro that hands over to
     * versusLoop.
     */
    private Music normalLoop, versusStart, versusLoop;

    /**
     * Refilled by preload and loadLoadingSounds, each of which clears it first, so it holds only
     * the names of the last call; loadSounds walks it.
     */
    private Array<String> sfxNames = new Array<String>();
    /**
     * Maps a requested sound name to the clip that play actually uses.
     */
    private HashMap<String, String> sfxAliases = new HashMap<String, String>();
    /**
     * Filled only on non-Android platforms, where play looks clips up here; reset empties it.
     */
    private HashMap<String, Sound> sfxClips = new HashMap<String, Sound>();

    /**
     * Per-sound volume multipliers; play reads missing keys as 1.
     */
    private ObjectFloatMap<String> volumeFactors = new ObjectFloatMap<String>();

    /**
     * Multiplies every gain in the class, so it acts as a master scale; at 1 it leaves values
     * unchanged.
     */
    private final float fullVolume = 1f;
    private final float lowVolume = 0.15f;
    private final float mediumVolume = 0.275f;
    private final float loudVolume = 0.6f;

    /**
     * Versus music starts and stays at 0.275 until endVersus lowers the target.
     */
    private final float versusStartVolume = mediumVolume;
    /**
     * Current faded volume of normalLoop, moved toward 0.15 or 0.275 by updateMusic.
     */
    private float normalLoopVolume = 0f;
    private float versusVolume = 0f;
    /**
     * Fade target for the versus tracks; updateMusic moves versusVolume toward it.
     */
    private float versusTargetVolume = 0f;

    /**
     * Set once the WebGL probe in update succeeds; updatePlayback does nothing on WebGL until
     * then.
     */
    private boolean doodPlaying = false;

    /**
     * On non-WebGL platforms startVersus registers this on versusStart, so the loop begins when
     * the intro finishes.
     */
    private Music.OnCompletionListener loopListener = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music source) {
            startVersusLoop();
        }
    };

    /**
     * Instance ids of the three ambient loops, from soundPlayer.play on Android (cast to int when
     * passed back) or from Sound.loop elsewhere.
     */
    private long ambientRocketsId, ambientSawsId, ambientFlagsId;
    /**
     * Seconds accumulated by update; play compares it with lastPlayTime for its 0.05 s throttle.
     */
    private float elapsedTime;
    private float lastPlayTime;
    /**
     * While true, play returns 0 without playing; updatePlayback clears it.
     */
    private boolean suppressed = false;

    /**
     * Smoothed ambient volumes in 0..1, moved toward their targets a little each frame.
     */
    private float rocketsVolume = 0;
    private float sawsVolume = 0;
    private float flagsVolume = 0;

    /**
     * Last volume pushed to each loop; a change from or to 0 decides whether the loop is paused or
     * resumed.
     */
    private float lastRocketsVolume = 0;
    private float lastSawsVolume = 0;
    private float lastFlagsVolume = 0;

    /**
     * Seconds since each loop's volume was last pushed, compared with 0.2 s.
     */
    private float rocketsTimer = 0;
    private float sawsTimer = 0;
    private float flagsTimer = 0;
    private float retryTimer = 0;

    /**
     * Set from outside; updateAmbient derives the rockets target from power, the saws target from
     * speed and the flags target from combo.
     */
    public int speed, power, level, combo;
    /**
     * iOS uses the .mp3 files under music_ios/ and sfx_ios/; every other platform uses .ogg under
     * music/ and sfx/.
     */
    private String fileExtension, sfxPrefix, musicPrefix;

    /**
     * Starting at 1 makes the first probe fire on the first frame with a positive deltaTime.
     */
    private float doodTimer = 1f;
    /**
     * Cleared after the first exception in updateAmbient or updateMusic; nothing in this class
     * sets it back.
     */
    private boolean enabled = true;

    /**
     * Nanosecond stamps of the last quack or honk; both quack methods share lastQuackTime, so they
     * also throttle each other.
     */
    private long lastQuackTime = 0;
    private long lastHonkTime = 0;

    /**
     * Only stores the screen; the clip and music fields stay null until the load methods run.
     */
    public SoundManager(GameScreen game) {
        this.game = game;
    }

    private void setButtonVolume() {
        // Makes "btn" play at 0.4 of the requested volume.
        volumeFactors.put("btn", 400f / 1000f);
    }

    private void startVersusLoop() {
        // The state is set before play so updateMusic fades versusLoop instead of versusStart from
        // this frame on.
        musicState = MusicState.PLAYING_VERSUS_LOOP;
        versusLoop.play();
        float gain = versusVolume * fullVolume;
        if (gain > 1f) gain = 1f;
        versusLoop.setVolume(gain);
        versusLoop.setLooping(true);
    }

    private void updateAmbient(float deltaTime) {

        // Without started loops there are no valid ids to adjust.
        if (sfxState != SfxState.PLAYING) return;

        // Examples: power 50 gives 0.5, speed 45 gives 1.5 clamped to 1, and combo 3 gives 0.5.
        // The rockets target is only clamped further down, after the rocket distance is merged in.
        float rocketsTarget = (float) power / 100f;
        float sawsTarget = (float) speed / 30f;
        if (sawsTarget > 1f) sawsTarget = 1f;
        float flagsTarget = (float) combo / 6f;
        if (flagsTarget > 1f) flagsTarget = 1f;

        // The INIT state mutes all three loops by their targets; they fade out rather than stop.
        if (game.gameState == GameScreen.GameState.INIT) {
            rocketsTarget = 0f;
            sawsTarget = 0f;
            flagsTarget = 0f;
        }

        float rocketDistance = game.versusRocket.getDistanceToTarget();
        // A close versus rocket keeps the rockets loop audible. A distance of 0 gives 1, 250
        // gives 0.5, and 500 or more (1000 while no rocket flies) gives 0. This runs after the
        // INIT override, so it can still raise rockets during INIT.
        float rocketTarget = rocketDistance < 500 ? 1f - (rocketDistance / 500f) : 0f;
        if (rocketTarget > rocketsTarget) rocketsTarget = rocketTarget;
        if (rocketsTarget > 1f) rocketsTarget = 1f;

        // Frame-rate independent easing: at 60 fps each frame covers 5% of the gap, so a loop at 0
        // aiming at 1 reads 0.05, then 0.0975. At 30 fps a frame covers 10%.
        rocketsVolume = rocketsVolume + (rocketsTarget - rocketsVolume) * 0.05f * deltaTime * 60f;
        sawsVolume = sawsVolume + (sawsTarget - sawsVolume) * 0.05f * deltaTime * 60f;
        flagsVolume = flagsVolume + (flagsTarget - flagsVolume) * 0.05f * deltaTime * 60f;

        // Snapping to the target lets the volume reach it exactly, so the inequality checks below
        // stop sending updates.
        if (Math.abs(rocketsVolume - rocketsTarget) < 0.01f) rocketsVolume = rocketsTarget;
        if (Math.abs(sawsVolume - sawsTarget) < 0.01f) sawsVolume = sawsTarget;
        if (Math.abs(flagsVolume - flagsTarget) < 0.01f) flagsVolume = flagsTarget;

        // The timer keeps counting while nothing changes, so the first change after a quiet spell
        // is applied at once.
        rocketsTimer += deltaTime;

        // Volume changes are applied at most every 0.2 seconds
        if (rocketsVolume != lastRocketsVolume && rocketsTimer >= 200f / 1000f) {
            // At full volume the rockets gain is 1 × 1/8 × 0.6 × 1.2 = 0.09.
            float gain = rocketsVolume * fullVolume * (1f / 8f) * loudVolume * 1.2f;
            if (gain > 1f) gain = 1f;

            // Android keeps the instance alive: the volume is set, the loop is paused at 0 and
            // resumed when it rises from 0.
            if (game.isAndroid()) {
                game.soundPlayer.setVolume((int) ambientRocketsId, gain);
                if (rocketsVolume == 0) game.soundPlayer.pause((int) ambientRocketsId);
                else if (lastRocketsVolume == 0) game.soundPlayer.resume((int) ambientRocketsId);
            } else if (game.isWebGl()) {
                // On WebGL a silent loop is stopped outright, and a rise from 0 starts a new loop
                // at pitch 0.75 whose id replaces the old one before the volume is set.
                if (rocketsVolume == 0) sfxClips.get("ambient_rockets").stop();
                else if (lastRocketsVolume == 0)
                    ambientRocketsId = sfxClips.get("ambient_rockets").loop(0, 0.75f, 0);
                sfxClips.get("ambient_rockets").setVolume(ambientRocketsId, gain);
            } else {
                // Other platforms pause and resume the same instance id from updatePlayback.
                sfxClips.get("ambient_rockets").setVolume(ambientRocketsId, gain);
                if (rocketsVolume == 0) sfxClips.get("ambient_rockets").pause(ambientRocketsId);
                else if (lastRocketsVolume == 0)
                    sfxClips.get("ambient_rockets").resume(ambientRocketsId);
            }

            // Clearing the timer and recording the applied value restarts the 0.2 s wait.
            rocketsTimer = 0;
            lastRocketsVolume = rocketsVolume;
        }

        sawsTimer += deltaTime;

        // Same throttle and platform handling as rockets; the saws gain tops out at 1/8 × 0.6 =
        // 0.075.
        if (sawsVolume != lastSawsVolume && sawsTimer >= 200f / 1000f) {
            float gain = sawsVolume * fullVolume * (1f / 8f) * loudVolume;

            if (gain > 1f) gain = 1f;
            if (game.isAndroid()) {

                game.soundPlayer.setVolume((int) ambientSawsId, gain);
                if (sawsVolume == 0) game.soundPlayer.pause((int) ambientSawsId);
                else if (lastSawsVolume == 0) game.soundPlayer.resume((int) ambientSawsId);

            } else if (game.isWebGl()) {

                if (sawsVolume == 0) sfxClips.get("ambient_saws").stop();
                else if (lastSawsVolume == 0)
                    ambientSawsId = sfxClips.get("ambient_saws").loop(0, 1f, 0);
                sfxClips.get("ambient_saws").setVolume(ambientSawsId, gain);

            } else {
                sfxClips.get("ambient_saws").setVolume(ambientSawsId, gain);
                if (sawsVolume == 0) sfxClips.get("ambient_saws").pause(ambientSawsId);
                else if (lastSawsVolume == 0)
                    sfxClips.get("ambient_saws").resume(ambientSawsId);
            }

            sawsTimer = 0;
            lastSawsVolume = sawsVolume;
        }

        flagsTimer += deltaTime;

        if (flagsVolume != lastFlagsVolume && flagsTimer >= 200f / 1000f) {
            // Flags skip the 1/8 factor, so full flags volume gives 0.6 × 0.8 = 0.48, far louder
            // than the other two loops.
            float gain = flagsVolume * fullVolume * loudVolume * 0.8f;
            if (gain > 1f) gain = 1f;

            if (game.isAndroid()) {
                game.soundPlayer.setVolume((int) ambientFlagsId, gain);
                if (flagsVolume == 0) game.soundPlayer.pause((int) ambientFlagsId);
                else if (lastFlagsVolume == 0) game.soundPlayer.resume((int) ambientFlagsId);
            } else if (game.isWebGl()) {
                if (flagsVolume == 0) sfxClips.get("ambient_flags").stop();
                else if (lastFlagsVolume == 0)
                    ambientFlagsId = sfxClips.get("ambient_flags").loop(0, 1f, 0);
                sfxClips.get("ambient_flags").setVolume(ambientFlagsId, gain);
            } else {
                sfxClips.get("ambient_flags").setVolume(ambientFlagsId, gain);
                if (flagsVolume == 0) sfxClips.get("ambient_flags").pause(ambientFlagsId);
                else if (lastFlagsVolume == 0)
                    sfxClips.get("ambient_flags").resume(ambientFlagsId);
            }

            flagsTimer = 0;
            lastFlagsVolume = flagsVolume;
        }
    }

    private void updateMusic(float deltaTime) {

        if (musicState == MusicState.PLAYING) {

            // The two listed tutorial stages lower the menu music to 0.15; otherwise it aims at
            // 0.275.
            float targetNormalLoopVolume = game.tutorialOverlay.stage == TutorialOverlay.TutorialStage.FLIGH_IN ||
                    game.tutorialOverlay.stage == TutorialOverlay.TutorialStage.PAUSE_SIMULATION ?
                    lowVolume : mediumVolume;

            // Skipping the block once the target is reached avoids calling setVolume every frame.
            if (normalLoopVolume != targetNormalLoopVolume) {
                // Fades at half the gap per second. From the 0.4 start toward 0.275, the first
                // 1/60 s frame moves about 0.001, and the value snaps once within 0.02.
                normalLoopVolume = normalLoopVolume +
                        (targetNormalLoopVolume - normalLoopVolume) * deltaTime * 0.5f;

                if (Math.abs(normalLoopVolume - targetNormalLoopVolume) < 0.02f)
                    normalLoopVolume = targetNormalLoopVolume;

                float volume = normalLoopVolume * fullVolume;
                if (volume > 1f) volume = 1f;

                normalLoop.setVolume(volume);
            }

        } else if (musicState == MusicState.PLAYING_VERSUS_START ||
                musicState == MusicState.PLAYING_VERSUS_LOOP) {

            if (versusVolume != versusTargetVolume) {
                // Fades five times faster than the menu music; after endVersus, 0.275 drops by
                // about 4% of the gap per frame at 60 fps and snaps to 0 below 0.02.
                versusVolume = versusVolume + (versusTargetVolume - versusVolume) * deltaTime * 2.5f;

                if (Math.abs(versusVolume - versusTargetVolume) < 0.02f)
                    versusVolume = versusTargetVolume;

                float volume = versusVolume * fullVolume;
                if (volume > 1f) volume = 1f;

                // The volume goes to whichever versus track is currently playing.
                if (musicState == MusicState.PLAYING_VERSUS_START) versusStart.setVolume(volume);
                else versusLoop.setVolume(volume);
            }

            // On WebGL the intro end is polled instead of using the listener
            if (game.isWebGl()) {
                // Any exception from this check is dropped, and the poll runs again next frame.
                if (musicState == MusicState.PLAYING_VERSUS_START) {
                    try {
                        if (!versusStart.isPlaying()) startVersusLoop();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    public void updatePlayback() {

        // Each call clears the flag that makes play return 0.
        suppressed = false;
        // On WebGL, nothing changes until the probe in update succeeds, which then calls this
        // method.
        if (game.isWebGl() && !doodPlaying) return;

        // Ambient loops run only while the screen is shown and the sfx switch is on.
        boolean shown = game.shown && game.stageController.menuView.isSfxOn();


        if (shown) {

            // Ambient loops start silent, with volume 0 in the same argument position
            // play uses. updateAmbient then fades them in.
            if (sfxState == SfxState.STOPPED) {
                if (game.isAndroid()) {
                    ambientRocketsId = game.soundPlayer.play("ambient_rockets", 0f, 0.75f, 0f, true, true, 10);
                    ambientSawsId = game.soundPlayer.play("ambient_saws", 0f, 1f, 0f, true, true, 10);
                    ambientFlagsId = game.soundPlayer.play("ambient_flags", 0f, 1f, 0f, true, true, 10);
                } else {

                    // WebGL starts no loop here; zeroing current and last volumes makes
                    // updateAmbient start a fresh loop once a target rises above 0.
                    if (game.isWebGl()) {
                        rocketsVolume = 0;
                        lastRocketsVolume = 0;
                        sawsVolume = 0;
                        lastSawsVolume = 0;
                        flagsVolume = 0;
                        lastFlagsVolume = 0;

                    } else {

                        // Other platforms start silent loops now and keep their ids for later
                        // volume, pause and resume calls.
                        ambientRocketsId = sfxClips.get("ambient_rockets").loop(0, 0.75f, 0);
                        ambientSawsId = sfxClips.get("ambient_saws").loop(0, 1f, 0);
                        ambientFlagsId = sfxClips.get("ambient_flags").loop(0, 1f, 0);
                    }
                }
                sfxState = SfxState.PLAYING;

            } else if (sfxState == SfxState.PAUSED) {
                if (game.isAndroid()) {
                    // resumeAll resumes every paused soundPlayer sound, not just the ambient
                    // loops.
                    game.soundPlayer.resumeAll();
                } else {

                    if (game.isWebGl()) {
                        rocketsVolume = 0;
                        lastRocketsVolume = 0;
                        sawsVolume = 0;
                        lastSawsVolume = 0;
                        flagsVolume = 0;
                        lastFlagsVolume = 0;

                    } else {
                        sfxClips.get("ambient_rockets").resume(ambientRocketsId);
                        sfxClips.get("ambient_saws").resume(ambientSawsId);
                        sfxClips.get("ambient_flags").resume(ambientFlagsId);
                    }
                }
                sfxState = SfxState.PLAYING;
            }

        } else {
            if (sfxState == SfxState.PLAYING) {
                if (game.isAndroid()) {
                    // pauseAll pauses every soundPlayer sound, so one-shots in flight pause as
                    // well.
                    game.soundPlayer.pauseAll();
                } else {

                    if (game.isWebGl()) {
                        rocketsVolume = 0;
                        lastRocketsVolume = 0;
                        sawsVolume = 0;
                        lastSawsVolume = 0;
                        flagsVolume = 0;
                        lastFlagsVolume = 0;

                    } else {
                        sfxClips.get("ambient_rockets").pause(ambientRocketsId);
                        sfxClips.get("ambient_saws").pause(ambientSawsId);
                        sfxClips.get("ambient_flags").pause(ambientFlagsId);
                    }
                }
                sfxState = SfxState.PAUSED;
            }
        }

        // Music follows focus and the audio switch, while ambient sound effects follow visibility
        // and the sfx switch.
        if (game.focused && game.stageController.menuView.isAudioOn()) {

            if (musicState == MusicState.STOPPED) {

                // Music restarts at 0.4, which updateMusic then fades toward 0.275 or 0.15.
                normalLoopVolume = 0.4f;

                normalLoop.setLooping(true);

                float volume = normalLoopVolume * fullVolume;
                if (volume > 1f) volume = 1f;

                normalLoop.setVolume(volume);
                normalLoop.play();
                musicState = MusicState.PLAYING;

            } else if (musicState == MusicState.PAUSED) {
                normalLoop.play();
                musicState = MusicState.PLAYING;
            }

        } else {
            // Losing focus or turning audio off stops the music, not pauses it, so it restarts
            // from the beginning at 0.4 next time. Versus music is abandoned too and normalLoop
            // starts when the music comes back.
            if (musicState == MusicState.PLAYING) {
                normalLoop.stop();
                musicState = MusicState.STOPPED;
            } else if (musicState == MusicState.PLAYING_VERSUS_START ||
                    musicState == MusicState.PLAYING_VERSUS_LOOP) {
                versusStart.stop();
                versusLoop.stop();
                musicState = MusicState.STOPPED;
            }
        }
    }

    /**
     * Called after the music or sfx switch flips: updatePlayback starts or stops the loops by the
     * save's audio and sfx flags.
     */
    public void applySettings() {
        updatePlayback();
    }

    public void disposeSoundPlayer() {
        // Only the Android path owns a soundPlayer.
        if (game.isAndroid()) game.soundPlayer.dispose();
    }

    /**
     * A one-second cooldown applies; a third of the time a cheer clip 1..10 plays, otherwise a
     * happy quack 1..20 (MathUtils.random(int, int) includes both ends).
     */
    public void playCheerQuack() {
        long now = TimeUtils.nanoTime();
        if ((now - lastQuackTime) < 1000000000L) return;
        if (MathUtils.randomBoolean(0.333f))
            play("quack_cheer_" + MathUtils.random(1, 10), true);
        else
            play("quack_multi_happy_" + MathUtils.random(1, 20), true);
        // The stamp is taken even when play returned 0 because sfx are off, so the cooldown starts
        // anyway.
        lastQuackTime = TimeUtils.nanoTime();
    }

    public void playQuack() {
        long now = TimeUtils.nanoTime();
        if ((now - lastQuackTime) < 1000000000L) return;
        if (MathUtils.randomBoolean(0.333f)) {
            // Pitch is 0.97 minus a random 0..0.1, so 0.87 to 0.97.
            play("quack_multi_" + MathUtils.random(1, 9), true, 1f, (0.97f - (MathUtils.random(0.1f))));
        } else {
            play("quack_multi_sad_" + MathUtils.random(1, 22), true);
        }
        lastQuackTime = TimeUtils.nanoTime();
    }

    public void playHonk() {
        long now = TimeUtils.nanoTime();
        if ((now - lastHonkTime) < 1000000000L) return;
        // A honk reuses a quack_multi clip at 0.75 volume and pitch 1.1 to 1.3, with its own
        // one-second cooldown.
        play("quack_multi_" + MathUtils.random(1, 9), true, 0.75f, ((1.1f) + (MathUtils.random(0.2f))));
        lastHonkTime = TimeUtils.nanoTime();
    }

    public void loadSounds() {

        game.counterTable.begin("finish sfx");

        // Android plays through soundPlayer by name, so only other platforms fill sfxClips.
        if (!game.isAndroid()) {
            // AssetManager.get throws if a file is not yet loaded, so the files queued by preload
            // must have finished loading first.
            for (String name : sfxNames) {
                sfxClips.put(name, game.assetManager.get(sfxPrefix
                        + name + fileExtension, Sound.class));
            }
        }

        // The music always comes through the asset manager, on every platform.
        normalLoop = game.assetManager.get(musicPrefix + "normal_loop"
                + fileExtension, Music.class);
        versusStart = game.assetManager.get(musicPrefix + "versus_start"
                + fileExtension, Music.class);
        versusLoop = game.assetManager.get(musicPrefix + "versus_loop"
                + fileExtension, Music.class);

        game.counterTable.end("finish sfx");
    }

    public void reset() {

        // Emptying the cache drops every stored clip, including those stored by loadLoadingSounds.
        sfxClips.clear();
        setButtonVolume();
        // Both states are set to STOPPED, so the next updatePlayback starts the loops and music
        // fresh.
        musicState = MusicState.STOPPED;
        sfxState = SfxState.STOPPED;
        if (game.isAndroid()) game.soundPlayer.start();
    }

    public void preload() {

        if (game.isIos()) {
            musicPrefix = "music_ios/";
            sfxPrefix = "sfx_ios/";
            fileExtension = ".mp3";
        } else {
            musicPrefix = "music/";
            sfxPrefix = "sfx/";
            fileExtension = ".ogg";
        }

        // Clearing drops the loading-screen names, so loadSounds fetches only this list.
        sfxNames.clear();
        sfxNames.add("getgoose1");
        sfxNames.add("getgoose2");

        // Android registers only the fourth flap sound; other platforms load all five.
        if (game.isAndroid()) {
            sfxNames.add("goose_flap_4");
        } else {
            sfxNames.add("goose_flap_1");
            sfxNames.add("goose_flap_2");
            sfxNames.add("goose_flap_3");
            sfxNames.add("goose_flap_4");
            sfxNames.add("goose_flap_5");
        }

        sfxNames.add("quack_multi_1");
        sfxNames.add("quack_multi_2");
        sfxNames.add("quack_multi_3");
        sfxNames.add("quack_multi_4");
        sfxNames.add("quack_multi_5");
        sfxNames.add("quack_multi_6");
        sfxNames.add("quack_multi_7");
        sfxNames.add("quack_multi_8");
        sfxNames.add("quack_multi_9");

        for (int i = 1; i <= 20; i++) sfxNames.add("quack_multi_happy_" + i);
        for (int i = 1; i <= 22; i++) sfxNames.add("quack_multi_sad_" + i);

        sfxNames.add("rank_counter");
        sfxNames.add("rank_down");
        sfxNames.add("rank_up");
        sfxNames.add("goose_death_1");
        sfxNames.add("goose_death_2");
        sfxNames.add("goose_death_3");
        sfxNames.add("goose_death_4");
        sfxNames.add("goose_death_5");
        sfxNames.add("landing_1");
        sfxNames.add("landing_2");
        sfxNames.add("landing_3");
        sfxNames.add("popup_down");
        sfxNames.add("popup_up");
        sfxNames.add("popup_half_down");
        sfxNames.add("popup_half_up");
        sfxNames.add("sign_appear");
        sfxNames.add("toggle_off");
        sfxNames.add("toggle_on");
        sfxNames.add("typing");

        sfxNames.add("quack_cheer_1");
        sfxNames.add("quack_cheer_2");
        sfxNames.add("quack_cheer_3");
        sfxNames.add("quack_cheer_4");
        sfxNames.add("quack_cheer_5");
        sfxNames.add("quack_cheer_6");
        sfxNames.add("quack_cheer_7");
        sfxNames.add("quack_cheer_8");
        sfxNames.add("quack_cheer_9");
        sfxNames.add("quack_cheer_10");

        sfxNames.add("ambient_rockets");
        sfxNames.add("ambient_saws");
        sfxNames.add("ambient_flags");
        sfxNames.add("dood1");
        sfxNames.add("dood2");

        sfxNames.add("match_failed");
        sfxNames.add("match_found");
        sfxNames.add("won");
        sfxNames.add("lost");

        sfxNames.add("firework_exp_1");
        sfxNames.add("firework_exp_2");
        sfxNames.add("firework_exp_3");
        sfxNames.add("firework_exp_4");
        sfxNames.add("firework_exp_5");
        sfxNames.add("firework_exp_6");

        sfxNames.add("firework_rocket_1");
        sfxNames.add("firework_rocket_2");

        // Android loads each file straight into soundPlayer under its bare name; other platforms
        // only queue it, and loadSounds fetches it later.
        if (game.isAndroid()) {
            for (String fileName : sfxNames) {
                game.soundPlayer
                        .load(fileName, sfxPrefix + fileName + fileExtension);
            }

        } else {
            for (String fileName : sfxNames) {
                game.assetManager.load(sfxPrefix + fileName
                        + fileExtension, Sound.class);
            }
        }

        game.assetManager.load(musicPrefix + "normal_loop"
                + fileExtension, Music.class);
        game.assetManager.load(musicPrefix + "versus_start"
                + fileExtension, Music.class);
        game.assetManager.load(musicPrefix + "versus_loop"
                + fileExtension, Music.class);
    }

    /**
     * Prepares the two loading-screen sounds before the main load, using the same platform folder
     * and extension rules as preload.
     */
    public void loadLoadingSounds() {

        if (game.isIos()) {
            musicPrefix = "music_ios/";
            sfxPrefix = "sfx_ios/";
            fileExtension = ".mp3";
        } else {
            musicPrefix = "music/";
            sfxPrefix = "sfx/";
            fileExtension = ".ogg";
        }

        sfxNames.clear();
        sfxNames.add("loading_1");
        sfxNames.add("btn");

        // Requests for "tap1" resolve to "btn" in play.
        sfxAliases.put("tap1", "btn");

        if (game.isAndroid()) {
            for (String fileName : sfxNames) {
                game.soundPlayer.load(fileName, sfxPrefix + fileName + fileExtension);
            }
        } else {
            for (String fileName : sfxNames) {
                game.assetManager.load(sfxPrefix + fileName + fileExtension, Sound.class);
                // Loading each file to completion here makes its clip available at once, ahead of
                // the main asset loading.
                game.assetManager.finishLoading();
                sfxClips.put(fileName, game.assetManager.get(sfxPrefix
                        + fileName + fileExtension, Sound.class));
            }
        }
    }

    /**
     * Forces normal music on regardless of the previous state, stopping both versus tracks;
     * normalLoopVolume keeps its last value.
     */
    public void resume() {

        if (game.focused && game.stageController.menuView.isAudioOn()) {
            musicState = MusicState.PLAYING;
            versusStart.stop();
            versusLoop.stop();
            normalLoop.play();
        }
    }

    public long play(String name, boolean ignoreSfxPause) {
        // Plays at full relative volume.
        return play(name, ignoreSfxPause, 1f);
    }

    public long play(String name, boolean ignoreSfxPause, float relativeVolume) {
        // Plays at normal pitch.
        return play(name, ignoreSfxPause, relativeVolume, 1f);
    }

    /**
     * Returns 0 when the sound is skipped; otherwise it returns the id from soundPlayer or
     * Sound.play.
     */
    public long play(String name, boolean ignoreSfxPause, float relativeVolume, float pitch) {

        if (!game.shown || !game.stageController.menuView.isSfxOn()) return 0;
        // Unless ignoreSfxPause is set, sounds requested within 0.05 s of the last accepted one
        // are dropped; the stamp changes only after all checks pass.
        if (!ignoreSfxPause && ((elapsedTime - lastPlayTime) < 0.05f)) return 0;
        if (suppressed) return 0;

        String sfxId = sfxAliases.get(name);
        if (sfxId == null) sfxId = name;

        lastPlayTime = elapsedTime;

        // volumeFactors gives a per-sound factor that defaults to 1. After reset(), "btn" (and "tap1"
        // through its alias) plays at 400/1000 = 0.4.
        float volume = volumeFactors.get(sfxId, 1f) * fullVolume * relativeVolume;
        // Clamping example: relativeVolume 2 on "btn" gives 0.8, while on a sound without a factor
        // it gives 2, clamped to 1.
        if (volume > 1f) volume = 1f;

        if (game.isAndroid()) {
            return game.soundPlayer.play(sfxId, volume, pitch, 0f, false, false, 1);

        } else {
            // The pitch is applied to the new instance by its id, right after it starts.
            if (pitch == 1f) {
                return sfxClips.get(sfxId).play(volume);
            } else {
                long id = sfxClips.get(sfxId).play(volume);
                sfxClips.get(sfxId).setPitch(id, pitch);
                return id;
            }
        }
    }

    public void startVersus() {

        if (game.focused && game.stageController.menuView.isAudioOn()) {

            // In fast mode the normal music keeps playing and no versus music starts.
            if (game.versusMatch.fastMode) return;

            musicState = MusicState.PLAYING_VERSUS_START;
            normalLoop.stop();

            // Equal current and target volumes keep updateMusic from fading until endVersus
            // changes the target.
            versusVolume = versusStartVolume;
            versusTargetVolume = versusStartVolume;

            versusStart.play();

            float gain = versusVolume * fullVolume;
            if (gain > 1f) gain = 1f;

            versusStart.setVolume(gain);
            versusStart.setLooping(false);

            if (game.versusMatch.fastMode) {

                versusStart.setPosition(4f);

            } else {

                // The intro starts one second in.
                versusStart.setPosition(1f);
            }

            // The listener is cleared first so WebGL keeps none; there, updateMusic polls for the
            // intro's end instead.
            versusStart.setOnCompletionListener(null);
            if (!game.isWebGl()) versusStart.setOnCompletionListener(loopListener);
        }
    }

    public void stop() {
        try {
            // Only normal music is stopped here; versus states are left as they are.
            if (musicState == MusicState.PLAYING) {
                normalLoop.stop();
                musicState = MusicState.STOPPED;
            }
            if (sfxState == SfxState.PLAYING) {

                if (game.isAndroid()) {
                    // stopAll stops every soundPlayer sound.
                    game.soundPlayer.stopAll();
                } else {

                    if (game.isWebGl()) {
                        // On WebGL every instance of each clip is stopped, since a loop may have
                        // been restarted under a new id.
                        sfxClips.get("ambient_rockets").stop();
                        sfxClips.get("ambient_saws").stop();
                        sfxClips.get("ambient_flags").stop();
                    } else {
                        sfxClips.get("ambient_rockets").stop(ambientRocketsId);
                        sfxClips.get("ambient_saws").stop(ambientSawsId);
                        sfxClips.get("ambient_flags").stop(ambientFlagsId);
                    }
                }
                // With STOPPED, the next updatePlayback starts new loops.
                sfxState = SfxState.STOPPED;
            }
        } catch (Exception ex) {

        }
    }

    public void update(float deltaTime) {

        // On WebGL, try a silent sound once per second until playback succeeds
        if (game.isWebGl() && !doodPlaying) {
            doodTimer += deltaTime;
            if (doodTimer > 1f) {
                doodTimer -= 1f;
                // The probe plays at volume 0, bypassing the throttle; Sound.play returns -1 on
                // failure. A play skipped because sfx are off returns 0, which also counts as
                // success here.
                long id = play("dood1", true, 0f);
                if (id != -1L) {
                    doodPlaying = true;
                    updatePlayback();
                }
            }
        }

        if (game.isAndroid()) {
            retryTimer += deltaTime;
            // soundPlayer.retryFailedPlays runs every 0.5 s. Subtracting instead of zeroing keeps the
            // schedule from drifting.
            if (retryTimer > 0.5f) {
                retryTimer -= 0.5f;
                game.soundPlayer.retryFailedPlays();
            }
        }

        // The clock advances after the probe, so the probe's play sees the previous frame's time.
        elapsedTime += deltaTime;

        try {
            // Once disabled, ambient and music updates stop for the rest of this object's life.
            if (!enabled) return;

            updateAmbient(deltaTime);
            updateMusic(deltaTime);

        } catch (Exception ex) {

            // Disabling first keeps a repeating failure from reporting every frame.
            enabled = false;

            JEvent event = new JEvent();

            // The event type names the platform; on other platforms no type is set.
            if (game.isAndroid()) {
                event.setType("error_client_side_android");
            } else if (game.isIos()) {
                event.setType("error_client_side_ios");
            } else if (game.isWebGl()) {
                event.setType("error_client_side_webgl");
            }

            event.setDescription("sfx_all_good_error: " + ex.getMessage() + ex.getLocalizedMessage());
            event.setPayload(null);

            game.purchaseHandler.onEvent(event, false);
        }
    }

    public void endVersus() {

        // Fades the versus music to silence through updateMusic without leaving the versus state;
        // while unfocused the target is left unchanged.
        if (game.focused) versusTargetVolume = 0f;
    }

    /**
     * Lifecycle of the three ambient loops, driven by updatePlayback and stop.
     */
    private enum SfxState {
        PLAYING, PAUSED, STOPPED
    }

    /**
     * Which music is active; the two versus states tell updateMusic whether to fade the intro or
     * the loop.
     */
    private enum MusicState {
        PLAYING, PLAYING_VERSUS_START, PLAYING_VERSUS_LOOP, PAUSED, STOPPED
    }
}

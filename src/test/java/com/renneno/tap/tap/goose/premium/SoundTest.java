package com.renneno.tap.tap.goose.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.renneno.tap.tap.goose.premium.json.JEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import app.screen.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/** The game's sounds reach Android's SoundPool by name, music plays, and the menu's Music/SFX switches rule both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.PausingSoundPool.class)
public class SoundTest {

    /** Android's SoundPool as Robolectric records it, which also tells whether its streams were paused. */
    @Implements(SoundPool.class)
    public static class PausingSoundPool extends ShadowSoundPool {
        volatile boolean paused;
        final List<Playback> played = new ArrayList<>();

        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            played.add(new Playback(soundId, left, right, priority, loop, rate));
            return super._play(soundId, left, right, priority, loop, rate);
        }

        @Implementation
        protected void autoPause() {
            paused = true;
        }

        @Implementation
        protected void autoResume() {
            paused = false;
        }
    }

    /** Each music file's name, and whether it plays now. */
    private final Map<String, Boolean> music = new HashMap<>();

    @Test
    public void theLevelViewPlaysMusicAndLoopsAndEachSoundByItsRules() throws Exception {
        Driver driver = startWithMusic(11);
        assertEquals(Boolean.TRUE, music.get("normal_loop.ogg"));
        // The three ambient loops start silent and are faded in by what flies around.
        List<ShadowSoundPool.Playback> loops = played(driver).stream().filter(p -> p.loop == -1).collect(Collectors.toList());
        assertEquals(3, loops.size());
        assertEquals(0f, loops.get(0).leftVolume, 0f);

        // The Menu sign clicks ("tap1" is the "btn" sound, at its own volume 0.4) and the menu pops up at full volume.
        Thread.sleep(300); // the sound player plays on its own thread
        pool(driver).played.clear();
        driver.tap(741, 1012);
        Thread.sleep(300);
        List<ShadowSoundPool.Playback> clicks = played(driver);
        assertEquals(2, clicks.size());
        assertEquals(0.4f, clicks.get(0).leftVolume, 0.001f);
        assertEquals(1f, clicks.get(1).leftVolume, 0.001f);

        // A goose quacks at most once a second, cheers included.
        clicks.clear();
        Thread.sleep(1000);
        driver.game.soundManager.playQuack();
        driver.game.soundManager.playQuack();
        driver.game.soundManager.playCheerQuack();
        assertEquals(1, played(driver).size());
        Thread.sleep(1000);
        driver.game.soundManager.playCheerQuack();
        assertEquals(2, played(driver).size());

        // The ambient and music fades run each frame without failing.
        driver.run(2);
        for (JEvent event : driver.game.stageController.menuView.getEvents()) {
            assertFalse(event.getDescription(), event.getType().startsWith("error_client_side"));
        }
    }

    @Test
    public void theMusicAndSfxSwitchesStopAndStartPlayback() throws Exception {
        Driver driver = startWithMusic(11).tap(741, 1012).run(1);
        PausingSoundPool pool = pool(driver);

        driver.tap(525, 641);
        assertFalse(driver.game.stageController.menuView.isAudioOn());
        assertEquals(Boolean.FALSE, music.get("normal_loop.ogg"));
        driver.tap(525, 641);
        assertEquals(Boolean.TRUE, music.get("normal_loop.ogg"));
        // The music switch stops the versus music as well.
        driver.game.soundManager.startVersus();
        assertEquals(Boolean.TRUE, music.get("versus_start.ogg"));
        driver.tap(525, 641);
        assertEquals(Boolean.FALSE, music.get("versus_start.ogg"));
        driver.tap(525, 641);
        assertEquals(Boolean.TRUE, music.get("normal_loop.ogg"));

        // SFX off: the ambient loops pause and the switch's own "toggle_off" stays silent.
        Thread.sleep(300); // the sound player plays on its own thread
        pool.played.clear();
        driver.tap(975, 641);
        Thread.sleep(300);
        assertFalse(driver.game.stageController.menuView.isSfxOn());
        assertEquals(0, played(driver).size());
        assertTrue(pool.paused);
        driver.tap(975, 641);
        Thread.sleep(300);
        assertEquals(1, played(driver).size());
        assertFalse(pool.paused);
        // Music is not an effect: it played on all along.
        assertEquals(Boolean.TRUE, music.get("normal_loop.ogg"));
    }

    /** Starts on a save at the given level, with an audio that tells which music plays, and waits for the level view. */
    private Driver startWithMusic(int level) throws Exception {
        Driver first = Driver.start().runUntil(LevelScreen.class, 60);
        first.game.stageController.menuView.setLvl(level);
        first.game.stageController.menuView.setLvlBest(level);
        first.game.stageController.menuView.writeSave(true, false, false);
        first.stop();
        Driver driver = Driver.start();
        Field audio = AndroidApplication.class.getDeclaredField("audio");
        audio.setAccessible(true);
        audio.set(driver.activity, silent(Audio.class, (name, args) -> name.equals("newMusic") ? music(((FileHandle) args[0]).name()) : null));
        return driver.runUntil(LevelScreen.class, 60).run(0.5f);
    }

    private Music music(String file) {
        return silent(Music.class, (name, args) -> {
            if (name.equals("play")) {
                music.put(file, true);
            } else if (name.equals("stop") || name.equals("pause")) {
                music.put(file, false);
            } else if (name.equals("isPlaying")) {
                return music.getOrDefault(file, false);
            }
            return null;
        });
    }

    /** An object of the interface that answers what the handler gives, else nothing (0, false, null). */
    private static <T> T silent(Class<T> type, java.util.function.BiFunction<String, Object[], Object> handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object answer = handler.apply(method.getName(), args);
            Class<?> r = method.getReturnType();
            return answer != null || !r.isPrimitive() || r == void.class ? answer
                    : r == boolean.class ? Boolean.FALSE : r == float.class ? 0f : r == long.class ? 0L : r == double.class ? 0d : 0;
        }));
    }

    /** The sound pool the game's Android sound player plays through, once its thread has done what it was given. */
    private static PausingSoundPool pool(Driver driver) throws Exception {
        driver.run(0.02f);
        Object player = driver.game.soundPlayer;
        Field executor = app.android.AndroidSoundPlayer.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(player)).submit(() -> { }).get();
        Field pool = app.android.AndroidSoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return Shadow.extract(pool.get(player));
    }

    private static List<ShadowSoundPool.Playback> played(Driver driver) throws Exception {
        return pool(driver).played;
    }
}

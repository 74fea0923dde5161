package com.renneno.tap.tap.goose.premium;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.game.GameScreen;
import app.game.GameScreen.GameState;
import app.game.PlayerGoose;
import app.level.LevelGenerator;
import server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the launcher under Robolectric, plays input on its view and tells what the screen shows. */
public class Driver {
    private static GameServer server;

    private final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final GameScreen game;
    private final View view;

    private Driver(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.game = (GameScreen) Gdx.app.getApplicationListener();
        this.view = activity.findViewById(android.R.id.content);
    }

    /** Starts the game server stand-in once, unless -Dgoose.server names a running one, then the launcher. */
    public static Driver start() throws java.io.IOException {
        if (server == null && System.getProperty("goose.server") == null) {
            server = new GameServer(0);
            server.start();
            System.setProperty("goose.server", server.getUrl());
        }
        return new Driver(Robolectric.buildActivity(AndroidLauncher.class).setup());
    }

    /** Starts the launcher, waits for the level view, saves the given level through the game's save and starts anew on it. */
    public static Driver startAt(int level, int best) throws java.io.IOException {
        Driver first = start().runUntil(app.screen.LevelScreen.class, 60);
        first.game.stageController.menuView.setLvl(level);
        first.game.stageController.menuView.setLvlBest(best);
        first.game.stageController.menuView.setLvlRanking(level);
        first.game.stageController.menuView.writeSave(true, false, false);
        first.stop();
        return start().runUntil(app.screen.LevelScreen.class, 60);
    }

    /** Closes the activity as Android does when the player leaves: pause, stop, destroy. */
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper, and with it the game's frames, for the given seconds of its clock. */
    public Driver run(float seconds) {
        for (long left = (long) (seconds * 1000); left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
        return this;
    }

    /**
     * Runs frames until the game shows the given screen class, for at most the given seconds of real time:
     * the assets load on their own threads in real time.
     */
    public Driver runUntil(Class<?> screen, float seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!screen.isInstance(game.getScreen()) && System.currentTimeMillis() < end) {
            run(0.016f);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /**
     * Runs frames until every request to the server has its answer (they come back on another thread), then handles it;
     * if the game then loads in the splash (at the start, or after a recovery), runs until the level view shows.
     */
    public Driver answered() throws InterruptedException {
        for (int i = 0; i < 300 && game.requestSender.pendingRequests > 0; i++) {
            run(0.016f);
            Thread.sleep(10);
        }
        run(0.05f);
        if (game.getScreen() instanceof app.screen.SplashScreen) {
            runUntil(app.screen.LevelScreen.class, 60).run(0.1f);
        }
        return this;
    }

    public Driver tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(0.05f);
        touch(MotionEvent.ACTION_UP, x, y);
        return run(0.05f);
    }

    public Driver drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            run(0.02f);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return run(0.05f);
    }

    public Driver back() {
        return key(KeyEvent.KEYCODE_BACK);
    }

    /** Types the text as the on-screen keyboard sends it: a key event for each character. */
    public Driver type(String text) {
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(event);
        }
        return run(0.05f);
    }

    /** Presses and releases one key, such as KeyEvent.KEYCODE_DEL. */
    public Driver key(int keycode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
        return run(0.05f);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** How far y lies above goal, the short way round the screen's vertical wrap. */
    private static float above(float y, float goal, float height) {
        float diff = (y - goal) % height;
        return diff > height / 2 ? diff - height : diff < -height / 2 ? diff + height : diff;
    }

    /**
     * Plays like a player who follows the path the level was built around (its geoPoints, one per 0.01 s
     * step): before each frame it taps when a flap now keeps the goose nearer that path over the next
     * 0.35 s than a later flap or none. From landAt units before the level's end it aims at height endY.
     * Stops when the goose leaves INGAME_PLAYING or the level, or after the given seconds.
     */
    public Driver fly(float seconds, float landAt, float endY) throws ReflectiveOperationException {
        GameScreen g = game;
        Field velocity = PlayerGoose.class.getDeclaredField("verticalVelocity");
        velocity.setAccessible(true);
        LevelGenerator level = g.activeLevel;
        for (int frame = 0; frame < seconds / 0.016f && g.gameState == GameState.INGAME_PLAYING && g.activeLevel == level; frame++) {
            float x = g.playerGoose.posX, y = g.playerGoose.posY, vy = velocity.getFloat(g.playerGoose);
            int best = -1;
            double bestCost = Double.MAX_VALUE;
            // k: flap in k frames (16 ms, 1.6 steps each); -1: no flap
            for (int k = -1; k < 20; k++) {
                int flapStep = k < 0 ? -1 : Math.round(k * 1.6f);
                float sy = y, sv = vy;
                double cost = 0;
                for (int i = 0; i < 35; i++) {
                    if (i == flapStep) {
                        sv = PlayerGoose.FLAP_SPEED;
                    }
                    sv = Math.max(sv - PlayerGoose.GRAVITY * 0.01f, PlayerGoose.MIN_VELOCITY);
                    sy += sv * 0.01f;
                    float sx = x + PlayerGoose.SCROLL_SPEED * 0.01f * (i + 1);
                    int step = Math.max(0, Math.min(level.geoPoints.size - 1, Math.round(sx / (PlayerGoose.SCROLL_SPEED * 0.01f)) - 1));
                    float goal = sx > level.levelLength - landAt ? endY : level.geoPoints.get(step).yPos;
                    float off = above(sy, goal, g.worldHeight);
                    cost += off * off;
                }
                if (cost < bestCost) {
                    bestCost = cost;
                    best = k;
                }
            }
            if (best == 0) {
                touch(MotionEvent.ACTION_DOWN, 1500, 300);
                touch(MotionEvent.ACTION_UP, 1500, 300);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return this;
    }

    /** Texts drawn straight with a font during the last frame, with their screen positions. */
    private final java.util.List<String> drawn = new java.util.ArrayList<>();

    /** Puts a recording copy in place of each of the game's fonts, so that texts drawn with them are seen. */
    private void recordFonts() throws IllegalAccessException {
        for (java.lang.reflect.Field f : GameScreen.class.getFields()) {
            Object font = f.get(game);
            if (font != null && font.getClass() == BitmapFont.class) {
                BitmapFont original = (BitmapFont) font;
                f.set(game, new BitmapFont(original.getData(), original.getRegions(), original.usesIntegerPositions()) {
                    @Override
                    public GlyphLayout draw(Batch batch, CharSequence text, float x, float y) {
                        Vector3 at = new Vector3(x, y, 0).prj(batch.getProjectionMatrix());
                        drawn.add(String.format("  %s at %.0f,%.0f%n", text, (at.x + 1) / 2 * Gdx.graphics.getWidth(),
                                (1 - at.y) / 2 * Gdx.graphics.getHeight()));
                        return super.draw(batch, text, x, y);
                    }
                });
            }
        }
    }

    /** The current screen and game state, the level, and the visible labels, [buttons] and {text fields} with their positions. */
    public String show() {
        if (game.mediumFont != null) {
            try {
                recordFonts();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            drawn.clear();
            run(0.016f);
        }
        StringBuilder out = new StringBuilder();
        out.append("screen: ").append(game.getScreen() == null ? "-" : game.getScreen().getClass().getSimpleName())
                .append("  state: ").append(game.gameState).append("  mode: ").append(game.mode);
        if (game.activeLevel != null) {
            out.append("  level: ").append(game.activeLevel.levelIndex);
        }
        out.append('\n');
        drawn.forEach(out::append);
        if (game.stage != null) {
            texts(game.stage.getRoot(), out, game);
        }
        return out.toString();
    }

    /** Each text with the screen position of its actor's centre, where a tap reaches it. */
    private static void texts(Group group, StringBuilder out, GameScreen game) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            String text = actor instanceof Label ? ((Label) actor).getText().toString()
                    : actor instanceof TextButton ? "[" + ((TextButton) actor).getText() + "]"
                    : actor instanceof TextField ? "{" + ((TextField) actor).getText() + "}" : null;
            if (text != null && !text.isEmpty()) {
                Vector2 at = game.stage.stageToScreenCoordinates(
                        actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
                out.append(String.format("  %s at %.0f,%.0f%n", text.replace('\n', ' '), at.x, at.y));
            }
            if (actor instanceof Group && !(actor instanceof TextButton)) {
                texts((Group) actor, out, game);
            }
        }
    }
}

package com.renneno.tap.tap.goose.premium;

import android.os.Bundle;
import android.os.Vibrator;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import app.android.AndroidSoundPlayer;
import app.android.NotificationScheduler;
import app.events.FrameListener;
import app.events.ScreenListener;
import app.game.GameScreen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.NoAds;
import standin.Store;

/**
 * The program's start: the activity that hosts the game on libGDX's Android backend, with the sound
 * player, the notification scheduler, the vibrator and the store and ad services handed to the game.
 */
public class AndroidLauncher extends AndroidApplication implements ScreenListener {

    /** The length of the haptic tick that the buttons ask for with 0 ms. */
    private static final int TICK_MS = 15;

    private GameScreen game;
    private AndroidSoundPlayer soundPlayer;
    private ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = new GameScreen();
        soundPlayer = new AndroidSoundPlayer(game, this);
        executor = Executors.newSingleThreadExecutor();
        NotificationScheduler notifications = new NotificationScheduler(this, game, executor);
        Vibrator vibrator = getSystemService(Vibrator.class);
        Store store = new Store();
        game.setListeners(ms -> {
            if (game.stageController.menuView.isVibrationOn()) {
                vibrator.vibrate(ms > 0 ? ms : TICK_MS);
            }
        }, store, new FrameListener() {
            public void onTick(float dt) {
            }

            public void onStart() {
            }

            public void onPause() {
            }

            public void onEnd() {
            }
        }, store, new NoAds(), soundPlayer, notifications, this, null);
        initialize(game, new AndroidApplicationConfiguration());
    }

    // The sound manager plays only while the game is shown and focused; the progress is kept on the device
    // when the player leaves.
    @Override
    protected void onPause() {
        super.onPause();
        setShown(false);
        // A logged-out account (deleted, or recovered on another device) is not written back.
        if (game.stageController.menuView.isInitialized() && !game.banned) {
            game.stageController.menuView.writeSave(true, false, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setShown(true);
    }

    private void setShown(boolean shown) {
        game.shown = shown;
        game.focused = shown;
        // Before the splash has loaded the save, there is nothing playing to start or stop.
        if (game.stageController.menuView.isInitialized()) {
            game.soundManager.applySettings();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPlayer.dispose();
        executor.shutdown();
    }

    // The game tells the host when it shows and hides; this host has nothing to do then.
    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume2() {
    }

    public void onDispose() {
    }
}

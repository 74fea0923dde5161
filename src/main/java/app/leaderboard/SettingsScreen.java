/*
 * Builds and runs a settings panel that slides down over the shared stage. buildUi assembles a
 * root group holding a full-world backdrop and a content group. The content group holds the panel
 * art, three on/off switches, a pair of recovery-code fields and a delete button. Each switch
 * writes its flag to stageController.menuView, and layoutSwitches moves the knobs to match. open
 * attaches root, pushes an input layer, registers in screenStack and slides content down to y 22;
 * close undoes each of these and removes root once its 0.5 s slide ends. recover sends the typed
 * code through requestSender, and dismissPopup lowers the panel again after codeInput has raised
 * it for typing on mobile.
 */
package app.leaderboard;

import app.game.GameScreen;
import app.ui.Notice;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.Align;

/**
 * Settings panel with music, SFX and vibration switches, recovery-code display and entry, and
 * account deletion. buildUi must run before any other method, since every actor field is created
 * there. open puts the panel on screen and sets shown to true; close
 * slides it away and sets shown to false.
 */
public class SettingsScreen implements Screen {

    /**
     * Parent of the backdrop and the sliding content; open adds it to game.stage and a delayed
     * action queued in close removes it.
     */
    private Group root;
    /**
     * The panel itself; every control is its child, so control positions are in content
     * coordinates and stay valid while open, close, dismissPopup and scrollTo move the group.
     */
    private Group content;
    /**
     * Full-world image under content whose alpha open fades in and close fades out.
     */
    private Image background;
    /**
     * Each knob's x reflects the matching flag in menuView, so layoutSwitches has to run after any
     * flag change or the knob keeps showing the old state.
     */
    private Image musicSwitchKnob;
    private Image musicSwitchBg;
    /**
     * Transparent touch area, 220 by 80 against the 75 by 40 switch art, that carries the toggle
     * listener; it is added after the Bg and Knob images, so it lies above them and receives the
     * touches.
     */
    private Image musicSwitchHitbox;
    private Image sfxSwitchKnob;
    private Image sfxSwitchBg;
    private Image sfxSwitchHitbox;
    private Image vibrationSwitchKnob;
    private Image vibrationSwitchBg;
    private Image vibrationSwitchHitbox;
    /**
     * Entry field for a recovery code, limited to 12 characters; recover reads it and empties it.
     */
    public TextField codeInput;
    /**
     * Shows the account's own code, refreshed from menuView on every open; it accepts no typing
     * because buildUi strips its listeners.
     */
    private TextField codeDisplay;
    /**
     * Offset last applied by scrollTo, kept so each call moves content by the difference rather
     * than by the absolute value.
     */
    private float scrollX = 0;
    /**
     * True between open and close; recover returns at once while it is false.
     */
    public boolean shown;
    public TextButton recoverButton;
    private TextButton deleteButton;
    private GameScreen game;
    /**
     * True while codeInput has lifted content to y 400; it stops the raise sound from replaying
     * and tells dismissPopup whether to slide content back down to 22.
     */
    private boolean popupRaised = false;

    public SettingsScreen(GameScreen game) {
        this.game = game;
    }

    /**
     * Puts each knob 20 units left of its switch's centre when the flag is on and 20 right when
     * off, centred vertically. Example with the music switch at 1420, 730 (75 by 40) and a 55 by
     * 55 knob: the centred x is 1420 + 37.5 - 27.5 = 1430, so on gives 1410 and off gives 1450,
     * and y is 730 + 20 - 27.5 = 722.5. Left is the side of the "on" label.
     */
    private void layoutSwitches() {
        if (game.stageController.menuView.isAudioOn()) {
            musicSwitchKnob.setPosition(
                    musicSwitchBg.getX() + musicSwitchBg.getWidth() / 2 - musicSwitchKnob.getWidth() / 2 - 20,
                    musicSwitchBg.getY() + musicSwitchBg.getHeight() / 2 - musicSwitchKnob.getHeight() / 2);
        } else {
            musicSwitchKnob.setPosition(
                    musicSwitchBg.getX() + musicSwitchBg.getWidth() / 2 - musicSwitchKnob.getWidth() / 2 + 20,
                    musicSwitchBg.getY() + musicSwitchBg.getHeight() / 2 - musicSwitchKnob.getHeight() / 2);
        }

        if (game.stageController.menuView.isSfxOn()) {
            sfxSwitchKnob.setPosition(
                    sfxSwitchBg.getX() + sfxSwitchBg.getWidth() / 2 - sfxSwitchKnob.getWidth() / 2 - 20,
                    sfxSwitchBg.getY() + sfxSwitchBg.getHeight() / 2 - sfxSwitchKnob.getHeight() / 2);
        } else {
            sfxSwitchKnob.setPosition(
                    sfxSwitchBg.getX() + sfxSwitchBg.getWidth() / 2 - sfxSwitchKnob.getWidth() / 2 + 20,
                    sfxSwitchBg.getY() + sfxSwitchBg.getHeight() / 2 - sfxSwitchKnob.getHeight() / 2);
        }

        if (game.stageController.menuView.isVibrationOn()) {
            vibrationSwitchKnob.setPosition(
                    vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() / 2 - vibrationSwitchKnob.getWidth() / 2 - 20,
                    vibrationSwitchBg.getY() + vibrationSwitchBg.getHeight() / 2 - vibrationSwitchKnob.getHeight() / 2);
        } else {
            vibrationSwitchKnob.setPosition(
                    vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() / 2 - vibrationSwitchKnob.getWidth() / 2 + 20,
                    vibrationSwitchBg.getY() + vibrationSwitchBg.getHeight() / 2 - vibrationSwitchKnob.getHeight() / 2);
        }
    }

    @Override
    public void close() {
        popupRaised = false;
        // Clearing first stops an unfinished open slide or fade from running against the close
        // animation.
        root.clearActions();
        content.clearActions();
        background.clearActions();
        // Touches are shut off at once, even though root stays on the stage for another 0.5 s
        // while content slides away.
        root.setTouchable(Touchable.disabled);
        // Pairs with the pushLayer in open; the two calls must stay balanced.
        game.inputLayers.popLayer();
        game.screenStack.removeValue(this, true);
        background.addAction(Actions.fadeOut(.1f));
        // Sends content back up to y = worldHeight, the parked height set in buildUi, over 0.5 s;
        // x is the same target open uses, worldWidth / 2 - 1879 + cameraOffsetX.
        content.addAction(Actions.sequence(Actions.delay(0), Actions.moveTo(game.worldWidth / 2 - 1500 * 1.25f - 4 + game.cameraOffsetX, game.worldHeight, .5f, Interpolation.pow3)));
        // Removal waits 0.5 s, the length of the slide, so root leaves the stage only after
        // content has moved off; open clears this action if the panel is reopened sooner.
        root.addAction(Actions.delay(.5f, Actions.removeActor()));
        shown = false;
        // Any notice still up, such as a recover failure or a copy message, goes away with the
        // panel.
        Notice.hide();
        game.soundManager.play("popup_up", true);
    }

    /**
     * Ends a codeInput editing session. Input goes back to backKeys and stage, focus and the
     * on-screen keyboard are dropped, and content slides from 400 back to its resting y of 22 if
     * it was raised. The tap feedback plays even when nothing was raised.
     */
    public void dismissPopup() {
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);
        game.stage.unfocusAll();
        Gdx.input.setOnscreenKeyboardVisible(false);
        game.vibrator.vibrate(0);
        game.soundManager.play("tap1", true);
        if (popupRaised) {
            content.addAction(Actions.sequence(Actions.delay(0), Actions.moveTo(game.worldWidth / 2 - 1500 * 1.25f - 4 + game.cameraOffsetX, 22, .2f, Interpolation.pow3)));
            game.soundManager.play("popup_half_down", true);
        }
        popupRaised = false;
    }


    /**
     * Works only while the panel is shown. The field is cleared before the code
     * is handed to recoveryService, so the typed code never stays on screen. A null or empty entry
     * shows a failure notice and submits nothing.
     */
    public void recover() {
        if (!shown) {
            return;
        }
        // Called before the text is checked, so an empty entry also drops the keyboard and lowers
        // the panel before the failure notice shows.
        dismissPopup();
        String code = codeInput.getText();
        codeInput.setText("");
        // Only the length is checked: a whitespace-only entry such as "   " has length 3 and goes
        // to requestSender.requestLogin as it is.
        if (code != null && code.length() > 0) {
            game.requestSender.requestLogin(code);
        } else {
            // The notice goes on the stage root at worldWidth / 2, y 50, not inside content, so it
            // does not move with the panel.
            Notice.show("Failed...", game.mediumFontEntry, game.stage.getRoot(), game.worldWidth / 2, 50, Color.SCARLET);
        }

    }

    /**
     * Creates every actor once, with coordinates relative to content, and parks content at y =
     * worldHeight above the view until open slides it down.
     */
    public void buildUi() {
        root = new Group();
        background = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        background.setSize(game.worldWidth, game.worldHeight);
        root.addActor(background);
        content = new Group();
        Image chainLeft = new Image(game.skin.getRegion("ui_new/chain_large"));
        Image chainRight = new Image(game.skin.getRegion("ui_new/chain_large"));
        chainLeft.setSize(40, 438.9189f);
        chainRight.setSize(40, 438.9189f);
        content.addActor(chainLeft);
        content.addActor(chainRight);

        Image settingsBox = new Image(game.skin.getRegion("ui_new/settings_box"));
        settingsBox.setSize(1800, 1004.91077f);
        // With a width of 1800, x is 50 + 900 + 30 = 980; y puts the box's top edge 60 below
        // worldHeight, so for example worldHeight 1080 gives 1080 - 1004.91 - 60 = 15.09.
        settingsBox.setPosition(50 + settingsBox.getWidth() / 2f + 25 + 5, game.worldHeight - settingsBox.getHeight() - 50 + 20 - 20 - 10);
        content.addActor(settingsBox);

        Image paperEnd = new Image(game.skin.getRegion("ui_new/settings_box_paperend"));
        paperEnd.setSize(1616, 77.6966f);
        content.addActor(paperEnd);
        // The paper strip is placed relative to settingsBox and must follow its positioning; the
        // chains, headline and close box below follow the same rule.
        paperEnd.setPosition(settingsBox.getX() + 95 + 2, settingsBox.getY() + 105);

        // The chains are inset 250 from each side, and their bottoms sit 110 below the box top,
        // level with the headline's bottom.
        chainLeft.setPosition(settingsBox.getX() + 250, settingsBox.getY() + settingsBox.getHeight() - 100 - 10);
        chainRight.setPosition(settingsBox.getX() + settingsBox.getWidth() - chainRight.getWidth() - 250, settingsBox.getY() + settingsBox.getHeight() - 100 - 10);

        Image headline = new Image(game.skin.getRegion("ui_new/versus_box_center_headline"));
        headline.setSize(400, 110);
        content.addActor(headline);
        headline.setPosition(settingsBox.getX() + settingsBox.getWidth() / 2 - (headline.getWidth() / 2), settingsBox.getY() + settingsBox.getHeight() - 100 - 10);
        Label headlineLabel = new Label("Settings", game.noOutBold60FontEntry);
        headlineLabel.setPosition(headline.getX() + headline.getWidth() / 2 - headlineLabel.getWidth() / 2, headline.getY() + headline.getHeight() / 2 - headlineLabel.getHeight() / 2);
        content.addActor(headlineLabel);

        Image closeBox = new Image(game.skin.getRegion("ui_new/versus_box_right_x-bg"));
        closeBox.setSize(188.57999f, 183.54f);

        final Image closeIcon = new Image(game.skin.getRegion("ui_new/versus_box_right_x"));
        // Touches pass through the icon to closeBox beneath it, which holds the listener.
        closeIcon.setTouchable(Touchable.disabled);

        closeBox.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The icon shrinks to 0.9 while pressed and returns to 1 on release; setOrigin(Align.center)
                // below centres the origin, so it scales about its middle.
                closeIcon.setScale(0.9f);
                // Passing the press to ClickListener lets it track the press, so clicked and
                // isOver work.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // While dragging, the icon stays shrunk only when the finger is over closeBox,
                // which matches whether a release would count as a click.
                if (super.isOver()) {
                    closeIcon.setScale(0.9f);
                } else {
                    closeIcon.setScale(1f);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeIcon.setScale(1f);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                // close() pops the input layer and leaves screenStack before the vibration
                // feedback runs.
                close();
                game.vibrator.vibrate(0);
                super.clicked(event, x, y);
            }
        });

        closeBox.setPosition(settingsBox.getX() + settingsBox.getWidth() - 220, settingsBox.getY() + settingsBox.getHeight() - 230);
        closeIcon.setSize(99.75f, 99.75f);
        closeIcon.setOrigin(Align.center);
        closeIcon.setRotation(0f);
        // 35 - 3 + 10 + 3 puts the 99.75-square icon 45 units in from closeBox's lower-left
        // corner.
        closeIcon.setPosition(closeBox.getX() + 35 - 3 + 10 + 3, closeBox.getY() + 35 - 3 + 10 + 3);

        content.addActor(closeBox);
        content.addActor(closeIcon);


        musicSwitchBg = new Image(game.skin.getRegion("ui/SwitchBG"));
        musicSwitchKnob = new Image(game.skin.getRegion("ui/Switch"));
        musicSwitchHitbox = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        musicSwitchBg.setSize(75, 40);
        musicSwitchKnob.setSize(55, 55);
        musicSwitchHitbox.setSize(75 + 145, 80);
        content.addActor(musicSwitchBg);
        content.addActor(musicSwitchKnob);
        content.addActor(musicSwitchHitbox);
        musicSwitchBg.setPosition(1400 + 20, 710 + 20);
        // The hitbox x works out to bgX + 37.5 - 110 + 8 = bgX - 64.5, so in hitbox coordinates
        // the switch art spans x 64.5 to 139.5, the range the drag thresholds of 75 and 133 test
        // against.
        musicSwitchHitbox.setPosition(musicSwitchBg.getX() + musicSwitchBg.getWidth() / 2 - musicSwitchHitbox.getWidth() / 2 + 8, musicSwitchBg.getY() + musicSwitchBg.getHeight() / 2 - musicSwitchHitbox.getHeight() / 2);
        musicSwitchHitbox.addListener(new ClickListener() {
            // Set when a drag has already flipped the switch, so touchUp does not flip it a second
            // time.
            private boolean toggled = false;
            // The previous drag x in hitbox coordinates, used to detect when the finger crosses a
            // threshold.
            private float lastX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toggled = false;
                // Seeds lastX so the first drag event cannot count as a crossing: an off switch
                // starts at 0, below the turn-on line of 75, and an on switch starts at
                // Float.MAX_VALUE, above the turn-off line of 133.
                if (!game.stageController.menuView.isAudioOn()) {
                    lastX = 0;
                } else {
                    lastX = Float.MAX_VALUE;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                boolean toggle = false;
                // Toggle when the finger is swiped across the switch
                if (y > -10 && y < 90) {
                    // An off switch turns on only when x moves from 75 or more to below 75, a
                    // leftward swipe; an on switch turns off only when x moves from 133 or less to
                    // above 133. Example: off, lastX 90, x 70 turns music on. The y band reaches
                    // 10 units past each edge of the 80-high hitbox.
                    if (!game.stageController.menuView.isAudioOn() && x < 75 && lastX >= 75) {
                        game.stageController.menuView.setAudioOn(true);
                        toggled = true;
                        toggle = true;
                        game.soundManager.applySettings();
                    } else if (game.stageController.menuView.isAudioOn() && x > 75 + 58 && lastX <= 75 + 58) {
                        game.stageController.menuView.setAudioOn(false);
                        toggled = true;
                        toggle = true;
                        game.soundManager.applySettings();
                    }
                }
                // Updated even outside the y band, so a crossing made while outside the band is
                // used up and does not fire after the finger returns.
                lastX = x;
                if (toggle) {
                    // The knob moves and the feedback plays once per crossing; toggle_on or
                    // toggle_off is picked from the new flag.
                    layoutSwitches();
                    game.vibrator.vibrate(0);
                    if(game.stageController.menuView.isAudioOn()){
                        game.soundManager.play("toggle_on", true);
                    }else{
                        game.soundManager.play("toggle_off", true);
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A swipe that already toggled ends here, so the release does not undo it.
                if (toggled) {
                    toggled = false;
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                // isOver comes from ClickListener: a press released outside the hitbox changes
                // nothing, like a cancelled tap.
                if (!isOver(musicSwitchHitbox, x, y)) {
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                // A plain tap flips music to the other state and passes it to soundManager through
                // applySettings.
                if (!game.stageController.menuView.isAudioOn()) {
                    game.stageController.menuView.setAudioOn(true);
                    game.soundManager.applySettings();
                } else if (game.stageController.menuView.isAudioOn()) {
                    game.stageController.menuView.setAudioOn(false);
                    game.soundManager.applySettings();
                }
                layoutSwitches();
                game.vibrator.vibrate(0);
                if(game.stageController.menuView.isAudioOn()){
                    game.soundManager.play("toggle_on", true);
                }else{
                    game.soundManager.play("toggle_off", true);
                }
                toggled = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Label musicLabel = new Label("Music: ", game.mediumFontEntry);
        Label musicOnLabel = new Label("on", game.mediumFontEntry);
        Label musicOffLabel = new Label("off", game.mediumFontEntry);
        content.addActor(musicLabel);
        content.addActor(musicOnLabel);
        content.addActor(musicOffLabel);
        musicOnLabel.setPosition(musicSwitchBg.getX() - musicOnLabel.getWidth() - 15, musicSwitchBg.getY());
        musicOffLabel.setPosition(musicSwitchBg.getX() + musicSwitchBg.getWidth() + 15, musicSwitchBg.getY());
        musicLabel.setPosition(musicOnLabel.getX() - musicLabel.getWidth() - 15, musicOnLabel.getY());
        // These labels are added after the hitbox, and the on and off labels overlap its ends, so
        // disabling their touch lets presses there reach the hitbox.
        musicLabel.setTouchable(Touchable.disabled);
        musicOnLabel.setTouchable(Touchable.disabled);
        musicOffLabel.setTouchable(Touchable.disabled);

        sfxSwitchBg = new Image(game.skin.getRegion("ui/SwitchBG"));
        sfxSwitchKnob = new Image(game.skin.getRegion("ui/Switch"));
        sfxSwitchHitbox = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        sfxSwitchBg.setSize(75, 40);
        sfxSwitchKnob.setSize(55, 55);
        sfxSwitchHitbox.setSize(75 + 145, 80);
        content.addActor(sfxSwitchBg);
        content.addActor(sfxSwitchKnob);
        content.addActor(sfxSwitchHitbox);
        // The SFX switch sits 450 to the right of the music switch at the same height, at x 1870,
        // and repeats the music layout around it.
        sfxSwitchBg.setPosition(musicSwitchBg.getX() + 450, 710 + 20);
        sfxSwitchHitbox.setPosition(sfxSwitchBg.getX() + sfxSwitchBg.getWidth() / 2 - sfxSwitchHitbox.getWidth() / 2 + 8, sfxSwitchBg.getY() + sfxSwitchBg.getHeight() / 2 - sfxSwitchHitbox.getHeight() / 2);
        // Same swipe and tap rules as the music switch, reading and writing the SFX flag and
        // calling applySettings after each change.
        sfxSwitchHitbox.addListener(new ClickListener() {
            private boolean toggled = false;
            private float lastX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toggled = false;
                if (!game.stageController.menuView.isSfxOn()) {
                    lastX = 0;
                } else {
                    lastX = Float.MAX_VALUE;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                boolean toggle = false;
                if (y > -10 && y < 90) {
                    if (!game.stageController.menuView.isSfxOn() && x < 75 && lastX >= 75) {
                        game.stageController.menuView.setSfxOn(true);
                        toggled = true;
                        toggle = true;
                        game.soundManager.applySettings();
                    } else if (game.stageController.menuView.isSfxOn() && x > 75 + 58 && lastX <= 75 + 58) {
                        game.stageController.menuView.setSfxOn(false);
                        toggled = true;
                        toggle = true;
                        game.soundManager.applySettings();
                    }
                }
                lastX = x;
                if (toggle) {
                    layoutSwitches();
                    game.vibrator.vibrate(0);
                    if(game.stageController.menuView.isSfxOn()){
                        game.soundManager.play("toggle_on", true);
                    }else{
                        game.soundManager.play("toggle_off", true);
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (toggled) {
                    toggled = false;
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!isOver(sfxSwitchHitbox, x, y)) {
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!game.stageController.menuView.isSfxOn()) {
                    game.stageController.menuView.setSfxOn(true);
                    game.soundManager.applySettings();
                } else if (game.stageController.menuView.isSfxOn()) {
                    game.stageController.menuView.setSfxOn(false);
                    game.soundManager.applySettings();
                }
                layoutSwitches();
                game.vibrator.vibrate(0);
                if(game.stageController.menuView.isSfxOn()){
                    game.soundManager.play("toggle_on", true);
                }else{
                    game.soundManager.play("toggle_off", true);
                }
                toggled = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Label sfxLabel = new Label("SFX: ", game.mediumFontEntry);
        Label sfxOnLabel = new Label("on", game.mediumFontEntry);
        Label sfxOffLabel = new Label("off", game.mediumFontEntry);
        content.addActor(sfxLabel);
        content.addActor(sfxOnLabel);
        content.addActor(sfxOffLabel);
        sfxOnLabel.setPosition(sfxSwitchBg.getX() - sfxOnLabel.getWidth() - 15, sfxSwitchBg.getY());
        sfxOffLabel.setPosition(sfxSwitchBg.getX() + sfxSwitchBg.getWidth() + 15, sfxSwitchBg.getY());
        sfxLabel.setPosition(sfxOnLabel.getX() - sfxLabel.getWidth() - 15, sfxOnLabel.getY());
        sfxLabel.setTouchable(Touchable.disabled);
        sfxOnLabel.setTouchable(Touchable.disabled);
        sfxOffLabel.setTouchable(Touchable.disabled);

        vibrationSwitchBg = new Image(game.skin.getRegion("ui/SwitchBG"));
        vibrationSwitchKnob = new Image(game.skin.getRegion("ui/Switch"));
        vibrationSwitchHitbox = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        vibrationSwitchBg.setSize(75, 40);
        vibrationSwitchKnob.setSize(55, 55);
        vibrationSwitchHitbox.setSize(75 + 145, 80);
        content.addActor(vibrationSwitchBg);
        content.addActor(vibrationSwitchKnob);
        content.addActor(vibrationSwitchHitbox);
        // The vibration switch sits 550 right of SFX, at x 2420, on the same row.
        vibrationSwitchBg.setPosition(sfxSwitchBg.getX() + 550, 710 + 20);
        vibrationSwitchHitbox.setPosition(vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() / 2 - vibrationSwitchHitbox.getWidth() / 2 + 8, vibrationSwitchBg.getY() + vibrationSwitchBg.getHeight() / 2 - vibrationSwitchHitbox.getHeight() / 2);
        // Same swipe and tap rules as the other two switches; a change sets the vibration flag in
        // menuView without calling soundManager.applySettings.
        vibrationSwitchHitbox.addListener(new ClickListener() {
            private boolean toggled = false;
            private float lastX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                toggled = false;
                if (!game.stageController.menuView.isVibrationOn()) {
                    lastX = 0;
                } else {
                    lastX = Float.MAX_VALUE;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                boolean toggle = false;
                if (y > -10 && y < 90) {
                    if (!game.stageController.menuView.isVibrationOn() && x < 75 && lastX >= 75) {
                        game.stageController.menuView.setVibrationOn(true);
                        toggled = true;
                        toggle = true;
                    } else if (game.stageController.menuView.isVibrationOn() && x > 75 + 58 && lastX <= 75 + 58) {
                        game.stageController.menuView.setVibrationOn(false);
                        toggled = true;
                        toggle = true;
                    }
                }
                lastX = x;
                if (toggle) {
                    layoutSwitches();
                    game.vibrator.vibrate(0);
                    if(game.stageController.menuView.isVibrationOn()){
                        game.soundManager.play("toggle_on", true);
                    }else{
                        game.soundManager.play("toggle_off", true);
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (toggled) {
                    toggled = false;
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!isOver(vibrationSwitchHitbox, x, y)) {
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!game.stageController.menuView.isVibrationOn()) {
                    game.stageController.menuView.setVibrationOn(true);
                } else if (game.stageController.menuView.isVibrationOn()) {
                    game.stageController.menuView.setVibrationOn(false);
                }
                layoutSwitches();
                game.vibrator.vibrate(0);
                if(game.stageController.menuView.isVibrationOn()){
                    game.soundManager.play("toggle_on", true);
                }else{
                    game.soundManager.play("toggle_off", true);
                }
                toggled = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Label vibrationLabel = new Label("Vibration: ", game.mediumFontEntry);
        Label vibrationOnLabel = new Label("on", game.mediumFontEntry);
        Label vibrationOffLabel = new Label("off", game.mediumFontEntry);
        content.addActor(vibrationLabel);
        content.addActor(vibrationOnLabel);
        content.addActor(vibrationOffLabel);
        vibrationOnLabel.setPosition(vibrationSwitchBg.getX() - vibrationOnLabel.getWidth() - 15, vibrationSwitchBg.getY());
        vibrationOffLabel.setPosition(vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() + 15, vibrationSwitchBg.getY());
        vibrationLabel.setPosition(vibrationOnLabel.getX() - vibrationLabel.getWidth() - 15, vibrationOnLabel.getY());
        vibrationLabel.setTouchable(Touchable.disabled);
        vibrationOnLabel.setTouchable(Touchable.disabled);
        vibrationOffLabel.setTouchable(Touchable.disabled);

        // On WebGL the vibration row is dimmed and its hitbox is taken out of content, so the
        // switch cannot be changed there; layoutSwitches still sets the knob from the stored flag.
        if (game.isWebGl()) {
            vibrationLabel.setColor(1, 1, 1, 0.35f);
            vibrationOffLabel.setColor(1, 1, 1, 0.35f);
            vibrationOnLabel.setColor(1, 1, 1, 0.35f);
            vibrationSwitchBg.setColor(1, 1, 1, 0.35f);
            vibrationSwitchKnob.setColor(1, 1, 1, 0.8f);
            vibrationSwitchHitbox.remove();
        }

        // Must come after all three switch backgrounds are positioned, because knob placement is
        // computed from them.
        layoutSwitches();


        Image creditsLine = new Image(game.skin.getRegion("credits/line"));
        creditsLine.setSize(1400, 14);
        creditsLine.setPosition(1195, 660);
        content.addActor(creditsLine);

        Image creditsLineRotated = new Image(game.skin.getRegion("credits/line_rotated"));
        creditsLineRotated.setSize(14, 400);
        // Vertical divider whose centre x is 1882 + 7 = 1889; the two code fields are placed 165
        // to either side of it.
        creditsLineRotated.setPosition(1882, 225);
        content.addActor(creditsLineRotated);


        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = game.recoveryCodeFont;
        textFieldStyle.fontColor = Color.WHITE;
        textFieldStyle.background = game.panelDrawable;
        textFieldStyle.selection = game.skin.getDrawable("skin/default/selection");
        textFieldStyle.cursor = game.skin.getDrawable("skin/default/cursor");
        codeInput = new TextField("", textFieldStyle);
        codeInput.setAlignment(Align.center);
        codeInput.setMaxLength(12);
        codeInput.setSize(450, 80);
        content.addActor(codeInput);
        // 1889 + 150 + 15 = 2054, which puts the entry field to the right of the divider at y 445.
        codeInput.setPosition(creditsLineRotated.getX() + creditsLineRotated.getWidth() / 2 + 150 + 15, 445);
        codeInput.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Switches input to menuInput and stage for typing; dismissPopup restores backKeys
                // and stage.
                game.inputLayers.setProcessors(game.inputLayers.menuInput, game.inputLayers.stage);
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                // On mobile, content rises from 22 to y 400 over 0.2 s. popupRaised lets the
                // half-up sound play once per raise, while the move is queued again on every
                // touch.
                if (game.isMobile()) {
                    if(!popupRaised){
                        game.soundManager.play("popup_half_up", true);
                    }
                    popupRaised = true;
                    content.addAction(Actions.sequence(Actions.delay(0), Actions.moveTo(game.worldWidth / 2 - 1500 * 1.25f - 4 + game.cameraOffsetX, 400, .2f, Interpolation.pow3)));
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        codeInput.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Fires on each edit of the field, giving one typing sound per change.
                game.soundManager.play("typing", true);
            }
        });

        Label recoverAccountLabel = new Label("Recover Account", game.mediumFontEntry);
        recoverAccountLabel.setPosition(codeInput.getX() + codeInput.getWidth() / 2 - recoverAccountLabel.getWidth() / 2, codeInput.getY() + codeInput.getHeight() + 40);
        content.addActor(recoverAccountLabel);

        TextButton.TextButtonStyle smallButtonStyle = new TextButton.TextButtonStyle();
        smallButtonStyle.font = game.mediumFont;
        smallButtonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        smallButtonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");

        recoverButton = new TextButton("Recover", smallButtonStyle);
        recoverButton.setSize(300, 90);
        // Centred under codeInput; y = 445 - 20 - 90 - 8 = 327.
        recoverButton.setPosition(codeInput.getX() + codeInput.getWidth() / 2 - recoverButton.getWidth() / 2, codeInput.getY() - 20 - recoverButton.getHeight() - 8);
        recoverButton.getLabelCell().padBottom(5);
        recoverButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                recover();
                super.clicked(event, x, y);
            }
        });
        content.addActor(recoverButton);

        Label recoveryCodeInfoLabel = new Label("Enter your recovery code to recover your account on this device. Warning! Your current data will be overwritten.", game.smallFontEntry);
        recoveryCodeInfoLabel.setAlignment(Align.center);
        recoveryCodeInfoLabel.setWrap(true);
        recoveryCodeInfoLabel.pack();
        // The width is fixed at 700 after pack, so the centring below uses 700 units.
        recoveryCodeInfoLabel.setWidth(700);
        recoveryCodeInfoLabel.setColor(Color.BLACK);
        content.addActor(recoveryCodeInfoLabel);

        // Centres the 700-wide text on codeInput, 72 below the Recover button.
        recoveryCodeInfoLabel.setPosition(codeInput.getX() + codeInput.getWidth() / 2 - recoveryCodeInfoLabel.getWidth() / 2, recoverButton.getY() - 80 + 8);

        codeDisplay = new TextField("", textFieldStyle);
        codeDisplay.setAlignment(Align.center);
        codeDisplay.setSize(450, 80);
        content.addActor(codeDisplay);
        // 1889 - 450 - 165 = 1274, which mirrors codeInput on the left of the divider at the same
        // y.
        codeDisplay.setPosition(creditsLineRotated.getX() + creditsLineRotated.getWidth() / 2 - codeDisplay.getWidth() - 150 - 15, codeInput.getY());
        // Removes the listeners the TextField constructor installed, so the field no longer takes
        // focus, selection or typing; after this only the gesture listener added next reacts.
        codeDisplay.clearListeners();
        // A long press copies the recovery code to the clipboard
        codeDisplay.addListener(new ActorGestureListener(20f, 0.40f, 0.5f, Integer.MAX_VALUE) {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                Clipboard clipboard = Gdx.app.getClipboard();
                // Where the backend offers no clipboard, a long press does nothing visible.
                if (clipboard != null) {
                    clipboard.setContents(codeDisplay.getText());
                    Notice.show("Copied to clipboard...", game.mediumFontEntry, game.stage.getRoot(), game.worldWidth / 2, 50, Color.WHITE);
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                }
                return super.longPress(actor, x, y);
            }
        });

        Label recoverCodeLabel = new Label("Your Recovery Code", game.mediumFontEntry);
        recoverCodeLabel.setPosition(codeDisplay.getX() + codeDisplay.getWidth() / 2 - recoverCodeLabel.getWidth() / 2, codeDisplay.getY() + codeDisplay.getHeight() + 40);
        content.addActor(recoverCodeLabel);

        Label writeDownCodeLabel = new Label("WRITE DOWN this code to recover / transfer your account to another device. Keep it secret and don't share it! It can only be used once. After recovery, a new code will be generated and displayed on the new device.", game.smallFontEntry);
        writeDownCodeLabel.setAlignment(Align.center);
        writeDownCodeLabel.setWrap(true);
        writeDownCodeLabel.pack();
        writeDownCodeLabel.setWidth(700);
        writeDownCodeLabel.setColor(Color.BLACK);
        content.addActor(writeDownCodeLabel);

        // Hangs the wrapped text 100 below the code display, its top edge computed from the height
        // pack gave it.
        writeDownCodeLabel.setPosition(codeDisplay.getX() + codeDisplay.getWidth() / 2 - writeDownCodeLabel.getWidth() / 2, codeDisplay.getY() - writeDownCodeLabel.getHeight() - 100);

        deleteButton = new TextButton("Delete Account", smallButtonStyle);
        deleteButton.setSize(340, 90);
        deleteButton.setPosition(1110, 910);
        deleteButton.getLabelCell().padBottom(5);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.deleteAccountPopup.show();
                game.vibrator.vibrate(0);
                super.clicked(event, x, y);
            }
        });
        // The button is built on every platform but attached only when not on WebGL, so a browser
        // build has no way to reach the delete popup here.
        if (!game.isWebGl()) {
            content.addActor(deleteButton);
        }

        root.addActor(content);

        // The backdrop starts fully transparent and fades in over 0.1 s when open shows the
        // panel.
        background.setColor(1, 1, 1, 0);
        // x is the open and close target without cameraOffsetX (1500 * 1.25 = 1875); y =
        // worldHeight keeps content above the view until open.
        content.setPosition(game.worldWidth / 2 - 1875 - 4, game.worldHeight);

    }

    /**
     * Clamps the requested offset to plus or minus (worldWidth / 2 - 960) and moves content by the
     * change from the previous offset. Example for a 2400-wide world: the limit is 240, so
     * scrollTo(300) stores 240 and shifts content right by 240 minus the old scrollX.
     */
    public void scrollTo(float scrollX) {
        if (scrollX + 1920 / 2 > game.worldWidth / 2) {
            scrollX = game.worldWidth / 2 - 1920 / 2;
        } else if (game.worldWidth / 2 - 1920 / 2 + scrollX < 0) {
            scrollX = 1920 / 2 - game.worldWidth / 2;
        }
        // A relative move, so any x that content got elsewhere is kept and only the difference is
        // added.
        float delta = scrollX - this.scrollX;
        content.setX(content.getX() + delta);
        this.scrollX = scrollX;
    }

    public void open() {
        // While a level transition runs the call is ignored, and shown, the input layers and
        // screenStack stay unchanged.
        if (game.levelTransition.isActive()) {
            return;
        }
        popupRaised = false;
        // Clearing here also cancels the delayed removeActor from a recent close, which would
        // otherwise pull root off the stage during or after this open.
        root.clearActions();
        content.clearActions();
        background.clearActions();
        // The root is added to the stage on every open, because close removes it after
        // closing.
        game.stage.addActor(root);
        root.setTouchable(Touchable.enabled);
        game.inputLayers.pushLayer();
        // The same processor pair that dismissPopup restores after typing.
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);
        game.screenStack.add(this);

        background.addAction(Actions.fadeIn(.1f));
        // Drops content from its parked y of worldHeight to 22 in 0.5 s with a bounce; 22 is the
        // height dismissPopup returns to.
        content.addAction(Actions.sequence(Actions.delay(0), Actions.moveTo(game.worldWidth / 2 - 1500 * 1.25f - 4 + game.cameraOffsetX, 22, .5f, Interpolation.bounceOut)));
        // Read again on every open, so the display shows whatever code menuView holds at that
        // moment.
        codeDisplay.setText(game.stageController.menuView.getRecoveryCode());

        // Enables recover(); close resets it to false.
        shown = true;
        game.soundManager.play("popup_down", true);
    }


}

/*
 * Builds and animates a libGDX scene2d overlay menu: four image buttons labelled Quit Game,
 * Settings, About and Privacy Choices, a close button, three switches for music, sound effects and
 * vibration that flip by tap or drag, and a no-ads offer popup. buildMenu() must run first,
 * because it creates the actors (the popup through buildNoAdsPopup()) that layoutMenu(), open(),
 * close(), updateAdPopup() and scrollBy() later read. open() attaches rootGroup to game.stage,
 * pushes an input layer, lays the buttons out and slides the groups in; close() clears those steps
 * and removes rootGroup once its animations end. Switch state lives in
 * game.stageController.menuView, and updateSwitchPositions() redraws the knobs from it.
 */
package app.leaderboard;

import app.events.PremiumItem;
import app.game.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.renneno.tap.tap.goose.premium.json.JEvent;

/**
 * Holds the menu's actors as fields so that build, layout and open/close can run as separate calls
 * on the same instances; nothing is rebuilt on reopen, only repositioned and re-animated.
 */
public class MainMenuScreen implements Screen {
    /**
     * Parent of the backdrop, the right-hand close panel, the button column and the ad popup;
     * open() adds it to game.stage and close() schedules its removal, so detaching it hides
     * everything at once.
     */
    private Group rootGroup;
    private Image backdrop;
    private Group rightGroup;
    private Group buttonGroup;
    private Group switchGroup;
    /**
     * Built once by buildNoAdsPopup(); it is removed and re-added to rootGroup on each open(),
     * close() and updateAdPopup(), so it is never attached twice.
     */
    private Group adPopup;
    /**
     * Its text and label style are reset on every open() from the catalogue's title for the no-ads
     * item.
     */
    private TextButton noAdsButton;

    /**
     * Visible button faces; their drawable is swapped to the matching "_down" image while the
     * overlay above them is pressed.
     */
    private Image menuButton1;
    private Image menuButton2;
    private Image menuButton3;
    private Image menuButton4;
    /**
     * Drawn beneath the matching menu button at the same position and size; layoutMenu() positions
     * these first and places the menu buttons from them.
     */
    private Image grassButton1;
    private Image grassButton2;
    private Image grassButton3;
    private Image grassButton4;
    /**
     * Transparent images that take the touches for the four menu buttons; they are added after the
     * faces and labels so they sit on top in draw and hit order, and their size covers only part
     * of each face.
     */
    private Image overlayButton1;
    private Image overlayButton2;
    private Image overlayButton3;
    private Image overlayButton4;
    /**
     * Each switch has a background, a knob that updateSwitchPositions() moves left for on and
     * right for off, and a larger transparent hit image that carries the listener.
     */
    private Image musicSwitchKnob;
    private Image musicSwitchBg;
    /**
     * 220 by 80, wider and taller than the 75 by 40 background, so taps and drags near the switch
     * still count.
     */
    private Image musicSwitchHit;
    private Label quitLabel;
    private Label settingsLabel;
    private Label aboutLabel;
    private Label privacyLabel;
    /**
     * Wraps the privacy label so the group's -7.5 degree rotation tilts the label; layoutMenu()
     * positions this group, not the label.
     */
    private Group privacyGroup;

    private Image sfxSwitchKnob;
    private Image sfxSwitchBg;
    private Image sfxSwitchHit;
    private Image vibrationSwitchKnob;
    private Image vibrationSwitchBg;
    private Image vibrationSwitchHit;

    /**
     * Set true at the end of open() and false in close(); updateAdPopup() does nothing while it is
     * false, and open() checks the same flag on game.mainMenuScreen before doing anything.
     */
    public boolean visible;

    /**
     * Shared game object supplying the skin, fonts, stage, sounds, vibrator, input layers, screen
     * stack, catalogue and world size used throughout.
     */
    private GameScreen game;

    private Image chainLeftLarge;
    private Image chainRightLarge;
    private Image chainLeftMedium;
    private Image chainRightMedium;
    private Image chainLeftSmall;
    private Image chainRightSmall;

    /**
     * Last value passed to scrollBy(); only the change from this value is applied, so repeated
     * calls with the same value move nothing.
     */
    private float scrollOffset = 0f;

    /**
     * Only stores the game reference; no actor exists until buildMenu() is called.
     */
    public MainMenuScreen(GameScreen game) {
        this.game = game;
    }

    /**
     * Returns false as soon as any character has no glyph in the font's data; a null or empty
     * string returns true because there is nothing to check.
     */
    private boolean allGlyphsPresent(BitmapFont font, String txt) {
        if (txt == null) return true;
        for (int i = 0; i < txt.length(); i++) {
            // The lookup is per char, so a character outside the Basic Multilingual Plane is
            // tested as two separate surrogate halves.
            if (font.getData().getGlyph(txt.charAt(i)) == null)
                return false;
        }
        return true;
    }

    /**
     * Creates the no-ads popup as a group whose children are placed in the box's local
     * coordinates, then parks the group at its start position; open() later animates it into view
     * when an offer can be shown.
     */
    private void buildNoAdsPopup() {
        adPopup = new Group();

        Image chainLeft = new Image(game.skin.getDrawable("ui_new/chain_large"));
        Image chainRight = new Image(game.skin.getDrawable("ui_new/chain_large"));

        // Chains are added before the box, so the box is drawn over their lower ends.
        chainLeft.setSize(22, 241.4054f);
        chainRight.setSize(22, 241.4054f);
        adPopup.addActor(chainLeft);
        adPopup.addActor(chainRight);

        Image box = new Image(game.skin.getDrawable("ui_new/general_box-2"));
        // Box at the group origin (0, 0), so the positions below measured from box.getX() and
        // box.getY() equal offsets inside the popup.
        float boxW = 670, boxH = 420.78775f;
        box.setSize(boxW, boxH);
        adPopup.addActor(box);

        // position chains near top area
        chainLeft.setPosition(160, box.getHeight() - 110 - 6);
        // With the box height 420.78775 and chain width 22, the left chain lands at (160,
        // 304.78775) and the right chain at (670 - 22 - 150, 310.78775) = (498, 310.78775).
        chainRight.setPosition(box.getWidth() - chainRight.getWidth() - 90 - 50 - 10, box.getHeight() - 110);

        // headline box
        Image headline = new Image(game.skin.getDrawable("ui_new/versus_box_center_headline"));
        headline.setSize(360, 80);
        adPopup.addActor(headline);
        // Centres the 360-wide headline horizontally: 0 + 670 / 2 - 360 / 2 = 155, with its bottom
        // 100 below the box top at 320.78775.
        headline.setPosition(box.getX() + box.getWidth() / 2f - headline.getWidth() / 2f, box.getY() + box.getHeight() - 100f);

        Label headlineLbl = new Label("Don't like ads?", game.noOutBold43FontEntry);
        // Centres the label on the headline using the label's own size, which a libGDX Label takes
        // from its text's preferred size when it is built.
        headlineLbl.setPosition(headline.getX() + headline.getWidth() / 2f - headlineLbl.getWidth() / 2f, headline.getY() + headline.getHeight() / 2f - headlineLbl.getHeight() / 2f);
        adPopup.addActor(headlineLbl);

        Label cta = new Label("Support us and disable\nads everywhere in the game!", game.mediumNoOutFontEntry);
        cta.setAlignment(Align.center);
        cta.setColor(Color.BLACK);
        adPopup.addActor(cta);

        // The arithmetic reduces to (108, 208) inside the box; the label's width then decides
        // where the button below is centred.
        cta.setPosition(box.getX() + 200 - 50 - 40 + 3 - 5, box.getY() + 300 - 80 - 10 - 2);
        // Added to the button's y below, raising it 2 units closer to the text.
        float delta = 2f;

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = game.mediumFont;
        buttonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        buttonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        // Starts with "-" as placeholder text; open() replaces it with the catalogue title before
        // the popup is shown.
        noAdsButton = new TextButton("-", buttonStyle);
        noAdsButton.setSize(290, 90);
        noAdsButton.getLabelCell().padBottom(5);
        // A tap plays the sound, vibrates, then asks productCatalog to grant the no-ads item; the
        // outcome of that grant is handled outside this class.
        noAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.vibrator.vibrate(0);
                game.productCatalog.grant(PremiumItem.NO_ADS);
                super.clicked(event, x, y);
            }
        });
        adPopup.addActor(noAdsButton);
        // position the button below the text
        float spacing = 15f;
        // Centres the 290-wide button under the text and puts its top 15 - 2 = 13 units below the
        // text's bottom edge, so y = cta.getY() - 103.
        noAdsButton.setPosition(cta.getX() + cta.getWidth() / 2f - noAdsButton.getWidth() / 2f, cta.getY() - noAdsButton.getHeight() - spacing + delta);

        // Parks the popup at y = worldHeight; open() slides it from here down to worldHeight -
        // 500, and close() or updateAdPopup() slide it back to this y. The x formula matches the
        // moveTo targets elsewhere so the popup moves only vertically unless cameraOffsetX
        // changes.
        adPopup.setPosition((game.worldWidth / 2f + game.cameraOffsetX - 260f) / 2f - 325f, game.worldHeight);
    }

    /**
     * Places each knob from the current flags in menuView; it must run after the backgrounds are
     * positioned and again after every flag change, or the knob will show the old state.
     */
    private void updateSwitchPositions() {
        if (game.stageController.menuView.isAudioOn()) {
            // On: knob centred on the background then shifted 20 left; with the background at x 0,
            // width 75 and knob width 55, x = 37.5 - 27.5 - 20 = -10 and y = 20 - 27.5 = -7.5.
            musicSwitchKnob.setPosition(musicSwitchBg.getX() + musicSwitchBg.getWidth() / 2 - musicSwitchKnob.getWidth() / 2-20, musicSwitchBg.getY() + musicSwitchBg.getHeight() / 2 - musicSwitchKnob.getHeight() / 2);
        } else {
            // Off: same centring shifted 20 right, giving x = 30 for the music switch at x 0.
            musicSwitchKnob.setPosition(musicSwitchBg.getX() + musicSwitchBg.getWidth() / 2 + -musicSwitchKnob.getWidth() / 2+20, musicSwitchBg.getY() + musicSwitchBg.getHeight() / 2 - musicSwitchKnob.getHeight() / 2);
        }
        if (game.stageController.menuView.isSfxOn()) {
            sfxSwitchKnob.setPosition(sfxSwitchBg.getX() + sfxSwitchBg.getWidth() / 2 - sfxSwitchKnob.getWidth() / 2-20, sfxSwitchBg.getY() + sfxSwitchBg.getHeight() / 2 - sfxSwitchKnob.getHeight() / 2);
        } else {
            sfxSwitchKnob.setPosition(sfxSwitchBg.getX() + sfxSwitchBg.getWidth() / 2 + -sfxSwitchKnob.getWidth() / 2+20, sfxSwitchBg.getY() + sfxSwitchBg.getHeight() / 2 - sfxSwitchKnob.getHeight() / 2);
        }
        if (game.stageController.menuView.isVibrationOn()) {
            vibrationSwitchKnob.setPosition(vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() / 2 - vibrationSwitchKnob.getWidth() / 2-20, vibrationSwitchBg.getY() + vibrationSwitchBg.getHeight() / 2 - vibrationSwitchKnob.getHeight() / 2);
        } else {
            vibrationSwitchKnob.setPosition(vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() / 2 + -vibrationSwitchKnob.getWidth() / 2+20, vibrationSwitchBg.getY() + vibrationSwitchBg.getHeight() / 2 - vibrationSwitchKnob.getHeight() / 2);
        }
    }

    /**
     * Re-adds every button-column actor in a fixed draw order and recomputes positions; open()
     * calls it on each show, so positions are relative to buttonGroup, whose origin open() moves
     * to the screen centre.
     */
    private void layoutMenu() {
        // Clearing first keeps repeated opens from leaving stale children; every child is added
        // back below, switchGroup included.
        buttonGroup.clearChildren();

        buttonGroup.addActor(chainLeftLarge);
        buttonGroup.addActor(chainRightLarge);
        buttonGroup.addActor(chainLeftMedium);
        buttonGroup.addActor(chainRightMedium);
        buttonGroup.addActor(chainLeftSmall);
        buttonGroup.addActor(chainRightSmall);

        // Per row the grass is drawn first, then the face, then the label, so each label shows on
        // top of its button.
        buttonGroup.addActor(grassButton1);
        buttonGroup.addActor(menuButton1);
        buttonGroup.addActor(quitLabel);
        buttonGroup.addActor(grassButton2);
        buttonGroup.addActor(menuButton2);
        buttonGroup.addActor(settingsLabel);
        buttonGroup.addActor(grassButton3);
        buttonGroup.addActor(menuButton3);
        buttonGroup.addActor(aboutLabel);
        buttonGroup.addActor(grassButton4);
        buttonGroup.addActor(menuButton4);
        buttonGroup.addActor(privacyGroup);
        // Overrides the 29.6 width set in buildMenu(); this must happen before chainRightX is
        // computed, since that uses chainRightLarge's width.
        chainLeftLarge.setSize(26, 435.2f);
        chainRightLarge.setSize(26, 435.2f);

        // Centres each row around the group's x origin with a per-row nudge; grass 1 is 576.83
        // wide, so its x = -288.415 + 15 = -273.415 at y 520.
        grassButton1.setPosition(-grassButton1.getWidth() / 2 + 15, 520);
        grassButton2.setPosition(-grassButton2.getWidth() / 2 - 25 - 10 + 3, 305);
        grassButton3.setPosition(-grassButton3.getWidth() / 2 - 2, 190);
        grassButton4.setPosition(-grassButton4.getWidth() / 2 - 2, 5);

        // Faces take the grass positions, so each pair overlaps exactly.
        menuButton1.setPosition(grassButton1.getX(), grassButton1.getY());
        menuButton2.setPosition(grassButton2.getX(), grassButton2.getY());
        menuButton3.setPosition(grassButton3.getX(), grassButton3.getY());
        menuButton4.setPosition(grassButton4.getX(), grassButton4.getY());

        // Overlays are added after faces and labels so they are on top and receive the touches.
        buttonGroup.addActor(overlayButton1);
        buttonGroup.addActor(overlayButton2);
        buttonGroup.addActor(overlayButton3);
        buttonGroup.addActor(overlayButton4);
        overlayButton1.setSize(520, 125);
        overlayButton2.setSize(520, 135);
        overlayButton3.setSize(350, 100);
        overlayButton4.setSize(350, 125);

        // Row 1 example: the overlay lands at (-273.415 + 10, 520 + 30) = (-263.415, 550) and
        // spans 520 by 125 from there.
        overlayButton1.setPosition(menuButton1.getX() + 10, menuButton1.getY() + 30);
        overlayButton2.setPosition(menuButton2.getX() + 30 + 20, menuButton2.getY() + 60);
        overlayButton3.setPosition(menuButton3.getX() - 5, menuButton3.getY() - 10);
        overlayButton4.setPosition(menuButton4.getX() + 40, menuButton4.getY() + 45);

        // Uses row 2's grass height with row 1's y: 520 + 218.3 - 80 = 658.3, which is where both
        // large chains start.
        float chainY = grassButton1.getY() + grassButton2.getHeight() - 40 - 40;
        float chainLeftX = grassButton1.getX() + 40 + 20;
        // With chain width 26: -273.415 + 576.83 - 26 - 90 + 1 = 188.415; the left chain sits at
        // -273.415 + 60 = -213.415.
        float chainRightX = grassButton1.getX() + grassButton1.getWidth() - chainRightLarge.getWidth() - 20 - 10 - 60 + 1;

        chainLeftLarge.setPosition(chainLeftX, chainY);
        chainRightLarge.setPosition(chainRightX, chainY);

        // Medium chains reuse the large chains' x, which is why the large chains must be
        // positioned first.
        chainLeftMedium.setPosition(chainLeftLarge.getX(), grassButton2.getY() + 120);
        chainRightMedium.setPosition(chainRightLarge.getX(), grassButton2.getY() + 120);

        chainLeftSmall.setPosition(grassButton3.getX() + grassButton3.getWidth() - 150 + 80 + 20, grassButton3.getY() - 35);

        chainRightSmall.setPosition(grassButton3.getX() + 20, grassButton3.getY() - 50);

        // Labels are centred on their grass using their built widths, then nudged by the fixed
        // offsets.
        quitLabel.setPosition(grassButton1.getX() + grassButton1.getWidth() / 2 - quitLabel.getWidth() / 2 - 15, grassButton1.getY() + 33 + 2 + 20+1);
        settingsLabel.setPosition(grassButton2.getX() + grassButton2.getWidth() / 2 - settingsLabel.getWidth() / 2 + 30, grassButton2.getY() + 25 + 60+5);
        aboutLabel.setPosition(grassButton3.getX() + grassButton3.getWidth() / 2 - aboutLabel.getWidth() / 2, grassButton3.getY() + 15+9-8+1);
        // Centres with privacyLabel's width even though privacyGroup is what moves; the label sits
        // at the group's origin, so this matches.
        privacyGroup.setPosition(grassButton4.getX() + grassButton4.getWidth() / 2 - privacyLabel.getWidth() / 2-5 + 8, grassButton4.getY() + 40 + 3 + 10 + 3+25+8+5+9);

        buttonGroup.addActor(switchGroup);
        // Places the switch row 200 left of and 120 below row 1's face, at (-473.415, 400) with
        // the positions above.
        switchGroup.setPosition(menuButton1.getX() - 200, menuButton1.getY() - 120);
    }

    /**
     * Starts the hide animation and immediately drops input and stack membership, so taps made
     * during the 0.7 s slide-out reach nothing in this menu.
     */
    @Override
    public void close() {
        // Cancels any open() animation still running so the new moves do not fight it.
        rootGroup.clearActions();
        rightGroup.clearActions();
        buttonGroup.clearActions();
        backdrop.clearActions();
        rootGroup.setTouchable(Touchable.disabled);
        // Must pair with the pushLayer() in open(); calling close() without an earlier open() pops
        // a layer that this menu did not push.
        game.inputLayers.popLayer();
        // The true argument removes by identity, so only this instance is taken out of the stack.
        game.screenStack.removeValue(this, true);

        backdrop.addAction(Actions.fadeOut(0.1f));
        // The close panel waits 0.1 s and then rises over 0.5 s, finishing at 0.6 s; the button
        // column rises at once and finishes at 0.5 s.
        rightGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(game.worldWidth / 2 + 400 + game.cameraOffsetX, game.worldHeight, 0.5f, Interpolation.pow3)));
        buttonGroup.addAction(Actions.moveTo(game.worldWidth / 2 + game.cameraOffsetX, game.worldHeight, 0.5f, Interpolation.pow3));
        // Detaches rootGroup at 0.7 s, after both slides have finished, so none is cut short.
        rootGroup.addAction(Actions.delay(0.7f, Actions.removeActor()));
        game.soundManager.play("popup_up", true);
        // Removes the popup before the conditional re-add so it never has two parents or duplicate
        // actions.
        adPopup.remove();
        // When ads are on and not yet removed, the popup slides back to its parked y at
        // worldHeight before rootGroup is detached.
        if (game.adsEnabled && (!game.isAdFree())) {
            rootGroup.addActor(adPopup);
            adPopup.addAction(Actions.sequence(Actions.delay(0.2f),
                    Actions.moveTo((game.worldWidth / 2 + game.cameraOffsetX - 260) / 2 - 325, game.worldHeight, 0.5f, Interpolation.pow3)));
        }
        // Cleared here so updateAdPopup() becomes a no-op and a later open() is not blocked by its
        // visible guard.
        visible = false;
        if (game.screenListener != null) game.screenListener.onHide();
    }

    /**
     * Re-evaluates the popup after outside changes while the menu is visible: the popup is
     * removed, and re-added only if ads are enabled and not yet removed.
     */
    public void updateAdPopup() {
        if (!visible) return;
        game.soundManager.play("popup_up", true);
        // Remove-then-add lets this method run repeatedly without attaching the popup twice.
        adPopup.remove();
        if (game.adsEnabled && (!game.isAdFree())) {
            rootGroup.addActor(adPopup);
            // Zero delay, and the target y is worldHeight, the parked height, unlike open() which
            // targets worldHeight - 500.
            adPopup.addAction(Actions.sequence(Actions.delay(0),
                    Actions.moveTo((game.worldWidth / 2 + game.cameraOffsetX - 260) / 2 - 325, game.worldHeight, 0.5f, Interpolation.pow3)));
        }
    }

    /**
     * Creates all actors and listeners once and sets the closed start state (transparent backdrop,
     * groups at y = worldHeight); it must run before open(), close(), layoutMenu() or scrollBy(),
     * which all read the fields set here.
     */
    public void buildMenu() {
        rootGroup = new Group();

        // Sized to the whole world so it covers the scene behind the menu; its alpha starts at 0
        // and open() fades it in.
        backdrop = new Image(game.skin.getDrawable("mixed/trans_pixel_180"));
        backdrop.setSize(game.worldWidth, game.worldHeight);

        rootGroup.addActor(backdrop);
        rightGroup = new Group();

        // The background, not the icon, carries the close listener; the icon is made untouchable
        // so taps on it fall through to the background.
        Image xRightBg = new Image(game.skin.getDrawable("ui_new/versus_box_right_x-bg"));
        xRightBg.setSize(188.57999f, 183.54f);

        final Image xIcon = new Image(game.skin.getDrawable("ui_new/versus_box_right_x"));
        xIcon.setTouchable(Touchable.disabled);

        // Scales the icon to 0.9 while pressed, restores it when the pointer leaves or lifts, and
        // runs the close action only on a completed click.
        xRightBg.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                xIcon.setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // isOver() reports whether the pointer is still over the actor, so dragging off
                // shows the released look and dragging back shows the pressed look.
                if (super.isOver()) {
                    xIcon.setScale(0.9f);
                } else {
                    xIcon.setScale(1);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                xIcon.setScale(1);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                close();
                game.vibrator.vibrate(0);
                // Sets the game state after close() has started the hide animation.
                game.gameState = GameScreen.GameState.INIT;
                super.clicked(event, x, y);
            }
        });

        xIcon.setSize(99.75f, 99.75f);
        // With the origin at the centre, the 0.9 press scale shrinks around
        // the middle.
        xIcon.setOrigin(Align.center);
        xIcon.setRotation(0);
        // The background sits at (0, 0), so the icon goes to (45, 45); its centre at 45 + 49.875
        // is close to the background's centre of about 94.
        xIcon.setPosition(xRightBg.getX() + 35 - 3 + 10 + 3, xRightBg.getY() + 35 - 3 + 10 + 3);

        Image chainLarge = new Image(game.skin.getDrawable("ui_new/chain_large"));
        chainLarge.setSize(29.6f, 324.80002f);
        chainLarge.setPosition(50 + 25, 120 - 5);

        rightGroup.addActor(chainLarge);
        rightGroup.addActor(xRightBg);
        rightGroup.addActor(xIcon);

        // Made before the listeners below so each listener can be attached to its overlay while
        // the faces are created.
        overlayButton1 = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));
        overlayButton2 = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));
        overlayButton3 = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));
        overlayButton4 = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));

        buttonGroup = new Group();
        menuButton1 = new Image(game.skin.getDrawable("ui_new/menu_button1"));
        grassButton1 = new Image(game.skin.getDrawable("ui_new/menu_buttongrass1"));
        menuButton1.setSize(576.83f, 220.52f);
        grassButton1.setSize(576.83f, 220.52f);

        // Same pressed-look pattern as the close button, but by swapping the face's drawable
        // instead of scaling; the three listeners that follow repeat it for rows 2 to 4.
        overlayButton1.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                menuButton1.setDrawable((game.skin.getDrawable(("ui_new/menu_button1_down"))));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver()) {
                    menuButton1.setDrawable((game.skin.getDrawable(("ui_new/menu_button1_down"))));
                } else {
                    menuButton1.setDrawable((game.skin.getDrawable(("ui_new/menu_button1"))));
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                menuButton1.setDrawable((game.skin.getDrawable(("ui_new/menu_button1"))));
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                // Asks libGDX to end the application; the calls after it still run within this
                // handler.
                Gdx.app.exit();
                super.clicked(event, x, y);
            }

        });

        menuButton2 = new Image(game.skin.getDrawable("ui_new/menu_button2"));
        grassButton2 = new Image(game.skin.getDrawable("ui_new/menu_buttongrass2"));
        menuButton2.setSize(557.96f, 218.3f);
        grassButton2.setSize(557.96f, 218.3f);

        // Opens the settings screen; this menu stays open underneath.
        overlayButton2.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                menuButton2.setDrawable((game.skin.getDrawable(("ui_new/menu_button2_down"))));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver()) {
                    menuButton2.setDrawable((game.skin.getDrawable(("ui_new/menu_button2_down"))));
                } else {
                    menuButton2.setDrawable((game.skin.getDrawable(("ui_new/menu_button2"))));
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                menuButton2.setDrawable((game.skin.getDrawable(("ui_new/menu_button2"))));
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.settingsScreen.open();
                game.vibrator.vibrate(0);
                super.clicked(event, x, y);
            }
        });

        menuButton3 = new Image(game.skin.getDrawable("ui_new/menu_button3"));
        grassButton3 = new Image(game.skin.getDrawable("ui_new/menu_buttongrass3"));
        menuButton3.setSize(343.36002f, 126.2625f);
        grassButton3.setSize(343.36002f, 126.2625f);

        // Row 3 opens the about popup on click.
        overlayButton3.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                menuButton3.setDrawable((game.skin.getDrawable(("ui_new/menu_button3_down"))));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver()) {
                    menuButton3.setDrawable((game.skin.getDrawable(("ui_new/menu_button3_down"))));
                } else {
                    menuButton3.setDrawable((game.skin.getDrawable(("ui_new/menu_button3"))));
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                menuButton3.setDrawable((game.skin.getDrawable(("ui_new/menu_button3"))));
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.aboutPopup.open();
                game.vibrator.vibrate(0);

                super.clicked(event, x, y);
            }
        });

        menuButton4 = new Image(game.skin.getDrawable("ui_new/menu_button4"));
        grassButton4 = new Image(game.skin.getDrawable("ui_new/menu_buttongrass4"));
        menuButton4.setSize(435.86002f, 174.825f);
        grassButton4.setSize(435.86002f, 174.825f);
        // Row 4 shows the consent popup on click.
        overlayButton4.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                menuButton4.setDrawable((game.skin.getDrawable(("ui_new/menu_button4_down"))));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver()) {
                    menuButton4.setDrawable((game.skin.getDrawable(("ui_new/menu_button4_down"))));
                } else {
                    menuButton4.setDrawable((game.skin.getDrawable(("ui_new/menu_button4"))));
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                menuButton4.setDrawable((game.skin.getDrawable(("ui_new/menu_button4"))));
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.vibrator.vibrate(0);
                game.consentPopup.show();

                super.clicked(event, x, y);
            }
        });

        // Chain sizes set here are the starting sizes; layoutMenu() resizes the two large chains
        // to width 26 on each open.
        chainLeftLarge = new Image(game.skin.getDrawable("ui_new/chain_large2"));
        chainLeftLarge.setSize(29.6f, 435.2f);
        chainRightLarge = new Image(game.skin.getDrawable("ui_new/chain_large2"));
        chainRightLarge.setSize(29.6f, 435.2f);

        chainLeftMedium = new Image(game.skin.getDrawable("ui_new/chain_medium"));
        chainLeftMedium.setSize(26, 173.6f);
        chainRightMedium = new Image(game.skin.getDrawable("ui_new/chain_medium"));
        chainRightMedium.setSize(26, 173.6f);

        chainLeftSmall = new Image(game.skin.getDrawable("ui_new/chain_large"));
        chainLeftSmall.setSize(26.4f, 258F);
        chainRightSmall = new Image(game.skin.getDrawable("ui_new/chain_large"));
        chainRightSmall.setSize(26, 347.2f);

        // Labels take their size from their text, and layoutMenu() centres them with those sizes.
        quitLabel = new Label("Quit Game", game.mediumFontEntry);
        settingsLabel = new Label("Settings", game.mediumFontEntry);
        aboutLabel = new Label("About", game.mediumFontEntry);
        privacyLabel = new Label("Privacy Choices", game.smallFontEntry);

        // Untouchable so touches pass to the overlay images beneath in hit order.
        quitLabel.setTouchable(Touchable.disabled);
        settingsLabel.setTouchable(Touchable.disabled);
        aboutLabel.setTouchable(Touchable.disabled);
        privacyLabel.setTouchable(Touchable.disabled);
        privacyGroup = new Group();
        privacyGroup.addActor(privacyLabel);
        // The rotation is applied to the group, so it turns about the group's origin.
        privacyGroup.rotateBy(-7.5f);

        // Added after the backdrop so both groups draw over it.
        rootGroup.addActor(rightGroup);
        rootGroup.addActor(buttonGroup);

        // Alpha 0 so the first fadeIn in open() starts from transparent.
        backdrop.setColor(1, 1, 1, 0);

        // Start positions at the top; open() moves the groups down, adding cameraOffsetX, and
        // close() moves them back up here.
        rightGroup.setPosition(game.worldWidth / 2 + 400, game.worldHeight);
        buttonGroup.setPosition(game.worldWidth / 2, game.worldHeight);

        // Built here so adPopup and noAdsButton exist before any open() or close() touches them.
        buildNoAdsPopup();
        switchGroup = new Group();


        // Music switch row; its background sits at the switchGroup origin (0, 0).
        musicSwitchBg = new Image(game.skin.getDrawable("ui/SwitchBG"));
        musicSwitchKnob = new Image(game.skin.getDrawable("ui/Switch"));
        musicSwitchHit = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));

        musicSwitchBg.setSize(75, 40);
        musicSwitchKnob.setSize(55, 55);
        musicSwitchHit.setSize(220, 80);

        switchGroup.addActor(musicSwitchBg);
        switchGroup.addActor(musicSwitchKnob);
        switchGroup.addActor(musicSwitchHit);

        musicSwitchBg.setPosition(0, 0);
        // Centres the 220 by 80 hit image on the background then shifts it 8 right: x = 37.5 - 110
        // + 8 = -64.5, y = 20 - 40 = -20.
        musicSwitchHit.setPosition(musicSwitchBg.getX() + musicSwitchBg.getWidth() / 2 - musicSwitchHit.getWidth() / 2 + 8, musicSwitchBg.getY() + musicSwitchBg.getHeight() / 2 - musicSwitchHit.getHeight() / 2);

        // Combines drag and tap: a drag that crosses a threshold flips the switch at once and sets
        // toggled, so the following touchUp does not flip it again; without a drag flip, a release
        // over the hit image flips it.
        musicSwitchHit.addListener(new ClickListener() {
            // Per-listener state, reset on every touchDown, so it never carries over between
            // gestures.
            private boolean toggled = false;
            // x of the previous drag event in hit-image coordinates; the flip rules need the step
            // from lastX to x to cross a threshold, not just a position past it.
            private float lastX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Seeds lastX so the first drag event can never flip: when off, lastX = 0 fails
                // lastX >= 75; when on, lastX = Float.MAX_VALUE fails lastX <= 133.
                toggled = false;
                if (!game.stageController.menuView.isAudioOn()) {
                    lastX = 0;
                } else {
                    lastX = Float.MAX_VALUE;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            // dragging across the switch flips it once the pointer crosses a side threshold
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Drags count only from 10 below to 10 above the 80-high hit image; outside that
                // band lastX still updates, so a crossing made there is skipped.
                if (y > -10 && y < 90) {
                    // Off to on needs a leftward cross of x = 75. Example: pointer goes down while
                    // off, then drags to 100 (lastX was 0, no flip) and to 60 (100 >= 75 and 60 <
                    // 75) and music turns on, with the knob moving left.
                    if (!game.stageController.menuView.isAudioOn() && x < 75 && lastX >= 75) {
                        game.stageController.menuView.setAudioOn(true);
                        toggled = true;
                        // The flag must be set before applySettings() and updateSwitchPositions()
                        // so both see the new value.
                        game.soundManager.applySettings();
                        updateSwitchPositions();
                        game.vibrator.vibrate(0);
                        game.soundManager.play("toggle_on", true);
                    } else if (game.stageController.menuView.isAudioOn() && x > 133 && lastX <= 133) {
                        game.stageController.menuView.setAudioOn(false);
                        toggled = true;
                        game.soundManager.applySettings();
                        updateSwitchPositions();
                        game.vibrator.vibrate(0);
                        game.soundManager.play("toggle_off", true);
                    }
                }
                // Updated after the check so the next event compares against this one.
                lastX = x;
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A flip already happened during the drag, so the release only finishes
                // ClickListener's bookkeeping.
                if (toggled) {
                    toggled = false;
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                // A release off the hit image changes nothing, which lets the user cancel a tap by
                // sliding away.
                if (!isOver(musicSwitchHit, x, y)) {
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                // Exactly one branch runs because the second re-tests the same flag, so the tap
                // inverts it once.
                if (!game.stageController.menuView.isAudioOn()) {
                    game.stageController.menuView.setAudioOn(true);
                    game.soundManager.applySettings();
                } else if (game.stageController.menuView.isAudioOn()) {
                    game.stageController.menuView.setAudioOn(false);
                    game.soundManager.applySettings();
                }
                // The knob and the on/off sound follow the value just set.
                updateSwitchPositions();
                game.vibrator.vibrate(0);
                if (game.stageController.menuView.isAudioOn()) {
                    game.soundManager.play("toggle_on", true);
                } else {
                    game.soundManager.play("toggle_off", true);
                }
                toggled = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        // The "on" label goes left of the switch and "off" right, matching the knob moving left
        // when on.
        Label musicLabel = new Label("Music: ", game.mediumFontEntry);
        Label musicOnLabel = new Label("on", game.mediumFontEntry);
        Label musicOffLabel = new Label("off", game.mediumFontEntry);

        switchGroup.addActor(musicLabel);
        switchGroup.addActor(musicOnLabel);
        switchGroup.addActor(musicOffLabel);

        // Each label position depends on the one before, so this order (switch, "on", then title)
        // must be kept.
        musicOnLabel.setPosition(musicSwitchBg.getX() - musicOnLabel.getWidth() - 15, musicSwitchBg.getY());
        musicOffLabel.setPosition(musicSwitchBg.getX() + musicSwitchBg.getWidth() + 15, musicSwitchBg.getY());

        musicLabel.setPosition(musicOnLabel.getX() - musicLabel.getWidth() - 15, musicOnLabel.getY());

        musicLabel.setTouchable(Touchable.disabled);
        musicOnLabel.setTouchable(Touchable.disabled);
        musicOffLabel.setTouchable(Touchable.disabled);

        // Row 2: SFX
        sfxSwitchBg = new Image(game.skin.getDrawable("ui/SwitchBG"));
        sfxSwitchKnob = new Image(game.skin.getDrawable("ui/Switch"));
        sfxSwitchHit = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));

        sfxSwitchBg.setSize(75, 40);
        sfxSwitchKnob.setSize(55, 55);
        sfxSwitchHit.setSize(220, 80);

        switchGroup.addActor(sfxSwitchBg);
        switchGroup.addActor(sfxSwitchKnob);
        switchGroup.addActor(sfxSwitchHit);

        // SFX row 450 to the right of music; the listener and labels below repeat the music
        // pattern with the sfx flag.
        sfxSwitchBg.setPosition(musicSwitchBg.getX() + 450, 0);
        sfxSwitchHit.setPosition(sfxSwitchBg.getX() + sfxSwitchBg.getWidth() / 2 - sfxSwitchHit.getWidth() / 2 + 8, sfxSwitchBg.getY() + sfxSwitchBg.getHeight() / 2 - sfxSwitchHit.getHeight() / 2);

        // Same drag-and-tap rules and thresholds as the music switch, reading and writing the sfx
        // flag and calling applySettings() after each change.
        sfxSwitchHit.addListener(new ClickListener() {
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
                if (y > -10 && y < 90) {
                    if (!game.stageController.menuView.isSfxOn() && x < 75 && lastX >= 75) {
                        game.stageController.menuView.setSfxOn(true);
                        toggled = true;
                        game.soundManager.applySettings();
                        updateSwitchPositions();
                        game.vibrator.vibrate(0);
                        game.soundManager.play("toggle_on", true);
                    } else if (game.stageController.menuView.isSfxOn() && x > 133 && lastX <= 133) {
                        game.stageController.menuView.setSfxOn(false);
                        toggled = true;
                        game.soundManager.applySettings();
                        updateSwitchPositions();
                        game.vibrator.vibrate(0);
                        game.soundManager.play("toggle_off", true);
                    }
                }
                lastX = x;
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (toggled) {
                    toggled = false;
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!isOver(sfxSwitchHit, x, y)) {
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
                updateSwitchPositions();
                game.vibrator.vibrate(0);
                if (game.stageController.menuView.isSfxOn()) {
                    game.soundManager.play("toggle_on", true);
                } else {
                    game.soundManager.play("toggle_off", true);
                }
                toggled = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Label sfxLabel = new Label("SFX: ", game.mediumFontEntry);
        Label sfxOnLabel = new Label("on", game.mediumFontEntry);
        Label sfxOffLabel = new Label("off", game.mediumFontEntry);

        switchGroup.addActor(sfxLabel);
        switchGroup.addActor(sfxOnLabel);
        switchGroup.addActor(sfxOffLabel);

        sfxOnLabel.setPosition(sfxSwitchBg.getX() - sfxOnLabel.getWidth() - 15, sfxSwitchBg.getY());
        sfxOffLabel.setPosition(sfxSwitchBg.getX() + sfxSwitchBg.getWidth() + 15, sfxSwitchBg.getY());

        sfxLabel.setPosition(sfxOnLabel.getX() - sfxLabel.getWidth() - 15, sfxOnLabel.getY());

        sfxLabel.setTouchable(Touchable.disabled);
        sfxOnLabel.setTouchable(Touchable.disabled);
        sfxOffLabel.setTouchable(Touchable.disabled);

        vibrationSwitchBg = new Image(game.skin.getDrawable("ui/SwitchBG"));
        vibrationSwitchKnob = new Image(game.skin.getDrawable("ui/Switch"));
        vibrationSwitchHit = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));

        vibrationSwitchBg.setSize(75, 40);
        vibrationSwitchKnob.setSize(55, 55);
        vibrationSwitchHit.setSize(220, 80);

        switchGroup.addActor(vibrationSwitchBg);
        switchGroup.addActor(vibrationSwitchKnob);
        switchGroup.addActor(vibrationSwitchHit);

        // Vibration row 550 to the right of the SFX row.
        vibrationSwitchBg.setPosition(sfxSwitchBg.getX() + 550, 0);
        vibrationSwitchHit.setPosition(vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() / 2 - vibrationSwitchHit.getWidth() / 2 + 8, vibrationSwitchBg.getY() + vibrationSwitchBg.getHeight() / 2 - vibrationSwitchHit.getHeight() / 2);

        // Same drag-and-tap rules as the other switches, but changes to the vibration flag are not
        // followed by applySettings(); only the knob, the vibrate call and the sound react.
        vibrationSwitchHit.addListener(new ClickListener() {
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
                if (y > -10 && y < 90) {
                    if (!game.stageController.menuView.isVibrationOn() && x < 75 && lastX >= 75) {
                        // The vibrate call comes after the flag change, so turning vibration on is
                        // followed at once by a vibrate call.
                        game.stageController.menuView.setVibrationOn(true);
                        toggled = true;
                        updateSwitchPositions();
                        game.vibrator.vibrate(0);
                        game.soundManager.play("toggle_on", true);
                    } else if (game.stageController.menuView.isVibrationOn() && x > 133 && lastX <= 133) {
                        game.stageController.menuView.setVibrationOn(false);
                        toggled = true;
                        updateSwitchPositions();
                        game.vibrator.vibrate(0);
                        game.soundManager.play("toggle_off", true);
                    }
                }
                lastX = x;
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (toggled) {
                    toggled = false;
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!isOver(vibrationSwitchHit, x, y)) {
                    super.touchUp(event, x, y, pointer, button);
                    return;
                }
                if (!game.stageController.menuView.isVibrationOn()) {
                    game.stageController.menuView.setVibrationOn(true);
                } else if (game.stageController.menuView.isVibrationOn()) {
                    game.stageController.menuView.setVibrationOn(false);
                }
                updateSwitchPositions();
                game.vibrator.vibrate(0);
                if (game.stageController.menuView.isVibrationOn()) {
                    game.soundManager.play("toggle_on", true);
                } else {
                    game.soundManager.play("toggle_off", true);
                }
                toggled = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Label vibrationLabel = new Label("Vibration: ", game.mediumFontEntry);
        Label vibrationOnLabel = new Label("on", game.mediumFontEntry);
        Label vibrationOffLabel = new Label("off", game.mediumFontEntry);

        switchGroup.addActor(vibrationLabel);
        switchGroup.addActor(vibrationOnLabel);
        switchGroup.addActor(vibrationOffLabel);

        vibrationOnLabel.setPosition(vibrationSwitchBg.getX() - vibrationOnLabel.getWidth() - 15, vibrationSwitchBg.getY());
        vibrationOffLabel.setPosition(vibrationSwitchBg.getX() + vibrationSwitchBg.getWidth() + 15, vibrationSwitchBg.getY());

        vibrationLabel.setPosition(vibrationOnLabel.getX() - vibrationLabel.getWidth() - 15, vibrationOnLabel.getY());

        vibrationLabel.setTouchable(Touchable.disabled);
        vibrationOnLabel.setTouchable(Touchable.disabled);
        vibrationOffLabel.setTouchable(Touchable.disabled);

        // Runs once the three backgrounds are placed, so the knobs start in the stored states.
        updateSwitchPositions();
    }

    /**
     * Shifts both groups horizontally by the change in the passed value, not by the value itself.
     * Example: from offset 0, scrollBy(40) moves both 40 right, then scrollBy(25) moves them 15
     * left; the backdrop and ad popup stay put.
     */
    public void scrollBy(float scrollY) {
        // Relative change keeps repeated calls from adding up the whole offset each time.
        float delta = scrollY - scrollOffset;
        buttonGroup.setX(buttonGroup.getX() + delta);
        rightGroup.setX(rightGroup.getX() + delta);
        scrollOffset = scrollY;
    }

    public void open() {
        // While the menu is already visible nothing happens, including no layer push and no
        // stack push.
        if (game.mainMenuScreen.visible) return;
        // Clearing first cancels a close() still animating, so a quick reopen does not have the
        // groups slide back up mid-open.
        rootGroup.clearActions();
        rightGroup.clearActions();
        buttonGroup.clearActions();
        backdrop.clearActions();
        // Adds rootGroup back, since close() detaches it after 0.7 s; libGDX's addActor removes an
        // actor from its old parent first, so this does not double it.
        game.stage.addActor(rootGroup);
        rootGroup.setTouchable(Touchable.enabled);

        // Pairs with popLayer() in close(); while this layer is on top only back-key handling and
        // the stage receive input.
        game.inputLayers.pushLayer();
        game.inputLayers.setProcessors(
                game.inputLayers.backKeys,
                game.inputLayers.stage
        );

        // Re-added on every effective open and removed by identity in close(), keeping one entry
        // per visible period.
        game.screenStack.add(this);
        // Layout runs before the move animations, so the groups slide in with children already in
        // place.
        layoutMenu();

        backdrop.addAction(Actions.fadeIn(0.1f));
        rightGroup.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveTo(game.worldWidth / 2 + 400 + game.cameraOffsetX, game.worldHeight / 2 + 250 + -145, 0.5f, Interpolation.bounceOut))
        );

        // The button column bounces to y = 30 while the close panel lands at worldHeight / 2 + 105
        // after a 0.1 s delay.
        buttonGroup.addAction(Actions.moveTo(game.worldWidth / 2 + game.cameraOffsetX, 30, 0.5f, Interpolation.bounceOut));
        game.soundManager.play("popup_down", true);

        // Removed unconditionally so the popup shows only when the checks below pass on this open.
        adPopup.remove();

        // Needs ads on, no ad-free status, and a catalogue that exists and reports itself
        // available; otherwise the popup stays detached and the button text is not updated.
        if (game.adsEnabled && (!game.isAdFree()) && game.productCatalog != null && game.productCatalog.isAvailable()) {
            // The catalogue's title for the no-ads item is used as the price text; "-" means no
            // price, and the popup then stays hidden.
            String price =
                    game.productCatalog.title(
                            PremiumItem.NO_ADS
                    );

            game.textBuilder.clear();
            // Both branches append the title unchanged.
            if (price.equals("-")) game.textBuilder.append("-");
            else game.textBuilder.append("").append(price);

            // The button's label style is chosen from this text: the medium font when every
            // character has a glyph, otherwise the alternate style.
            final String txt = game.textBuilder.toString();
            // fall back to another style when the default font cannot render the price
            if (allGlyphsPresent(game.mediumFontEntry.font, txt)) noAdsButton.getLabel().setStyle(game.mediumFontEntry);
            else noAdsButton.getLabel().setStyle(game.recoveryCodeFontEntry);

            // Matched as a substring against event descriptions below.
            String kPRODUCT_NO_ADS = "no_ads";
            // Text is set even if the popup stays hidden below, so the button always shows the
            // latest title.
            noAdsButton.setText(txt);

            // the offer stays hidden when any event mentions no_ads
            boolean disableNoAds = false;
            // Breaks at the first matching event; events with a null description are skipped.
            for (JEvent e :
                    game.stageController.menuView.getEvents()) {
                if (e.getDescription() != null
                        && e.getDescription().contains(kPRODUCT_NO_ADS)) {
                    disableNoAds = true;
                    break;
                }
            }
            // Shown only when no event matches and a real title exists.
            if (!disableNoAds && !price.equals("-")) {
                rootGroup.addActor(adPopup);
                // Slides down 500 from the parked height after 0.2 s, so it arrives after the
                // button column starts its bounce.
                adPopup.addAction(Actions.sequence(Actions.delay(0.2f),
                        Actions.moveTo((game.worldWidth / 2 + game.cameraOffsetX - 260) / 2 - 325, game.worldHeight - 500, 0.5f, Interpolation.bounceOut)));
            }
        }

        // Set after all setup so updateAdPopup() runs only for a fully opened menu.
        visible = true;
        // The listener is optional; onShow() is called only when one is set, mirroring onHide() in
        // close().
        if (game.screenListener != null) game.screenListener.onShow();
    }
}

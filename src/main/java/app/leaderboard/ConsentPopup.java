/*
 * Runs a modal privacy-consent dialog on the game's stage. build() creates the actors once, and
 * show() slides them in and narrows input to the back keys and the stage. A press on Accept or
 * Decline stores the answer in the save and then calls close(), which slides the dialog out.
 * show() pushes the current input set and close() pops it, so each show must be matched by exactly
 * one close. build() must run before show() or close(), because both use the groups it creates.
 */
package app.leaderboard;

import com.badlogic.gdx.graphics.Color;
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
import app.game.GameScreen;

/** Privacy choices popup: asks for data-use consent and stores the answer (gdpr_consent) in the save. */
public class ConsentPopup implements Screen {

    private GameScreen game;
    private Group panel, content;
    private Image background;

    /**
     * Holds the last target given to scrollTo, not content's real x, so scrollTo moves content
     * only by the change between calls.
     */
    private float scrollX = 0;
    public boolean shown = false;

    public ConsentPopup(GameScreen game) {
        this.game = game;
    }

    /** The consent dialog is asked for only where the build needs it (GameScreen.consentNeeded). */
    public boolean isConsentRequired() {
        return game.consentNeeded;
    }

    public void build() {
        shown = false;
        panel = new Group();
        background = new Image(game.skin.getDrawable("consent/background"));
        background.setSize(game.worldWidth, game.worldHeight);
        panel.addActor(background);

        content = new Group();
        content.setSize(1920, 1080);
        // Content starts with its bottom edge at the top of the world, off screen; show() drops it
        // to the centre and close() lifts it back to this y.
        content.setPosition(game.worldWidth / 2.0f - content.getWidth() / 2, game.worldHeight);
        panel.addActor(content);

        Image box = new Image(game.skin.getDrawable("consent/box"));
        box.setSize(914, 641);
        content.addActor(box);
        // Centres the 914x641 box in the 1920x1080 content, at (503, 219.5), which the headline
        // and buttons are placed from.
        box.setPosition(
                content.getWidth() / 2 - box.getWidth() / 2,
                content.getHeight() / 2 - box.getHeight() / 2
        );

        Label headline = new Label("Privacy Choices", game.noOutBold60FontEntry);
        headline.setColor(Color.BLACK);
        content.addActor(headline);
        // The headline's top sits 60 units below the box's top edge.
        headline.setPosition(
                content.getWidth() / 2 - headline.getWidth() / 2,
                box.getY() + box.getHeight() - headline.getHeight() - 60
        );

        Label message = new Label("May we use your data to improve the game\nand show you content that fits you?\nYou can change this any time in the menu.", game.mediumNoOutFontEntry);
        message.setColor(Color.BLACK);
        message.setAlignment(Align.center);
        content.addActor(message);
        message.setPosition(
                content.getWidth() / 2 - message.getWidth() / 2,
                content.getHeight() / 2 - message.getHeight() / 2 + 30
        );

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.down = game.skin.getDrawable("consent/button_down");
        textButtonStyle.up = game.skin.getDrawable("consent/button");

        TextButton acceptButton = new TextButton("Accept", textButtonStyle);
        TextButton declineButton = new TextButton("Decline", textButtonStyle);
        acceptButton.getLabelCell().padBottom(5);
        declineButton.getLabelCell().padBottom(5);
        acceptButton.setSize(300, 100);
        declineButton.setSize(300, 100);
        content.addActor(acceptButton);
        content.addActor(declineButton);
        // Decline sits left of centre and Accept right, with a 40-unit gap between them: x = 960 -
        // 300 - 20 = 640 and x = 960 + 20 = 980, both 70 units above the box's bottom.
        declineButton.setPosition(content.getWidth() / 2 - declineButton.getWidth() - 20, box.getY() + 70);
        acceptButton.setPosition(content.getWidth() / 2 + 20, box.getY() + 70);
        acceptButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                answer(true);
                super.clicked(event, x, y);
            }
        });
        declineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                answer(false);
                super.clicked(event, x, y);
            }
        });

        // Starts the background fully transparent so show()'s fadeIn runs from zero.
        background.setColor(1, 1, 1, 0);
    }

    /** Stores the choice, marks the consent info as shown and lets a held splash go on. */
    private void answer(boolean consent) {
        // Both flags are set before a single writeSave, so one write stores both; the held splash
        // is released before close() starts the slide-out.
        game.soundManager.play("tap1", true);
        game.vibrator.vibrate(0);
        game.stageController.menuView.setGdprConsent(consent);
        game.stageController.menuView.setTrackingInfoShown(true);
        game.stageController.menuView.writeSave(true, false, false);
        game.splashScreen.releaseLoading();
        close();
    }

    /**
     * Moves content by the difference from the last target: from 0, scrollTo(100) shifts it +100,
     * and a second scrollTo(100) shifts it by 0.
     */
    public void scrollTo(float targetX) {
        float delta = targetX - scrollX;
        content.setX(content.getX() + delta);
        scrollX = targetX;
    }

    public void show() {
        // Clearing pending actions stops a running slide-out, including its delayed removeActor,
        // from undoing this show.
        panel.clearActions();
        content.clearActions();
        background.clearActions();
        game.stage.addActor(panel);
        panel.setTouchable(Touchable.enabled);
        // The push must come before setProcessors so close()'s popLayer restores the set that was
        // active before the dialog.
        game.inputLayers.pushLayer();
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);
        game.screenStack.add(this);
        background.addAction(Actions.fadeIn(0.1f));
        // The target x adds cameraOffsetX so the dialog lands centred on the shifted camera.
        content.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - content.getWidth() / 2 + game.cameraOffsetX,
                        game.worldHeight / 2.0f - content.getHeight() / 2,
                        0.5f,
                        Interpolation.bounceOut)));
        shown = true;
        game.soundManager.play("popup_down", true);
    }

    @Override
    public void close() {
        panel.clearActions();
        content.clearActions();
        background.clearActions();
        // Touch is turned off at once, so taps during the 0.5 s slide-out reach no button.
        panel.setTouchable(Touchable.disabled);
        game.inputLayers.popLayer();
        game.screenStack.removeValue(this, true);
        background.addAction(Actions.fadeOut(0.1f));
        content.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - content.getWidth() / 2 + game.cameraOffsetX,
                        game.worldHeight,
                        0.5f, Interpolation.pow3)));
        // Removal waits 0.5 s, as long as the slide-out, so the panel leaves the stage only once
        // it is off screen.
        panel.addAction(Actions.delay(0.5f, Actions.removeActor()));
        shown = false;
        game.soundManager.play("popup_up", true);
    }
}

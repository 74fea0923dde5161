/*
 * Builds and shows a full-screen notice that the account was recovered on another device and this
 * one will be logged out, with quitting as the only way out. build creates the actors and must run
 * before show, which animates them. show adds the panel to the game stage, gives a fresh input
 * layer only the stage processor, closes every screen on the screen stack, drops the content into
 * view and clears the local save. The public shown flag records whether the notice has been shown
 * since the last build.
 */
package app.leaderboard;

import com.badlogic.gdx.Gdx;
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

public class AccountRecoveredPopup {

    private GameScreen game;
    private Group panel, content;
    private Image background, leftChain, rightChain;

    /**
     * Offset last applied to content by scrollTo, used to turn an absolute target into a relative
     * move.
     */
    private float scrollX = 0;
    public boolean shown = false;

    public AccountRecoveredPopup(GameScreen game) {
        this.game = game;
    }

    public void build() {
        // build resets shown, so rebuilding after a show hides the fact that the notice was up.
        shown = false;
        panel = new Group();
        background = new Image(game.skin.getDrawable("mixed/trans_pixel_180"));
        background.setSize(game.worldWidth, game.worldHeight);
        panel.addActor(background);

        content = new Group();
        content.setSize(1920, 1080);
        // Content waits at y = worldHeight, off the top of the screen, until show moves it down.
        content.setPosition(game.worldWidth / 2.0f - content.getWidth() / 2, game.worldHeight);
        panel.addActor(content);

        leftChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        rightChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        leftChain.setSize(30, 441.0811f);
        rightChain.setSize(30, 441.0811f);
        content.addActor(leftChain);
        content.addActor(rightChain);

        Image box = new Image(game.skin.getDrawable("ui_new/general_box-2"));
        box.setSize(914, 641);
        content.addActor(box);

        // Box lands at x = 960 - 457 + 42 - 80 + 30 + 6 = 501 and y = 540 - 320.5 + 53 - 50 - 15 -
        // 2 + 5 + 10 = 220.5, with 265 / 5 evaluated in integers as 53.
        box.setPosition(
                content.getWidth() / 2 - box.getWidth() / 2 + 42 - 80 + 30 + 6,
                content.getHeight() / 2 - box.getHeight() / 2 + 265 / 5 - 50 - 15 - 2 + 5 + 10
        );

        // Both chains start 115 units below the box top, at y = 746.5; the left sits 210 units in
        // from the box's left edge and the right 210 units in from its right edge, at x = 711 and
        // 1175.
        leftChain.setPosition(box.getX() + 250 - 40, box.getY() + box.getHeight() - 110 - 5);
        rightChain.setPosition(box.getX() + box.getWidth() - rightChain.getWidth() - 250 + 40, box.getY() + box.getHeight() - 110 - 5);

        Label message = new Label("Your account has been recovered\non a new device. You will\nbe logged out on this device.", game.mediumNoOutFontEntry);
        message.setColor(Color.BLACK);
        message.setAlignment(Align.center);
        content.addActor(message);
        // The three-line message sits 50 units above centre to leave room for the quit button.
        message.setPosition(
                content.getWidth() / 2 - message.getWidth() / 2,
                content.getHeight() / 2 - message.getHeight() / 2 + 50
        );

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        textButtonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");

        // On iOS and WebGL no quit button is made and the else branch re-centres the message with
        // no lift.
        if(!game.isIos() && !game.isWebGl()) {
            TextButton quitButton = new TextButton("Quit Game", textButtonStyle);
            content.addActor(quitButton);
            quitButton.getLabelCell().padBottom(5);
            quitButton.setSize(300, 100);
            // y = message.getY() - 124, so the 100-tall button ends 24 units below the message.
            quitButton.setPosition(
                    content.getWidth() / 2 - quitButton.getWidth() / 2,
                    message.getY() - 50 - quitButton.getHeight() + 26
            );
            quitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.exit();
                    super.clicked(event, x, y);
                }
            });
        } else {
            message.setPosition(
                    content.getWidth() / 2 - message.getWidth() / 2,
                    content.getHeight() / 2 - message.getHeight() / 2
            );
        }

    }

    /**
     * A second call with the same target yields a zero delta; moving from 0 to 100 and then to 40
     * shifts content by +100 and then -60.
     */
    public void scrollTo(float targetX) {
        float delta = targetX - scrollX;
        content.setX(content.getX() + delta);
        scrollX = targetX;
    }

    public void show () {
        panel.clearActions();
        content.clearActions();
        background.clearActions();
        game.stage.addActor(panel);
        panel.setTouchable(Touchable.enabled);
        // Input on the new layer goes to the stage alone; no back-key processor is set.
        game.inputLayers.pushLayer();
        game.inputLayers.setProcessors(game.inputLayers.stage);
        // close every popup that is still open
        while(game.screenStack.size > 0) game.screenStack.pop().close();
        background.addAction(Actions.fadeIn(0.1f));
        // The target x includes cameraOffsetX, so the content centres on the current camera
        // position, bouncing over 0.5 seconds.
        content.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - content.getWidth() / 2 + game.cameraOffsetX,
                        game.worldHeight / 2.0f - content.getHeight() / 2,
                        0.5f,
                        Interpolation.bounceOut)));
        shown = true;
        // The local save is cleared on every call to show, after shown is set.
        game.stageController.menuView.clearSave();
    }
}

/*
 * Shows a small banner that drops from the top of the screen while a match is searched for, then
 * reports the result. show resets the timers and text and slides the panel down to 450 units below
 * the top. A caller must then feed update each frame with elapsed time and a state code: 0 keeps
 * the "Finding match" dots cycling, 1 reports a found match and any other value reports failure.
 * After 1.5 seconds of a result, update calls hide, which slides the panel up and removes it;
 * shown then stays false, so further updates do nothing.
 */
package app.leaderboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.game.GameScreen;

public class MatchSearchPopup {

    private GameScreen game;
    private Group panel;

    /**
     * True from show until hide; update and hide both do nothing while it is false.
     */
    public boolean shown;

    private Group statusBox;
    private Label statusLabel;
    /**
     * Green tint for the found text, parsed once in build.
     */
    private Color statusColor;

    /**
     * Time carried toward the next dot step, kept below 0.5 seconds after each step.
     */
    private float animTime = 0;
    /**
     * Seconds since a result state began; hide runs once it passes 1.5.
     */
    private float resultTime = 0;
    private int dotCount = 0;
    /**
     * Makes each result sound play once, not every frame.
     */
    private boolean resultShown = false;

    public MatchSearchPopup(GameScreen game) {
        this.game = game;
    }

    public void hide() {
        // The guard stops repeat calls from restarting the slide once the panel is already
        // leaving.
        if(!shown) return;
        panel.clearActions();
        panel.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - 480 + 150,
                        game.worldHeight,
                        0.5f, Interpolation.pow3)));
        // Removal after 0.5 seconds matches the slide length.
        panel.addAction(Actions.delay(0.5f, Actions.removeActor()));
        shown = false;
        game.soundManager.play("popup_up", true);
    }

    public void build() {
        statusColor = Color.valueOf("A9D043");

        shown = false;
        panel = new Group();

        Image leftChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        Image rightChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        panel.addActor(leftChain);
        panel.addActor(rightChain);

        Image box = new Image(game.skin.getDrawable("ui_new/general_box-2"));
        box.setSize(548.4f, 384.6f);
        panel.addActor(box);

        box.setPosition(0, 0);

        statusBox = new Group();
        // 624 / 1.6 and 352 / 1.6 give a 390 by 220 area for the status text.
        statusBox.setSize(624 / 1.6f, 352 / 1.6f);
        panel.addActor(statusBox);
        statusBox.setPosition(80, 80);
        statusLabel = new Label("Finding match...", game.mediumFontEntry);
        statusLabel.setColor(Color.BLACK);
        statusBox.addActor(statusLabel);
        statusLabel.setPosition(statusBox.getWidth() / 2 - statusLabel.getWidth() / 2, statusBox.getHeight() / 2 - statusLabel.getHeight() / 2);

        leftChain.setSize(30, 329.18918f);
        rightChain.setSize(30, 329.18918f);

        // Chains start at y = 300 and are 329 tall, so they reach well above the 384.6-tall box.
        leftChain.setPosition(120, 300);
        rightChain.setPosition(398, 300);

        // The panel waits at y = worldHeight, above the screen, until show drops it.
        panel.setPosition(
                game.worldWidth / 2.0f - 480 + 150,
                game.worldHeight);

    }

    public void show () {
        panel.clearActions();
        game.stage.addActor(panel);
        panel.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - 480 + 150,
                        game.worldHeight - 450,
                        0.5f, Interpolation.bounceOut)));
        shown = true;
        animTime = 0;
        resultTime = 0;
        dotCount = 0;
        resultShown = false;
        statusLabel.setText("Finding match...");
        // show switches the text to white, overriding the black set in build.
        statusLabel.setColor(Color.WHITE);
        statusLabel.pack();
        // Packing before centring uses the current text width; the extra 5 units shift it right.
        statusLabel.setPosition(statusBox.getWidth() / 2 - statusLabel.getWidth() / 2 + 5, statusBox.getHeight() / 2 - statusLabel.getHeight() / 2);
        game.soundManager.play("popup_down", true);
    }

    public void update(float delta, int state){
        if (!shown) return;

        if (state == 0) {
            animTime += delta;
            // Subtracting 0.5 keeps leftover time, so steps stay 0.5 seconds apart; after a
            // 1.2-second frame animTime is 0.7 and the next frame steps again.
            if (animTime > 0.5f) {
                animTime -= 0.5f;
                // Cycles through four texts with 0 to 3 dots, 2 seconds per full cycle: after
                // show's three dots come none, one, two, then three again.
                if(dotCount == 0){
                    dotCount = 1;
                    // The label is not re-packed here, so it keeps the position set in show while
                    // the dots change.
                    statusLabel.setText("Finding match");
                } else if (dotCount == 1) {
                    dotCount = 2;
                    statusLabel.setText("Finding match.");
                }  else if (dotCount == 2) {
                    dotCount = 3;
                    statusLabel.setText("Finding match..");
                } else {
                    dotCount = 0;
                    statusLabel.setText("Finding match...");
                }
            }
            statusLabel.setColor(Color.WHITE);
        } else if (state == 1) {
            if(!resultShown){
                game.soundManager.play("match_found", true);
                resultShown = true;
            }
            resultTime += delta;
            statusLabel.setText("Match found!");
            statusLabel.setColor(statusColor);
            statusLabel.pack();
            // Text, colour, size and position are set again on every frame of the result.
            statusLabel.setPosition(statusBox.getWidth() / 2 - statusLabel.getWidth() / 2,
                    statusBox.getHeight() / 2 - statusLabel.getHeight() / 2);

            // With state held at 1, the banner leaves once more than 1.5 seconds of updates have
            // built up.
            if (resultTime > 1.5f) {
                hide();
            }
        } else {
            // Any state other than 0 or 1 is treated as a failed search.
            if(!resultShown){
                game.soundManager.play("match_failed", true);
                resultShown = true;
            }
            resultTime += delta;
            statusLabel.setText("Failed!");
            statusLabel.setColor(Color.SCARLET);
            statusLabel.pack();
            statusLabel.setPosition(statusBox.getWidth() / 2 - statusLabel.getWidth() / 2,
                    statusBox.getHeight() / 2 - statusLabel.getHeight() / 2);

            if (resultTime > 1.5f) {
                hide();
            }
        }
    }
}

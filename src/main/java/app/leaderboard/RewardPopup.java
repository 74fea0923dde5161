/*
 * Shows a modal popup that reports granted geese, with an OK button that closes it. build()
 * creates the actors once and must run before any grant. grant(int) credits coins and writes the
 * save before showing the text; grant(JIapTransaction) only picks a text. show() always updates
 * the message but does the slide-in, input push and screenStack entry only while hidden, so one
 * close() matches it. close() pops the input layer and slides the content back above the screen.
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
import com.renneno.tap.tap.goose.premium.json.JIapTransaction;

/** Reward popup: grants geese (an ad reward, a confirmed purchase) and shows what was granted. */
public class RewardPopup implements Screen {

    private GameScreen game;
    private Group panel, content;
    /**
     * The two chains are added to content before the box, so the box draws over their lower ends.
     */
    private Image background, leftChain, rightChain;
    private Label message;

    public boolean shown = false;

    public RewardPopup(GameScreen game) {
        this.game = game;
    }

    public void build() {
        shown = false;
        panel = new Group();
        background = new Image(game.skin.getDrawable("mixed/trans_pixel_180"));
        background.setSize(game.worldWidth, game.worldHeight);
        panel.addActor(background);

        content = new Group();
        content.setSize(1920, 1080);
        content.setPosition(game.worldWidth / 2.0f - content.getWidth() / 2, game.worldHeight);
        panel.addActor(content);

        leftChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        rightChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        // Both chains keep the same 30x441.0811 size, so the right one mirrors the left.
        leftChain.setSize(30, 441.0811f);
        rightChain.setSize(30, 441.0811f);
        content.addActor(leftChain);
        content.addActor(rightChain);

        Image box = new Image(game.skin.getDrawable("ui_new/general_box-2"));
        box.setSize(914, 641);
        content.addActor(box);
        box.setPosition(
                content.getWidth() / 2 - box.getWidth() / 2,
                content.getHeight() / 2 - box.getHeight() / 2
        );

        // The chains start 210 units in from each side of the box and 115 below its top: with the
        // box at y 219.5 and 641 high, they run from 745.5 up to about 1186.6, above the 1080-high
        // content.
        leftChain.setPosition(box.getX() + 210, box.getY() + box.getHeight() - 115);
        rightChain.setPosition(box.getX() + box.getWidth() - rightChain.getWidth() - 210, box.getY() + box.getHeight() - 115);

        // The label starts empty; show() sets the text and re-centres it each time.
        message = new Label("", game.mediumNoOutFontEntry);
        message.setColor(Color.BLACK);
        message.setAlignment(Align.center);
        content.addActor(message);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        textButtonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        TextButton okButton = new TextButton("OK", textButtonStyle);
        content.addActor(okButton);
        okButton.getLabelCell().padBottom(5);
        okButton.setSize(300, 100);
        // The OK button is centred horizontally, 80 units above the box's bottom edge.
        okButton.setPosition(content.getWidth() / 2 - okButton.getWidth() / 2, box.getY() + 80);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.vibrator.vibrate(0);
                close();
                super.clicked(event, x, y);
            }
        });

        // The background starts fully transparent so the fadeIn in show() runs from zero.
        background.setColor(1, 1, 1, 0);
    }

    /** Credits the geese (the geese shop's ad reward) and shows them. */
    public void grant(int amount) {
        // The coins are added and saved before the popup opens, so the credit is stored even if
        // the popup is never dismissed.
        game.wallet.addCoins(amount);
        game.stageController.menuView.writeSave(true, false, false);
        show("You got " + amount + " geese!");
    }

    /**
     * Shows a purchase the server confirmed. Its geese are already credited, since the server's
     * lives_p is applied before the receipts, so nothing is added here.
     */
    public void grant(JIapTransaction transaction) {
        // A null identifier falls through to the generic thank-you text.
        if (transaction.getIdentifier() != null && transaction.getIdentifier().contains("lives250")) {
            show("You got 250 geese!");
        } else {
            show("Thank you for your purchase!");
        }
    }

    private void show(String text) {
        message.setText(text);
        // pack() sizes the label to the new text before centring, so longer text still centres 50
        // units above the middle.
        message.pack();
        message.setPosition(
                content.getWidth() / 2 - message.getWidth() / 2,
                content.getHeight() / 2 - message.getHeight() / 2 + 50
        );
        // When already shown, only the text changes; skipping the rest avoids a second pushLayer
        // and a second screenStack entry that one close() could not undo.
        if (shown) return;
        panel.clearActions();
        content.clearActions();
        background.clearActions();
        game.stage.addActor(panel);
        panel.setTouchable(Touchable.enabled);
        // The push must come before setProcessors so close()'s popLayer restores the previous
        // input set.
        game.inputLayers.pushLayer();
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);
        game.screenStack.add(this);
        background.addAction(Actions.fadeIn(0.1f));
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
        // Clearing pending actions first stops a running slide-in from fighting the slide-out.
        panel.clearActions();
        content.clearActions();
        background.clearActions();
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

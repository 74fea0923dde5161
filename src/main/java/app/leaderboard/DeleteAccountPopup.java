/*
 * Shows a confirm-to-delete dialog that asks the player to type "delete" before sending a
 * delete_account event to the purchase handler and writing the save. build creates every actor
 * once, and show and close then slide the same content group down and up. show skips opening while
 * the account-deleted notice is up, pushes an input layer with back-key and stage processors, and
 * adds itself to the game's screen stack. close undoes both, slides the content off the top and
 * removes the panel after the 0.5-second slide. The confirm field is cleared after each delete
 * attempt and on close.
 */
package app.leaderboard;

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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.game.GameScreen;
import app.ui.Notice;
import com.renneno.tap.tap.goose.premium.json.JEvent;

public class DeleteAccountPopup implements Screen {
    private GameScreen game;
    private Group panel, content;
    private Image background;
    /**
     * Public so other code can reach the button and field; both are created in build.
     */
    public TextButton deleteButton;
    public TextField confirmField;

    /**
     * Offset last applied to content by scrollTo; scrollTo clamps it before use.
     */
    private float scrollX = 0;
    public boolean shown = false;

    public DeleteAccountPopup(GameScreen game) {
        this.game = game;
    }

    public void build() {
        panel = new Group();
        background = new Image(game.skin.getDrawable("mixed/trans_pixel_180"));
        background.setSize(game.worldWidth, game.worldHeight);
        panel.addActor(background);

        content = new Group();
        Image leftChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        Image rightChain = new Image(game.skin.getDrawable("ui_new/chain_large"));
        // Child positions below are relative to the content group, with the box at its origin (0,
        // 0).
        leftChain.setSize(30, 329.18918f);
        rightChain.setSize(30, 329.18918f);
        content.addActor(leftChain);
        content.addActor(rightChain);

        Image box = new Image(game.skin.getDrawable("ui_new/general_box-2"));
        box.setSize(900, 631.18164f);
        content.addActor(box);
        // With the 900 by 631.18 box, the chains sit at x = 130 and x = 900 - 30 - 140 = 730, both
        // at y = 521.18.
        leftChain.setPosition(80 + 50, box.getHeight() - 110);
        rightChain.setPosition(box.getWidth() - rightChain.getWidth() - 90 - 50, box.getHeight() - 110);
        panel.addActor(content);

        Image versusBox = new Image(game.skin.getDrawable("ui_new/versus_box_center_headline"));
        versusBox.setSize(500, 110);
        content.addActor(versusBox);
        // header pill
        versusBox.setPosition(box.getX() + box.getWidth() / 2 - versusBox.getWidth() / 2, box.getY() + box.getHeight() - 100 - 20);
        Label title = new Label("Delete Account", game.noOutBold60FontEntry);
        title.setPosition(versusBox.getX() + versusBox.getWidth() / 2 - title.getWidth() / 2,
                versusBox.getY() + versusBox.getHeight() / 2 - title.getHeight() / 2);
        content.addActor(title);

        // okButton is the round backing that takes the touches; ok is the icon drawn over it.
        Image okButton = new Image(game.skin.getDrawable("ui_new/versus_box_right_x-bg"));
        okButton.setSize(188.57999f * 1, 183.54f * 1);
        Image ok = new Image(game.skin.getDrawable("ui_new/versus_box_right_x"));
        // The icon does not take touches, so presses over it hit okButton underneath.
        ok.setTouchable(Touchable.disabled);
        okButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The icon shrinks to 90% around its centre while pressed, gives feedback during
                // drags and returns to full size on release.
                ok.setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Keeps the icon shrunk only while the pointer stays over the button, so dragging
                // off looks like letting go.
                if (super.isOver()) {
                    ok.setScale(0.9f);
                } else {
                    ok.setScale(1f);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                ok.setScale(1f);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                // Clicking the backing closes the dialog through close(), after the tap sound.
                close();
                game.vibrator.vibrate(0);
                super.clicked(event, x, y);
            }
        });
        // Backing lands at x = 900 - 200 = 700 and y = 631.18 - 205 = 426.18.
        okButton.setPosition(
                box.getX() + box.getWidth() - 220 + 20,
                box.getY() + box.getHeight() - 230 + 25);
        ok.setSize(99.75f, 99.75f);
        ok.setOrigin(Align.center);
        ok.setRotation(0);
        // The icon is offset 45 units on both axes from the backing, at (745, 471.18).
        ok.setPosition(
                okButton.getX() + 35 - 3 + 10 + 3,
                okButton.getY() + 35 - 3 + 10 + 3);

        content.addActor(okButton);
        content.addActor(ok);

        Label messageLabel = new Label("Delete your player account and all associated data on our server. WARNING! This process is final and cannot be undone!", game.mediumNoOutFontEntry);
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        messageLabel.pack();
        // With width 600 and x = 200 - 50 = 150, the wrapped text leaves 150 units either side in
        // the 900-wide box.
        messageLabel.setWidth(600);
        messageLabel.setColor(Color.BLACK);
        content.addActor(messageLabel);
        messageLabel.setPosition(box.getX() + 400 / 2 - 50,
                box.getY() + 350 + 20);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        textButtonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        deleteButton = new TextButton("Delete", textButtonStyle);
        deleteButton.setSize(290, 90);
        // This position is temporary; it is replaced once the confirm field is placed.
        deleteButton.setPosition(1110, 910);
        deleteButton.getLabelCell().padBottom(5);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                String text = confirmField.getText();
                // The match ignores case, so "Delete" or "DELETE" also pass; any other text,
                // including empty, shows the Failed notice instead.
                if (text != null && text.toLowerCase().equals("delete")) {
                    JEvent eventOut = new JEvent();
                    eventOut.setType("delete_account");
                    eventOut.setPayload(null);
                    eventOut.setDescription(null);
                    // The event carries only its type, with null payload and description.
                    game.purchaseHandler.onEvent(eventOut, true);
                    // The save write follows the delete request in the same click.
                    game.stageController.menuView.writeSave(false, true, false);
                } else {
                    // The notice appears 50 units above the bottom of the world, centred
                    // horizontally, on the stage root rather than inside the dialog.
                    Notice.show("Failed...", game.mediumFontEntry, game.stage.getRoot(), game.worldWidth / 2.0f, 50, Color.SCARLET);
                }
                // On every click, successful or not, the field is emptied, the keyboard hidden and
                // focus dropped, so each attempt must retype the word.
                confirmField.setText("");
                game.soundManager.play("tap1", true);
                game.vibrator.vibrate(0);
                game.stage.unfocusAll();
                Gdx.input.setOnscreenKeyboardVisible(false);

                super.clicked(event, x, y);
            }
        });
        content.addActor(deleteButton);

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = game.mediumFont;
        textFieldStyle.background = game.panelDrawable;
        textFieldStyle.fontColor = Color.WHITE;
        textFieldStyle.selection = game.skin.getDrawable("skin/default/selection");
        textFieldStyle.cursor = game.skin.getDrawable("skin/default/cursor");
        confirmField = new TextField("", textFieldStyle);
        confirmField.setAlignment(Align.center);
        confirmField.setText("");
        // Six characters is exactly the length of "delete".
        confirmField.setMaxLength(6);
        // The field matches the button size, 290 by 90.
        confirmField.setSize(deleteButton.getWidth(), deleteButton.getHeight());
        content.addActor(confirmField);
        confirmField.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int butt) {
                // While the field is touched, input goes to menuInput and the stage, replacing the
                // back-key and stage set that show installed.
                game.inputLayers.setProcessors(game.inputLayers.menuInput, game.inputLayers.stage);
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);

                return super.touchDown(event, x, y, pointer, butt);
            }

        });
        confirmField.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                // Plays a typing sound on each change event from the field.
                game.soundManager.play("typing", true);
            }
        });

        content.addActor(confirmField);
        confirmField.setPosition(100 + 52, 100 + 60);
        // The button sits 20 units right of the field: field at (152, 160), button at (152 + 290 +
        // 20, 160) = (462, 160).
        deleteButton.setPosition(confirmField.getX() + confirmField.getWidth() + 20, confirmField.getY());
        Label label = new Label("Write 'delete' to confirm deletion.", game.mediumNoOutFontEntry);
        label.setColor(Color.BLACK);
        // The hint sits 10 units above the field, centred on x = 452, the point just right of the
        // field's right edge.
        label.setPosition(confirmField.getX() + confirmField.getWidth() + 10 - label.getWidth() / 2, confirmField.getY() + confirmField.getHeight() + 10);
        content.addActor(label);

        // Background alpha starts at 0, so the fade in show runs from fully transparent.
        background.setColor(1, 1, 1, 0);
        // 910 / 2 is integer division giving 455, so content starts at x = worldWidth / 2 - 445,
        // off the top at y = worldHeight.
        content.setPosition(game.worldWidth / 2.0f - 910 / 2 + 10, game.worldHeight);
    }

    /**
     * Clamps targetX to the range -(worldWidth / 2 - 960) to worldWidth / 2 - 960; with worldWidth
     * 2400 the range is -240 to 240, and with worldWidth 1920 every target becomes 0.
     */
    public void scrollTo(float targetX) {
        float maxX = game.worldWidth / 2.0f;
        if (targetX + 960 > maxX) {
            targetX = maxX - 960;
        } else if (maxX - 960 + targetX < 0) {
            targetX = 960 - maxX;
        }

        // Applies only the change from the last offset, so the same target twice moves nothing.
        float delta = targetX - scrollX;
        content.setX(content.getX() + delta);
        scrollX = targetX;
    }

    public void show() {
        // Does not open while the account-deleted notice is shown.
        if (game.accountDeletedPopup.shown) {
            return;
        }
        panel.clearActions();
        content.clearActions();
        background.clearActions();
        game.stage.addActor(panel);
        panel.setTouchable(Touchable.enabled);
        game.inputLayers.pushLayer();
        // The back-key processor comes first, ahead of the stage.
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);
        // Being on the screen stack lets AccountDeletedPopup.show pop and close this dialog.
        game.screenStack.add(this);
        background.addAction(Actions.fadeIn(0.1f));
        // Settles with the content's bottom at y = 400, shifted by cameraOffsetX.
        content.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - 910 / 2 + game.cameraOffsetX + 10,
                        400,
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
        panel.setTouchable(Touchable.disabled);
        // Pairs with the pushLayer in show to restore the previous input processors.
        game.inputLayers.popLayer();
        // Removal is by identity; when the caller already popped this dialog from the stack, as
        // AccountDeletedPopup.show does, nothing is removed.
        game.screenStack.removeValue(this, true);
        background.addAction(Actions.fadeOut(0.1f));
        content.addAction(Actions.sequence(
                Actions.delay(0),
                Actions.moveTo(
                        game.worldWidth / 2.0f - 910 / 2 + game.cameraOffsetX + 10,
                        game.worldHeight,
                        0.5f, Interpolation.pow3)));
        // Removal waits 0.5 seconds, the length of the slide, so the panel leaves the stage only
        // after it is off screen.
        panel.addAction(Actions.delay(0.5f, Actions.removeActor()));
        shown = false;
        game.soundManager.play("popup_up", true);
        confirmField.setText("");
    }
}

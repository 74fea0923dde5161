/*
 * Builds and animates a scene2d popup that offers geese three ways, each in its own chest-styled
 * group, over a translucent full-screen overlay. buildLayout creates every actor and listener once
 * and parks the groups off-screen. open() puts root on the stage, pushes an input layer, joins
 * screenStack and tweens the groups into view. close() undoes those steps in reverse and removes
 * root once its tweens have run. The visible buttons never take touches: transparent hit images
 * over them mirror the pressed look with setChecked and run the close, purchase or ad-reward
 * action on click. The buy button starts as a dimmed placeholder until updateLivesButton fills in
 * the catalog title and decides whether it can be pressed.
 */
package app.leaderboard;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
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

import app.events.PremiumItem;

import com.renneno.tap.tap.goose.premium.json.JEvent;

/**
 * Popup that offers geese three ways: free (left group), the LIVES_250 purchase (centre group) and
 * an ad reward (right group). buildLayout must run before open(), close() or scrollTo, since they
 * all use the actors it creates.
 */
public class GeeseShopPopup implements Screen {

    /**
     * True from open() past its paused check until close() runs.
     */
    public boolean shown;
    private boolean notEnoughGeese;
    /**
     * Parent of the overlay, the three offer groups, contentGroup and messageLabel. Disabling its
     * touchable disables all of them at once, and removing it takes the whole popup off the stage.
     */
    private Group root;

    /**
     * contentGroup carries the hanging chain and the close button and slides vertically. The other
     * three each hold one chest with its art, button and hit image.
     */
    private Group leftGroup, centerGroup, rightGroup, contentGroup;
    private Image overlay;

    private Label messageLabel;
    private TextButton freeButton;
    private TextButton buyButton;
    private TextButton shortAdButton;

    private Image geese1Image;
    private Image geese5Image;
    private Image geese250Image;
    private Image contrast5Image;
    private Image lives250Label;
    private Image contrast10Image;
    private Image adIcon;
    private Image glowPurple;
    private Image glowGold;
    /**
     * Added to every group's x in buildLayout, open() and close().
     */
    private float centerOffset = 7;


    /**
     * Shared screen that supplies the skin, fonts, world size, stage, input layers, sounds and the
     * catalog and reward objects the listeners call.
     */
    private GameScreen game;
    /**
     * Transparent images stretched over the buttons. Their touchable flag is what enables or
     * disables each offer.
     */
    private Image freeHit, buyHit, adHit;

    /**
     * Only stores the screen; no actors exist until buildLayout runs.
     */
    public GeeseShopPopup(GameScreen game) {
        this.game = game;
    }


    /**
     * Placeholder state: the text is "-", the button is dimmed with the same setColor values as
     * updateLivesButton's disabled case, and buyHit takes no touches until updateLivesButton
     * enables it.
     */
    private void setupBuyButton() {
        System.out.println("GhoulIAP add connect please");
        // textBuilder is a buffer shared through game, so it is cleared before use to keep text
        // from earlier callers out of the label.
        game.textBuilder.clear();
        game.textBuilder.append("-");
        String price = game.textBuilder.toString();
        buyButton.setText(price);
        // Size and position repeat buildLayout's values, so the button keeps its 300 by 100 box at
        // (122, 70) after the text change.
        buyButton.setSize(300, 100);
        buyButton.setPosition(122, 70);
        buyButton.setColor(1, 1, 1, 0.6f);
        buyHit.setTouchable(Touchable.disabled);
    }
    /**
     * Returns false at the first character that f.getData().getGlyph(...) gives null for. Null or empty text
     * counts as fully covered.
     */
    private boolean hasGlyphs(BitmapFont f, String text) {
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (f.getData().getGlyph(text.charAt(i)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Child order inside each group sets the drawing order. The hit images are added last to their
     * groups, so they are drawn over the other children and hit-tested before them.
     */
    public void buildLayout() {

        root = new Group();



        // As a full-screen child of root that accepts touches, the overlay catches taps that miss
        // the chests, so they don't reach actors behind the popup. Its alpha starts at 0 further
        // down.
        overlay = new Image(game.skin.getRegion("mixed/trans_pixel_180"));
        overlay.setSize(game.worldWidth, game.worldHeight);
        root.addActor(overlay);

        freeHit = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        buyHit = new Image(game.skin.getRegion("mixed/trans_pixel_full"));
        adHit = new Image(game.skin.getRegion("mixed/trans_pixel_full"));

        contentGroup = new Group();


        Image closeButton_bg = new Image(game.skin.getRegion("ui_new/versus_box_right_x-bg"));
        closeButton_bg.setSize(188.57999f, 183.54f);
        final Image closeX = new Image(game.skin.getRegion("ui_new/versus_box_right_x"));
        // closeX takes no touches so that the background's listener handles presses. That listener
        // sets closeX's scale to 0.9 while pressed over it and to 1 otherwise.
        closeX.setTouchable(Touchable.disabled);
        closeButton_bg.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeX.setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                if (super.isOver())
                    closeX.setScale(0.9f);
                else
                    closeX.setScale(1f);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                closeX.setScale(1f);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                GeeseShopPopup.this.close();
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                // Set after close(), so the state changes once the popup has begun closing.
                game.gameState = GameScreen.GameState.INIT;
                super.clicked(event, x, y);
            }
        });
        closeX.setSize(99.75f, 99.75f);


        closeX.setOrigin(Align.center);
        closeX.setRotation(0);
        // Both offsets come to 45 (35 - 3 + 10 + 3), measured from the background's getX() and getY().
        closeX.setPosition(closeButton_bg.getX() + 35 - 3 + 10 + 3, closeButton_bg.getY() + 35 - 3 + 10 + 3);




        // The chain sits above the close button's background inside contentGroup, so both travel
        // together when contentGroup slides in from worldHeight.
        Image chain = new Image(game.skin.getRegion("ui_new/chain_large"));

        chain.setSize(29.6f, 324.80002f);
        chain.setPosition(75, 115);
        contentGroup.addActor(chain);


        contentGroup.addActor(closeButton_bg);
        contentGroup.addActor(closeX);

        leftGroup = new Group();
        centerGroup = new Group();
        rightGroup = new Group();


        Image leftChest = new Image(game.skin.getRegion("ui_new/buyscreen_box_left"));

        leftChest.setSize(482.7f, 688.2f);

        leftChest.setPosition(52, 39);

        Actor glow = new Image(game.skin.getRegion("ui_new/scaffolding"));
        Actor glow1 = new Image(game.skin.getRegion("ui_new/scaffolding"));

        Image chestmid = new Image(game.skin.getRegion("ui_new/buyscreen_box_center"));

        chestmid.setSize(520.80005f, 675.30005f);

        chestmid.setPosition(8, -40);
        Image chain1 = new Image(game.skin.getRegion("ui_new/chain_large"));
        Image chain2 = new Image(game.skin.getRegion("ui_new/chain_large"));

        chain1.setSize(26f, 347.2f);
        chain2.setSize(26f, 347.2f);


        chain1.setPosition(105, 500);
        chain2.setPosition(405, 500);


        Image rightChest = new Image(game.skin.getRegion("ui_new/buyscreen_box_right"));

        rightChest.setSize(482.7f, 688.2f);

        rightChest.setPosition(4f, -35);

        glow.setSize(540f, 239f);
        // Works out to (-380, 255), so the scaffolding reaches out to the left of leftGroup's
        // origin, behind leftChest, which is added after it.
        glow.setPosition(35f-415f, 455f - 200f);

        leftGroup.addActor(glow);
        leftGroup.addActor(leftChest);


        centerGroup.addActor(chain1);
        centerGroup.addActor(chain2);

        centerGroup.addActor(chestmid);

        glow1.setSize(540f, 239f);
        // Works out to (400, 178) inside rightGroup, behind rightChest.
        glow1.setPosition(400f, 378f - 200);
        rightGroup.addActor(glow1);


        rightGroup.addActor(rightChest);

        root.addActor(leftGroup);
        root.addActor(centerGroup);
        root.addActor(rightGroup);


        overlay.setColor(1, 1, 1, 0);
        // Starting positions. close() sends the groups back to these same values (centerGroup plus
        // cameraOffsetX), so change both together.
        leftGroup.setPosition(-650 + centerOffset, 162);
        // The x is centred on the world: for a world 1920 wide, 960 - 275 + 7 = 692. The y of
        // worldHeight + 100 hides the group above the top edge.
        centerGroup.setPosition(game.worldWidth / 2 - 275 + centerOffset, game.worldHeight + 100);
        rightGroup.setPosition(game.worldWidth + 100 + centerOffset, 242);


        glowGold = new Image(game.skin.getRegion("ui_no_lives/glow_gold"));
        centerGroup.addActor(glowGold);
        glowGold.setSize(511.27502f, 533.375f);
        glowGold.setPosition(15, 40);


        glowPurple = new Image(game.skin.getRegion("ui_no_lives/glow_purple"));
        rightGroup.addActor(glowPurple);
        glowPurple.setSize(464.1f, 510.42502f);
        glowPurple.setPosition(0, 40);


        geese1Image = new Image(game.skin.getRegion("ui_no_lives/geese1"));

        geese1Image.setSize(324, 324);


        geese5Image = new Image(game.skin.getRegion("ui_no_lives/geese5"));
        geese5Image.setSize(309.32f, 270.18f);

        geese250Image = new Image(game.skin.getRegion("ui_no_lives/geese250"));
        geese250Image.setSize(312.36f, 366.32f);

        leftGroup.addActor(geese1Image);
        centerGroup.addActor(geese250Image);
        rightGroup.addActor(geese5Image);

        // Resolves to (165, 190), (105, 100) and (70, 160) in their own groups' coordinates.
        geese1Image.setPosition(20+145, -65+255f);
        geese250Image.setPosition(250-145, -150+250f);
        geese5Image.setPosition(172-102, -97+257f);


        contrast5Image = new Image(game.skin.getRegion("ui_no_lives/5_contrast"));
        contrast5Image.setSize(135.5f, 87f);

        lives250Label = new Image(game.skin.getRegion("ui_no_lives/250"));
        lives250Label.setSize(260f, 93.200005f);

        contrast10Image = new Image(game.skin.getRegion("ui_no_lives/10_contrast"));
        contrast10Image.setSize(145.6f, 70.4f);


        // Resolves to (240, 300), (140, 190) and (160, 180).
        contrast5Image.setPosition(320-80, 300);
        lives250Label.setPosition(180-40, 200-10);
        contrast10Image.setPosition(200-40, 220-40);

        leftGroup.addActor(contrast5Image);
        centerGroup.addActor(lives250Label);
        rightGroup.addActor(contrast10Image);

        adIcon = new Image(game.skin.getRegion("ui_no_lives/ad"));
        adIcon.setSize(85.6f, 78.8f);
        adIcon.setTouchable(Touchable.disabled);

        // At (300, 140) the icon overlaps the right end of shortAdButton, which spans x 77 to 377.
        // Added after the button, it draws over it, and it takes no touches.
        adIcon.setPosition(400-100, 310-170);

        Image orangeGet = new Image(game.skin.getRegion("ui_no_lives/get"));
        Image purpleGet = new Image(game.skin.getRegion("ui_no_lives/get"));
        Image greenGet = new Image(game.skin.getRegion("ui_no_lives/get"));

        orangeGet.setSize(89.200005f, 50f);
        purpleGet.setSize(89.200005f, 50f);
        greenGet.setSize(89.200005f, 50f);

        leftGroup.addActor(orangeGet);
        centerGroup.addActor(purpleGet);
        rightGroup.addActor(greenGet);

        orangeGet.setPosition(450-180, 595-50);
        purpleGet.setPosition(325-100, 520-50);
        greenGet.setPosition(380-190, 518-50);

        Image backButton = new Image(game.skin.getRegion("ui_no_lives/back_one_level"));

        backButton.setSize(266.2f, 37.4f);
        leftGroup.addActor(backButton);
        backButton.setPosition(180, 303-50);

        // All three buttons share this style. Because checked uses the same drawable as down, the
        // hit listeners' setChecked(true) gives the pressed look.
        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = game.mediumFont;

        buttonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        buttonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        buttonStyle.checked = game.skin.getDrawable("ui_new/versus_box_right_button_down");

        // The label is picked once here; open() doesn't change it. On WebGL the ad controller
        // isn't asked and the label is always "Short Ad".
        if(!game.isWebGl())
            if (game.adController.isAdReady("rewarded")) {
                shortAdButton = new TextButton("Watch Ad", buttonStyle);
            } else {
                shortAdButton = new TextButton("Short Ad", buttonStyle);
            }
        else {
            shortAdButton = new TextButton("Short Ad", buttonStyle);
        }

        shortAdButton.setSize(300, 100);
        rightGroup.addActor(shortAdButton);
        rightGroup.addActor(adIcon);

        buyButton = new TextButton("-", buttonStyle);
        buyButton.setSize(300, 100);
        centerGroup.addActor(buyButton);

        freeButton = new TextButton("Free", buttonStyle);
        freeButton.setSize(300, 100);
        leftGroup.addActor(freeButton);

        freeButton.setPosition(162, 145);
        buyButton.setPosition(122, 70);
        shortAdButton.setPosition(77, 70);


        // The eggs flank buyButton, which spans x 122 to 422. They are decoration and take no
        // touches, so presses near them still reach buyHit.
        Image eggL = new Image(game.skin.getRegion("ui_no_lives/egg_left"));
        eggL.setSize(48.4f, 50.4f);
        eggL.setTouchable(Touchable.disabled);

        Image eggR = new Image(game.skin.getRegion("ui_no_lives/egg_right"));
        eggR.setSize(42.8f, 56f);
        eggR.setTouchable(Touchable.disabled);



        centerGroup.addActor(eggL);
        centerGroup.addActor(eggR);
        eggL.setPosition(100, 110);
        eggR.setPosition(395, 100);

        root.addActor(contentGroup);
        // Puts contentGroup just above the visible area; open() slides it down to worldHeight / 2
        // + 300.
        contentGroup.setY(game.worldHeight);

        // With empty text the label's width is 0, so x is simply worldWidth / 2. open() re-centres
        // it after setting and packing the real text.
        messageLabel = new Label("", game.largeFontEntry);
        messageLabel.setPosition(game.worldWidth / 2 - messageLabel.getWidth() / 2, game.worldHeight + 100);

        root.addActor(messageLabel);


        // Invisible hit areas over the buttons, taller than the buttons themselves
        leftGroup.addActor(freeHit);

        // These read the buttons' getX(), getY() and getWidth() values, so they must run after the setPosition calls
        // that place the buttons above.
        freeHit.setPosition(freeButton.getX(), freeButton.getY());
        // Each hit area starts at its button's lower-left corner and reaches 450 up: for the free
        // button from y 145 to 595, for the other two from 70 to 520. That takes in most of the
        // chest art above each button.
        freeHit.setSize(freeButton.getWidth(), 450);


        centerGroup.addActor(buyHit);
        buyHit.setPosition(buyButton.getX(), buyButton.getY());
        buyHit.setSize(buyButton.getWidth(), 450);



        rightGroup.addActor(adHit);
        adHit.setPosition(shortAdButton.getX(), shortAdButton.getY());
        adHit.setSize(shortAdButton.getWidth(), 450);

        // The buttons take no touches themselves; the hit images receive them, and their listeners
        // pass the pressed state on to the buttons with setChecked.
        freeButton.setTouchable(Touchable.disabled);
        buyButton.setTouchable(Touchable.disabled);
        shortAdButton.setTouchable(Touchable.disabled);

        // Pressing, dragging off and releasing toggle only the button's checked look. clicked
        // fires only when the release lands over the hit area.
        freeHit.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                freeButton.setChecked(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver())
                    freeButton.setChecked(true);
                else
                    freeButton.setChecked(false);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                freeButton.setChecked(false);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                // At level 1 the click does nothing, matching open(), which disables and dims this
                // offer at that level. Otherwise it gives tap feedback and closes the popup.
                if (game.stageController.menuView.getLvl() == 1) return;
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                game.soundManager.playQuack();
                GeeseShopPopup.this.close();
                super.clicked(event, x, y);
            }
        });
        // A click asks productCatalog to grant LIVES_250. The popup stays open.
        buyHit.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.buyButton.setChecked(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver())
                    GeeseShopPopup.this.buyButton.setChecked(true);
                else
                    GeeseShopPopup.this.buyButton.setChecked(false);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.buyButton.setChecked(false);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                game.productCatalog.grant(PremiumItem.LIVES_250);
                super.clicked(event, x, y);
            }
        });
        // A click asks rewardPopup to grant 5. The popup stays open.
        adHit.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.shortAdButton.setChecked(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.isOver())
                    GeeseShopPopup.this.shortAdButton.setChecked(true);
                else
                    GeeseShopPopup.this.shortAdButton.setChecked(false);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.shortAdButton.setChecked(false);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                game.rewardPopup.grant(5);
                super.clicked(event, x, y);
            }
        });


    }

    /**
     * Rebuilds the buy label from the catalog title: a title of "-" stays "-", and any other title
     * such as "0.99" becomes "Buy 0.99". The label uses mediumFontEntry when that font has a glyph
     * for every character and recoveryCodeFontEntry otherwise. The button is enabled unless the
     * title is "-" or some menu event description contains "lives250". When disabled it is dimmed
     * to alpha 0.6 and buyHit takes no touches.
     */
    public void updateLivesButton() {
        String price = game.productCatalog.title(PremiumItem.LIVES_250);
        game.textBuilder.clear();
        if (price.equals("-")) {
            game.textBuilder.append("-");
        } else {
            game.textBuilder.append("Buy ").append(price);
        }
        String textToSet = game.textBuilder.toString();

        // Set text and adjust style if glyphs missing
        if (hasGlyphs(game.mediumFontEntry.font, textToSet)) {
            buyButton.getLabel().setStyle(game.mediumFontEntry);
        } else {
            buyButton.getLabel().setStyle(game.recoveryCodeFontEntry);
        }
        buyButton.setText(textToSet);
        buyButton.setSize(300, 100);
        buyButton.setPosition(122, 70);

        boolean shouldEnable = true;
        if (price.equals("-")) {
            shouldEnable = false;
        }


        // A "lives250" event disables buying
        for (JEvent e : game.stageController.menuView.getEvents()) {
            if (e.getDescription() != null && e.getDescription().contains("lives250")) {
                shouldEnable = false;
                break;
            }
        }

        if (!shouldEnable) {
            buyHit.setTouchable(Touchable.disabled);
            buyButton.setColor(1, 1, 1, 0.6f);
        } else {
            buyHit.setTouchable(Touchable.enabled);
            buyButton.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Reverses open(): shown goes false, the layer pushed in open() is popped, the popup leaves
     * screenStack and the groups move back toward their buildLayout starting points. The
     * close button and the free button call this to dismiss the popup.
     */
    @Override
    public void close() {
        // Clearing first stops any half-finished open() tweens, so the exit moves start from
        // wherever the actors are now.
        root.clearActions();
        contentGroup.clearActions();
        leftGroup.clearActions();
        centerGroup.clearActions();
        rightGroup.clearActions();
        messageLabel.clearActions();
        overlay.clearActions();

        // Disabled right away, so the popup can't be tapped again while it animates out.
        root.setTouchable(Touchable.disabled);

        shown = false;

        // Pairs with the pushLayer in open().
        game.inputLayers.popLayer();

        game.screenStack.removeValue(this, true);

        overlay.addAction(Actions.fadeOut(0.1f));

        // The exit keeps the same x that open() used for each case (+400 or +590) and only changes
        // y back to worldHeight, so contentGroup slides straight up.
        if (notEnoughGeese) {
            contentGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(game.worldWidth / 2f + 400 + game.cameraOffsetX, game.worldHeight, 0.5f, Interpolation.pow3)));
        } else {
            contentGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(game.worldWidth / 2f + 590 + game.cameraOffsetX, game.worldHeight, 0.5f, Interpolation.pow3)));
        }
        leftGroup.addAction(Actions.moveTo(-650 + centerOffset, 162, 0.5f, Interpolation.pow3));
        centerGroup.addAction(Actions.moveTo(game.worldWidth / 2 - 275 + centerOffset + game.cameraOffsetX, game.worldHeight + 100, 0.5f, Interpolation.pow3));
        rightGroup.addAction(Actions.moveTo(game.worldWidth + 100 + centerOffset, 242, 0.5f, Interpolation.pow3));
        messageLabel.addAction(Actions.moveTo(game.worldWidth / 2 - messageLabel.getWidth() / 2 + game.cameraOffsetX, game.worldHeight + 100, 0.5f, Interpolation.pow3));
        // root leaves the stage after 0.5 s, the length of the group tweens.
        root.addAction(Actions.delay(0.5f, Actions.removeActor()));

        game.soundManager.play("popup_up", true);

    }

    /**
     * The scroll offset already applied to the actors; it starts at 0.
     */
    private float scrollX = 0;

    /**
     * Moves the four groups and the label by the change since the last call, so positions stay
     * relative to wherever open() or close() left them. scrollX holds the offset already applied,
     * so repeating the same x moves nothing.
     */
    public void scrollTo(float x) {
        float w = game.worldWidth;
        // Clamps x to plus or minus (worldWidth / 2 - 960). For a world 2400 wide, x = 500 becomes
        // 240 and x = -500 becomes -240. For a world 1920 wide, every x becomes 0.
        if(x + 960 > w / 2) x = w / 2 - 960;
        else if(w / 2 - 960 + x < 0) x = 960 - w / 2;
        // Only the change is applied. Going from 100 to 240, for example, moves each actor 140 to
        // the right.
        float s = x - scrollX;
        leftGroup.setX(leftGroup.getX() + s);
        rightGroup.setX(rightGroup.getX() + s);
        centerGroup.setX(centerGroup.getX() + s);
        contentGroup.setX(contentGroup.getX() + s);
        messageLabel.setX(messageLabel.getX() + s);
        scrollX = x;
    }


    /**
     * A boolean parameter picks the layout. When true, only the buy offer is shown, with a "Not
     * enough geese!" message. When false, the free and ad offers appear as well, under "You are
     * out of geese!".
     */
    public void open(boolean notEnoughGeese) {

        // While paused nothing changes: shown, input layers and screenStack are left as they were.
        if (game.paused) return;


        // Stored so that close() picks the matching exit position for contentGroup.
        this.notEnoughGeese = notEnoughGeese;
        // Clearing root's actions also cancels a pending removeActor from a close() still running,
        // so opening again during the exit keeps the popup on the stage.
        root.clearActions();
        contentGroup.clearActions();
        leftGroup.clearActions();
        centerGroup.clearActions();
        rightGroup.clearActions();
        messageLabel.clearActions();
        overlay.clearActions();

        // addActor re-adds root as the stage's last child, so the popup draws over everything
        // else.
        game.stage.addActor(root);
        root.setTouchable(Touchable.enabled);

        shown = true;

        // Must be matched by the popLayer in close().
        game.inputLayers.pushLayer();
        // While the popup is open, input goes only to the back keys and the stage.
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);

        // close() removes this entry by identity.
        game.screenStack.add(this);


        overlay.addAction(Actions.fadeIn(0.1f));

        boolean hasFreeLives = true;

        // In this branch the free and ad hit areas are disabled, and leftGroup and rightGroup are
        // not moved, so they stay wherever buildLayout or close() left them.
        if (notEnoughGeese) {

            freeHit.setTouchable(Touchable.disabled);
            adHit.setTouchable(Touchable.disabled);



            messageLabel.setText("Not enough geese!");
            messageLabel.pack();
            // Centres the label using its packed width: for a width of 400 in a world 1920 wide, x
            // = 760 + cameraOffsetX.
            messageLabel.setX(game.worldWidth / 2 - messageLabel.getWidth() / 2 + game.cameraOffsetX);

            contentGroup.setX(game.worldWidth / 2 + 400 + game.cameraOffsetX);
            contentGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(game.worldWidth / 2 + 400 + game.cameraOffsetX, game.worldHeight / 2 + 300, 0.5f, Interpolation.bounceOut)));
            centerGroup.addAction(Actions.moveTo(game.worldWidth / 2 - 275 + centerOffset + game.cameraOffsetX, 242, 0.5f, Interpolation.bounceOut));


            // Drops the label to worldHeight - 161.
            messageLabel.addAction(Actions.moveTo(game.worldWidth / 2 - messageLabel.getWidth() / 2 + game.cameraOffsetX, game.worldHeight - 155 - 6, 0.5f, Interpolation.bounceOut));
        } else {

            adHit.setTouchable(Touchable.enabled);
            // At level 1 the free offer is disabled, dimmed and shows "-". hasFreeLives then keeps
            // leftGroup off-screen below.
            if (game.stageController.menuView.getLvl() == 1) {
                hasFreeLives = false;
                freeHit.setTouchable(Touchable.disabled);
                freeButton.setColor(1, 1, 1, 0.6f);
                freeButton.setText("-");
            } else {
                freeHit.setTouchable(Touchable.enabled);
                freeButton.setColor(1, 1, 1, 1);
                freeButton.setText("Free");
            }


            messageLabel.setText("You are out of geese!");
            messageLabel.pack();
            messageLabel.setX(game.worldWidth / 2 - messageLabel.getWidth() / 2 + game.cameraOffsetX);

            contentGroup.setX(game.worldWidth / 2 + 590 + game.cameraOffsetX);
            contentGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(game.worldWidth / 2 + 590 + game.cameraOffsetX, game.worldHeight / 2 + 300, 0.5f, Interpolation.bounceOut)));
        // On WebGL, leftGroup shifts 200 right and rightGroup 200 left, and centerGroup is not
        // moved in. For a world 1920 wide with no camera offset, left and right land at 307 and
        // 1071, against 107, 692 and 1271 elsewhere.
        float gdxShift = 0;

        if(game.isWebGl()) {
            gdxShift = 200;
        }

            // When the free offer is off, leftGroup isn't moved and stays at its parked x.
            if (hasFreeLives) {
                leftGroup.addAction(Actions.moveTo(game.worldWidth / 2 - 275 - 585 + centerOffset + game.cameraOffsetX + gdxShift, 162, 0.5f, Interpolation.bounceOut));
            }


            if (!game.isWebGl())
                centerGroup.addAction(Actions.moveTo(game.worldWidth / 2 - 275 + centerOffset + game.cameraOffsetX, 242, 0.5f, Interpolation.bounceOut));


            rightGroup.addAction(Actions.moveTo(game.worldWidth / 2 - 275 + 579 + centerOffset + game.cameraOffsetX -  gdxShift, 242, 0.5f, Interpolation.bounceOut));


            messageLabel.addAction(Actions.moveTo(game.worldWidth / 2 - messageLabel.getWidth() / 2 + game.cameraOffsetX, game.worldHeight - 155 - 6, 0.5f, Interpolation.bounceOut));
        }

        // The buy button is always reset to the dimmed "-" placeholder first. It only gets a real
        // title and can only be enabled when productCatalog exists and reports isAvailable().
        setupBuyButton();

        if(game.productCatalog != null && game.productCatalog.isAvailable())
        updateLivesButton();

        game.soundManager.play("popup_down", true);


        // Set only while it reads -1, so the level at the first opening is kept and later openings
        // leave it as it is.
        if (game.stageController.menuView.getLevelOolFirst() == -1) {
            game.stageController.menuView.setLevelOolFirst(game.stageController.menuView.getLvl());
        }

    }

}

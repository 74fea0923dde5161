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

import app.game.GameScreen;

import app.events.PremiumItem;

import com.renneno.tap.tap.goose.premium.json.JEvent;

/**
 * Popup that offers geese three ways: free (left group), the LIVES_250 purchase (centre group) and
 * an ad reward (right group). buildLayout must run before open(), show() or scrollTo, since they
 * all use the actors it creates.
 */
public class GeeseShopPopup implements Screen {

    public boolean shown;
    private boolean notEnoughGeese;
    private Group root;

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
     * Added to every group's x in buildLayout, open() and show().
     */
    private float centerOffset = 7;


    private GameScreen game;
    private Image freeHit, buyHit, adHit;

    public GeeseShopPopup(GameScreen game) {
        this.game = game;
    }


    /**
     * Placeholder state: the text is "-", the button is dimmed with the same g0 values as
     * updateLivesButton's disabled case, and buyHit takes no touches until updateLivesButton
     * enables it.
     */
    private void setupBuyButton() {
        System.out.println("GhoulIAP add connect please");
        game.priceBuilder.clear();
        game.priceBuilder.append("-");
        String price = game.priceBuilder.toString();
        buyButton.z1(price);
        buyButton.q0(300, 100);
        buyButton.l0(122, 70);
        buyButton.g0(1, 1, 1, 0.6f);
        buyHit.s0(Touchable.disabled);
    }
    /**
     * Returns false at the first character that f.I().b(...) gives null for. Null or empty text
     * counts as fully covered.
     */
    private boolean hasGlyphs(BitmapFont f, String text) {
        if (text == null) return true;
        for (int i = 0; i < text.length(); i++) {
            if (f.I().b(text.charAt(i)) == null) {
                return false;
            }
        }
        return true;
    }

    public void buildLayout() {

        root = new Group();



        overlay = new Image(game.assets.region("mixed/trans_pixel_180"));
        overlay.q0(game.screenWidth, game.screenHeight);
        root.y0(overlay);

        freeHit = new Image(game.assets.region("mixed/trans_pixel_full"));
        buyHit = new Image(game.assets.region("mixed/trans_pixel_full"));
        adHit = new Image(game.assets.region("mixed/trans_pixel_full"));

        contentGroup = new Group();


        Image closeButton_bg = new Image(game.assets.region("ui_new/versus_box_right_x-bg"));
        closeButton_bg.q0(188.57999f, 183.54f);
        final Image closeX = new Image(game.assets.region("ui_new/versus_box_right_x"));
        // closeX takes no touches so that the background's listener handles presses. That listener
        // sets closeX's o0 value to 0.9 while pressed over it and to 1 otherwise.
        closeX.s0(Touchable.disabled);
        closeButton_bg.m(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeX.o0(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                if (super.p())
                    closeX.o0(0.9f);
                else
                    closeX.o0(1f);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                closeX.o0(1f);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                GeeseShopPopup.this.show();
                game.feedback.vibrate(0);
                game.soundPlayer.play("tap1", true);
                // Set after show(), so the state changes once the popup has begun closing.
                game.gameState = GameScreen.GameState.INIT;
                super.clicked(event, x, y);
            }
        });
        closeX.q0(99.75f, 99.75f);


        closeX.j0(1);
        closeX.n0(0);
        // Both offsets come to 45 (35 - 3 + 10 + 3), measured from the background's K() and M().
        closeX.l0(closeButton_bg.K() + 35 - 3 + 10 + 3, closeButton_bg.M() + 35 - 3 + 10 + 3);




        Image chain = new Image(game.assets.region("ui_new/chain_large"));

        chain.q0(29.6f, 324.80002f);
        chain.l0(75, 115);
        contentGroup.y0(chain);


        contentGroup.y0(closeButton_bg);
        contentGroup.y0(closeX);

        leftGroup = new Group();
        centerGroup = new Group();
        rightGroup = new Group();


        Image leftChest = new Image(game.assets.region("ui_new/buyscreen_box_left"));

        leftChest.q0(482.7f, 688.2f);

        leftChest.l0(52, 39);

        Actor glow = new Image(game.assets.region("ui_new/scaffolding"));
        Actor glow1 = new Image(game.assets.region("ui_new/scaffolding"));

        Image chestmid = new Image(game.assets.region("ui_new/buyscreen_box_center"));

        chestmid.q0(520.80005f, 675.30005f);

        chestmid.l0(8, -40);
        Image chain1 = new Image(game.assets.region("ui_new/chain_large"));
        Image chain2 = new Image(game.assets.region("ui_new/chain_large"));

        chain1.q0(26f, 347.2f);
        chain2.q0(26f, 347.2f);


        chain1.l0(105, 500);
        chain2.l0(405, 500);


        Image rightChest = new Image(game.assets.region("ui_new/buyscreen_box_right"));

        rightChest.q0(482.7f, 688.2f);

        rightChest.l0(4f, -35);

        glow.q0(540f, 239f);
        glow.l0(35f-415f, 455f - 200f);

        leftGroup.y0(glow);
        leftGroup.y0(leftChest);


        centerGroup.y0(chain1);
        centerGroup.y0(chain2);

        centerGroup.y0(chestmid);

        glow1.q0(540f, 239f);
        glow1.l0(400f, 378f - 200);
        rightGroup.y0(glow1);


        rightGroup.y0(rightChest);

        root.y0(leftGroup);
        root.y0(centerGroup);
        root.y0(rightGroup);


        overlay.g0(1, 1, 1, 0);
        // Starting positions. show() sends the groups back to these same values (centerGroup plus
        // cameraOffsetX), so change both together.
        leftGroup.l0(-650 + centerOffset, 162);
        centerGroup.l0(game.screenWidth / 2 - 275 + centerOffset, game.screenHeight + 100);
        rightGroup.l0(game.screenWidth + 100 + centerOffset, 242);


        glowGold = new Image(game.assets.region("ui_no_lives/glow_gold"));
        centerGroup.y0(glowGold);
        glowGold.q0(511.27502f, 533.375f);
        glowGold.l0(15, 40);


        glowPurple = new Image(game.assets.region("ui_no_lives/glow_purple"));
        rightGroup.y0(glowPurple);
        glowPurple.q0(464.1f, 510.42502f);
        glowPurple.l0(0, 40);


        geese1Image = new Image(game.assets.region("ui_no_lives/geese1"));

        geese1Image.q0(324, 324);


        geese5Image = new Image(game.assets.region("ui_no_lives/geese5"));
        geese5Image.q0(309.32f, 270.18f);

        geese250Image = new Image(game.assets.region("ui_no_lives/geese250"));
        geese250Image.q0(312.36f, 366.32f);

        leftGroup.y0(geese1Image);
        centerGroup.y0(geese250Image);
        rightGroup.y0(geese5Image);

        geese1Image.l0(20+145, -65+255f);
        geese250Image.l0(250-145, -150+250f);
        geese5Image.l0(172-102, -97+257f);


        contrast5Image = new Image(game.assets.region("ui_no_lives/5_contrast"));
        contrast5Image.q0(135.5f, 87f);

        lives250Label = new Image(game.assets.region("ui_no_lives/250"));
        lives250Label.q0(260f, 93.200005f);

        contrast10Image = new Image(game.assets.region("ui_no_lives/10_contrast"));
        contrast10Image.q0(145.6f, 70.4f);


        contrast5Image.l0(320-80, 300);
        lives250Label.l0(180-40, 200-10);
        contrast10Image.l0(200-40, 220-40);

        leftGroup.y0(contrast5Image);
        centerGroup.y0(lives250Label);
        rightGroup.y0(contrast10Image);

        adIcon = new Image(game.assets.region("ui_no_lives/ad"));
        adIcon.q0(85.6f, 78.8f);
        adIcon.s0(Touchable.disabled);

        adIcon.l0(400-100, 310-170);

        Image orangeGet = new Image(game.assets.region("ui_no_lives/get"));
        Image purpleGet = new Image(game.assets.region("ui_no_lives/get"));
        Image greenGet = new Image(game.assets.region("ui_no_lives/get"));

        orangeGet.q0(89.200005f, 50f);
        purpleGet.q0(89.200005f, 50f);
        greenGet.q0(89.200005f, 50f);

        leftGroup.y0(orangeGet);
        centerGroup.y0(purpleGet);
        rightGroup.y0(greenGet);

        orangeGet.l0(450-180, 595-50);
        purpleGet.l0(325-100, 520-50);
        greenGet.l0(380-190, 518-50);

        Image backButton = new Image(game.assets.region("ui_no_lives/back_one_level"));

        backButton.q0(266.2f, 37.4f);
        leftGroup.y0(backButton);
        backButton.l0(180, 303-50);

        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.p = game.mediumFont;

        buttonStyle.a = game.assets.region("ui_new/versus_box_right_button");
        buttonStyle.b = game.assets.region("ui_new/versus_box_right_button_down");
        buttonStyle.f = game.assets.region("ui_new/versus_box_right_button_down");

        // The label is chosen once, when the layout is built; open() does not check isAdReady
        // again. On WebGL it is always "Short Ad".
        if(!game.isWebGl())
            if (game.adManager.isAdReady()) {
                shortAdButton = new TextButton("Watch Ad", buttonStyle);
            } else {
                shortAdButton = new TextButton("Short Ad", buttonStyle);
            }
        else {
            shortAdButton = new TextButton("Short Ad", buttonStyle);
        }

        shortAdButton.q0(300, 100);
        rightGroup.y0(shortAdButton);
        rightGroup.y0(adIcon);

        buyButton = new TextButton("-", buttonStyle);
        buyButton.q0(300, 100);
        centerGroup.y0(buyButton);

        freeButton = new TextButton("Free", buttonStyle);
        freeButton.q0(300, 100);
        leftGroup.y0(freeButton);

        freeButton.l0(162, 145);
        buyButton.l0(122, 70);
        shortAdButton.l0(77, 70);


        Image eggL = new Image(game.assets.region("ui_no_lives/egg_left"));
        eggL.q0(48.4f, 50.4f);
        eggL.s0(Touchable.disabled);

        Image eggR = new Image(game.assets.region("ui_no_lives/egg_right"));
        eggR.q0(42.8f, 56f);
        eggR.s0(Touchable.disabled);



        centerGroup.y0(eggL);
        centerGroup.y0(eggR);
        eggL.l0(100, 110);
        eggR.l0(395, 100);

        root.y0(contentGroup);
        contentGroup.v0(game.screenHeight);

        messageLabel = new Label("", game.largeFontEntry);
        messageLabel.l0(game.screenWidth / 2 - messageLabel.J() / 2, game.screenHeight + 100);

        root.y0(messageLabel);


        // Invisible hit areas over the buttons, taller than the buttons themselves
        leftGroup.y0(freeHit);

        // These read the buttons' K(), M() and J() values, so they must run after the l0 calls
        // that place the buttons above.
        freeHit.l0(freeButton.K(), freeButton.M());
        freeHit.q0(freeButton.J(), 450);


        centerGroup.y0(buyHit);
        buyHit.l0(buyButton.K(), buyButton.M());
        buyHit.q0(buyButton.J(), 450);



        rightGroup.y0(adHit);
        adHit.l0(shortAdButton.K(), shortAdButton.M());
        adHit.q0(shortAdButton.J(), 450);

        // The buttons take no touches themselves; the hit images receive them, and their listeners
        // pass the pressed state on to the buttons with s1.
        freeButton.s0(Touchable.disabled);
        buyButton.s0(Touchable.disabled);
        shortAdButton.s0(Touchable.disabled);

        freeHit.m(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                freeButton.s1(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.p())
                    freeButton.s1(true);
                else
                    freeButton.s1(false);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                freeButton.s1(false);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                // Level 1 has no free option. open() also disables freeHit and shows "-" there,
                // and this return guards the click path as well.
                if (game.playerData.saveManager.getLvl() == 1) return;
                game.feedback.vibrate(0);
                game.soundPlayer.play("tap1", true);
                game.clickFx.play();
                // Dismisses the popup; nothing is granted on this path.
                GeeseShopPopup.this.show();
                super.clicked(event, x, y);
            }
        });
        buyHit.m(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.buyButton.s1(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.p())
                    GeeseShopPopup.this.buyButton.s1(true);
                else
                    GeeseShopPopup.this.buyButton.s1(false);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.buyButton.s1(false);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                game.feedback.vibrate(0);
                game.soundPlayer.play("tap1", true);
                game.store.purchase(PremiumItem.LIVES_250);
                super.clicked(event, x, y);
            }
        });
        adHit.m(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.shortAdButton.s1(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (super.p())
                    GeeseShopPopup.this.shortAdButton.s1(true);
                else
                    GeeseShopPopup.this.shortAdButton.s1(false);
                super.touchDragged(event, x, y, pointer);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GeeseShopPopup.this.shortAdButton.s1(false);
                super.touchUp(event, x, y, pointer, button);
            }

            public void clicked(InputEvent event, float x, float y) {
                game.feedback.vibrate(0);
                game.soundPlayer.play("tap1", true);
                // Grants 5 directly and leaves the popup open.
                game.rewards.grant(5);
                super.clicked(event, x, y);
            }
        });


    }

    public void updateLivesButton() {
        String price = game.store.priceOf(PremiumItem.LIVES_250);
        game.priceBuilder.clear();
        // priceOf must not return null, since equals is called on its result. "-" means no price
        // is known; otherwise the text is "Buy " followed by the price as given.
        if (price.equals("-")) {
            game.priceBuilder.append("-");
        } else {
            game.priceBuilder.append("Buy ").append(price);
        }
        String textToSet = game.priceBuilder.toString();

        // Set text and adjust style if glyphs missing
        if (hasGlyphs(game.mediumFontEntry.fontData, textToSet)) {
            buyButton.w1().H0(game.mediumFontEntry);
        } else {
            buyButton.w1().H0(game.recoveryCodeFontEntry);
        }
        buyButton.z1(textToSet);
        // Same values as buildLayout and setupBuyButton use; keep all three in step.
        buyButton.q0(300, 100);
        buyButton.l0(122, 70);

        boolean shouldEnable = true;
        if (price.equals("-")) {
            shouldEnable = false;
        }


        // A "lives250" event disables buying
        for (JEvent e : game.playerData.saveManager.getEvents()) {
            // Events with a null description are skipped. A match anywhere in the description is
            // enough, and the first match ends the search.
            if (e.getDescription() != null && e.getDescription().contains("lives250")) {
                shouldEnable = false;
                break;
            }
        }

        if (!shouldEnable) {
            buyHit.s0(Touchable.disabled);
            buyButton.g0(1, 1, 1, 0.6f);
        } else {
            buyHit.s0(Touchable.enabled);
            buyButton.g0(1, 1, 1, 1);
        }
    }

    /**
     * Reverses open(): shown goes false, the layer pushed in open() is popped, the popup goes back
     * onto screenStack and the groups move back toward their buildLayout starting points. The
     * close button and the free button call this to dismiss the popup.
     */
    @Override
    public void show() {
        root.p();
        contentGroup.p();
        leftGroup.p();
        centerGroup.p();
        rightGroup.p();
        messageLabel.p();
        overlay.p();

        root.s0(Touchable.disabled);

        shown = false;

        game.drawLayers.popLayer();

        game.screenStack.push(this, true);

        overlay.k(Actions.g(0.1f));

        // notEnoughGeese still holds the value open() stored, so contentGroup leaves from the same
        // x it arrived at (w/2 + 400 or w/2 + 590) and only its y changes.
        if (notEnoughGeese) {
            contentGroup.k(Actions.o(Actions.d(0.1f), Actions.j(game.screenWidth / 2f + 400 + game.cameraOffsetX, game.screenHeight, 0.5f, Interpolation.m)));
        } else {
            contentGroup.k(Actions.o(Actions.d(0.1f), Actions.j(game.screenWidth / 2f + 590 + game.cameraOffsetX, game.screenHeight, 0.5f, Interpolation.m)));
        }
        leftGroup.k(Actions.j(-650 + centerOffset, 162, 0.5f, Interpolation.m));
        centerGroup.k(Actions.j(game.screenWidth / 2 - 275 + centerOffset + game.cameraOffsetX, game.screenHeight + 100, 0.5f, Interpolation.m));
        rightGroup.k(Actions.j(game.screenWidth + 100 + centerOffset, 242, 0.5f, Interpolation.m));
        messageLabel.k(Actions.j(game.screenWidth / 2 - messageLabel.J() / 2 + game.cameraOffsetX, game.screenHeight + 100, 0.5f, Interpolation.m));
        root.k(Actions.e(0.5f, Actions.k()));

        game.soundPlayer.play("popup_up", true);

    }

    private float scrollX = 0;

    /**
     * Moves the four groups and the label by the change since the last call, so positions stay
     * relative to wherever open() or show() left them. scrollX holds the offset already applied,
     * so repeating the same x moves nothing.
     */
    public void scrollTo(float x) {
        float w = game.screenWidth;
        // Clamps x to [960 - w/2, w/2 - 960]; with w = 2400 that is [-240, 240], so x = 500
        // becomes 240.
        if(x + 960 > w / 2) x = w / 2 - 960;
        else if(w / 2 - 960 + x < 0) x = 960 - w / 2;
        float s = x - scrollX;
        leftGroup.u0(leftGroup.K() + s);
        rightGroup.u0(rightGroup.K() + s);
        centerGroup.u0(centerGroup.K() + s);
        contentGroup.u0(contentGroup.K() + s);
        messageLabel.u0(messageLabel.K() + s);
        scrollX = x;
    }


    public void open(boolean notEnoughGeese) {

        // While paused nothing changes: shown, the layers and notEnoughGeese keep their previous
        // values.
        if (game.pauseState.paused) return;


        // Stored so that show() picks the matching exit position for contentGroup.
        this.notEnoughGeese = notEnoughGeese;
        root.p();
        contentGroup.p();
        leftGroup.p();
        centerGroup.p();
        rightGroup.p();
        messageLabel.p();
        overlay.p();

        game.stage.addActor(root);
        root.s0(Touchable.enabled);

        shown = true;

        // Must be matched by the popLayer in show().
        game.drawLayers.pushLayer();
        game.drawLayers.draw(game.drawLayers.layerBack, game.drawLayers.layerMid);

        game.screenStack.remove(this);


        overlay.k(Actions.f(0.1f));

        boolean hasFreeLives = true;

        // Only the buy panel comes in here: freeHit and adHit are disabled, and the left and right
        // groups are not moved.
        if (notEnoughGeese) {

            freeHit.s0(Touchable.disabled);
            adHit.s0(Touchable.disabled);



            messageLabel.I0("Not enough geese!");
            messageLabel.A0();
            messageLabel.u0(game.screenWidth / 2 - messageLabel.J() / 2 + game.cameraOffsetX);

            contentGroup.u0(game.screenWidth / 2 + 400 + game.cameraOffsetX);
            contentGroup.k(Actions.o(Actions.d(0.1f), Actions.j(game.screenWidth / 2 + 400 + game.cameraOffsetX, game.screenHeight / 2 + 300, 0.5f, Interpolation.R)));
            centerGroup.k(Actions.j(game.screenWidth / 2 - 275 + centerOffset + game.cameraOffsetX, 242, 0.5f, Interpolation.R));


            messageLabel.k(Actions.j(game.screenWidth / 2 - messageLabel.J() / 2 + game.cameraOffsetX, game.screenHeight - 155 - 6, 0.5f, Interpolation.R));
        } else {

            adHit.s0(Touchable.enabled);
            // On level 1 the free panel is dimmed, its text becomes "-" and leftGroup is not moved
            // in.
            if (game.playerData.saveManager.getLvl() == 1) {
                hasFreeLives = false;
                freeHit.s0(Touchable.disabled);
                freeButton.g0(1, 1, 1, 0.6f);
                freeButton.z1("-");
            } else {
                freeHit.s0(Touchable.enabled);
                freeButton.g0(1, 1, 1, 1);
                freeButton.z1("Free");
            }


            messageLabel.I0("You are out of geese!");
            messageLabel.A0();
            messageLabel.u0(game.screenWidth / 2 - messageLabel.J() / 2 + game.cameraOffsetX);

            contentGroup.u0(game.screenWidth / 2 + 590 + game.cameraOffsetX);
            contentGroup.k(Actions.o(Actions.d(0.1f), Actions.j(game.screenWidth / 2 + 590 + game.cameraOffsetX, game.screenHeight / 2 + 300, 0.5f, Interpolation.R)));
        float gdxShift = 0;

        // On WebGL the centre panel stays where it is and each side panel closes in by 200. With w
        // = 1920 and cameraOffsetX = 0, leftGroup goes to 960 - 860 + 7 + 200 = 307 and rightGroup
        // to 960 + 304 + 7 - 200 = 1071.
        if(game.isWebGl()) {
            gdxShift = 200;
        }

            if (hasFreeLives) {
                leftGroup.k(Actions.j(game.screenWidth / 2 - 275 - 585 + centerOffset + game.cameraOffsetX + gdxShift, 162, 0.5f, Interpolation.R));
            }


            if (!game.isWebGl())
                centerGroup.k(Actions.j(game.screenWidth / 2 - 275 + centerOffset + game.cameraOffsetX, 242, 0.5f, Interpolation.R));


            rightGroup.k(Actions.j(game.screenWidth / 2 - 275 + 579 + centerOffset + game.cameraOffsetX -  gdxShift, 242, 0.5f, Interpolation.R));


            messageLabel.k(Actions.j(game.screenWidth / 2 - messageLabel.J() / 2 + game.cameraOffsetX, game.screenHeight - 155 - 6, 0.5f, Interpolation.R));
        }

        // Order matters: setupBuyButton resets the buy button to "-" with buyHit disabled, and
        // updateLivesButton overrides that only when a store exists and is available; otherwise
        // buying stays off.
        setupBuyButton();

        if(game.store != null && game.store.isAvailable())
        updateLivesButton();

        game.soundPlayer.play("popup_down", true);


        // -1 marks that no level is recorded yet. The first open stores the current level, and
        // later opens leave it unchanged.
        if (game.playerData.saveManager.getLevelOolFirst() == -1) {
            game.playerData.saveManager.setLevelOolFirst(game.playerData.saveManager.getLvl());
        }

    }

}

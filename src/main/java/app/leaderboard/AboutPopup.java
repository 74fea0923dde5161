/*
 * Builds and animates a modal About popup: a dimming background image plus a content group holding
 * a framed box, a headline, a close button and a scroll pane of credits. buildUi lays out every
 * actor once using fixed world-unit offsets. It stacks the credits downward from y 0, then shifts
 * them up so the credits group spans zero to its own height. open adds root to game.stage, pushes
 * an input layer, registers the popup in game.screenStack and drops the content in from above with
 * a bounce. close reverses each of those steps and removes root once its 0.5 second slide ends.
 */
package app.leaderboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import app.game.GameScreen;

/**
 * Popup with studio links and a scrolling credits list. buildUi() must run before open() or
 * close(), because both use root, content, background and scrollPane, and only buildUi() creates
 * them.
 */
public class AboutPopup implements Screen {

    /**
     * Parent of background and content; it is the actor that open adds to game.stage and that
     * close removes after a delay.
     */
    private Group root;
    private Group content;
    /**
     * Full-world image whose alpha open and close animate; buildUi starts it fully transparent.
     */
    private Image background;
    private ScrollPane scrollPane;
    /**
     * Laid out in its own coordinates, 870 wide with every entry centred on x 435, then wrapped by
     * scrollPane.
     */
    private Group credits;
    /**
     * Last value passed to scrollTo, starting at 0, so each call moves content only by the change
     * since the previous call.
     */
    private float scrollOffset = 0;

    /**
     * Supplies the skin, fonts, world size, stage, input layers, sound, vibration and screenStack
     * used throughout.
     */
    private GameScreen game;

    public AboutPopup(GameScreen game) {
        this.game = game;
    }

    public void buildUi() {
        root = new Group();
        credits = new Group();

        // Sized to the full world, so the dimming image covers everything behind the popup.
        background = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));
        background.setSize(game.worldWidth, game.worldHeight);
        root.addActor(background);

        content = new Group();


        // Borders are 10 units on each side; scaling by 0.5 draws the corners at 5 units, giving a
        // thin vertical knob.
        NinePatch ninePatch = new NinePatch(game.skin.getRegion("ui/ScrollButton"), 10, 10, 10, 10);
        ninePatch.scale(0.5f, 0.5f);
        NinePatchDrawable scrollDrawable = new NinePatchDrawable(ninePatch);
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        // Only the vertical knob is set, which matches horizontal scrolling being disabled on the
        // pane below.
        style.vScrollKnob = scrollDrawable;


        // Sized here but positioned after the box exists. Because they are added to content before
        // the box, the box draws over their lower parts.
        Image chainLeft = new Image(game.skin.getDrawable("ui_new/chain_large"));
        Image chainRight = new Image(game.skin.getDrawable("ui_new/chain_large"));
        chainLeft.setSize(40, 438.9189f);
        chainRight.setSize(40, 438.9189f);

        content.addActor(chainLeft);
        content.addActor(chainRight);



        float frameW = 1202.76f;
        Image box = new Image(game.skin.getDrawable("ui_new/leaderboard_box_main"));
        box.setSize(1202.76f, 946.52997f);
        // Net x inside content: 601.38 + 150 + 30 - 10 - 40 + 8 = 739.38.
        float x = frameW / 2 + 150f + 30f - 10f - 40f + 8f;
        // Centres the box vertically, then raises it by a net 3 units; with a worldHeight of 1080
        // that gives 540 - 473.265 + 3 = 69.735.
        float y = game.worldHeight / 2f - box.getHeight() / 2 + 5f - 2f;
        box.setPosition(x, y);
        content.addActor(box);


        // The chains sit 250 in from each side and end 110 below the box top, so their 438.92
        // height reaches about 329 units above it.
        chainLeft.setPosition(box.getX() + 250f, box.getY() + box.getHeight() - 100f - 10f);
        chainRight.setPosition(box.getX() + box.getWidth() - chainRight.getWidth() - 250f, box.getY() + box.getHeight() - 100f - 10f);


        float headlineWidth = 350f;
        float headlineHeight = 110f;

        Image headline = new Image(game.skin.getDrawable("ui_new/versus_box_center_headline"));
        headline.setSize(headlineWidth, headlineHeight);
        // The headline's bottom is 100 below the box top and it is 110 tall, so it pokes 10 units
        // above the frame.
        headline.setPosition(box.getX() + box.getWidth() / 2 - headline.getWidth() / 2, box.getY() + box.getHeight() - 100f);
        content.addActor(headline);

        Label headlineLabel = new Label("About", game.noOutBold60FontEntry);
        // Centred on the headline using the label's own width and height, which the Label
        // constructor sets to its preferred size.
        headlineLabel.setPosition(headline.getX() + headline.getWidth() / 2 - headlineLabel.getWidth() / 2,
                    headline.getY() + headline.getHeight() / 2 - headlineLabel.getHeight() / 2);
        content.addActor(headlineLabel);


        float scoreScreenIconWidth = 188.57999f;
        float scoreScreenIconHeight = 183.54f;
        Image closeBg = new Image(game.skin.getDrawable("ui_new/versus_box_right_x-bg"));
        closeBg.setSize(scoreScreenIconWidth, scoreScreenIconHeight);
        Image closeX = new Image(game.skin.getDrawable("ui_new/versus_box_right_x"));
        // closeX gets Touchable.disabled, and the listener sits on closeBg instead.
        closeX.setTouchable(Touchable.disabled);
        // Gives press feedback by shrinking the X icon while a touch on the background is held
        // over it.
        closeBg.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Scaling happens around the centre because closeX's origin is set to Align.center
                // further down.
                closeX.setScale(0.9f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Follows touchDown and touchUp: 0.9 while super.isOver() holds, 1.0 otherwise.
                if (super.isOver()) {
                    closeX.setScale(0.9f);
                } else {
                    closeX.setScale(1.0f);
                }

                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Resets the scale on every release; ClickListener still fires clicked only if the
                // release happens over the button.
                closeX.setScale(1.0f);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Tapping close runs close(), which removes this popup from game.screenStack.
                game.soundManager.play("tap1", true);
                // close runs before the vibration and before super.clicked, so the popup starts
                // sliding away inside the same tap.
                close();
                game.vibrator.vibrate(0);
                super.clicked(event, x, y);
            }
        });
        // Net y is box top - 190; with a height of 183.54 the background's top edge lands about
        // 6.5 units below the box top.
        closeBg.setPosition(box.getX() + box.getWidth() - 220f, box.getY() + box.getHeight() - 230f + 20f + 20f);

        float xSize = 99.75f;
        closeX.setSize(xSize, xSize);
        closeX.setOrigin(Align.center);
        closeX.setRotation(0f);
        // The net offset is 45 on each axis, close to the (188.58 - 99.75) / 2 = 44.4 that would
        // centre the X inside its background.
        closeX.setPosition(closeBg.getX() + 35f - 3f + 10f + 3f,
                    closeBg.getY() + 35f - 3f + 10f + 3f);

        content.addActor(closeBg);
        content.addActor(closeX);



        // The credits column starts here: each item's top is a running y below 0, and the item is
        // placed at that y minus its own height.
        Image logoAbout = new Image(game.skin.getDrawable("ui_new/logo_about"));
        logoAbout.setSize(464.72f, 328.56f);
        float logoX = 435 - logoAbout.getWidth() / 2;
        float logoY = 0 - logoAbout.getHeight();
        logoAbout.setPosition(logoX, logoY);
        credits.addActor(logoAbout);

        // The offsets net to +28, so the "by" label's top sits 28 units above the logo's bottom
        // edge, overlapping it slightly.
        float madeByY = 0 - logoAbout.getHeight() - 12f - 5f + 35f - 3f + 13f;
        Label madeByLabel = new Label("by", game.smallFontEntry);
        madeByLabel.setColor(Color.BLACK);
        madeByLabel.setPosition(435 - madeByLabel.getWidth() / 2, madeByY - madeByLabel.getHeight());
        credits.addActor(madeByLabel);

        // The studio logo's top is a net 28 units below the bottom of the "by" label.
        float studioLogoY = madeByY - madeByLabel.getHeight() - 20f - 5f - 3f;
        Image studioLogo = new Image(game.skin.getDrawable("credits/logo"));
        studioLogo.setSize(315f, 110.7f);
        credits.addActor(studioLogo);
        studioLogo.setPosition(435 - studioLogo.getWidth() / 2, studioLogoY - studioLogo.getHeight());

        // buttonY is a bottom edge, used directly by setPosition; it lies a net 146 units below
        // the studio logo.
        float buttonY = studioLogoY - studioLogo.getHeight() - 20f - 100f - 10f - 3f - 13f;

        // The studio and legal styles share the same up and down drawables and differ only in
        // font.
        TextButton.TextButtonStyle studioStyle = new TextButton.TextButtonStyle();
        studioStyle.font = game.out32Font;
        studioStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        studioStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        TextButton websiteButton = new TextButton("Website", studioStyle);
        TextButton contactButton = new TextButton("Contact us", studioStyle);


        TextButton.TextButtonStyle legalStyle = new TextButton.TextButtonStyle();
        legalStyle.font = game.out26Font;
        legalStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");
        legalStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        TextButton termsButton = new TextButton("Terms of Service", legalStyle);
        TextButton privacyButton = new TextButton("Privacy Policy", legalStyle);

        websiteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the link to the platform through Gdx.net.openURI; the popup stays open.
                Gdx.net.openURI("https://studio.example");
                super.clicked(event, x, y);
            }
        });

        contactButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A mailto URI, so the platform's mail handler receives it rather than a browser.
                Gdx.net.openURI("mailto:contact@studio.example");
                super.clicked(event, x, y);
            }
        });

        termsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example/termsofservice");
                super.clicked(event, x, y);
            }
        });

        privacyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example/privacypolicy");
                super.clicked(event, x, y);
            }
        });

        float backgroundBoxHeight = 80f;
        // Bottom padding on each label cell lifts the text 2 units within the 80-unit button.
        int textPad = 2;
        websiteButton.setSize(260f, backgroundBoxHeight);
        contactButton.setSize(260f, backgroundBoxHeight);
        termsButton.setSize(260f, backgroundBoxHeight);
        privacyButton.setSize(260f, backgroundBoxHeight);
        websiteButton.getLabelCell().padBottom(textPad);
        contactButton.getLabelCell().padBottom(textPad);
        termsButton.getLabelCell().padBottom(textPad);
        privacyButton.getLabelCell().padBottom(textPad);

        credits.addActor(websiteButton);
        credits.addActor(contactButton);
        credits.addActor(termsButton);
        credits.addActor(privacyButton);

        // Two columns around x 435: the left buttons end at 420 and the right ones start at 450, a
        // 30-unit gap.
        websiteButton.setPosition(435 - websiteButton.getWidth() - 15, buttonY);
        contactButton.setPosition(450, buttonY);
        // The second row is 110 lower, which is the 80 button height plus a 30-unit gap.
        termsButton.setPosition(435 - termsButton.getWidth() - 15, buttonY - 110);
        privacyButton.setPosition(450, buttonY - 110);



        TextButton.TextButtonStyle creditsStyle = new TextButton.TextButtonStyle();
        creditsStyle.font = game.mediumFont;
        creditsStyle.up = game.skin.getDrawable("ui_new/versus_box_left_headline");
        creditsStyle.down = game.skin.getDrawable("ui_new/versus_box_left_headline");
        TextButton creditsButton = new TextButton("Credits", creditsStyle);
        // Used only as a section badge; it ignores touches and has identical up and down
        // drawables.
        creditsButton.setTouchable(Touchable.disabled);
        creditsButton.setSize(240f, 65f);
        creditsButton.getLabelCell().padBottom(textPad);

        // Net -190 from buttonY, so the separator's top is 80 units below the bottom of the second
        // button row.
        float lineY = buttonY - 110 - 105 + 10 + 15;
        Image line = new Image(game.skin.getDrawable("credits/line"));
        line.setSize(500, 7);
        credits.addActor(line);
        line.setPosition(435 - line.getWidth() / 2, lineY - line.getHeight());

        credits.addActor(creditsButton);
        // Added after the line and centred on it, so the badge draws over the middle of the
        // separator.
        creditsButton.setPosition(line.getX() + line.getWidth() / 2 - creditsButton.getWidth() / 2, line.getY() + line.getHeight() / 2 - creditsButton.getHeight() / 2);

        // The first name's top is 65 units below the separator's bottom, while later entries use
        // 35.
        float creditY = lineY - line.getHeight() - 65;

        // Each entry follows the same pattern: a name, a 20-unit gap, a role, and for later
        // entries another 20-unit gap and a link label. A 40-unit gap and a separator line come
        // next, then 35 units before the following name.
        Label label1 = new Label("Jordan Blake", game.mediumFontEntry);
        credits.addActor(label1);
        label1.setPosition(435 - label1.getWidth() / 2, creditY - label1.getHeight());

        float creditLabelY = creditY - label1.getHeight() - 20;
        // A two-line label with centred alignment; its width is that of the longer line, so
        // centring on 435 keeps both lines balanced.
        Label label2 = new Label("Project lead, game idea & design,\n"
                    + "development & programming.", game.smallFontEntry);
        label2.setColor(Color.BLACK);
        label2.setAlignment(Align.center);

        credits.addActor(label2);
        label2.setPosition(435 - label2.getWidth() / 2, creditLabelY - label2.getHeight());

        float lineY2 = creditLabelY - label2.getHeight() - 40;
        Image line2 = new Image(game.skin.getDrawable("credits/line"));
        line2.setSize(500, 7);
        credits.addActor(line2);
        line2.setPosition(435 - line2.getWidth() / 2, lineY2 - line2.getHeight());

        float creditY2 = lineY2 - line2.getHeight() - 35;

        Label labelName2 = new Label("Sam Taylor", game.mediumFontEntry);
        credits.addActor(labelName2);
        labelName2.setPosition(435 - labelName2.getWidth() / 2, creditY2 - labelName2.getHeight());


        float creditLabelY2 = creditY2 - labelName2.getHeight() - 20;
        Label labelJob2 = new Label("Concept, art, animation, UI & UX.", game.smallFontEntry);
        labelJob2.setColor(Color.BLACK);
        labelJob2.setAlignment(Align.center);
        credits.addActor(labelJob2);
        labelJob2.setPosition(435 - labelJob2.getWidth() / 2, creditLabelY2 - labelJob2.getHeight());

        float creditLabelY2_2 = creditLabelY2 - labelJob2.getHeight() - 20f;
        // A single-line label, so it needs no setAlignment to look centred.
        Label labelUrl2 = new Label("artist-one.example", game.smallFontEntry);
        labelUrl2.setColor(Color.BLACK);
        credits.addActor(labelUrl2);


        labelUrl2.setPosition(435 - labelUrl2.getWidth() / 2, creditLabelY2_2 - labelUrl2.getHeight());

        // The next separator is 40 units below the link label; the same step repeats for each
        // entry that follows.
        float lineY3 = creditLabelY2_2 - labelUrl2.getHeight() - 40;
        Image line3 = new Image(game.skin.getDrawable("credits/line"));
        line3.setSize(500, 7);
        credits.addActor(line3);
        line3.setPosition(435 - line3.getWidth() / 2, lineY3 - line3.getHeight());

        float creditY3 = lineY3 - line3.getHeight() - 35;

        Label labelName3 = new Label("Robin Carter", game.mediumFontEntry);
        credits.addActor(labelName3);
        labelName3.setPosition(435 - labelName3.getWidth() / 2, creditY3 - labelName3.getHeight());


        float creditLabelY3 = creditY3 - labelName3.getHeight() - 20;
        Label labelJob3 = new Label("Art, art overhaul, UI & UX.", game.smallFontEntry);
        labelJob3.setColor(Color.BLACK);
        labelJob3.setAlignment(Align.center);
        credits.addActor(labelJob3);
        labelJob3.setPosition(435 - labelJob3.getWidth() / 2, creditLabelY3 - labelJob3.getHeight());

        float creditLabelY3_2 = creditLabelY3 - labelJob3.getHeight() - 20f;
        Label labelUrl3 = new Label("artstation.com/artist-two", game.smallFontEntry);
        labelUrl3.setColor(Color.BLACK);
        credits.addActor(labelUrl3);
        labelUrl3.setPosition(435 - labelUrl3.getWidth() / 2, creditLabelY3_2 - labelUrl3.getHeight());

        float lineY4 = creditLabelY3_2 - labelUrl3.getHeight() - 40;
        Image line4 = new Image(game.skin.getDrawable("credits/line"));
        line4.setSize(500, 7);
        credits.addActor(line4);
        line4.setPosition(435 - line4.getWidth() / 2, lineY4 - line4.getHeight());

        float creditY4 = lineY4 - line4.getHeight() - 35;

        Label labelName4 = new Label("Echo Works", game.mediumFontEntry);
        credits.addActor(labelName4);
        labelName4.setPosition(435 - labelName4.getWidth() / 2, creditY4 - labelName4.getHeight());


        float creditLabelY4 = creditY4 - labelName4.getHeight() - 20;
        Label labelJob4 = new Label("Music & sound effects.", game.smallFontEntry);
        labelJob4.setColor(Color.BLACK);
        labelJob4.setAlignment(Align.center);
        credits.addActor(labelJob4);
        labelJob4.setPosition(435 - labelJob4.getWidth() / 2, creditLabelY4 - labelJob4.getHeight());

        float creditLabelY4_2 = creditLabelY4 - labelJob4.getHeight() - 20f;
        Label labelUrl4 = new Label("composer.example", game.smallFontEntry);
        labelUrl4.setColor(Color.BLACK);
        credits.addActor(labelUrl4);
        labelUrl4.setPosition(435 - labelUrl4.getWidth() / 2, creditLabelY4_2 - labelUrl4.getHeight());

        float lineY5 = creditLabelY4_2 - labelUrl4.getHeight() - 40;
        Image line5 = new Image(game.skin.getDrawable("credits/line"));
        line5.setSize(500, 7);
        credits.addActor(line5);
        line5.setPosition(435 - line5.getWidth() / 2, lineY5 - line5.getHeight());

        float creditY5 = lineY5 - line5.getHeight() - 35;

        Label labelName5 = new Label("Casey Lee", game.mediumFontEntry);
        credits.addActor(labelName5);
        labelName5.setPosition(435 - labelName5.getWidth() / 2, creditY5 - labelName5.getHeight());


        float creditLabelY5 = creditY5 - labelName5.getHeight() - 20;
        Label labelJob5 = new Label("Sound effects.", game.smallFontEntry);
        labelJob5.setColor(Color.BLACK);
        labelJob5.setAlignment(Align.center);
        credits.addActor(labelJob5);
        labelJob5.setPosition(435 - labelJob5.getWidth() / 2, creditLabelY5 - labelJob5.getHeight());

        float creditLabelY5_2 = creditLabelY5 - labelJob5.getHeight() - 20f;
        Label labelUrl5 = new Label("sfx-artist.example", game.smallFontEntry);
        labelUrl5.setColor(Color.BLACK);
        credits.addActor(labelUrl5);
        labelUrl5.setPosition(435 - labelUrl5.getWidth() / 2, creditLabelY5_2 - labelUrl5.getHeight());

        // The final 40-unit gap stays at the bottom of the column as padding below the last label.
        float lastCreditY = creditLabelY5_2 - labelUrl5.getHeight() - 40f;

        // Every credits entry was placed at a negative Y, so lastCreditY is negative, and
        // subtracting 20 leaves a 20-unit margin below the last entry. For example, a lastCreditY
        // of -1480 gives -1500. Each entry is then raised by 1500, and 1500 is passed to credits.setSize below.
        float totalHeight = lastCreditY - 20f;
        // Entries were laid out below zero; shift them up so the group spans 0..height.
        for (Actor actor : credits.getChildren()) {
            actor.setY(actor.getY() + (totalHeight * -1f));
        }
        // Width 870 is twice the 435 centre used by every entry above, so the entries appear
        // centred within the pane.
        credits.setSize(870, totalHeight * -1f);



        scrollPane = new ScrollPane(credits, style);
        // The first argument disables the x axis and the second keeps the y axis scrollable.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setActor(credits);
        // Forces the pane to lay out with the credits' final size before its own size is set.
        scrollPane.validate();

        float scrollPaneHeight = 625f;
        // Uses credits.getHeight() when it is under 625, otherwise 625.
        float maxHeight = Math.min(credits.getHeight(), scrollPaneHeight);
        // When the credits are shorter than 625, the pane fits them exactly and has nothing to
        // scroll.
        scrollPane.setSize(credits.getWidth(), maxHeight);
        // Centres the pane vertically, then applies a net offset of -60 + 20 + 20 = -20.
        float y3 = game.worldHeight / 2f - scrollPane.getHeight() / 2 - 60f + 20f + 20f;
        // The constants net to +473 on top of half the pane's own getWidth().
        scrollPane.setPosition(scrollPane.getWidth() / 2 + 605f + 50f - 25f - 7f - 100f - 50f, y3);
        // A very large delta completes any smoothing or fade inside the pane at once, so what it
        // draws matches its state.
        scrollPane.act(999);
        content.addActor(scrollPane);

        root.addActor(content);
        // Transparent at the start, so the first fadeIn in open goes from invisible to opaque.
        background.setColor(1, 1, 1, 0);
        // The content starts at game.worldHeight. close() sends it back to that same Y.
        content.setPosition(game.worldWidth / 2f - 1344, game.worldHeight);

        // Added after scrollPane, so wherever they overlap this image draws over the scrolling
        // credits near the box bottom.
        Image paperend = new Image(game.skin.getDrawable("ui_new/leaderboard_box_main_paperend"));
        paperend.setSize(1041.69f, 67.86f);
        content.addActor(paperend);
        paperend.setPosition(box.getX() + 86f, box.getY() + 93f);
    }

    /**
     * Shifts content horizontally by the change from the previous offset; for example,
     * scrollTo(100) then scrollTo(40) moves it +100 and then -60. content must exist, so buildUi
     * has to run first.
     */
    public void scrollTo(float byAmount) {
        float diff = byAmount - this.scrollOffset;
        this.content.setX(this.content.getX() + diff);
        this.scrollOffset = byAmount;
    }

    /**
     * Returns without any effect while game.levelTransition.isActive() is true. This adds the popup to
     * game.screenStack and plays "popup_down". The close button calls close(), which reverses those
     * steps.
     */
    public void open() {
        if (game.levelTransition.isActive()) return;

        // Clearing actions cancels an unfinished close slide and its delayed removeActor on root,
        // so a quick reopen is not removed partway through.
        root.clearActions();
        content.clearActions();
        background.clearActions();

        // If root still sits on the stage from an unfinished close, scene2d's addActor detaches it
        // first and re-adds it on top.
        game.stage.addActor(root);
        root.setTouchable(Touchable.enabled);
        // The pushLayer must come before draw, so that popLayer() in close() returns the layers as they
        // were before this call.
        game.inputLayers.pushLayer();
        // On the new layer, only the back-key and stage processors receive input while the popup
        // is open.
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);

        game.screenStack.add(this);

        // A 0.1 second fade, shorter than the 0.5 second slide of the content.
        background.addAction(Actions.fadeIn(0.1f));

        // This matches the x that buildUi gives content. With a worldWidth of 1920 it is -384. The second
        // argument here is 0, while close() passes game.worldHeight, the Y the content starts at.
        float posX = game.worldWidth / 2f - 1344;
        // The content moves to y 0 with a bounce. Adding cameraOffsetX keeps it aligned with the
        // current camera shift.
        content.addAction(Actions.sequence(
                Actions.delay(0f),
                Actions.moveTo(posX + game.cameraOffsetX, 0, 0.5f, Interpolation.bounceOut)));


        // Settling the pane, setting scrollY to 0 (the top in ScrollPane), then settling it again
        // shows the credits from the top at once on every open.
        scrollPane.act(999);
        scrollPane.setScrollY(0f);
        scrollPane.act(999);

        game.soundManager.play("popup_down", true);
    }

    @Override
    public void close() {
        // Stops a running open bounce, so the slide up starts from wherever the content currently
        // is.
        root.clearActions();
        content.clearActions();
        background.clearActions();

        // Gives root Touchable.disabled, the opposite of the Touchable.enabled set by open().
        root.setTouchable(Touchable.disabled);
        // Restores the input layer that open saved with pushLayer.
        game.inputLayers.popLayer();

        // The true argument makes the removal compare by reference, so only this popup instance is
        // removed.
        game.screenStack.removeValue(this, true);

        background.addAction(Actions.fadeOut(0.1f));

        float posX = game.worldWidth / 2f - 1344;
        content.addAction(Actions.sequence(
                Actions.delay(0f),
                Actions.moveTo(posX + game.cameraOffsetX, game.worldHeight, 0.5f, Interpolation.pow3)));
        // The 0.5 second delay matches the slide duration, so root leaves the stage only after the
        // content has moved off screen.
        root.addAction(Actions.delay(0.5f, Actions.removeActor()));

        // Plays the counterpart of the "popup_down" sound used in open.
        game.soundManager.play("popup_up", true);
    }
}

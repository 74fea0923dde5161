package app.leaderboard;

import app.game.GameScreen;

/**
 * Popup with studio links and a scrolling credits list. buildUi() must run before hide() or
 * show(), because both use root, content, background and scrollPane, and only buildUi() creates
 * them.
 */
public class AboutPopup implements Screen {

    private M.e_2 root;
    private M.e_2 content;
    private O.d_2 background;
    private O.j_2 scrollPane;
    private M.e_2 credits;
    private float scrollOffset = 0;

    private GameScreen game;

    public AboutPopup(GameScreen game) {
        this.game = game;
    }

    public void buildUi() {
        root = new M.e_2();
        credits = new M.e_2();

        background = new O.d_2(game.assets.I("mixed/trans_pixel_full"));
        background.q0(game.baseWidth, game.renderHeight);
        root.y0(background);

        content = new M.e_2();


        v.f_2 ninePatch = new v.f_2(game.assets.e0("ui/ScrollButton"), 10, 10, 10, 10);
        ninePatch.p(0.5f, 0.5f);
        P.i_2 scrollDrawable = new P.i_2(ninePatch);
        O.j_2.d_2 style = new O.j_2.d_2();
        style.f = scrollDrawable;


        O.d_2 chainLeft = new O.d_2(game.assets.I("ui_new/chain_large"));
        O.d_2 chainRight = new O.d_2(game.assets.I("ui_new/chain_large"));
        chainLeft.q0(40, 438.9189f);
        chainRight.q0(40, 438.9189f);

        content.y0(chainLeft);
        content.y0(chainRight);



        float frameW = 1202.76f;
        O.d_2 box = new O.d_2(game.assets.I("ui_new/leaderboard_box_main"));
        box.q0(1202.76f, 946.52997f);
        // 601.38 + 150 + 30 - 10 - 40 + 8 = 739.38.
        float x = frameW / 2 + 150f + 30f - 10f - 40f + 8f;
        float y = game.renderHeight / 2f - box.z() / 2 + 5f - 2f;
        box.l0(x, y);
        content.y0(box);


        // Each chain is inset 250 from its side of the box, mirrored. They sit 110 below the box
        // top, 10 lower than the headline's 100.
        chainLeft.l0(box.K() + 250f, box.M() + box.z() - 100f - 10f);
        chainRight.l0(box.K() + box.J() - chainRight.J() - 250f, box.M() + box.z() - 100f - 10f);


        float headlineWidth = 350f;
        float headlineHeight = 110f;

        O.d_2 headline = new O.d_2(game.assets.I("ui_new/versus_box_center_headline"));
        headline.q0(headlineWidth, headlineHeight);
        // Centres the headline horizontally over the box.
        headline.l0(box.K() + box.J() / 2 - headline.J() / 2, box.M() + box.z() - 100f);
        content.y0(headline);

        O.g_2 headlineLabel = new O.g_2("About", game.noOutBold60FontEntry);
        headlineLabel.l0(headline.K() + headline.J() / 2 - headlineLabel.J() / 2,
                    headline.M() + headline.z() / 2 - headlineLabel.z() / 2);
        content.y0(headlineLabel);


        float scoreScreenIconWidth = 188.57999f;
        float scoreScreenIconHeight = 183.54f;
        O.d_2 closeBg = new O.d_2(game.assets.I("ui_new/versus_box_right_x-bg"));
        closeBg.q0(scoreScreenIconWidth, scoreScreenIconHeight);
        O.d_2 closeX = new O.d_2(game.assets.I("ui_new/versus_box_right_x"));
        // closeX gets M.i_2.disabled, and the listener sits on closeBg instead.
        closeX.s0(M.i_2.disabled);
        closeBg.m(new P.d_2() {
            @Override
            public boolean i(M.f_2 event, float x, float y, int pointer, int button) {
                closeX.o0(0.9f);
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void j(M.f_2 event, float x, float y, int pointer) {
                // Follows i() and k(): 0.9 while super.p() holds, 1.0 otherwise.
                if (super.p()) {
                    closeX.o0(0.9f);
                } else {
                    closeX.o0(1.0f);
                }

                super.j(event, x, y, pointer);
            }

            @Override
            public void k(M.f_2 event, float x, float y, int pointer, int button) {
                closeX.o0(1.0f);
                super.k(event, x, y, pointer, button);
            }

            @Override
            public void l(M.f_2 event, float x, float y) {
                // Tapping close runs show(), which removes this popup from game.screens.
                game.sounds.play("tap1", true);
                show();
                game.haptics.trigger(0);
                super.l(event, x, y);
            }
        });
        // The offsets net to -190 from the box top.
        closeBg.l0(box.K() + box.J() - 220f, box.M() + box.z() - 230f + 20f + 20f);

        float xSize = 99.75f;
        closeX.q0(xSize, xSize);
        closeX.j0(1);
        closeX.n0(0f);
        // The offsets net to +45 on both axes from closeBg.
        closeX.l0(closeBg.K() + 35f - 3f + 10f + 3f,
                    closeBg.M() + 35f - 3f + 10f + 3f);

        content.y0(closeBg);
        content.y0(closeX);



        O.d_2 logoAbout = new O.d_2(game.assets.I("ui_new/logo_about"));
        logoAbout.q0(464.72f, 328.56f);
        // 435 is the centre line that every entry in credits is placed about.
        float logoX = 435 - logoAbout.J() / 2;
        float logoY = 0 - logoAbout.z();
        logoAbout.l0(logoX, logoY);
        credits.y0(logoAbout);

        // The offsets after the logo net to +28.
        float madeByY = 0 - logoAbout.z() - 12f - 5f + 35f - 3f + 13f;
        O.g_2 madeByLabel = new O.g_2("by", game.smallFontEntry);
        madeByLabel.h0(u.b_2.i);
        madeByLabel.l0(435 - madeByLabel.J() / 2, madeByY - madeByLabel.z());
        credits.y0(madeByLabel);

        // The offsets net to -28.
        float studioLogoY = madeByY - madeByLabel.z() - 20f - 5f - 3f;
        O.d_2 studioLogo = new O.d_2(game.assets.I("credits/logo"));
        studioLogo.q0(315f, 110.7f);
        credits.y0(studioLogo);
        studioLogo.l0(435 - studioLogo.J() / 2, studioLogoY - studioLogo.z());

        // The offsets net to -146 below the studio logo.
        float buttonY = studioLogoY - studioLogo.z() - 20f - 100f - 10f - 3f - 13f;

        O.p_2.a_2 studioStyle = new O.p_2.a_2();
        studioStyle.p = game.out32Font;
        studioStyle.b = game.assets.I("ui_new/versus_box_right_button_down");
        studioStyle.a = game.assets.I("ui_new/versus_box_right_button");
        O.p_2 websiteButton = new O.p_2("Website", studioStyle);
        O.p_2 contactButton = new O.p_2("Contact us", studioStyle);


        O.p_2.a_2 legalStyle = new O.p_2.a_2();
        legalStyle.p = game.out26Font;
        legalStyle.b = game.assets.I("ui_new/versus_box_right_button_down");
        legalStyle.a = game.assets.I("ui_new/versus_box_right_button");
        O.p_2 termsButton = new O.p_2("Terms of Service", legalStyle);
        O.p_2 privacyButton = new O.p_2("Privacy Policy", legalStyle);

        websiteButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                game.platform.openUrl("https://studio.example");
                super.l(event, x, y);
            }
        });

        contactButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                game.platform.openUrl("mailto:contact@studio.example");
                super.l(event, x, y);
            }
        });

        termsButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                game.platform.openUrl("https://studio.example/termsofservice");
                super.l(event, x, y);
            }
        });

        privacyButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                game.platform.openUrl("https://studio.example/privacypolicy");
                super.l(event, x, y);
            }
        });

        float backgroundBoxHeight = 80f;
        int textPad = 2;
        websiteButton.q0(260f, backgroundBoxHeight);
        contactButton.q0(260f, backgroundBoxHeight);
        termsButton.q0(260f, backgroundBoxHeight);
        privacyButton.q0(260f, backgroundBoxHeight);
        websiteButton.x1().e(textPad);
        contactButton.x1().e(textPad);
        termsButton.x1().e(textPad);
        privacyButton.x1().e(textPad);

        credits.y0(websiteButton);
        credits.y0(contactButton);
        credits.y0(termsButton);
        credits.y0(privacyButton);

        // Two columns beside the 435 line. The left button ends 15 before it and the right one
        // starts 15 after it, at 450. The second row sits 110 lower.
        websiteButton.l0(435 - websiteButton.J() - 15, buttonY);
        contactButton.l0(450, buttonY);
        termsButton.l0(435 - termsButton.J() - 15, buttonY - 110);
        privacyButton.l0(450, buttonY - 110);



        O.p_2.a_2 creditsStyle = new O.p_2.a_2();
        creditsStyle.p = game.mediumFont;
        creditsStyle.a = game.assets.I("ui_new/versus_box_left_headline");
        creditsStyle.b = game.assets.I("ui_new/versus_box_left_headline");
        O.p_2 creditsButton = new O.p_2("Credits", creditsStyle);
        creditsButton.s0(M.i_2.disabled);
        creditsButton.q0(240f, 65f);
        creditsButton.x1().e(textPad);

        // The offsets net to -190 from buttonY, which is 80 below the second button row.
        float lineY = buttonY - 110 - 105 + 10 + 15;
        O.d_2 line = new O.d_2(game.assets.I("credits/line"));
        line.q0(500, 7);
        credits.y0(line);
        line.l0(435 - line.J() / 2, lineY - line.z());

        credits.y0(creditsButton);
        // Centres the button on the line in both directions.
        creditsButton.l0(line.K() + line.J() / 2 - creditsButton.J() / 2, line.M() + line.z() / 2 - creditsButton.z() / 2);

        float creditY = lineY - line.z() - 65;

        O.g_2 label1 = new O.g_2("Jordan Blake", game.mediumFontEntry);
        credits.y0(label1);
        label1.l0(435 - label1.J() / 2, creditY - label1.z());

        float creditLabelY = creditY - label1.z() - 20;
        O.g_2 label2 = new O.g_2("Project lead, game idea & design,\n"
                    + "development & programming.", game.smallFontEntry);
        label2.h0(u.b_2.i);
        label2.F0(1);

        credits.y0(label2);
        label2.l0(435 - label2.J() / 2, creditLabelY - label2.z());

        // Each block ends 40 above its line, and each name starts 35 below the line. The blocks
        // that follow repeat this spacing.
        float lineY2 = creditLabelY - label2.z() - 40;
        O.d_2 line2 = new O.d_2(game.assets.I("credits/line"));
        line2.q0(500, 7);
        credits.y0(line2);
        line2.l0(435 - line2.J() / 2, lineY2 - line2.z());

        float creditY2 = lineY2 - line2.z() - 35;

        O.g_2 labelName2 = new O.g_2("Sam Taylor", game.mediumFontEntry);
        credits.y0(labelName2);
        labelName2.l0(435 - labelName2.J() / 2, creditY2 - labelName2.z());


        float creditLabelY2 = creditY2 - labelName2.z() - 20;
        O.g_2 labelJob2 = new O.g_2("Concept, art, animation, UI & UX.", game.smallFontEntry);
        labelJob2.h0(u.b_2.i);
        labelJob2.F0(1);
        credits.y0(labelJob2);
        labelJob2.l0(435 - labelJob2.J() / 2, creditLabelY2 - labelJob2.z());

        float creditLabelY2_2 = creditLabelY2 - labelJob2.z() - 20f;
        O.g_2 labelUrl2 = new O.g_2("artist-one.example", game.smallFontEntry);
        labelUrl2.h0(u.b_2.i);
        credits.y0(labelUrl2);


        labelUrl2.l0(435 - labelUrl2.J() / 2, creditLabelY2_2 - labelUrl2.z());

        float lineY3 = creditLabelY2_2 - labelUrl2.z() - 40;
        O.d_2 line3 = new O.d_2(game.assets.I("credits/line"));
        line3.q0(500, 7);
        credits.y0(line3);
        line3.l0(435 - line3.J() / 2, lineY3 - line3.z());

        float creditY3 = lineY3 - line3.z() - 35;

        O.g_2 labelName3 = new O.g_2("Robin Carter", game.mediumFontEntry);
        credits.y0(labelName3);
        labelName3.l0(435 - labelName3.J() / 2, creditY3 - labelName3.z());


        float creditLabelY3 = creditY3 - labelName3.z() - 20;
        O.g_2 labelJob3 = new O.g_2("Art, art overhaul, UI & UX.", game.smallFontEntry);
        labelJob3.h0(u.b_2.i);
        labelJob3.F0(1);
        credits.y0(labelJob3);
        labelJob3.l0(435 - labelJob3.J() / 2, creditLabelY3 - labelJob3.z());

        float creditLabelY3_2 = creditLabelY3 - labelJob3.z() - 20f;
        O.g_2 labelUrl3 = new O.g_2("artstation.com/artist-two", game.smallFontEntry);
        labelUrl3.h0(u.b_2.i);
        credits.y0(labelUrl3);
        labelUrl3.l0(435 - labelUrl3.J() / 2, creditLabelY3_2 - labelUrl3.z());

        float lineY4 = creditLabelY3_2 - labelUrl3.z() - 40;
        O.d_2 line4 = new O.d_2(game.assets.I("credits/line"));
        line4.q0(500, 7);
        credits.y0(line4);
        line4.l0(435 - line4.J() / 2, lineY4 - line4.z());

        float creditY4 = lineY4 - line4.z() - 35;

        O.g_2 labelName4 = new O.g_2("Echo Works", game.mediumFontEntry);
        credits.y0(labelName4);
        labelName4.l0(435 - labelName4.J() / 2, creditY4 - labelName4.z());


        float creditLabelY4 = creditY4 - labelName4.z() - 20;
        O.g_2 labelJob4 = new O.g_2("Music & sound effects.", game.smallFontEntry);
        labelJob4.h0(u.b_2.i);
        labelJob4.F0(1);
        credits.y0(labelJob4);
        labelJob4.l0(435 - labelJob4.J() / 2, creditLabelY4 - labelJob4.z());

        float creditLabelY4_2 = creditLabelY4 - labelJob4.z() - 20f;
        O.g_2 labelUrl4 = new O.g_2("composer.example", game.smallFontEntry);
        labelUrl4.h0(u.b_2.i);
        credits.y0(labelUrl4);
        labelUrl4.l0(435 - labelUrl4.J() / 2, creditLabelY4_2 - labelUrl4.z());

        float lineY5 = creditLabelY4_2 - labelUrl4.z() - 40;
        O.d_2 line5 = new O.d_2(game.assets.I("credits/line"));
        line5.q0(500, 7);
        credits.y0(line5);
        line5.l0(435 - line5.J() / 2, lineY5 - line5.z());

        float creditY5 = lineY5 - line5.z() - 35;

        O.g_2 labelName5 = new O.g_2("Casey Lee", game.mediumFontEntry);
        credits.y0(labelName5);
        labelName5.l0(435 - labelName5.J() / 2, creditY5 - labelName5.z());


        float creditLabelY5 = creditY5 - labelName5.z() - 20;
        O.g_2 labelJob5 = new O.g_2("Sound effects.", game.smallFontEntry);
        labelJob5.h0(u.b_2.i);
        labelJob5.F0(1);
        credits.y0(labelJob5);
        labelJob5.l0(435 - labelJob5.J() / 2, creditLabelY5 - labelJob5.z());

        float creditLabelY5_2 = creditLabelY5 - labelJob5.z() - 20f;
        O.g_2 labelUrl5 = new O.g_2("sfx-artist.example", game.smallFontEntry);
        labelUrl5.h0(u.b_2.i);
        credits.y0(labelUrl5);
        labelUrl5.l0(435 - labelUrl5.J() / 2, creditLabelY5_2 - labelUrl5.z());

        float lastCreditY = creditLabelY5_2 - labelUrl5.z() - 40f;

        // Every credits entry was placed at a negative Y, so lastCreditY is negative, and
        // subtracting 20 leaves a 20-unit margin below the last entry. For example, a lastCreditY
        // of -1480 gives -1500. Each entry is then raised by 1500, and 1500 is passed at 365.
        float totalHeight = lastCreditY - 20f;
        // Entries were laid out below zero; shift them up so the group spans 0..height.
        for (M.b_2 actor : credits.H0()) {
            actor.v0(actor.M() + (totalHeight * -1f));
        }
        // 870 is twice the 435 centre line used for every entry above.
        credits.q0(870, totalHeight * -1f);



        scrollPane = new O.j_2(credits, style);
        scrollPane.v1(true, false);
        scrollPane.p1(credits);
        scrollPane.T0();

        float scrollPaneHeight = 625f;
        // Uses credits.z() when it is under 625, otherwise 625.
        float maxHeight = Math.min(credits.z(), scrollPaneHeight);
        scrollPane.q0(credits.J(), maxHeight);
        // The offsets net to -20.
        float y3 = game.renderHeight / 2f - scrollPane.z() / 2 - 60f + 20f + 20f;
        // The constants net to +473 on top of half the pane's own J().
        scrollPane.l0(scrollPane.J() / 2 + 605f + 50f - 25f - 7f - 100f - 50f, y3);
        scrollPane.j(999);
        content.y0(scrollPane);

        root.y0(content);
        background.g0(1, 1, 1, 0);
        // The content starts at game.renderHeight. show() sends it back to that same Y.
        content.l0(game.baseWidth / 2f - 1344, game.renderHeight);

        O.d_2 paperend = new O.d_2(game.assets.I("ui_new/leaderboard_box_main_paperend"));
        paperend.q0(1041.69f, 67.86f);
        content.y0(paperend);
        paperend.l0(box.K() + 86f, box.M() + 93f);
    }

    /**
     * scrollOffset holds the last absolute value, so content moves only by the difference. Going
     * from 40 to 100 shifts it by 60, and repeating 100 shifts it by 0.
     */
    public void scrollTo(float byAmount) {
        float diff = byAmount - this.scrollOffset;
        this.content.u0(this.content.K() + diff);
        this.scrollOffset = byAmount;
    }

    /**
     * Returns without any effect while game.transitions.active is true. This adds the popup to
     * game.screens and plays "popup_down". The close button calls show(), which reverses those
     * steps.
     */
    public void hide() {
        if (game.transitions.active) return;

        root.p();
        content.p();
        background.p();

        game.stage.h0(root);
        root.s0(M.i_2.enabled);
        // The save must come before apply, so that restore() in show() returns the layers as they
        // were before this call.
        game.layers.save();
        game.layers.apply(game.layers.layerBack, game.layers.layerMid);

        game.screens.add(this);

        background.k(N.a_2.f(0.1f));

        // This matches the X given at 384. With a baseWidth of 1920 it is -384. The second
        // argument here is 0, while show() passes game.renderHeight, the Y the content starts at.
        float posX = game.baseWidth / 2f - 1344;
        content.k(N.a_2.o(
                N.a_2.d(0f),
                N.a_2.j(posX + game.cameraOffsetX, 0, 0.5f, J.f_2.R)));


        scrollPane.j(999);
        scrollPane.t1(0f);
        scrollPane.j(999);

        game.sounds.play("popup_down", true);
    }

    @Override
    public void show() {
        root.p();
        content.p();
        background.p();

        // Gives root M.i_2.disabled, the opposite of the M.i_2.enabled set by hide().
        root.s0(M.i_2.disabled);
        game.layers.restore();

        game.screens.remove(this, true);

        background.k(N.a_2.g(0.1f));

        float posX = game.baseWidth / 2f - 1344;
        content.k(N.a_2.o(
                N.a_2.d(0f),
                N.a_2.j(posX + game.cameraOffsetX, game.renderHeight, 0.5f, J.f_2.m)));
        // The 0.5f matches the value passed in the content sequence above it.
        root.k(N.a_2.e(0.5f, N.a_2.k()));

        game.sounds.play("popup_up", true);
    }
}

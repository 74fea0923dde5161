package app.leaderboard;

import O.p_2;
import O.q_2;
import app.game.GameScreen;
import app.ui.Notice;
import com.renneno.tap.tap.goose.premium.json.JEvent;
import l.i_2;
import u.b_2;

public class DeleteAccountPopup implements Screen {
    private GameScreen game;
    private M.e_2 panel, content;
    private O.d_2 background;
    public p_2 deleteButton;
    public q_2 confirmField;

    private float scrollX = 0;
    public boolean shown = false;

    public DeleteAccountPopup(GameScreen game) {
        this.game = game;
    }

    public void build() {
        panel = new M.e_2();
        background = new O.d_2(game.assets.I("mixed/trans_pixel_180"));
        background.q0(game.width, game.height);
        panel.y0(background);

        content = new M.e_2();
        O.d_2 leftChain = new O.d_2(game.assets.I("ui_new/chain_large"));
        O.d_2 rightChain = new O.d_2(game.assets.I("ui_new/chain_large"));
        leftChain.q0(30, 329.18918f);
        rightChain.q0(30, 329.18918f);
        content.y0(leftChain);
        content.y0(rightChain);

        O.d_2 box = new O.d_2(game.assets.I("ui_new/general_box-2"));
        box.q0(900, 631.18164f);
        content.y0(box);
        leftChain.l0(80 + 50, box.z() - 110);
        rightChain.l0(box.J() - rightChain.J() - 90 - 50, box.z() - 110);
        panel.y0(content);

        O.d_2 versusBox = new O.d_2(game.assets.I("ui_new/versus_box_center_headline"));
        versusBox.q0(500, 110);
        content.y0(versusBox);
        // header pill
        versusBox.l0(box.K() + box.J() / 2 - versusBox.J() / 2, box.M() + box.z() - 100 - 20);
        O.g_2 title = new O.g_2("Delete Account", game.headlineStyle);
        title.l0(versusBox.K() + versusBox.J() / 2 - title.J() / 2,
                versusBox.M() + versusBox.z() / 2 - title.z() / 2);
        content.y0(title);

        O.d_2 okButton = new O.d_2(game.assets.I("ui_new/versus_box_right_x-bg"));
        okButton.q0(188.57999f * 1, 183.54f * 1);
        O.d_2 ok = new O.d_2(game.assets.I("ui_new/versus_box_right_x"));
        ok.s0(M.i_2.disabled);
        okButton.m(new P.d_2() {
            @Override
            public boolean i(M.f_2 event, float x, float y, int pointer, int button) {
                ok.o0(0.9f);
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void j(M.f_2 event, float x, float y, int pointer) {
                if (super.p()) {
                    ok.o0(0.9f);
                } else {
                    ok.o0(1f);
                }
                super.j(event, x, y, pointer);
            }

            @Override
            public void k(M.f_2 event, float x, float y, int pointer, int button) {
                ok.o0(1f);
                super.k(event, x, y, pointer, button);
            }

            @Override
            public void l(M.f_2 event, float x, float y) {
                game.sounds.play("tap1", true);
                hide();
                game.feedback.trigger(0);
                super.l(event, x, y);
            }
        });
        okButton.l0(
                box.K() + box.J() - 220 + 20,
                box.M() + box.z() - 230 + 25);
        ok.q0(99.75f, 99.75f);
        ok.j0(1);
        ok.n0(0);
        ok.l0(
                okButton.K() + 35 - 3 + 10 + 3,
                okButton.M() + 35 - 3 + 10 + 3);

        content.y0(okButton);
        content.y0(ok);

        O.g_2 messageLabel = new O.g_2("Delete your player account and all associated data on our server. WARNING! This process is final and cannot be undone!", game.bodyStyle);
        messageLabel.F0(1);
        messageLabel.K0(true);
        messageLabel.A0();
        messageLabel.t0(600);
        messageLabel.h0(b_2.i);
        content.y0(messageLabel);
        messageLabel.l0(box.K() + 400 / 2 - 50,
                box.M() + 350 + 20);

        p_2.a_2 textButtonStyle = new p_2.a_2();
        textButtonStyle.p = game.buttonFont;
        textButtonStyle.b = game.assets.I("ui_new/versus_box_right_button_down");
        textButtonStyle.a = game.assets.I("ui_new/versus_box_right_button");
        deleteButton = new p_2("Delete", textButtonStyle);
        deleteButton.q0(290, 90);
        deleteButton.l0(1110, 910);
        deleteButton.x1().e(5);
        deleteButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                String text = confirmField.P0();
                if (text != null && text.toLowerCase().equals("delete")) {
                    JEvent eventOut = new JEvent();
                    eventOut.setType("delete_account");
                    eventOut.setPayload(null);
                    eventOut.setDescription(null);
                    game.events.send(eventOut, true);
                    game.services.account.reset(false, true, false);
                } else {
                    Notice.show("Failed...", game.statusStyle, game.stage.z0(), game.width / 2.0f, 50, b_2.F);
                }
                confirmField.e1("");
                game.sounds.play("tap1", true);
                game.feedback.trigger(0);
                game.stage.H0();
                i_2.d.i(false);

                super.l(event, x, y);
            }
        });
        content.y0(deleteButton);

        q_2.f_2 textFieldStyle = new q_2.f_2();
        textFieldStyle.a = game.textFieldFont;
        textFieldStyle.e = game.textFieldBackground;
        textFieldStyle.b = b_2.e;
        textFieldStyle.i = game.assets.I("skin/default/selection");
        textFieldStyle.h = game.assets.I("skin/default/cursor");
        confirmField = new q_2("", textFieldStyle);
        confirmField.a1(1);
        confirmField.e1("");
        confirmField.b1(6);
        confirmField.q0(deleteButton.J(), deleteButton.z());
        content.y0(confirmField);
        confirmField.m(new P.d_2() {
            @Override
            public boolean i(M.f_2 event, float x, float y, int pointer, int butt) {
                game.drawLayers.draw(game.drawLayers.layerHud, game.drawLayers.layerMid);
                game.feedback.trigger(0);
                game.sounds.play("tap1", true);

                return super.i(event, x, y, pointer, butt);
            }

        });
        confirmField.m(new P.c_2() {
            @Override
            public void b(P.c_2.a_2 changeEvent, M.b_2 actor) {
                game.sounds.play("typing", true);
            }
        });

        content.y0(confirmField);
        confirmField.l0(100 + 52, 100 + 60);
        deleteButton.l0(confirmField.K() + confirmField.J() + 20, confirmField.M());
        O.g_2 label = new O.g_2("Write 'delete' to confirm deletion.", game.bodyStyle);
        label.h0(b_2.i);
        label.l0(confirmField.K() + confirmField.J() + 10 - label.J() / 2, confirmField.M() + confirmField.z() + 10);
        content.y0(label);

        background.g0(1, 1, 1, 0);
        content.l0(game.width / 2.0f - 910 / 2 + 10, game.height);
    }

    public void scrollTo(float targetX) {
        float maxX = game.width / 2.0f;
        if (targetX + 960 > maxX) {
            targetX = maxX - 960;
        } else if (maxX - 960 + targetX < 0) {
            targetX = 960 - maxX;
        }

        float delta = targetX - scrollX;
        content.u0(content.K() + delta);
        scrollX = targetX;
    }

    public void show() {
        if (game.blockingPopup.shown) {
            return;
        }
        panel.p();
        content.p();
        background.p();
        game.stage.h0(panel);
        panel.s0(M.i_2.enabled);
        game.drawLayers.pushLayer();
        game.drawLayers.draw(game.drawLayers.layerBack, game.drawLayers.layerMid);
        game.screens.a(this);
        background.k(N.a_2.f(0.1f));
        content.k(N.a_2.o(
                N.a_2.d(0),
                N.a_2.j(
                        game.width / 2.0f - 910 / 2 + game.cameraOffsetX + 10,
                        400,
                        0.5f,
                        J.f_2.R)));
        shown = true;
        game.sounds.play("popup_down", true);
    }

    @Override
    public void hide() {
        panel.p();
        content.p();
        background.p();
        panel.s0(M.i_2.disabled);
        game.drawLayers.popLayer();
        game.screens.p(this, true);
        background.k(N.a_2.g(0.1f));
        content.k(N.a_2.o(
                N.a_2.d(0),
                N.a_2.j(
                        game.width / 2.0f - 910 / 2 + game.cameraOffsetX + 10,
                        game.height,
                        0.5f, J.f_2.m)));
        panel.k(N.a_2.e(0.5f, N.a_2.k()));
        shown = false;
        game.sounds.play("popup_up", true);
        confirmField.e1("");
    }
}

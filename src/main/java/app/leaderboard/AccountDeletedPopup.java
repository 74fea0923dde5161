package app.leaderboard;

import O.p_2;
import app.game.GameScreen;
import l.i_2;
import u.b_2;

public class AccountDeletedPopup {

    private GameScreen game;
    private M.e_2 panel, content;
    private O.d_2 background, leftChain, rightChain;

    private float scrollX = 0;
    public boolean shown = false;

    public AccountDeletedPopup(GameScreen game) {
        this.game = game;
    }

    public void build() {
        shown = false;
        panel = new M.e_2();
        background = new O.d_2(game.assets.I("mixed/trans_pixel_180"));
        background.q0(game.width, game.height);
        panel.y0(background);

        content = new M.e_2();
        content.q0(1920, 1080);
        content.l0(game.width / 2.0f - content.J() / 2, game.height);
        panel.y0(content);

        leftChain = new O.d_2(game.assets.I("ui_new/chain_large"));
        rightChain = new O.d_2(game.assets.I("ui_new/chain_large"));
        leftChain.q0(30, 441.0811f);
        rightChain.q0(30, 441.0811f);
        content.y0(leftChain);
        content.y0(rightChain);

        O.d_2 box = new O.d_2(game.assets.I("ui_new/general_box-2"));
        box.q0(914, 641);
        content.y0(box);

        box.l0(
                content.J() / 2 - box.J() / 2 + 42 - 80 + 30 + 6,
                content.z() / 2 - box.z() / 2 + 265 / 5 - 50 - 15 - 2 + 5 + 10
        );

        leftChain.l0(box.K() + 250 - 40, box.M() + box.z() - 110 - 5);
        rightChain.l0(box.K() + box.J() - rightChain.J() - 250 + 40, box.M() + box.z() - 110 - 5);

        O.g_2 message = new O.g_2("Your account has been deleted.\nHope to see you again!", game.messageStyle);
        message.h0(b_2.i);
        message.F0(1);
        content.y0(message);
        message.l0(
                content.J() / 2 - message.J() / 2,
                content.z() / 2 - message.z() / 2 + 50
        );

        p_2.a_2 textButtonStyle = new p_2.a_2();
        textButtonStyle.p = game.buttonFont;
        textButtonStyle.b = game.assets.I("ui_new/versus_box_right_button_down");
        textButtonStyle.a = game.assets.I("ui_new/versus_box_right_button");

        if(!game.isIos() && !game.isWebGl()) {
            p_2 quitButton = new p_2("Quit Game", textButtonStyle);
            content.y0(quitButton);
            quitButton.x1().e(5);
            quitButton.q0(300, 100);
            quitButton.l0(
                    content.J() / 2 - quitButton.J() / 2,
                    message.M() - 50 - quitButton.z() + 26
            );
            quitButton.m(new P.d_2() {
                @Override
                public void l(M.f_2 event, float x, float y) {
                    i_2.a.k();
                    super.l(event, x, y);
                }
            });
        } else {
            message.l0(
                    content.J() / 2 - message.J() / 2,
                    content.z() / 2 - message.z() / 2
            );
        }

    }

    public void scrollTo(float targetX) {
        float delta = targetX - scrollX;
        content.u0(content.K() + delta);
        scrollX = targetX;
    }

    public void show () {
        panel.p();
        content.p();
        background.p();
        game.stage.h0(panel);
        panel.s0(M.i_2.enabled);
        game.drawLayers.pushLayer();
        game.drawLayers.draw(game.drawLayers.layerMid);
        // close every popup that is still open
        while(game.screens.b > 0) game.screens.l().hide();
        background.k(N.a_2.f(0.1f));
        content.k(N.a_2.o(
                N.a_2.d(0),
                N.a_2.j(
                        game.width / 2.0f - content.J() / 2 + game.cameraOffsetX,
                        game.height / 2.0f - content.z() / 2,
                        0.5f,
                        J.f_2.R)));
        shown = true;
        game.services.account.logOut();
    }
}

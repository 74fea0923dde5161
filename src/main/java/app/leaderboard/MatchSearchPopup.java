package app.leaderboard;

import app.game.GameScreen;
import u.b_2;

public class MatchSearchPopup {

    private GameScreen game;
    private M.e_2 panel;

    public boolean shown;

    private M.e_2 statusBox;
    private O.g_2 statusLabel;
    private b_2 statusColor;

    private float animTime = 0;
    private float resultTime = 0;
    private int dotCount = 0;
    private boolean resultShown = false;

    public MatchSearchPopup(GameScreen game) {
        this.game = game;
    }

    public void hide() {
        if(!shown) return;
        panel.p();
        panel.k(N.a_2.o(
                N.a_2.d(0),
                N.a_2.j(
                        game.width / 2.0f - 480 + 150,
                        game.height,
                        0.5f, J.f_2.m)));
        panel.k(N.a_2.e(0.5f, N.a_2.k()));
        shown = false;
        game.sounds.play("popup_up", true);
    }

    public void build() {
        statusColor = b_2.l("A9D043");

        shown = false;
        panel = new M.e_2();

        O.d_2 leftChain = new O.d_2(game.assets.I("ui_new/chain_large"));
        O.d_2 rightChain = new O.d_2(game.assets.I("ui_new/chain_large"));
        panel.y0(leftChain);
        panel.y0(rightChain);

        O.d_2 box = new O.d_2(game.assets.I("ui_new/general_box-2"));
        box.q0(548.4f, 384.6f);
        panel.y0(box);

        box.l0(0, 0);

        statusBox = new M.e_2();
        statusBox.q0(624 / 1.6f, 352 / 1.6f);
        panel.y0(statusBox);
        statusBox.l0(80, 80);
        statusLabel = new O.g_2("Finding match...", game.statusStyle);
        statusLabel.h0(b_2.i);
        statusBox.y0(statusLabel);
        statusLabel.l0(statusBox.J() / 2 - statusLabel.J() / 2, statusBox.z() / 2 - statusLabel.z() / 2);

        leftChain.q0(30, 329.18918f);
        rightChain.q0(30, 329.18918f);

        leftChain.l0(120, 300);
        rightChain.l0(398, 300);

        panel.l0(
                game.width / 2.0f - 480 + 150,
                game.height);

    }

    public void show () {
        panel.p();
        game.stage.h0(panel);
        panel.k(N.a_2.o(
                N.a_2.d(0),
                N.a_2.j(
                        game.width / 2.0f - 480 + 150,
                        game.height - 450,
                        0.5f, J.f_2.R)));
        shown = true;
        animTime = 0;
        resultTime = 0;
        dotCount = 0;
        resultShown = false;
        statusLabel.I0("Finding match...");
        statusLabel.h0(b_2.e);
        statusLabel.A0();
        statusLabel.l0(statusBox.J() / 2 - statusLabel.J() / 2 + 5, statusBox.z() / 2 - statusLabel.z() / 2);
        game.sounds.play("popup_down", true);
    }

    public void update(float delta, int state){
        if (!shown) return;

        if (state == 0) {
            animTime += delta;
            if (animTime > 0.5f) {
                animTime -= 0.5f;
                if(dotCount == 0){
                    dotCount = 1;
                    statusLabel.I0("Finding match");
                } else if (dotCount == 1) {
                    dotCount = 2;
                    statusLabel.I0("Finding match.");
                }  else if (dotCount == 2) {
                    dotCount = 3;
                    statusLabel.I0("Finding match..");
                } else {
                    dotCount = 0;
                    statusLabel.I0("Finding match...");
                }
            }
            statusLabel.h0(b_2.e);
        } else if (state == 1) {
            if(!resultShown){
                game.sounds.play("match_found", true);
                resultShown = true;
            }
            resultTime += delta;
            statusLabel.I0("Match found!");
            statusLabel.h0(statusColor);
            statusLabel.A0();
            statusLabel.l0(statusBox.J() / 2 - statusLabel.J() / 2,
                    statusBox.z() / 2 - statusLabel.z() / 2);

            if (resultTime > 1.5f) {
                hide();
            }
        } else {
            if(!resultShown){
                game.sounds.play("match_failed", true);
                resultShown = true;
            }
            resultTime += delta;
            statusLabel.I0("Failed!");
            statusLabel.h0(b_2.F);
            statusLabel.A0();
            statusLabel.l0(statusBox.J() / 2 - statusLabel.J() / 2,
                    statusBox.z() / 2 - statusLabel.z() / 2);

            if (resultTime > 1.5f) {
                hide();
            }
        }
    }
}

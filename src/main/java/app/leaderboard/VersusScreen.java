package app.leaderboard;

import O.p_2;

import Q.J_2;
import Q.q_2;

import app.game.GameScreen;

import com.renneno.tap.tap.goose.premium.json.JMap;
import com.renneno.tap.tap.goose.premium.json.communication.JGetMapRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusResponse;

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "unused"})
public class VersusScreen
        implements Screen {

    // paper end images
    private O.d_2 leftPaperImage;
    private O.d_2 centerPaperImage;
    private O.d_2 rightPaperImage;
    private O.g_2 nameHeaderLabel;
    private O.g_2 metersHeaderLabel;
    private O.g_2 rankHeaderLabel;
    private M.e_2 chipGroup;
    private O.d_2 geeseIcon;
    private p_2 oneVsOneButton;
    private p_2 oneVsTwoButton;
    private p_2 oneVsThreeButton;
    private p_2 practiceButton;
    private O.g_2 buyInLabel;
    private O.g_2 buyInGeeseLabel;
    private O.g_2 buyInAdLabel;
    private O.d_2 buyInGeeseIcon;
    private O.d_2 buyInAdIcon;
    private O.g_2 buyInCountLabel;
    private O.g_2 winLabel;
    private O.g_2 winGeeseLabel;
    private O.g_2 winMedalLabel;
    private O.d_2 winGeeseIcon;
    private O.d_2 winMedalIcon;

    private M.e_2 rootGroup;
    private O.d_2 backgroundImage;
    private M.e_2 contentGroup;
    private M.e_2 leftGroup;
    private M.e_2 rightGroup;
    private M.e_2 buttonGroup;
    private p_2 findMatchButton;
    private p_2 adButton;
    private O.d_2 adIcon;
    private O.g_2 loadingLabel;
    private p_2 versusRankingButton;
    private O.d_2 toggleButton;
    private M.e_2 statsGroup;
    private M.e_2 medalGroup;
    private O.g_2 chipLabel;
    private O.g_2 statsLabel;
    private O.g_2 eloLabel;
    private O.g_2 medalCountLabel;
    private O.d_2 medalIcon;
    private O.d_2 rightStatsImage;
    private O.d_2 topLine;
    private O.d_2 bottomLine;
    private O.d_2 medalRequirementIcon;
    private O.g_2 statsLoadingLabel;
    private O.g_2 medalRequirementLabel;
    private O.g_2 eloRequirementLabel;
    private O.g_2 lockedLabel;
    private O.g_2 selectModeLabel;
    private M.e_2 rankingContent;
    private O.j_2 rankingScrollPane;
    private O.j_2 leaderboardScrollPane;
    private M.e_2 sliderGroup;
    private O.d_2 sliderBox;
    private O.g_2 rankingLoadingLabel;
    private O.d_2 sliderHandle;
    private O.d_2 sliderBackground;
    private O.g_2 youLabel;
    private O.g_2 bestLabel;
    private M.e_2 leaderboardContent;
    private O.g_2 headerLabel;
    private O.g_2 notRankedLabel;
    private O.g_2 footerLabel;
    // Size of the RankRow pool built in createUi, and so the most rows the board can hold.
    private int maxRankingRows = 100;
    private J_2<MapItem> mapItemPool = new J_2<MapItem>() {
        @Override
        protected MapItem e() {
            return new MapItem();
        }
    };
    public boolean active = false;
    private GameScreen game;
    private Q.c_2<MapItem> mapItems = new Q.c_2<>();
    private O.g_2 selectMapLabel;
    private boolean rankUpPending = false;
    private boolean rankAnimating = false;
    private Q.c_2<RankRow> rankingRows = new Q.c_2<>();
    private Q.c_2<RankRow> rankingRowPool = new Q.c_2<>();
    private float horizontalIdleTime;
    private float verticalIdleTime;
    private float scrollTimer;
    public int selectedMode = 0;

    public VersusScreen(GameScreen game) {
        this.game = game;
    }

    // Mode -1 is practice; 0, 1 and 2 are 1v1, 1v2 and 1v3. Any other value returns null.
    private p_2 modeButton(int mode) {
        if (mode == -1) return practiceButton;
        if (mode == 0) return oneVsOneButton;
        if (mode == 1) return oneVsTwoButton;
        if (mode == 2) return oneVsThreeButton;
        return null;
    }

    private boolean hasMode(int mode) {
        if (selectedMap == null) return false;
        for (int i = 0; i < selectedMap.getModes_available().length; i++) {
            if (selectedMap.getModes_available()[i] == mode) return true;
        }
        return false;
    }

    // Returns 0 when the map lacks the mode, so callers then read the first mode's prices.
    private int modeIndex(JMap map, int mode) {
        for (int i = 0; i < map.getModes_available().length; i++) {
            if (map.getModes_available()[i] == mode) return i;
        }
        return 0;
    }

    // Returns every shown row to rankingRowPool and zeros the idle timers, so no paging request is
    // made for the old list.
    private void clearRanking() {
        leaderboardContent.o();
        leaderboardContent.q0(0, 0);
        leaderboardScrollPane.q0(0, 0);
        horizontalIdleTime = 0;
        verticalIdleTime = 0;
        for (RankRow row : rankingRows) {
            row.rankLabel.a0();
            row.nameLabel.a0();
            row.metersLabel.a0();
            rankingRowPool.a(row);
        }
        rankingRows.clear();
        notRankedLabel.a0();
    }

    // The handle rests 25 left of the track centre while the player's rank is shown and 25 right
    // otherwise. createUi starts it in the left place.
    private void centerSliderHandle() {
        if (game.settings.ranking.isPlayerRankShown()) {
            sliderHandle.l0(sliderBackground.K() + sliderBackground.J() / 2 - sliderHandle.J() / 2 - 25, sliderBackground.M() + sliderBackground.z() / 2 - sliderHandle.z() / 2);
        } else {
            sliderHandle.l0(sliderBackground.K() + sliderBackground.J() / 2 - sliderHandle.J() / 2 + 25, sliderBackground.M() + sliderBackground.z() / 2 - sliderHandle.z() / 2);
        }
    }

    // Does nothing before the first valid versus response, since the unlock check reads
    // versusResponse.
    private void refreshMapItems() {
        if (versusResponse == null) return;
        for (MapItem mapItem : mapItems) {
            boolean disabled = true;
            // Unlocked means no requirements, or best ELO and medals both at or above the map's
            // values.
            if (mapItem.map.getElo_required() <= 0 && mapItem.map.getMedals_required() <= 0 || (versusResponse.getPlayer_elo_best() >= mapItem.map.getElo_required() && versusResponse.getPlayer_medals() >= mapItem.map.getMedals_required())) {
                disabled = false;
            }
            // The pressed frame takes q0(486.35, 193.88) and l0(0, yPos - 6.94); the normal one
            // takes q0(475, 180) and l0(5.67, yPos). Since 475 + 2 * 5.67 = 486.35 and 180 + 2 *
            // 6.94 = 193.88, both frames share a centre.
            if (mapItem.map.getSeed() == selectedSeed) {
                mapItem.mapBackground.g0(1, 1, 1, 1);
                mapItem.mapBackground.C0(game.skin.I("ui_new/versus_box_center_maps-pressed"));
                mapItem.mapBackground.q0(486.34958f, 193.88174f);
                mapItem.mapBackground.l0(0, mapItem.yPos - 6.940872f);

            } else {
                mapItem.mapBackground.g0(1, 1, 1, 1);
                mapItem.mapBackground.C0(game.skin.I("ui_new/versus_box_center_maps"));
                mapItem.mapBackground.q0(475, 180);
                mapItem.mapBackground.l0(5.6747894f, mapItem.yPos);
            }
            if (disabled) {
                mapItem.mapBackground.g0(0.85f, 0.85f, 0.85f, 1f);
                mapItem.livesIcon.g0(0.8f, 0.8f, 0.8f, 1f);
                mapItem.medalIcon.g0(0.8f, 0.8f, 0.8f, 1f);
                mapItem.newBadge.g0(0.8f, 0.8f, 0.8f, 1f);
                mapItem.infoLabel.h0(dimColor);
                mapItem.eloLabel.h0(dimColor);
                mapItem.nameLabel.h0(dimColor);
                mapItem.medalCountLabel.h0(dimColor);
            } else {
                mapItem.mapBackground.g0(1, 1, 1, 1);
                mapItem.livesIcon.g0(1, 1, 1, 1);
                mapItem.medalIcon.g0(1, 1, 1, 1);
                mapItem.newBadge.g0(1, 1, 1, 1);
                mapItem.infoLabel.h0(u.b_2.i);
                mapItem.eloLabel.h0(u.b_2.i);
                mapItem.nameLabel.h0(u.b_2.i);
                mapItem.medalCountLabel.h0(u.b_2.i);
            }
        }
    }

    // Rebuilds the right panel for selectedMap: requirements when locked; otherwise mode buttons,
    // buy-in, prize and start buttons. With keepSelectedMode false, or a mode the map lacks, the
    // map's highest mode is chosen.
    private void layoutMapDetails(boolean keepSelectedMode) {
        if (selectedMap == null) return;
        boolean disabled = true;
        if (selectedMap.getElo_required() <= 0 && selectedMap.getMedals_required() <= 0 || (versusResponse.getPlayer_elo_best() >= selectedMap.getElo_required() && versusResponse.getPlayer_medals() >= selectedMap.getMedals_required())) {
            disabled = false;
        }
        final int modeCount = selectedMap.getModes_available().length;


        final float groupWidth = statsGroup.J();
        final float centerX = groupWidth / 2;


        visibleModes.e();
        visibleModes.c(selectedMap.getModes_available());
        visibleModes.o();

        // Every widget a branch below may add is given a0 here first, so no layout depends on what
        // the previous map or mode left.
        topLine.a0();
        bottomLine.a0();
        lockedLabel.a0();
        selectModeLabel.a0();
        comingSoonLabel.a0();
        oneVsOneButton.a0();
        oneVsTwoButton.a0();
        oneVsThreeButton.a0();
        practiceButton.a0();

        oneVsOneButton.q0(220, 90);
        oneVsTwoButton.q0(220, 90);
        oneVsThreeButton.q0(220, 90);
        practiceButton.q0(220, 90);

        this.winLabel.a0();
        this.buyInLabel.a0();
        winGeeseIcon.a0();
        winMedalIcon.a0();
        buyInAdIcon.a0();
        buyInGeeseIcon.a0();
        winGeeseLabel.a0();
        winMedalLabel.a0();
        buyInGeeseLabel.a0();
        buyInAdLabel.a0();
        eloRequirementLabel.a0();
        medalRequirementIcon.a0();
        medalRequirementLabel.a0();
        findMatchButton.a0();
        adButton.a0();




        if (disabled) {
            statsGroup.y0(lockedLabel);
            lockedLabel.l0(centerX - lockedLabel.J() / 2, 245 - lockedLabel.z() / 2 + 50 - 3 - 40);
            game.textBuilder.w();
            game.textBuilder.n("ELO: ").d(selectedMap.getElo_required()).n("+");
            eloRequirementLabel.I0(game.textBuilder.toString());
            eloRequirementLabel.A0();
            medalRequirementIcon.q0(80, 55.54348f);
            game.textBuilder.w();
            game.textBuilder.n("x").d(selectedMap.getMedals_required()).n("+");
            medalRequirementLabel.I0(game.textBuilder.toString());
            medalRequirementLabel.A0();
            float joinedW = eloRequirementLabel.J();
            statsGroup.y0(eloRequirementLabel);
            if (selectedMap.getMedals_required() > 0) {
                statsGroup.y0(medalRequirementIcon);
                statsGroup.y0(medalRequirementLabel);
                joinedW += medalRequirementIcon.J() + medalRequirementLabel.J() + 30;
            }
            eloRequirementLabel.l0(statsGroup.J() / 2 - joinedW / 2, lockedLabel.M() - 60 - 50 - 5 + 10 * 2);
            medalRequirementIcon.l0(eloRequirementLabel.K() + eloRequirementLabel.J() + 30, eloRequirementLabel.M() - 3);
            medalRequirementLabel.l0(medalRequirementIcon.K() + medalRequirementIcon.J() - 3, eloRequirementLabel.M());
        } else {
            statsGroup.y0(selectModeLabel);
            float bottomY = 0;
            // Layouts exist for one to four modes. With more, only the first four get buttons.
            if (modeCount == 1) {
                {
                    p_2 button = modeButton(visibleModes.h(0));
                    button.l0(centerX - button.J() / 2, 245 - button.z() / 2);
                    statsGroup.y0(button);
                }
                selectModeLabel.l0(241.5f - selectModeLabel.J() / 2, modeButton(visibleModes.h(0)).M() + modeButton(visibleModes.h(0)).z() + 50);
                bottomY = modeButton(visibleModes.h(0)).M() - 30;
                // A map whose only mode is practice moves that button up by 30 and adds the "(more
                // coming soon...)" note under it.
                if (visibleModes.h(0) == -1) {
                    statsGroup.y0(comingSoonLabel);
                    {
                        p_2 button = modeButton(visibleModes.h(0));
                        button.l0(centerX - button.J() / 2, 245 - button.z() / 2 + 30);
                        selectModeLabel.l0(241.5f - selectModeLabel.J() / 2, modeButton(visibleModes.h(0)).M() + modeButton(visibleModes.h(0)).z() + 30 + 3);
                        comingSoonLabel.l0(centerX - comingSoonLabel.J() / 2, modeButton(visibleModes.h(0)).M() - comingSoonLabel.z() - 3);
                    }
                    bottomY = modeButton(visibleModes.h(0)).M() - 45 - 30;
                }
            } else if (modeCount == 2) {
                {
                    p_2 button = modeButton(visibleModes.h(0));
                    button.l0(centerX - button.J() - 5, 245 - button.z() / 2);
                    statsGroup.y0(button);
                    button = modeButton(visibleModes.h(1));
                    button.l0(centerX + 5, 245 - button.z() / 2);
                    statsGroup.y0(button);
                }
                selectModeLabel.l0(241.5f - selectModeLabel.J() / 2, modeButton(visibleModes.h(1)).M() + modeButton(visibleModes.h(1)).z() + 50);
                bottomY = modeButton(visibleModes.h(1)).M() - 30;
            } else if (modeCount == 3) {
                {
                    p_2 button = modeButton(visibleModes.h(0));
                    button.l0(centerX - button.J() - 5, 250);
                    statsGroup.y0(button);
                    selectModeLabel.l0(241.5f - selectModeLabel.J() / 2, modeButton(visibleModes.h(0)).M() + modeButton(visibleModes.h(0)).z() + 20);
                    button = modeButton(visibleModes.h(1));
                    button.l0(centerX + 5, 245 - button.z() / 2);
                    statsGroup.y0(button);
                    button = modeButton(visibleModes.h(2));
                    button.l0(centerX - button.J() - 5, 240 - button.z());
                    statsGroup.y0(button);
                }
                bottomY = modeButton(visibleModes.h(2)).M();
            } else {
                {
                    p_2 button = modeButton(visibleModes.h(0));
                    button.l0(centerX - button.J() - 5, 250);
                    statsGroup.y0(button);
                    selectModeLabel.l0(241.5f - selectModeLabel.J() / 2, modeButton(visibleModes.h(0)).M() + modeButton(visibleModes.h(0)).z() + 20);
                    button = modeButton(visibleModes.h(1));
                    button.l0(centerX + 5, 250);
                    statsGroup.y0(button);
                    button = modeButton(visibleModes.h(2));
                    button.l0(centerX - button.J() - 5, 240 - button.z());
                    statsGroup.y0(button);
                    button = modeButton(visibleModes.h(3));
                    button.l0(centerX + 5, 240 - button.z());
                    statsGroup.y0(button);
                }
                bottomY = modeButton(visibleModes.h(3)).M();
            }

            boolean kms = false;

            // Each offered mode's button is dimmed to 0.7 with 0.6 alpha. The chosen one is set
            // back to full further down.
            for (int i = 0; i < selectedMap.getModes_available().length; i++) {
                if (selectedMap.getModes_available()[i] == 0) {
                    oneVsOneButton.g0(0.7f, 0.7f, 0.7f, 0.6f);
                    oneVsOneButton.w1().g0(0.7f, 0.7f, 0.7f, 0.6f);
                } else if (selectedMap.getModes_available()[i] == 1) {
                    oneVsTwoButton.g0(0.7f, 0.7f, 0.7f, 0.6f);
                    oneVsTwoButton.w1().g0(0.7f, 0.7f, 0.7f, 0.6f);
                } else if (selectedMap.getModes_available()[i] == 2) {
                    oneVsThreeButton.g0(0.7f, 0.7f, 0.7f, 0.6f);
                    oneVsThreeButton.w1().g0(0.7f, 0.7f, 0.7f, 0.6f);
                } else if (selectedMap.getModes_available()[i] == -1) {
                    practiceButton.g0(0.7f, 0.7f, 0.7f, 0.6f);
                    practiceButton.w1().g0(0.7f, 0.7f, 0.7f, 0.6f);
                }

                if (selectedMode == selectedMap.getModes_available()[i]) {
                    kms = true;
                }
            }

            if (!keepSelectedMode) {
                kms = false;
            }

            // Falls back to the highest mode number the map offers; with modes -1, 0 and 2 that is
            // 2.
            if (!kms) {
                int log2 = Integer.MIN_VALUE;
                for (int i = 0; i < selectedMap.getModes_available().length; i++) {
                    if (selectedMap.getModes_available()[i] > log2) {
                        log2 = selectedMap.getModes_available()[i];
                    }
                }
                selectedMode = log2;
            }

            // modeIndex returns 0 for a mode the map lacks, so the price arrays are then read at
            // the first slot.
            int modeIndex = modeIndex(selectedMap, selectedMode);

            if (selectedMode == 0) {
                oneVsOneButton.g0(1, 1, 1, 1);
                oneVsOneButton.w1().g0(1, 1, 1, 1);
            } else if (selectedMode == 1) {
                oneVsTwoButton.g0(1, 1, 1, 1);
                oneVsTwoButton.w1().g0(1, 1, 1, 1);
            } else if (selectedMode == 2) {
                oneVsThreeButton.g0(1, 1, 1, 1);
                oneVsThreeButton.w1().g0(1, 1, 1, 1);
            } else if (selectedMode == -1) {
                practiceButton.g0(1, 1, 1, 1);
                practiceButton.w1().g0(1, 1, 1, 1);
            }
            statsGroup.y0(winLabel);
            statsGroup.y0(buyInLabel);
            // Practice shows "-" as the prize and a buy-in of "1 ad", or "Free" for premium or
            // ad-free players.
            if (selectedMode == -1) {
                winLabel.I0("Win:");
                winLabel.A0();
                buyInLabel.I0("Buy in:");
                buyInLabel.A0();
                buyInLabel.l0(150 - buyInLabel.J(), bottomY - buyInLabel.z() - 20 + 10);
                winLabel.l0(150 - winLabel.J(), buyInLabel.M() - winLabel.z() - 5);
                winGeeseLabel.I0("-");
                winGeeseLabel.A0();
                if (!game.isPremium() && !game.isAdFree()) {
                    buyInGeeseLabel.I0("1 ad");
                } else {
                    buyInGeeseLabel.I0("Free");
                }
                buyInGeeseLabel.A0();
                statsGroup.y0(winGeeseLabel);
                statsGroup.y0(buyInGeeseLabel);
                winGeeseLabel.l0(winLabel.K() + winLabel.J() + 30, winLabel.M());
                buyInGeeseLabel.l0(buyInLabel.K() + buyInLabel.J() + 30, buyInLabel.M());
            } else {
                buyInLabel.I0("Buy in:");
                buyInLabel.A0();
                buyInLabel.l0(150 - buyInLabel.J(), bottomY - buyInLabel.z() - 20 + 10);
                if (selectedMap.getBuy_in_geese()[modeIndex] > 0) {
                    game.textBuilder.w();
                    game.textBuilder.n("x").d(selectedMap.getBuy_in_geese()[modeIndex]);
                    buyInGeeseLabel.I0(game.textBuilder.toString());
                    buyInGeeseLabel.A0();
                    statsGroup.y0(buyInGeeseLabel);
                    buyInGeeseIcon.q0(80, 80);
                    statsGroup.y0(buyInGeeseIcon);
                    buyInGeeseIcon.l0(buyInLabel.K() + buyInLabel.J() + 20, buyInLabel.M() - 30 + 5);
                    buyInGeeseLabel.l0(buyInGeeseIcon.K() + buyInGeeseIcon.J() - 13 - 5, buyInLabel.M());
                }
                if (selectedMap.getBuy_in_ads()[modeIndex]) {
                    if (!game.remoteConfig.isGeeseEnabled()) {
                        if (!game.isPremium() && !game.isAdFree()) {
                            buyInAdLabel.I0("1 ad");
                        } else {
                            buyInAdLabel.I0("Free");
                        }
                        buyInAdLabel.A0();
                        buyInAdLabel.l0(buyInLabel.K() + buyInLabel.J() + 30, buyInLabel.M());
                        statsGroup.y0(buyInAdLabel);
                    } else {
                        buyInAdLabel.I0("or 1 ad");
                        buyInAdLabel.A0();
                        statsGroup.y0(buyInAdLabel);
                        buyInAdIcon.q0(55, 55);
                        buyInAdLabel.l0(buyInGeeseLabel.K() + buyInGeeseLabel.J() + 5, buyInLabel.M());
                        buyInAdIcon.l0(buyInAdLabel.K() + buyInAdLabel.J(), buyInLabel.M() - 5);
                    }
                }
                winLabel.I0("Win:");
                winLabel.A0();
                winLabel.l0(150 - winLabel.J(), buyInLabel.M() - winLabel.z() - 5);
                if (selectedMap.getPrice_geese()[modeIndex] > 0) {
                    game.textBuilder.w();
                    game.textBuilder.n("x").d(selectedMap.getPrice_geese()[modeIndex]);
                    winGeeseLabel.I0(game.textBuilder.toString());
                    winGeeseLabel.A0();
                    statsGroup.y0(winGeeseLabel);
                    winGeeseIcon.q0(80, 80);
                    statsGroup.y0(winGeeseIcon);
                    winGeeseIcon.l0(winLabel.K() + winLabel.J() + 20, winLabel.M() - 30 + 5);
                    winGeeseLabel.l0(winGeeseIcon.K() + winGeeseIcon.J() - 13 - 5, winLabel.M());
                }
                if (selectedMap.getPrice_medals()[modeIndex] > 0) {
                    game.textBuilder.w();
                    game.textBuilder.n("x").d(selectedMap.getPrice_medals()[modeIndex]);
                    winMedalLabel.I0(game.textBuilder.toString());
                    winMedalLabel.A0();
                    statsGroup.y0(winMedalLabel);
                    winMedalIcon.q0(75, 52.07201f);
                    statsGroup.y0(winMedalIcon);
                    winMedalIcon.l0(winGeeseLabel.K() + winGeeseLabel.J() + 50 - 10 - 5, winLabel.M() - 5 + 2);
                    winMedalLabel.l0(winMedalIcon.K() + winMedalIcon.J() - 4, winLabel.M());
                    // Without geese the geese prize is 0, so the medal prize moves into the first
                    // slot after "Win:".
                    if (!game.remoteConfig.isGeeseEnabled()) {
                        winMedalIcon.l0(winLabel.K() + winLabel.J() + 20, winLabel.M() - 5 + 2);
                        winMedalLabel.l0(winMedalIcon.K() + winMedalIcon.J() - 4, winLabel.M());
                    }
                }
            }
            game.textBuilder.w();
            buyInCountLabel.I0(game.textBuilder.n("x").d(selectedMap.getBuy_in_geese()[modeIndex]).toString());
            buyInCountLabel.A0();
            buyInCountLabel.l0(findMatchButton.J() - buyInCountLabel.J() - 10, 29);

            // Find Match is added only for a geese buy-in above 0, and the ad button only where
            // the mode allows an ad buy-in. When only Find Match is added, it sits at x 392.
            if (selectedMap.getBuy_in_geese()[modeIndex] > 0) {
                buttonGroup.y0(findMatchButton);
            }

            if (selectedMode == -1) {
                adButton.z1("Practice");
                if (game.isAdFree()) {
                    adIcon.C0(game.skin.I("ui_new/adshort-2"));
                } else if (game.remoteConfig.usesLongAd()) {
                    adIcon.C0(game.skin.I("ui_new/ad-2"));
                } else {
                    adIcon.C0(game.skin.I("ui_new/adshort-2"));
                }
            } else {
                adButton.z1("Find Match");
                if (game.isAdFree()) {
                    adIcon.C0(game.skin.I("ui_new/adshort-2"));
                } else if (game.remoteConfig.usesLongAd()) {
                    adIcon.C0(game.skin.I("ui_new/ad-2"));
                } else {
                    adIcon.C0(game.skin.I("ui_new/adshort-2"));
                }
            }
            // The ad icon and x1().f(90) apply only to players who are neither premium nor
            // ad-free. Everyone else gets f(0) and no icon.
            if (!game.isPremium() && !game.isAdFree()) {
                adButton.y0(adIcon);
                adButton.x1().f(90);
            } else {
                adIcon.a0();
                adButton.x1().f(0);
            }


            if (selectedMap.getBuy_in_ads()[modeIndex]) {
                buttonGroup.y0(adButton);
                findMatchButton.l0(0, 0);
                adButton.l0(findMatchButton.J() + 30, 0);
            } else {
                findMatchButton.l0(392, 0);
            }


        }

        // A locked map gets one long line. Otherwise two short lines flank "Select Mode".
        if (disabled) {
            statsGroup.y0(topLine);
            topLine.q0(473, 10);
            topLine.l0(15, 376.5f);
        } else {
            statsGroup.y0(topLine);
            statsGroup.y0(bottomLine);
            topLine.q0(100, 10);
            topLine.l0(15, selectModeLabel.M() + selectModeLabel.z() / 2 - topLine.z() / 2 - 2);
            bottomLine.q0(120, 10);
            bottomLine.l0(selectModeLabel.K() + selectModeLabel.J() + 10, selectModeLabel.M() + selectModeLabel.z() / 2 - bottomLine.z() / 2 - 2);
        }


    }

    // Sends the groups to the same starting positions createUi gives them, so the next opening
    // starts from there. leftGroup and buttonGroup also add game.cameraOffsetX.
    @Override
    public void hide() {
        // Called with 0 first so a pending rank-up can still be applied before the screen closes.
        updateMedalAnimation(0);
        active = false;
        game.inputState.reset();
        game.screenStack.remove(this, true);
        rootGroup.p();
        contentGroup.p();
        leftGroup.p();
        rightGroup.p();
        buttonGroup.p();
        backgroundImage.p();
        rootGroup.s0(M.i_2.disabled);
        backgroundImage.k(N.a_2.g(0.1f));
        contentGroup.k(N.a_2.j(-750, game.height / 2f - scale * 870 + 10 + 15 + 10 - 6, 0.5f, J.f_2.m));
        leftGroup.k(N.a_2.j(game.width / 2f - scale * 620 - 15 + 2 + game.cameraOffsetX, game.height + 100, 0.5f, J.f_2.m));
        rightGroup.k(N.a_2.j(game.width + 50, game.height / 2f - scale * 750 + 10 - 30 - 6, 0.5f, J.f_2.m));
        buttonGroup.k(N.a_2.j(game.width / 2f + 960 - (findMatchButton.J() + adButton.J() + 20) - 50 + 20 + game.cameraOffsetX, -findMatchButton.z() - 20, 0.5f, J.f_2.m));
        rootGroup.k(N.a_2.e(0.5f, N.a_2.k()));
        game.sounds.play("popup_up", true);
        if (game.backgroundScreen != null) {
            game.backgroundScreen.onPopupClosed();
        }
    }

    // Fills the leaderboard from a ranking response. rankingType 0 is the top list and 1 centres
    // on the player. With no rows shown it builds a fresh list; otherwise it adds a page above or
    // below and keeps the view on the rows already seen.
    public void buildRanking(JGetMapRankingResponse json, int rankingType) {
        game.profiler.begin("buildRanking");

        loadingLabel.a0();
        // An empty top list, or a player-centred list where the player's rank is -1, leaves the
        // board empty. The second case shows notRankedLabel instead. Both still bring back the
        // slider.
        if (rankingType == 0 && json.getRanking_ranks() == null) {
            clearRanking();
            sliderGroup.l0(130, 30);
            sliderGroup.a0();
            contentGroup.y0(sliderGroup);
            return;
        } else if (rankingType == 1 && json.getRanking_player_rank() == -1) {
            clearRanking();
            contentGroup.y0(notRankedLabel);
            notRankedLabel.l0(375 - notRankedLabel.J() / 2 - 3, 437.5f - notRankedLabel.z() / 2 + 10);
            sliderGroup.l0(130, 30);
            sliderGroup.a0();
            contentGroup.y0(sliderGroup);
            return;
        }
        // 0: fresh list, 1: page below the shown rows, 2: page above the shown rows
        int changeType;

        // The first incoming rank is compared with the first shown rank. An equal rank also counts
        // as a page above.
        if (rankingRows.b > 0) {
            if (json.getRanking_ranks()[0] > rankingRows.h(0).rank) {
                changeType = +1;
            } else {
                changeType = 2;
            }
        } else {
            changeType = 0;
        }

        int removedFirst = 0;
        int removeCount = 0;


        // Rows only ever move between rankingRows and rankingRowPool; no RankRow is made after
        // createUi, so the two lists together always hold maxRankingRows rows. When a page needs
        // more rows than the pool has, the surplus is recycled from the far end of the shown list.
        // For example, 5 pooled rows and 20 incoming entries means 15 rows are recycled.
        if (changeType > 0) {
            int addCount = json.getRanking_ranks().length - rankingRowPool.b;
            if (addCount > 0) {
                // A page below drops rows from the front. Each dropped row that carried the top
                // marker is counted in removedFirst, because the footer "..." appears once that
                // row is gone.
                if (changeType == 1) {
                    removedFirst = 0;
                    for (int i = 0; i < addCount; i++) {
                        RankRow rankRow = rankingRows.n(0);
                        if (rankRow.atTop) removedFirst += 1;
                        rankRow.rankLabel.a0();
                        rankRow.nameLabel.a0();
                        rankRow.metersLabel.a0();
                        rankingRowPool.a(rankRow);
                        removeCount += 1;
                    }
                } else if (changeType == 2) {
                    for (int i = 0; i < addCount; i++) {
                        RankRow rankRow = rankingRows.m();
                        rankRow.rankLabel.a0();
                        rankRow.nameLabel.a0();
                        rankRow.metersLabel.a0();
                        rankingRowPool.a(rankRow);
                        removeCount += 1;
                    }
                }
            }
        }

        int rankingRowsAdded = 0;
        // For a page above, entries are taken from the last one back to the first and go through
        // j(0, …). Fresh lists and pages below keep the response order and go through a(…).
        for (int i = 0; i < json.getRanking_ranks().length; i++) {
            int j;
            if (changeType == 0 || changeType == 1) {
                j = i;
            } else {
                j = json.getRanking_ranks().length - 1 - i;
            }


            RankRow rankRow = rankingRowPool.m();
            rankRow.rank = json.getRanking_ranks()[j];
            rankRow.playerName = json.getRanking_names()[j];
            rankRow.meters = json.getRanking_meters()[j];
            rankRow.isSelf = json.getRanking_ranks()[j] == json.getRanking_player_rank();
            rankRow.atTop = false;
            rankRow.atBottom = false;
            // Only the response's first entry can get the top marker, and only its last entry the
            // bottom marker. Each is set only when the server reports that end of the list as
            // reached.
            if (json.isRanking_listEndReachedTop() && j == 0) {
                rankRow.atTop = true;
            }
            if (json.isRanking_listEndReachedBottom() && j == json.getRanking_ranks().length - 1) {
                rankRow.atBottom = true;
            }

            if (changeType == 0 || changeType == 1) {
                rankingRows.a(rankRow);
            } else {
                rankingRows.j(0, rankRow);
            }

            rankingRowsAdded += 1;
        }

        // rankingRowsAdded leaves out rows that carry an end marker. The page-above offset below
        // multiplies it by the 64-unit row pitch.
        if (rankingRows.g().atTop) {
            rankingRowsAdded -= 1;
        }
        if (rankingRows.l().atBottom) {
            rankingRowsAdded -= 1;
        }


        headerLabel.a0();
        footerLabel.a0();
        float todo = 0;
        // The header "..." is added only while the last row lacks the bottom marker, meaning more
        // ranks exist past it.
        if (!rankingRows.l().atBottom) {
            leaderboardContent.y0(headerLabel);
            headerLabel.l0(240 - headerLabel.J() / 2, 15 - headerLabel.z() / 2);
            todo += 30;
        }
        for (int i = 0; i < rankingRows.b; i++) {
            RankRow rankRow = rankingRows.h(rankingRows.b - 1 - i);
            game.textBuilder.w();
            // Ranks arrive zero-based and are shown one-based, so rank 0 reads "1".
            rankRow.rankLabel.I0(game.textBuilder.d(rankRow.rank + 1).toString());
            rankRow.rankLabel.A0();
            rankRow.rankLabel.l0(10, todo + 10);
            String name = rankRow.playerName;
            if (name.equals("LeckenderRudi")) name = "Rudi";
            boolean addedTrim = false;
            // The name loses one character per pass until nameLabel.J() is under 250, and "..." is
            // appended if anything was cut. If a cut leaves fewer than 5 characters, the loop
            // stops and the label keeps the last text set, which is the uncut step, without "...".
            while (true) {
                rankRow.nameLabel.I0(name);
                rankRow.nameLabel.A0();
                if (rankRow.nameLabel.J() < 250) {
                    if (addedTrim) {
                        game.textBuilder.w();
                        game.textBuilder.n(name).n("...");
                        rankRow.nameLabel.I0(game.textBuilder.toString());
                        rankRow.nameLabel.A0();
                    }
                    break;
                } else {
                    game.textBuilder.w();
                    game.textBuilder.n(name);
                    name = game.textBuilder.H(0, name.length() - 1);
                    if (name.length() < 5) {
                        break;
                    }
                    addedTrim = true;
                }
            }

            rankRow.nameLabel.l0(100, todo + 10);
            game.textBuilder.w();
            rankRow.metersLabel.I0(game.textBuilder.d(rankRow.meters).toString());
            rankRow.metersLabel.A0();
            rankRow.metersLabel.l0(380, todo + 10);
            leaderboardContent.y0(rankRow.rankLabel);
            leaderboardContent.y0(rankRow.nameLabel);
            leaderboardContent.y0(rankRow.metersLabel);
            // The player's own row is tinted A52D15. Every other row gets u.b_2.i, which also
            // resets the tint on rows reused from the pool.
            if (rankRow.isSelf) {
                rankRow.rankLabel.h0(u.b_2.l("A52D15"));
                rankRow.nameLabel.h0(u.b_2.l("A52D15"));
                rankRow.metersLabel.h0(u.b_2.l("A52D15"));
            } else {
                rankRow.rankLabel.h0(u.b_2.i);
                rankRow.nameLabel.h0(u.b_2.i);
                rankRow.metersLabel.h0(u.b_2.i);
            }
            todo += 64;
        }
        // The footer "..." is added only while the first row lacks the top marker.
        if (!rankingRows.g().atTop) {
            leaderboardContent.y0(footerLabel);
            footerLabel.l0(240 - footerLabel.J() / 2, 15 + todo - footerLabel.z() / 2 + 5);
            todo += 30;
        }

        leaderboardContent.q0(480, todo);
        leaderboardContent.l0(0, 0);

        // oldY is read before the content is set again, because the page-below and page-above
        // offsets are computed from it.
        float oldY = leaderboardScrollPane.g1();

        leaderboardScrollPane.p1(leaderboardContent);


        leaderboardScrollPane.T0();
        // The height is capped at 545, and shorter content uses its own height, so content height
        // minus scrollH is never negative.
        float scrollH = Math.min(leaderboardContent.z(), 545);
        leaderboardScrollPane.q0(leaderboardContent.J(), scrollH);

        leaderboardScrollPane.l0(135, 462.5f - scrollH / 2 - 25);

        leaderboardScrollPane.j(999);
        if (changeType == 0) {
            if (rankingType == 0) {
                // A fresh top list starts at offset content height minus scrollH.
                leaderboardScrollPane.l1(0, (float) ((leaderboardContent.z() - scrollH)), 0, 0);
            } else if (rankingType == 1) {
                int todoTodo = 0;
                if (!rankingRows.l().atBottom) {
                    todoTodo = 1;
                }
                // Centres the player's row. Rows are laid out from the last one, so the player's
                // row sits (b - 1 - (playerRank - firstRank)) rows in, plus half a row and 30 for
                // the header. For example, 10 rows from rank 40, player at 45, header shown,
                // scrollH 545: 32 + 4 * 64 + 30 - 272.5 = 45.5.
                float yDat = (float) (0 + 64 / 2 + (rankingRows.b - 1 - (json.getRanking_player_rank() - rankingRows.g().rank)) * 64 + todoTodo * 30 - (scrollH) / 2);
                // Clamped to the range 0 .. content height minus scrollH.
                if (yDat < 0) {
                    yDat = 0;
                }
                if (yDat > leaderboardContent.z() - scrollH) {
                    yDat = leaderboardContent.z() - scrollH;
                }
                leaderboardScrollPane.l1(0, (float) yDat, 0, 0);
            }

        } else if (changeType == 1) {
            // For a page below, the result is content height - scrollH - oldY + 64 per recycled
            // row, less 30 when a recycled row carried the top marker.
            float dat = (float) (oldY + scrollH - leaderboardContent.z() - 64 * removeCount);
            if (removedFirst != 0) {
                dat += 30;
            }
            dat = -dat;
            leaderboardScrollPane.l1(0, (float) (dat), 0, 0);
        } else if (changeType == 2) {
            // For a page above, the result is content height - scrollH - 64 per added row - oldY.
            // It is lowered by 34 when the first row has the top marker and by 64 when the last
            // row has the bottom marker.
            float dat = (float) (leaderboardContent.z() - (scrollH + 64 * rankingRowsAdded) - oldY);
            if (rankingRows.g().atTop) {
                dat -= 34;
            }
            if (rankingRows.l().atBottom) {
                dat -= 64;
            }
            leaderboardScrollPane.l1(0, (float) (dat), 0, 0);
        }
        leaderboardScrollPane.j(999);

        contentGroup.y0(leaderboardScrollPane);

        leftPaperImage.q0(562.38f, 71.82f);
        leftPaperImage.l0(90, 100);
        leftPaperImage.a0();
        contentGroup.y0(leftPaperImage);

        sliderGroup.l0(130, 30);
        sliderGroup.a0();
        contentGroup.y0(sliderGroup);

        horizontalIdleTime = 0;
        verticalIdleTime = 0;
        scrollTimer = 3;

        game.profiler.end("buildRanking");
    }


    // Checks and stores the versus response, builds the map list and stats panel, then the
    // ranking. An invalid response returns early and leaves versusResponse and the screen as they
    // were.
    public void showVersusData(JGetVersusResponse json, int rankingType) {
        // With geese disabled, every mode's geese buy-in and geese prize are set to 0 and the ad
        // buy-in is forced on. This changes the response's own arrays and happens before the
        // checks below.
        if (!game.remoteConfig.isGeeseEnabled() && json.getMaps() != null) {
            for (JMap map : json.getMaps()) {
                for (int j = 0; j < map.getBuy_in_geese().length; j++) {
                    map.getBuy_in_geese()[j] = 0;
                    map.getBuy_in_ads()[j] = true;
                    map.getPrice_geese()[j] = 0;
                }
            }
        }

        if (json.getMaps() == null) {
            System.out.println("server getVersus answer is not valid!!!");
            return;
        }
        // Every per-mode array must be as long as modes_available, because modeIndex is used as
        // one index into all of them.
        for (JMap map : json.getMaps()) {
            if (map.getModes_available().length != map.getBuy_in_geese().length
                    || map.getModes_available().length != map.getBuy_in_ads().length
                    || map.getModes_available().length != map.getPrice_geese().length
                    || map.getModes_available().length != map.getPrice_medals().length) {
                System.out.println("server getVersus answer is not valid!!!");
                return;
            }
        }
        versusResponse = json;


        loadingLabel.a0();
        statsLoadingLabel.a0();
        rankingLoadingLabel.a0();
        contentGroup.y0(rankHeaderLabel);
        contentGroup.y0(nameHeaderLabel);
        contentGroup.y0(metersHeaderLabel);
        float currentY = (float) (0 + 40);
        boolean foundSelected = false;
        // Maps are laid out from last to first, starting at y 40. Each is 180 high with a 25 gap
        // after all but index 0. For example, 3 maps sit at 40, 245 and 450 and leave currentY at
        // 630.
        for (int i = json.getMaps().length - 1; i >= 0; i--) {
            MapItem mapItem = mapItemPool.f();
            mapItem.map = json.getMaps()[i];
            mapItem.mapBackground.q0(475, 180);
            mapItem.mapBackground.l0(0, currentY);
            mapItem.yPos = currentY;

            if (mapItem.map.isIs_new()) {
                rankingContent.y0(mapItem.newBadge);
                mapItem.newBadge.q0(87, 98);
                mapItem.newBadge.l0(
                        mapItem.mapBackground.K() + mapItem.mapBackground.J() - 40 + 5,
                        mapItem.mapBackground.M() + mapItem.mapBackground.z() / 2 - mapItem.newBadge.z() / 2 - 3);
            }
            rankingContent.y0(mapItem.mapBackground);
            game.textBuilder.w();
            game.textBuilder.n(mapItem.map.getInfo());
            game.textBuilder.n(" Start with ");
            if (mapItem.map.getLives_start() == 1) {
                game.textBuilder.n("ONLY ");
            }
            // The spaces before "x" leave room for livesIcon, which is placed at infoLabel.K() +
            // infoLabel.J() - 86.
            game.textBuilder.n("       x");
            game.textBuilder.d(mapItem.map.getLives_start());
            game.textBuilder.n(".");

            mapItem.infoLabel.I0(game.textBuilder.toString());
            mapItem.infoLabel.A0();
            rankingContent.y0(mapItem.infoLabel);
            mapItem.infoLabel.l0(50, currentY + 25);

            mapItem.livesIcon.q0(60, 60);
            mapItem.livesIcon.l0(mapItem.infoLabel.K() + mapItem.infoLabel.J() - 60 - 20 + 3 - 8 - 1, mapItem.infoLabel.M() - 14 - 2);
            rankingContent.y0(mapItem.livesIcon);
            game.textBuilder.w();
            game.textBuilder.n("ELO: ");
            game.textBuilder.d(mapItem.map.getElo_required());
            game.textBuilder.n("+");

            if (mapItem.map.getMedals_required() > 0) {
                game.textBuilder.n(", ");
            }

            mapItem.eloLabel.I0(game.textBuilder.toString());
            mapItem.eloLabel.A0();
            mapItem.eloLabel.h0(u.b_2.i);
            rankingContent.y0(mapItem.eloLabel);
            mapItem.eloLabel.l0(50, currentY + 65);
            if (mapItem.map.getMedals_required() > 0) {
                mapItem.medalIcon.C0(game.skin.I("ui/medal"));
                mapItem.medalIcon.q0(55, 38.186142f);
                mapItem.medalIcon.l0(mapItem.eloLabel.K() + mapItem.eloLabel.J() + 8 - 3, mapItem.eloLabel.M());
                rankingContent.y0(mapItem.medalIcon);
                game.textBuilder.w();
                game.textBuilder.n("x").d(mapItem.map.getMedals_required());
                game.textBuilder.n("+");
                mapItem.medalCountLabel.I0(game.textBuilder.toString());
                mapItem.medalCountLabel.A0();
                mapItem.medalCountLabel.l0(mapItem.medalIcon.K() + mapItem.medalIcon.J() - 5 + 2, mapItem.eloLabel.M());
                mapItem.medalCountLabel.h0(u.b_2.i);
                rankingContent.y0(mapItem.medalCountLabel);
            }


            mapItem.nameLabel.I0(mapItem.map.getName());
            mapItem.nameLabel.A0();
            mapItem.nameLabel.h0(u.b_2.i);
            rankingContent.y0(mapItem.nameLabel);
            mapItem.nameLabel.l0(50, currentY + 105);
            // Same unlock rule as refreshMapItems and layoutMapDetails: no requirements, or best
            // ELO and medals both at or above the map's values. The three checks must stay in
            // step.
            if (mapItem.map.getElo_required() > 0 || mapItem.map.getMedals_required() > 0) {
                if (versusResponse.getPlayer_elo_best() < mapItem.map.getElo_required() || versusResponse.getPlayer_medals() < mapItem.map.getMedals_required()) {
                    mapItem.lockedOverlay.q0(mapItem.mapBackground.J(), mapItem.mapBackground.z());
                    rankingContent.y0(mapItem.lockedOverlay);
                    mapItem.lockedOverlay.l0(mapItem.mapBackground.K(), mapItem.mapBackground.M());
                    mapItem.lockedOverlay.s0(M.i_2.disabled);
                }
            }
            // The previous selection survives only if its seed is in the new list.
            if (mapItem.map.getSeed() == selectedSeed) {
                selectedMap = mapItem.map;
                selectedItem = mapItem;
                foundSelected = true;
            }

            mapItems.a(mapItem);

            if (i == 0) {
                currentY += mapItem.mapBackground.z();
            } else {
                currentY += mapItem.mapBackground.z() + 25;
            }
        }
        // A selectedSeed of 0 means nothing was chosen yet. That case, and a seed no longer
        // offered, both fall back to mapItems.l().
        if (selectedSeed == 0 || !foundSelected) {
            selectedSeed = mapItems.l().map.getSeed();
            selectedMap = mapItems.l().map;
            selectedItem = mapItems.l();
        }
        refreshMapItems();
        updateMedalAnimation(0);
        // The button slide-in runs only while the screen is active.
        if (active) {
            buttonGroup.p();
            buttonGroup.k(N.a_2.o(
                    N.a_2.d(0),
                    N.a_2.j(
                            game.width / 2f + 960 - (findMatchButton.J() + adButton.J() + 20) - 50 + 20 + game.cameraOffsetX,
                            26,
                            0.5f,
                            J.f_2.o

                    )

            ));
        }
        if (selectMapLabel == null) {
            selectMapLabel = new O.g_2("Select Map", game.mediumFontEntry);
        }
        selectMapLabel.a0();
        rankingContent.y0(selectMapLabel);
        selectMapLabel.l0(242.5f - selectMapLabel.J() / 2, currentY + 20);
        // Room for the "Select Map" label plus a 20 gap is added to the content height.
        currentY += selectMapLabel.z() + 20;
        rankingContent.q0(485, currentY);

        rankingScrollPane.a0();
        rankingScrollPane.p1(rankingContent);

        rankingScrollPane.T0();
        float scrollH = Math.min(rankingContent.z(), 620);
        rankingScrollPane.q0(rankingContent.J() + 50, scrollH);

        rankingScrollPane.l0(125, 620 - scrollH + 186 - 40);
        rankingScrollPane.a0();
        leftGroup.y0(rankingScrollPane);

        centerPaperImage.a0();
        leftGroup.y0(centerPaperImage);
        centerPaperImage.q0(557.33997f, 73.079994f);
        centerPaperImage.l0(90, 105);
        rankingScrollPane.j(999);
        // Scrolls so the selected map sits in the middle of the pane.
        rankingScrollPane.l1(0, selectedItem.yPos + selectedItem.mapBackground.z() / 2 - scrollH / 2, 0, 0);
        rankingScrollPane.j(999);

        statsGroup.o();
        statsGroup.a0();
        rightStatsImage.a0();
        rightStatsImage.q0(470, 238);

        rightStatsImage.l0(8, 420);
        statsGroup.y0(rightStatsImage);
        statsLabel.a0();
        statsGroup.y0(statsLabel);

        statsLabel.l0(244 - statsLabel.J() / 2, 645 - statsLabel.z() - 10 + 5);
        chipLabel.a0();
        geeseIcon.a0();
        chipGroup.a0();
        chipGroup.y0(chipLabel);

        chipLabel.l0(0, 0);
        statsGroup.y0(chipGroup);
        geeseIcon.q0(100, 100);
        statsGroup.y0(geeseIcon);
        chipGroup.j0(1);
        chipGroup.l0(145, statsLabel.M() - chipGroup.z() - 20 + 5 - 15 + 3);
        geeseIcon.l0(chipGroup.K() - 75 - 10 - 10 - 5, chipGroup.M() - 40 + 3);

        statsGroup.q0(488, 645);
        rightGroup.y0(statsGroup);
        statsGroup.l0(65, 130);

        medalCountLabel.a0();
        medalIcon.a0();
        medalGroup.a0();
        medalGroup.y0(medalCountLabel);
        medalCountLabel.l0(0, 0);

        // medalsShown is -1 until the first versus data, and that first value is shown directly.
        // Later, a rise is animated and a drop changes nothing.
        if (medalsShown == -1) {
            medalsShown = json.getPlayer_medals();
            game.textBuilder.w();
            if (medalsShown == -1) {
                game.textBuilder.n("-");
            } else {
                game.textBuilder.n("x").d(medalsShown);
            }
            medalCountLabel.I0(game.textBuilder.toString());
            medalCountLabel.A0();
            medalGroup.q0(medalCountLabel.J(), medalCountLabel.z());
            medalGroup.j0(1);
        } else if (medalsShown < json.getPlayer_medals()) {
            // A rise of exactly one only flags the rank-up. A larger rise also starts a count from
            // one above the old value up to the new total over 0.75 s; for example, 10 to 14
            // counts 11 through 14.
            if (json.getPlayer_medals() - medalsShown == 1) {
                rankUpPending = true;
                medalsShown = json.getPlayer_medals();
            } else {
                rankUpPending = true;
                medalsShown += 1;
                rankAnimating = true;
                rankFrom = medalsShown;
                medalsTarget = json.getPlayer_medals();
                animTime = 0f;
                animDuration = 0.75f;
            }
            // With geese disabled, elapsedTime restarts, so updateMedalAnimation waits 0.5 s
            // before showing the change.
            if (!game.remoteConfig.isGeeseEnabled()) {
                elapsedTime = 0f;
            }
        }

        statsGroup.y0(medalGroup);
        medalIcon.q0(90, 62.486412f);
        medalGroup.l0(chipGroup.K(), chipGroup.M() - 70
                - 5 + 5);
        medalIcon.l0(medalGroup.K() - 90 - 10 + 2, medalGroup.M() - 5 - 15 + 10 + 2);
        statsGroup.y0(medalIcon);
        eloLabel.a0();
        game.textBuilder.w();
        // A player ELO of -1 is shown as "ELO: -".
        if (json.getPlayer_elo() == -1) {
            game.textBuilder.n("ELO: -");
        } else {
            game.textBuilder.n("ELO: ").d(json.getPlayer_elo());
        }

        eloLabel.I0(game.textBuilder.toString());
        eloLabel.A0();
        statsGroup.y0(eloLabel);
        eloLabel.l0(275, chipGroup.M() - 40 + 3);

        // Without geese, the geese chip and icon are dropped. The medal row moves up by 43 into
        // their place, and the ELO label lines up with it.
        if (!game.remoteConfig.isGeeseEnabled()) {
            chipGroup.a0();
            geeseIcon.a0();
            medalGroup.l0(chipGroup.K(), chipGroup.M() - 70
                    - 5 + 5 + 33 + 10);
            medalIcon.l0(medalGroup.K() - 90 - 10 + 2, medalGroup.M() - 5 - 15 + 10 + 2);
            eloLabel.l0(275, medalGroup.M());
        }
        layoutMapDetails(false);
        // The ranking fields of the versus response are copied into a JGetMapRankingResponse so
        // the same buildRanking path serves both.
        JGetMapRankingResponse temp = new JGetMapRankingResponse();
        temp.setRanking_player_rank(json.getRanking_player_rank());
        temp.setRanking_names(json.getRanking_names());
        temp.setRanking_meters(json.getRanking_meters());
        temp.setRanking_ranks(json.getRanking_ranks());
        temp.setRanking_listEndReachedTop(json.isRanking_listEndReachedTop());
        temp.setRanking_listEndReachedBottom(json.isRanking_listEndReachedBottom());
        temp.setMap_ranking_type(json.getMap_ranking_type());
        buildRanking(temp, rankingType);
    }


    public void createUi() {
        // dimColor is set first because many labels below, and refreshMapItems, use it.
        dimColor = u.b_2.l("545454");
        rootGroup = new M.e_2();
        backgroundImage = new O.d_2(game.skin.I("mixed/trans_pixel_180"));
        backgroundImage.q0(game.width, game.height);
        rootGroup.y0(backgroundImage);
        O.d_2 rightBox;
        O.d_2 leftBox;
        O.d_2 centerBox;
        {
            O.d_2 rightCloseX;
            M.b_2 rightCloseXbg = new O.d_2(game.skin.I("ui_new/versus_box_right_x-bg"));
            rightCloseXbg.q0(188.57999f, 183.54f);
            rightCloseX = new O.d_2(game.skin.I("ui_new/versus_box_right_x"));

            rightCloseX.s0(M.i_2.disabled);

            final O.d_2 finalRightCloseX = rightCloseX;
            rightCloseXbg.m(new P.d_2() {
                @Override
                public boolean i(M.f_2 ev, float x, float y, int p, int b) {
                    finalRightCloseX.o0(0.9f);
                    return super.i(ev, x, y, p, b);
                }

                @Override
                public void j(M.f_2 ev, float x, float y, int p) {
                    if (super.p()) {
                        finalRightCloseX.o0(0.9f);
                    } else {
                        finalRightCloseX.o0(1f);
                    }
                    super.j(ev, x, y, p);
                }

                @Override
                public void k(M.f_2 ev, float x, float y, int p, int b) {
                    finalRightCloseX.o0(1f);
                    super.k(ev, x, y, p, b);
                }

                @Override
                public void l(M.f_2 ev, float x, float y) {
                    game.sounds.play("tap1", true);
                    hide();
                    game.haptics.vibrate(0);
                    super.l(ev, x, y);
                }
            });
            rightCloseXbg.l0(445, 783);

            rightCloseX.q0(99.75f, 99.75f);
            rightCloseX.j0(1);
            rightCloseX.n0(0);
            rightCloseX.l0(rightCloseXbg.K() + 35 - 3 + 10 + 3,
                    rightCloseXbg.M() + 35 - 3 + 10 + 3);

            contentGroup = new M.e_2();
            leftGroup = new M.e_2();
            rightGroup = new M.e_2();

            {
                M.b_2 scaffolding1;
                leftBox = new O.d_2(game.skin.I("ui_new/versus_box_left"));
                leftBox.q0(scale * 1609 * 0.74f, scale * 2294 * 0.74f);
                scaffolding1 = new O.d_2(game.skin.I("ui_new/scaffolding"));
                M.b_2 scaffolding2 = new O.d_2(game.skin.I("ui_new/scaffolding"));
                centerBox = new O.d_2(game.skin.I("ui_new/versus_box_center"));
                centerBox.q0(1736 * scale * 0.74f, scale * 2251 * 0.74f);
                M.b_2 chainLeft = new O.d_2(game.skin.I("ui_new/chain_large"));
                M.b_2 chainRight = new O.d_2(game.skin.I("ui_new/chain_large"));

                chainLeft.q0(37, 406);
                chainRight.q0(37, 406);

                chainLeft.l0(89, 717);
                chainRight.l0(611, 717);

                rightBox = new O.d_2(game.skin.I("ui_new/versus_box_right"));
                rightBox.q0(1609 * scale * 0.74f, scale * 2294 * 0.74f);

                scaffolding1.q0(450, 270.4091f);

                scaffolding1.l0(-370, 325);
                contentGroup.y0(scaffolding1);
                contentGroup.y0(leftBox);

                leftGroup.y0(chainLeft);
                leftGroup.y0(chainRight);


                leftGroup.y0(centerBox);

                O.d_2 centerBoxHeadline = new O.d_2(game.skin.I("ui_new/versus_box_center_headline"));
                centerBoxHeadline.q0(460, 115);
                centerBoxHeadline.l0(130, 850);

                leftGroup.y0(centerBoxHeadline);

                O.g_2 headlineLabel = new O.g_2("Versus Match", game.noOutBold60FontEntry);
                headlineLabel.l0(centerBoxHeadline.K() + centerBoxHeadline.J() / 2 - headlineLabel.J() / 2,
                        centerBoxHeadline.M() + centerBoxHeadline.z() / 2 - headlineLabel.z() / 2);

                leftGroup.y0(headlineLabel);
                scaffolding2.q0(450, 270.4091f);
                scaffolding2.l0(584 + 11, 310);

                rightGroup.y0(scaffolding2);

                rightGroup.y0(rightBox);

                rightGroup.y0(rightCloseXbg);
                rightGroup.y0(rightCloseX);
            }

            rootGroup.y0(contentGroup);
            rootGroup.y0(rightGroup);
            rootGroup.y0(leftGroup);
        }

        backgroundImage.g0(1, 1, 1, 0);
        contentGroup.l0(-750, game.height / 2f - scale * 870 + 10 + 15 + 10 - 6);
        leftGroup.l0(game.width / 2f - scale * 620 - 15 + 2, game.height + 100);
        rightGroup.l0(game.width + 50, game.height / 2f - scale * 750 + 10 - 30 - 6);

        buttonGroup = new M.e_2();
        rootGroup.y0(buttonGroup);

        p_2.a_2 textButtonStyle = new p_2.a_2();
        textButtonStyle.p = game.mediumFont;
        textButtonStyle.a = game.skin.I("ui_new/versus_button1");
        textButtonStyle.b = game.skin.I("ui_new/versus_button1_down");

        findMatchButton = new p_2("Find Match", textButtonStyle);

        findMatchButton.q0(390, 100);
        findMatchButton.x1().f(130);
        findMatchButton.x1().e(5);
        buttonGroup.y0(findMatchButton);

        M.b_2 findMatchIcon = new O.d_2(game.skin.I("ui_no_lives/geese1"));
        findMatchIcon.q0(85, 85);
        findMatchButton.y0(findMatchIcon);
        findMatchIcon.l0(findMatchButton.J() - 85 + 5 - 30 + 30 - 60 - 10, 0);
        // The local buyInLabel shadows the field of the same name. This label is buyInCountLabel.
        O.g_2 buyInLabel = buyInCountLabel = new O.g_2("x10", game.mediumFontEntry);
        findMatchButton.y0(buyInLabel);
        buyInLabel.l0(findMatchButton.J() - buyInLabel.J() - 10, 29);
        textButtonStyle = new p_2.a_2();
        textButtonStyle.p = game.mediumFont;
        textButtonStyle.a = game.skin.I("ui_new/versus_button2");
        textButtonStyle.b = game.skin.I("ui_new/versus_button2_down");

        adButton = new p_2("Find Match", textButtonStyle);
        adButton.q0(360, 100);
        adButton.x1().f(90);
        adButton.x1().e(5);
        adIcon = new O.d_2();
        adIcon.q0(120, 102.85715f);
        adIcon.j0(1);
        adIcon.n0(-10);

        adButton.y0(adIcon);
        adIcon.l0(adButton.J() - 120 - 10 - 10 + 25, 0);

        adButton.l0(findMatchButton.J() + 30, 0);
        buttonGroup.y0(adButton);

        findMatchButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                JMap map = selectedMap;
                int modeIndex = -1;
                if (map == null) {
                    game.haptics.vibrate(0);
                    game.sounds.play("tap1", true);
                    return;
                } else {
                    modeIndex = modeIndex(map, selectedMode);
                }

                // The geese buy-in is spent first, and the match starts only if that succeeds;
                // tick records the amount. Ad-free players without enough geese get only a sound,
                // while others get the geese shop.
                if (game.geese.trySpend(selectedMap.getBuy_in_geese()[modeIndex])) {
                    game.sounds.play("tap1", true);
                    hide();
                    game.haptics.vibrate(0);
                    game.matchSetup.mapData = selectedMap;
                    game.matchSetup.tick = selectedMap.getBuy_in_geese()[modeIndex];
                    game.matchmaker.start(false);
                } else if (game.isAdFree()) {
                    game.sounds.play("tap1", true);
                } else {
                    game.geeseShop.show(true);
                    game.sounds.play("tap1", true);
                    game.haptics.vibrate(0);
                }

                super.l(event, x, y);
            }
        });


        adButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                if (selectedMap == null) {
                    game.haptics.vibrate(0);
                    game.sounds.play("tap1", true);
                    return;
                }
                game.haptics.vibrate(0);
                game.sounds.play("tap1", true);
                game.matchSetup.tick = 0;
                // Players who are neither premium nor ad-free go through game.ads.show(1) for both
                // practice and matches. Others start at once, with practice flagged by
                // selectedMode -1.
                if (!game.isPremium() && !game.isAdFree()) {
                    if (selectedMode == -1) {
                        game.ads.show(1);
                    } else {
                        game.ads.show(1);
                    }
                } else {
                    hide();
                    game.matchSetup.mapData = selectedMap;
                    game.matchmaker.start(selectedMode == -1);
                }


                super.l(event, x, y);
            }
        });

        float buttonGroupW = (findMatchButton.J() + adButton.J() + 20);

        buttonGroup.l0(game.width / 2f + 960 - buttonGroupW - 50 + 20, -findMatchButton.z() - 20);
        textButtonStyle = new p_2.a_2();
        textButtonStyle.p = game.mediumFont;
        textButtonStyle.a = game.skin.I("ui_new/versus_box_right_button");
        textButtonStyle.b = game.skin.I("ui_new/versus_box_right_button_down");

        versusRankingButton = new p_2("Versus Ranking", textButtonStyle);
        rightGroup.y0(versusRankingButton);
        versusRankingButton.q0(350, 110);
        versusRankingButton.l0(40, 805);
        versusRankingButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                game.sounds.play("tap1", true);
                game.haptics.vibrate(0);
                game.versusRanking.show();
                super.l(event, x, y);
            }
        });
        p_2.a_2 smallButtonStyle = new p_2.a_2();
        smallButtonStyle.p = game.mediumFont;
        smallButtonStyle.a = game.skin.I("ui_new/versus_box_right_button-small");
        smallButtonStyle.b = game.skin.I("ui_new/versus_box_right_button-small");
        oneVsOneButton = new p_2("1v1", smallButtonStyle);
        oneVsTwoButton = new p_2("1v2", smallButtonStyle);
        oneVsThreeButton = new p_2("1v3", smallButtonStyle);
        practiceButton = new p_2("Practice", smallButtonStyle);
        oneVsOneButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                // Taps on the mode already chosen, or on one the map does not offer, change
                // nothing.
                if (selectedMode != 0 && hasMode(0)) {
                    selectedMode = 0;
                    layoutMapDetails(true);
                    game.haptics.vibrate(0);
                    game.sounds.play("tap1", true);
                }
                super.l(event, x, y);
            }
        });
        oneVsTwoButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                if (selectedMode != 1 && hasMode(1)) {
                    selectedMode = 1;
                    layoutMapDetails(true);
                    game.haptics.vibrate(0);
                    game.sounds.play("tap1", true);
                }
                super.l(event, x, y);
            }
        });
        oneVsThreeButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                if (selectedMode != 2 && hasMode(2)) {
                    selectedMode = 2;
                    layoutMapDetails(true);
                    game.haptics.vibrate(0);
                    game.sounds.play("tap1", true);
                }
                super.l(event, x, y);
            }
        });
        practiceButton.m(new P.d_2() {
            @Override
            public void l(M.f_2 event, float x, float y) {
                if (selectedMode != -1 && hasMode(-1)) {
                    selectedMode = -1;
                    layoutMapDetails(true);
                    game.haptics.vibrate(0);
                    game.sounds.play("tap1", true);
                }
                super.l(event, x, y);
            }
        });

        leaderboardContent = new M.e_2();
        v.f_2 ninePatch = new v.f_2(game.skin.e0("ui/ScrollButton"), 10, 10, 10, 10);
        ninePatch.p(0.5f, 0.5f);
        P.i_2 w2Drawable = new P.i_2(ninePatch);
        O.j_2.d_2 scrollPaneStyle = new O.j_2.d_2();
        scrollPaneStyle.f = w2Drawable;
        leaderboardScrollPane = new O.j_2(leaderboardContent, scrollPaneStyle);
        leaderboardScrollPane.v1(true, false);


        // These are the only RankRow instances ever made. buildRanking recycles them, so the board
        // holds at most maxRankingRows rows.
        for (int i = 0; i < maxRankingRows; i++) {
            rankingRowPool.a(new RankRow());
        }

        headerLabel = new O.g_2("...", game.mediumNoOutFontEntry);
        footerLabel = new O.g_2("...", game.mediumNoOutFontEntry);
        headerLabel.h0(u.b_2.i);
        footerLabel.h0(u.b_2.i);
        {
            O.d_2 headline = new O.d_2(game.skin.I("ui_new/versus_box_left_headline"));
            O.g_2 headlineLabel = new O.g_2("Map Leaderboard", game.noOutBold43FontEntry);
            headlineLabel.h0(u.b_2.e);
            rankHeaderLabel = new O.g_2("#", game.mediumFontEntry);
            nameHeaderLabel = new O.g_2("Name", game.mediumFontEntry);
            metersHeaderLabel = new O.g_2("Meters", game.mediumFontEntry);

            headline.l0(110, 835);
            headline.q0(420, 100);
            headlineLabel.l0(headline.K() + headline.J() / 2 - headlineLabel.J() / 2,
                    headline.M() + headline.z() / 2 - headlineLabel.z() / 2 + 3 - 3);
            rankHeaderLabel.l0(135, 725);
            nameHeaderLabel.l0(225, rankHeaderLabel.M());
            metersHeaderLabel.l0(465, rankHeaderLabel.M());
            contentGroup.y0(headline);
            contentGroup.y0(headlineLabel);
            headlineLabel.s0(M.i_2.disabled);
            rankHeaderLabel.s0(M.i_2.disabled);
            nameHeaderLabel.s0(M.i_2.disabled);
            metersHeaderLabel.s0(M.i_2.disabled);

            sliderBox = new O.d_2(game.skin.I("ui_new/versus_box_left_sliderbox"));
            sliderHandle = new O.d_2(game.skin.I("ui_new/versus_box_left_slider"));
            sliderBackground = new O.d_2(game.skin.I("ui_new/versus_box_left_sliderbox-2"));
            youLabel = new O.g_2("You", game.mediumFontEntry);
            bestLabel = new O.g_2("Best", game.mediumFontEntry);
            toggleButton = new O.d_2(game.skin.I("mixed/trans_pixel_full"));

            sliderGroup = new M.e_2();
            sliderGroup.y0(sliderBox);

            sliderGroup.y0(sliderBackground);
            sliderGroup.y0(sliderHandle);

            sliderGroup.y0(youLabel);
            sliderGroup.y0(bestLabel);

            sliderBox.q0(327.15f, 95.85f);
            sliderBox.l0(0, 0);
            sliderBackground.q0(71.68f, 31f);
            sliderBackground.l0(sliderBox.K() + sliderBox.J() / 2 - sliderBackground.J() / 2 - 5 - 3 - 5 - 2 + 5,
                    sliderBox.M() + sliderBox.z() / 2 - sliderBackground.z() / 2 + 2 - 3);

            sliderHandle.q0(65.1f, 65.1f);
            sliderHandle.l0(sliderBackground.K() + sliderBackground.J() / 2 - sliderHandle.J() / 2 - 25,
                    sliderBackground.M() + sliderBackground.z() / 2 - sliderHandle.z() / 2);

            youLabel.l0(sliderBackground.K() - youLabel.J() - 25 - 2 - 3 + 7, sliderBackground.M() - 2 - 1 - 2);
            bestLabel.l0(sliderBackground.K() + sliderBackground.J() + 25 + 2 - 3, sliderBackground.M() - 2 - 2 - 1);

            toggleButton.q0(sliderBox.J(), sliderBox.z());
            toggleButton.l0(sliderBox.K(), sliderBox.M());
            sliderGroup.y0(toggleButton);

            toggleButton.m(new P.d_2() {
                private float lastX;
                private boolean dragged = false;

                @Override
                public boolean i(M.f_2 ev, float x, float y, int p, int b) {
                    // lastX starts on the side that cannot trigger. A drag therefore toggles only
                    // after it crosses the threshold from the other side: 110 to show the player's
                    // rank, 190 to hide it.
                    dragged = false;
                    if (!game.settings.ranking.isPlayerRankShown()) {
                        lastX = 0;
                    } else {
                        lastX = Float.MAX_VALUE;
                    }
                    return super.i(ev, x, y, p, b);
                }

                @Override
                public void j(M.f_2 event, float x, float y, int pointer) {
                    boolean b2 = false;
                    // Only moves with y between -10 and 105 count.
                    if (y > -10 && y < 95 + 10) {
                        if (!game.settings.ranking.isPlayerRankShown() && x < 95 + 15 && lastX >= 95 + 15) {
                            b2 = true;
                            dragged = true;
                            game.settings.ranking.setPlayerRankShown(true);
                        } else if (game.settings.ranking.isPlayerRankShown() && x > 190 && lastX <= 190) {
                            b2 = true;
                            dragged = true;
                            game.settings.ranking.setPlayerRankShown(false);
                        }
                    }
                    lastX = x;
                    if (b2) {
                        centerSliderHandle();
                        clearRanking();
                        int rankingType = game.settings.ranking.isPlayerRankShown() ? 1 : 0;
                        if (selectedMap != null) {
                            // Each toggle asks for ranks 0 .. 9 of the new ranking type.
                            game.server.requestMapRanking(rankingType, 0, 9, selectedSeed);
                            contentGroup.y0(loadingLabel);
                            loadingLabel.l0(370 - loadingLabel.J() / 2, 467.5f - loadingLabel.z() / 2 + 10 - 15);
                        }
                        game.haptics.vibrate(0);
                        if (game.settings.ranking.isPlayerRankShown()) {
                            game.sounds.play("toggle_on", true);
                        } else {
                            game.sounds.play("toggle_off", true);
                        }
                    }
                    super.j(event, x, y, pointer);
                }

                @Override
                public void k(M.f_2 event, float x, float y, int pointer, int button) {
                    // A release after a drag toggle, or outside toggleButton, does not toggle
                    // again.
                    if (dragged) {
                        dragged = false;
                        super.k(event, x, y, pointer, button);
                        return;
                    } else if (!q(toggleButton, x, y)) {
                        super.k(event, x, y, pointer, button);
                        return;
                    }
                    if (!game.settings.ranking.isPlayerRankShown()) {
                        game.settings.ranking.setPlayerRankShown(true);
                    } else if (game.settings.ranking.isPlayerRankShown()) {
                        game.settings.ranking.setPlayerRankShown(false);
                    }
                    centerSliderHandle();
                    clearRanking();
                    int rankingType = game.settings.ranking.isPlayerRankShown() ? 1 : 0;
                    if (selectedMap != null) {
                        game.server.requestMapRanking(rankingType, 0, 9, selectedSeed);
                        contentGroup.y0(loadingLabel);
                        loadingLabel.l0(370 - loadingLabel.J() / 2, 467.5f - loadingLabel.z() / 2 + 10 - 15);
                    }
                    game.haptics.vibrate(0);
                    if (game.settings.ranking.isPlayerRankShown()) {
                        game.sounds.play("toggle_on", true);
                    } else {
                        game.sounds.play("toggle_off", true);
                    }
                    dragged = false;
                    super.k(event, x, y, pointer, button);
                }
            });
        }

        rankingContent = new M.e_2();
        v.f_2 ninePatch2 = new v.f_2(game.skin.e0("ui/ScrollButton"), 10, 10, 10, 10);
        ninePatch2.p(0.5f, 0.5f);
        new P.i_2(ninePatch2);
        O.j_2.d_2 scrollPaneStyle2 = new O.j_2.d_2();
        scrollPaneStyle2.f = null;
        rankingScrollPane = new O.j_2(rankingContent, scrollPaneStyle2);
        rankingScrollPane.v1(true, false);
        rightStatsImage = new O.d_2(game.skin.I("ui_new/versus_box_right_stats"));
        statsGroup = new M.e_2();
        statsLabel = new O.g_2("Your Stats", game.mediumFontEntry);
        eloLabel = new O.g_2("", game.mediumNoOutFontEntry);
        eloLabel.h0(dimColor);
        medalCountLabel = new O.g_2("", game.mediumNoOutFontEntry);
        medalCountLabel.h0(dimColor);
        medalGroup = new M.e_2();
        topLine = new O.d_2(game.skin.I("credits/line"));
        bottomLine = new O.d_2(game.skin.I("credits/line"));
        selectModeLabel = new O.g_2("Select Mode", game.mediumFontEntry);

        this.winLabel = new O.g_2("", game.mediumNoOutFontEntry);
        this.winLabel.h0(dimColor);
        this.winGeeseLabel = new O.g_2("", game.mediumNoOutFontEntry);
        this.winGeeseLabel.h0(dimColor);
        this.winMedalLabel = new O.g_2("", game.mediumNoOutFontEntry);
        this.winMedalLabel.h0(dimColor);
        this.buyInLabel = new O.g_2("", game.mediumNoOutFontEntry);
        this.buyInLabel.h0(dimColor);
        this.buyInGeeseLabel = new O.g_2("", game.mediumNoOutFontEntry);
        this.buyInGeeseLabel.h0(dimColor);
        this.buyInAdLabel = new O.g_2("", game.mediumNoOutFontEntry);
        this.buyInAdLabel.h0(dimColor);

        medalIcon = new O.d_2(game.skin.I("ui/medal"));
        chipLabel = new O.g_2("", game.mediumNoOutFontEntry);
        chipLabel.h0(dimColor);
        chipGroup = new M.e_2();
        geeseIcon = new O.d_2(game.skin.I("ui_no_lives/geese1"));

        this.winGeeseIcon = new O.d_2(game.skin.I("ui_no_lives/geese1"));
        this.winMedalIcon = new O.d_2(game.skin.I("ui/medal"));
        this.winGeeseIcon.s0(M.i_2.disabled);
        this.winMedalIcon.s0(M.i_2.disabled);
        this.buyInGeeseIcon = new O.d_2(game.skin.I("ui_no_lives/geese1"));
        this.buyInAdIcon = new O.d_2(game.skin.I("ui_no_lives/ad"));
        this.buyInGeeseIcon.s0(M.i_2.disabled);
        this.buyInAdIcon.s0(M.i_2.disabled);
        notRankedLabel = new O.g_2("You are not ranked\non this map!", game.mediumNoOutFontEntry);
        notRankedLabel.h0(dimColor);
        notRankedLabel.F0(1);
        loadingLabel = new O.g_2("Loading...", game.mediumNoOutFontEntry);
        statsLoadingLabel = new O.g_2("Loading...", game.mediumNoOutFontEntry);
        rankingLoadingLabel = new O.g_2("Loading...", game.mediumNoOutFontEntry);
        loadingLabel.h0(dimColor);
        statsLoadingLabel.h0(dimColor);
        rankingLoadingLabel.h0(dimColor);
        lockedLabel = new O.g_2("Map is still locked. Reach the requirements to unlock it permanently:", game.mediumNoOutFontEntry);
        lockedLabel.F0(1);
        lockedLabel.K0(true);
        lockedLabel.t0(400);
        lockedLabel.A0();
        lockedLabel.t0(400);
        lockedLabel.h0(dimColor);
        eloRequirementLabel = new O.g_2("", game.mediumNoOutFontEntry);
        medalRequirementLabel = new O.g_2("", game.mediumNoOutFontEntry);
        medalRequirementIcon = new O.d_2(game.skin.I("ui/medal"));
        medalRequirementIcon.s0(M.i_2.disabled);
        eloRequirementLabel.h0(dimColor);
        medalRequirementLabel.h0(dimColor);
        comingSoonLabel = new O.g_2("(more coming soon...)", game.mediumNoOutFontEntry);
        comingSoonLabel.h0(dimColor);
        comingSoonLabel.s0(M.i_2.disabled);
        leftPaperImage = new O.d_2(game.skin.I("ui_new/versus_box_left_paperend"));
        centerPaperImage = new O.d_2(game.skin.I("ui_new/versus_box_center_paperend"));
        rightPaperImage = new O.d_2(game.skin.I("ui_new/versus_box_right_paperend"));

        rightPaperImage.q0(562.38f, 71.82f);
        rightPaperImage.l0(30, 90);

        rightGroup.y0(rightPaperImage);
    }

    // Shifts the groups by the change from the previous x. x is clamped to ±(width/2 - 960): at
    // width 2400 that is -240 .. 240, and at width 1920 x is always 0.
    public void panMapItems(float x) {
        if (x + 960 > game.width / 2f) {
            x = game.width / 2f - 960;
        } else if (game.width / 2f - 960 + x < 0) {
            x = 960 - game.width / 2f;
        }

        final float dx = x - scrollX;

        contentGroup.u0(contentGroup.K() + dx);

        rightGroup.u0(rightGroup.K() + dx);
        leftGroup.u0(leftGroup.K() + dx);
        buttonGroup.u0(buttonGroup.K() + dx);
        scrollX = x;
    }

    public void onShow() {
    }

    private float scrollX = 0;

    // Asks for the next 20 ranks when k1() or j1() has stayed true for 0.2 s, at most once per 3
    // s. buildRanking sets scrollTimer to 3, so another page may be asked for soon after one
    // arrives.
    public void update(float delta) {
        if (!active) return;

        scrollTimer += delta;


        if (rankingRows.b > 0 && leaderboardScrollPane.k1()) {
            horizontalIdleTime += delta;
            if (scrollTimer > 3 && horizontalIdleTime > 0.2f) {
                if (!(rankingRows.g()).atTop) {
                    {
                        // Asks for the 20 ranks just before the first row. Paging always uses
                        // rankingType 0.
                        game.server.requestMapRanking(0, (rankingRows.g()).rank - 20, (rankingRows.g().rank - 1), selectedSeed);
                        horizontalIdleTime = 0;
                        scrollTimer = 0;
                    }
                }
            }
        }
        if (rankingRows.b > 0 && leaderboardScrollPane.j1()) {
            verticalIdleTime += delta;
            if (scrollTimer > 3 && verticalIdleTime > 0.2f) {
                if (!(rankingRows.l()).atBottom) {

                    {
                        // Asks for the 20 ranks just after the last row.
                        game.server.requestMapRanking(0, (rankingRows.l()).rank + 1, (rankingRows.l().rank + 20), selectedSeed);
                        verticalIdleTime = 0;
                        scrollTimer = 0;
                    }
                }
            }
        }

        updateMedalAnimation(delta);
    }

    private u.b_2 dimColor;

    // One entry in the map list: its labels, icons, the map it shows and its y position in
    // rankingContent.
    private class MapItem {
        public O.d_2 mapBackground;
        public O.g_2 eloLabel;
        public O.g_2 nameLabel;
        public O.g_2 medalCountLabel;
        public O.d_2 medalIcon;
        public O.d_2 lockedOverlay;
        public O.d_2 disabledShade;
        public O.g_2 infoLabel;
        public O.d_2 livesIcon;
        public float yPos;
        public O.d_2 newBadge;
        public JMap map = null;

        public MapItem() {
            lockedOverlay = new O.d_2(game.skin.I("ui_new/versus_box_center_maps-locked"));
            mapBackground = new O.d_2(game.skin.I("ui_new/versus_box_center_maps"));
            mapBackground.m(new P.d_2() {
                @Override
                public void l(M.f_2 event, float x, float y) {
                    // Choosing a new map resets the mode to the map's highest, clears the board
                    // and asks for ranks 0 .. 9 in the current ranking type.
                    if (selectedSeed != map.getSeed()) {
                        selectedSeed = map.getSeed();
                        selectedMap = map;
                        refreshMapItems();
                        layoutMapDetails(false);
                        clearRanking();
                        int rankingType = game.settings.ranking.isPlayerRankShown() ? 1 : 0;
                        game.server.requestMapRanking(rankingType, 0, 9, selectedSeed);
                        contentGroup.y0(loadingLabel);
                        loadingLabel.l0(370 - loadingLabel.J() / 2, 467.5f - loadingLabel.z() / 2 + 10 - 15);
                        game.haptics.vibrate(0);
                        game.sounds.play("tap1", true);
                    }
                    super.l(event, x, y);
                }
            });

            newBadge = new O.d_2(game.skin.I("ui_new/mapnew"));
            newBadge.s0(M.i_2.disabled);
            eloLabel = new O.g_2("", game.mediumNoOutSmallerFontEntry);
            eloLabel.s0(M.i_2.disabled);
            nameLabel = new O.g_2("", game.mediumNoOutFontEntry);
            nameLabel.s0(M.i_2.disabled);
            medalCountLabel = new O.g_2("", game.mediumNoOutSmallerFontEntry);
            medalCountLabel.s0(M.i_2.disabled);
            map = null;
            medalIcon = new O.d_2();
            medalIcon.s0(M.i_2.disabled);
            disabledShade = new O.d_2();
            disabledShade.s0(M.i_2.disabled);
            infoLabel = new O.g_2("", game.mediumNoOutSmallerFontEntry);
            infoLabel.s0(M.i_2.disabled);
            infoLabel.h0(u.b_2.i);
            livesIcon = new O.d_2(game.skin.I("ui_no_lives/geese1"));
            livesIcon.s0(M.i_2.disabled);
        }
    }

    // 0 means no map has been chosen yet.
    public long selectedSeed = 0;
    public JMap selectedMap = null;
    public MapItem selectedItem = null;
    private float elapsedTime = 0;

    // One leaderboard line. atTop and atBottom mark the first and last rank the server has.
    private class RankRow {
        private O.g_2 rankLabel = new O.g_2("", game.mediumNoOutFontEntry);
        private O.g_2 nameLabel = new O.g_2("", game.mediumNoOutFontEntry);
        private O.g_2 metersLabel = new O.g_2("", game.mediumNoOutFontEntry);
        private int rank;
        private String playerName;
        private int meters;
        private boolean isSelf;
        private boolean atTop;
        private boolean atBottom;

        public RankRow() {
        }
    }

    private O.g_2 comingSoonLabel;
    private float scale = 0.57f;

    private JGetVersusResponse versusResponse = null;
    private int rankFrom = -1;
    // -1 until the first versus response. A stored -1 is shown as "-".
    private int medalsShown = -1;
    private int medalsTarget = -1;
    private float animTime = 0, animDuration = 0;
    // Last value passed to showMedals. updateMedalAnimation waits until it equals the geese
    // amount.
    private int chipValue = -1;

    public void showMedals(int playerMedals) {
        chipValue = playerMedals;
        game.textBuilder.w();
        game.textBuilder.n("x").d(playerMedals);
        chipLabel.I0(game.textBuilder.toString());
        chipLabel.A0();
        chipLabel.l0(0, 0);
        chipGroup.q0(chipLabel.J(), chipLabel.z());
        chipGroup.j0(1);
        chipGroup.p();
        chipGroup.k(N.a_2.o(
                N.a_2.m(1.4f, 1.4f, 0.2f),
                N.a_2.m(1f, 1f, 0.2f)
        ));
    }

    private q_2 visibleModes = new q_2();

    public void updateMedalAnimation(float delta) {
        if (selectedMap == null) return;
        // elapsedTime grows only while geese are disabled, so the 0.5 s wait applies only then.
        if (!game.remoteConfig.isGeeseEnabled()) {
            elapsedTime += delta;
            if (elapsedTime < 0.5f) {
                return;
            }
        }

        // Both steps wait until chipValue, the last value passed to showMedals, equals
        // game.geese.getAmount(). Until then the flags stay set and nothing is shown.
        if (rankUpPending && chipValue == game.geese.getAmount()) {
            game.textBuilder.w();
            game.textBuilder.n("x").d(medalsShown);
            medalCountLabel.I0(game.textBuilder.toString());
            medalCountLabel.A0();
            medalGroup.q0(medalCountLabel.J(), medalCountLabel.z());
            medalGroup.j0(1);
            medalGroup.p();
            medalGroup.k(N.a_2.o(
                    N.a_2.m(1.4f, 1.4f, 0.2f),
                    N.a_2.m(1f, 1f, 0.2f)
            ));
            rankUpPending = false;
            game.sounds.playWithVolume("rank_up", true, 0.5f);
        }
        if (rankAnimating && chipValue == game.geese.getAmount()) {
            int oldMedalValue = medalsShown;
            animTime += delta;
            float alpha = animTime / animDuration;
            if (alpha > 1f) alpha = 1;
            float eased = J.f_2.a.a(alpha);
            // Interpolates and truncates. For example, from 11 to 14 with eased 0.5: (int) (3 *
            // 0.5) + 11 = 12.
            medalsShown = (int) ((medalsTarget - rankFrom) * eased) + rankFrom;
            // alpha is clamped to 1, so the count always ends exactly on medalsTarget.
            if (alpha == 1) {
                medalsShown = medalsTarget;
                rankAnimating = false;
            }
            // The label, pulse and sound update only when the integer value changed, not on every
            // frame.
            if (oldMedalValue != medalsShown) {
                game.textBuilder.w();
                if (medalsShown == -1) {
                    game.textBuilder.n("-");
                } else {
                    game.textBuilder.n("x").d(medalsShown);
                }
                medalCountLabel.I0(game.textBuilder.toString());
                medalCountLabel.A0();

                medalGroup.q0(medalCountLabel.J(), medalCountLabel.z());
                medalGroup.j0(1);
                medalGroup.p();
                medalGroup.k(N.a_2.o(
                        N.a_2.m(1.4f, 1.4f, 0.2f),
                        N.a_2.m(1f, 1f, 0.2f)
                ));
                game.sounds.playWithVolume("rank_up", false, 0.5f);
            }
        }
    }
}

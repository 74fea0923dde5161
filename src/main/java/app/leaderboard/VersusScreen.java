/*
 * Drives the versus menu: a leaderboard panel (contentGroup), a scrollable list of map cards
 * (leftGroup) and a stats and mode panel with match buttons (rightGroup, buttonGroup), all under
 * rootGroup. createUi() builds every widget once; open() slides the groups in and asks the server
 * for versus data, and showVersusData() fills the cards and stats, then hands the ranking part to
 * buildRanking(). Picking a card or a mode rewrites the shared selection (selectedSeed,
 * selectedMap, selectedMode) and re-runs refreshMapItems() and layoutMapDetails(). update() pages
 * the leaderboard when it rests at an edge and steps the medal counter; close() reverses open().
 */
package app.leaderboard;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.IntArray;

import app.game.GameScreen;

import com.renneno.tap.tap.goose.premium.json.JMap;
import com.renneno.tap.tap.goose.premium.json.communication.JGetMapRankingResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JGetVersusResponse;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

/**
 * All widget fields stay null until createUi() runs, so it must come before open(),
 * showVersusData(), buildRanking() or close(); update() is the exception, as it returns at once
 * while active is false.
 */
@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "unused"})
public class VersusScreen
        implements Screen {

    // paper end images
    private Image leftPaperImage;
    // The three paper-end images are re-added after the scroll pane they sit on, so they draw over
    // its lower edge: leftPaperImage in buildRanking(), centerPaperImage in showVersusData(), and
    // rightPaperImage once in createUi().
    private Image centerPaperImage;
    private Image rightPaperImage;
    private Label nameHeaderLabel;
    private Label metersHeaderLabel;
    private Label rankHeaderLabel;
    // chipGroup wraps chipLabel so showMedals() can scale the number around its own centre;
    // showVersusData() places geeseIcon to its left.
    private Group chipGroup;
    private Image geeseIcon;
    // The four mode buttons share one style; modeButton() maps a mode code to one of them, and
    // layoutMapDetails() decides which are on screen, where, and how bright.
    private TextButton oneVsOneButton;
    private TextButton oneVsTwoButton;
    private TextButton oneVsThreeButton;
    private TextButton practiceButton;
    // Labels and icons for the "Buy in" and "Win" rows; layoutMapDetails() removes all of them on
    // each pass and adds back only those the selected map and mode need.
    private Label buyInLabel;
    private Label buyInGeeseLabel;
    private Label buyInAdLabel;
    private Image buyInGeeseIcon;
    private Image buyInAdIcon;
    // The count drawn on findMatchButton itself; createUi() creates it through a local alias and
    // layoutMapDetails() rewrites it with the selected mode's geese buy-in.
    private Label buyInCountLabel;
    private Label winLabel;
    private Label winGeeseLabel;
    private Label winMedalLabel;
    private Image winGeeseIcon;
    private Image winMedalIcon;

    // Added to game.stage by open() and detached by a delayed action in close().
    private Group rootGroup;
    private Image backgroundImage;
    // Carries the left box: leaderboard headline, column titles, leaderboardScrollPane and the
    // You/Best slider.
    private Group contentGroup;
    // Carries the centre box with the chains, the headline and the map-card list in
    // rankingScrollPane; createUi() adds it to rootGroup last, so it draws over both side groups.
    private Group leftGroup;
    // Carries the right box, the close button, the "Versus Ranking" button and statsGroup.
    private Group rightGroup;
    // Holds findMatchButton and adButton; it starts below the screen and showVersusData() slides
    // it up only once data has arrived and the screen is active.
    private Group buttonGroup;
    private TextButton findMatchButton;
    private TextButton adButton;
    private Image adIcon;
    // Shown on contentGroup while a ranking request is open; buildRanking() and showVersusData()
    // take it away.
    private Label loadingLabel;
    private TextButton versusRankingButton;
    // A transparent image laid over sliderBox, so taps and drags anywhere on the slider reach one
    // listener.
    private Image toggleButton;
    private Group statsGroup;
    private Group medalGroup;
    private Label chipLabel;
    private Label statsLabel;
    private Label eloLabel;
    private Label medalCountLabel;
    private Image medalIcon;
    private Image rightStatsImage;
    private Image topLine;
    private Image bottomLine;
    private Image medalRequirementIcon;
    private Label statsLoadingLabel;
    private Label medalRequirementLabel;
    private Label eloRequirementLabel;
    private Label lockedLabel;
    private Label selectModeLabel;
    // Holds the map cards and the "Select Map" title, not the leaderboard rows; rankingScrollPane
    // scrolls it.
    private Group rankingContent;
    private ScrollPane rankingScrollPane;
    // Scrolls leaderboardContent, which holds the rank rows and the "..." markers.
    private ScrollPane leaderboardScrollPane;
    private Group sliderGroup;
    private Image sliderBox;
    private Label rankingLoadingLabel;
    private Image sliderHandle;
    private Image sliderBackground;
    private Label youLabel;
    private Label bestLabel;
    private Group leaderboardContent;
    private Label headerLabel;
    private Label notRankedLabel;
    private Label footerLabel;
    // createUi() fills rankingRowPool with this many rows, and no other shown code creates a
    // RankRow. Rows on screen plus rows in the pool therefore always add up to 100, because
    // buildRanking() and clearRanking() only move rows between the two lists.
    private int maxRankingRows = 100;
    // Reuses MapItem objects, each with its widgets and card listener, across opens; open() frees
    // every item in mapItems and showVersusData() obtains one per map.
    private Pool<MapItem> mapItemPool = new Pool<MapItem>() {
        @Override
        protected MapItem newObject() {
            return new MapItem();
        }
    };
    // Set by open() and cleared by close(); update() does nothing while false, and
    // showVersusData() slides the buttons in only while true.
    public boolean active = false;
    private GameScreen game;
    // showVersusData() walks the response from the last map to the first, so index 0 is the last
    // response map, at the bottom of the list, and peek() is the first, at the top.
    private Array<MapItem> mapItems = new Array<>();
    private Label selectMapLabel;
    // Set by showVersusData() when the medal count rose; updateMedalAnimation() consumes both
    // flags.
    private boolean rankUpPending = false;
    private boolean rankAnimating = false;
    // Rows currently in the leaderboard. Paging in update() and buildRanking() treats first() as
    // the lowest rank number and peek() as the highest.
    private Array<RankRow> rankingRows = new Array<>();
    private Array<RankRow> rankingRowPool = new Array<>();
    // Seconds the leaderboard has rested at its top edge (horizontalIdleTime) or bottom edge
    // (verticalIdleTime). update() needs more than 0.2 s before asking for a page, and clearing or
    // rebuilding the ranking resets both.
    private float horizontalIdleTime;
    private float verticalIdleTime;
    // Seconds since the last page request or rebuild; update() asks for a page only once this
    // passes 3.
    private float scrollTimer;
    // Mode codes: -1 is the "Practice" button, 0 "1v1", 1 "1v2" and 2 "1v3". Through modeIndex()
    // it also picks the entry of the selected map's per-mode arrays.
    public int selectedMode = 0;

    // Only keeps the game reference; no widget exists until createUi() runs.
    public VersusScreen(GameScreen game) {
        this.game = game;
    }

    // Any code other than -1, 0, 1 or 2 gives null, and layoutMapDetails() calls methods on the
    // result, so every code in a map's modes_available must be one of these four.
    private TextButton modeButton(int mode) {
        if (mode == -1) return practiceButton;
        if (mode == 0) return oneVsOneButton;
        if (mode == 1) return oneVsTwoButton;
        if (mode == 2) return oneVsThreeButton;
        return null;
    }

    // False while no map is selected, so the mode buttons ignore taps before the first data
    // arrives.
    private boolean hasMode(int mode) {
        if (selectedMap == null) return false;
        for (int i = 0; i < selectedMap.getModes_available().length; i++) {
            if (selectedMap.getModes_available()[i] == mode) return true;
        }
        return false;
    }

    // The returned position also indexes buy_in_geese, buy_in_ads, price_geese and price_medals,
    // which showVersusData() has checked are the same length. For modes_available {2, 0, -1} and
    // mode 0 the result is 1; a mode not listed falls back to 0.
    private int modeIndex(JMap map, int mode) {
        for (int i = 0; i < map.getModes_available().length; i++) {
            if (map.getModes_available()[i] == mode) return i;
        }
        return 0;
    }

    // Returns the leaderboard to an empty state: every shown row goes back to rankingRowPool, the
    // content and the pane shrink to 0 by 0 so nothing is drawn, and the edge timers restart.
    private void clearRanking() {
        leaderboardContent.clearChildren();
        leaderboardContent.setSize(0, 0);
        leaderboardScrollPane.setSize(0, 0);
        horizontalIdleTime = 0;
        verticalIdleTime = 0;
        for (RankRow row : rankingRows) {
            row.rankLabel.remove();
            row.nameLabel.remove();
            row.metersLabel.remove();
            rankingRowPool.add(row);
        }
        rankingRows.clear();
        notRankedLabel.remove();
    }

    // The handle goes 25 left of the track centre when the You ranking is set, toward youLabel,
    // and 25 right for Best, toward bestLabel.
    private void centerSliderHandle() {
        if (game.stageController.menuView.isVersusMapRankingYou()) {
            sliderHandle.setPosition(sliderBackground.getX() + sliderBackground.getWidth() / 2 - sliderHandle.getWidth() / 2 - 25, sliderBackground.getY() + sliderBackground.getHeight() / 2 - sliderHandle.getHeight() / 2);
        } else {
            sliderHandle.setPosition(sliderBackground.getX() + sliderBackground.getWidth() / 2 - sliderHandle.getWidth() / 2 + 25, sliderBackground.getY() + sliderBackground.getHeight() / 2 - sliderHandle.getHeight() / 2);
        }
    }

    // Restyles every card from versusResponse and selectedSeed without rebuilding it. A card is
    // unlocked when both requirements are 0 or less, or when the player's best ELO and medals both
    // reach them, since && binds tighter than ||. For a map needing ELO 1200 and no medals, a best
    // of 1100 leaves it locked.
    private void refreshMapItems() {
        // Nothing is stored before the first valid showVersusData(), so there is nothing to judge
        // yet.
        if (versusResponse == null) return;
        for (MapItem mapItem : mapItems) {
            boolean disabled = true;
            if (mapItem.map.getElo_required() <= 0 && mapItem.map.getMedals_required() <= 0 || (versusResponse.getPlayer_elo_best() >= mapItem.map.getElo_required() && versusResponse.getPlayer_medals() >= mapItem.map.getMedals_required())) {
                disabled = false;
            }
            // The pressed frame takes setSize(486.35, 193.88) and setPosition(0, yPos - 6.94); the normal one
            // takes setSize(475, 180) and setPosition(5.67, yPos). Since 475 + 2 * 5.67 = 486.35 and 180 + 2 *
            // 6.94 = 193.88, both frames share a centre.
            if (mapItem.map.getSeed() == selectedSeed) {
                mapItem.mapBackground.setColor(1, 1, 1, 1);
                mapItem.mapBackground.setDrawable(game.skin.getDrawable("ui_new/versus_box_center_maps-pressed"));
                mapItem.mapBackground.setSize(486.34958f, 193.88174f);
                mapItem.mapBackground.setPosition(0, mapItem.yPos - 6.940872f);

            } else {
                mapItem.mapBackground.setColor(1, 1, 1, 1);
                mapItem.mapBackground.setDrawable(game.skin.getDrawable("ui_new/versus_box_center_maps"));
                mapItem.mapBackground.setSize(475, 180);
                mapItem.mapBackground.setPosition(5.6747894f, mapItem.yPos);
            }
            // Runs after the frame step, so a locked card's grey tint replaces the white set there
            // and its text turns dimColor instead of black.
            if (disabled) {
                mapItem.mapBackground.setColor(0.85f, 0.85f, 0.85f, 1f);
                mapItem.livesIcon.setColor(0.8f, 0.8f, 0.8f, 1f);
                mapItem.medalIcon.setColor(0.8f, 0.8f, 0.8f, 1f);
                mapItem.newBadge.setColor(0.8f, 0.8f, 0.8f, 1f);
                mapItem.infoLabel.setColor(dimColor);
                mapItem.eloLabel.setColor(dimColor);
                mapItem.nameLabel.setColor(dimColor);
                mapItem.medalCountLabel.setColor(dimColor);
            } else {
                mapItem.mapBackground.setColor(1, 1, 1, 1);
                mapItem.livesIcon.setColor(1, 1, 1, 1);
                mapItem.medalIcon.setColor(1, 1, 1, 1);
                mapItem.newBadge.setColor(1, 1, 1, 1);
                mapItem.infoLabel.setColor(Color.BLACK);
                mapItem.eloLabel.setColor(Color.BLACK);
                mapItem.nameLabel.setColor(Color.BLACK);
                mapItem.medalCountLabel.setColor(Color.BLACK);
            }
        }
    }

    // Rebuilds the right panel for selectedMap: either a locked notice with its requirements, or
    // the mode buttons, the buy-in and win rows and the bottom buttons. With keepSelectedMode true
    // the current selectedMode survives if the map offers it; with false the highest offered mode
    // is always chosen. versusResponse must already be set, as it is read below.
    private void layoutMapDetails(boolean keepSelectedMode) {
        if (selectedMap == null) return;
        boolean disabled = true;
        // Same unlock rule as refreshMapItems(): no positive requirement, or a best ELO and a
        // medal count that both reach the map's.
        if (selectedMap.getElo_required() <= 0 && selectedMap.getMedals_required() <= 0 || (versusResponse.getPlayer_elo_best() >= selectedMap.getElo_required() && versusResponse.getPlayer_medals() >= selectedMap.getMedals_required())) {
            disabled = false;
        }
        final int modeCount = selectedMap.getModes_available().length;


        final float groupWidth = statsGroup.getWidth();
        final float centerX = groupWidth / 2;


        // Sorted so the buttons always appear in code order, -1, 0, 1, 2, whatever order the
        // server lists them in.
        visibleModes.clear();
        visibleModes.addAll(selectedMap.getModes_available());
        visibleModes.sort();

        // Every widget a branch below may add is given remove() here first, so no layout depends on what
        // the previous map or mode left.
        topLine.remove();
        bottomLine.remove();
        lockedLabel.remove();
        selectModeLabel.remove();
        comingSoonLabel.remove();
        oneVsOneButton.remove();
        oneVsTwoButton.remove();
        oneVsThreeButton.remove();
        practiceButton.remove();

        // The size is reset on every pass so the positions below, which use getWidth() and
        // getHeight(), always work from 220 by 90.
        oneVsOneButton.setSize(220, 90);
        oneVsTwoButton.setSize(220, 90);
        oneVsThreeButton.setSize(220, 90);
        practiceButton.setSize(220, 90);

        this.winLabel.remove();
        this.buyInLabel.remove();
        winGeeseIcon.remove();
        winMedalIcon.remove();
        buyInAdIcon.remove();
        buyInGeeseIcon.remove();
        winGeeseLabel.remove();
        winMedalLabel.remove();
        buyInGeeseLabel.remove();
        buyInAdLabel.remove();
        eloRequirementLabel.remove();
        medalRequirementIcon.remove();
        medalRequirementLabel.remove();
        findMatchButton.remove();
        adButton.remove();




        // A locked map shows no mode buttons and no bottom buttons; findMatchButton and adButton
        // were removed above and this branch does not add them back.
        if (disabled) {
            statsGroup.addActor(lockedLabel);
            lockedLabel.setPosition(centerX - lockedLabel.getWidth() / 2, 245 - lockedLabel.getHeight() / 2 + 50 - 3 - 40);
            game.textBuilder.clear();
            game.textBuilder.append("ELO: ").append(selectedMap.getElo_required()).append("+");
            eloRequirementLabel.setText(game.textBuilder.toString());
            eloRequirementLabel.pack();
            medalRequirementIcon.setSize(80, 55.54348f);
            game.textBuilder.clear();
            game.textBuilder.append("x").append(selectedMap.getMedals_required()).append("+");
            medalRequirementLabel.setText(game.textBuilder.toString());
            medalRequirementLabel.pack();
            // joinedW is the width of the whole requirement row, used to centre it. With an ELO
            // label 150 wide, the 80-wide icon and a medal label 60 wide, joinedW is 150 + 80 + 60
            // + 30 = 320, so the row starts at 488 / 2 - 160 = 84 in the 488-wide statsGroup.
            float joinedW = eloRequirementLabel.getWidth();
            statsGroup.addActor(eloRequirementLabel);
            if (selectedMap.getMedals_required() > 0) {
                statsGroup.addActor(medalRequirementIcon);
                statsGroup.addActor(medalRequirementLabel);
                joinedW += medalRequirementIcon.getWidth() + medalRequirementLabel.getWidth() + 30;
            }
            eloRequirementLabel.setPosition(statsGroup.getWidth() / 2 - joinedW / 2, lockedLabel.getY() - 60 - 50 - 5 + 10 * 2);
            medalRequirementIcon.setPosition(eloRequirementLabel.getX() + eloRequirementLabel.getWidth() + 30, eloRequirementLabel.getY() - 3);
            medalRequirementLabel.setPosition(medalRequirementIcon.getX() + medalRequirementIcon.getWidth() - 3, eloRequirementLabel.getY());
        } else {
            statsGroup.addActor(selectModeLabel);
            float bottomY = 0;
            // Layouts by mode count: one button is centred; two sit side by side, 5 either side of
            // centre; three form a 2 by 2 grid without the lower-right cell; otherwise a full 2 by
            // 2 grid is built, which reads visibleModes.get(3) and so needs at least four modes.
            if (modeCount == 1) {
                {
                    TextButton button = modeButton(visibleModes.get(0));
                    button.setPosition(centerX - button.getWidth() / 2, 245 - button.getHeight() / 2);
                    statsGroup.addActor(button);
                }
                selectModeLabel.setPosition(241.5f - selectModeLabel.getWidth() / 2, modeButton(visibleModes.get(0)).getY() + modeButton(visibleModes.get(0)).getHeight() + 50);
                // bottomY is the lower edge of the button block, from which the "Buy in" and "Win"
                // rows are laid out downward.
                bottomY = modeButton(visibleModes.get(0)).getY() - 30;
                // When practice is the only mode, the "(more coming soon...)" note goes under the
                // button, the button and title move up 30, and bottomY drops a further 45 below
                // the button.
                if (visibleModes.get(0) == -1) {
                    statsGroup.addActor(comingSoonLabel);
                    {
                        TextButton button = modeButton(visibleModes.get(0));
                        button.setPosition(centerX - button.getWidth() / 2, 245 - button.getHeight() / 2 + 30);
                        selectModeLabel.setPosition(241.5f - selectModeLabel.getWidth() / 2, modeButton(visibleModes.get(0)).getY() + modeButton(visibleModes.get(0)).getHeight() + 30 + 3);
                        comingSoonLabel.setPosition(centerX - comingSoonLabel.getWidth() / 2, modeButton(visibleModes.get(0)).getY() - comingSoonLabel.getHeight() - 3);
                    }
                    bottomY = modeButton(visibleModes.get(0)).getY() - 45 - 30;
                }
            } else if (modeCount == 2) {
                {
                    TextButton button = modeButton(visibleModes.get(0));
                    button.setPosition(centerX - button.getWidth() - 5, 245 - button.getHeight() / 2);
                    statsGroup.addActor(button);
                    button = modeButton(visibleModes.get(1));
                    button.setPosition(centerX + 5, 245 - button.getHeight() / 2);
                    statsGroup.addActor(button);
                }
                selectModeLabel.setPosition(241.5f - selectModeLabel.getWidth() / 2, modeButton(visibleModes.get(1)).getY() + modeButton(visibleModes.get(1)).getHeight() + 50);
                bottomY = modeButton(visibleModes.get(1)).getY() - 30;
            } else if (modeCount == 3) {
                {
                    TextButton button = modeButton(visibleModes.get(0));
                    button.setPosition(centerX - button.getWidth() - 5, 250);
                    statsGroup.addActor(button);
                    selectModeLabel.setPosition(241.5f - selectModeLabel.getWidth() / 2, modeButton(visibleModes.get(0)).getY() + modeButton(visibleModes.get(0)).getHeight() + 20);
                    button = modeButton(visibleModes.get(1));
                    button.setPosition(centerX + 5, 245 - button.getHeight() / 2);
                    statsGroup.addActor(button);
                    button = modeButton(visibleModes.get(2));
                    button.setPosition(centerX - button.getWidth() - 5, 240 - button.getHeight());
                    statsGroup.addActor(button);
                }
                bottomY = modeButton(visibleModes.get(2)).getY();
            } else {
                {
                    TextButton button = modeButton(visibleModes.get(0));
                    button.setPosition(centerX - button.getWidth() - 5, 250);
                    statsGroup.addActor(button);
                    selectModeLabel.setPosition(241.5f - selectModeLabel.getWidth() / 2, modeButton(visibleModes.get(0)).getY() + modeButton(visibleModes.get(0)).getHeight() + 20);
                    button = modeButton(visibleModes.get(1));
                    button.setPosition(centerX + 5, 250);
                    statsGroup.addActor(button);
                    button = modeButton(visibleModes.get(2));
                    button.setPosition(centerX - button.getWidth() - 5, 240 - button.getHeight());
                    statsGroup.addActor(button);
                    button = modeButton(visibleModes.get(3));
                    button.setPosition(centerX + 5, 240 - button.getHeight());
                    statsGroup.addActor(button);
                }
                bottomY = modeButton(visibleModes.get(3)).getY();
            }

            // Every offered mode's button is first greyed to 0.7 with alpha 0.6, and only the
            // selected one is brightened again below. keepMode records whether selectedMode is
            // among the offered codes.
            boolean keepMode = false;

            for (int i = 0; i < selectedMap.getModes_available().length; i++) {
                if (selectedMap.getModes_available()[i] == 0) {
                    oneVsOneButton.setColor(0.7f, 0.7f, 0.7f, 0.6f);
                    oneVsOneButton.getLabel().setColor(0.7f, 0.7f, 0.7f, 0.6f);
                } else if (selectedMap.getModes_available()[i] == 1) {
                    oneVsTwoButton.setColor(0.7f, 0.7f, 0.7f, 0.6f);
                    oneVsTwoButton.getLabel().setColor(0.7f, 0.7f, 0.7f, 0.6f);
                } else if (selectedMap.getModes_available()[i] == 2) {
                    oneVsThreeButton.setColor(0.7f, 0.7f, 0.7f, 0.6f);
                    oneVsThreeButton.getLabel().setColor(0.7f, 0.7f, 0.7f, 0.6f);
                } else if (selectedMap.getModes_available()[i] == -1) {
                    practiceButton.setColor(0.7f, 0.7f, 0.7f, 0.6f);
                    practiceButton.getLabel().setColor(0.7f, 0.7f, 0.7f, 0.6f);
                }

                if (selectedMode == selectedMap.getModes_available()[i]) {
                    keepMode = true;
                }
            }

            if (!keepSelectedMode) {
                keepMode = false;
            }

            // Falls back to the highest code offered. For modes {-1, 0, 2} that is 2, the "1v3"
            // button; a map offering only practice gets -1.
            if (!keepMode) {
                int highestMode = Integer.MIN_VALUE;
                for (int i = 0; i < selectedMap.getModes_available().length; i++) {
                    if (selectedMap.getModes_available()[i] > highestMode) {
                        highestMode = selectedMap.getModes_available()[i];
                    }
                }
                selectedMode = highestMode;
            }

            // Computed after selectedMode is final, so every per-mode array read below uses the
            // chosen mode's entry.
            int modeIndex = modeIndex(selectedMap, selectedMode);

            if (selectedMode == 0) {
                oneVsOneButton.setColor(1, 1, 1, 1);
                oneVsOneButton.getLabel().setColor(1, 1, 1, 1);
            } else if (selectedMode == 1) {
                oneVsTwoButton.setColor(1, 1, 1, 1);
                oneVsTwoButton.getLabel().setColor(1, 1, 1, 1);
            } else if (selectedMode == 2) {
                oneVsThreeButton.setColor(1, 1, 1, 1);
                oneVsThreeButton.getLabel().setColor(1, 1, 1, 1);
            } else if (selectedMode == -1) {
                practiceButton.setColor(1, 1, 1, 1);
                practiceButton.getLabel().setColor(1, 1, 1, 1);
            }
            statsGroup.addActor(winLabel);
            statsGroup.addActor(buyInLabel);
            // Practice has no reward: the win value is "-", and the entry reads "1 ad" for players
            // who are neither premium nor ad-free and "Free" for everyone else.
            if (selectedMode == -1) {
                winLabel.setText("Win:");
                winLabel.pack();
                buyInLabel.setText("Buy in:");
                buyInLabel.pack();
                buyInLabel.setPosition(150 - buyInLabel.getWidth(), bottomY - buyInLabel.getHeight() - 20 + 10);
                winLabel.setPosition(150 - winLabel.getWidth(), buyInLabel.getY() - winLabel.getHeight() - 5);
                winGeeseLabel.setText("-");
                winGeeseLabel.pack();
                if (!game.isPremium() && !game.isAdFree()) {
                    buyInGeeseLabel.setText("1 ad");
                } else {
                    buyInGeeseLabel.setText("Free");
                }
                buyInGeeseLabel.pack();
                statsGroup.addActor(winGeeseLabel);
                statsGroup.addActor(buyInGeeseLabel);
                winGeeseLabel.setPosition(winLabel.getX() + winLabel.getWidth() + 30, winLabel.getY());
                buyInGeeseLabel.setPosition(buyInLabel.getX() + buyInLabel.getWidth() + 30, buyInLabel.getY());
            } else {
                buyInLabel.setText("Buy in:");
                buyInLabel.pack();
                buyInLabel.setPosition(150 - buyInLabel.getWidth(), bottomY - buyInLabel.getHeight() - 20 + 10);
                // The geese part of the buy-in appears only for a positive amount; its icon sits
                // after "Buy in:" and the "xN" label overlaps the icon's right edge by 18.
                if (selectedMap.getBuy_in_geese()[modeIndex] > 0) {
                    game.textBuilder.clear();
                    game.textBuilder.append("x").append(selectedMap.getBuy_in_geese()[modeIndex]);
                    buyInGeeseLabel.setText(game.textBuilder.toString());
                    buyInGeeseLabel.pack();
                    statsGroup.addActor(buyInGeeseLabel);
                    buyInGeeseIcon.setSize(80, 80);
                    statsGroup.addActor(buyInGeeseIcon);
                    buyInGeeseIcon.setPosition(buyInLabel.getX() + buyInLabel.getWidth() + 20, buyInLabel.getY() - 30 + 5);
                    buyInGeeseLabel.setPosition(buyInGeeseIcon.getX() + buyInGeeseIcon.getWidth() - 13 - 5, buyInLabel.getY());
                }
                // With geese disabled, the ad text takes the place of the geese part, 30 after
                // "Buy in:"; otherwise "or 1 ad" follows the geese label.
                if (selectedMap.getBuy_in_ads()[modeIndex]) {
                    if (!game.gameStatus.isGeeseEnabled()) {
                        if (!game.isPremium() && !game.isAdFree()) {
                            buyInAdLabel.setText("1 ad");
                        } else {
                            buyInAdLabel.setText("Free");
                        }
                        buyInAdLabel.pack();
                        buyInAdLabel.setPosition(buyInLabel.getX() + buyInLabel.getWidth() + 30, buyInLabel.getY());
                        statsGroup.addActor(buyInAdLabel);
                    } else {
                        buyInAdLabel.setText("or 1 ad");
                        buyInAdLabel.pack();
                        statsGroup.addActor(buyInAdLabel);
                        buyInAdIcon.setSize(55, 55);
                        buyInAdLabel.setPosition(buyInGeeseLabel.getX() + buyInGeeseLabel.getWidth() + 5, buyInLabel.getY());
                        buyInAdIcon.setPosition(buyInAdLabel.getX() + buyInAdLabel.getWidth(), buyInLabel.getY() - 5);
                    }
                }
                winLabel.setText("Win:");
                winLabel.pack();
                winLabel.setPosition(150 - winLabel.getWidth(), buyInLabel.getY() - winLabel.getHeight() - 5);
                // Each reward part appears only for a positive amount. With geese disabled,
                // showVersusData() has already zeroed price_geese, so the medal part moves to the
                // slot just after "Win:" where the geese icon would otherwise go.
                if (selectedMap.getPrice_geese()[modeIndex] > 0) {
                    game.textBuilder.clear();
                    game.textBuilder.append("x").append(selectedMap.getPrice_geese()[modeIndex]);
                    winGeeseLabel.setText(game.textBuilder.toString());
                    winGeeseLabel.pack();
                    statsGroup.addActor(winGeeseLabel);
                    winGeeseIcon.setSize(80, 80);
                    statsGroup.addActor(winGeeseIcon);
                    winGeeseIcon.setPosition(winLabel.getX() + winLabel.getWidth() + 20, winLabel.getY() - 30 + 5);
                    winGeeseLabel.setPosition(winGeeseIcon.getX() + winGeeseIcon.getWidth() - 13 - 5, winLabel.getY());
                }
                if (selectedMap.getPrice_medals()[modeIndex] > 0) {
                    game.textBuilder.clear();
                    game.textBuilder.append("x").append(selectedMap.getPrice_medals()[modeIndex]);
                    winMedalLabel.setText(game.textBuilder.toString());
                    winMedalLabel.pack();
                    statsGroup.addActor(winMedalLabel);
                    winMedalIcon.setSize(75, 52.07201f);
                    statsGroup.addActor(winMedalIcon);
                    winMedalIcon.setPosition(winGeeseLabel.getX() + winGeeseLabel.getWidth() + 50 - 10 - 5, winLabel.getY() - 5 + 2);
                    winMedalLabel.setPosition(winMedalIcon.getX() + winMedalIcon.getWidth() - 4, winLabel.getY());
                    if (!game.gameStatus.isGeeseEnabled()) {
                        winMedalIcon.setPosition(winLabel.getX() + winLabel.getWidth() + 20, winLabel.getY() - 5 + 2);
                        winMedalLabel.setPosition(winMedalIcon.getX() + winMedalIcon.getWidth() - 4, winLabel.getY());
                    }
                }
            }
            // The count on findMatchButton is rewritten for every mode, including a buy-in of 0,
            // even when the button itself is left off below.
            game.textBuilder.clear();
            buyInCountLabel.setText(game.textBuilder.append("x").append(selectedMap.getBuy_in_geese()[modeIndex]).toString());
            buyInCountLabel.pack();
            buyInCountLabel.setPosition(findMatchButton.getWidth() - buyInCountLabel.getWidth() - 10, 29);

            // findMatchButton is shown only when the mode costs geese; a free mode leaves only the
            // ad button, if one is offered.
            if (selectedMap.getBuy_in_geese()[modeIndex] > 0) {
                buttonGroup.addActor(findMatchButton);
            }

            // Both branches pick the icon the same way: the short-ad drawable for ad-free players
            // or when usesLongAd() is false, and the long-ad one otherwise. Only the button text
            // differs.
            if (selectedMode == -1) {
                adButton.setText("Practice");
                if (game.isAdFree()) {
                    adIcon.setDrawable(game.skin.getDrawable("ui_new/adshort-2"));
                } else if (game.gameStatus.usesLongAd()) {
                    adIcon.setDrawable(game.skin.getDrawable("ui_new/ad-2"));
                } else {
                    adIcon.setDrawable(game.skin.getDrawable("ui_new/adshort-2"));
                }
            } else {
                adButton.setText("Find Match");
                if (game.isAdFree()) {
                    adIcon.setDrawable(game.skin.getDrawable("ui_new/adshort-2"));
                } else if (game.gameStatus.usesLongAd()) {
                    adIcon.setDrawable(game.skin.getDrawable("ui_new/ad-2"));
                } else {
                    adIcon.setDrawable(game.skin.getDrawable("ui_new/adshort-2"));
                }
            }
            // The ad icon and getLabelCell().padRight(90) apply only to players who are neither premium nor
            // ad-free. Everyone else gets padRight(0) and no icon.
            if (!game.isPremium() && !game.isAdFree()) {
                adButton.addActor(adIcon);
                adButton.getLabelCell().padRight(90);
            } else {
                adIcon.remove();
                adButton.getLabelCell().padRight(0);
            }


            // With the ad option both buttons share the row, findMatchButton at x 0 and adButton
            // at 390 + 30 = 420. Without it only findMatchButton's position is set, to x 392.
            if (selectedMap.getBuy_in_ads()[modeIndex]) {
                buttonGroup.addActor(adButton);
                findMatchButton.setPosition(0, 0);
                adButton.setPosition(findMatchButton.getWidth() + 30, 0);
            } else {
                findMatchButton.setPosition(392, 0);
            }


        }

        // A locked map gets one full-width line; otherwise two short lines flank "Select Mode",
        // each vertically centred on the label's middle.
        if (disabled) {
            statsGroup.addActor(topLine);
            topLine.setSize(473, 10);
            topLine.setPosition(15, 376.5f);
        } else {
            statsGroup.addActor(topLine);
            statsGroup.addActor(bottomLine);
            topLine.setSize(100, 10);
            topLine.setPosition(15, selectModeLabel.getY() + selectModeLabel.getHeight() / 2 - topLine.getHeight() / 2 - 2);
            bottomLine.setSize(120, 10);
            bottomLine.setPosition(selectModeLabel.getX() + selectModeLabel.getWidth() + 10, selectModeLabel.getY() + selectModeLabel.getHeight() / 2 - bottomLine.getHeight() / 2 - 2);
        }


    }

    // Reverses open(): the input layer and the screen-stack entry added there are removed, running
    // actions are dropped, and each group slides back to the off-screen spot createUi() gave it
    // before rootGroup detaches.
    @Override
    public void close() {
        // One zero-delta pass, which can show a pending rank-up value but does not advance the
        // counting animation.
        updateMedalAnimation(0);
        active = false;
        // Pops the input layer that open() pushed, so back keys and touches return to the layer
        // below.
        game.inputLayers.popLayer();
        game.screenStack.removeValue(this, true);
        // Clearing first keeps the slide-in actions from open() from fighting the slide-out
        // actions added below.
        rootGroup.clearActions();
        contentGroup.clearActions();
        leftGroup.clearActions();
        rightGroup.clearActions();
        buttonGroup.clearActions();
        backgroundImage.clearActions();
        // Taps are ignored during the half-second slide-out.
        rootGroup.setTouchable(Touchable.disabled);
        backgroundImage.addAction(Actions.fadeOut(0.1f));
        contentGroup.addAction(Actions.moveTo(-750, game.worldHeight / 2f - scale * 870 + 10 + 15 + 10 - 6, 0.5f, Interpolation.pow3));
        leftGroup.addAction(Actions.moveTo(game.worldWidth / 2f - scale * 620 - 15 + 2 + game.cameraOffsetX, game.worldHeight + 100, 0.5f, Interpolation.pow3));
        rightGroup.addAction(Actions.moveTo(game.worldWidth + 50, game.worldHeight / 2f - scale * 750 + 10 - 30 - 6, 0.5f, Interpolation.pow3));
        buttonGroup.addAction(Actions.moveTo(game.worldWidth / 2f + 960 - (findMatchButton.getWidth() + adButton.getWidth() + 20) - 50 + 20 + game.cameraOffsetX, -findMatchButton.getHeight() - 20, 0.5f, Interpolation.pow3));
        // The 0.5 s delay matches the slide duration, so rootGroup leaves the stage only once the
        // groups are off screen.
        rootGroup.addAction(Actions.delay(0.5f, Actions.removeActor()));
        game.soundManager.play("popup_up", true);
        if (game.screenListener != null) {
            game.screenListener.onHide();
        }
    }

    // Shows one ranking page. rankingType 0 is the Best list and 1 the list around the player,
    // matching the slider's You setting. A fresh list replaces the shown rows; a page above or
    // below is merged in, dropping rows from the far end when the pool runs short, and the scroll
    // position is adjusted so the view does not jump.
    public void buildRanking(JGetMapRankingResponse json, int rankingType) {
        game.counterTable.begin("buildRanking");

        loadingLabel.remove();
        // An empty Best list or an unranked player leaves the leaderboard cleared; in both cases
        // the slider is re-added so it still draws above everything else in contentGroup.
        if (rankingType == 0 && json.getRanking_ranks() == null) {
            clearRanking();
            sliderGroup.setPosition(130, 30);
            sliderGroup.remove();
            contentGroup.addActor(sliderGroup);
            return;
        } else if (rankingType == 1 && json.getRanking_player_rank() == -1) {
            clearRanking();
            contentGroup.addActor(notRankedLabel);
            notRankedLabel.setPosition(375 - notRankedLabel.getWidth() / 2 - 3, 437.5f - notRankedLabel.getHeight() / 2 + 10);
            sliderGroup.setPosition(130, 30);
            sliderGroup.remove();
            contentGroup.addActor(sliderGroup);
            return;
        }
        // 0: fresh list, 1: page below the shown rows, 2: page above the shown rows
        int changeType;

        // The page direction comes from comparing the first incoming rank with the first shown
        // one. With rows 0 to 9 shown, a response starting at 10 is a page below (1), and one
        // starting at 0 or lower is a page above (2). When no rows are shown the list is always
        // fresh (0).
        if (rankingRows.size > 0) {
            if (json.getRanking_ranks()[0] > rankingRows.get(0).rank) {
                changeType = +1;
            } else {
                changeType = 2;
            }
        } else {
            changeType = 0;
        }

        int removedFirst = 0;
        int removeCount = 0;


        // Only merges can overflow, and addCount is how many incoming rows exceed the pool. A page
        // below drops that many rows from the top (index 0); a page above pops them from the
        // bottom. Example: 90 rows shown, 10 pooled and 20 incoming give addCount 10, so 10 rows
        // are recycled before the 20 are taken. removedFirst counts dropped rows marked atTop,
        // which later shifts the scroll by the marker height.
        if (changeType > 0) {
            int addCount = json.getRanking_ranks().length - rankingRowPool.size;
            if (addCount > 0) {
                if (changeType == 1) {
                    removedFirst = 0;
                    for (int i = 0; i < addCount; i++) {
                        RankRow rankRow = rankingRows.removeIndex(0);
                        if (rankRow.atTop) removedFirst += 1;
                        rankRow.rankLabel.remove();
                        rankRow.nameLabel.remove();
                        rankRow.metersLabel.remove();
                        rankingRowPool.add(rankRow);
                        removeCount += 1;
                    }
                } else if (changeType == 2) {
                    for (int i = 0; i < addCount; i++) {
                        RankRow rankRow = rankingRows.pop();
                        rankRow.rankLabel.remove();
                        rankRow.nameLabel.remove();
                        rankRow.metersLabel.remove();
                        rankingRowPool.add(rankRow);
                        removeCount += 1;
                    }
                }
            }
        }

        int rankingRowsAdded = 0;
        // For a page above, entries are taken from the last one back to the first and go through
        // insert(0, …). Fresh lists and pages below keep the response order and go through add(…).
        for (int i = 0; i < json.getRanking_ranks().length; i++) {
            int j;
            if (changeType == 0 || changeType == 1) {
                j = i;
            } else {
                j = json.getRanking_ranks().length - 1 - i;
            }


            // Every field is rewritten on reuse. atTop and atBottom are set only on the response's
            // first or last entry, and only when the server says that end of the whole list was
            // reached.
            RankRow rankRow = rankingRowPool.pop();
            rankRow.rank = json.getRanking_ranks()[j];
            rankRow.playerName = json.getRanking_names()[j];
            rankRow.meters = json.getRanking_meters()[j];
            // isSelf compares ranks, so on a Best page the player's row is highlighted whenever it
            // happens to be included.
            rankRow.isSelf = json.getRanking_ranks()[j] == json.getRanking_player_rank();
            rankRow.atTop = false;
            rankRow.atBottom = false;
            if (json.isRanking_listEndReachedTop() && j == 0) {
                rankRow.atTop = true;
            }
            if (json.isRanking_listEndReachedBottom() && j == json.getRanking_ranks().length - 1) {
                rankRow.atBottom = true;
            }

            if (changeType == 0 || changeType == 1) {
                rankingRows.add(rankRow);
            } else {
                rankingRows.insert(0, rankRow);
            }

            rankingRowsAdded += 1;
        }

        // The end rows are not counted as added, for the scroll correction of a page above.
        if (rankingRows.first().atTop) {
            rankingRowsAdded -= 1;
        }
        if (rankingRows.peek().atBottom) {
            rankingRowsAdded -= 1;
        }


        // The "..." markers signal more data beyond the shown rows: headerLabel goes at the bottom
        // when the last row is not the list's end, and footerLabel goes at the top when the first
        // row is not the list's start.
        headerLabel.remove();
        footerLabel.remove();
        float contentHeight = 0;
        if (!rankingRows.peek().atBottom) {
            leaderboardContent.addActor(headerLabel);
            headerLabel.setPosition(240 - headerLabel.getWidth() / 2, 15 - headerLabel.getHeight() / 2);
            contentHeight += 30;
        }
        // Rows are laid out from the last to the first, each 64 high from the bottom up, so the
        // lowest rank number ends on top. Ten rows with both markers give 30 + 10 × 64 + 30 = 700.
        for (int i = 0; i < rankingRows.size; i++) {
            RankRow rankRow = rankingRows.get(rankingRows.size - 1 - i);
            game.textBuilder.clear();
            // Ranks are stored from 0, so rank 0 is shown as "1".
            rankRow.rankLabel.setText(game.textBuilder.append(rankRow.rank + 1).toString());
            rankRow.rankLabel.pack();
            rankRow.rankLabel.setPosition(10, contentHeight + 10);
            String name = rankRow.playerName;
            // One specific stored player name is swapped for a fixed shorter display name before
            // trimming.
            if (name.equals("LeckenderRudi")) name = "Rudi";
            boolean addedTrim = false;
            // The name loses one character per pass until nameLabel.getWidth() is under 250, and "..." is
            // appended if anything was cut. If a cut leaves fewer than 5 characters, the loop
            // stops and the label keeps the last text set, which is the uncut step, without "...".
            while (true) {
                rankRow.nameLabel.setText(name);
                rankRow.nameLabel.pack();
                if (rankRow.nameLabel.getWidth() < 250) {
                    if (addedTrim) {
                        game.textBuilder.clear();
                        game.textBuilder.append(name).append("...");
                        rankRow.nameLabel.setText(game.textBuilder.toString());
                        rankRow.nameLabel.pack();
                    }
                    break;
                } else {
                    game.textBuilder.clear();
                    game.textBuilder.append(name);
                    // Example: a 12-character name that stays 250 or wider down to 10 characters
                    // and measures 240 at 9 loses one character on each of three passes, then gets
                    // "..." appended.
                    name = game.textBuilder.substring(0, name.length() - 1);
                    if (name.length() < 5) {
                        break;
                    }
                    addedTrim = true;
                }
            }

            // Columns sit at x 10, 100 and 380 inside the pane; with the pane at x 135 that is
            // 145, 235 and 515 in contentGroup, beside the titles at 135, 225 and 465.
            rankRow.nameLabel.setPosition(100, contentHeight + 10);
            game.textBuilder.clear();
            rankRow.metersLabel.setText(game.textBuilder.append(rankRow.meters).toString());
            rankRow.metersLabel.pack();
            rankRow.metersLabel.setPosition(380, contentHeight + 10);
            leaderboardContent.addActor(rankRow.rankLabel);
            leaderboardContent.addActor(rankRow.nameLabel);
            leaderboardContent.addActor(rankRow.metersLabel);
            // The player's own row is tinted A52D15. Every other row gets Color.BLACK, which also
            // resets the tint on rows reused from the pool.
            if (rankRow.isSelf) {
                rankRow.rankLabel.setColor(Color.valueOf("A52D15"));
                rankRow.nameLabel.setColor(Color.valueOf("A52D15"));
                rankRow.metersLabel.setColor(Color.valueOf("A52D15"));
            } else {
                rankRow.rankLabel.setColor(Color.BLACK);
                rankRow.nameLabel.setColor(Color.BLACK);
                rankRow.metersLabel.setColor(Color.BLACK);
            }
            contentHeight += 64;
        }
        if (!rankingRows.first().atTop) {
            leaderboardContent.addActor(footerLabel);
            footerLabel.setPosition(240 - footerLabel.getWidth() / 2, 15 + contentHeight - footerLabel.getHeight() / 2 + 5);
            contentHeight += 30;
        }

        leaderboardContent.setSize(480, contentHeight);
        leaderboardContent.setPosition(0, 0);

        // Read before the content is replaced, so a merged page can keep the same rows in view.
        float oldY = leaderboardScrollPane.getScrollY();

        leaderboardScrollPane.setActor(leaderboardContent);


        leaderboardScrollPane.validate();
        // The pane grows with the content up to 545. Content 700 high gives a 545-high pane that
        // scrolls; content 300 high gives a 300-high pane that does not.
        float scrollH = Math.min(leaderboardContent.getHeight(), 545);
        leaderboardScrollPane.setSize(leaderboardContent.getWidth(), scrollH);

        // The pane's centre stays at y 437.5 whatever its height, since 462.5 - 25 = 437.5.
        leaderboardScrollPane.setPosition(135, 462.5f - scrollH / 2 - 25);

        // A huge delta lets the pane apply its new layout and finish any smooth scrolling at once,
        // so the scrollTo calls below take effect immediately rather than easing in.
        leaderboardScrollPane.act(999);
        if (changeType == 0) {
            if (rankingType == 0) {
                // The Best list opens at the top of the content, where the lowest rank number
                // sits.
                leaderboardScrollPane.scrollTo(0, leaderboardContent.getHeight() - scrollH, 0, 0);
            } else if (rankingType == 1) {
                int headerRows = 0;
                if (!rankingRows.peek().atBottom) {
                    headerRows = 1;
                }
                // Finds the centre of the player's row, counted up from the bottom, and subtracts
                // half the viewport. For rows 40 to 49, player rank 45, a bottom marker and a
                // 545-high pane: 32 + (10 - 1 - 5) × 64 + 30 - 272.5 = 45.5. The result is then
                // clamped to the scroll range.
                float scrollY = 0 + 64 / 2 + (rankingRows.size - 1 - (json.getRanking_player_rank() - rankingRows.first().rank)) * 64 + headerRows * 30 - (scrollH) / 2;
                if (scrollY < 0) {
                    scrollY = 0;
                }
                if (scrollY > leaderboardContent.getHeight() - scrollH) {
                    scrollY = leaderboardContent.getHeight() - scrollH;
                }
                leaderboardScrollPane.scrollTo(0, scrollY, 0, 0);
            }

        } else if (changeType == 1) {
            // Rebuilds the old position against the new content height, the rows dropped from the
            // top at 64 each, and 30 more when the dropped rows included the list's start. The
            // sign is then flipped for scrollTo.
            float scrollY = oldY + scrollH - leaderboardContent.getHeight() - 64 * removeCount;
            if (removedFirst != 0) {
                scrollY += 30;
            }
            scrollY = -scrollY;
            leaderboardScrollPane.scrollTo(0, scrollY, 0, 0);
        } else if (changeType == 2) {
            // Offsets the old position by the content added above the view; the end corrections
            // are 34 when the list's start is now shown and 64 when its end is.
            float scrollY = leaderboardContent.getHeight() - (scrollH + 64 * rankingRowsAdded) - oldY;
            if (rankingRows.first().atTop) {
                scrollY -= 34;
            }
            if (rankingRows.peek().atBottom) {
                scrollY -= 64;
            }
            leaderboardScrollPane.scrollTo(0, scrollY, 0, 0);
        }
        // Settles the new position at once, for the same reason as the act call before it.
        leaderboardScrollPane.act(999);

        contentGroup.addActor(leaderboardScrollPane);

        // Re-adding after the pane keeps the paper end, and then the slider, drawn above the rows.
        leftPaperImage.setSize(562.38f, 71.82f);
        leftPaperImage.setPosition(90, 100);
        leftPaperImage.remove();
        contentGroup.addActor(leftPaperImage);

        sliderGroup.setPosition(130, 30);
        sliderGroup.remove();
        contentGroup.addActor(sliderGroup);

        // scrollTimer restarts at 3, already at the limit, so update() may ask for the next page
        // as soon as the view rests at an edge for 0.2 s.
        horizontalIdleTime = 0;
        verticalIdleTime = 0;
        scrollTimer = 3;

        game.counterTable.end("buildRanking");
    }


    // Takes the versus reply: the map list, the player's stats and a first ranking page. With
    // geese disabled, every map's per-mode arrays are rewritten in place so that no geese buy-in
    // or reward remains and ads are always allowed. A reply without maps, or with per-mode arrays
    // of unequal length, is dropped whole with a console message, and the loading labels stay in
    // place.
    public void showVersusData(JGetVersusResponse json, int rankingType) {
        if (!game.gameStatus.isGeeseEnabled() && json.getMaps() != null) {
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
        for (JMap map : json.getMaps()) {
            if (map.getModes_available().length != map.getBuy_in_geese().length
                    || map.getModes_available().length != map.getBuy_in_ads().length
                    || map.getModes_available().length != map.getPrice_geese().length
                    || map.getModes_available().length != map.getPrice_medals().length) {
                System.out.println("server getVersus answer is not valid!!!");
                return;
            }
        }
        // Stored only once validated, so refreshMapItems() and layoutMapDetails() never read a
        // rejected reply.
        versusResponse = json;


        loadingLabel.remove();
        statsLoadingLabel.remove();
        rankingLoadingLabel.remove();
        contentGroup.addActor(rankHeaderLabel);
        contentGroup.addActor(nameHeaderLabel);
        contentGroup.addActor(metersHeaderLabel);
        float currentY = 40;
        boolean foundSelected = false;
        // Cards are built from the last map upward, starting at y 40, so the first map ends at the
        // top. Each card is 180 high with 25 between cards: three maps sit at y 40, 245 and 450,
        // and currentY ends at 630.
        for (int i = json.getMaps().length - 1; i >= 0; i--) {
            // A reused item still holds its old texts and sizes. Every part added below is reset
            // before use, and open() clears rankingContent, so no old part stays attached.
            MapItem mapItem = mapItemPool.obtain();
            mapItem.map = json.getMaps()[i];
            mapItem.mapBackground.setSize(475, 180);
            mapItem.mapBackground.setPosition(0, currentY);
            mapItem.yPos = currentY;

            // The badge straddles the card's right edge, centred on the card's height less 3.
            if (mapItem.map.isIs_new()) {
                rankingContent.addActor(mapItem.newBadge);
                mapItem.newBadge.setSize(87, 98);
                mapItem.newBadge.setPosition(
                        mapItem.mapBackground.getX() + mapItem.mapBackground.getWidth() - 40 + 5,
                        mapItem.mapBackground.getY() + mapItem.mapBackground.getHeight() / 2 - mapItem.newBadge.getHeight() / 2 - 3);
            }
            rankingContent.addActor(mapItem.mapBackground);
            game.textBuilder.clear();
            game.textBuilder.append(mapItem.map.getInfo());
            game.textBuilder.append(" Start with ");
            // "ONLY" is added for a start with a single life.
            if (mapItem.map.getLives_start() == 1) {
                game.textBuilder.append("ONLY ");
            }
            // The spaces before "x" leave room for livesIcon, which is placed at infoLabel.getX() +
            // infoLabel.getWidth() - 86.
            game.textBuilder.append("       x");
            game.textBuilder.append(mapItem.map.getLives_start());
            game.textBuilder.append(".");

            mapItem.infoLabel.setText(game.textBuilder.toString());
            mapItem.infoLabel.pack();
            rankingContent.addActor(mapItem.infoLabel);
            mapItem.infoLabel.setPosition(50, currentY + 25);

            mapItem.livesIcon.setSize(60, 60);
            mapItem.livesIcon.setPosition(mapItem.infoLabel.getX() + mapItem.infoLabel.getWidth() - 60 - 20 + 3 - 8 - 1, mapItem.infoLabel.getY() - 14 - 2);
            rankingContent.addActor(mapItem.livesIcon);
            game.textBuilder.clear();
            game.textBuilder.append("ELO: ");
            game.textBuilder.append(mapItem.map.getElo_required());
            game.textBuilder.append("+");

            // The trailing ", " separates the ELO text from the medal part added right after it.
            if (mapItem.map.getMedals_required() > 0) {
                game.textBuilder.append(", ");
            }

            mapItem.eloLabel.setText(game.textBuilder.toString());
            mapItem.eloLabel.pack();
            mapItem.eloLabel.setColor(Color.BLACK);
            rankingContent.addActor(mapItem.eloLabel);
            mapItem.eloLabel.setPosition(50, currentY + 65);
            if (mapItem.map.getMedals_required() > 0) {
                mapItem.medalIcon.setDrawable(game.skin.getDrawable("ui/medal"));
                mapItem.medalIcon.setSize(55, 38.186142f);
                mapItem.medalIcon.setPosition(mapItem.eloLabel.getX() + mapItem.eloLabel.getWidth() + 8 - 3, mapItem.eloLabel.getY());
                rankingContent.addActor(mapItem.medalIcon);
                game.textBuilder.clear();
                game.textBuilder.append("x").append(mapItem.map.getMedals_required());
                game.textBuilder.append("+");
                mapItem.medalCountLabel.setText(game.textBuilder.toString());
                mapItem.medalCountLabel.pack();
                mapItem.medalCountLabel.setPosition(mapItem.medalIcon.getX() + mapItem.medalIcon.getWidth() - 5 + 2, mapItem.eloLabel.getY());
                mapItem.medalCountLabel.setColor(Color.BLACK);
                rankingContent.addActor(mapItem.medalCountLabel);
            }


            mapItem.nameLabel.setText(mapItem.map.getName());
            mapItem.nameLabel.pack();
            mapItem.nameLabel.setColor(Color.BLACK);
            rankingContent.addActor(mapItem.nameLabel);
            mapItem.nameLabel.setPosition(50, currentY + 105);
            // Same unlock rule as refreshMapItems(), negated: the overlay covers a card with a
            // positive requirement that the player's best ELO or medals do not reach. The overlay
            // is not touchable, so taps still reach the card.
            if (mapItem.map.getElo_required() > 0 || mapItem.map.getMedals_required() > 0) {
                if (versusResponse.getPlayer_elo_best() < mapItem.map.getElo_required() || versusResponse.getPlayer_medals() < mapItem.map.getMedals_required()) {
                    mapItem.lockedOverlay.setSize(mapItem.mapBackground.getWidth(), mapItem.mapBackground.getHeight());
                    rankingContent.addActor(mapItem.lockedOverlay);
                    mapItem.lockedOverlay.setPosition(mapItem.mapBackground.getX(), mapItem.mapBackground.getY());
                    mapItem.lockedOverlay.setTouchable(Touchable.disabled);
                }
            }
            // The previous choice is kept only if the new reply still offers its seed.
            if (mapItem.map.getSeed() == selectedSeed) {
                selectedMap = mapItem.map;
                selectedItem = mapItem;
                foundSelected = true;
            }

            mapItems.add(mapItem);

            // No gap follows the last card built (the first map), so the title goes just 20 above
            // it.
            if (i == 0) {
                currentY += mapItem.mapBackground.getHeight();
            } else {
                currentY += mapItem.mapBackground.getHeight() + 25;
            }
        }
        // A selectedSeed of 0 means nothing was chosen yet. That case, and a seed no longer
        // offered, both fall back to mapItems.peek().
        if (selectedSeed == 0 || !foundSelected) {
            selectedSeed = mapItems.peek().map.getSeed();
            selectedMap = mapItems.peek().map;
            selectedItem = mapItems.peek();
        }
        refreshMapItems();
        updateMedalAnimation(0);
        // The button row slides up only while the screen is open, so a reply that arrives after
        // close() does not pull it back on screen.
        if (active) {
            buttonGroup.clearActions();
            buttonGroup.addAction(Actions.sequence(
                    Actions.delay(0),
                    Actions.moveTo(
                            game.worldWidth / 2f + 960 - (findMatchButton.getWidth() + adButton.getWidth() + 20) - 50 + 20 + game.cameraOffsetX,
                            26,
                            0.5f,
                            Interpolation.pow3Out

                    )

            ));
        }
        // Built lazily on the first reply and reused afterwards.
        if (selectMapLabel == null) {
            selectMapLabel = new Label("Select Map", game.mediumFontEntry);
        }
        selectMapLabel.remove();
        rankingContent.addActor(selectMapLabel);
        selectMapLabel.setPosition(242.5f - selectMapLabel.getWidth() / 2, currentY + 20);
        currentY += selectMapLabel.getHeight() + 20;
        rankingContent.setSize(485, currentY);

        rankingScrollPane.remove();
        rankingScrollPane.setActor(rankingContent);

        rankingScrollPane.validate();
        // The height grows with the list up to 620, and y = 766 - scrollH keeps the pane's top
        // edge at 766. With 650 of content the pane is 620 high at y 146.
        float scrollH = Math.min(rankingContent.getHeight(), 620);
        rankingScrollPane.setSize(rankingContent.getWidth() + 50, scrollH);

        rankingScrollPane.setPosition(125, 620 - scrollH + 186 - 40);
        rankingScrollPane.remove();
        leftGroup.addActor(rankingScrollPane);

        centerPaperImage.remove();
        leftGroup.addActor(centerPaperImage);
        centerPaperImage.setSize(557.33997f, 73.079994f);
        centerPaperImage.setPosition(90, 105);
        rankingScrollPane.act(999);
        // Centres the selected card in the visible window; the act(999) calls before and after
        // settle the layout and the jump.
        rankingScrollPane.scrollTo(0, selectedItem.yPos + selectedItem.mapBackground.getHeight() / 2 - scrollH / 2, 0, 0);
        rankingScrollPane.act(999);

        // The stats panel is rebuilt from scratch; layoutMapDetails() later adds the mode parts to
        // the same group.
        statsGroup.clearChildren();
        statsGroup.remove();
        rightStatsImage.remove();
        rightStatsImage.setSize(470, 238);

        rightStatsImage.setPosition(8, 420);
        statsGroup.addActor(rightStatsImage);
        statsLabel.remove();
        statsGroup.addActor(statsLabel);

        statsLabel.setPosition(244 - statsLabel.getWidth() / 2, 645 - statsLabel.getHeight() - 10 + 5);
        chipLabel.remove();
        geeseIcon.remove();
        chipGroup.remove();
        chipGroup.addActor(chipLabel);

        chipLabel.setPosition(0, 0);
        statsGroup.addActor(chipGroup);
        geeseIcon.setSize(100, 100);
        statsGroup.addActor(geeseIcon);
        chipGroup.setOrigin(Align.center);
        chipGroup.setPosition(145, statsLabel.getY() - chipGroup.getHeight() - 20 + 5 - 15 + 3);
        geeseIcon.setPosition(chipGroup.getX() - 75 - 10 - 10 - 5, chipGroup.getY() - 40 + 3);

        statsGroup.setSize(488, 645);
        rightGroup.addActor(statsGroup);
        statsGroup.setPosition(65, 130);

        medalCountLabel.remove();
        medalIcon.remove();
        medalGroup.remove();
        medalGroup.addActor(medalCountLabel);
        medalCountLabel.setPosition(0, 0);

        // -1 means no count is shown yet, so the first reply sets it directly, or shows "-" if the
        // server also sends -1. Later replies animate only increases. A rise of one marks a single
        // rank-up; a larger rise first shows one step and then counts the rest over 0.75 s.
        // Example: shown 5 and a reply of 8 first show x6, then count from 6 to 8.
        if (medalsShown == -1) {
            medalsShown = json.getPlayer_medals();
            game.textBuilder.clear();
            if (medalsShown == -1) {
                game.textBuilder.append("-");
            } else {
                game.textBuilder.append("x").append(medalsShown);
            }
            medalCountLabel.setText(game.textBuilder.toString());
            medalCountLabel.pack();
            medalGroup.setSize(medalCountLabel.getWidth(), medalCountLabel.getHeight());
            medalGroup.setOrigin(Align.center);
        } else if (medalsShown < json.getPlayer_medals()) {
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
            // Restarts the 0.5 s hold that updateMedalAnimation() observes when geese are
            // disabled.
            if (!game.gameStatus.isGeeseEnabled()) {
                elapsedTime = 0f;
            }
        }

        statsGroup.addActor(medalGroup);
        medalIcon.setSize(90, 62.486412f);
        // The medal row sits 70 below the geese row, with its icon to the left of the count.
        medalGroup.setPosition(chipGroup.getX(), chipGroup.getY() - 70
                - 5 + 5);
        medalIcon.setPosition(medalGroup.getX() - 90 - 10 + 2, medalGroup.getY() - 5 - 15 + 10 + 2);
        statsGroup.addActor(medalIcon);
        eloLabel.remove();
        game.textBuilder.clear();
        if (json.getPlayer_elo() == -1) {
            game.textBuilder.append("ELO: -");
        } else {
            game.textBuilder.append("ELO: ").append(json.getPlayer_elo());
        }

        eloLabel.setText(game.textBuilder.toString());
        eloLabel.pack();
        statsGroup.addActor(eloLabel);
        eloLabel.setPosition(275, chipGroup.getY() - 40 + 3);

        // Without geese the geese row is removed, the medal row moves up 43 into its place, and
        // the ELO label is aligned with it.
        if (!game.gameStatus.isGeeseEnabled()) {
            chipGroup.remove();
            geeseIcon.remove();
            medalGroup.setPosition(chipGroup.getX(), chipGroup.getY() - 70
                    - 5 + 5 + 33 + 10);
            medalIcon.setPosition(medalGroup.getX() - 90 - 10 + 2, medalGroup.getY() - 5 - 15 + 10 + 2);
            eloLabel.setPosition(275, medalGroup.getY());
        }
        // false: a fresh reply always selects the map's highest mode.
        layoutMapDetails(false);
        // The first ranking page arrives inside the versus reply and is copied into a ranking
        // reply, so buildRanking() handles it like any later page.
        JGetMapRankingResponse ranking = new JGetMapRankingResponse();
        ranking.setRanking_player_rank(json.getRanking_player_rank());
        ranking.setRanking_names(json.getRanking_names());
        ranking.setRanking_meters(json.getRanking_meters());
        ranking.setRanking_ranks(json.getRanking_ranks());
        ranking.setRanking_listEndReachedTop(json.isRanking_listEndReachedTop());
        ranking.setRanking_listEndReachedBottom(json.isRanking_listEndReachedBottom());
        ranking.setMap_ranking_type(json.getMap_ranking_type());
        buildRanking(ranking, rankingType);
    }


    // Builds every widget once and parks the groups off screen: contentGroup to the left,
    // leftGroup above, rightGroup to the right and buttonGroup below. open() and close() then only
    // animate these positions.
    public void createUi() {
        dimColor = Color.valueOf("545454");
        rootGroup = new Group();
        // A full-screen backdrop, made fully transparent below and faded in by open().
        backgroundImage = new Image(game.skin.getDrawable("mixed/trans_pixel_180"));
        backgroundImage.setSize(game.worldWidth, game.worldHeight);
        rootGroup.addActor(backgroundImage);
        Image rightBox;
        Image leftBox;
        Image centerBox;
        {
            Image rightCloseX;
            // The close control is two images: the background takes the input, while the X ignores
            // touches and shrinks to 0.9 while pressed and pointed at.
            Actor rightCloseXbg = new Image(game.skin.getDrawable("ui_new/versus_box_right_x-bg"));
            rightCloseXbg.setSize(188.57999f, 183.54f);
            rightCloseX = new Image(game.skin.getDrawable("ui_new/versus_box_right_x"));

            rightCloseX.setTouchable(Touchable.disabled);

            final Image finalRightCloseX = rightCloseX;
            rightCloseXbg.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent ev, float x, float y, int p, int b) {
                    finalRightCloseX.setScale(0.9f);
                    return super.touchDown(ev, x, y, p, b);
                }

                @Override
                public void touchDragged(InputEvent ev, float x, float y, int p) {
                    if (super.isOver()) {
                        finalRightCloseX.setScale(0.9f);
                    } else {
                        finalRightCloseX.setScale(1f);
                    }
                    super.touchDragged(ev, x, y, p);
                }

                @Override
                public void touchUp(InputEvent ev, float x, float y, int p, int b) {
                    finalRightCloseX.setScale(1f);
                    super.touchUp(ev, x, y, p, b);
                }

                @Override
                public void clicked(InputEvent ev, float x, float y) {
                    game.soundManager.play("tap1", true);
                    close();
                    game.vibrator.vibrate(0);
                    super.clicked(ev, x, y);
                }
            });
            rightCloseXbg.setPosition(445, 783);

            rightCloseX.setSize(99.75f, 99.75f);
            rightCloseX.setOrigin(Align.center);
            rightCloseX.setRotation(0);
            rightCloseX.setPosition(rightCloseXbg.getX() + 35 - 3 + 10 + 3,
                    rightCloseXbg.getY() + 35 - 3 + 10 + 3);

            contentGroup = new Group();
            leftGroup = new Group();
            rightGroup = new Group();

            {
                Actor scaffolding1;
                leftBox = new Image(game.skin.getDrawable("ui_new/versus_box_left"));
                // With scale 0.57 the side boxes come to about 678.7 by 967.6 and the centre box
                // to about 732.2 by 949.5.
                leftBox.setSize(scale * 1609 * 0.74f, scale * 2294 * 0.74f);
                scaffolding1 = new Image(game.skin.getDrawable("ui_new/scaffolding"));
                Actor scaffolding2 = new Image(game.skin.getDrawable("ui_new/scaffolding"));
                centerBox = new Image(game.skin.getDrawable("ui_new/versus_box_center"));
                centerBox.setSize(1736 * scale * 0.74f, scale * 2251 * 0.74f);
                Actor chainLeft = new Image(game.skin.getDrawable("ui_new/chain_large"));
                Actor chainRight = new Image(game.skin.getDrawable("ui_new/chain_large"));

                chainLeft.setSize(37, 406);
                chainRight.setSize(37, 406);

                chainLeft.setPosition(89, 717);
                chainRight.setPosition(611, 717);

                rightBox = new Image(game.skin.getDrawable("ui_new/versus_box_right"));
                rightBox.setSize(1609 * scale * 0.74f, scale * 2294 * 0.74f);

                scaffolding1.setSize(450, 270.4091f);

                scaffolding1.setPosition(-370, 325);
                contentGroup.addActor(scaffolding1);
                contentGroup.addActor(leftBox);

                leftGroup.addActor(chainLeft);
                leftGroup.addActor(chainRight);


                leftGroup.addActor(centerBox);

                Image centerBoxHeadline = new Image(game.skin.getDrawable("ui_new/versus_box_center_headline"));
                centerBoxHeadline.setSize(460, 115);
                centerBoxHeadline.setPosition(130, 850);

                leftGroup.addActor(centerBoxHeadline);

                Label headlineLabel = new Label("Versus Match", game.noOutBold60FontEntry);
                headlineLabel.setPosition(centerBoxHeadline.getX() + centerBoxHeadline.getWidth() / 2 - headlineLabel.getWidth() / 2,
                        centerBoxHeadline.getY() + centerBoxHeadline.getHeight() / 2 - headlineLabel.getHeight() / 2);

                leftGroup.addActor(headlineLabel);
                scaffolding2.setSize(450, 270.4091f);
                scaffolding2.setPosition(584 + 11, 310);

                rightGroup.addActor(scaffolding2);

                rightGroup.addActor(rightBox);

                rightGroup.addActor(rightCloseXbg);
                rightGroup.addActor(rightCloseX);
            }

            // The add order sets the draw order, so leftGroup, with the centre box, draws over
            // both side groups.
            rootGroup.addActor(contentGroup);
            rootGroup.addActor(rightGroup);
            rootGroup.addActor(leftGroup);
        }

        backgroundImage.setColor(1, 1, 1, 0);
        // These starting spots are the same off-screen targets close() slides back to, apart from
        // the camera offset close() adds.
        contentGroup.setPosition(-750, game.worldHeight / 2f - scale * 870 + 10 + 15 + 10 - 6);
        leftGroup.setPosition(game.worldWidth / 2f - scale * 620 - 15 + 2, game.worldHeight + 100);
        rightGroup.setPosition(game.worldWidth + 50, game.worldHeight / 2f - scale * 750 + 10 - 30 - 6);

        buttonGroup = new Group();
        rootGroup.addActor(buttonGroup);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.up = game.skin.getDrawable("ui_new/versus_button1");
        textButtonStyle.down = game.skin.getDrawable("ui_new/versus_button1_down");

        findMatchButton = new TextButton("Find Match", textButtonStyle);

        findMatchButton.setSize(390, 100);
        // The right padding moves the text left to leave room for the geese icon and the count
        // label drawn inside the button.
        findMatchButton.getLabelCell().padRight(130);
        findMatchButton.getLabelCell().padBottom(5);
        buttonGroup.addActor(findMatchButton);

        Actor findMatchIcon = new Image(game.skin.getDrawable("ui_no_lives/geese1"));
        findMatchIcon.setSize(85, 85);
        findMatchButton.addActor(findMatchIcon);
        findMatchIcon.setPosition(findMatchButton.getWidth() - 85 + 5 - 30 + 30 - 60 - 10, 0);
        // The local name and the field point to the same label, so layoutMapDetails() can update
        // the count through buyInCountLabel.
        Label buyInLabel = buyInCountLabel = new Label("x10", game.mediumFontEntry);
        findMatchButton.addActor(buyInLabel);
        buyInLabel.setPosition(findMatchButton.getWidth() - buyInLabel.getWidth() - 10, 29);
        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.up = game.skin.getDrawable("ui_new/versus_button2");
        textButtonStyle.down = game.skin.getDrawable("ui_new/versus_button2_down");

        adButton = new TextButton("Find Match", textButtonStyle);
        adButton.setSize(360, 100);
        // The 90 of padding leaves room for adIcon; layoutMapDetails() sets it to 0 when the icon
        // is taken off.
        adButton.getLabelCell().padRight(90);
        adButton.getLabelCell().padBottom(5);
        adIcon = new Image();
        adIcon.setSize(120, 102.85715f);
        adIcon.setOrigin(Align.center);
        adIcon.setRotation(-10);

        adButton.addActor(adIcon);
        adIcon.setPosition(adButton.getWidth() - 120 - 10 - 10 + 25, 0);

        adButton.setPosition(findMatchButton.getWidth() + 30, 0);
        buttonGroup.addActor(adButton);

        // Charges the selected mode's geese buy-in through game.wallet.trySpend(). On success the
        // screen closes and a match is requested, with the map and the buy-in stored in
        // game.versusMatch. Otherwise ad-free players only hear the tap, and everyone else gets
        // the geese shop.
        findMatchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                JMap map = selectedMap;
                int modeIndex = -1;
                if (map == null) {
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                    return;
                } else {
                    modeIndex = modeIndex(map, selectedMode);
                }

                if (game.wallet.trySpend(selectedMap.getBuy_in_geese()[modeIndex])) {
                    game.soundManager.play("tap1", true);
                    close();
                    game.vibrator.vibrate(0);
                    game.versusMatch.mapData = selectedMap;
                    game.versusMatch.tick = selectedMap.getBuy_in_geese()[modeIndex];
                    game.requestSender.requestMatch(false);
                } else if (game.isAdFree()) {
                    game.soundManager.play("tap1", true);
                } else {
                    game.geeseShopPopup.open(true);
                    game.soundManager.play("tap1", true);
                    game.vibrator.vibrate(0);
                }

                super.clicked(event, x, y);
            }
        });


        adButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (selectedMap == null) {
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                    return;
                }
                game.vibrator.vibrate(0);
                game.soundManager.play("tap1", true);
                // Ad-paid and free entries spend no geese, so the stored buy-in is 0.
                game.versusMatch.tick = 0;
                // Players who are neither premium nor ad-free go through game.adController.showRewarded() for both
                // practice and matches. Others start at once, with practice flagged by
                // selectedMode -1.
                if (!game.isPremium() && !game.isAdFree()) {
                    if (selectedMode == -1) {
                        game.adController.showRewarded();
                    } else {
                        game.adController.showRewarded();
                    }
                } else {
                    close();
                    game.versusMatch.mapData = selectedMap;
                    game.requestSender.requestMatch(selectedMode == -1);
                }


                super.clicked(event, x, y);
            }
        });

        // 390 + 360 + 20 = 770, so the row starts at worldWidth / 2 + 960 - 770 - 30 = worldWidth
        // / 2 + 160, and 120 below the bottom edge.
        float buttonGroupW = (findMatchButton.getWidth() + adButton.getWidth() + 20);

        buttonGroup.setPosition(game.worldWidth / 2f + 960 - buttonGroupW - 50 + 20, -findMatchButton.getHeight() - 20);
        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.mediumFont;
        textButtonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button");
        textButtonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button_down");

        versusRankingButton = new TextButton("Versus Ranking", textButtonStyle);
        rightGroup.addActor(versusRankingButton);
        versusRankingButton.setSize(350, 110);
        versusRankingButton.setPosition(40, 805);
        versusRankingButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.soundManager.play("tap1", true);
                game.vibrator.vibrate(0);
                game.versusRankingPanel.show();
                super.clicked(event, x, y);
            }
        });
        // Up and down share one drawable, so pressing shows no change; the selected look comes
        // from the tints set in layoutMapDetails().
        TextButton.TextButtonStyle smallButtonStyle = new TextButton.TextButtonStyle();
        smallButtonStyle.font = game.mediumFont;
        smallButtonStyle.up = game.skin.getDrawable("ui_new/versus_box_right_button-small");
        smallButtonStyle.down = game.skin.getDrawable("ui_new/versus_box_right_button-small");
        oneVsOneButton = new TextButton("1v1", smallButtonStyle);
        oneVsTwoButton = new TextButton("1v2", smallButtonStyle);
        oneVsThreeButton = new TextButton("1v3", smallButtonStyle);
        practiceButton = new TextButton("Practice", smallButtonStyle);
        // Each mode button acts only when its mode is not already selected and the selected map
        // offers it; the relayout passes true so the new choice is kept.
        oneVsOneButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (selectedMode != 0 && hasMode(0)) {
                    selectedMode = 0;
                    layoutMapDetails(true);
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                }
                super.clicked(event, x, y);
            }
        });
        oneVsTwoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (selectedMode != 1 && hasMode(1)) {
                    selectedMode = 1;
                    layoutMapDetails(true);
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                }
                super.clicked(event, x, y);
            }
        });
        oneVsThreeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (selectedMode != 2 && hasMode(2)) {
                    selectedMode = 2;
                    layoutMapDetails(true);
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                }
                super.clicked(event, x, y);
            }
        });
        practiceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (selectedMode != -1 && hasMode(-1)) {
                    selectedMode = -1;
                    layoutMapDetails(true);
                    game.vibrator.vibrate(0);
                    game.soundManager.play("tap1", true);
                }
                super.clicked(event, x, y);
            }
        });

        leaderboardContent = new Group();
        // A half-scaled nine-patch used as the leaderboard's vertical scroll knob; horizontal
        // scrolling is turned off below.
        NinePatch ninePatch = new NinePatch(game.skin.getRegion("ui/ScrollButton"), 10, 10, 10, 10);
        ninePatch.scale(0.5f, 0.5f);
        NinePatchDrawable scrollKnob = new NinePatchDrawable(ninePatch);
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.vScrollKnob = scrollKnob;
        leaderboardScrollPane = new ScrollPane(leaderboardContent, scrollPaneStyle);
        leaderboardScrollPane.setScrollingDisabled(true, false);


        for (int i = 0; i < maxRankingRows; i++) {
            rankingRowPool.add(new RankRow());
        }

        // "..." markers that buildRanking() places where more rows exist beyond the shown ones.
        headerLabel = new Label("...", game.mediumNoOutFontEntry);
        footerLabel = new Label("...", game.mediumNoOutFontEntry);
        headerLabel.setColor(Color.BLACK);
        footerLabel.setColor(Color.BLACK);
        {
            Image headline = new Image(game.skin.getDrawable("ui_new/versus_box_left_headline"));
            Label headlineLabel = new Label("Map Leaderboard", game.noOutBold43FontEntry);
            headlineLabel.setColor(Color.WHITE);
            rankHeaderLabel = new Label("#", game.mediumFontEntry);
            nameHeaderLabel = new Label("Name", game.mediumFontEntry);
            metersHeaderLabel = new Label("Meters", game.mediumFontEntry);

            headline.setPosition(110, 835);
            headline.setSize(420, 100);
            headlineLabel.setPosition(headline.getX() + headline.getWidth() / 2 - headlineLabel.getWidth() / 2,
                    headline.getY() + headline.getHeight() / 2 - headlineLabel.getHeight() / 2 + 3 - 3);
            rankHeaderLabel.setPosition(135, 725);
            nameHeaderLabel.setPosition(225, rankHeaderLabel.getY());
            metersHeaderLabel.setPosition(465, rankHeaderLabel.getY());
            contentGroup.addActor(headline);
            contentGroup.addActor(headlineLabel);
            headlineLabel.setTouchable(Touchable.disabled);
            rankHeaderLabel.setTouchable(Touchable.disabled);
            nameHeaderLabel.setTouchable(Touchable.disabled);
            metersHeaderLabel.setTouchable(Touchable.disabled);

            sliderBox = new Image(game.skin.getDrawable("ui_new/versus_box_left_sliderbox"));
            sliderHandle = new Image(game.skin.getDrawable("ui_new/versus_box_left_slider"));
            sliderBackground = new Image(game.skin.getDrawable("ui_new/versus_box_left_sliderbox-2"));
            youLabel = new Label("You", game.mediumFontEntry);
            bestLabel = new Label("Best", game.mediumFontEntry);
            toggleButton = new Image(game.skin.getDrawable("mixed/trans_pixel_full"));

            sliderGroup = new Group();
            sliderGroup.addActor(sliderBox);

            sliderGroup.addActor(sliderBackground);
            sliderGroup.addActor(sliderHandle);

            sliderGroup.addActor(youLabel);
            sliderGroup.addActor(bestLabel);

            sliderBox.setSize(327.15f, 95.85f);
            sliderBox.setPosition(0, 0);
            sliderBackground.setSize(71.68f, 31f);
            sliderBackground.setPosition(sliderBox.getX() + sliderBox.getWidth() / 2 - sliderBackground.getWidth() / 2 - 5 - 3 - 5 - 2 + 5,
                    sliderBox.getY() + sliderBox.getHeight() / 2 - sliderBackground.getHeight() / 2 + 2 - 3);

            sliderHandle.setSize(65.1f, 65.1f);
            // Starts on the You side; open() calls centerSliderHandle() to match the saved
            // setting.
            sliderHandle.setPosition(sliderBackground.getX() + sliderBackground.getWidth() / 2 - sliderHandle.getWidth() / 2 - 25,
                    sliderBackground.getY() + sliderBackground.getHeight() / 2 - sliderHandle.getHeight() / 2);

            youLabel.setPosition(sliderBackground.getX() - youLabel.getWidth() - 25 - 2 - 3 + 7, sliderBackground.getY() - 2 - 1 - 2);
            bestLabel.setPosition(sliderBackground.getX() + sliderBackground.getWidth() + 25 + 2 - 3, sliderBackground.getY() - 2 - 2 - 1);

            toggleButton.setSize(sliderBox.getWidth(), sliderBox.getHeight());
            toggleButton.setPosition(sliderBox.getX(), sliderBox.getY());
            sliderGroup.addActor(toggleButton);

            // Switches the ranking between Best and You by a tap or by a drag across the slider.
            // Each change saves the setting, moves the handle, clears the rows and asks for ranks
            // 0 to 9 of the selected map.
            toggleButton.addListener(new ClickListener() {
                private float lastX;
                private boolean dragged = false;

                @Override
                public boolean touchDown(InputEvent ev, float x, float y, int p, int b) {
                    // lastX is seeded on the side the drag would have to come from, so no switch
                    // fires on the first move event and only a real crossing during this touch
                    // counts.
                    dragged = false;
                    if (!game.stageController.menuView.isVersusMapRankingYou()) {
                        lastX = 0;
                    } else {
                        lastX = Float.MAX_VALUE;
                    }
                    return super.touchDown(ev, x, y, p, b);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    boolean changed = false;
                    // Within a band slightly taller than the slider, moving left across x 110
                    // selects You and moving right across x 190 selects Best. Example: in Best, a
                    // drag from x 150 to 100 crosses 110 and switches.
                    if (y > -10 && y < 95 + 10) {
                        if (!game.stageController.menuView.isVersusMapRankingYou() && x < 95 + 15 && lastX >= 95 + 15) {
                            changed = true;
                            dragged = true;
                            game.stageController.menuView.setVersusMapRankingYou(true);
                        } else if (game.stageController.menuView.isVersusMapRankingYou() && x > 190 && lastX <= 190) {
                            changed = true;
                            dragged = true;
                            game.stageController.menuView.setVersusMapRankingYou(false);
                        }
                    }
                    lastX = x;
                    if (changed) {
                        centerSliderHandle();
                        clearRanking();
                        int rankingType = game.stageController.menuView.isVersusMapRankingYou() ? 1 : 0;
                        if (selectedMap != null) {
                            game.requestSender.requestMapRanking(rankingType, 0, 9, selectedSeed);
                            contentGroup.addActor(loadingLabel);
                            loadingLabel.setPosition(370 - loadingLabel.getWidth() / 2, 467.5f - loadingLabel.getHeight() / 2 + 10 - 15);
                        }
                        game.vibrator.vibrate(0);
                        if (game.stageController.menuView.isVersusMapRankingYou()) {
                            game.soundManager.play("toggle_on", true);
                        } else {
                            game.soundManager.play("toggle_off", true);
                        }
                    }
                    super.touchDragged(event, x, y, pointer);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // A touch that already switched by dragging, or one released outside the
                    // slider, ends without another toggle.
                    if (dragged) {
                        dragged = false;
                        super.touchUp(event, x, y, pointer, button);
                        return;
                    } else if (!isOver(toggleButton, x, y)) {
                        super.touchUp(event, x, y, pointer, button);
                        return;
                    }
                    // A plain tap flips the setting.
                    if (!game.stageController.menuView.isVersusMapRankingYou()) {
                        game.stageController.menuView.setVersusMapRankingYou(true);
                    } else if (game.stageController.menuView.isVersusMapRankingYou()) {
                        game.stageController.menuView.setVersusMapRankingYou(false);
                    }
                    centerSliderHandle();
                    clearRanking();
                    int rankingType = game.stageController.menuView.isVersusMapRankingYou() ? 1 : 0;
                    if (selectedMap != null) {
                        game.requestSender.requestMapRanking(rankingType, 0, 9, selectedSeed);
                        contentGroup.addActor(loadingLabel);
                        loadingLabel.setPosition(370 - loadingLabel.getWidth() / 2, 467.5f - loadingLabel.getHeight() / 2 + 10 - 15);
                    }
                    game.vibrator.vibrate(0);
                    if (game.stageController.menuView.isVersusMapRankingYou()) {
                        game.soundManager.play("toggle_on", true);
                    } else {
                        game.soundManager.play("toggle_off", true);
                    }
                    dragged = false;
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        rankingContent = new Group();
        NinePatch ninePatch2 = new NinePatch(game.skin.getRegion("ui/ScrollButton"), 10, 10, 10, 10);
        ninePatch2.scale(0.5f, 0.5f);
        new NinePatchDrawable(ninePatch2);
        ScrollPane.ScrollPaneStyle scrollPaneStyle2 = new ScrollPane.ScrollPaneStyle();
        // The map list gets no scroll knob.
        scrollPaneStyle2.vScrollKnob = null;
        rankingScrollPane = new ScrollPane(rankingContent, scrollPaneStyle2);
        rankingScrollPane.setScrollingDisabled(true, false);
        rightStatsImage = new Image(game.skin.getDrawable("ui_new/versus_box_right_stats"));
        statsGroup = new Group();
        statsLabel = new Label("Your Stats", game.mediumFontEntry);
        eloLabel = new Label("", game.mediumNoOutFontEntry);
        eloLabel.setColor(dimColor);
        medalCountLabel = new Label("", game.mediumNoOutFontEntry);
        medalCountLabel.setColor(dimColor);
        medalGroup = new Group();
        topLine = new Image(game.skin.getDrawable("credits/line"));
        bottomLine = new Image(game.skin.getDrawable("credits/line"));
        selectModeLabel = new Label("Select Mode", game.mediumFontEntry);

        this.winLabel = new Label("", game.mediumNoOutFontEntry);
        this.winLabel.setColor(dimColor);
        this.winGeeseLabel = new Label("", game.mediumNoOutFontEntry);
        this.winGeeseLabel.setColor(dimColor);
        this.winMedalLabel = new Label("", game.mediumNoOutFontEntry);
        this.winMedalLabel.setColor(dimColor);
        this.buyInLabel = new Label("", game.mediumNoOutFontEntry);
        this.buyInLabel.setColor(dimColor);
        this.buyInGeeseLabel = new Label("", game.mediumNoOutFontEntry);
        this.buyInGeeseLabel.setColor(dimColor);
        this.buyInAdLabel = new Label("", game.mediumNoOutFontEntry);
        this.buyInAdLabel.setColor(dimColor);

        medalIcon = new Image(game.skin.getDrawable("ui/medal"));
        chipLabel = new Label("", game.mediumNoOutFontEntry);
        chipLabel.setColor(dimColor);
        chipGroup = new Group();
        geeseIcon = new Image(game.skin.getDrawable("ui_no_lives/geese1"));

        this.winGeeseIcon = new Image(game.skin.getDrawable("ui_no_lives/geese1"));
        this.winMedalIcon = new Image(game.skin.getDrawable("ui/medal"));
        this.winGeeseIcon.setTouchable(Touchable.disabled);
        this.winMedalIcon.setTouchable(Touchable.disabled);
        this.buyInGeeseIcon = new Image(game.skin.getDrawable("ui_no_lives/geese1"));
        this.buyInAdIcon = new Image(game.skin.getDrawable("ui_no_lives/ad"));
        this.buyInGeeseIcon.setTouchable(Touchable.disabled);
        this.buyInAdIcon.setTouchable(Touchable.disabled);
        notRankedLabel = new Label("You are not ranked\non this map!", game.mediumNoOutFontEntry);
        notRankedLabel.setColor(dimColor);
        notRankedLabel.setAlignment(Align.center);
        loadingLabel = new Label("Loading...", game.mediumNoOutFontEntry);
        statsLoadingLabel = new Label("Loading...", game.mediumNoOutFontEntry);
        rankingLoadingLabel = new Label("Loading...", game.mediumNoOutFontEntry);
        loadingLabel.setColor(dimColor);
        statsLoadingLabel.setColor(dimColor);
        rankingLoadingLabel.setColor(dimColor);
        // pack() may change the label's width, so 400 is set again after it to keep the wrap
        // width.
        lockedLabel = new Label("Map is still locked. Reach the requirements to unlock it permanently:", game.mediumNoOutFontEntry);
        lockedLabel.setAlignment(Align.center);
        lockedLabel.setWrap(true);
        lockedLabel.setWidth(400);
        lockedLabel.pack();
        lockedLabel.setWidth(400);
        lockedLabel.setColor(dimColor);
        eloRequirementLabel = new Label("", game.mediumNoOutFontEntry);
        medalRequirementLabel = new Label("", game.mediumNoOutFontEntry);
        medalRequirementIcon = new Image(game.skin.getDrawable("ui/medal"));
        medalRequirementIcon.setTouchable(Touchable.disabled);
        eloRequirementLabel.setColor(dimColor);
        medalRequirementLabel.setColor(dimColor);
        comingSoonLabel = new Label("(more coming soon...)", game.mediumNoOutFontEntry);
        comingSoonLabel.setColor(dimColor);
        comingSoonLabel.setTouchable(Touchable.disabled);
        leftPaperImage = new Image(game.skin.getDrawable("ui_new/versus_box_left_paperend"));
        centerPaperImage = new Image(game.skin.getDrawable("ui_new/versus_box_center_paperend"));
        rightPaperImage = new Image(game.skin.getDrawable("ui_new/versus_box_right_paperend"));

        // Placed once here; the other two paper ends are re-placed after their panes are refilled.
        rightPaperImage.setSize(562.38f, 71.82f);
        rightPaperImage.setPosition(30, 90);

        rightGroup.addActor(rightPaperImage);
    }

    // Shifts all four groups sideways by the change since the last call, tracked in scrollX, after
    // clamping x. For a world exactly 1920 wide, both clamps pin x to 0, so nothing moves.
    public void panMapItems(float x) {
        if (x + 960 > game.worldWidth / 2f) {
            x = game.worldWidth / 2f - 960;
        } else if (game.worldWidth / 2f - 960 + x < 0) {
            x = 960 - game.worldWidth / 2f;
        }

        // Moving by a difference rather than to a fixed spot keeps each group's own offset.
        final float dx = x - scrollX;

        contentGroup.setX(contentGroup.getX() + dx);

        rightGroup.setX(rightGroup.getX() + dx);
        leftGroup.setX(leftGroup.getX() + dx);
        buttonGroup.setX(buttonGroup.getX() + dx);
        scrollX = x;
    }

    public void onShow() {
    }

    // The opener (the nest's "Versus" sign): close() run backwards. The groups slide in from where
    // createUi and close() leave them, the old map list goes back to its pool, and get_versus is
    // asked for; showVersusData fills the screen and slides the buttons in.
    public void open() {
        // Ignored while a level transition is running.
        if (game.levelTransition.isActive()) return;
        rootGroup.clearActions();
        contentGroup.clearActions();
        leftGroup.clearActions();
        rightGroup.clearActions();
        backgroundImage.clearActions();
        game.stage.addActor(rootGroup);
        rootGroup.setTouchable(Touchable.enabled);
        // Pushes an input layer limited to back keys and the stage; close() pops it.
        game.inputLayers.pushLayer();
        game.inputLayers.setProcessors(game.inputLayers.backKeys, game.inputLayers.stage);
        game.screenStack.add(this);
        active = true;
        // Cards from the last visit return to the pool and the list is emptied before the new
        // request, so a reply always builds from nothing.
        mapItemPool.freeAll(mapItems);
        mapItems.clear();
        rankingContent.clearChildren();
        clearRanking();
        centerSliderHandle();
        // Asks for ranks 0 to 9 in the saved You or Best mode, along with the map list and the
        // stats.
        game.requestSender.requestVersus(game.stageController.menuView.isVersusMapRankingYou() ? 1 : 0, 0, 9);
        contentGroup.addActor(loadingLabel);
        loadingLabel.setPosition(370 - loadingLabel.getWidth() / 2, 467.5f - loadingLabel.getHeight() / 2 + 10 - 15);
        leftGroup.addActor(rankingLoadingLabel);
        rankingLoadingLabel.setPosition(366 - rankingLoadingLabel.getWidth() / 2, 467.5f - rankingLoadingLabel.getHeight() / 2);
        rightGroup.addActor(statsLoadingLabel);
        statsLoadingLabel.setPosition(309 - statsLoadingLabel.getWidth() / 2, 452 - statsLoadingLabel.getHeight() / 2);
        backgroundImage.addAction(Actions.fadeIn(0.1f));
        // leftGroup drops in with a bounce; buttonGroup is not moved here but later, by
        // showVersusData().
        contentGroup.addAction(Actions.moveTo(game.worldWidth / 2f - 960 + game.cameraOffsetX, game.worldHeight / 2f - scale * 870 + 10 + 15 + 10 - 6, 0.5f, Interpolation.pow3Out));
        leftGroup.addAction(Actions.moveTo(game.worldWidth / 2f - scale * 620 - 15 + 2 + game.cameraOffsetX, game.worldHeight / 2f - scale * 870 + 10 + 15 + 10 - 6, 0.5f, Interpolation.bounceOut));
        rightGroup.addAction(Actions.moveTo(game.worldWidth / 2f + 960 - 1609 * scale * 0.74f + game.cameraOffsetX, game.worldHeight / 2f - scale * 750 + 10 - 30 - 6, 0.5f, Interpolation.pow3Out));
        game.soundManager.play("popup_down", true);
    }

    // The sideways offset last applied by panMapItems().
    private float scrollX = 0;

    // Asks for the next 20 ranks when isTopEdge() or isBottomEdge() has stayed true for 0.2 s, at most once per 3
    // s. buildRanking sets scrollTimer to 3, so another page may be asked for soon after one
    // arrives.
    public void update(float delta) {
        if (!active) return;

        scrollTimer += delta;


        // At the top edge the request is for the 20 ranks above the first row: with a first rank
        // of 40 that is 20 to 39. At the bottom edge it is for the 20 below the last row: with a
        // last rank of 49 that is 50 to 69. A row marked atTop or atBottom stops requests in that
        // direction.
        if (rankingRows.size > 0 && leaderboardScrollPane.isTopEdge()) {
            horizontalIdleTime += delta;
            if (scrollTimer > 3 && horizontalIdleTime > 0.2f) {
                if (!(rankingRows.first()).atTop) {
                    {
                        game.requestSender.requestMapRanking(0, (rankingRows.first()).rank - 20, (rankingRows.first().rank - 1), selectedSeed);
                        horizontalIdleTime = 0;
                        scrollTimer = 0;
                    }
                }
            }
        }
        if (rankingRows.size > 0 && leaderboardScrollPane.isBottomEdge()) {
            verticalIdleTime += delta;
            if (scrollTimer > 3 && verticalIdleTime > 0.2f) {
                if (!(rankingRows.peek()).atBottom) {

                    {
                        game.requestSender.requestMapRanking(0, (rankingRows.peek()).rank + 1, (rankingRows.peek().rank + 20), selectedSeed);
                        verticalIdleTime = 0;
                        scrollTimer = 0;
                    }
                }
            }
        }

        // The medal counter steps every frame while the screen is open.
        updateMedalAnimation(delta);
    }

    // The grey used for secondary text and locked cards; set in createUi().
    private Color dimColor;

    // One map card. Its widgets and listener are built once per pooled object, and
    // showVersusData() sets map and places the parts. Tapping a card that is not already selected
    // makes it the selection, restyles the cards, rebuilds the right panel with the highest mode,
    // and reloads ranks 0 to 9 for it.
    private class MapItem {
        public Image mapBackground;
        public Label eloLabel;
        public Label nameLabel;
        public Label medalCountLabel;
        public Image medalIcon;
        public Image lockedOverlay;
        public Image disabledShade;
        public Label infoLabel;
        public Image livesIcon;
        /**
         * The card's base y in rankingContent; refreshMapItems() offsets the pressed frame from it
         * and showVersusData() scrolls to it.
         */
        public float yPos;
        public Image newBadge;
        public JMap map = null;

        public MapItem() {
            lockedOverlay = new Image(game.skin.getDrawable("ui_new/versus_box_center_maps-locked"));
            mapBackground = new Image(game.skin.getDrawable("ui_new/versus_box_center_maps"));
            mapBackground.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (selectedSeed != map.getSeed()) {
                        selectedSeed = map.getSeed();
                        selectedMap = map;
                        refreshMapItems();
                        layoutMapDetails(false);
                        clearRanking();
                        int rankingType = game.stageController.menuView.isVersusMapRankingYou() ? 1 : 0;
                        game.requestSender.requestMapRanking(rankingType, 0, 9, selectedSeed);
                        contentGroup.addActor(loadingLabel);
                        loadingLabel.setPosition(370 - loadingLabel.getWidth() / 2, 467.5f - loadingLabel.getHeight() / 2 + 10 - 15);
                        game.vibrator.vibrate(0);
                        game.soundManager.play("tap1", true);
                    }
                    super.clicked(event, x, y);
                }
            });

            newBadge = new Image(game.skin.getDrawable("ui_new/mapnew"));
            newBadge.setTouchable(Touchable.disabled);
            eloLabel = new Label("", game.mediumNoOutSmallerFontEntry);
            eloLabel.setTouchable(Touchable.disabled);
            nameLabel = new Label("", game.mediumNoOutFontEntry);
            nameLabel.setTouchable(Touchable.disabled);
            medalCountLabel = new Label("", game.mediumNoOutSmallerFontEntry);
            medalCountLabel.setTouchable(Touchable.disabled);
            map = null;
            medalIcon = new Image();
            medalIcon.setTouchable(Touchable.disabled);
            disabledShade = new Image();
            disabledShade.setTouchable(Touchable.disabled);
            infoLabel = new Label("", game.mediumNoOutSmallerFontEntry);
            infoLabel.setTouchable(Touchable.disabled);
            infoLabel.setColor(Color.BLACK);
            livesIcon = new Image(game.skin.getDrawable("ui_no_lives/geese1"));
            livesIcon.setTouchable(Touchable.disabled);
        }
    }

    // Not reset by open() or close(), so reopening picks the same map again if the reply still
    // offers it; 0 means none has been chosen.
    public long selectedSeed = 0;
    public JMap selectedMap = null;
    public MapItem selectedItem = null;
    // Seconds counted by updateMedalAnimation() while geese are disabled; showVersusData() resets
    // it.
    private float elapsedTime = 0;

    // A pooled leaderboard row: three labels built once, plus the data buildRanking() last wrote.
    // rank counts from 0.
    private class RankRow {
        private Label rankLabel = new Label("", game.mediumNoOutFontEntry);
        private Label nameLabel = new Label("", game.mediumNoOutFontEntry);
        private Label metersLabel = new Label("", game.mediumNoOutFontEntry);
        private int rank;
        private String playerName;
        private int meters;
        private boolean isSelf;
        private boolean atTop;
        private boolean atBottom;

        public RankRow() {
        }
    }

    private Label comingSoonLabel;
    // Scales the box sizes and several vertical offsets in createUi(), open() and close().
    private float scale = 0.57f;

    // The last validated versus reply, read for the player's best ELO and medals when judging
    // locks.
    private JGetVersusResponse versusResponse = null;
    // Counting-animation state: the count runs from rankFrom to medalsTarget over animDuration
    // seconds, with animTime elapsed so far. medalsShown is the value on the label, -1 before any
    // reply.
    private int rankFrom = -1;
    public int medalsShown = -1;
    private int medalsTarget = -1;
    private float animTime = 0, animDuration = 0;
    // The last value passed to showMedals(); it stays -1 until then, which holds the medal
    // animations back.
    private int chipValue = -1;

    // Shows the value on the chip label with a quick pop, scaling to 1.4 and back over 0.4 s. It
    // also stores the value so updateMedalAnimation() can compare it with game.wallet.getCoins().
    public void showMedals(int playerMedals) {
        chipValue = playerMedals;
        game.textBuilder.clear();
        game.textBuilder.append("x").append(playerMedals);
        chipLabel.setText(game.textBuilder.toString());
        chipLabel.pack();
        chipLabel.setPosition(0, 0);
        chipGroup.setSize(chipLabel.getWidth(), chipLabel.getHeight());
        chipGroup.setOrigin(Align.center);
        chipGroup.clearActions();
        chipGroup.addAction(Actions.sequence(
                Actions.scaleTo(1.4f, 1.4f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.2f)
        ));
    }

    private IntArray visibleModes = new IntArray();

    // With geese disabled, nothing happens until 0.5 s after the last reset of elapsedTime. After
    // that, a pending rank-up shows medalsShown with a pop and a sound, and a running count moves
    // linearly toward medalsTarget.
    public void updateMedalAnimation(float delta) {
        if (selectedMap == null) return;
        if (!game.gameStatus.isGeeseEnabled()) {
            elapsedTime += delta;
            if (elapsedTime < 0.5f) {
                return;
            }
        }

        // Both steps wait until chipValue, the last value passed to showMedals, equals
        // game.wallet.getCoins(). Until then the flags stay set and nothing is shown.
        if (rankUpPending && chipValue == game.wallet.getCoins()) {
            game.textBuilder.clear();
            game.textBuilder.append("x").append(medalsShown);
            medalCountLabel.setText(game.textBuilder.toString());
            medalCountLabel.pack();
            medalGroup.setSize(medalCountLabel.getWidth(), medalCountLabel.getHeight());
            medalGroup.setOrigin(Align.center);
            medalGroup.clearActions();
            medalGroup.addAction(Actions.sequence(
                    Actions.scaleTo(1.4f, 1.4f, 0.2f),
                    Actions.scaleTo(1f, 1f, 0.2f)
            ));
            rankUpPending = false;
            game.soundManager.play("rank_up", true, 0.5f);
        }
        if (rankAnimating && chipValue == game.wallet.getCoins()) {
            int oldMedalValue = medalsShown;
            animTime += delta;
            float alpha = animTime / animDuration;
            if (alpha > 1f) alpha = 1;
            float eased = Interpolation.linear.apply(alpha);
            // Example: counting from 6 to 8 over 0.75 s, animTime 0.3 gives 6 + (int) 0.8 = 6, 0.4
            // gives 7, and 0.75 reaches 8 and ends the count; a pop and a sound play at each
            // change.
            medalsShown = (int) ((medalsTarget - rankFrom) * eased) + rankFrom;
            if (alpha == 1) {
                medalsShown = medalsTarget;
                rankAnimating = false;
            }
            if (oldMedalValue != medalsShown) {
                game.textBuilder.clear();
                if (medalsShown == -1) {
                    game.textBuilder.append("-");
                } else {
                    game.textBuilder.append("x").append(medalsShown);
                }
                medalCountLabel.setText(game.textBuilder.toString());
                medalCountLabel.pack();

                medalGroup.setSize(medalCountLabel.getWidth(), medalCountLabel.getHeight());
                medalGroup.setOrigin(Align.center);
                medalGroup.clearActions();
                medalGroup.addAction(Actions.sequence(
                        Actions.scaleTo(1.4f, 1.4f, 0.2f),
                        Actions.scaleTo(1f, 1f, 0.2f)
                ));
                game.soundManager.play("rank_up", false, 0.5f);
            }
        }
    }
}

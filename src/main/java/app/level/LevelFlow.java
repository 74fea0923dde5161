package app.level;

import app.actor.VersusPlayer;
import app.game.GameScreen;
import app.game.TutorialOverlay;
import com.renneno.tap.tap.goose.premium.json.JEvent;
import app.seed.LongRandom;

/**
 * Moves levels between the previous, current and next slots of the game and of versus players.
 * Slots are reused by reassigning references rather than allocating new levels.
 */
public class LevelFlow
{
    private GameScreen game;

    public LongRandom slideInAnim = new LongRandom();

    public LongRandom slideOutAnim = new LongRandom();

    public LevelFlow(GameScreen game)
    {
        this.game = game;
    }

    /**
     * Starts the level with the given index in the given slot.
     */
    public void placeLevel(int index, LevelGenerator board, boolean instant, boolean slideIn)
    {
        // start() takes slideIn before instant, which is the reverse of this method's parameter
        // order.
        board.start(index, slideIn, instant);
    }

    /**
     * Starts the current, next and previous slots from the saved level.
     */
    public void placeNeighbors()
    {
        // At saved level 0, the previous slot is started with index -1.
        placeLevel(game.stageController.menuView.getLvl(), game.activeLevel, false, false);
        placeLevel(game.stageController.menuView.getLvl()+1, game.nextLevel, false, false);
        placeLevel(game.stageController.menuView.getLvl()-1, game.previousLevel, false, false);
    }

    /**
     * Returns to the previous level: the previous slot becomes current, the current one becomes next,
     * and the former next slot is restarted as the new previous level.
     */
    public void goBack()
    {
        game.playerGoose.holding = false;
        game.playerGoose.reversed = false;
        game.gameState = GameScreen.GameState.GO_BACK;
        game.soundManager.playQuack();

        game.effectManager.reset();

        // The level is lowered before placeLevel below reads it. From level 10, current becomes 9
        // and the recycled slot restarts at 8.
        game.stageController.menuView.setLvl(game.stageController.menuView.getLvl() - 1);
        game.stageController.menuView.setLvlRanking(game.stageController.menuView.getLvl());

        LevelGenerator formerCur = game.activeLevel;
        LevelGenerator formerNext = game.nextLevel;
        LevelGenerator formerPrev = game.previousLevel;

        // the goose walks back across the previous level
        float prevLength = formerPrev.levelLength;
        // The goose starts at the right end of the level it walks back across.
        game.playerGoose.startX = prevLength;
        game.playerGoose.startY = game.playerGoose.posY;
        game.playerGoose.progress = 0;

        int endCount = formerPrev.sliceCount;

        game.gooseMovement.totalSteps = endCount;
        game.gooseMovement.stepsDone = 0;
        game.gooseMovement.progress = 0;
        game.gooseMovement.duration = 0.5f;
        game.playerGoose.spinSpeed = 720;

        // Either branch yields 1080 - angle. For example, angle 90 gives 990.
        if(game.playerGoose.angle > 0)
            game.playerGoose.spinSpeed += 360 - game.playerGoose.angle;
        else
            game.playerGoose.spinSpeed = 720 + 360 - game.playerGoose.angle;

        game.nextLevel = formerCur;
        // The former current level now sits immediately right of the new current level.
        formerCur.scrollX = prevLength;
        formerCur.biomeBackground.offsetX = prevLength;

        game.activeLevel = formerPrev;
        formerPrev.scrollX = 0;
        formerPrev.biomeBackground.offsetX = 0;
        game.gooseMovement.distance = endCount;

        game.previousLevel = formerNext;

        // the recycled slot is restarted instantly as the new previous level
        placeLevel(game.stageController.menuView.getLvl() - 1, game.previousLevel, true, false);

        game.stageController.menuView.writeSave(false, true, false);
        game.worldCamera.update();
    }

    /**
     * Replaces all three level slots with fresh levels and hides the background.
     */
    public void resetLevels()
    {
        game.previousLevel = new LevelGenerator(game, null);
        game.activeLevel = new LevelGenerator(game, null);
        game.nextLevel = new LevelGenerator(game, null);

        game.background.setColor(0, 0, 0, game.worldHeight);
        game.background.setVisible(false);
    }

    /**
     * Called when the current level is finished: saves the progress, tracks it, rewards a new best level
     * and moves every slot one position forward.
     */
    public void nextLevel()
    {
        if(game.stageController.menuView.getLvl() == 0)
            game.tutorialOverlay.stage = TutorialOverlay.TutorialStage.DONE;

        // The level is raised first, so the event payload, lvl - 1, is the level just finished.
        game.stageController.menuView.setLvl(game.stageController.menuView.getLvl() + 1);
        game.stageController.menuView.setLvlRanking(game.stageController.menuView.getLvl());
        JEvent event = new JEvent();
        event.setType("finished_level");
        event.setPayload("" + (game.stageController.menuView.getLvl() - 1));
        event.setDescription(null);
        game.purchaseHandler.onEvent(event, false);

        // This compares the already incremented level against the stored best.
        boolean isBest = game.stageController.menuView.getLvl() > game.stageController.menuView.getLvlBest();

        if(isBest)
            game.stageController.menuView.setLvlBest(game.stageController.menuView.getLvl());

        // This fires after finishing levels 10, 15, 20 and so on, because those raise lvl to 11,
        // 16, 21.
        if(isBest && game.stageController.menuView.getLvl() % 5 == 1 && game.stageController.menuView.getLvl() > 5)
        {
            game.activeLevel.hero.reset();
            game.soundManager.playCheerQuack();
            game.effectManager.reset();
            game.fireworkSpawner.reset();
        }

        // This fires after finishing levels 60, 90 and so on, and only while fewer than three rate
        // requests were made.
        if(isBest && game.stageController.menuView.getNumRateRequests() < 3 && (game.stageController.menuView.getLvl() % 30) == 1 && game.stageController.menuView.getLvl() > 30)
            game.rateRequestPending = true;

        if(isBest) // only unlock those for the new highest levels though.
        {
            // The achievements use the finished level's number, lvl - 1.
            if(game.stageController.menuView.getLvl() - 1 == 10)
                game.achievements.unlock("finished_level_10");

            if(game.stageController.menuView.getLvl() - 1 == 20)
                game.achievements.unlock("finished_level_20");

            if(game.stageController.menuView.getLvl() - 1 == 30)
                game.achievements.unlock("finished_level_30");

            if(game.stageController.menuView.getLvl() - 1 == 40)
                game.achievements.unlock("finished_level_40");

            if(game.stageController.menuView.getLvl() - 1 == 50)
                game.achievements.unlock("finished_level_50");

            if(game.stageController.menuView.getLvl() - 1 == 100)
                game.achievements.unlock("finished_level_100");

            if(game.stageController.menuView.getLvl() - 1 == 200)
                game.achievements.unlock("finished_level_200");

            if(game.stageController.menuView.getLvl() - 1 == 300)
                game.achievements.unlock("finished_level_300");
        }

        LevelGenerator formerCur = game.activeLevel;
        LevelGenerator formerNext = game.nextLevel;
        LevelGenerator formerPrev = game.previousLevel;

        game.previousLevel = formerCur;
        game.activeLevel = formerNext;
        // This rotates the slots: current becomes previous, next becomes current, and the old
        // previous is recycled as next.
        game.nextLevel = formerPrev;

        formerNext.scrollX = 0;
        formerNext.biomeBackground.offsetX = 0;

        // The finished level is placed one full length to the left of the new current level.
        formerCur.scrollX = -game.previousLevel.levelLength;
        formerCur.biomeBackground.offsetX = formerCur.scrollX;

        // The recycled slot restarts at the level after the new current one.
        placeLevel(game.stageController.menuView.getLvl() + 1, game.nextLevel, false, false);

        game.worldCamera.update();
        game.hudPanel.update();

        // The save is written here only on WebGL.
        if(game.isWebGl())
            game.stageController.menuView.writeSave(true, true, false);
    }

    /**
     * Moves every slot one position forward without changing the saved level and restarts the
     * recycled slot two levels after the counted one.
     */
    public void nextVersusLevel()
    {
        // The post-increment keeps the old count. With count 5, the recycled slot gets level 7 and
        // count becomes 6.
        int currentLvl = game.versusMatch.roundIndex++;

        LevelGenerator formerCur = game.activeLevel;
        LevelGenerator formerNext = game.nextLevel;
        LevelGenerator formerPrev = game.previousLevel;

        game.previousLevel = formerCur;
        game.activeLevel = formerNext;
        game.nextLevel = formerPrev;

        game.activeLevel.scrollX = 0;
        game.activeLevel.biomeBackground.offsetX = 0;

        game.previousLevel.scrollX = -game.previousLevel.levelLength;
        game.previousLevel.biomeBackground.offsetX = game.previousLevel.scrollX;

        placeLevel(currentLvl + 2, formerPrev, false, false);
    }

    /**
     * Moves the three level slots of a versus player one position forward and restarts the recycled one.
     */
    public void advance(VersusPlayer player)
    {
        // The post-increment keeps the old stage, and the recycled former layer1 restarts at stage
        // + 2.
        int stage = player.stage++;

        LevelGenerator formerCur = player.layer1;
        LevelGenerator formerNext = player.layer2;
        LevelGenerator formerPrev = player.layer3;

        player.layer1 = formerNext;
        player.layer1.scrollX = -player.layer1.levelLength;
        player.layer2 = formerPrev;
        player.layer2.scrollX = 0;
        player.layer3 = formerCur;

        placeLevel(stage + 2, formerCur, false, false);
    }

    /**
     * Switches to level mode and starts the three slots from the saved level.
     */
    public void enterLevelMode()
    {
        game.mode = GameScreen.GameMode.LEVEL;
        placeLevel(game.stageController.menuView.getLvl(), game.activeLevel, false, true);
        placeLevel(game.stageController.menuView.getLvl() + 1, game.nextLevel, false, false);
        placeLevel(game.stageController.menuView.getLvl() - 1, game.previousLevel, false, true);
    }

    /**
     * Switches to versus mode and starts the three slots with levels 0 to 2.
     */
    public void enterVersusMode()
    {
        game.mode = GameScreen.GameMode.VERSUS;
        placeLevel(1, game.activeLevel, false, true);
        placeLevel(2, game.nextLevel, false, false);
        placeLevel(0, game.previousLevel, false, true);
    }
}

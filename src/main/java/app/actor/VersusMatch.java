/*
 * Runs a versus match against up to three recorded opponents, one `VersusPlayer` per lane.
 * `startMatch` resets the counters and starts each lane from the replays in the match response.
 * The per-frame methods do nothing outside versus mode, or until `isReady` finds all three levels
 * and every active lane loaded. `update` runs the match clock, and `updateProgress` tracks the
 * player's meters while freezing lane updates until time is up. At the end, `createReplays`
 * packages the player's own tap log for submission, and `sendFinishMatch` reports the match.
 * `layoutOpponents` has to run before `resetOpponentPositions`, because the lanes are built from
 * the `trackWidth` and `screenHeight` it sets.
 */
package app.actor;

import app.game.GameScreen;
import app.game.LevelTransition;

import com.renneno.tap.tap.goose.premium.json.JMap;
import com.renneno.tap.tap.goose.premium.json.JVersusReplay;
import com.renneno.tap.tap.goose.premium.json.communication.JFindMatchResponse;
import com.renneno.tap.tap.goose.premium.json.communication.JFinishMatchRequest;
import com.renneno.tap.tap.goose.premium.json.communication.JSubmitReplayRequest;

public class VersusMatch {
    /**
     * `laneWidth` is fixed. `laneSpan` scales it by `trackWidth` over `screenHeight`, and
     * `laneEnd` adds the margin.
     */
    public float laneWidth, laneSpan, laneEnd, trackHeight;
    private float matchDuration, trackWidth, screenHeight;
    public VersusPlayer firstLane, secondLane, thirdLane;
    /**
     * `roundIndex` starts at 1 and shifts meters by 20 per round. `meters` is the highest whole
     * meter reached, and `maxMeters` the highest fractional value.
     */
    public int roundIndex, livesStart, meters;
    public float maxMeters;
    private int totalLength;
    /**
     * `totalLength` and `genHash` are sums of the three levels' checksums, set once when `isReady`
     * first succeeds; `genHash` goes into the replay.
     */
    private long genHash;
    public final float margin = 20f;
    public JMap mapData = null;
    public int tick = 0;
    public boolean replaysPaused = false;
    /**
     * `first` becomes the replay's tap ticks and `second` its col values in `createReplays`. Both
     * are cleared by `startMatch`.
     */
    public DualCounter replayLog = new DualCounter();
    private JSubmitReplayRequest submitRequest = new JSubmitReplayRequest();
    private JFinishMatchRequest finishRequest = new JFinishMatchRequest();
    /**
     * Caches a successful `isReady` check; `startMatch` clears it so the next match checks again.
     */
    private boolean configured = false;
    private float elapsed = 0;
    private boolean timeUp = false;
    public boolean active = false;
    public JFindMatchResponse matchResponse = null;
    public boolean matchFound = false;
    public boolean finished = false;
    public boolean fastMode = false;

    private GameScreen engine;

    public VersusMatch(GameScreen engine) {
        this.engine = engine;
    }

    /**
     * Returns the highest `maxStep` among active lanes, or 0 when none is active.
     */
    public int getBestReplayCount() {
        int best = 0;
        if (firstLane.isActive() && firstLane.maxStep>best) best = firstLane.maxStep;
        if (secondLane.isActive() && secondLane.maxStep>best) best = secondLane.maxStep;
        if (thirdLane.isActive() && thirdLane.maxStep>best) best = thirdLane.maxStep;
        return best;
    }
    public void onUpdate() {
    }
    /**
     * Needs `matchResponse` and `mapData` set, as after `startMatch`.
     */
    public void sendFinishMatch() {
        finishRequest.setPk(engine.stageController.menuView.getPk());
        finishRequest.setVersion(12);
        finishRequest.setMatch_mode(matchResponse.getMatch_mode());
        finishRequest.setMi(matchResponse.getMi());
        finishRequest.setSeed(mapData.getSeed());
        engine.requestSender.sendFinishMatch(finishRequest);
    }
    /**
     * mapData must already be set, because the starting lives come from it. The match lasts 4 in
     * fast mode and 7 otherwise, in the units update accumulates.
     */
    public void startMatch(JFindMatchResponse resp) {
        matchFound = true;
        matchResponse = resp;
        roundIndex = 1;
        // `mapData` must already be set here, or this line fails.
        livesStart = mapData.getLives_start();
        meters = 0;
        maxMeters = 0;
        replayLog.first.clear();
        replayLog.second.clear();
        engine.gooseMovement.idleTicks = 0;
        configured = false;
        if (fastMode) {
            matchDuration = 4f;
        } else {
            matchDuration = 7f;
        }
        elapsed = 0;
        timeUp = false;
        active = false;
        replaysPaused = false;
        firstLane.reset();
        secondLane.reset();
        thirdLane.reset();

        engine.levelFlow.enterVersusMode();

        engine.levelTransition.phase= LevelTransition.Phase.LOADING;
        engine.levelTransition.progress =0f;

        // Replays after the third are ignored. Lanes without a replay keep their reset state.
        if (resp.getVersus_replays()!=null&&resp.getVersus_replays().size>0) {
            for (int i=0;i<resp.getVersus_replays().size;i++) {
                JVersusReplay vr = resp.getVersus_replays().get(i);
                if (i==0) {
                    firstLane.start(resp.getVersus_replays().get(0), livesStart);
                } else if (i==1) {
                    secondLane.start(resp.getVersus_replays().get(1), livesStart);
                } else if (i==2) {
                    thirdLane.start(resp.getVersus_replays().get(2), livesStart);
                }
            }
        }
    }
    /**
     * Reaches 0 once time is up, because `update` clamps `elapsed` to `matchDuration`.
     */
    public float getTimeRemaining() {
        return matchDuration-elapsed;
    }
    public void interpolate(float deltaTime) {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
            firstLane.updateBackdrop(deltaTime);
            secondLane.updateBackdrop(deltaTime);
            thirdLane.updateBackdrop(deltaTime);

    }
    /**
     * Reports the match over only when `livesStart` is zero or below and every active lane is out
     * of lives. With a positive `livesStart` it returns false whatever the lanes hold.
     */
    public boolean isMatchOver() {
        boolean mat = (livesStart<=0);
        if (firstLane.isActive()&&!firstLane.isOutOfLives()) mat = false;
        if (secondLane.isActive()&&!secondLane.isOutOfLives()) mat = false;
        if (thirdLane.isActive()&&!thirdLane.isOutOfLives()) mat = false;
        return mat;
    }
    /**
     * Once true it stays true until `startMatch`. The three levels must be ready and the game in
     * INIT, and any active lane not yet ready sends `false` back so the check repeats on the next
     * call.
     */
    public boolean isReady() {
        if (configured)
            return true;
        if (!engine.previousLevel.ready||!engine.activeLevel.ready||!engine.nextLevel.ready||engine.gameState!= GameScreen.GameState.INIT)
            return false;
        configured = true;
        if (firstLane.isActive()&&!firstLane.isReady()) configured = false;
        if (secondLane.isActive()&&!secondLane.isReady()) configured = false;
        if (thirdLane.isActive()&&!thirdLane.isReady()) configured = false;
        if (configured) {
            totalLength = engine.previousLevel.checksum+engine.activeLevel.checksum+engine.nextLevel.checksum;
            genHash = engine.previousLevel.checksum64+engine.activeLevel.checksum64+engine.nextLevel.checksum64;
        }
        return configured;
    }
    public boolean isTimeUp() {
        return timeUp;
    }
    public void finishReplays() {
        firstLane.finish();
        secondLane.finish();
        thirdLane.finish();
    }
    public void startReplays() {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
        firstLane.render();
        secondLane.render();
        thirdLane.render();

    }
    public void drawOpponents() {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
        engine.versusShader.setUniformf("grayscale", 0f);
        engine.batch.setProjectionMatrix(engine.worldCamera.combined);
        engine.batch.begin();
        firstLane.draw(0);
        // Each further lane is drawn one lane width plus margin to the left: 0, then about
        // -366.67, then about -733.33.
        secondLane.draw(-(engine.versusMatch.laneWidth+engine.versusMatch.margin));
        thirdLane.draw(-(engine.versusMatch.laneWidth+engine.versusMatch.margin)*2f);
        engine.batch.end();
    }
    public void drawOpponentHud() {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
        firstLane.drawHud(0);
        secondLane.drawHud(-(engine.versusMatch.laneWidth+engine.versusMatch.margin));
        thirdLane.drawHud(-(engine.versusMatch.laneWidth+engine.versusMatch.margin)*2f);
    }
    public void layoutOpponents() {
        // `trackWidth` grows from 1300 at world width 1920 to 1500 at `maxWorldWidth`, clamped to
        // that range. For example, width 2100 with max 2280 gives 1300 + 0.5 × 200 = 1400.
        // `laneSpan` is then 346.67 × 1400 / 1080, about 449.4, and `laneEnd` is about 469.4.
        float delta = engine.worldWidth-1920f;
        float maxDelta = engine.maxWorldWidth-1920f;
        trackWidth=1300+(delta/maxDelta)*200f;
        if (trackWidth<1300f) trackWidth=1300f;
        if (trackWidth>1500f) trackWidth=1500f;
        screenHeight=1080f;
        laneWidth=346.66666f;
        laneSpan=laneWidth*(trackWidth/screenHeight);
        laneEnd=laneSpan+margin;
        trackHeight=360f;
    }
    public void resetOpponentPositions() {
        firstLane = new VersusPlayer(engine,0,trackWidth,screenHeight);
        secondLane = new VersusPlayer(engine,1,trackWidth,screenHeight);
        thirdLane = new VersusPlayer(engine,2,trackWidth,screenHeight);
    }

    /**
     * Copies both logs into arrays for the replay. `setHash` runs last, once tds, col, meters,
     * seed, uuid and `gen_hash` are in place.
     */
    public void createReplays() {
        JVersusReplay vr = new JVersusReplay();
        int[] taps = new int[replayLog.first.size];
        int[] cols = new int[replayLog.second.size];
        for (int i=0;i<replayLog.first.size;i++) taps[i] = replayLog.first.get(i);
        for (int i=0;i<replayLog.second.size;i++) cols[i] = replayLog.second.get(i);
        vr.setTds(taps);
        vr.setCol(cols);
        vr.setMeters(meters);
        vr.setSeed(mapData.getSeed());
        vr.setUuid(matchResponse.getMi());
        vr.setGen_hash(genHash);
        vr.setHash(vr.hashLong(engine.requestSender.replaySalt()));
        submitRequest.setPk(engine.stageController.menuView.getPk());
        submitRequest.setVersion(12);
        submitRequest.setReplay(vr);
        submitRequest.setMatch_mode(matchResponse.getMatch_mode());
        engine.matchResultScreen.open(submitRequest);
    }
    public void beginStep(float deltaTime) {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;

        firstLane.tick(deltaTime);
        secondLane.tick(deltaTime);
        thirdLane.tick(deltaTime);
    }
    public void updateProgress(float deltaTime) {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
        // Until time is up, the lanes receive a zero delta and so hold still while meters are
        // still tracked.
        if (!timeUp)
            deltaTime=0;
        // Example: `posX` 600 on a level of length 1000 in round 2 gives 0.6 × 20 + 20 = 32.
        // `meters` only ever rises.
        float baseProgress = engine.playerGoose.posX/engine.activeLevel.levelLength;
        float cycleOffset=(roundIndex-1)*20;
        int rounded = (int) (baseProgress*20);
        if (rounded+cycleOffset>meters)
            meters=rounded+(roundIndex-1)*20;
        if (baseProgress*20+cycleOffset>maxMeters)
            maxMeters=baseProgress*20+cycleOffset;
        firstLane.update(deltaTime);
        secondLane.update(deltaTime);
        thirdLane.update(deltaTime);
    }
    public void update(float deltaTime) {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
        // `elapsed` stops at `matchDuration` (4 or 7). From then on `timeUp` stays true until
        // `startMatch` resets it.
        elapsed+=deltaTime;
        if (elapsed>matchDuration)
            elapsed=matchDuration;
        timeUp=!(elapsed<matchDuration);
    }
    public void nudgeOpponents(float positiveYOffset, float frames) {
        if (engine.mode!= GameScreen.GameMode.VERSUS)
            return;
        if (!isReady())
            return;
        // Each lane's controller receives the same offset and frame count.
        firstLane.driver.accumulateOffset(positiveYOffset,frames);
        secondLane.driver.accumulateOffset(positiveYOffset,frames);
        thirdLane.driver.accumulateOffset(positiveYOffset,frames);
    }
}

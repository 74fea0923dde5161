/*
 * Places pooled rocket hazards on candidate slots from the level's obstacle planner, then moves,
 * animates and draws them. placeRockets reads a pattern name and the level difficulty to set the
 * tuning fields. It walks the slots and asks each pooled Rocket to configure itself, keeping those
 * that succeed and registering them in the game's spatial grid. A call that spends too much search
 * work stops part-way, and the next call resumes from the same slot and rocket. Each step call
 * copies current positions into the previous ones before advancing, so animate can interpolate
 * between the two; reset returns every rocket to the pool.
 */
package app.hazard;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.game.GameScreen;
import app.game.LevelConfig;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner;
import app.ui.IntGrid;

public class RocketPlacer {
    /**
     * Candidates collected for the current pattern. slotCursor indexes into them, and both survive
     * between calls while a placement is still unfinished.
     */
    private Array<ObstaclePlanner.Candidate> slots = new Array<>();

    /**
     * These four fields hold the slot in progress. A call cut short by the work budget resumes at
     * the same slot and rocket index, and it still knows whether that slot has placed anything.
     */
    private boolean needsSlot;
    private ObstaclePlanner.Candidate currentSlot;
    private int rocketIndex;
    private boolean anyPlaced;
    private GameScreen game;
    private LevelGenerator level;
    public Array<Rocket> rockets = new Array<>();
    /**
     * Rockets that fail to place, and all rockets on reset, go back here for reuse; the
     * constructor pre-fills it to the given capacity.
     */
    private Pool<Rocket> pool = new Pool<Rocket>() {
        @Override
        protected Rocket newObject() {
            return new Rocket();
        }
    };

    /**
     * Reused for every spatial-grid insert so that placement does not allocate a Rectangle per
     * rocket.
     */
    private Rectangle boundsScratch = new Rectangle();
    /**
     * The tuning values below are overwritten for each pattern and restored to these defaults at
     * the start of every fresh placement.
     */
    private int slotCount = 0;
    private float acceleration = 1200f;
    private float speed = 0f;
    private float progress = 0f;
    private boolean ordered = false;
    private boolean skipHeat = false;
    private int variant = 0;
    private float stepDown = 0f;
    private float nearFactor = 1f;
    private float jitter = 0f;
    private float padX = -10f;
    private float padY = -10f;
    private int randomMin = 0;
    private int randomMax = 0;
    private int slotCursor = 0;
    /**
     * True means the next placeRockets call starts a new placement. It is false only after a call
     * has returned early on the work budget.
     */
    public boolean needsReset = true;

    public RocketPlacer(GameScreen game, LevelGenerator level, int capacity) {
        this.game = game;
        this.level = level;
        pool.fill(capacity);
    }

    /**
     * Adds one to each roofGrid cell in the slot's column, from row 0 up to the row the world
     * height reaches. For example, worldHeight 500 gives (500 - 24.545454) / 49.090908 ≈ 9.69, so
     * rows 0 to 9 are incremented, clamped to the grid height.
     */
    private void addHeat(ObstaclePlanner.Candidate slot) {
        int column = slot.column;
        float height = this.game.worldHeight;
        // The column is clamped, so a slot outside the grid heats the nearest edge column instead
        // of throwing.
        int columnIndex = Math.min(Math.max(column , 0) , this.level.roofGrid.getWidth()-1);
        int startIndex = Math.min(Math.max(0 , 0) , this.level.roofGrid.getHeight()-1);
        // number of grid rows covered by the world height
        int endIndex = Math.min(Math.max((int) ((height - 24.545454f) / 49.090908f) , 0) , this.level.roofGrid.getHeight()-1);

        for (int i = startIndex; i <= endIndex; i++) {
            IntGrid grid = this.level.roofGrid;
            grid.set(columnIndex, i, grid.get(columnIndex, i) + 1);
        }
    }

    /**
     * First raises game.frameCounter to the rocket count if it is lower. Then it frees every
     * rocket to the pool before clearing the list, so none are lost to the pool.
     */
    public void reset() {
        int count = rockets.size;
        if (count > this.game.frameCounter) {
            this.game.frameCounter = count;
        }
        for (Rocket rocket : this.rockets) {
            pool.free(rocket);
        }
        this.rockets.clear();
    }

    /**
     * Passes the same fraction to every rocket's interpolate, which works from the previous
     * positions that step records.
     */
    public void animate(float part) {
        for (Rocket rocket : this.rockets) rocket.interpolate(part);
    }

    /**
     * count is a quota that drops by stepDown for each slot that placed at least one rocket, and
     * the remainder is returned. Placement stops when count reaches 0 or below, when the slots run
     * out, or when the work budget is hit. An unknown pattern name collects no slots, so it
     * returns count unchanged.
     */
    public float placeRockets(float count, LevelGenerator level, String pattern, int layer) {
        this.game.counterTable.begin("place rockets");

        // Skipped when resuming after a budget stop, so the cursor, the tuning values and the
        // in-progress slot survive.
        if (needsReset) {
            slotCursor = 0;
            slots.clear();
            slotCount = 0;
            acceleration = 1200f;
            speed = 0f;
            progress = 0f;
            ordered = false;
            skipHeat = false;
            variant = 0;
            stepDown = 0f;
            nearFactor = 1f;
            jitter = 0f;
            padX = -10f;
            padY = -10f;
            randomMin = 0;
            randomMax = 0;

            needsSlot = true;
            currentSlot = null;
            rocketIndex = 0;
            anyPlaced = false;

            if (pattern.equals("special_rockets_left_to_right_medium")) {
                LevelConfig config = this.game.levelConfig;
                int diff = config.difficulty;
                // t is difficulty scaled to 0..1 and reaches 1 at 2500. For example, difficulty
                // 1250 gives t 0.5 and nearFactor 1.5 - 0.25 = 1.25.
                float t = diff / 2500f;
                if (t > 1f) t = 1f;
                slotCount = 15;
                speed = 600f;
                progress = 0f;
                stepDown = 0f;
                nearFactor = 1.5f - 0.5f * t;
                ordered = true;
                skipHeat = true;
                // nearFactor stays at 1.5 - 0.5t below difficulty 35 or when pipeFlag is set. Otherwise
                // it drops to 1 - 0.35t, which is 0.825 at t 1.
                if (diff < 35 || config.pipeFlag) {
                } else
                    nearFactor = 1f - t*0.35f;
                padX = -10f;
                padY = -12f;
                // All four special_rockets patterns take LINEAR_FROM_START candidates, set
                // stepDown to 0 and skip heat, so count never drops for them and only running out
                // of slots ends them.
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.LINEAR_FROM_START, layer));
            } else if (pattern.equals("special_rockets_left_to_right_slow")) {
                LevelConfig config = this.game.levelConfig;
                int diff = config.difficulty;
                float t = diff / 2500f;
                if (t > 1f) t = 1f;
                slotCount = 23;
                speed = 500f;
                progress = 0f;
                stepDown = 0f;
                nearFactor = 0.8f - 0.3f * t;
                ordered = true;
                skipHeat = true;
                padX = -10f;
                padY = -10f;
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.LINEAR_FROM_START, layer));
            } else if (pattern.equals("special_rockets_right_to_right")) {
                LevelConfig config = this.game.levelConfig;
                int diff = config.difficulty;
                float t = diff / 2500f;
                if (t > 1f) t = 1f;
                speed = 150f;
                progress = 0f;
                stepDown = 0f;
                slotCount = 23;
                ordered = true;
                skipHeat = true;
                padX = -20f;
                padY = -12f;
                // Below 35 the nearFactor is fixed at 1.25. Above that it shrinks to 0.75 or 0.775 at
                // full difficulty.
                if (diff < 35) {
                    nearFactor = 1.25f;
                } else if (config.allowRocket) {
                    nearFactor = 1f - 0.25f * t;
                } else {
                    nearFactor = 1f - 0.225f * t;
                }
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.LINEAR_FROM_START, layer));
            } else if (pattern.equals("special_rockets_right_to_left")) {
                LevelConfig config = this.game.levelConfig;
                int diff = config.difficulty;
                float t = diff / 2500f;
                if (t > 1f) t = 1f;
                // Starts almost at rest (speed 10) and relies on the lower acceleration of 600. It
                // is also unordered, so slot slope is never checked.
                speed = 10f;
                progress = 0f;
                stepDown = 0f;
                slotCount = 45;
                nearFactor = 2f - 0.6f * t;
                ordered = false;
                acceleration = 600f;
                skipHeat = true;
                padX = -40f;
                padY = -10f;
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.LINEAR_FROM_START, layer));
            } else if (pattern.equals("special_rockets_right_to_left_dist")) {
                progress = 0f;
                stepDown = 0f;
                ordered = false;
                skipHeat = true;
                padX = -40f;
                padY = -15f;
                slotCount = 90;
                acceleration = 0.1f;
                // In VERSUS mode a single rng.level float sets both speed and nearFactor, so
                // faster rockets here also get the larger nearFactor.
                if (this.game.mode == GameScreen.GameMode.VERSUS) {
                    float t = this.game.rng.level.nextFloat();
                    float diff = this.game.levelConfig.difficulty / 1000f;
                    if (diff > 1f) diff = 1f;
                    // For example, t 0.5 and diff 1 give speed 300 + 0.5 * 400 = 500 and nearFactor
                    // 1.7 + 0.25 - 0.1 = 1.85.
                    speed = 300f + t * (200f + 200f * diff);
                    nearFactor = 1.7f + 0.5f * t - (1f - t) * 0.2f * diff;
                } else {
                    // chance is evaluated only when difficulty is at least 1000, so lower
                    // difficulties draw nothing from rng.level here.
                    if (this.game.levelConfig.difficulty >= 1000 && this.game.rng.level.chance(0.3f)) {
                        speed = 200f;
                        acceleration = 1000f;
                        nearFactor = 2.5f;
                    } else {
                        float t = this.game.levelConfig.difficulty / 2500f;
                        if (t > 1f) t = 1f;
                        speed = 300f + 400f * t;
                        nearFactor = 1.7f + 0.3f * t;
                    }
                }
                randomMin = 2;
                // Upper bound for the random slot skip applied later in the unordered loop. It is
                // drawn once per placement, after the speed draws above.
                randomMax = this.game.rng.level.randomInt(3, 8);
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.LINEAR_FROM_START, layer));
            } else if (pattern.equals("rocket_from_up")) {
                nearFactor = 1.2f;
                speed = 300f;
                slotCount = 2;
                jitter = 0.075f;
                stepDown = 0.4f;
                padX = -14f;
                padY = -25f;
                // The chaos variants depend on the level's overall pattern, not on the pattern
                // argument. rocket_chaos_up_down also uses a different candidate layout and five
                // times the jitter.
                if (this.game.levelConfig.pattern.equals("rocket_chaos_up_down")) {
                    slotCount = 15;
                    jitter *= 5f;
                    slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ZERO_OBSTACLES, layer));
                    float t = this.game.levelConfig.difficulty / 2500f;
                    if (t > 1f) t = 1f;
                    nearFactor = 1.2f - 0.2f * t;
                } else if (this.game.levelConfig.pattern.equals("rocket_chaos")) {
                    float t = this.game.levelConfig.difficulty / 2500f;
                    if (t > 1f) t = 1f;
                    nearFactor = 1.2f - 0.1f * t;
                    slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET, layer));
                } else {
                    slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET, layer));
                }
            } else if (pattern.equals("rocket_from_down")) {
                nearFactor = 1.2f;
                speed = 300f;
                slotCount = 2;
                jitter = 0.075f;
                stepDown = 0.4f;
                padX = -14f;
                padY = -25f;
                if (this.game.levelConfig.pattern.equals("rocket_chaos_up_down")) {
                    slotCount = 15;
                    jitter *= 5f;
                    slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ZERO_OBSTACLES, layer));
                    float t = this.game.levelConfig.difficulty / 2500f;
                    if (t > 1f) t = 1f;
                    nearFactor = 1.2f - 0.2f * t;
                } else if (this.game.levelConfig.pattern.equals("rocket_chaos")) {
                    float t = this.game.levelConfig.difficulty / 2500f;
                    if (t > 1f) t = 1f;
                    nearFactor = 1.2f - 0.1f * t;
                    slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET, layer));
                } else {
                    slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET, layer));
                }
            } else if (pattern.equals("rocket_from_right")) {
                nearFactor = 1.25f;
                speed = 300f;
                acceleration = 1200f;
                // This one draw picks between two setups: many rockets with random jitter (kind
                // 1), or few rockets with a larger stepDown (kind 2).
                if (this.game.rng.level.chance(0.5f)) {
                    slotCount = 40;
                    stepDown = 0.5f;
                    jitter = this.game.rng.level.range(200f, 250f);
                    variant = 1;
                    padX = -20f;
                    padY = -15f;
                } else {
                    slotCount = 10;
                    stepDown = 1.25f;
                    variant = 2;
                    padX = -30f;
                    padY = -15f;
                }
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET, layer));
            } else if (pattern.equals("rocket_from_right_acc")) {
                nearFactor = 1.4f;
                slotCount = 30;
                stepDown = 0.9f;
                speed = 10f;
                acceleration = 600f;
                jitter = this.game.rng.level.range(200f, 300f);
                padX = -40f;
                padY = -10f;
                slots.addAll(level.obstaclePlanner.getCandidates(ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET, layer));
            }
        }

        // Set before the loop so that every normal exit leaves the next call fresh; only the
        // budget exit below clears it.
        needsReset = true;
        // Counts search work for this call only, so a resumed call gets a full budget again.
        int budget = 0;
        while (true) {
            if (needsSlot) {
                ObstaclePlanner.Candidate slot = null;
                // Ordered patterns skip slots whose slope is below progress. Since progress grows
                // after every slot, later rockets need steeper slots. For example, at progress 0.4
                // a slot with slope 0.3 is passed over.
                if (ordered) {
                    while (slotCursor < slots.size) {
                        if (slots.get(slotCursor).slope >= progress) {
                            slot = slots.get(slotCursor);
                            slotCursor++;
                            break;
                        }
                        slotCursor++;
                    }
                } else {
                    // Unordered patterns take the next slot by index, whatever its slope. The
                    // cursor advances even past the end, so once it is out of range the slot stays
                    // null.
                    if (slotCursor < slots.size) slot = slots.get(slotCursor);
                    slotCursor++;
                    if (pattern.equals("special_rockets_right_to_left_dist")) {
                        // The dist pattern skips an extra random number of slots, drawn between
                        // randomMin and randomMax. Each draw consumes rng.level, so adding or
                        // reordering draws changes every later random value.
                        slotCursor += this.game.rng.level.randomInt(randomMin, randomMax);
                    }
                }
                // No slot left ends the placement, even if count is still positive.
                if (slot == null) break;

                currentSlot = slot;
                needsSlot = false;
                rocketIndex = 0;
                anyPlaced = false;
            }

            // Starting from rocketIndex lets a resumed call continue with the next rocket of the
            // same slot instead of restarting it.
            int index = rocketIndex;
            int limit = slotCount;
            for (; index < limit; index++) {
                rocketIndex++;
                Rocket rocket = pool.obtain();
                boolean placed = rocket.configure(this.game, currentSlot, level, pattern, speed, acceleration, variant, jitter, nearFactor, padX, padY);
                // Search cost is charged whether or not the rocket was placed, so failed attempts
                // also use up the budget.
                budget += rocket.searchCost;

                if (placed) {
                    anyPlaced = true;
                    rockets.add(rocket);
                    // Inserted with the pattern's negative padding, so the rectangle it is
                    // registered with comes from the rocket's bounds adjusted by padX and padY.
                    this.game.spatialGrid.insert(rocket, rocket.getBounds(boundsScratch, padX, padY));
                } else {
                    pool.free(rocket);
                }
                // The last rocket of the slot requests a new slot. This check comes before the
                // budget check, so finishing a slot never triggers the early return.
                if (index == limit - 1) {
                    needsSlot = true;
                    break;
                }
                // Returns before stepDown and heat are applied. Those happen when the slot
                // finishes in a later call, because anyPlaced is kept in a field.
                if (budget > 4000f) {
                    // work budget used up: keep the state and continue on the next call
                    needsReset = false;
                    this.game.counterTable.end("place rockets");
                    return count;
                }
            }
            // Only slots that placed something use up count. For example, with count 1 and
            // stepDown 0.4, three such slots leave -0.2 and placement stops. A count of 0 or below
            // on entry still gets one slot processed.
            if (anyPlaced) {
                count -= stepDown;
                // Only the rocket_from_* patterns leave skipHeat false, so only they add heat to
                // roofGrid.
                if (!skipHeat) addHeat(currentSlot);
            }
            if (count <= 0f) break;
            if(!(slots.size != 0)) break;
            // progress only filters slots for ordered patterns. For example, the slow pattern
            // reaches 1.0 after two slots, so from then on only slots with slope 1.0 or more
            // qualify.
            if (pattern.equals("special_rockets_left_to_right_slow")) {
                progress += 0.5f;
            }else if (pattern.equals("special_rockets_right_to_right")) {
                progress += 0.1f;
            }else{
                progress += 0.2f;
            }
        }

        this.game.counterTable.end("place rockets");
        return count;
    }

    /**
     * Resets the batch tint to opaque white so that a colour left by earlier drawing does not tint
     * the rockets.
     */
    public void draw(Rectangle viewport, boolean useAlt) {
        this.game.batch.setColor(1f, 1f, 1f, 1f);
        for (Rocket rocket : this.rockets) rocket.draw(viewport, useAlt);
    }

    /**
     * Passes the offset to each rocket's own reset; the list and the pool are left untouched.
     */
    public void setProgress(int offset) {
        for (Rocket rocket : this.rockets) rocket.reset(offset);
    }

    /**
     * Advances only the visual animation. Playing and replay use the frame delta, while GO_FORWARD
     * and GO_BACK use gooseMovement.stepDelta times 0.01, negated for going back. Any other state
     * leaves the animation frozen.
     */
    public void update(float delta, GameScreen.GameState state) {
        switch(state){
            case INGAME_PLAYING:
                for(Rocket rocket: this.rockets) rocket.advanceAnimation(delta);
                break;
            case REPLAY:
                for(Rocket rocket: this.rockets) rocket.advanceAnimation(delta);
                break;
            case GO_FORWARD:
                for(Rocket rocket: this.rockets) rocket.advanceAnimation(this.game.gooseMovement.stepDelta*0.01f);
                break;
            case GO_BACK:
                for(Rocket rocket: this.rockets) rocket.advanceAnimation(-this.game.gooseMovement.stepDelta*0.01f);
                break;
        }
    }

    /**
     * Every listed state first copies positions and bob offset into the prev fields, so animate
     * has a start point. Playing and replay then advance exactly one 0.01 step, whatever steps is.
     * GO_FORWARD and GO_BACK advance steps times in their direction. The remaining listed states
     * only take the snapshot, which holds the rockets still.
     */
    public void step(int steps, GameScreen.GameState state) {
        switch(state){
            case INGAME_PLAYING:
                for(Rocket rocket: this.rockets) {rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
                for(Rocket rocket: this.rockets) rocket.advance(0.01f);
                break;
            case REPLAY:
                for(Rocket rocket: this.rockets) {rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
                for(Rocket rocket: this.rockets) rocket.advance(0.01f);
                break;
            case DEATH:
                for(Rocket rocket: this.rockets){rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
                break;
            case GO_FORWARD:
                // With no steps, the prev fields are left as they were, so interpolation keeps its
                // last start point.
                if (steps > 0) {
                    for (Rocket rocket : this.rockets) {
                        rocket.prevX = rocket.posX;
                        rocket.prevY = rocket.posY;
                        rocket.prevBobOffset = rocket.bobOffset;
                    }
                    for (Rocket rocket : this.rockets) {
                        for(int i = 0; i < steps; i++) {
                            rocket.advance(0.01f);
                        }
                    }
                }
                break;
            case GO_BACK:
                if (steps > 0) {
                    for (Rocket rocket : this.rockets){
                        rocket.prevX = rocket.posX;
                        rocket.prevY = rocket.posY;
                        rocket.prevBobOffset = rocket.bobOffset;
                    }
                    for (Rocket rocket : this.rockets){
                        for(int i = 0; i < steps; i++) {
                            rocket.advance(-0.01f);
                        }
                    }
                }
                break;
            case INIT:
                for(Rocket rocket: this.rockets){rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
                break;
            case DEATH_VERSUS_ROCKET:
                for(Rocket rocket: this.rockets){rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
                break;
            case OFFER_REVIVE:
                for(Rocket rocket: this.rockets){rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
                break;
            case TRANSITION_MODE:
            for(Rocket rocket: this.rockets){rocket.prevX = rocket.posX; rocket.prevY = rocket.posY; rocket.prevBobOffset = rocket.bobOffset;}
            break;
        }
    }

    /**
     * Asks each rocket to award its proximity score. Whether one is awarded is decided inside
     * Rocket.
     */
    public void refresh() {
        for (Rocket rocket : this.rockets) rocket.awardProximityScore();
    }

    /**
     * Moves rockets by whole 0.01 steps without updating the prev fields, and the sign picks the
     * direction. For example, -3 runs three backward steps, and 0 does nothing.
     */
    public void addProgress(int steps) {
        if(steps > 0) for(Rocket rocket: this.rockets){for(int i = 0; i < steps; i++){rocket.advance(0.01f);}}
        else if(steps < 0) for(Rocket rocket: this.rockets){for(int i = 0; i < -steps; i++){rocket.advance(-0.01f);}}
    }
}

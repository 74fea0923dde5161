/*
 * Owns the active reels of a level and drives them together. place draws 12 reels from a pool,
 * lays them out across the world width and appends the chosen set to reels. step and addProgress
 * then advance every reel's position in unit steps, according to the game state or a signed
 * offset, and setProgress moves them all to one position. reset returns the reels to the pool so a
 * later place can obtain them again.
 */
package app.hazard;

import app.game.GameScreen;
import app.level.LevelGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class ReelGroup {
    public Array<Reel> reels;
    private Rectangle buffer;
    private GameScreen game;
    private LevelGenerator stage;
    private Pool<Reel> reelPool;
    /**
     * Freeing each reel before clearing the list lets the next place obtain it from the pool
     * instead of creating a new one.
     */
    public void reset() {
        for(Reel reel : this.reels) {
            this.reelPool.free(reel);
        }
        this.reels.clear();
    }
    public void animate(float deltaTime) {
        for(Reel reel : this.reels) {
            reel.tick(deltaTime);
        }
    }
    public float place(float density, LevelGenerator group, String reelPatternKey, int paddingMultiplier, boolean dualSided) {
        int sliceCount = group.sliceCount;
        Array<Array<Reel>> candidateSets = new Array<>();
        Array<Reel> firstSet = new Array<>();
        candidateSets.add(firstSet);

        // Integer division snaps the end to a multiple of 250 above 200: sliceCount 1000 gives 600
        // / 250 = 2, so endPos is 700.
        int endPos = 200 + ((sliceCount - 400) / 250) * 250;
        float segmentWidth = this.game.worldWidth / 12;
        for(int i = 0; i < 12; ++i) {
            Reel reel = this.reelPool.obtain();
            // Each reel sits at the centre of one of 12 equal segments; with a width of 1200 the
            // first is at 50 and the last at 1150. That centre is what init receives as baseY.
            float centerX = (float)i * segmentWidth + segmentWidth / 2.0f;
            // Start positions vary from 100 to 300 inclusive. Spacing 50, itemWidth 100 and gap
            // 100 give every reel a 250-unit slot period.
            reel.init(this.game, group, centerX, 200 + MathUtils.random(-100, 100), endPos, 50, 100, 100);
            firstSet.add(reel);
        }
        // Keeps the candidate set whose reels have the fewest collision-marked slots in total. The
        // loop examines only the first set, which is the only one built.
        int bestTotal = Integer.MAX_VALUE;
        Array<Reel> bestSet = null;
        for(int i = 0; i < 1; ++i) {
            Array<Reel> reelSet = candidateSets.get(i);
            int total = 0;
            for(Reel reel : reelSet) {
                total += reel.slots.size;
            }
            if(total < bestTotal) {
                bestTotal = total;
                bestSet = reelSet;
            }
        }
        // Reels are appended, so existing reels stay unless reset was called first.
        for(Reel reel : bestSet) {
            this.reels.add(reel);
        }
        // Returns the density argument as given.
        return density;
    }
    public void setProgress(int startPoint) {
        for(Reel reel : this.reels) {
            reel.setPosition(startPoint);
        }
    }
    /**
     * REPLAY and INGAME_PLAYING advance each reel one step per call. GO_FORWARD and GO_BACK move
     * posChange steps and do nothing when posChange is zero or negative. The remaining listed
     * states, and any other state, leave positions as they are.
     */
    public void step(int posChange, GameScreen.GameState state) {
        switch(state) {
            case INIT:
            case TRANSITION_MODE:
            case DEATH:
            case DEATH_VERSUS_ROCKET:
            case OFFER_REVIVE:
                for(Reel reel : this.reels) {
                }
                break;
            case REPLAY:
                for(Reel reel : this.reels) {
                }
                for(Reel reel : this.reels) {
                    reel.move(0.01f);
                }
                break;
            case INGAME_PLAYING:
                for(Reel reel : this.reels) {
                }
                for(Reel reel : this.reels) {
                    reel.move(0.01f);
                }
                break;
            case GO_FORWARD:
                if(posChange > 0) {
                    for (Reel reel : this.reels) {
                    }
                    for (Reel reel : this.reels) {
                        for (int i = 0; i < posChange; ++i) {
                            reel.move(0.01f);
                        }
                    }
                }
                break;
            case GO_BACK:
                if(posChange > 0) {
                    for (Reel reel : this.reels) {
                    }
                    for (Reel reel : this.reels) {
                        for (int i = 0; i < posChange; ++i) {
                            reel.move(-0.01f);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    public void refresh() {
    }
    /**
     * The sign of pos picks the direction and its magnitude sets the step count. Zero falls into
     * the backward branch and runs no iterations.
     */
    public void addProgress(int pos) {
        if(pos > 0) {
            for(Reel reel : this.reels) {
                for (int i = 0; i < pos; ++i) {
                    reel.move(0.01f);
                }
            }
        } else {
            for(Reel reel : this.reels) {
                for (int i = 0; i < -pos; ++i) {
                    reel.move(-0.01f);
                }
            }
        }
    }
    { this.reels = new Array<>(); this.reelPool = new Pool<Reel>() { @Override protected Reel newObject() { return new Reel(); } }; this.buffer = new Rectangle(); }
    /**
     * The instance initializer runs before this body, so the pool exists when fill pre-creates
     * capacity reels.
     */
    public ReelGroup(GameScreen game, LevelGenerator stage, int capacity) {
        this.game = game;
        this.stage = stage;
        this.reelPool.fill(capacity);
    }
}

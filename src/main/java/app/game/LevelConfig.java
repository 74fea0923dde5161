/*
 * Builds the obstacle settings for one level: generate derives them from a difficulty number, and
 * generateFromMap derives them from a map's base difficulty and per-level increase. Both methods
 * take values from context.rng.secondary for heightFactor and biome, and from context.rng.level
 * for nearly everything else, in a fixed order, so where a draw sits decides which value it
 * receives. Each method picks a pattern string, then sets speed, tolerances, length, obstacle
 * width, gap height and movement bounds. It then builds a pool of obstacle type names, samples it
 * into initialTypes, and samples that into per-row lists in rows. Scratch arrays and rows are
 * reused, and results live in public fields that the next call overwrites.
 */
package app.game;

import com.renneno.tap.tap.goose.premium.json.JMap;
import com.badlogic.gdx.utils.Array;

/**
 * Represents a complete configuration for one level, determining obstacle spawning,
 * difficulty scaling, and visual biome selection.
 */
public class LevelConfig {
    /**
     * Supplies both random generators, the gap-mode setting and the energy gauge length; each is
     * read when a generate method runs.
     */
    private GameScreen context;
    /**
     * In generate this is the argument as given; in generateFromMap it is computed from the map,
     * so it can differ from the level number passed in.
     */
    public int difficulty;
    /**
     * Taken from the secondary generator at the start of each call; generate replaces it with 0.3
     * on level 1.
     */
    public float heightFactor;
    /**
     * Only generate can set this true, with a 25% draw above level 30; generateFromMap always
     * clears it.
     */
    public boolean bonus;
    /**
     * One of two biome names, picked by a coin flip on the secondary generator; generate fixes it
     * for levels 1 to 3.
     */
    public String biome;
    /**
     * Every later branch compares this key with equals, so a name with no matching branch gets
     * none of the pattern tuning and no obstacle types.
     */
    public String pattern;
    
    public float speed, offset, shift, targetHeight, clearance, upperBound, length, obstacleWidth;
    /**
     * The tolerance fields are ints, so the later float multiplications truncate: maxTolerance 7
     * times 1.1439999 gives 8.008 and stores 8.
     */
    public int minTolerance, maxTolerance, startTolerance, endTolerance, layers, segments;
    /**
     * Drawn between 0.002 and 0.01, then raised to 0.03 by the rocket, saw and chaos patterns.
     */
    public float toleranceChangeChance;
    /**
     * pipeFlag is written only for the left_to_right_medium pattern in generate; every other
     * pattern leaves the value from the previous call.
     */
    public boolean ignoreToleranceMask, allowRocket, pipeFlag;
    
    // Scratch lists
    private Array<String> initialTypes = new Array<String>();
    /**
     * Pool of candidate obstacle names for the current pattern; choosing initialTypes removes
     * entries from it, so after a call it holds only the unchosen names.
     */
    private Array<String> pipeTypes = new Array<String>();
    /**
     * Refilled from initialTypes for each row, so rows pick from the same set without affecting
     * each other.
     */
    private Array<String> rowTypes = new Array<String>();
    /**
     * Row i holds the distinct type names drawn for that row; only the first layers entries belong
     * to the current call.
     */
    public Array<Array<String>> rows = new Array<Array<String>>();

    /**
     * Fields keep their Java defaults (zeros, null pattern and biome) until a generate method
     * runs.
     */
    public LevelConfig(GameScreen g) {
        this.context = g;
    }

    /**
     * Generates a standard random level configuration.
     * @param diff The level difficulty index.
     */
    public void generate(int diff) {
        // From here the secondary generator feeds heightFactor, bonus and biome, while the level
        // generator feeds everything else. Many level draws happen only on some branches, so
        // moving, adding or guarding a draw shifts which value every later draw receives.
        difficulty = diff;
        heightFactor = context.rng.secondary.nextFloat();
        bonus = false;
        
        // Drawn only above level 31's threshold, so from level 31 on the biome flip below reads
        // the next secondary value.
        if (diff > 30) bonus = context.rng.secondary.chance(0.25f);
        
        // Wybór losowy biomu
        if (context.rng.secondary.nextBoolean()) biome = "biome_1"; else biome = "biome_1_stein";
        
        // Levels 1 to 3 override the biome after the flip, so the flip is still consumed.
        if (diff == 1) {
            biome = "biome_1";
            heightFactor = 0.3f;
            context.rng.secondary.nextFloat(); // advance the generator
        }
        if (diff == 2) {
            biome = "biome_1_stein";
        }
        if (diff == 3) {
            biome = "biome_1"; // Tylko na 3 poziomie
        }

        // --- SCALE ZALEZNY OD POZIOMU ---
        if (diff <= 5) {
            // Up to level 5 speed is fixed and no level draw is taken, so the first level draw
            // goes to the pattern step below.
            speed = 1.0f;
        } else if (diff <= 20) {
            speed = context.rng.level.range(0.5f, 1.0f);
        } else {
            speed = context.rng.level.range(0.2f, 1.0f);
        }
        
        // Position within a five-level cycle: multiples of 5 take the rocket branch and all others
        // the random branch; level 55 gives 0 and level 57 gives 2.
        int seq = diff % 5;
        if (seq == 0) {
            // The value is thrown away; with the nextBoolean on the other branch, either path uses
            // one level draw before choosing a pattern.
            context.rng.level.nextFloat(); // Skip step
            
            // Multiples of 5 below 50 get no pattern here; the fixed table below assigns them.
            if (diff >= 50) {
                // From level 50 the rocket pattern cycles every 35 levels. Level 55 gives step 11,
                // and 11 % 7 = 4 selects right_to_left_dist. Level 50 gives step 10 and m = 3, the
                // slow pattern, which the table below also assigns.
                int step = diff / 5;
                
                // Cykliczny wybór patternu (modulo 7)
                int m = step % 7; 
                
                if (m == 0) pattern = "special_rockets_right_to_left";
                else if (m == 1) pattern = "special_rockets_left_to_right_medium";
                else if (m == 2) pattern = "rocket_chaos";
                else if (m == 3) pattern = "special_rockets_left_to_right_slow";
                else if (m == 4) pattern = "special_rockets_right_to_left_dist";
                else if (m == 5) pattern = "special_rockets_right_to_right";
                else pattern = "rocket_chaos_up_down";
            }
        } else {
            // Losowanie patternu dla innych poziomów
            context.rng.level.nextBoolean();
            
            // Specjalne patterny wchodzą po 5 levelu
            if (diff > 5) {
                // Only levels ending in 2 or 7 can become pipe_level, and only those ending in 3
                // or 8 can become saw_level, each with a 30% draw; level 17 has mod 7.
                int mod = diff % 10;
                
                // The nextFloat runs only when the mod test passes, so whether a level draw is
                // taken here depends on the level number.
                if ((mod == 2 || mod == 7) && context.rng.level.nextFloat() < 0.3f) {
                    pattern = "pipe_level";
                } else if ((mod == 3 || mod == 8) && context.rng.level.nextFloat() < 0.3f) {
                    pattern = "saw_level";
                } else {
                    pattern = "default";
                }
            } else {
                 pattern = "default";
            }
        }

        // --- SPECIAL PATTERNS OVERRIDE (EVERY 5 LEVELS UP TO 50) ---
        if (diff == 5) pattern = "special_rockets_right_to_right";
        else if (diff == 10) pattern = "special_rockets_left_to_right_medium";
        else if (diff == 15) pattern = "special_rockets_right_to_left";
        else if (diff == 20) pattern = "special_rockets_right_to_right";
        else if (diff == 25) pattern = "special_rockets_right_to_left_dist";
        else if (diff == 30) pattern = "rocket_chaos_up_down";
        else if (diff == 35) pattern = "special_rockets_left_to_right_medium";
        else if (diff == 40) pattern = "special_rockets_right_to_left";
        else if (diff == 45) pattern = "special_rockets_right_to_right";
        else if (diff == 50) pattern = "special_rockets_left_to_right_slow";
        
        // Below level 30 offset stays 0 with no draw taken, unlike generateFromMap, which always
        // draws.
        offset = 0f;
        if(diff >= 30) offset = context.rng.level.range(0f, 1f);
        
        // One segment below level 10; the upper bound of the draw rises by one every ten levels,
        // up to 4 from level 30.
        if (diff < 10) segments = 1;
        else if (diff < 20) segments = context.rng.level.randomInt(1, 2);
        else if (diff < 30) segments = context.rng.level.randomInt(1, 3);
        else segments = context.rng.level.randomInt(1, 4);
        
        shift = 0f;
        if(diff >= 50) shift = context.rng.level.range(0f, 1f);
        
        // On 20% of calls the minTolerance draw has a lower bound of 2, otherwise 3.
        int minPipes = context.rng.level.chance(0.2f) ? 2 : 3;
        minTolerance = context.rng.level.randomInt(minPipes, 4);
        maxTolerance = context.rng.level.randomInt(4, 7);
        // Both are fixed at 5; after the gap multiplier, 5.72 truncates back to 5.
        startTolerance = 5;
        endTolerance = 5;
        
        toleranceChangeChance = 0.01f;
        toleranceChangeChance = context.rng.level.range(0.002f, 0.01f);
        ignoreToleranceMask = context.rng.level.chance(0.25f);
        
        // Rockets stay allowed unless a medium or right_to_right level at 30 or above loses a 50%
        // draw; that draw is taken only in that case.
        allowRocket = true;
        if (pattern.equals("special_rockets_left_to_right_medium") || pattern.equals("special_rockets_right_to_right")) {
            if (diff >= 30) {
                if (context.rng.level.chance(0.50f)) allowRocket = false;
            }
        }
        
        if (pattern.equals("special_rockets_left_to_right_medium") || 
            pattern.equals("special_rockets_right_to_right") || 
            pattern.equals("special_rockets_right_to_left") || 
            pattern.equals("special_rockets_right_to_left_dist")) {
            
            // With rockets allowed, these four patterns (not slow or the chaos ones) widen
            // tolerance to 15 and 20 and triple the change chance. This runs before the gap
            // multiplier, so the values end at 17 and 22 (17.16 and 22.88, truncated).
            if (allowRocket) {
                minTolerance = 15;
                maxTolerance = 20;
                toleranceChangeChance = 0.01f * 3f;
            }
        }

        // Java's compound assignment casts int times float back to int, so 3 stays 3, 4 stays 4
        // and 7 becomes 8. Tolerances set to 15 and 20 after this point are not multiplied.
        float GAP_MULT = 1.1439999f;
        minTolerance *= GAP_MULT;
        maxTolerance *= GAP_MULT;
        startTolerance *= GAP_MULT;
        endTolerance *= GAP_MULT;
        
        // --- 1. LENGTH (seconds) ---
        // Po poziomie 51 wzrost wolniejszy
        if (diff < 51) {
            // Length grows 0.04 per level: level 1 is 7.04 and level 50 is 9.0. Both formulas give
            // 9.04 at level 51.
            length = 7.0f + (diff * 0.05f * 0.8f);
        } else {
            // Past level 50 the growth slows to 0.004 per level; the 12-second cap is first
            // reached near level 791 (9.04 + 740 * 0.004 = 12).
            length = (7.0f + (51 * 0.05f * 0.8f)) + ((diff - 51) * 0.005f * 0.8f);
        }

        // Cap length
        if (length > 12.0f) length = 12.0f;
        
        // --- 2. OBSTACLE WIDTH ---
        if (diff == 1) obstacleWidth = 3.0f;
        else if (diff < 30) obstacleWidth = 5.0f + (diff * 0.1f);
        else if (diff < 150) obstacleWidth = 8.0f + ((diff - 30) * 0.11f * 0.3f);
        else if (diff < 500) obstacleWidth = 11.96f + ((diff - 150) * 0.1f * 0.2f);
        else if (diff < 1000) obstacleWidth = 18.96f + ((diff - 500) * 0.1f * 0.05f);
        else if (diff < 10000) obstacleWidth = 21.46f + ((diff - 1000) * 0.1f * 0.05f * 0.33f);
        else obstacleWidth = 36.309998f + ((diff - 10000) * 0.1f * 0.05f * 0.33f * 0.5f);
        
        // Scale obstacle width by length
        float speedMultiplier = length / 7.0f; // 7.0 is the reference length
        // This uses length before the pattern multipliers below, so those boosts never raise
        // obstacleWidth. At level 50 the length is 9.0, the factor is 9/7 ≈ 1.286, and 8.66 becomes
        // about 11.13.
        obstacleWidth *= speedMultiplier;

        // Modyfikatory per pattern
        if (pattern.equals("special_rockets_left_to_right_medium")) length = Math.max(20.0f, length * 2.0f);
        // The 12-second cap ran before these multipliers, so pattern lengths can exceed it: a
        // right_to_right level 20 gets 7.8 * 2.5 = 19.5, and slow is never below 35.
        if (pattern.equals("special_rockets_left_to_right_slow")) length = Math.max(35.0f, length * 2.0f);
        if (pattern.equals("special_rockets_right_to_right")) length *= 2.5f;
        if (pattern.equals("special_rockets_right_to_left_dist")) length *= 1.5f;
        if (pattern.equals("rocket_chaos_up_down")) length *= 1.5f;
        if (pattern.equals("lasers")) length *= 2.0f;
        
        // --- TARGET HEIGHT (GAP SIZE) ---
        // Tryb wysokości wybiera krzywą: wartość startowa -> końcowa wg postępu poziomu
        float ratio;
        
        // The gap mode from settings picks one of six curves; modes 3 to 5 add the energy gauge
        // length. Any other mode leaves start, end and ratio at 0, so the gap height starts from
        // 0.
        int heightMode = context.settings.getGapMode();
        float h_start, h_end;
        
        // Each case interpolates linearly from h_start at ratio 0 to h_end at ratio 1, with ratio
        // clamped at 1; the last segment of every case reaches h_end only at level 10000.
        switch(heightMode) {
            case 0:
                if (diff > 100) {
                    h_start = 70f;
                    h_end = 45f;
                    // Mode 0 example: level 50 gives ratio 0.5 and 75 - 5 * 0.5 = 72.5; level 5100
                    // gives ratio about 0.505 and about 57.4.
                    ratio = (diff - 100) / 9900f; if (ratio > 1f) ratio = 1f;
                } else {
                    h_start = 75f;
                    h_end = 70f;
                    ratio = diff / 100f; if (ratio > 1f) ratio = 1f;
                }
                break;
            
            case 5:
                // The gauge length is read while the level is built, so the gap follows the energy
                // controller's state at that moment.
                float g5 = context.energyController.getGaugeLength();
                if (diff <= 300) {
                    h_start = 100f + g5;
                    h_end = 70f + g5;
                    ratio = diff / 300f; if (ratio > 1f) ratio = 1f;
                } else {
                    h_start = 70f + g5;
                    // Only the end value takes half the gauge, so with a gauge of 20 the late
                    // curve runs from 90 down to 55.
                    h_end = 45f + (g5 / 2f);
                    ratio = (diff - 300) / 9700f; if(ratio>1) ratio=1;
                }
                break;
            case 4:
                float g4 = context.energyController.getGaugeLength();
                // Mode 4 is mode 2 plus the gauge: a steep drop over the first 30 levels, a slight
                // one to level 100, then the long tail.
                if (diff <= 30) {
                    h_start = 100f + g4;
                    h_end = 71.5f + g4;
                    ratio = diff / 30f; if (ratio > 1f) ratio = 1f;
                } else if (diff <= 100) {
                    h_start = 71.5f + g4;
                    h_end = 70f + g4;
                    ratio = (diff - 30) / 70f; if (ratio > 1f) ratio = 1f;
                } else {
                    h_start = 70f + g4;
                    h_end = 45f + (g4 / 2f);
                    ratio = (diff - 100) / 9900f; if(ratio>1) ratio=1;
                }
                break;
            case 3:
                float g3 = context.energyController.getGaugeLength();
                if (diff <= 100) {
                    h_start = 75f + g3;
                    h_end = 70f + g3;
                    ratio = diff / 100f; if(ratio>1) ratio=1;
                } else {
                    h_start = 70f + g3;
                    h_end = 45f + (g3/2f);
                    ratio = (diff - 100) / 9900f; if(ratio>1) ratio=1;
                }
                break;
            case 2:
                if (diff <= 30) {
                    h_start = 100f;
                    h_end = 71.5f;
                    ratio = diff / 30f; if(ratio>1) ratio=1;
                } else if (diff <= 100) {
                    h_start = 71.5f;
                    h_end = 70f;
                    ratio = (diff - 30) / 70f; if(ratio>1) ratio=1;
                } else {
                    h_start = 70f;
                    h_end = 45f;
                    ratio = (diff - 100) / 9900f; if(ratio>1) ratio=1;
                }
                break;
            case 1:
                if (diff > 300) {
                    h_start = 70f;
                    h_end = 45f;
                    ratio = (diff - 300) / 9700f; if(ratio>1) ratio=1;
                } else {
                    h_start = 100f;
                    h_end = 70f;
                    // Mode 1 example: level 150 gives ratio 0.5 and 100 - 30 * 0.5 = 85.
                    ratio = diff / 300f; if(ratio>1) ratio=1;
                }
                break;
            default:
                ratio = 0f;
                h_start = 0f;
                h_end = 0f;
                break;
        }

        float targetH = h_start - (h_start - h_end) * ratio;
        this.targetHeight = targetH;
        
        // Od poziomu 10: końcówka 1/6 -> +15%, 2/7 i 3/8 -> +7.5%
        if (diff >= 10) {
            // The clamp below covers only these cycle bonuses; pattern multipliers further down
            // run after it and can lift the height past h_start. Mode 0, level 11: 74.45 * 1.15 =
            // 85.62, clamped to 75.
            int lvlInCycle = diff % 5;
            
            if (lvlInCycle == 1) {
                 this.targetHeight *= 1.15f;
            }
            else if (lvlInCycle == 2) {
                 this.targetHeight *= 1.075f;
            }
            else if (lvlInCycle == 3) {
                 this.targetHeight *= 1.075f;
            }
            
             // Ograniczenie wysokości (Gap Limit)
             if (this.targetHeight > h_start) this.targetHeight = h_start;
        }
        // This chance is drawn only for the default pattern. The rockets flag it sets later
        // decides which rule adds pipe_static to the rows.
        float doubleRaw = diff > 101 ? 0.20f : 0.10f;
        boolean rockets = false;
        if (pattern.equals("default") && context.rng.level.chance(doubleRaw)) {
            // These are set after the gap multiplier, so they stay 15 and 20, unlike the 17 and 22
            // of the rocket patterns above.
            minTolerance = 15;
            maxTolerance = 20;
            toleranceChangeChance = 0.01f * 3f;
            rockets = true;
        }
        
        if (pattern.equals("pipe_level")) {
             // Scales both tolerances by a factor between 1 and 3, then truncates: minTolerance 3
             // with m = 2.5 becomes 7.
             float m = context.rng.level.range(1f, 3f);
             minTolerance *= m;
             maxTolerance *= m;
             
             // Od poziomu 100 wysokość maleje do -5% przy poziomie 300
             if (diff >= 100) {
                 // Height shrinks linearly by up to 5%: level 200 gives drop 0.5 and a factor of
                 // 0.975, and from level 300 the factor stays 0.95.
                 float drop = (diff - 100) / 200f;
                 if (drop > 1f) drop = 1f;
                 this.targetHeight *= (1.0f - (drop * 0.05f));
             }
             
             obstacleWidth *= 1.25f;
        }

        if (pattern.equals("saw_level")) {
             minTolerance = 15;
             maxTolerance = 20;
             toleranceChangeChance = 0.01f * 3f;
             
             obstacleWidth *= 1.30f;
             
             // Applied after the cycle clamp, so saw levels can exceed h_start by 15%.
             targetHeight *= 1.15f;
        }

        if (pattern.equals("rocket_chaos") || pattern.equals("rocket_chaos_up_down")) {
             minTolerance = 15;
             maxTolerance = 20;
             toleranceChangeChance = 0.01f * 3f;
             
             // Same as for saw levels: this raise comes after the clamp.
             targetHeight *= 1.15f;
        }
        
        // Ustawienie górnych i dolnych granic ruchu
        float h = targetHeight;
        
        // Both bounds follow the final gap height and sit 50 apart, except on level 1: with
        // targetHeight 72.5, upperBound is 355 and clearance is 305.
        upperBound = 210f + (h * 2f);
        clearance = 160f + (h * 2f);
        
        // Level 1 alone narrows the difference between the bounds to 10.
        if (diff == 1) clearance += 40f;

        // The pool is rebuilt for each pattern. Above level 3, patterns with no entries here,
        // including the three pure-rocket ones, leave it empty, which in turn empties initialTypes
        // and every row.
        pipeTypes.clear();
        if (pattern.equals("special_rockets_left_to_right_medium")) {
             pipeFlag = false;
             // Below level 100 the 50% draw is skipped and the pool stays empty. When the draw
             // passes, only static pipes are used and the width drops to 35%.
             if (diff >= 100) {
                 if (context.rng.level.chance(0.50f)) {
                     pipeFlag = true;
                     pipeTypes.add("pipe_static");
                     obstacleWidth *= 0.35f;
                 }
             }
        } else if (pattern.equals("special_rockets_left_to_right_slow")) {
             // nextBoolean is evaluated first, so the draw is taken even at level 20 or below,
             // where the static pipe is always chosen.
             if (context.rng.level.nextBoolean() && diff > 20) {
                 pipeTypes.add("pipe_normal");
             } else {
                 pipeTypes.add("pipe_static");
             }
             obstacleWidth *= 0.50f;
        } else if (pattern.equals("special_rockets_right_to_right") || pattern.equals("special_rockets_right_to_left") || pattern.equals("special_rockets_right_to_left_dist")) {
             // PURE ROCKETS - NO PIPES
        } else if (pattern.equals("pipe_level")) {
            pipeTypes.add("pipe_static");
        } else if (pattern.equals("default")) {
            if (diff == 1) {
                pipeTypes.add("pipe_static");
            } else if (diff == 2) {
                pipeTypes.add("saw_up_down");
            } else if (diff == 3) {
                pipeTypes.add("pipe_static");
            } else {
                // The pool can reach eight names: the static pipe, the three chance(1.00f)
                // entries, and up to four optional rockets. The accelerating rocket is offered
                // only above level 30.
                pipeTypes.add("pipe_static"); // Always include generic pipes in mix
                
                if (context.rng.level.chance(1.00f)) pipeTypes.add("saw_up_down");
                if (context.rng.level.chance(1.00f)) pipeTypes.add("saw_left_right");
                if (context.rng.level.chance(1.00f)) pipeTypes.add("pipe_normal");

                if (context.rng.level.chance(0.60f)) pipeTypes.add("rocket_from_right");
                
                // Accelerating rockets appear after Level 30
                if (diff > 30) {
                    if (context.rng.level.chance(0.60f)) pipeTypes.add("rocket_from_right_acc");
                }

                if (context.rng.level.chance(0.40f)) pipeTypes.add("rocket_from_up");
                if (context.rng.level.chance(0.40f)) pipeTypes.add("rocket_from_down");
            }
        } else if (pattern.equals("rocket_chaos")) {
            pipeTypes.add("rocket_from_right");
            // CONSTRAINT: Only Right + Vertical in rocket_chaos
            pipeTypes.add("rocket_from_up");
            pipeTypes.add("rocket_from_down");
            
            obstacleWidth *= 1.50f;
        } else if (pattern.equals("rocket_chaos_up_down")) {
            // CONSTRAINT: Only Vertical rockets
            pipeTypes.add("rocket_from_up");
            pipeTypes.add("rocket_from_down");
            
            // Vertical-only levels get five times the width computed above.
            obstacleWidth *= 5.0f;
        } else if (pattern.equals("saw_level")) {
            pipeTypes.add("saw_up_down");
            pipeTypes.add("saw_left_right");
        } else if (pattern.equals("lasers")) {
            // Special pattern placeholder
        }
        
        // Liczba rzędów
        if (diff < 50) {
             layers = context.rng.level.randomInt(1, 5);
        } else {
             if (context.rng.level.nextBoolean()) {
                 layers = context.rng.level.randomInt(1, 5);
             } else {
                 // calcMax grows by one every 40 levels, from 6 at level 50, and is capped at 10
                 // from level 200; level 100 gives 2 + 5 = 7.
                 int calcMax = (int)(diff / 40f) + 5;
                 if (calcMax > 10) calcMax = 10;
                 layers = context.rng.level.randomInt(1, calcMax);
             }
             
             // A further 10% draw forces 10 layers, whichever branch ran above.
             if (context.rng.level.chance(0.1f)) layers = 10;
        }

        if (pattern.equals("rocket_chaos")) {
            // The chaos patterns replace layers after the draws above, which are still taken.
            layers = context.rng.level.randomInt(5, 10);
        }
        
        if (pattern.equals("rocket_chaos_up_down")) {
            layers = context.rng.level.randomInt(10, 20);
        }
        
        // The rows list is reused across calls and only grows. After a smaller layers it still
        // holds emptied extra rows, so readers must stop at layers, not rows.size.
        for (Array<String> r : rows) {
            r.clear();
        }
        for (int i = 0; i < layers; i++) {
             if (rows.size < layers) rows.add(new Array<String>());
        }
        
        // Levels 1 to 3 skip the pool and use one fixed type; pipeTypes is left unsampled.
        initialTypes.clear();
        
        if (diff == 1) {
             initialTypes.add("pipe_static");
        } else if (diff == 2) {
             initialTypes.add("saw_up_down"); 
        } else if (diff == 3) {
             initialTypes.add("pipe_static"); 
        } else {
             int count = 0;
             if (diff < 20) {
                 count = 2;
             } else if (diff < 100) {
                 count = context.rng.level.randomInt(2, 3); 
             } else {
                 count = context.rng.level.randomInt(2, 4);
             }
             // Clipped to the pool size, so a pool with one name yields one initial type and an
             // empty pool yields none.
             count = Math.min(count, pipeTypes.size);
             
             for(int i=0; i<count; i++) {
                 // Sampling without replacement: each removeIndex shrinks the pool, so the index
                 // bound is recomputed on every pass and initialTypes never repeats a name.
                 int idx = context.rng.level.randomInt(0, pipeTypes.size - 1);
                 String t = pipeTypes.removeIndex(idx);
                 initialTypes.add(t);
             }
        }
        
        for (int i = 0; i < layers; i++) {
            rowTypes.clear();
            // Each row starts from the full initialTypes, so different rows may share names but
            // one row never holds a name twice.
            rowTypes.addAll(initialTypes);
            
            int mc = 2;
            // The count is drawn before the pattern overrides and the clip, so one level draw is
            // taken per row even when the result is replaced or clipped to 0.
            if (diff < 20) mc = context.rng.level.randomInt(1, 2); else mc = context.rng.level.randomInt(1, 3);
            
            if (pattern.equals("saw_level")) mc = 2; 
            
            if (pattern.equals("rocket_chaos_up_down")) mc = 2;
            
            // Example: initialTypes with two names and mc = 3 clips to 2, so the row gets both
            // names in random order.
            mc = Math.min(mc, rowTypes.size);
            for (int j = 0; j < mc; j++) {
                int idx = context.rng.level.randomInt(0, rowTypes.size - 1);
                String t = rowTypes.removeIndex(idx);
                rows.get(i).add(t);
            }
        }
        
        // Jeśli rzędy zawierają tylko dozwolone ruchome przeszkody, dodaj do każdego pipe_static
        if (pattern.equals("default")) {
             if (rockets) {
                 // Empty rows leave fix true, and a non-matching element only ends the inner loop.
                 // pipe_static is appended to every row only when all of the first layers rows
                 // hold nothing but rocket types or saw_left_right.
                 boolean fix = true;
                 for (int i = 0; i < layers; i++) {
                     Array<String> r = rows.get(i);
                     for (String elem : r) {
                         if (!elem.startsWith("rocket") && !elem.equals("saw_left_right")) { fix = false; break; }
                     }
                 }
                 if (fix) {
                     for (int i = 0; i < layers; i++) rows.get(i).add("pipe_static");
                 }
             } else {
                 // Without rockets, pipe_static is added only when each of the first layers rows
                 // is empty or holds saw_left_right alone; any other name turns fix off for good.
                 boolean fix = true;
                 for (int i = 0; i < layers; i++) {
                     Array<String> r = rows.get(i);
                     for (String elem : r) {
                         if (!elem.equals("saw_left_right")) { fix = false; break; }
                     }
                 }
                 if (fix) {
                     for (int i = 0; i < layers; i++) rows.get(i).add("pipe_static");
                 }
             }
        }
    }
    /**
     * Fills the same fields for a map. Difficulty starts at the map's base and rises by its
     * increase per level: base 10 and increase 3 give 19 at lev 4. Compared with generate, length
     * is fixed at 8 seconds, and height follows the mode-0 curve with no cycle bonus. The pattern
     * comes from one probability draw, and biomes are not overridden for low levels.
     */
    public void generateFromMap(int lev, JMap map) {
        context.rng.level.nextFloat(); // Skip step
        
        difficulty = map.getDifficulty_level_base() + (lev - 1) * map.getDifficulty_level_increase();
        // No bonus draw comes first here, so the biome coin flip is always the second secondary
        // draw.
        heightFactor = context.rng.secondary.nextFloat();
        
        bonus = false;
        if (context.rng.secondary.nextBoolean()) {
            biome = "biome_1";
        } else {
            biome = "biome_1_stein";
        }
        
        // SCALE LOGIC
        int d = difficulty;
        if (d <= 5) {
            speed = 1.0f;
        } else if (d <= 20) {
            speed = context.rng.level.range(0.5f, 1.0f);
        } else {
            speed = context.rng.level.range(0.2f, 1.0f);
        }

        pattern = "default";
        // One float picks the pattern: below 0.075 pipe_level, up to 0.15 saw_level, up to 0.20
        // right_to_left_dist, up to 0.23 rocket_chaos, and otherwise default, so about 77% of
        // levels are default.
        float patternProb = context.rng.level.nextFloat();
        
        if (patternProb < 0.075f) pattern = "pipe_level";
        else if (patternProb < 0.15f) pattern = "saw_level";
        else if (patternProb < 0.20f) pattern = "special_rockets_right_to_left_dist";
        else if (patternProb < 0.23f) pattern = "rocket_chaos";
        // else -> "default"
        
        if (map.getType() != null && map.getType().equals("special_mix_1")) {
             // special_mix_1 maps reuse the same float with new cutoffs: 12.5% pipe_level, 12.5%
             // rocket_chaos and 75% right_to_left_dist.
             if (patternProb < 0.125f) pattern = "pipe_level";
             else if (patternProb < 0.25f) pattern = "rocket_chaos";
             else {
                 pattern = "special_rockets_right_to_left_dist";
             }
        }
        
        // This seed and level pair is forced to default after the float has been drawn, so the
        // sequence of draws is unchanged.
        if (map.getSeed() == 85319389 && lev == 12) {
             pattern = "default";
        }

        // Wartości losowane zawsze, by zachować kolejność generatora
        offset = 0f;
        if (difficulty >= 30) {
            offset = context.rng.level.range(0f, 1f);
        } else {
            context.rng.level.range(0f, 1f);
        }
        // Unlike generate, the segment count is drawn with bounds 1 and 4 at every difficulty.
        segments = context.rng.level.randomInt(1, 4);
        
        shift = 0f;
        if (difficulty >= 50) {
            shift = context.rng.level.range(0f, 1f);
        } else {
            context.rng.level.range(0f, 1f);
        }
        
        // Both branches take one chance draw and one randomInt, so the number of level draws is
        // the same either way.
        if (context.rng.level.chance(0f)) {
            int minPipes = 2;
            minTolerance = context.rng.level.randomInt(minPipes, 4);
        } else {
            minTolerance = context.rng.level.randomInt(3, 4);
        }
        maxTolerance = context.rng.level.randomInt(4, 7);
        startTolerance = 5;
        endTolerance = 5;

        toleranceChangeChance = 0.01f;
        toleranceChangeChance = context.rng.level.range(0.002f, 0.01f);
        ignoreToleranceMask = context.rng.level.chance(0.25f);

        // Rockets are never allowed on map levels. Only right_to_left_dist widens tolerance here,
        // ending at 17 and 22 after the multiplier.
        allowRocket = false;
        if (pattern.equals("special_rockets_right_to_left_dist")) {
            minTolerance = 15;
            maxTolerance = 20;
            toleranceChangeChance = 0.01f * 3f;
        }

        float GAP_MULT = 1.1439999f;
        minTolerance *= GAP_MULT;
        maxTolerance *= GAP_MULT;
        startTolerance *= GAP_MULT;
        endTolerance *= GAP_MULT;

        // Fixed length instead of the level curve; right_to_left_dist levels use 12.
        length = 8.0f;
        if (pattern.equals("special_rockets_right_to_left_dist")) length *= 1.5f;

        // There is no special width for difficulty 1 here (it gets 5.1). The pieces join up: 7.9
        // just below 30, 8.0 at 30, 11.96 at 150, 18.96 at 500, 21.46 at 1000 and about 36.31 at
        // 10000.
        if (difficulty < 30) obstacleWidth = 5.0f + (difficulty * 0.1f);
        else if (difficulty < 150) obstacleWidth = 8.0f + ((difficulty - 30) * 0.11f * 0.3f);
        else if (difficulty < 500) obstacleWidth = 11.96f + ((difficulty - 150) * 0.1f * 0.2f);
        else if (difficulty < 1000) obstacleWidth = 18.96f + ((difficulty - 500) * 0.1f * 0.05f);
        else if (difficulty < 10000) obstacleWidth = 21.46f + ((difficulty - 1000) * 0.1f * 0.05f * 0.33f);
        else obstacleWidth = 36.309998f + ((difficulty - 10000) * 0.1f * 0.05f * 0.33f * 0.5f);

        // With no later speed modifiers, the dist boost does feed obstacleWidth here: the factor is
        // 12/7 ≈ 1.714, against 8/7 ≈ 1.143 for other patterns.
        float speedMultiplier = length / 7.0f;
        obstacleWidth *= speedMultiplier;

        float ratio;
        float h_start, h_end;
        // The same two-segment curve as gap mode 0 in generate, without the gauge or the cycle
        // bonus: difficulty 40 gives 75 - 5 * 0.4 = 73.
        if (difficulty <= 100) {
            ratio = difficulty / 100f; if (ratio > 1f) ratio = 1f;
            h_start = 75f;
            h_end = 70f;
        } else {
            ratio = (difficulty - 100) / 9900f; if (ratio > 1f) ratio = 1f;
            h_start = 70f;
            h_end = 45f;
        }
        targetHeight = h_start - (h_start - h_end) * ratio;

        boolean rockets = false;
        // Default map levels take rocket tolerances with a flat 25% chance, drawn only for the
        // default pattern.
        if (pattern.equals("default") && context.rng.level.chance(0.25f)) {
            minTolerance = 15;
            maxTolerance = 20;
            toleranceChangeChance = 0.01f * 3f;
            rockets = true;
        }

        if (pattern.equals("pipe_level")) {
            float m = context.rng.level.range(1f, 3f);
            minTolerance *= m;
            maxTolerance *= m;

            if (difficulty >= 100) {
                float drop = (difficulty - 100) / 200f;
                if (drop > 1f) drop = 1f;
                targetHeight *= (1.0f - (drop * 0.05f));
            }

            obstacleWidth *= 1.25f;
        }

        if (pattern.equals("saw_level")) {
            minTolerance = 15;
            maxTolerance = 20;
            toleranceChangeChance = 0.01f * 3f;
            obstacleWidth *= 1.30f;
            targetHeight *= 1.15f;
        }

        if (pattern.equals("rocket_chaos")) {
            minTolerance = 15;
            maxTolerance = 20;
            toleranceChangeChance = 0.01f * 3f;
            targetHeight *= 1.15f;
        }
        
        // Applied after the pattern multipliers, so a special_mix_1 saw level ends at 1.15 * 1.10
        // = 1.265 times the curve value.
        if (map.getType() != null && map.getType().equals("special_mix_1")) {
            if(!pattern.equals("special_rockets_right_to_left_dist")) {
                 targetHeight *= 1.10f; // +10% Height -> Easier
            }
        }

        // There is no level-one clearance bonus here, so the two bounds are always 50 apart.
        upperBound = 210f + (targetHeight * 2f); 
        clearance = 160f + (targetHeight * 2f); 
        
        // right_to_left_dist has no entry here, so its pool, initialTypes and rows stay empty.
        pipeTypes.clear();
        
        if (pattern.equals("pipe_level")) {
            pipeTypes.add("pipe_static");
        } else if (pattern.equals("default")) {
            // Difficulties 1 to 3 narrow the pool to one name; unlike generate, the sampling below
            // still runs and picks that name.
            if (difficulty == 1) {
                pipeTypes.add("pipe_static");
            } else if (difficulty == 2) {
                pipeTypes.add("saw_up_down"); 
            } else if (difficulty == 3) {
                pipeTypes.add("pipe_static"); 
            } else {
                pipeTypes.add("pipe_static");
                if (context.rng.level.chance(1.00f)) pipeTypes.add("saw_up_down");
                if (context.rng.level.chance(1.00f)) pipeTypes.add("saw_left_right");
                if (context.rng.level.chance(1.00f)) pipeTypes.add("pipe_normal");

                if (context.rng.level.chance(0.60f)) pipeTypes.add("rocket_from_right");
                if (difficulty > 30) {
                    if (context.rng.level.chance(0.60f)) pipeTypes.add("rocket_from_right_acc");
                }
                if (context.rng.level.chance(0.40f)) pipeTypes.add("rocket_from_up");
                if (context.rng.level.chance(0.40f)) pipeTypes.add("rocket_from_down");
            }
        } else if (pattern.equals("rocket_chaos")) {
            pipeTypes.add("rocket_from_right");
            pipeTypes.add("rocket_from_up");
            pipeTypes.add("rocket_from_down");
            obstacleWidth *= 1.50f;
        } else if (pattern.equals("saw_level")) {
            pipeTypes.add("saw_up_down");
            pipeTypes.add("saw_left_right");
        }
        
        // ROW COUNT LOGIC FROM MAP
        if (difficulty < 50) {
             layers = context.rng.level.randomInt(1, 5);
        } else {
            if (context.rng.level.nextBoolean()) {
                layers = context.rng.level.randomInt(1, 5);
            } else {
                int m = (int)(difficulty / 40f) + 5;
                if (m > 10) m = 10;
                layers = context.rng.level.randomInt(1, m);
            }
            if (context.rng.level.chance(0.1f)) layers = 10;
        }
        // rocket_chaos replaces layers after the other layer draws have been taken.
        if (pattern.equals("rocket_chaos")) layers = context.rng.level.randomInt(5, 10);
        
        for (Array<String> r : rows) r.clear();
        for (int i = 0; i < layers; i++) {
             if (rows.size < layers) rows.add(new Array<String>());
        }
        
        initialTypes.clear();
        
        // The count applies at every difficulty; with a one-name pool it clips to 1.
        int nioCount = 0;
        if (difficulty < 20) nioCount = 2;
        else if (difficulty < 100) nioCount = context.rng.level.randomInt(2, 3);
        else nioCount = context.rng.level.randomInt(2, 4);
        nioCount = Math.min(nioCount, pipeTypes.size);
        
        for(int i=0; i<nioCount; i++) {
             int idx = context.rng.level.randomInt(0, pipeTypes.size - 1);
             String t = pipeTypes.removeIndex(idx);
             initialTypes.add(t);
        }
        

        for (int i = 0; i < layers; i++) {
            rowTypes.clear();
            rowTypes.addAll(initialTypes);
            
            int mc = 2;
            // As in generate, the count is drawn before the saw override and the clip.
            if (difficulty < 20) mc = context.rng.level.randomInt(1, 2);
            else mc = context.rng.level.randomInt(1, 3);
            
            if (pattern.equals("saw_level")) mc = 2;
            mc = Math.min(mc, rowTypes.size);
            for (int j = 0; j < mc; j++) {
                int idx = context.rng.level.randomInt(0, rowTypes.size - 1);
                String t = rowTypes.removeIndex(idx);
                rows.get(i).add(t);
            }
        }
        
        // Jeśli rzędy zawierają tylko dozwolone ruchome przeszkody, dodaj do każdego pipe_static
        if (pattern.equals("default")) {
             // Same rule as in generate. With rockets, every row must be empty or hold only rocket
             // types or saw_left_right. Without rockets, every row must be empty or hold
             // saw_left_right alone, before pipe_static is added to all rows.
             if (rockets) {
                 boolean fix = true;
                 for (int i = 0; i < layers; i++) {
                     Array<String> r = rows.get(i);
                     for (String elem : r) {
                         if (!elem.startsWith("rocket") && !elem.equals("saw_left_right")) { fix = false; break; }
                     }
                 }
                 if (fix) {
                     for (int i = 0; i < layers; i++) rows.get(i).add("pipe_static");
                 }
             } else {
                 boolean fix = true;
                 for (int i = 0; i < layers; i++) {
                     Array<String> r = rows.get(i);
                     for (String elem : r) {
                         if (!elem.equals("saw_left_right")) { fix = false; break; }
                     }
                 }
                 if (fix) {
                     for (int i = 0; i < layers; i++) rows.get(i).add("pipe_static");
                 }
             }
        }
    }
}

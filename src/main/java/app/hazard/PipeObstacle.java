/*
 * Places a two-part vertical obstacle in one column of the level's solid grid and keeps an open
 * gap in it that the generated path can pass through. generate checks that the column is free and
 * scans up and down from the candidate row to find the bounding solid cells, marking ends where
 * none exist. It converts those rows to world coordinates, then searches for a gap position with
 * tryPlaceGap (moving gap) or tryPlaceOffsetGap (fixed gap), and on success builds pooled pieces
 * with buildSegments. During play, resetPhase and advance move gapOffset, interpolateGap blends it
 * for rendering, draw clips pieces to bottomY..topY, and collidesWith tests a circle against both
 * solid parts. attempts and maxAttempts are static, so every instance shares them and each
 * generate call resets them.
 */
package app.hazard;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Rectangle;

import app.game.GameScreen;
import app.game.LevelConfig;
import app.level.LevelGenerator;
import app.level.ObstaclePlanner;
import app.level.PathGenerator;
import app.ui.MathUtils;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A vertical column obstacle placed on a column of the solid grid.
 *
 * <p>A lower and an upper stack of pieces leave a gap between them. The gap
 * either stays in place or moves up and down over a cycle. The pieces are taken
 * from the pools of a shared {@link PipeManager}.
 */
public class PipeObstacle {

    /**
     * Shared by every instance: generate sets it to 0, and each try in tryPlaceGap or
     * tryPlaceOffsetGap adds one, which bounds their recursion.
     */
    private static int attempts;
    /**
     * Try budget chosen by generate for the current mode: 15 for a moving gap, 5 for a fixed gap,
     * 30 on the pipe_level pattern.
     */
    private static int maxAttempts;
    private GameScreen game;
    public LevelGenerator level;

    private PipeManager pieces;
    /**
     * Position in the movement cycle, kept in [0, cycleLength) by advance; it is only used when
     * the obstacle is not stationary.
     */
    private float phase;
    /**
     * Start phase for the next placement try: generate draws it in [0, cycleLength), and
     * tryPlaceGap steps it forward by cycleLength / maxAttempts and wraps it.
     */
    private float cursor;
    public float centerX;
    /**
     * Lower edge, in world units, of the solid cell that bounds the column from above.
     */
    public float topY;
    /**
     * Upper edge, in world units, of the solid cell that bounds the column from below.
     */
    public float bottomY;
    /**
     * Minimum clearance kept between the gap and each end of the column; generate sets it per mode
     * to 50, 75 or 30.
     */
    private float margin;
    /**
     * Offset of the gap centre from the midpoint of bottomY..topY, where positive moves the gap
     * up; collidesWith and placement read this value directly.
     */
    public float gapOffset;
    public float prevGapOffset;
    public float renderGapOffset;
    public float gapHeight;
    /**
     * Either 5 or 2.5, set in generate; buildSegments and assignSprite also compare it against 5
     * to pick plant sprites.
     */
    public float cycleLength;
    public boolean stationary;
    private TextureAtlas.AtlasRegion capSprite;
    /**
     * Visual width, replaced per style by buildSegments; hitWidth stays at the 58 set in generate,
     * so drawn and hit widths can differ.
     */
    private float drawWidth;
    private float hitWidth;
    /**
     * Horizontal flip for the upper cap; flipCap does the same for the lower cap.
     */
    private boolean flipStrip;
    private boolean flipCap;
    /**
     * Number of path points tested during the last generate call, counted across every retry.
     */
    public int collisionChecks;
    private Array<PipeManager.Segment> segments = new Array<>(8);

    /**
     * Undoes the cell marks made in generate: each recorded Vector3 holds a grid column in x and a
     * row in y, that cell goes back to 0, and the vector returns to rectPool. It must run before
     * decorations is cleared, or the marks stay set.
     */
    private void releaseCells() {
        for (Vector3 r : pieces.decorations) {
            level.rectPool.free(r);
            level.solidGrid.set((int) r.x, (int) r.y, 0);
        }
        pieces.decorations.clear();
    }

    /**
     * Rebuilds the drawn pieces for the current gap. It builds the lower end piece and stacks
     * middle pieces downward until they cover freeSpace, then builds the upper end piece and
     * stacks upward by the same amount. Every choice draws from rng.secondary, so adding or
     * removing a draw changes every later decoration roll.
     */
    private void buildSegments(boolean useSecondSet) {
        String style = "";
        TextureAtlas.AtlasRegion solidSprites = null;
        TextureAtlas.AtlasRegion gappedSprites = null;
        float topPipeH = -1.0F;
        float gapPad = 0.0F;
        // These four draws always come first, in this order, and they happen whatever the style
        // is.
        boolean flipUpper = this.game.rng.secondary.nextBoolean();
        boolean flipLower = this.game.rng.secondary.nextBoolean();
        this.flipStrip = this.game.rng.secondary.nextBoolean();
        this.flipCap = this.game.rng.secondary.nextBoolean();
        LevelConfig theme = this.game.levelConfig;
        // Chance used below to pick the variant sprite over the plain one.
        float randFraction = theme.heightFactor;
        // A stationary column picks its style from levelIndex % 3. A moving one uses stone only
        // when that value is 0, and otherwise picks by biome.
        if (this.stationary) {
            if (this.level.levelIndex % 3 == 0) {
                this.drawWidth = 70.0F;
                style = "stone";
                // topPipeH is the end piece height in source units; it is scaled by drawWidth /
                // 600 when the pieces are built.
                topPipeH = 227.0F;
                gapPad = 6.0F;
                if (useSecondSet) {
                    this.capSprite = this.game.spriteLibrary.stoneCapAlt;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.stoneEndAltVariant : this.game.spriteLibrary.stoneEndAlt;
                    if (this.game.rng.secondary.chance(randFraction)) {
                        solidSprites = this.game.spriteLibrary.stoneEndAltVariant;
                        // The stone variant upper end is shorter, so its source height drops from
                        // 227 to 214.
                        topPipeH = 214.0F;
                    } else {
                        solidSprites = this.game.spriteLibrary.stoneEndAlt;
                    }
                } else {
                    this.capSprite = this.game.spriteLibrary.stoneCap;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.stoneEndVariant : this.game.spriteLibrary.stoneEnd;
                    if (this.game.rng.secondary.chance(randFraction)) {
                        solidSprites = this.game.spriteLibrary.stoneEndVariant;
                        topPipeH = 214.0F;
                    } else {
                        solidSprites = this.game.spriteLibrary.stoneEnd;
                    }
                }
            } else if (this.level.levelIndex % 3 == 1) {
                this.drawWidth = 72.0F;
                style = "tree";
                topPipeH = 214.0F;
                gapPad = 8.0F;
                if (useSecondSet) {
                    this.capSprite = this.game.spriteLibrary.treeCapAlt;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.treeEndAltVariant : this.game.spriteLibrary.treeEndAlt;
                    solidSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.treeEndAltVariant : this.game.spriteLibrary.treeEndAlt;
                } else {
                    this.capSprite = this.game.spriteLibrary.treeCap;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.treeEndVariant : this.game.spriteLibrary.treeEnd;
                    solidSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.treeEndVariant : this.game.spriteLibrary.treeEnd;
                }
            } else if (this.level.levelIndex % 3 == 2) {
                this.drawWidth = 80.0F;
                style = "geruest";
                topPipeH = 214.0F;
                gapPad = 11.0F;
                if (useSecondSet) {
                    this.capSprite = this.game.spriteLibrary.geruestCapAlt;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.geruestEndAltVariant : this.game.spriteLibrary.geruestEndAlt;
                    solidSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.geruestEndAltVariant : this.game.spriteLibrary.geruestEndAlt;
                } else {
                    this.capSprite = this.game.spriteLibrary.geruestCap;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.geruestEndVariant : this.game.spriteLibrary.geruestEnd;
                    solidSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.geruestEndVariant : this.game.spriteLibrary.geruestEnd;
                }
            }
        } else {
            if (this.level.levelIndex % 3 == 0) {
                this.drawWidth = 70.0F;
                style = "stone";
                topPipeH = 227.0F;
                gapPad = 6.0F;
                if (useSecondSet) {
                    this.capSprite = this.game.spriteLibrary.stoneCapAlt;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.stoneEndAltVariant : this.game.spriteLibrary.stoneEndAlt;
                    if (this.game.rng.secondary.chance(randFraction)) {
                        solidSprites = this.game.spriteLibrary.stoneEndAltVariant;
                        topPipeH = 214.0F;
                    } else {
                        solidSprites = this.game.spriteLibrary.stoneEndAlt;
                    }
                } else {
                    this.capSprite = this.game.spriteLibrary.stoneCap;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.stoneEndVariant : this.game.spriteLibrary.stoneEnd;
                    if (this.game.rng.secondary.chance(randFraction)) {
                        solidSprites = this.game.spriteLibrary.stoneEndVariant;
                        topPipeH = 214.0F;
                    } else {
                        solidSprites = this.game.spriteLibrary.stoneEnd;
                    }
                }
            } else if (theme.biome.equals("biome_1")) {
                this.drawWidth = 75.0F;
                style = "moving_plant";
                topPipeH = 564.0F;
                gapPad = 10.0F;
                if (useSecondSet) {
                    this.capSprite = this.game.spriteLibrary.plantCapAlt;
                    // The slow cycle (5) picks plant ends with coin flips; the fast cycle uses
                    // fixed sprites and makes no draw here, so the later draws shift between the
                    // two cases.
                    if (this.cycleLength == 5.0F) {
                        gappedSprites = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantEndAlt : this.game.spriteLibrary.plantEndAltVariant;
                        solidSprites = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantEndAlt : this.game.spriteLibrary.plantEndAltVariant;
                    } else {
                        gappedSprites = this.game.spriteLibrary.plantEndFastAlt;
                        solidSprites = this.game.spriteLibrary.plantEndFastAlt;
                    }
                } else {
                    this.capSprite = this.game.spriteLibrary.plantCap;
                    if (this.cycleLength == 5.0F) {
                        gappedSprites = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantEnd : this.game.spriteLibrary.plantEndVariant;
                        solidSprites = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantEnd : this.game.spriteLibrary.plantEndVariant;
                    } else {
                        gappedSprites = this.game.spriteLibrary.plantEndFast;
                        solidSprites = this.game.spriteLibrary.plantEndFast;
                    }
                }
            } else {
                this.drawWidth = 90.0F;
                style = "moving_stone_spikes";
                topPipeH = 227.0F;
                gapPad = 12.0F;
                if (useSecondSet) {
                    this.capSprite = this.game.spriteLibrary.spikesCapAlt;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.spikesEndAlt : this.game.spriteLibrary.spikesEndAlt;
                    solidSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.spikesEndAlt : this.game.spriteLibrary.spikesEndAlt;
                } else {
                    this.capSprite = this.game.spriteLibrary.spikesCap;
                    gappedSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.spikesEnd : this.game.spriteLibrary.spikesEnd;
                    solidSprites = this.game.rng.secondary.chance(randFraction) ? this.game.spriteLibrary.spikesEnd : this.game.spriteLibrary.spikesEnd;
                }
            }
        }
        // Pieces from an earlier build go back to the shared pool first, so that a rebuild does
        // not keep stale pieces.
        for (PipeManager.Segment s : this.segments) {
            this.pieces.segmentPool.free(s);
        }
        this.segments.clear();
        // Height that each stack must cover. For example, topY 800, bottomY 100, gap 200 and
        // margin 50 give 450.
        float freeSpace = this.topY - this.bottomY - this.gapHeight - this.margin;
        float usedSpace = 0.0F;
        float y = 0.0F;
        PipeManager.Segment bottomCap = this.pieces.segmentPool.obtain();
        bottomCap.type = PipeManager.SegmentType.END_LOWER_PIPE;
        bottomCap.flipX = flipLower;
        bottomCap.flipY = false;
        bottomCap.sprite = gappedSprites;
        bottomCap.width = this.drawWidth;
        float capScale = this.drawWidth / 600.0F;
        bottomCap.height = capScale * topPipeH;
        usedSpace += bottomCap.height;
        // offsetY is the piece's lower edge relative to the gap centre. The lower end reaches
        // gapPad into the gap. For example, gap 200, pad 6 and height ≈ 26.5 give -120.5.
        y = -(this.gapHeight / 2.0F) + gapPad - bottomCap.height;
        bottomCap.offsetY = y;
        this.segments.add(bottomCap);
        // stack middle pieces below the lower end until the free space is filled, then do the same above the gap
        while (true) {
            PipeManager.Segment mid = this.pieces.segmentPool.obtain();
            mid.type = PipeManager.SegmentType.MIDDLE;
            mid.flipX = flipLower;
            mid.flipY = false;
            assignSprite(style, useSecondSet, randFraction, mid);
            mid.width = this.drawWidth;
            // A middle piece is 1080/600 = 1.8 times as tall as it is wide. At width 70 that is
            // 126, and the 0.9..1.0 scale below gives 113.4 to 126.
            mid.height = mid.width / 600.0F * 1080.0F;
            float scale = this.game.rng.secondary.range(0.9F, 1.0F);
            mid.height *= scale;
            y -= mid.height;
            mid.offsetY = y;
            usedSpace += mid.height;
            this.segments.add(mid);
            // Each stack stops after the first piece that reaches the target, so it can overshoot.
            // draw clips to bottomY..topY. From here on, freeSpace counts the upper stack's
            // height starting from 0.
            if (usedSpace >= freeSpace) {
                // Same target as the first freeSpace; it is needed because freeSpace is now reused
                // as the upper stack's running total.
                float gapSpace = this.topY - this.bottomY - this.gapHeight - this.margin;
                freeSpace = 0.0F;
                y = 0.0F;
                y += this.gapHeight / 2.0F - gapPad;
                PipeManager.Segment topCap = this.pieces.segmentPool.obtain();
                topCap.type = PipeManager.SegmentType.END_UPPER_PIPE;
                topCap.flipX = flipUpper;
                // flipY is set for the upper end piece only, which is drawn upside down.
                topCap.flipY = true;
                topCap.sprite = solidSprites;
                topCap.width = this.drawWidth;
                topCap.height = topPipeH * (topCap.width / 600.0F);
                // The upper stack counts its end piece toward the target, as the lower stack
                // counted bottomCap.
                freeSpace += topCap.height;
                topCap.offsetY = y;
                y += topCap.height;
                this.segments.add(topCap);
                while (true) {
                    PipeManager.Segment mid2 = this.pieces.segmentPool.obtain();
                    mid2.type = PipeManager.SegmentType.MIDDLE;
                    mid2.flipX = flipUpper;
                    mid2.flipY = false;
                    assignSprite(style, useSecondSet, randFraction, mid2);
                    mid2.width = this.drawWidth;
                    mid2.height = mid2.width / 600.0F * 1080.0F;
                    float scale2 = this.game.rng.secondary.range(0.9F, 1.0F);
                    mid2.height *= scale2;
                    mid2.offsetY = y;
                    y += mid2.height;
                    freeSpace += mid2.height;
                    this.segments.add(mid2);
                    // This is the only way out of both loops, and it comes once the upper stack
                    // reaches the target.
                    if (freeSpace >= gapSpace) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets a middle piece's sprite from the style. The flip argument picks the Alt set (callers
     * pass useSecondSet), and any style not listed leaves m.sprite unchanged.
     */
    private void assignSprite(String style, boolean flip, float fraction, PipeManager.Segment m) {
        switch (style) {
        case "stone":
            if (flip) {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.stoneMiddleAltVariant : this.game.spriteLibrary.stoneMiddleAlt;
            } else {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.stoneMiddleVariant : this.game.spriteLibrary.stoneMiddle;
            }
            break;
        case "tree":
            if (flip) {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.treeMiddleAltVariant : this.game.spriteLibrary.treeMiddleAlt;
            } else {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.treeMiddleVariant : this.game.spriteLibrary.treeMiddle;
            }
            break;
        case "moving_plant":
            if (flip) {
                // Plant middles also depend on the cycle: the slow cycle pairs with the plain
                // variant, while the fast one pairs with the Fast variant.
                if (this.cycleLength == 5.0F) {
                    m.sprite = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantMiddleAltVariant : this.game.spriteLibrary.plantMiddleAlt;
                } else {
                    m.sprite = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantMiddleFastAltVariant : this.game.spriteLibrary.plantMiddleAlt;
                }
            } else if (this.cycleLength == 5.0F) {
                m.sprite = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantMiddleVariant : this.game.spriteLibrary.plantMiddle;
            } else {
                m.sprite = this.game.rng.secondary.nextBoolean() ? this.game.spriteLibrary.plantMiddleFastVariant : this.game.spriteLibrary.plantMiddle;
            }
            break;
        case "geruest":
            if (flip) {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.geruestMiddleAltVariant : this.game.spriteLibrary.geruestMiddleAlt;
            } else {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.geruestMiddleVariant : this.game.spriteLibrary.geruestMiddle;
            }
            break;
        case "moving_stone_spikes":
            if (flip) {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.spikesMiddleAlt : this.game.spriteLibrary.spikesMiddleAlt;
            } else {
                m.sprite = this.game.rng.secondary.chance(fraction) ? this.game.spriteLibrary.spikesMiddle : this.game.spriteLibrary.spikesMiddle;
            }
            break;
        }
    }

    /**
     * Tests one start phase for a moving gap. It steps cursor by one slice of the cycle (for
     * example 5 / 15 ≈ 0.333) and rewinds phase to it. It then walks the path points, advancing
     * the gap 0.01 before each one, so point i is checked against the gap at phase cursor + 0.01 *
     * (i + 1).
     */
    private boolean tryPlaceGap() {
        this.cursor += this.cycleLength / maxAttempts;
        if (this.cursor >= this.cycleLength) {
            this.cursor -= this.cycleLength;
        }
        resetPhase(0);
        int hits = 0;
        for (PathGenerator.PathPoint c : this.level.geoPoints) {
            this.collisionChecks++;
            advance(0.01F);
            if (this.game.player.collidesWith(c, this, this.game.levelConfig.targetHeight)) {
                hits++;
                break;
            }
        }
        attempts++;
        // The budget counts tries across the whole recursion, because attempts is static. Once the
        // budget is spent, the next hit ends the search with a failure.
        if (attempts >= maxAttempts && hits > 0) {
            return false;
        }
        if (hits > 0) {
            return tryPlaceGap();
        }
        // On success the gap is rewound to its start phase, ready for play.
        resetPhase(0);
        return true;
    }

    /**
     * Searches for a fixed gap. The first try keeps the given gapHeight, and each retry widens it
     * by 10 until the column can no longer hold the gap plus two margins.
     */
    private boolean tryPlaceOffsetGap() {
        if (attempts > 0) {
            this.gapHeight += 10.0F;
        }
        if (this.topY - this.bottomY - this.gapHeight < this.margin * 2.0F) {
            return false;
        }
        // Despite the names, desiredTop is the space below the gap and desiredBottom is the space
        // above it, both measured before any shift.
        float desiredTop = (this.topY - this.bottomY) / 2.0F - this.gapHeight / 2.0F + this.gapOffset;
        float desiredBottom = this.topY - (this.bottomY + desiredTop + this.gapHeight);
        // The two spaces add up to at least twice the margin (checked above), so at most one of
        // them can fall short, and pushing it up to margin leaves the other at or above margin.
        // For example, with height 700, gap 200, offset 250 and margin 75, the space below is 500
        // and the space above is 0, so the offset drops to 175.
        if (desiredTop < this.margin) {
            this.gapOffset += this.margin - desiredTop;
        }
        if (desiredBottom < this.margin) {
            this.gapOffset -= this.margin - desiredBottom;
        }
        int hits = 0;
        // This fixed gap is tested only at its current gapOffset; unlike tryPlaceGap, nothing
        // advances between points.
        for (PathGenerator.PathPoint c : this.level.geoPoints) {
            this.collisionChecks++;
            if (this.game.player.collidesWith(c, this, this.game.levelConfig.targetHeight)) {
                hits++;
                break;
            }
        }
        attempts++;
        if (attempts >= maxAttempts && hits > 0) {
            return false;
        }
        if (hits > 0) {
            return tryPlaceOffsetGap();
        }
        return true;
    }

    /**
     * Adds one to each roofGrid cell in the column between the bounding solid cells, so
     * overlapping obstacles accumulate counts. The half-cell shifts (24.545454 is half of
     * 49.090908) move the row range inward. For example, gapBot 2 and gapTop 15 mark rows 3 to 14.
     */
    public void markGridCells() {
        int gx = (int) (this.centerX / 49.090908F);
        float playerHeight = this.topY;
        int topY = (int) ((playerHeight - 24.545454F) / 49.090908F);
        playerHeight = this.bottomY;
        int botY = (int) ((playerHeight + 24.545454F) / 49.090908F);
        // All three indices are clamped into roofGrid, so a column at the edge never indexes
        // outside it.
        gx = Math.min(Math.max(gx, 0), this.level.roofGrid.getWidth() - 1);
        topY = Math.min(Math.max(topY, 0), this.level.roofGrid.getHeight() - 1);
        botY = Math.min(Math.max(botY, 0), this.level.roofGrid.getHeight() - 1);
        for (int j = botY; j <= topY; j++) {
            this.level.roofGrid.set(gx, j, this.level.roofGrid.get(gx, j) + 1);
        }
    }

    /**
     * Builds the lower solid part (from bottomY up to the gap) and the upper part (from the gap up
     * to topY) in the shared level.hitBox, and tests each against the circle. inflate grows each
     * box by inflate / 2 on both sides and by inflate at both ends. The test uses gapOffset and
     * hitWidth without scrollX, so the circle must be in unscrolled level coordinates.
     */
    public boolean collidesWith(Circle b, float inflate) {
        float expand = inflate * 0.5F;
        float worldBottom = this.bottomY;
        float worldTop = this.topY;
        // Height of the lower part. For example, topY 736, bottomY 147, gap 200 and offset 0 give
        // about 194.6.
        float bottomH = (worldTop - worldBottom) / 2.0F - this.gapHeight / 2.0F + this.gapOffset;
        this.level.hitBox.set(this.centerX - this.hitWidth / 2.0F - expand, worldBottom - inflate, this.hitWidth + expand * 2.0F, bottomH + inflate * 2.0F);
        if (Intersector.overlaps(b, this.level.hitBox))
            return true;
        float gapTop = worldBottom + bottomH + this.gapHeight;
        float topH = worldTop - gapTop;
        this.level.hitBox.set(this.centerX - this.hitWidth / 2.0F - expand, gapTop - inflate, this.hitWidth + expand * 2.0F, topH + inflate * 2.0F);
        if (Intersector.overlaps(b, this.level.hitBox))
            return true;
        return false;
    }

    public boolean generate(GameScreen game, PipeManager p, ObstaclePlanner.Candidate sp, LevelGenerator ctx, boolean stationary, float gapH, boolean top) {
        this.collisionChecks = 0;
        this.game = game;
        this.level = ctx;
        this.pieces = p;
        // A column already holding an obstacle or trail is rejected before any cell is marked, so
        // nothing needs undoing here.
        if (ctx.sceneCells.contains(sp.column)) {
            return false;
        }
        if (ctx.trailCells.contains(sp.column)) {
            return false;
        }
        attempts = 0;
        this.phase = 0.0F;
        this.cycleLength = 5.0F;
        // The cycle and start phase come from rng.level, while buildSegments draws only from
        // rng.secondary.
        if (game.rng.level.chance(game.levelConfig.shift)) {
            this.cycleLength = 2.5F;
        }
        this.gapHeight = gapH;
        this.stationary = stationary;
        this.cursor = game.rng.level.range(0.0F, this.cycleLength);
        this.drawWidth = 58.0F;
        this.hitWidth = 58.0F;
        int gx = sp.column;
        int gapTop = sp.row;
        int gapBot = gapTop;
        int y;
        // Scans upward from the row above the candidate; gapTop ends on the first solid row, or on
        // the top row if none is found. y reaches the grid height only when the scan found
        // nothing.
        for (y = gapTop + 1; y != ctx.solidGrid.getHeight(); y++) {
            if (ctx.solidGrid.get(gx, y) > 0) {
                gapTop = y;
                break;
            }
            gapTop = y;
        }
        // no solid cell above: close the column at the top row and at row 0
        if (y == ctx.solidGrid.getHeight()) {
            // Rows flagged in geoGrid must stay open, so the column is abandoned instead of being
            // closed there.
            if (ctx.geoGrid.get(gx, gapTop) || ctx.geoGrid.get(gx, 0)) {
                releaseCells();
                return false;
            }
            // Every cell set here is recorded in decorations, so releaseCells can clear it again
            // if placement fails.
            ctx.solidGrid.set(gx, gapTop, 1);
            Vector3 dr = ctx.rectPool.obtain();
            dr.x = gx;
            dr.y = gapTop;
            this.pieces.decorations.add(dr);
            if (ctx.solidGrid.get(gx, 0) == 0) {
                ctx.solidGrid.set(gx, 0, 1);
                dr = ctx.rectPool.obtain();
                dr.x = gx;
                dr.y = 0.0F;
                this.pieces.decorations.add(dr);
            }
        }
        // Scans downward in the same way; gapBot ends on the first solid row, or on row 0. If the
        // upward branch already closed row 0, this scan stops there.
        for (y = gapBot - 1; y != -1; y--) {
            if (ctx.solidGrid.get(gx, y) > 0) {
                gapBot = y;
                break;
            }
            gapBot = y;
        }
        // no solid cell below: close the column at row 0 and at the top row
        if (y == -1) {
            if (ctx.geoGrid.get(gx, gapBot) || ctx.geoGrid.get(gx, ctx.solidGrid.getHeight() - 1)) {
                releaseCells();
                return false;
            }
            ctx.solidGrid.set(gx, gapBot, 1);
            Vector3 dr = ctx.rectPool.obtain();
            dr.x = gx;
            dr.y = gapBot;
            this.pieces.decorations.add(dr);
            if (ctx.solidGrid.get(gx, ctx.solidGrid.getHeight() - 1) == 0) {
                ctx.solidGrid.set(gx, ctx.solidGrid.getHeight() - 1, 1);
                dr = ctx.rectPool.obtain();
                dr.x = gx;
                dr.y = (ctx.solidGrid.getHeight() - 1);
                this.pieces.decorations.add(dr);
            }
        }
        // Grid to world: the centre of column gx, the lower edge of row gapTop and the upper edge
        // of row gapBot. For example, gapTop 15 and gapBot 2 give topY ≈ 736.4 and bottomY ≈
        // 147.3.
        this.centerX = (gx + 0.5F) * 49.090908F;
        this.topY = gapTop * 49.090908F;
        this.bottomY = (gapBot + 1) * 49.090908F;
        boolean placed = false;
        if (!stationary) {
            this.margin = 50.0F;
            maxAttempts = 15;
            // A moving gap also needs 200 of travel beyond the gap and the two margins. For
            // example, an open height of 589.1 with gap 200 leaves 389.1, which is at least 300,
            // so it passes.
            if (this.topY - this.bottomY - this.gapHeight < this.margin * 2.0F + 200.0F) {
                releaseCells();
                return false;
            }
            placed = tryPlaceGap();
        } else if (!game.levelConfig.pattern.equals("pipe_level")) {
            this.margin = 75.0F;
            maxAttempts = 5;
            float middle = this.bottomY + (this.topY - this.bottomY) / 2.0F;
            this.gapOffset = sp.yPos - middle;
            placed = tryPlaceOffsetGap();
        } else {
            // On the pipe_level pattern only odd columns take an obstacle.
            if (sp.column % 2 == 0) {
                releaseCells();
                return false;
            }
            this.margin = 30.0F;
            maxAttempts = 30;
            float middle = this.bottomY + (this.topY - this.bottomY) / 2.0F;
            this.gapOffset = sp.yPos - middle;
            placed = tryPlaceOffsetGap();
        }
        // On failure the marked solid cells are cleared. On success they stay set, and only the
        // pooled Vector3 records are returned.
        if (!placed) {
            releaseCells();
        } else {
            for (Vector3 r : this.pieces.decorations) {
                this.level.rectPool.free(r);
            }
            this.pieces.decorations.clear();
        }
        if (placed) {
            // Recording the column makes any later generate call on it return false.
            this.level.sceneCells.add(sp.column);
            buildSegments(top);
        }
        return placed;
    }

    /**
     * Linear blend: alpha 1 gives gapOffset and alpha 0 gives prevGapOffset. For example, prev 10,
     * current 30 and alpha 0.25 give 15.
     */
    public void interpolateGap(float alpha) {
        this.renderGapOffset = this.gapOffset * alpha + this.prevGapOffset * (1.0F - alpha);
    }

    public void draw(Rectangle view) {
        // Culled horizontally against view.x and the camera viewport width, with drawWidth as
        // slack on each side.
        if (this.centerX + this.drawWidth + this.level.scrollX < view.x)
            return;
        if (this.centerX - this.drawWidth + this.level.scrollX > view.x + this.game.worldCamera.viewportWidth)
            return;
        // A stationary gap never updates renderGapOffset, so gapOffset is used directly.
        float drawOffset = this.stationary ? this.gapOffset : this.renderGapOffset;
        float gapCenter = this.bottomY + (this.topY - this.bottomY) / 2.0F + drawOffset;
        for (PipeManager.Segment s : this.segments) {
            // Each piece's offsetY from buildSegments is relative to the gap centre, so a moving
            // gap carries every piece with it.
            float sy = gapCenter + s.offsetY;
            if (sy + s.height < this.bottomY)
                continue;
            if (sy > this.topY)
                continue;
            // A piece crossing bottomY is drawn from bottomY with only its visible height, and the
            // texture starts at 1 - clipH / height. For example, sy 100, height 126 and bottomY
            // 147.3 give clipH ≈ 78.7 and a texture start of ≈ 0.375.
            if (sy < this.bottomY) {
                float clipH = s.height - (this.bottomY - sy);
                this.game.ghoulRenderer.drawClipped(s.sprite, this.centerX - s.width / 2.0F + this.level.scrollX, this.bottomY, s.width, clipH, 1.0F - clipH / s.height, 1.0F, s.flipX, s.flipY, view);
                continue;
            }
            if (sy + s.height > this.topY) {
                float clipH = this.topY - sy;
                this.game.ghoulRenderer.drawClipped(s.sprite, this.centerX - s.width / 2.0F + this.level.scrollX, sy, s.width, clipH, 0.0F, clipH / s.height, s.flipX, s.flipY, view);
                continue;
            }
            this.game.ghoulRenderer.drawFlippedRect(s.sprite, this.centerX - s.width / 2.0F + this.level.scrollX, sy, s.width, s.height, s.flipX, s.flipY, view);
        }
        // Caps are 1.2 times the draw width, with height kept at the sprite's original aspect, and
        // centred on bottomY and topY; the upper cap is flipped vertically.
        float capAspect = (float) this.capSprite.originalWidth / this.capSprite.originalHeight;
        float capTargetW = this.drawWidth * 1.2F;
        float capTargetH = capTargetW / capAspect;
        this.game.ghoulRenderer.drawFlippedRect(this.capSprite, this.centerX - capTargetW / 2.0F + this.level.scrollX, this.bottomY - capTargetH / 2.0F, capTargetW, capTargetH, this.flipCap, false, view);
        this.game.ghoulRenderer.drawFlippedRect(this.capSprite, this.centerX - capTargetW / 2.0F + this.level.scrollX, this.topY - capTargetH / 2.0F, capTargetW, capTargetH, this.flipStrip, true, view);
    }

    /**
     * The phase for frame f equals the phase tryPlaceGap tested at path point f - 1, because both
     * step 0.01 from cursor. advance(0) then recomputes gapOffset without moving the phase.
     */
    public void resetPhase(int frame) {
        if (this.stationary)
            return;
        this.phase = this.cursor + frame * 0.01F;
        advance(0.0F);
    }

    public void advance(float dt) {
        if (this.stationary)
            return;
        this.phase += dt;
        // The phase is wrapped into the cycle before the triangle is evaluated, so any dt stays
        // within range.
        this.phase = MathUtils.floatMod(this.phase, this.cycleLength);
        // The gap centre travels between -totalRange / 2 and +totalRange / 2. For example, an open
        // height of 589.1, gap 200 and margin 50 give ±144.55.
        float totalRange = this.topY - this.bottomY - this.gapHeight - this.margin * 2.0F;
        float minOffset = -totalRange / 2.0F;
        float maxOffset = totalRange / 2.0F;
        // the gap moves from one end to the other in the first half of the cycle and back in the second
        if (this.phase < this.cycleLength / 2.0F) {
            // At phase 0 the offset is minOffset; at a quarter cycle (1.25 of 5) it is halfway, so
            // 0 in the example above.
            this.gapOffset = minOffset + (maxOffset - minOffset) * (this.phase / (this.cycleLength / 2.0F));
        } else {
            this.gapOffset = maxOffset - (maxOffset - minOffset) * ((this.phase - this.cycleLength / 2.0F) / (this.cycleLength / 2.0F));
        }
    }

    /**
     * Adds to stats.proximityPoints by horizontal distance to the player, or to the replay in REPLAY.
     * The award is 10 under 200, 5 under 500 and 1 under 1000, the same on either side. A distance
     * of exactly 0 counts as ahead.
     */
    public void awardProximityScore() {
        GameScreen gameScreen = this.game;
        // Converted to the same scrolled space as the goose's renderX before comparing.
        float ourX = this.centerX + this.level.scrollX;
        float otherX;
        if (gameScreen.gameState == GameScreen.GameState.REPLAY) {
            otherX = gameScreen.replayGoose.renderX;
        } else {
            otherX = gameScreen.playerGoose.renderX;
        }
        // Positive means the obstacle is ahead of the goose. For example, diff -300 adds 5, while
        // diff 1000 or more in either direction adds nothing.
        float diff = ourX - otherX;
        if (diff < 0.0F) {
            if (diff > -200.0F) {
                this.game.stats.proximityPoints += 10;
            } else if (diff > -500.0F) {
                this.game.stats.proximityPoints += 5;
            } else if (diff > -1000.0F) {
                this.game.stats.proximityPoints++;
            }
        } else if (diff < 200.0F) {
            this.game.stats.proximityPoints += 10;
        } else if (diff < 500.0F) {
            this.game.stats.proximityPoints += 5;
        } else if (diff < 1000.0F) {
            this.game.stats.proximityPoints++;
        }
    }
}

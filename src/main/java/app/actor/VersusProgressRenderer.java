/*
 * Draws the versus-mode progress bar: a marker, icon and distance label for each active, ready
 * lane, plus a larger marker at the match's maxMeters, all placed along a 500-unit bar. update
 * computes the shared visible range (minDist, maxDist, offset) from the lanes each frame, and
 * render maps each distance into that range. So update must run after the match is ready and
 * before render reads the range. Both methods do nothing outside VERSUS mode or in fastMode.
 */
package app.actor;

import app.game.GameScreen;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class VersusProgressRenderer {
    /**
     * Visible distance window written by update. minDist and maxDist are padded by 5 and shifted
     * by offset, so a lane sits at (meters + offset - minDist) / (maxDist - minDist) along the
     * bar, 0 at the left end and 1 at the right.
     */
    private float minDist;
    private float maxDist;
    private float offset;
    private int count;
    private float timer;
    /**
     * Set to -1 while the match is not ready; otherwise it is 1 plus the number of active lanes
     * past maxMeters.
     */
    private int leaderIndex;
    private GameScreen game;

    public VersusProgressRenderer(GameScreen game) {
        this.game = game;
    }

    /**
     * Draws in world coordinates inside its own begin/end pair. All three early returns come
     * before begin, so the batch is never left open by them.
     */
    public void render() {
        if (this.game.mode != GameScreen.GameMode.VERSUS) return;
        if (this.game.versusMatch.fastMode) return;
        if (!this.game.versusMatch.isReady()) return;
        this.game.batch.setProjectionMatrix(this.game.worldCamera.combined);
        this.game.batch.begin();

        // Midpoint between the right end of the lane area (hudPanel.originX + laneEnd) and
        // rightEdge. The bar is 500 wide, so starting it 250 to the left of this point centers it.
        float centerX = this.game.hudPanel.originX + this.game.versusMatch.laneEnd + (this.game.rightEdge - (this.game.hudPanel.originX + this.game.versusMatch.laneEnd)) / 2.0f;
        float barX = centerX - 250.0f;

        TextureAtlas.AtlasRegion barTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar");
        this.game.ghoulRenderer.drawRect(barTex, barX, 45.0f, 500.0f, 20.0f, null);

        // The three lane blocks are identical except for the lane and its icon region (batch1,
        // batch2, batch3), so any layout change must be made in all three. Example with minDist 5,
        // maxDist 50, offset 0 and a lane at 10 m: progress is 5 / 45 ≈ 0.111, so the marker
        // centers about 55.6 units into the bar.
        if (this.game.versusMatch.firstLane.isActive() && this.game.versusMatch.firstLane.isReady()) {
            float progress = (this.game.versusMatch.firstLane.meters + this.offset - this.minDist) / (this.maxDist - this.minDist);
            TextureAtlas.AtlasRegion markerTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_marker");
            // Each x offset below is half the sprite's width, which centers the sprite on the
            // lane's position. The outline sits a further 5 to the left, and the icon sits 1 to
            // the right.
            this.game.ghoulRenderer.drawRect(markerTex, barX + progress * 500.0f - 3.0f, 45.0f, 6.0f, 20.0f, null);

            TextureAtlas.AtlasRegion gooseOutlineTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_goose");
            this.game.ghoulRenderer.drawRect(gooseOutlineTex, barX + progress * 500.0f - 25.0f - 5.0f, 55.0f, 50.0f, 50.0f, null);

            TextureAtlas.AtlasRegion batchTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("versus/batch1");
            this.game.ghoulRenderer.drawRect(batchTex, barX + progress * 500.0f - 25.0f / 2.0f + 1.0f, 56.5f, 25.0f, 25.0f, null);

            // The cast truncates the distance, so 12.9 m shows as 12m.
            String distText = (int) this.game.versusMatch.firstLane.meters + "m";
            // fontMetrics is a shared GlyphLayout, so setText must come right before its width is
            // read to center the label.
            this.game.fontMetrics.setText(this.game.versusFont, distText);
            this.game.versusFont.draw(this.game.batch, distText, barX + progress * 500.0f - this.game.fontMetrics.width / 2.0f, 40.0f);

            // A lane that has run out of lives gets a cross animation, played from that lane's
            // elapsed time without looping.
            if (this.game.versusMatch.firstLane.isOutOfLives()) {
                TextureAtlas.AtlasRegion flagTex = this.game.spriteLibrary.versusCross.getKeyFrame(this.game.versusMatch.firstLane.elapsed, false);
                this.game.ghoulRenderer.drawRect(flagTex, barX + progress * 500.0f - 60.0f / 2.0f, 45.0f, 60.0f, 60.0f, null);
            }
        }

        if (this.game.versusMatch.secondLane.isActive() && this.game.versusMatch.secondLane.isReady()) {
            float progress = (this.game.versusMatch.secondLane.meters + this.offset - this.minDist) / (this.maxDist - this.minDist);
            TextureAtlas.AtlasRegion markerTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_marker");
            this.game.ghoulRenderer.drawRect(markerTex, barX + progress * 500.0f - 3.0f, 45.0f, 6.0f, 20.0f, null);

            TextureAtlas.AtlasRegion gooseOutlineTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_goose");
            this.game.ghoulRenderer.drawRect(gooseOutlineTex, barX + progress * 500.0f - 25.0f - 5.0f, 55.0f, 50.0f, 50.0f, null);

            TextureAtlas.AtlasRegion batchTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("versus/batch2");
            this.game.ghoulRenderer.drawRect(batchTex, barX + progress * 500.0f - 25.0f / 2.0f + 1.0f, 56.5f, 25.0f, 25.0f, null);

            String distText = (int) this.game.versusMatch.secondLane.meters + "m";
            this.game.fontMetrics.setText(this.game.versusFont, distText);
            this.game.versusFont.draw(this.game.batch, distText, barX + progress * 500.0f - this.game.fontMetrics.width / 2.0f, 40.0f);

            if (this.game.versusMatch.secondLane.isOutOfLives()) {
                TextureAtlas.AtlasRegion flagTex = this.game.spriteLibrary.versusCross.getKeyFrame(this.game.versusMatch.secondLane.elapsed, false);
                this.game.ghoulRenderer.drawRect(flagTex, barX + progress * 500.0f - 30.0f, 45.0f, 60.0f, 60.0f, null);
            }
        }

        if (this.game.versusMatch.thirdLane.isActive() && this.game.versusMatch.thirdLane.isReady()) {
            float progress = (this.game.versusMatch.thirdLane.meters + this.offset - this.minDist) / (this.maxDist - this.minDist);
            TextureAtlas.AtlasRegion markerTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_marker");
            this.game.ghoulRenderer.drawRect(markerTex, barX + progress * 500.0f - 3.0f, 45.0f, 6.0f, 20.0f, null);

            TextureAtlas.AtlasRegion gooseOutlineTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_goose");
            this.game.ghoulRenderer.drawRect(gooseOutlineTex, barX + progress * 500.0f - 25.0f - 5.0f, 55.0f, 50.0f, 50.0f, null);

            TextureAtlas.AtlasRegion batchTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("versus/batch3");
            this.game.ghoulRenderer.drawRect(batchTex, barX + progress * 500.0f - 25.0f / 2.0f + 1.0f, 56.5f, 25.0f, 25.0f, null);

            String distText = (int) this.game.versusMatch.thirdLane.meters + "m";
            this.game.fontMetrics.setText(this.game.versusFont, distText);
            this.game.versusFont.draw(this.game.batch, distText, barX + progress * 500.0f - this.game.fontMetrics.width / 2.0f, 40.0f);

            if (this.game.versusMatch.thirdLane.isOutOfLives()) {
                TextureAtlas.AtlasRegion flagTex = this.game.spriteLibrary.versusCross.getKeyFrame(this.game.versusMatch.thirdLane.elapsed, false);
                this.game.ghoulRenderer.drawRect(flagTex, barX + progress * 500.0f - 30.0f, 45.0f, 60.0f, 60.0f, null);
            }
        }

        // Uses the same mapping as the lanes, applied to maxMeters. update widens the range to
        // include maxMeters and every active lane with 5 units of padding, so every marker lands
        // strictly inside the bar.
        float fullProgress = (this.game.versusMatch.maxMeters + this.offset - this.minDist) / (this.maxDist - this.minDist);
        TextureAtlas.AtlasRegion endMarkerTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_marker");
        this.game.ghoulRenderer.drawRect(endMarkerTex, barX + fullProgress * 500.0f - 3.0f, 45.0f, 6.0f, 20.0f, null);

        TextureAtlas.AtlasRegion endGooseTex = (TextureAtlas.AtlasRegion) this.game.skin.getRegion("ui_new/versusingame_proressbar_goose");
        this.game.ghoulRenderer.drawScaled(endGooseTex, barX + fullProgress * 500.0f - 35.0f - 5.0f, 55.0f, 70.0f, 70.0f, 0.5f, 0.5f, 0.0f, null);

        String endDistText = (int) this.game.versusMatch.maxMeters + "m";
        this.game.fontMetrics.setText(this.game.mediumFont, endDistText);
        this.game.mediumFont.draw(this.game.batch, endDistText, barX + fullProgress * 500.0f - this.game.fontMetrics.width / 2.0f, 45.0f);

        if (!this.game.versusMatch.isTimeUp()) {
            // Adding 1 before truncating counts up to the next whole second. For example, 2.3 s
            // left shows 3s and 0.4 s shows 1s, so 0s is never displayed.
            float remaining = this.game.versusMatch.getTimeRemaining() + 1.0f;
            this.game.textBuilder.clear();
            this.game.textBuilder.append("Match starting in ").append((int) remaining).append("s");
            String waitText = this.game.textBuilder.toString();
            this.game.fontMetrics.setText(this.game.mediumFont, waitText);
            GlyphLayout metrics = this.game.fontMetrics;
            // Centered horizontally on the bar (barX + 250) and placed about 120 units above it.
            this.game.mediumFont.draw(this.game.batch, waitText, barX + 250.0f - metrics.width / 2.0f, 45.0f + metrics.height / 2.0f + 120.0f);
        }

        this.game.batch.end();
    }

    /**
     * Recomputes the visible range each frame from every active lane, ready or not, plus
     * maxMeters. When the match is not ready it only clears timer and leaderIndex and leaves the
     * previous range in place.
     */
    public void update(float dt) {
        if (this.game.mode != GameScreen.GameMode.VERSUS) return;
        if (this.game.versusMatch.fastMode) return;
        if (!this.game.versusMatch.isReady()) {
            this.timer = 0.0f;
            this.leaderIndex = -1;
            return;
        }
        this.timer += dt;
        this.count = 0;
        // Starting minDist at Float.MAX_VALUE lets the first active lane set it. If no lane is
        // active, the maxMeters checks below set both ends.
        this.minDist = Float.MAX_VALUE;
        this.maxDist = 0.0f;
        // leader starts at 1. The first lane's check sets it to 2, which is the same as
        // incrementing from 1, so each active lane past maxMeters adds one; two lanes past it give
        // 3.
        int leader = 1;

        if (this.game.versusMatch.firstLane.isActive()) {
            ++this.count;
            float meters = this.game.versusMatch.firstLane.meters;
            if (meters < this.minDist) this.minDist = meters;
            if (meters > this.maxDist) this.maxDist = meters;
            if (meters > this.game.versusMatch.maxMeters) leader = 2;
        }
        if (this.game.versusMatch.secondLane.isActive()) {
            ++this.count;
            float meters = this.game.versusMatch.secondLane.meters;
            if (meters < this.minDist) this.minDist = meters;
            if (meters > this.maxDist) this.maxDist = meters;
            if (meters > this.game.versusMatch.maxMeters) ++leader;
        }
        if (this.game.versusMatch.thirdLane.isActive()) {
            ++this.count;
            float meters = this.game.versusMatch.thirdLane.meters;
            if (meters < this.minDist) this.minDist = meters;
            if (meters > this.maxDist) this.maxDist = meters;
            if (meters > this.game.versusMatch.maxMeters) ++leader;
        }
        // Including maxMeters keeps its end marker inside the range.
        if (this.game.versusMatch.maxMeters < this.minDist) this.minDist = this.game.versusMatch.maxMeters;
        if (this.game.versusMatch.maxMeters > this.maxDist) this.maxDist = this.game.versusMatch.maxMeters;

        // shift the range so that it never starts below zero
        this.minDist -= 5f;
        // Example: lanes at 2 m and 20 m with maxMeters 20 give minDist -3 after padding, so
        // offset is 3, and maxDist 25 is raised to 50. After the shift the range is 0 to 53, and
        // the 2 m lane maps to (2 + 3 - 0) / 53 ≈ 0.094.
        this.offset = 0f;
        if (this.minDist < 0f) this.offset = -this.minDist;
        this.maxDist += 5f;
        // With the 50 floor, small distances fill only part of the bar. Because maxDist is never
        // below minDist before padding, the padded range is always at least 10 wide, so render's
        // division never sees zero once update has run.
        if (this.maxDist < 50f) this.maxDist = 50f;
        this.minDist += this.offset;
        this.maxDist += this.offset;
        this.leaderIndex = leader;
    }
}

/*
 * Models a row of evenly spaced slots along a one-dimensional track, addressed by an integer
 * position that moves one unit per move call. init stores the layout, clears the marked slots and
 * calls reposition. reposition walks the position across every path point and marks each slot
 * where the player collides. Later collidesWith calls ignore those marked slots. Hit testing
 * overwrites the circle and rectangle held by the LevelGenerator rather than allocating its own.
 */
package app.hazard;

import app.game.GameScreen;
import app.level.LevelGenerator;
import app.level.PathGenerator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.IntArray;

public class Reel {
    public IntArray slots;
    private static Color colorHighlight = new Color(0.9F, 0.8F, 1.0F, 1.0F);
    private static Color colorNormal = new Color(0.5F, 0.7F, 1.0F, 1.0F);
    private static Color colorDim = new Color(0.5F, 0.7F, 1.0F, 0.07F);
    private static Color colorDanger = new Color(1.0F, 0.0F, 0.0F, 1.0F);
    private GameScreen game;
    private LevelGenerator group;
    private float baseY;
    private int startPos;
    private int endPos;
    private int spacing;
    private int itemWidth;
    private int gap;
    private int position;
    /**
     * Starts from position 0 and advances one step per path point, so the n-th point is checked at
     * position n. A slot can be added more than once if several points collide inside it.
     */
    private void reposition() {
        this.position = 0;
        for (PathGenerator.PathPoint segment : this.group.geoPoints) {
            this.move(0.01f);
            if (this.game.player.collidesWith(segment, this, this.game.levelConfig.targetHeight * 0.5f)) {
                int offset = this.itemWidth + this.gap + this.spacing;
                int index = (this.position - this.startPos) / offset;
                this.slots.add(index);
            }
        }
    }
    /**
     * With itemWidth 100, gap 100 and spacing 50 the period is 250. At startPos+230 the slot is 0
     * and the offset is 230, past the first 200 units, so the ball is tested unless slot 0 is
     * marked. At startPos+260 the offset is 10 and it returns false.
     */
    public boolean collidesWith(Circle ball, float buffer) {
        if (this.position >= this.startPos && this.position < this.endPos) {
            int offset = this.itemWidth + this.gap + this.spacing;
            int index = (this.position - this.startPos) / offset;
            int pos = this.position - this.startPos - index * offset;
            // only the part of an unmarked slot past itemWidth + gap is tested against the ball
            if (pos < this.itemWidth + this.gap || this.slots.contains(index)) {
                return false;
            } else {
                this.group.padding.set(ball.x, ball.y, ball.radius + buffer);
                // The box is 200 wide centred on the ball's x and 40 tall centred on baseY, so
                // only the vertical distance from the row and the padded radius decide the
                // overlap.
                this.group.hitBox.set(ball.x - 100.0f, this.baseY - 20.0f, 200.0f, 40.0f);
                return Intersector.overlaps(this.group.padding, this.group.hitBox);
            }
        } else {
            return false;
        }
    }
    public void init(GameScreen game, LevelGenerator zone, float baseY, int startPos, int endPos, int spacing, int itemWidth, int gap) {
        this.game = game;
        this.group = zone;
        this.baseY = baseY;
        this.startPos = startPos;
        this.endPos = endPos;
        this.spacing = spacing;
        this.itemWidth = itemWidth;
        this.gap = gap;
        // Reels come from a pool, so clearing before reposition drops slots marked for an earlier
        // layout.
        this.slots.clear();
        this.reposition();
    }
    public void tick(float deltaTime) {
    }
    public void setPosition(int position) {
        this.position = position;
    }
    /**
     * Only the sign of offset is used: a positive value steps forward one unit, a negative one
     * steps back one unit, and zero leaves the position alone.
     */
    public void move(float offset) {
        if(offset > 0) {
            this.position++;
        } else if(offset < 0) {
            this.position--;
        }
        if (this.position >= this.startPos && this.position < this.endPos) {
            int slot = (this.position - this.startPos) / (this.itemWidth + this.gap + this.spacing);
        }
    }

    { this.slots = new IntArray(); }
}

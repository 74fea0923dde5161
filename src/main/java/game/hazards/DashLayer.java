/*
 * Collects line segments, joins collinear ones that overlap or touch, and turns each joined
 * segment into a row of pooled dash sprites that render draws with a tint. Segments come in
 * through addQuad. drawDashes first merges them with mergeQuads, then splits each result into
 * dashes, and DashSprite.init appends each dash to the sprite list. render stores a horizontal
 * offset that DashSprite.draw reads, culls each sprite against the camera and then resets the
 * batch color to white. Quads and sprites come from pools owned by the layer, and quads consumed
 * by a merge are freed back to their pool.
 */
package game.hazards;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import app.game.GameScreen;
import app.ui.MathUtils;

import java.util.Iterator;

import palette.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class DashLayer {

    /**
     * Segments from addQuad. mergeQuads replaces them with the joined segments, and drawDashes
     * reads the result.
     */
    private Array<DashQuad> quads;
    /**
     * Per-pass copy of quads that the inner merge loop walks.
     */
    private Array<DashQuad> candidates;
    /**
     * Joined quads built in the current pass. They are appended to quads only after the pass ends.
     */
    private Array<DashQuad> merged;
    /**
     * Quads consumed in the current pass. DashQuad defines no equals or hashCode, so membership is
     * by identity.
     */
    private ObjectSet<DashQuad> used;

    private Pool<DashQuad> quadPool;
    private Pool<DashSprite> spritePool;
    /**
     * Sprites that render draws. Each DashSprite.init adds itself here.
     */
    private Array<DashSprite> sprites;

    private GameScreen context;

    /**
     * Static, so every DashLayer instance shares it; each culling test overwrites it.
     */
    private static Rectangle tmpRect = new Rectangle();

    public DashLayer(GameScreen context){

        quads = new Array<DashQuad>();
        candidates = new Array<DashQuad>();
        merged = new Array<DashQuad>();
        used = new ObjectSet<DashQuad>();

        quadPool = new Pool<DashQuad>() {
            @Override
            protected DashQuad newObject() {
                return new DashQuad();
            }
        };
        spritePool = new Pool<DashSprite>() {
            @Override
            protected DashSprite newObject() {
                return new DashSprite();
            }
        };
        sprites = new Array<DashSprite>();

        this.context = context;
    }

    /**
     * Scratch output of chooseBestEndpoints, which mergeQuads reads right after the call.
     */
    private float bestX1;
    private float bestY1;
    private float bestX2;
    private float bestY2;
    /**
     * Picks the two farthest-apart endpoints of a and b and writes them to the best fields. It
     * starts from the longer segment and replaces the pair only on a strictly greater
     * cross-endpoint distance, so ties keep the earlier pair. For a from (10,0) to (20,0) and b
     * from (0,0) to (10,0), only a's end to b's start (20) beats 10, giving (0,0) to (20,0).
     */
    private void chooseBestEndpoints(DashQuad a,DashQuad b){
        float maxDistance,d;
        maxDistance = a.length;
        bestX1 = a.x1; bestY1 = a.y1; bestX2 = a.x2; bestY2 = a.y2;
        if (b.length > maxDistance) {
            maxDistance = b.length;
            bestX1 = b.x1; bestY1 = b.y1; bestX2 = b.x2; bestY2 = b.y2;
        }
        d = MathUtils.distance(a.x1,a.y1,b.x1,b.y1);
        if (d > maxDistance) {
            maxDistance = MathUtils.distance(a.x1,a.y1,b.x1,b.y1);
            bestX1 = a.x1; bestY1 = a.y1; bestX2 = b.x1; bestY2 = b.y1;
        }
        d = MathUtils.distance(a.x1,a.y1,b.x2,b.y2);
        if (d > maxDistance) {
            maxDistance = MathUtils.distance(a.x1, a.y1, b.x2, b.y2);
            bestX1 = a.x1; bestY1 = a.y1; bestX2 = b.x2; bestY2 = b.y2;
        }
        d = MathUtils.distance(a.x2,a.y2,b.x1,b.y1);
        if (d > maxDistance) {
            maxDistance = MathUtils.distance(a.x2, a.y2, b.x1, b.y1);
            bestX1 = b.x1; bestY1 = b.y1; bestX2 = a.x2; bestY2 = a.y2;
        }
        d = MathUtils.distance(a.x2,a.y2,b.x2,b.y2);
        if (d > maxDistance) {
            d = MathUtils.distance(a.x2, a.y2, b.x2, b.y2);
            bestX1 = a.x2; bestY1 = a.y2; bestX2 = b.x2; bestY2 = b.y2;
        }
    }

    /**
     * Joins quads in whole passes until a pass joins nothing. Within a pass each quad joins at
     * most one other, and both are marked used. After the pass the used quads are removed and
     * freed, and the joined quads are appended, so a new quad can only join again in the next
     * pass. With zero or one quad no pair is tried and the loop stops after one pass.
     */
    private void mergeQuads(){

        candidates.clear();
        merged.clear();
        used.clear();
        boolean mergedOnce = true;
        float line1X1,line1Y1,line1X2,line1Y2;
        float line2X1,line2Y1,line2X2,line2Y2;
        float line1Length,line2Length;
        DashQuad a,b;
        boolean merge = false;
        while (mergedOnce){
            mergedOnce = false;
            used.clear();
            candidates.clear();
            candidates.addAll(quads);
            // During a pass, candidates holds the same quads in the same order as quads, so
            // starting j at i+1 visits each unordered pair once.
            for (int i = 0; i < quads.size - 1;i++){
                if (used.contains(quads.get(i)))
                    continue;
                for (int j = i+1; j < candidates.size; j++){
                    if (used.contains(candidates.get(j)))
                        continue;
                    a = quads.get(i);
                    b = candidates.get(j);
                    // Angles are compared for exact float equality.
                    if (a.angle == b.angle){
                        line1X1 = a.x1; line1Y1 = a.y1; line1X2 = a.x2; line1Y2 = a.y2; line1Length = a.length;
                        line2X1 = b.x1; line2Y1 = b.y1; line2X2 = b.x2; line2Y2 = b.y2; line2Length = b.length;
                        merge = false;
                        // A point P lies on segment S when dist(S start, P) + dist(P, S end) is at
                        // most S's length plus 0.01 percent. For S from (0,0) to (10,0), P at
                        // (10,0) gives 10 against 10.001 and joins, while P at (10,1) gives about
                        // 11.05 and fails. The four checks test a's ends on b and b's ends on a.
                        if (MathUtils.distance(line2X1,line2Y1,line1X1,line1Y1) + MathUtils.distance(line1X1,line1Y1,line2X2,line2Y2) <= line2Length * 1.0001f)
                            merge = true;
                        if (MathUtils.distance(line2X1,line2Y1,line1X2,line1Y2) + MathUtils.distance(line1X2,line1Y2,line2X2,line2Y2) <= line2Length * 1.0001f)
                            merge = true;
                        if (MathUtils.distance(line1X1,line1Y1,line2X1,line2Y1) + MathUtils.distance(line2X1,line2Y1,line1X2,line1Y2) <= line1Length * 1.0001f)
                            merge = true;
                        if (MathUtils.distance(line1X1,line1Y1,line2X2,line2Y2) + MathUtils.distance(line2X2,line2Y2,line1X2,line1Y2) <= line1Length * 1.0001f)
                            merge = true;
                        if (merge) {
                            chooseBestEndpoints(a,b);
                            DashQuad quad = quadPool.obtain();
                            quad.set(bestX1,bestY1,bestX2,bestY2);
                            merged.add(quad);
                            used.add(a);
                            used.add(b);
                            mergedOnce = true;
                            // only the inner loop ends; the next quads are still tried in this pass
                            break;
                        }
                    }
                }
            }
            // Removal waits until both loops finish so that indices i and j stay valid for the
            // whole pass.
            Iterator<DashQuad> it = quads.iterator();
            while (it.hasNext()){
                if (used.contains(it.next()))
                    it.remove();
            }
            // Used quads are freed only after they leave quads, so the list never holds a quad the
            // pool can hand out again.
            Iterator<DashQuad> it2 = used.iterator();
            while (it2.hasNext()){
                it2.next().release();
            }
            used.clear();
            quads.addAll(merged);
            merged.clear();
        }
        candidates.clear();
        merged.clear();
    }

    public void addQuad(float x1,float y1,float x2,float y2){
        DashQuad quad = quadPool.obtain();
        quad.set(x1,y1,x2,y2);
        quads.add(quad);
    }

    /**
     * Merges the pending quads, then lays dashes along each one. The dash count is the floor of
     * length over 17. Four 5-unit gaps are subtracted and the rest is split evenly. For length 100
     * this gives 5 dashes of (100 - 4*5)/5 = 16, centered at 8, 29, 50, 71 and 92, so the last
     * dash ends at 100. A segment shorter than 17 gets no dash. Each call appends another set of
     * sprites.
     */
    public void drawDashes(boolean showHint){

        mergeQuads();

        float length;
        float angle;
        float scaleX;
        int segments;
        float normalScaleX = 5.0f;

        float px,py,leftOver;
        float px2,py2;

        for (DashQuad quad : quads){

            length = MathUtils.distance(
                    quad.x1,
                    quad.y1,
                    quad.x2,
                    quad.y2);

            angle = MathUtils.angleBetween(
                    quad.x1,
                    quad.y1,
                    quad.x2,
                    quad.y2);

            segments = (int)(length / (12f+normalScaleX));

            leftOver = length - (segments-1)*(5.0f);

            scaleX = leftOver/segments;

            // The first center sits half a dash in from the start point. Each later center is one
            // dash plus one gap further along the segment's direction.
            px = quad.x1 + 0.5f * scaleX * MathUtils.cosDeg(angle);
            py = quad.y1 + 0.5f * scaleX * MathUtils.sinDeg(angle);
            for (int i = 0; i < segments; i++){
                // Obtaining and calling init is enough to register the dash for render; its
                // thickness is fixed at 6.
                spritePool.obtain().init(
                        px,
                        py,
                        scaleX,
                        6.0f,
                        angle,
                        showHint
                );
                px2 = px + (5.0f + scaleX) * MathUtils.cosDeg(angle);
                py2 = py + (5.0f + scaleX) * MathUtils.sinDeg(angle);
                px = px2;
                py = py2;
            }
        }
    }

    private float offsetX;

    public void render(Rectangle cameraBounds,float offsetX) {

        // DashSprite.draw reads this field, so it must be set before the sprites are drawn.
        this.offsetX = offsetX;

        context.batch.setColor(Color.DASH_TINT);

        for (DashSprite ds : sprites){
            ds.draw(cameraBounds);
        }

        // Opaque white keeps the tint from carrying over to later draws on the shared batch.
        context.batch.setColor(1,1,1,1);


    }

    /**
     * Pooled segment. set caches its angle and length, and mergeQuads and chooseBestEndpoints read
     * those cached values.
     */
    private class DashQuad {

        private float x1,y1;
        private float x2,y2;

        private float angle;
        private float length;

        private void release(){
            quadPool.free(this);
        }

        private void set(float x1,float y1,float x2,float y2){
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            angle = MathUtils.angleBetween(x1,y1,x2,y2);
            length = MathUtils.distance(x1,y1,x2,y2);
        }

    }

    private class DashSprite {

        private float x,y;
        private float scaleX,scaleY;
        private float width,height;
        private float angle;

        private TextureAtlas.AtlasRegion sprite;
        /**
         * Picks the hint or normal region and turns the requested size into scales against the
         * region's untrimmed original size.
         */
        private void init(float x,float y,float width,float height,float angle,boolean showHint){

            this.width = width;
            this.height = height;

            this.x = x;
            this.y = y;

            this.angle = angle;

            if (showHint)
                sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("entity_vs/dash3");
            else
                sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("entity/dash3");

            scaleX = width/sprite.originalWidth;
            scaleY = height/sprite.originalHeight;

            sprites.add(this);
        }

        private void draw(Rectangle cameraBounds){
            // square bounds large enough for the sprite at any rotation

            float s = width > height ? width : height;

            // The half-diagonal of a width by height box is at most about 0.707·s, so a 1.5·s
            // square centered on the dash holds it; for a 16 by 6 dash the square is 24 units.
            tmpRect.set(
                    this.x-s*0.75f + offsetX,
                    this.y-s*0.75f,
                    s*1.5f,
                    s*1.5f
            );
            if (!cameraBounds.overlaps(tmpRect))
                return;

            // Adding the region's trim offsets puts the untrimmed box centered on (x, y) and makes
            // that center the origin, so the rotation and the 0.75 shrink both act around the dash
            // center.
            context.batch.draw(
                    sprite,
                    this.x - width/2.0f + sprite.offsetX*scaleX + offsetX,
                    this.y - height/2.0f + sprite.offsetY*scaleY,
                    width/2.0f-sprite.offsetX*scaleX,
                    height/2.0f-sprite.offsetY*scaleY,
                    sprite.packedWidth*scaleX,
                    sprite.packedHeight*scaleY,
                    0.75f,
                    0.75f,
                    angle
            );

        }
    }

}

/*
 * Collects chain spans, joins collinear ones that overlap or touch, and builds pooled chain
 * sprites along each joined span. draw renders them shifted by the level's scroll. markSpan adds
 * spans. build merges them with mergeQuads, then cuts each span into links grouped into 11-, 5-
 * and 1-link sprites, which register themselves in saws. draw culls each sprite against the camera
 * using level.scrollX as read at that moment. reset returns sprites and spans to their pools so a
 * new set of spans can be built.
 */
package game.hazards;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import app.game.GameScreen;
import app.level.LevelGenerator;
import app.ui.MathUtils;

import java.util.Iterator;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SawLayer {

    /**
     * Spans from markSpan. After build it holds the joined spans until reset frees them.
     */
    private Array<SawQuad> quads;
    /**
     * Per-pass copy of quads, walked by the inner loop of mergeQuads.
     */
    private Array<SawQuad> candidates;
    /**
     * Spans joined during the current pass. They are added to quads once the pass ends.
     */
    private Array<SawQuad> merged;
    /**
     * Spans consumed in the current pass, matched by identity because SawQuad has no equals or
     * hashCode.
     */
    private ObjectSet<SawQuad> used;

    private Pool<SawQuad> quadPool;
    private Pool<SawSprite> sawPool;
    /**
     * Sprites that draw iterates. SawSprite.init fills it and reset empties it.
     */
    private Array<SawSprite> saws;

    private GameScreen context;
    /**
     * Read on every draw for its scrollX, so the chains follow the scroll without being rebuilt.
     */
    private LevelGenerator level;

    /**
     * One static rectangle shared by all SawLayer instances for culling.
     */
    private static Rectangle tmpRect = new Rectangle();

    public SawLayer(GameScreen context,LevelGenerator level){

        quads = new Array<SawQuad>();
        candidates = new Array<SawQuad>();
        merged = new Array<SawQuad>();
        used = new ObjectSet<SawQuad>();

        quadPool = new Pool<SawQuad>() {
            @Override
            protected SawQuad newObject() {
                return new SawQuad();
            }
        };
        sawPool = new Pool<SawSprite>() {
            @Override
            protected SawSprite newObject() {
                return new SawSprite();
            }
        };
        saws = new Array<SawSprite>();

        this.context = context;
        this.level = level;
    }

    /**
     * Scratch result of chooseBestEndpoints, consumed right away by mergeQuads.
     */
    private float bestX1;
    private float bestY1;
    private float bestX2;
    private float bestY2;
    /**
     * Writes the farthest-apart pair among the endpoints of a and b into the best fields, starting
     * from the longer span. Only a strictly greater distance replaces it. For a from (5,0) to
     * (15,0) and b from (0,0) to (10,0), only a's end to b's start (15) beats 10, so the joined
     * span runs from (15,0) to (0,0).
     */
    private void chooseBestEndpoints(SawQuad a,SawQuad b){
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
            bestX1 = a.x2; bestY1 = a.y2; bestX2 = b.x1; bestY2 = b.y1;
        }
        d = MathUtils.distance(a.x2,a.y2,b.x2,b.y2);
        if (d > maxDistance) {
            d = MathUtils.distance(a.x2, a.y2, b.x2, b.y2);
            bestX1 = a.x2; bestY1 = a.y2; bestX2 = b.x2; bestY2 = b.y2;
        }
    }

    /**
     * Repeats whole passes until one pass joins nothing. In each pass, a span joins at most one
     * partner. Both are marked used and are removed and freed after the pass, and the joined span
     * is appended for the next pass. Empty or single-span input ends after one pass with no pair
     * tried.
     */
    private void mergeQuads(){

        candidates.clear();
        merged.clear();
        used.clear();
        boolean mergedOnce = true;
        float line1X1,line1Y1,line1X2,line1Y2;
        float line2X1,line2Y1,line2X2,line2Y2;
        float line1Length,line2Length;
        SawQuad a,b;
        boolean merge = false;
        while (mergedOnce){
            mergedOnce = false;
            used.clear();
            candidates.clear();
            candidates.addAll(quads);
            // candidates mirrors quads throughout a pass, so j from i+1 covers each unordered pair
            // once.
            for (int i = 0; i < quads.size - 1;i++){
                if (used.contains(quads.get(i)))
                    continue;
                for (int j = i+1; j < candidates.size; j++){
                    if (used.contains(candidates.get(j)))
                        continue;
                    a = quads.get(i);
                    b = candidates.get(j);
                    // Only spans whose float angles are exactly equal are tested further.
                    if (a.angle == b.angle){
                        line1X1 = a.x1; line1Y1 = a.y1; line1X2 = a.x2; line1Y2 = a.y2; line1Length = a.length;
                        line2X1 = b.x1; line2Y1 = b.y1; line2X2 = b.x2; line2Y2 = b.y2; line2Length = b.length;
                        merge = false;
                        // Checks each endpoint of one span against the other: P is on span S when
                        // the two distances from S's ends to P sum to at most S's length times
                        // 1.0001. For S from (0,0) to (20,0) and P at (5,0), 5 + 15 = 20 is within
                        // 20.002, so overlapping spans join.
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
                            SawQuad quad = quadPool.obtain();
                            quad.set(bestX1,bestY1,bestX2,bestY2);
                            merged.add(quad);
                            used.add(a);
                            used.add(b);
                            // Setting the flag forces another pass, since the new span is not
                            // tried in this one.
                            mergedOnce = true;
                            // only the inner loop ends; the next quads are still tried in this pass
                            break;
                        }
                    }
                }
            }
            // Spans are removed only now so that i and j index an unchanged list during the pass.
            Iterator<SawQuad> it = quads.iterator();
            while (it.hasNext()){
                if (used.contains(it.next()))
                    it.remove();
            }
            // Each span is freed only after it leaves quads.
            Iterator<SawQuad> it2 = used.iterator();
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

    /**
     * Stores the span with its cached angle and length. Nothing is built until build.
     */
    public void markSpan(float x1,float y1,float x2,float y2){
        SawQuad quad = quadPool.obtain();
        quad.set(x1,y1,x2,y2);
        quads.add(quad);
    }

    /**
     * Splits each merged segment into gapless links, each at least 19.2 units long. Length 100
     * gives 5 links of 20. Links are grouped greedily into 11-link sprites, then 5-link sprites,
     * then single links. For example, 17 links become 11, 5 and 1. Each call appends sprites, so
     * reset must run before a rebuild.
     */
    public void build(boolean showHint){

        // Merging first lets one run of links cover a whole joined span.
        mergeQuads();

        float length;
        float angle;
        float scaleX;
        int segments;
        float normalScaleX = 0.0f;

        float px,py,leftOver;
        float px2,py2;

        for (SawQuad quad : quads){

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

            // Length 50 gives 2 links of 25. Length 19 gives 0 links, and the loop below builds
            // nothing for that span.
            segments = (int)(length / (19.2f+normalScaleX));

            leftOver = length - (segments-1)*(0.0f);

            scaleX = leftOver/segments;

            // Starts at the center of the first link, half a link in from the span's start.
            px = quad.x1 + 0.5f * scaleX * MathUtils.cosDeg(angle);
            py = quad.y1 + 0.5f * scaleX * MathUtils.sinDeg(angle);
            // Tracing 17 links of 20 from x = 0: the 11-link sprite is centered at 110 and covers
            // 0 to 220, the 5-link sprite is centered at 270 and covers 220 to 320, and the single
            // link is centered at 330 and covers 320 to 340.
            while (segments != 0){
                if (segments >= 11){
                    // An 11-link sprite is centered five links past the first link's center, which
                    // is the middle of its sixth link.
                    px2 = px + MathUtils.cosDeg(angle) * (0.0f + scaleX) * 5f;
                    py2 = py + MathUtils.sinDeg(angle) * (0.0f + scaleX) * 5f;
                    sawPool.obtain().init(
                            px2,
                            py2,
                            16.0f*0.8f,
                            scaleX*11f,
                            angle,
                            11,
                            showHint
                    );
                    segments -= 11;
                    // Six more links from the group center reaches the center of the next link
                    // after the group.
                    px = px2 + MathUtils.cosDeg(angle) * (0.0f + scaleX) * 6f;
                    py = py2 + (0.0f + scaleX) * MathUtils.sinDeg(angle) * 6f;
                }else if (segments >= 5){
                    // A 5-link group is centered two links in, and the next link center is three
                    // links beyond that.
                    px2 = px + MathUtils.cosDeg(angle) * (0.0f + scaleX) * 2f;
                    py2 = py + MathUtils.sinDeg(angle) * (0.0f + scaleX) * 2f;
                    sawPool.obtain().init(
                            px2,
                            py2,
                            16.0f*0.8f,
                            scaleX*5f,
                            angle,
                            5,
                            showHint
                    );
                    segments -= 5;
                    px = px2 + MathUtils.cosDeg(angle) * (0.0f + scaleX) * 3f;
                    py = py2 + (0.0f + scaleX) * MathUtils.sinDeg(angle) * 3f;
                }else{
                    // A single link is centered at px itself and then px moves one link on.
                    sawPool.obtain().init(
                            px,
                            py,
                            16.0f*0.8f,
                            scaleX,
                            angle,
                            1,
                            showHint
                    );
                    px2 = px + (0.0f + scaleX) * MathUtils.cosDeg(angle);
                    py2 = py + (0.0f + scaleX) * MathUtils.sinDeg(angle);
                    px = px2;
                    py = py2;
                    segments--;
                }
            }
        }
    }

    /**
     * Returns every sprite and quad to its pool and empties both lists, ready for new markSpan
     * calls.
     */
    public void reset(){
        // Each list is cleared right after its objects are freed, so neither list keeps an object
        // the pool may reuse.
        for (SawSprite saw : saws)
            saw.release();
        saws.clear();
        for (SawQuad quad : quads)
            quad.release();
        quads.clear();
    }

    public void draw(Rectangle cameraBounds){
        // Clears any tint left on the shared batch before the chains are drawn.
        context.batch.setColor(1,1,1,1);

        for (SawSprite ds : saws){
            ds.draw(cameraBounds);
        }

    }

    /**
     * Pooled span whose angle and length are cached by set for the merge checks.
     */
    private class SawQuad {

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

    private class SawSprite {

        private float x,y;
        private float scaleX,scaleY;
        private float width,height;
        private float angle;

        private TextureAtlas.AtlasRegion sprite;

        private void release(){
            sawPool.free(this);
        }

        /**
         * Only counts 1, 5 and 11 select a region, and these are the only values build
         * passes.
         */
        private void init(float x,float y,float width,float height,float angle,int chainCount,boolean showHint){

            // width is the chain thickness (12.8) and height is its length along the span.
            this.width = width;
            this.height = height;

            this.x = x;
            this.y = y;

            // Adding 90 degrees turns the sprite's height axis onto the span's direction.
            this.angle = angle + 90.0f;

            if (showHint){
                if (chainCount == 1)
                    sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("obstacles/saw_vs/chain");
                else if (chainCount == 5)
                    sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("obstacles/saw_vs/chain5");
                else if (chainCount == 11)
                    sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("obstacles/saw_vs/chain11");
            }else{
                if (chainCount == 1)
                    sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("obstacles/saw/chain");
                else if (chainCount == 5)
                    sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("obstacles/saw/chain5");
                else if (chainCount == 11)
                    sprite = (TextureAtlas.AtlasRegion)context.skin.getRegion("obstacles/saw/chain11");
            }

            // Scales map the requested size onto the region's untrimmed original size.
            scaleX = width/sprite.originalWidth;
            scaleY = height/sprite.originalHeight;

            saws.add(this);
        }

        private void draw(Rectangle cameraBounds){

            // square bounds large enough for the sprite at any rotation

            float s = width > height ? width : height;

            // s is at least 12.8, and for 11 links of 20 it is 220, which gives a 330-unit square.
            tmpRect.set(
                    this.x-s*0.75f + level.scrollX,
                    this.y-s*0.75f,
                    s*1.5f,
                    s*1.5f
            );
            if (!cameraBounds.overlaps(tmpRect))
                return;

            // The untrimmed box is centered on (x, y) plus the level scroll and rotates about that
            // center at full scale.
            context.batch.draw(
                    sprite,
                    this.x - width/2.0f + sprite.offsetX*scaleX + level.scrollX,
                    this.y - height/2.0f + sprite.offsetY*scaleY,
                    width/2.0f-sprite.offsetX*scaleX,
                    height/2.0f-sprite.offsetY*scaleY,
                    sprite.packedWidth*scaleX,
                    sprite.packedHeight*scaleY,
                    1.0f,
                    1.0f,
                    angle
            );

        }
    }

}

/*
 * Scatters batches of drifting sprites across a parallax layer, using parallel name, width and
 * height tables. init stores the tables and placement settings, computes the layer width and
 * scroll span, and spawns the first batch. update spawns another batch whenever progress passes
 * the batch count, only for the active level. Each batch lands in its own strip of the layer's
 * width, and every sprite drifts sideways at its own speed on top of the layer's scroll.
 */
package backdrop;

import app.game.GameScreen;
import app.level.LevelGenerator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.seed.LongRandom;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class SpriteLayer implements Layer {
    private GameScreen scene;
    private LevelGenerator level;
    private String[] spriteNames;
    private int[] heights;
    private int[] widths;
    private float startX;
    private float height;
    private float scrollOffset;
    private float spacing;
    private int count;
    /**
     * Centre of the vertical band as a fraction of screen height, or -1 for no band.
     */
    private float wind;
    /**
     * Half-height of that band.
     */
    private float speed;
    private Array<Particle> particles = new Array<>();
    private float elapsed;
    /**
     * Pool owned by this layer, unlike the static Sprite pool.
     */
    private Pool<Particle> particlePool = new Pool<Particle>() {
        @Override
        protected Particle newObject() {
            return new Particle();
        }
    };

    private class Particle {
        private float width;
        private float height;
        private float drawX;
        private float drawY;
        private float x;
        private float y;
        private TextureAtlas.AtlasRegion sprite;
        private boolean flipped;
        /**
         * Drift speed in units per second, fixed at init within -10 to 10.
         */
        private float sway;

        public Particle() {
        }

        public void recycle() {
            particlePool.free(this);
        }

        public void init(float x, float y, float width, float height, TextureAtlas.AtlasRegion sprite, boolean flipHorizontal, LongRandom dynamicRandom){
            this.sprite = sprite;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.sway = dynamicRandom.range(-10.0f, 10.0f);
            this.flipped = flipHorizontal;
        }

        public void draw(){
            scene.ghoulRenderer.drawFlippedRect(sprite, drawX, drawY, width, height, flipped, false, scene.viewRect);
        }

        public void update(float deltaTime, float playerProgress){
            // Drift builds up in x itself, so particles keep moving while progress stands still;
            // the scroll span is the enclosing layer's.
            x += sway*deltaTime;
            drawX = x - playerProgress * scrollOffset;
            drawY = y;
        }
    }

    @Override
    public void clear() {
        for (Particle particle : particles) {
            particle.recycle();
        }
        particles.clear();
    }

    @Override
    public void draw() {
        for (Particle particle : particles) {
            particle.draw();
        }
    }

    @Override
    public void update(float deltaTime, float scrollProgress) {
        // One new batch per update while progress exceeds the number of batches spawned.
        if (scrollProgress > elapsed && level == scene.activeLevel) {
            spawnParticles(scene.rng.visual);
        }
        for (Particle particle : particles) {
            particle.update(deltaTime, scrollProgress);
        }
    }

    private void spawnParticles(LongRandom dynamicRandom) {
        elapsed += 1;
        for (int s = 0; s < count; s++) {
            int varianceIndex = dynamicRandom.randomInt(0, spriteNames.length - 1);
            float size = dynamicRandom.range(0.4f, 0.8f) * spacing;
            TextureAtlas.AtlasRegion sprite = (TextureAtlas.AtlasRegion) scene.skin.getRegion(spriteNames[varianceIndex]);
            // 2.2222223 is 1/0.45. Example: spacing 0.6 and a draw of 0.6 give size 0.36 and scale
            // 0.8, so a 450 by 119 cloud becomes 360 by 95.2.
            float spriteScale = size * 2.2222223f;
            float adjustedWidth = widths[varianceIndex] * spriteScale;
            float adjustedHeight = heights[varianceIndex] * spriteScale;
            // Batch n spans startX*(n-1) to startX*n minus the sprite width, so the sprite stays
            // inside its strip.
            float minX = 0 + startX * (elapsed - 1);
            float maxX = startX * elapsed - adjustedWidth;
            float pX = dynamicRandom.range(minX, maxX);
            float pY;
            // -1 means no fixed band: sprites may appear anywhere between the top and bottom margins
            if (wind != -1){
                // Example: band 0.8, half-height 400 and screen height 1080 give 464 to 1264.
                pY = (dynamicRandom.range(wind * height - speed, wind * height + speed));
            }else{
                pY = dynamicRandom.range(150, height - 150);
            }
            Particle particle = obtainParticle();
            // Subtracting the height makes the sprite end at pY instead of starting there.
            particle.init(pX, pY - adjustedHeight, adjustedWidth, adjustedHeight, sprite, dynamicRandom.nextBoolean(), dynamicRandom);
            particles.add(particle);
        }
    }

    public Layer init(GameScreen scene, LevelGenerator level, float speed, int particles, float inset, float parallaxFactor, float size, String[] sprites, int[] width, int[] height) {
        this.scene = scene;
        this.level = level;
        this.speed = speed;
        this.count = particles;
        this.wind = inset;
        this.spacing = size;
        this.spriteNames = sprites;
        this.widths = width;
        this.heights = height;
        // Same layer width as TiledLayer: length * parallaxFactor + worldWidth.
        startX = (level.levelLength + scene.worldWidth - scene.worldWidth) * parallaxFactor + scene.worldWidth;
        this.height = scene.worldHeight;
        scrollOffset = startX - scene.worldWidth;
        elapsed = 0;
        // The first batch and the later ones all draw from the unseeded visual random,
        // scene.rng.visual.
        spawnParticles(scene.rng.visual);
        return this;
    }

    public Particle obtainParticle() {
        return particlePool.obtain();
    }
}

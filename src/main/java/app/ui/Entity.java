/*
 * Pooled animated sprite. The static init(GameScreen) must run before obtain() or free(), because
 * it sets the shared screen and creates the pool. Each obtained instance is configured by the
 * instance init(), advanced by update() until a non-looping animation ends, and drawn through the
 * screen's renderer, offset by the level's horizontal scroll.
 */
package app.ui;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Pool;

import app.game.GameScreen;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.level.LevelGenerator;

public class Entity {

  /**
   * Returns a recycled instance when one is free, otherwise a new one; either way its fields must
   * be set with init() before draw() or update().
   */
  public static Entity obtain() {
    return pool.obtain();
  }

  public static void init(GameScreen context) {
    Entity.context = context;
    // Replacing the pool drops any instances it held, so calling init again discards earlier freed
    // entities.
    pool = new Pool<Entity>() {
      @Override
      protected Entity newObject() {
        return new Entity();
      }
    };
  }

  private static Pool<Entity> pool;
  private static GameScreen context;

  private Animation<TextureAtlas.AtlasRegion> animation;

  public float x;
  public float y;
  public float width;
  public float height;

  private float originX;
  private float originY;
  private float angle;
  private boolean flipX;
  private boolean flipY;
  private boolean looping;

  private float stateTime;
  private LevelGenerator level;

  /**
   * Returns this instance to the pool; the caller must not use it afterwards, because obtain() can
   * hand it out again.
   */
  public void free() {
    pool.free(this);
  }

  public void init(Animation<TextureAtlas.AtlasRegion> animation,
      float x, float y, float width, float height,
      float originX, float originY, boolean flipX, boolean flipY,
      float angle, boolean looping, LevelGenerator level) {
    this.animation = animation;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.originX = originX;
    this.originY = originY;
    this.angle = angle;
    this.flipX = flipX;
    this.flipY = flipY;
    this.looping = looping;
    this.level = level;
    // Looping animations start at a random point in 0 to animation.getAnimationDuration(), so copies do not play in
    // step. Others start at 0.
    this.stateTime = looping ? context.rng.visual.range(0f, animation.getAnimationDuration()) : 0f;
  }

  public void draw(Rectangle clip) {
    TextureAtlas.AtlasRegion frame = animation.getKeyFrame(stateTime, looping);
    // Only x is shifted by level.scrollX, so the level scrolls horizontally while y is used as
    // given.
    context.ghoulRenderer.drawFlipped(
        frame,
        x + level.scrollX,
        y,
        width,
        height,
        originX,
        originY,
        flipX,
        flipY,
        angle,
        clip);
  }

  public boolean update(float delta) {
    stateTime += delta;
    // Returns true once a non-looping animation reaches animation.getAnimationDuration(). Looping ones never report
    // done.
    return !looping && stateTime >= animation.getAnimationDuration();
  }
}

package app.ui;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Pool;

import app.game.GameScreen;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.level.LevelGenerator;

public class Entity {

  /**
   * init() must run first, because pool is null until then.
   */
  public static Entity obtain() {
    return pool.obtain();
  }

  public static void init(GameScreen context) {
    Entity.context = context;
    // Each call replaces the pool, so entities freed afterwards go into the new one.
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
  public float scale;
  public float rotation;

  private float originX;
  private float originY;
  private float alpha;
  private boolean flipX;
  private boolean flipY;
  private boolean looping;

  private float stateTime;
  private LevelGenerator level;

  /**
   * After free() the entity can come back from obtain(), so the caller must drop its reference.
   */
  public void free() {
    pool.free(this);
  }

  public void init(Animation<TextureAtlas.AtlasRegion> animation,
      float x, float y, float scale, float rotation,
      float originX, float originY, boolean flipX, boolean flipY,
      float alpha, boolean looping, LevelGenerator level) {
    this.animation = animation;
    this.x = x;
    this.y = y;
    this.scale = scale;
    this.rotation = rotation;
    this.originX = originX;
    this.originY = originY;
    this.alpha = alpha;
    this.flipX = flipX;
    this.flipY = flipY;
    this.looping = looping;
    this.level = level;
    // Looping animations start at a random point in 0 to animation.getAnimationDuration(), so copies do not play in
    // step. Others start at 0.
    this.stateTime = looping ? context.rng.visual.range(0f, animation.getAnimationDuration()) : 0f;
  }

  public void draw(Rectangle r) {
    TextureAtlas.AtlasRegion s = animation.getKeyFrame(stateTime, looping);
    context.ghoulRenderer.drawFlipped(
        s,
        x + level.scrollX,
        y,
        scale,
        rotation,
        originX,
        originY,
        flipX,
        flipY,
        alpha,
        r);
  }

  public boolean update(float delta) {
    stateTime += delta;
    // Returns true once a non-looping animation reaches animation.getAnimationDuration(). Looping ones never report
    // done.
    return !looping && stateTime >= animation.getAnimationDuration();
  }
}

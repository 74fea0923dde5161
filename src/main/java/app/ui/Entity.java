package app.ui;

import J.n_2;

import Q.J_2;

import app.game.GameScreen;

import v.m_2;

import app.level.LevelGenerator;

public class Entity {

  /**
   * init() must run first, because pool is null until then.
   */
  public static Entity obtain() {
    return pool.f();
  }

  public static void init(GameScreen context) {
    Entity.context = context;
    // Each call replaces the pool, so entities freed afterwards go into the new one.
    pool = new J_2<Entity>() {
      @Override
      protected Entity e() {
        return new Entity();
      }
    };
  }

  private static J_2<Entity> pool;
  private static GameScreen context;

  private v.a_2<m_2.a_2> animation;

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
    pool.c(this);
  }

  public void set(v.a_2<m_2.a_2> animation,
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
    // Looping animations start at a random point in 0 to animation.a(), so copies do not play in
    // step. Others start at 0.
    this.stateTime = looping ? context.random.generator.range(0f, animation.a()) : 0f;
  }

  public void draw(n_2 r) {
    m_2.a_2 s = animation.c(stateTime, looping);
    context.renderer.draw(
        s,
        x + level.offsetX,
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
    // Returns true once a non-looping animation reaches animation.a(). Looping ones never report
    // done.
    return !looping && stateTime >= animation.a();
  }
}

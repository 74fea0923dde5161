/*
 * Looks up every obstacle, saw, rocket, bird, ribbon, flag, cross and poof image from the skin by
 * name and stores each in a public field, either as a single atlas region or as a timed frame
 * sequence. Most entries come in pairs: one from a plain folder and one from a folder whose name
 * ends in _vs, with the same file names. Sequences are built by reading numbered frames 0 to n-1
 * into an array and wrapping it in an Animation with a fixed seconds-per-frame value. The bird
 * sequences get LOOP or NORMAL set right after construction.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Holds every sprite and frame sequence the game draws, all fetched by key from game.skin. Every
 * public field stays null until loadSprites() runs, so call it once the assets are available and
 * before any field is read.
 */
public class SpriteLibrary {
  /**
   * Read only inside loadSprites and loadAnimation, so game.skin is consulted at load time, not
   * when the constructor runs.
   */
  private GameScreen game;

  public SpriteLibrary(GameScreen game) {
    this.game = game;
  }

  // animation loader
  private Animation<TextureAtlas.AtlasRegion> loadAnimation(String basePath, int count, float speed, boolean zeroPad) {
    // Frames are stored at the index they were read from, so frame i of the sequence is the region
    // named basePath plus i. A negative count throws NegativeArraySizeException from this
    // allocation.
    TextureAtlas.AtlasRegion[] frames = new TextureAtlas.AtlasRegion[count];
    for (int i = 0; i < count; i++) {
      // Zero padding applies only to indices 0 to 9. With basePath "poof_red/poof_red_" and
      // zeroPad true, i = 4 gives "poof_red/poof_red_04" and i = 10 gives "poof_red/poof_red_10".
      // With zeroPad false, i = 4 gives "poof_red/poof_red_4".
      String path = (i < 10 && zeroPad) ? basePath + "0" + i : basePath + i;
      // The cast needs the skin to hold an atlas region under that name. A missing name or a
      // region of another type throws here, and the exception propagates out of loadSprites.
      frames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion(path);
    }
    // No play mode is set here, unlike the bird sequences, which call setPlayMode() with LOOP or NORMAL
    // right after construction.
    return new Animation<>(speed, frames);
  }


  // Einzelbilder (Sprites)
  public TextureAtlas.AtlasRegion stoneMiddle, stoneEnd;
  /**
   * Each obstacle family has a middle piece and an end piece, plus a second middle/end pair loaded
   * from names ending in _v2.
   */
  public TextureAtlas.AtlasRegion stoneMiddleVariant, stoneEndVariant;
  public TextureAtlas.AtlasRegion spikesMiddle, spikesEnd;
  /**
   * This Alt pair is declared with the plain set but loaded from pipe_vs, the folder the Alt block
   * below uses. Spikes have no _v2 pair.
   */
  public TextureAtlas.AtlasRegion spikesMiddleAlt, spikesEndAlt;
  public TextureAtlas.AtlasRegion treeMiddle, treeEnd;
  public TextureAtlas.AtlasRegion treeMiddleVariant, treeEndVariant;
  public TextureAtlas.AtlasRegion plantMiddle, plantEnd;
  public TextureAtlas.AtlasRegion plantMiddleVariant, plantEndVariant;
  /**
   * These load pipe_tendril and pipe_tendril_end, a third tendril pair alongside the tendril-2
   * ones.
   */
  public TextureAtlas.AtlasRegion plantMiddleFastVariant, plantEndFast;
  public TextureAtlas.AtlasRegion geruestMiddle, geruestEnd;
  public TextureAtlas.AtlasRegion geruestMiddleVariant, geruestEndVariant;
  /**
   * One cap per family, loaded from the _bd names; caps have no middle/end split and no _v2 form.
   */
  public TextureAtlas.AtlasRegion stoneCap, spikesCap, plantCap, treeCap, geruestCap;

  /**
   * The Alt fields mirror the ones above but load from the _vs folders. Keep both sets in step when
   * a sprite is added or renamed.
   */
  public TextureAtlas.AtlasRegion stoneMiddleAlt, stoneEndAlt;
  /**
   * Names map one to one: for example, treeEndAltVariant loads pipe_vs/pipe_tree_end_v2, just as
   * treeEndVariant loads pipe/pipe_tree_end_v2.
   */
  public TextureAtlas.AtlasRegion stoneMiddleAltVariant, stoneEndAltVariant;
  public TextureAtlas.AtlasRegion treeMiddleAlt, treeEndAlt;
  public TextureAtlas.AtlasRegion treeMiddleAltVariant, treeEndAltVariant;
  public TextureAtlas.AtlasRegion plantMiddleAlt, plantEndAlt;
  public TextureAtlas.AtlasRegion plantMiddleAltVariant, plantEndAltVariant;
  public TextureAtlas.AtlasRegion plantMiddleFastAltVariant, plantEndFastAlt;
  public TextureAtlas.AtlasRegion geruestMiddleAlt, geruestEndAlt;
  public TextureAtlas.AtlasRegion geruestMiddleAltVariant, geruestEndAltVariant;
  public TextureAtlas.AtlasRegion stoneCapAlt, spikesCapAlt, plantCapAlt, treeCapAlt, geruestCapAlt;

  /**
   * large and small load saw_1 and sawfast_1; enlargedLarge and enlargedSmall load the _2 images
   * with the same stems.
   */
  public TextureAtlas.AtlasRegion
      large,
      enlargedLarge;
  public TextureAtlas.AtlasRegion small, enlargedSmall;
  /**
   * Loaded from saw_vs, these cover only the _1 images, so enlargedLarge and enlargedSmall have no
   * saw_vs counterpart.
   */
  public TextureAtlas.AtlasRegion verticalLarge, verticalSmall;

  // Rocket animations
  public Animation<TextureAtlas.AtlasRegion>
      rocketSide,
      rocketUp,
      rocketDown,
      rocketSideGhost,
      rocketUpGhost,
      rocketDownGhost;

  // Bird animations
  public Animation<TextureAtlas.AtlasRegion> flyAnim, crashAnim, dieAnim, flyOutAnim, idleAnim;
  /**
   * These pair in order with the line above: vsBirdFlight, vsBirdDive, deathAnimation,
   * vsBirdRollVictory and vsBirdVictory2 match flyAnim, crashAnim, dieAnim, flyOutAnim and
   * idleAnim. Each is built from a _vs folder with the same frame count, speed and play mode as
   * its partner.
   */
  public Animation<TextureAtlas.AtlasRegion> vsBirdFlight, vsBirdDive, deathAnimation, vsBirdRollVictory, vsBirdVictory2;

  // Ribbon animations
  public Animation<TextureAtlas.AtlasRegion> gapParticle, gapParticleVersus, pipeParticle, pipeParticleVersus;

  // Versus cross animation
  public Animation<TextureAtlas.AtlasRegion> versusCross;

  // Poof animations
  public Animation<TextureAtlas.AtlasRegion> burstA, burstB, burstC;

  // Rocket animations (colored)
  public Animation<TextureAtlas.AtlasRegion> rocketA, rocketB, rocketC;

  /**
   * Assigns every field from game.skin. Calling it again replaces each field with a fresh lookup
   * and new sequence objects, so code still holding the old references keeps the old ones.
   */
  public void loadSprites() {

    // Gänge

    // Stone
    stoneMiddle = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_stone-2");
    // The assignments do not depend on each other, so order matters only on failure. An exception
    // from any lookup leaves the earlier fields assigned and the later ones unchanged, which on a
    // first call means null.
    stoneEnd = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_stone_end-2");
    stoneMiddleVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_stone-2_v2");
    stoneEndVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_stone_end-2_v2");
    spikesMiddle = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_schloss");
    spikesEnd = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_schloss_end");
    spikesMiddleAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_schloss");
    spikesEndAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_schloss_end");

    // Tree
    treeMiddle = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tree");
    treeEnd = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tree_end");
    treeMiddleVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tree_v2");
    treeEndVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tree_end_v2");

    // Tendril
    plantMiddle = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril-2");
    plantEnd = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril-2_end");
    plantMiddleVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril-2_v2");
    plantEndVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril-2_end_v2");
    plantMiddleFastVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril");
    plantEndFast = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril_end");

    // Wood
    geruestMiddle = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_wood");
    geruestEnd = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_wood_end");
    geruestMiddleVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_wood_v2");
    geruestEndVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_wood_end_v2");

    // bd variants
    stoneCap = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_stone_bd-2");
    spikesCap = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_schloss_bd");
    plantCap = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tendril_bd");
    treeCap = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_tree_bd");
    geruestCap = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe/pipe_wood_bd");

    // VS Stone
    stoneMiddleAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_stone-2");
    stoneMiddleAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_stone-2_v2");
    stoneEndAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_stone_end-2");
    stoneEndAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_stone_end-2_v2");

    // VS Tree
    treeMiddleAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tree");
    treeMiddleAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tree_v2");
    treeEndAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tree_end");
    treeEndAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tree_end_v2");

    // VS Tendril
    plantMiddleAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril-2");
    plantMiddleAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril-2_v2");
    plantEndAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril-2_end");
    plantEndAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril-2_end_v2");
    plantMiddleFastAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril");
    plantEndFastAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril_end");

    // VS Wood
    geruestMiddleAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_wood");
    geruestMiddleAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_wood_v2");
    geruestEndAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_wood_end");
    geruestEndAltVariant = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_wood_end_v2");

    // VS bd variants
    stoneCapAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_stone_bd-2");
    spikesCapAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_schloss_bd");
    plantCapAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tendril_bd");
    treeCapAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_tree_bd");
    geruestCapAlt = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/biome_gras/pipe_vs/pipe_wood_bd");

    // SAW
    large = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw/saw_1");
    small = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw/sawfast_1");
    enlargedLarge = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw/saw_2");
    enlargedSmall = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw/sawfast_2");

    // SAW VS
    verticalLarge = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw_vs/saw_1");
    verticalSmall = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/saw_vs/sawfast_1");

    // ROCKET

    TextureAtlas.AtlasRegion[] tmpRocketFromLeft = new TextureAtlas.AtlasRegion[7];
    for (int i = 0; i < tmpRocketFromLeft.length; i++)
      tmpRocketFromLeft[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/rocket_neu/rocket_from_left_" + i);
    // No play mode is set, so in the constructor's NORMAL mode getKeyFrame(stateTime) stays on
    // frame 6 once stateTime passes 0.7 s, unless the caller asks for looping.
    rocketSide = new Animation<>(0.1f, tmpRocketFromLeft);

    TextureAtlas.AtlasRegion[] tmpRocketFromTop = new TextureAtlas.AtlasRegion[7];
    for (int i = 0; i < tmpRocketFromTop.length; i++)
      tmpRocketFromTop[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/rocket_neu/rocket_from_top_" + i);
    rocketUp = new Animation<>(0.1f, tmpRocketFromTop);

    TextureAtlas.AtlasRegion[] tmpRocketFromBottom = new TextureAtlas.AtlasRegion[7];
    for (int i = 0; i < tmpRocketFromBottom.length; i++)
      tmpRocketFromBottom[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/rocket_neu/rocket_from_bottom_" + i);
    rocketDown = new Animation<>(0.1f, tmpRocketFromBottom);

    // ROCKET VS
    TextureAtlas.AtlasRegion[] tmpVsRocketFromLeft = new TextureAtlas.AtlasRegion[7];
    // The _vs rockets repeat the three sequences above from rocket_neu_vs, with the same 7 frames
    // and 0.7 s pass.
    for (int i = 0; i < tmpVsRocketFromLeft.length; i++)
      tmpVsRocketFromLeft[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/rocket_neu_vs/rocket_from_left_" + i);
    rocketSideGhost = new Animation<>(0.1f, tmpVsRocketFromLeft);

    TextureAtlas.AtlasRegion[] tmpVsRocketFromTop = new TextureAtlas.AtlasRegion[7];
    for (int i = 0; i < tmpVsRocketFromTop.length; i++)
      tmpVsRocketFromTop[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/rocket_neu_vs/rocket_from_top_" + i);
    rocketUpGhost = new Animation<>(0.1f, tmpVsRocketFromTop);

    TextureAtlas.AtlasRegion[] tmpVsRocketFromBottom = new TextureAtlas.AtlasRegion[7];
    for (int i = 0; i < tmpVsRocketFromBottom.length; i++)
      tmpVsRocketFromBottom[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("obstacles/rocket_neu_vs/rocket_from_bottom_" + i);
    rocketDownGhost = new Animation<>(0.1f, tmpVsRocketFromBottom);

    // BIRD ANIMATIONS

    // Flight (18 Frames, Loop)
    TextureAtlas.AtlasRegion[] birdFlightFrames = new TextureAtlas.AtlasRegion[18];
    // The flight cycle of 18 frames at 0.03 s repeats every 0.54 s. With LOOP, stateTime 0.58 s is
    // 19.3 frames in, and 19 mod 18 gives frame 1.
    for (int i = 0; i < birdFlightFrames.length; i++)
      birdFlightFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird/bird_" + i);
    flyAnim = new Animation<>(0.03f, birdFlightFrames);
    flyAnim.setPlayMode(Animation.PlayMode.LOOP);

    // Dive (10 Frames, Loop)
    TextureAtlas.AtlasRegion[] birdDiveFrames = new TextureAtlas.AtlasRegion[10];
    // The dive loop is 10 × 0.03 = 0.3 s per cycle.
    for (int i = 0; i < birdDiveFrames.length; i++)
      birdDiveFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_sturzflug/sturzflug_" + i);
    crashAnim = new Animation<>(0.03f, birdDiveFrames);
    crashAnim.setPlayMode(Animation.PlayMode.LOOP);

    // Death (5 Frames, Normal)
    TextureAtlas.AtlasRegion[] birdDeathFrames = new TextureAtlas.AtlasRegion[5];
    // Death plays once in 5 × 0.03 = 0.15 s. After that, NORMAL mode holds the last frame, and
    // isAnimationFinished(stateTime) turns true once stateTime reaches about 0.15 s.
    for (int i = 0; i < birdDeathFrames.length; i++)
      birdDeathFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_death/death_" + i);
    dieAnim = new Animation<>(0.03f, birdDeathFrames);
    dieAnim.setPlayMode(Animation.PlayMode.NORMAL);

    // Roll Victory (21 Frames, Normal)
    TextureAtlas.AtlasRegion[] birdRollVictoryFrames = new TextureAtlas.AtlasRegion[21];
    for (int i = 0; i < birdRollVictoryFrames.length; i++)
      birdRollVictoryFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_roll_victory/roll_" + i);
    // flyOutAnim is built from the bird_roll_victory frames. At 0.04 s per frame it runs 21 × 0.04
    // = 0.84 s, then stays on frame 20.
    flyOutAnim = new Animation<>(0.04f, birdRollVictoryFrames);
    flyOutAnim.setPlayMode(Animation.PlayMode.NORMAL);

    // Victory 2 (35 Frames, Normal)
    TextureAtlas.AtlasRegion[] birdVictory2Frames = new TextureAtlas.AtlasRegion[35];
    for (int i = 0; i < birdVictory2Frames.length; i++)
      birdVictory2Frames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_victory_2/vict_" + i);
    // idleAnim is built from the bird_victory_2 frames. At 0.05 s per frame, its single pass lasts
    // 35 × 0.05 = 1.75 s before it holds the last frame.
    idleAnim = new Animation<>(0.05f, birdVictory2Frames);
    idleAnim.setPlayMode(Animation.PlayMode.NORMAL);

    // BIRD ANIMATIONS vs

    // Flight vs (18 Frames, Loop)
    TextureAtlas.AtlasRegion[] vsBirdFlightFrames = new TextureAtlas.AtlasRegion[18];
    // Each _vs bird sequence copies the frame count, speed and play mode of its partner above, so
    // a timing change on one side needs the same change here.
    for (int i = 0; i < vsBirdFlightFrames.length; i++)
      vsBirdFlightFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_vs/bird_" + i);
    vsBirdFlight = new Animation<>(0.03f, vsBirdFlightFrames);
    vsBirdFlight.setPlayMode(Animation.PlayMode.LOOP);

    // Dive vs (10 Frames, Loop)
    TextureAtlas.AtlasRegion[] vsBirdDiveFrames = new TextureAtlas.AtlasRegion[10];
    for (int i = 0; i < vsBirdDiveFrames.length; i++)
      vsBirdDiveFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_sturzflug_vs/sturzflug_" + i);
    vsBirdDive = new Animation<>(0.03f, vsBirdDiveFrames);
    vsBirdDive.setPlayMode(Animation.PlayMode.LOOP);

    // Death vs (5 Frames, Normal)
    TextureAtlas.AtlasRegion[] vsBirdDeathFrames = new TextureAtlas.AtlasRegion[5];
    for (int i = 0; i < vsBirdDeathFrames.length; i++)
      vsBirdDeathFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_death_vs/death_" + i);
    deathAnimation = new Animation<>(0.03f, vsBirdDeathFrames);
    deathAnimation.setPlayMode(Animation.PlayMode.NORMAL);

    // Roll Victory vs (21 Frames, Normal)
    TextureAtlas.AtlasRegion[] vsBirdRollVictoryFrames = new TextureAtlas.AtlasRegion[21];
    for (int i = 0; i < vsBirdRollVictoryFrames.length; i++)
      vsBirdRollVictoryFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_roll_victory_vs/roll_" + i);
    vsBirdRollVictory = new Animation<>(0.04f, vsBirdRollVictoryFrames);
    vsBirdRollVictory.setPlayMode(Animation.PlayMode.NORMAL);

    // Victory 2 vs (35 Frames, Normal)
    TextureAtlas.AtlasRegion[] vsBirdVictory2Frames = new TextureAtlas.AtlasRegion[35];
    for (int i = 0; i < vsBirdVictory2Frames.length; i++)
      vsBirdVictory2Frames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("bird_victory_2_vs/vict_" + i);
    vsBirdVictory2 = new Animation<>(0.05f, vsBirdVictory2Frames);
    vsBirdVictory2.setPlayMode(Animation.PlayMode.NORMAL);

    // RIBBON ANIMATIONS
    TextureAtlas.AtlasRegion[] ribFrames = new TextureAtlas.AtlasRegion[14];
    // Ribbon and flag sequences get no setPlayMode() call, so they keep whatever mode the constructor sets.
    for (int i = 0; i < ribFrames.length; i++)
      ribFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("ribbon2/rib_" + i);
    // 14 frames at 0.075 s give 1.05 s per pass. The flag sequence below and both _vs copies use
    // the same timing.
    gapParticle = new Animation<>(0.075f, ribFrames);

    TextureAtlas.AtlasRegion[] flagFrames = new TextureAtlas.AtlasRegion[14];
    for (int i = 0; i < flagFrames.length; i++)
      flagFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("fahne/fahne_" + i);
    pipeParticle = new Animation<>(0.075f, flagFrames);

    // versus cross animation
    versusCross = loadAnimation("versus_cross/crossedout_", 8, 0.1f, false);

    // versus Ribbon vs
    TextureAtlas.AtlasRegion[] vsRibFrames = new TextureAtlas.AtlasRegion[14];
    for (int i = 0; i < vsRibFrames.length; i++)
      vsRibFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("ribbon2_vs/rib_" + i);
    gapParticleVersus = new Animation<>(0.075f, vsRibFrames);

    TextureAtlas.AtlasRegion[] vsFlagFrames = new TextureAtlas.AtlasRegion[14];
    for (int i = 0; i < vsFlagFrames.length; i++)
      vsFlagFrames[i] = (TextureAtlas.AtlasRegion) game.skin.getRegion("fahne_vs/fahne_" + i);
    pipeParticleVersus = new Animation<>(0.075f, vsFlagFrames);

    // poof and colored rocket animations
    burstA = loadAnimation("poof_green/poof_green_", 11, 0.05f, true);
    burstB = loadAnimation("poof_red/poof_red_", 11, 0.05f, true);
    burstC = loadAnimation("poof_blue/poof_blue_", 11, 0.05f, true);

    // Colored rocket frames are unpadded, rocket_green_0 to rocket_green_6. At 0.05 s per frame
    // they cycle in 0.35 s, twice as fast as the obstacle rockets.
    rocketA = loadAnimation("rocket_green/rocket_green_", 7, 0.05f, false);
    rocketB = loadAnimation("rocket_red/rocket_red_", 7, 0.05f, false);
    rocketC = loadAnimation("rocket_blue/rocket_blue_", 7, 0.05f, false);
  }
}

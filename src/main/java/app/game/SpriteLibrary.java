package app.game;

import v.a_2;
import v.m_2;

/**
 * Holds every sprite and frame sequence the game draws, all fetched by key from game.assets. Every
 * public field stays null until loadSprites() runs, so call it once the assets are available and
 * before any field is read.
 */
public class SpriteLibrary {
  private Game game;

  public SpriteLibrary(Game game) {
    this.game = game;
  }

  // animation loader
  private a_2<m_2.a_2> loadAnimation(String basePath, int count, float speed, boolean zeroPad) {
    // Builds frames from the keys basePath + index for indices 0 to count - 1, kept in index
    // order. With zeroPad, count 11 loads _00 to _09 and then _10. Without it, count 7 loads _0 to
    // _6. A count of 0 gives an empty frame list, and a negative count throws when the array is
    // created.
    m_2.a_2[] frames = new m_2.a_2[count];
    for (int i = 0; i < count; i++) {
      // Only one "0" is added, and only below 10, so padded keys are two digits for indices 0 to
      // 99 (03, 10, 42).
      String path = (i < 10 && zeroPad) ? basePath + "0" + i : basePath + i;
      frames[i] = game.assets.get(path);
    }
    // No play mode is set here, unlike the bird sequences, which call f() with LOOP or NORMAL
    // right after construction.
    return new a_2<>(speed, frames);
  }


  // Einzelbilder (Sprites)
  public m_2.a_2 pipeStone2, pipeStoneEnd2;
  public m_2.a_2 pipeStone2V2, pipeStoneEnd2V2;
  public m_2.a_2 pipeSchloss, pipeSchlossEnd;
  public m_2.a_2 vsPipeSchloss, vsPipeSchlossEnd;
  public m_2.a_2 pipeTree, pipeTreeEnd;
  public m_2.a_2 pipeTreeV2, pipeTreeEndV2;
  public m_2.a_2 pipeTendril2, pipeTendril2End;
  public m_2.a_2 pipeTendril2V2, pipeTendril2EndV2;
  public m_2.a_2 pipeTendril, pipeTendrilEnd;
  public m_2.a_2 pipeWood, pipeWoodEnd;
  public m_2.a_2 pipeWoodV2, pipeWoodEndV2;
  public m_2.a_2 pipeStoneBd2, pipeSchlossBd, pipeTendrilBd, pipeTreeBd, pipeWoodBd;

  /**
   * The vs fields mirror the ones above but load from the _vs folders. Keep both sets in step when
   * a sprite is added or renamed.
   */
  public m_2.a_2 vsPipeStone2, vsPipeStoneEnd2;
  public m_2.a_2 vsPipeStone2V2, vsPipeStoneEnd2V2;
  public m_2.a_2 vsPipeTree, vsPipeTreeEnd;
  public m_2.a_2 vsPipeTreeV2, vsPipeTreeEndV2;
  public m_2.a_2 vsPipeTendril2, vsPipeTendril2End;
  public m_2.a_2 vsPipeTendril2V2, vsPipeTendril2EndV2;
  public m_2.a_2 vsPipeTendril, vsPipeTendrilEnd;
  public m_2.a_2 vsPipeWood, vsPipeWoodEnd;
  public m_2.a_2 vsPipeWoodV2, vsPipeWoodEndV2;
  public m_2.a_2 vsPipeStoneBd2, vsPipeSchlossBd, vsPipeTendrilBd, vsPipeTreeBd, vsPipeWoodBd;

  public m_2.a_2
      sawOne,
      sawTwo;
  public m_2.a_2 sawFastOne, sawFastTwo;
  public m_2.a_2 vsSawOne, vsSawFastOne;

  // Rocket animations
  public a_2<m_2.a_2>
      rocketFromLeft,
      rocketFromTop,
      rocketFromBottom,
      vsRocketFromLeft,
      vsRocketFromTop,
      vsRocketFromBottom;

  // Bird animations
  public a_2<m_2.a_2> birdFlight, birdDive, birdDeath, birdRollVictory, birdVictory2;
  public a_2<m_2.a_2> vsBirdFlight, vsBirdDive, vsBirdDeath, vsBirdRollVictory, vsBirdVictory2;

  // Ribbon animations
  public a_2<m_2.a_2> ribbon2, vsRibbon2, flag, vsFlag;

  // Versus cross animation
  public a_2<m_2.a_2> versusCross;

  // Poof animations
  public a_2<m_2.a_2> poofGreen, poofRed, poofBlue;

  // Rocket animations (colored)
  public a_2<m_2.a_2> rocketGreen, rocketRed, rocketBlue;

  /**
   * Assigns every field from game.assets. Calling it again replaces each field with a fresh lookup
   * and new sequence objects, so code still holding the old references keeps the old ones.
   */
  public void loadSprites() {

    // Gänge

    // Stone
    pipeStone2 = game.assets.get("obstacles/biome_gras/pipe/pipe_stone-2");
    pipeStoneEnd2 = game.assets.get("obstacles/biome_gras/pipe/pipe_stone_end-2");
    pipeStone2V2 = game.assets.get("obstacles/biome_gras/pipe/pipe_stone-2_v2");
    pipeStoneEnd2V2 = game.assets.get("obstacles/biome_gras/pipe/pipe_stone_end-2_v2");
    pipeSchloss = game.assets.get("obstacles/biome_gras/pipe/pipe_schloss");
    pipeSchlossEnd = game.assets.get("obstacles/biome_gras/pipe/pipe_schloss_end");
    // The vs castle pipe is loaded here with the normal stone pipes, not in the VS blocks further
    // down.
    vsPipeSchloss = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_schloss");
    vsPipeSchlossEnd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_schloss_end");

    // Tree
    pipeTree = game.assets.get("obstacles/biome_gras/pipe/pipe_tree");
    pipeTreeEnd = game.assets.get("obstacles/biome_gras/pipe/pipe_tree_end");
    pipeTreeV2 = game.assets.get("obstacles/biome_gras/pipe/pipe_tree_v2");
    pipeTreeEndV2 = game.assets.get("obstacles/biome_gras/pipe/pipe_tree_end_v2");

    // Tendril
    pipeTendril2 = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril-2");
    pipeTendril2End = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril-2_end");
    pipeTendril2V2 = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril-2_v2");
    pipeTendril2EndV2 = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril-2_end_v2");
    pipeTendril = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril");
    pipeTendrilEnd = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril_end");

    // Wood
    pipeWood = game.assets.get("obstacles/biome_gras/pipe/pipe_wood");
    pipeWoodEnd = game.assets.get("obstacles/biome_gras/pipe/pipe_wood_end");
    pipeWoodV2 = game.assets.get("obstacles/biome_gras/pipe/pipe_wood_v2");
    pipeWoodEndV2 = game.assets.get("obstacles/biome_gras/pipe/pipe_wood_end_v2");

    // bd variants
    pipeStoneBd2 = game.assets.get("obstacles/biome_gras/pipe/pipe_stone_bd-2");
    pipeSchlossBd = game.assets.get("obstacles/biome_gras/pipe/pipe_schloss_bd");
    pipeTendrilBd = game.assets.get("obstacles/biome_gras/pipe/pipe_tendril_bd");
    pipeTreeBd = game.assets.get("obstacles/biome_gras/pipe/pipe_tree_bd");
    pipeWoodBd = game.assets.get("obstacles/biome_gras/pipe/pipe_wood_bd");

    // VS Stone
    vsPipeStone2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_stone-2");
    vsPipeStone2V2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_stone-2_v2");
    vsPipeStoneEnd2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_stone_end-2");
    vsPipeStoneEnd2V2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_stone_end-2_v2");

    // VS Tree
    vsPipeTree = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tree");
    vsPipeTreeV2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tree_v2");
    vsPipeTreeEnd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tree_end");
    vsPipeTreeEndV2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tree_end_v2");

    // VS Tendril
    vsPipeTendril2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril-2");
    vsPipeTendril2V2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril-2_v2");
    vsPipeTendril2End = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril-2_end");
    vsPipeTendril2EndV2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril-2_end_v2");
    vsPipeTendril = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril");
    vsPipeTendrilEnd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril_end");

    // VS Wood
    vsPipeWood = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_wood");
    vsPipeWoodV2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_wood_v2");
    vsPipeWoodEnd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_wood_end");
    vsPipeWoodEndV2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_wood_end_v2");

    // VS bd variants
    vsPipeStoneBd2 = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_stone_bd-2");
    vsPipeSchlossBd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_schloss_bd");
    vsPipeTendrilBd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tendril_bd");
    vsPipeTreeBd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_tree_bd");
    vsPipeWoodBd = game.assets.get("obstacles/biome_gras/pipe_vs/pipe_wood_bd");

    // SAW
    sawOne = game.assets.get("obstacles/saw/saw_1");
    sawFastOne = game.assets.get("obstacles/saw/sawfast_1");
    sawTwo = game.assets.get("obstacles/saw/saw_2");
    sawFastTwo = game.assets.get("obstacles/saw/sawfast_2");

    // SAW VS
    vsSawOne = game.assets.get("obstacles/saw_vs/saw_1");
    vsSawFastOne = game.assets.get("obstacles/saw_vs/sawfast_1");

    // ROCKET

    m_2.a_2[] tmpRocketFromLeft = new m_2.a_2[7];
    // The loop runs to the array length, so the array size is the only frame count. The keys end
    // in _0 to _6 with no zero padding.
    for (int i = 0; i < tmpRocketFromLeft.length; i++)
      tmpRocketFromLeft[i] = game.assets.get("obstacles/rocket_neu/rocket_from_left_" + i);
    rocketFromLeft = new a_2<>(0.1f, tmpRocketFromLeft);

    m_2.a_2[] tmpRocketFromTop = new m_2.a_2[7];
    for (int i = 0; i < tmpRocketFromTop.length; i++)
      tmpRocketFromTop[i] = game.assets.get("obstacles/rocket_neu/rocket_from_top_" + i);
    rocketFromTop = new a_2<>(0.1f, tmpRocketFromTop);

    m_2.a_2[] tmpRocketFromBottom = new m_2.a_2[7];
    for (int i = 0; i < tmpRocketFromBottom.length; i++)
      tmpRocketFromBottom[i] = game.assets.get("obstacles/rocket_neu/rocket_from_bottom_" + i);
    rocketFromBottom = new a_2<>(0.1f, tmpRocketFromBottom);

    // ROCKET VS
    m_2.a_2[] tmpVsRocketFromLeft = new m_2.a_2[7];
    // The vs rockets use the same 7 frames and 0.1f as the normal rockets, only from the
    // rocket_neu_vs folder.
    for (int i = 0; i < tmpVsRocketFromLeft.length; i++)
      tmpVsRocketFromLeft[i] = game.assets.get("obstacles/rocket_neu_vs/rocket_from_left_" + i);
    vsRocketFromLeft = new a_2<>(0.1f, tmpVsRocketFromLeft);

    m_2.a_2[] tmpVsRocketFromTop = new m_2.a_2[7];
    for (int i = 0; i < tmpVsRocketFromTop.length; i++)
      tmpVsRocketFromTop[i] = game.assets.get("obstacles/rocket_neu_vs/rocket_from_top_" + i);
    vsRocketFromTop = new a_2<>(0.1f, tmpVsRocketFromTop);

    m_2.a_2[] tmpVsRocketFromBottom = new m_2.a_2[7];
    for (int i = 0; i < tmpVsRocketFromBottom.length; i++)
      tmpVsRocketFromBottom[i] = game.assets.get("obstacles/rocket_neu_vs/rocket_from_bottom_" + i);
    vsRocketFromBottom = new a_2<>(0.1f, tmpVsRocketFromBottom);

    // BIRD ANIMATIONS

    // Flight (18 Frames, Loop)
    m_2.a_2[] birdFlightFrames = new m_2.a_2[18];
    // Each frame count must match the number of numbered keys stored under that folder. A count
    // that is too high asks for a key with no matching asset.
    for (int i = 0; i < birdFlightFrames.length; i++)
      birdFlightFrames[i] = game.assets.get("bird/bird_" + i);
    birdFlight = new a_2<>(0.03f, birdFlightFrames);
    birdFlight.f(a_2.b_2.LOOP);

    // Dive (10 Frames, Loop)
    m_2.a_2[] birdDiveFrames = new m_2.a_2[10];
    for (int i = 0; i < birdDiveFrames.length; i++)
      birdDiveFrames[i] = game.assets.get("bird_sturzflug/sturzflug_" + i);
    birdDive = new a_2<>(0.03f, birdDiveFrames);
    birdDive.f(a_2.b_2.LOOP);

    // Death (5 Frames, Normal)
    m_2.a_2[] birdDeathFrames = new m_2.a_2[5];
    for (int i = 0; i < birdDeathFrames.length; i++)
      birdDeathFrames[i] = game.assets.get("bird_death/death_" + i);
    birdDeath = new a_2<>(0.03f, birdDeathFrames);
    // Death and both victory sequences use NORMAL, while flight and dive use LOOP. The vs copies
    // below repeat each count, speed and mode.
    birdDeath.f(a_2.b_2.NORMAL);

    // Roll Victory (21 Frames, Normal)
    m_2.a_2[] birdRollVictoryFrames = new m_2.a_2[21];
    for (int i = 0; i < birdRollVictoryFrames.length; i++)
      birdRollVictoryFrames[i] = game.assets.get("bird_roll_victory/roll_" + i);
    birdRollVictory = new a_2<>(0.04f, birdRollVictoryFrames);
    birdRollVictory.f(a_2.b_2.NORMAL);

    // Victory 2 (35 Frames, Normal)
    m_2.a_2[] birdVictory2Frames = new m_2.a_2[35];
    for (int i = 0; i < birdVictory2Frames.length; i++)
      birdVictory2Frames[i] = game.assets.get("bird_victory_2/vict_" + i);
    birdVictory2 = new a_2<>(0.05f, birdVictory2Frames);
    birdVictory2.f(a_2.b_2.NORMAL);

    // BIRD ANIMATIONS vs

    // Flight vs (18 Frames, Loop)
    m_2.a_2[] vsBirdFlightFrames = new m_2.a_2[18];
    for (int i = 0; i < vsBirdFlightFrames.length; i++)
      vsBirdFlightFrames[i] = game.assets.get("bird_vs/bird_" + i);
    vsBirdFlight = new a_2<>(0.03f, vsBirdFlightFrames);
    vsBirdFlight.f(a_2.b_2.LOOP);

    // Dive vs (10 Frames, Loop)
    m_2.a_2[] vsBirdDiveFrames = new m_2.a_2[10];
    for (int i = 0; i < vsBirdDiveFrames.length; i++)
      vsBirdDiveFrames[i] = game.assets.get("bird_sturzflug_vs/sturzflug_" + i);
    vsBirdDive = new a_2<>(0.03f, vsBirdDiveFrames);
    vsBirdDive.f(a_2.b_2.LOOP);

    // Death vs (5 Frames, Normal)
    m_2.a_2[] vsBirdDeathFrames = new m_2.a_2[5];
    for (int i = 0; i < vsBirdDeathFrames.length; i++)
      vsBirdDeathFrames[i] = game.assets.get("bird_death_vs/death_" + i);
    vsBirdDeath = new a_2<>(0.03f, vsBirdDeathFrames);
    vsBirdDeath.f(a_2.b_2.NORMAL);

    // Roll Victory vs (21 Frames, Normal)
    m_2.a_2[] vsBirdRollVictoryFrames = new m_2.a_2[21];
    for (int i = 0; i < vsBirdRollVictoryFrames.length; i++)
      vsBirdRollVictoryFrames[i] = game.assets.get("bird_roll_victory_vs/roll_" + i);
    vsBirdRollVictory = new a_2<>(0.04f, vsBirdRollVictoryFrames);
    vsBirdRollVictory.f(a_2.b_2.NORMAL);

    // Victory 2 vs (35 Frames, Normal)
    m_2.a_2[] vsBirdVictory2Frames = new m_2.a_2[35];
    for (int i = 0; i < vsBirdVictory2Frames.length; i++)
      vsBirdVictory2Frames[i] = game.assets.get("bird_victory_2_vs/vict_" + i);
    vsBirdVictory2 = new a_2<>(0.05f, vsBirdVictory2Frames);
    vsBirdVictory2.f(a_2.b_2.NORMAL);

    // RIBBON ANIMATIONS
    m_2.a_2[] ribFrames = new m_2.a_2[14];
    // Ribbon and flag sequences get no f() call, so they keep whatever mode the constructor sets.
    for (int i = 0; i < ribFrames.length; i++)
      ribFrames[i] = game.assets.get("ribbon2/rib_" + i);
    ribbon2 = new a_2<>(0.075f, ribFrames);

    m_2.a_2[] flagFrames = new m_2.a_2[14];
    for (int i = 0; i < flagFrames.length; i++)
      flagFrames[i] = game.assets.get("fahne/fahne_" + i);
    flag = new a_2<>(0.075f, flagFrames);

    // versus cross animation
    versusCross = loadAnimation("versus_cross/crossedout_", 8, 0.1f, false);

    // versus Ribbon vs
    m_2.a_2[] vsRibFrames = new m_2.a_2[14];
    for (int i = 0; i < vsRibFrames.length; i++)
      vsRibFrames[i] = game.assets.get("ribbon2_vs/rib_" + i);
    vsRibbon2 = new a_2<>(0.075f, vsRibFrames);

    m_2.a_2[] vsFlagFrames = new m_2.a_2[14];
    for (int i = 0; i < vsFlagFrames.length; i++)
      vsFlagFrames[i] = game.assets.get("fahne_vs/fahne_" + i);
    vsFlag = new a_2<>(0.075f, vsFlagFrames);

    // poof and colored rocket animations
    poofGreen = loadAnimation("poof_green/poof_green_", 11, 0.05f, true);
    // All three poof sets use the padded form, for example poof_red/poof_red_07 and
    // poof_red/poof_red_10.
    poofRed = loadAnimation("poof_red/poof_red_", 11, 0.05f, true);
    poofBlue = loadAnimation("poof_blue/poof_blue_", 11, 0.05f, true);

    // Colored rocket keys are unpadded: rocket_green/rocket_green_0 to
    // rocket_green/rocket_green_6.
    rocketGreen = loadAnimation("rocket_green/rocket_green_", 7, 0.05f, false);
    rocketRed = loadAnimation("rocket_red/rocket_red_", 7, 0.05f, false);
    rocketBlue = loadAnimation("rocket_blue/rocket_blue_", 7, 0.05f, false);
  }
}

/*
 * Builds and drives the parallax backdrop behind a level. prepare matches the level config's biome
 * string to one build method, which releases the old layers and refills the list from the sky at
 * the back to the nearest scenery at the front. Each frame, update turns the followed goose's x
 * position, plus tutorial scroll and minus offsetX, into a fraction of the level length and hands
 * it to every layer. draw then renders the list in order. The layer list, levelLength and
 * scrollOffset are shared, and every build resets them.
 */
package backdrop;

import app.game.GameScreen;
import app.game.PlayerGoose;
import app.game.TutorialOverlay.TutorialStage;
import app.level.LevelGenerator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import castle.CastleLayer;
import castle.MountainLayer;
import iceberg.FloeLayer;
import iceberg.IcebergLayer;
import parallax.PalmParallax;
import parallax.PyramidParallax;
import com.badlogic.gdx.utils.Array;
import valderio.ValdeRioLayer;

public class BiomeBackground {
    /**
     * Subtracted from the goose position in update, so raising it pulls every layer back toward
     * its progress-zero position.
     */
    public float offsetX;
    private GameScreen scene;
    /**
     * Copied from the level by each build, so it holds the length as of the last prepare.
     */
    private float levelLength;
    private LevelGenerator level;
    /**
     * Drawn in list order, so a layer added earlier is painted first and appears behind later
     * ones.
     */
    private Array<Layer> layers = new Array<>();
    /**
     * Extra distance added only while the tutorial simulates a pause; every build sets it back to
     * 0.
     */
    private float scrollOffset;
    /**
     * Parallel tables: entry i of names, widths and heights describes one cloud variant. init
     * fills them.
     */
    private String[] cloudNames;
    private int[] cloudWidths;
    private int[] cloudHeights;
    /**
     * Same parallel layout as the cloud tables, passed to the rock layers by the desert build.
     */
    private String[] desertNames;
    private int[] desertWidths;
    private int[] desertHeights;
    /**
     * These layer objects live as long as this backdrop and are reinitialized by init or setup in
     * each build. The TiledLayer and biome-specific layers are created anew by every build.
     */
    private SpriteLayer2 skyFactory = new SpriteLayer2();
    private HillLayer hillsBack = new HillLayer();
    private HillLayer hillsMid = new HillLayer();
    private HillLayer hillsFront = new HillLayer();
    private HillLayer hillsNear = new HillLayer();
    private SpriteLayer rocksNear = new SpriteLayer();
    private SpriteLayer rocksFar = new SpriteLayer();
    private TreeLayer mountainsA = new TreeLayer();
    private TreeLayer mountainsB = new TreeLayer();
    private TreeLayer mountainsC = new TreeLayer();
    private ValdeRioLayer fogLayer = new ValdeRioLayer();

    public BiomeBackground(GameScreen scene, LevelGenerator level) {
        this.scene = scene;
        this.level = level;
    }

    private void buildGrasBiome() {
        // Release each layer's sprites before dropping the list, so pooled sprites return to their
        // pools instead of being lost.
        for (Layer layer : layers) {
            layer.clear();
        }
        layers.clear();
        layers.add(skyFactory.setup(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_gras/parallax/sky/sky_2")));
        // One unit per 700 of level length, halved below. Example: length 10000 gives 14, so each
        // rock layer spawns 7 per batch; a length under 1400 gives 0.
        int spawnAt = (int) (level.levelLength / 700);
        // Reads cloudNames, so init must run before this build when the count is above
        // zero.
        layers.add(rocksNear.init(scene, level, 400, spawnAt / 2, 0.8f, 0.2f, 0.6f, cloudNames, cloudWidths, cloudHeights));
        // Among hill and rock layers the parallax factor rises down the list, from 0.2 to 0.9. A
        // layer's width is length times factor plus view width, and it slides by that excess over
        // the level, so higher factors move faster and read as nearer.
        layers.add(hillsBack.init(scene, level, 0, 0.3f, 0, 1.15f));
        layers.add(mountainsA.init(scene, level, 0.35f, 0.3f, 70, 1));
        layers.add(rocksFar.init(scene, level, 400, spawnAt / 2, 0.8f, 0.4f, 0.8f, cloudNames, cloudWidths, cloudHeights));
        layers.add(hillsMid.init(scene, level, 0, 0.5f, 1, 1.15f));
        layers.add(mountainsB.init(scene, level, 0.6f, 0.95f, 60, 0));
        layers.add(fogLayer.setup(scene, level, 0.65f, 0.65f, 60));
        layers.add(hillsFront.init(scene, level, -0.04f, 0.7f, 4, 1.1f));
        layers.add(mountainsC.init(scene, level, 0.8f, 1.15f, 0, 0));
        layers.add(hillsNear.init(scene, level, -0.06f, 0.9f, 3, 1.15f));
        // Divisor for progress in update. A zero length makes progress infinite or NaN.
        levelLength = level.levelLength;
        scrollOffset = 0;
    }

    private void buildIceBiome() {
        for (Layer layer : layers) {
            layer.clear();
        }
        layers.clear();
        layers.add(skyFactory.setup(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_Himmel")));
        // Anchored at the top, so the strip hangs down from 70% of screen height; with no overlay
        // only the tiles are drawn.
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_BergeHG"), null, true, false, 0.7f, 0.15f, 1));
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_eis/parallax/Snow_Parallaxe_BergeVG"), null, false, false, 0.425f, 0.175f, 1));
        layers.add(new IcebergLayer(scene, level, 0.425f, 0.2f, 1));
        layers.add(new FloeLayer(scene, level, 0.02f, 0.5f, 0.8f));
        levelLength = level.levelLength;
        scrollOffset = 0;
    }

    /**
     * Each rock strip carries an overlay; with overlayInset false the overlay fills from y 0 up to
     * the strip.
     */
    private void buildLavaBiome() {
        for (Layer layer : layers) {
            layer.clear();
        }
        layers.clear();
        layers.add(skyFactory.setup(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_Himmel_GanzesFormat")));
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_FelsenHG"), (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_FelsenHG_Erweiterung"), true, false, 0.75f, 0.15f, 0.5f));
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_FelsenLava"), (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_FelsenLava_Erweiterung"), false, false, 0, 0.3f, 0.6f));
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_Gestein"), (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_lava/parallax/lava_old/Lava_Parallaxe_Gestein_Erweiterung"), false, false, 0.1f, 0.5f, 0.7f));
        levelLength = level.levelLength;
        scrollOffset = 0;
    }

    private void buildCastleBiome() {
        for (Layer layer : layers) {
            layer.clear();
        }
        layers.clear();
        layers.add(skyFactory.setup(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_schloss/parallax/bg")));
        layers.add(new CastleLayer(scene, level, 0.175f, 1));
        layers.add(new MountainLayer(scene, level, false, 0.35f, 1));
        layers.add(new MountainLayer(scene, level, true, 0.7f, 1));
        levelLength = level.levelLength;
        scrollOffset = 0;
    }

    /**
     * Reuses both rock layers with the desert tables and the grass build's spawn-count rule,
     * interleaved with tiled mountain strips, pyramids and palms.
     */
    private void buildDesertBiome() {
        for (Layer layer : layers) {
            layer.clear();
        }
        layers.clear();
        layers.add(skyFactory.setup(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_Himmel")));
        int spawnAt = (int) (level.levelLength / 700);
        layers.add(rocksNear.init(scene, level, 400, spawnAt / 2, 0.8f, 0.2f, 0.6f, desertNames, desertWidths, desertHeights));
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_BergeHG"), (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_BergeHG_Erweiterung"), true, false, 0.4f, 0.15f, 0.7f));
        layers.add(rocksFar.init(scene, level, 400, spawnAt / 2, 0.7f, 0.3f, 1, desertNames, desertWidths, desertHeights));
        layers.add(new TiledLayer(scene, level, (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_BergeVG"), (TextureAtlas.AtlasRegion) scene.skin.getRegion("biome_wueste/parallax/Desert_Parallaxe_BergeVG_Erweiterung"), true, false, 0.35f, 0.2f, 0.6f));
        layers.add(new PyramidParallax(scene, level, 0.15f, 0.2f, 1));
        layers.add(new PalmParallax(scene, level, -0.2f, 0.6f, 0.7f));
        levelLength = level.levelLength;
        scrollOffset = 0;
    }

    /**
     * Matching is exact and case-sensitive. An unmatched name runs no build, leaving the previous
     * layers and levelLength in place.
     */
    public void prepare() {
        if (scene.levelConfig.biome.equals("biome_1") || scene.levelConfig.biome.equals("biome_1_stein")) {
            buildGrasBiome();
        } else if (scene.levelConfig.biome.equals("wueste")) {
            buildDesertBiome();
        } else if (scene.levelConfig.biome.equals("schloss")) {
            buildCastleBiome();
        } else if (scene.levelConfig.biome.equals("eis")) {
            buildIceBiome();
        } else if (scene.levelConfig.biome.equals("lava")) {
            buildLavaBiome();
        }
    }

    /**
     * Each call allocates fresh arrays, so a rock layer built earlier keeps the arrays it was
     * given. Widths and heights are base sizes that SpriteLayer multiplies by a random scale.
     */
    public void init() {
        cloudNames = new String[6];
        cloudWidths = new int[6];
        cloudHeights = new int[6];
        cloudNames[0] = "biome_gras/parallax/clouds/Cloud_V1";
        cloudNames[1] = "biome_gras/parallax/clouds/Cloud_V2";
        cloudNames[2] = "biome_gras/parallax/clouds/Cloud_V3";
        cloudNames[3] = "biome_gras/parallax/clouds/Cloud_V4";
        cloudNames[4] = "biome_gras/parallax/clouds/Cloud_V5";
        cloudNames[5] = "biome_gras/parallax/clouds/Cloud_V6";
        cloudWidths[0] = 450;
        cloudWidths[1] = 450;
        cloudWidths[2] = 450;
        cloudWidths[3] = 395;
        cloudWidths[4] = 427;
        cloudWidths[5] = 359;
        cloudHeights[0] = 119;
        cloudHeights[1] = 56;
        cloudHeights[2] = 109;
        cloudHeights[3] = 119;
        cloudHeights[4] = 52;
        cloudHeights[5] = 91;
    }

    public void draw() {
        for (int i = 0; i < layers.size; i++) {
            layers.get(i).draw();
        }
    }

    public void update(float deltaTime) {
        // Holds an x position: the replay goose's during replay, otherwise the player goose's.
        float currentY = scene.gameState == GameScreen.GameState.REPLAY ? scene.replayGoose.posX : scene.playerGoose.posX;
        if (scene.tutorialOverlay.stage != TutorialStage.DONE) {
            currentY = scene.playerGoose.posX;
            if (scene.tutorialOverlay.stage == TutorialStage.PAUSE_SIMULATION) {
                // During a paused simulation this adds SCROLL_SPEED per second, so the backdrop
                // keeps scrolling.
                scrollOffset += PlayerGoose.SCROLL_SPEED * deltaTime;
            }
        }
        // Example: distance 5000, offset 0, offsetX 0, length 10000 gives progress 0.5.
        float cameraY = currentY + scrollOffset - offsetX;
        for (int i = 0; i < layers.size; i++) {
            // Every layer gets the same fraction; each multiplies it by its own scroll span, which
            // creates the depth effect.
            layers.get(i).update(deltaTime, cameraY / levelLength);
        }
    }
}

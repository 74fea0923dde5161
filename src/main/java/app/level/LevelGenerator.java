/*
 * Builds one level of a side-scrolling run in steps, then drives and draws it. After start, each
 * update call runs one GenStep of a state machine. The player's path points mark the cells that
 * must stay free, and every other cell is filled solid. Obstacles are then placed layer by layer
 * through the spawners, and a wave-function-collapse model turns the solid mask into tiles stored
 * in tileGrid. The random choices made here all draw from game.rng.level in a fixed order, so the
 * same seed and config rebuild the same level, and checksum sums up the result. STEP_5 and STEP_6
 * place the level before or after the current one through scrollX and progressOffset, and setting
 * ready then lets the draw, update and progress methods run.
 */
package app.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

import app.game.GameScreen;
import app.game.PlayerGoose;
import app.hazard.Saw;
import app.hazard.ObstacleSpawner;
import app.hazard.PipeManager;
import app.hazard.PipeObstacle;
import app.hazard.ReelGroup;
import app.hazard.RocketPlacer;
import app.hazard.SawSpawner;
import app.ui.BitGrid;
import app.ui.Entity;
import app.ui.MathUtils;
import app.ui.Grid;
import app.ui.IntGrid;
import backdrop.BiomeBackground;
import biome.BiomeBuilder;
import biome.WfcModel;
import game.hazards.SawLayer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Gdx;
import app.actor.VersusPlayer;

import java.util.Iterator;

/**
 * Builds a level over many calls of update, then draws and advances its terrain and
 * obstacles. A versus player's level uses smaller obstacle pools and the versus textures. The
 * terrain is 22 rows of CELL, about 1080 world units high, and wraps vertically.
 */
public class LevelGenerator {

    // world units per grid cell
    private static final float CELL = 49.090908F;
    // grid rows of a level
    private static final int ROWS = 22;

    /**
     * Hash with multiplier 31 over the rocket, saw and pipe counts and the middle solidGrid row,
     * computed in STEP_4; int arithmetic wraps silently on overflow.
     */
    public int checksum;
    /**
     * Same hash as checksum over the same inputs, kept in a long.
     */
    public long checksum64;

    /**
     * Level progress in ticks. setProgress, addProgress and onStateChange keep it and every
     * spawner's own progress moving together; STEP_5 and STEP_6 set it relative to the current
     * level.
     */
    public int progressOffset;
    // number of simulation ticks needed to cross the level
    public int sliceCount;

    /**
     * Set in STEP_1: 110 for the default level, otherwise derived from levelConfig.length, and
     * used to size every grid.
     */
    private int gridSize; // level length in grid columns

    // obstacle placement state, kept between generation steps
    private int currentObstacle;
    /**
     * Width budget not yet handed to a layer. It starts at levelConfig.obstacleWidth in STEP_3,
     * gets back any width a layer did not use, and OBSTACLES_3 spends what is left.
     */
    private float remainingWidth;
    /**
     * Share of the width given to the layer that OBSTACLES_2 is placing now.
     */
    private float currentRemainingWidth;
    /**
     * Width handed to one obstacle type; after spawnObstacle it holds the width that spawner
     * returned unused.
     */
    private float currentTotalWidth;
    /**
     * Type being placed; it is kept across update calls while its spawner has not finished.
     */
    private String obstacleType;
    /**
     * True when the next layer should take a fresh share of remainingWidth. False after
     * OBSTACLES_2 returned in the middle of a layer, so the share is not taken twice.
     */
    private boolean preferNew;
    /**
     * Copied from the spawner's flag in spawnObstacle. False means the same type carries on at the
     * next call instead of a new type being drawn.
     */
    private boolean pickNew;

    // which level should be loaded: <= 0 -> default level, 1+ -> real levels
    public int levelIndex;

    /**
     * Resume position of the cell scan in WFC_TRY_CONSTRAINTS_1, and the count of prefab attempts
     * already made in WFC_TRY_CONSTRAINTS_2.
     */
    private int wfcColumn, wfcRow, wfcTries;

    /**
     * Added to the x of tiles and particles when drawing or scoring. STEP_5 sets it to
     * -levelLength for the previous level and to the current levelLength for the next one.
     */
    public float scrollX;   // terrain x position offset

    /**
     * gridSize * CELL; for example, the default 110 columns give about 5400 world units.
     */
    public float levelLength;

    /**
     * Index of the next geoPoints entry for markGeoTolerance, so a batch that stops early resumes
     * at the right point.
     */
    private int geoIndex;

    /**
     * Set by start. STEP_5 then adds the current level's sliceCount to the previous level's
     * starting progress.
     */
    private boolean carryOver;
    /**
     * Whether OBSTACLES_2 may spend leftover width on extra obstacles; OBSTACLES_1 clears it for
     * the special rocket, rocket chaos and laser patterns.
     */
    private boolean buffEnabled;

    /**
     * Sum of the biome tile weights, used to scale each weight into the 0..1 range in
     * WFC_TRY_CONSTRAINTS_2.
     */
    private float totalWeight;
    /**
     * 10% of the fully solid slots, truncated, so 57 slots allow 5 prefab attempts.
     */
    private int maxTries;

    /**
     * Radius in cells of the area markTiles keeps free around each path point; it walks back and
     * forth between minTolerance and maxTolerance.
     */
    private int toleranceLevel;
    /**
     * Direction of the tolerance walk; markTiles flips it at either bound.
     */
    private boolean movingUp;

    /**
     * Entities created by buildVisuals; updateSprites frees each one when its update reports it
     * finished, and buildVisuals frees all of them before building again.
     */
    private Array<Entity> particles = new Array<>();
    /**
     * Path points read by the tolerance steps, in pixel coordinates along the level.
     */
    public Array<PathGenerator.PathPoint> geoPoints = new Array<>();
    public FloatArray flapTimes = new FloatArray();
    /**
     * Entries are wfcGrid.getWidth() * y + x. The array is unordered, so removeIndex moves the
     * last entry into the gap.
     */
    private IntArray wfcSlots = new IntArray(false, 256); // cells where wfc may place prefabs
    /**
     * Scratch rectangle reused for every cell in renderTiles to test overlap with the view.
     */
    public Rectangle hitBox = new Rectangle();
    public Circle padding = new Circle();
    /**
     * Indexed by column and rebuilt at solidGrid's width on each buildVisuals call.
     */
    private BooleanArray geoFlags = new BooleanArray(); // columns that hold a pipe
    /**
     * Candidate extra obstacle types chosen at the end of OBSTACLES_2; OBSTACLES_3 draws them
     * without replacement.
     */
    private Array<String> pipeTypes = new Array<>();

    /**
     * These three cell sets are cleared in STEP_1, so no cells carry over from a previous
     * generation.
     */
    public IntSet sceneCells = new IntSet();
    public IntSet trailCells = new IntSet();
    public IntSet wallCells = new IntSet();
    /**
     * For example, cell (12, 7) is stored as 120007, and WFC_INIT decodes it with / 10000 and %
     * 10000. The encoding therefore needs y below 10000.
     */
    public IntSet obstacleCells = new IntSet(); // x * 10000 + y of cells spawned as obstacles

    /**
     * Cleared in STEP_1 along with the other obstacle bookkeeping.
     */
    public IntMap<Saw> staticBlocks = new IntMap<>();
    /**
     * STEP_1 hands each list back to blockListPool before clearing the map, so the lists are
     * reused instead of dropped.
     */
    public IntMap<Array<Saw>> layerBlocks = new IntMap<>();
    /**
     * Supplies the lists stored in layerBlocks.
     */
    public Pool<Array<Saw>> blockListPool = new Pool<Array<Saw>>() {
        @Override
        protected Array<Saw> newObject() {
            return new Array<>();
        }
    };
    public Pool<Vector3> rectPool = new Pool<Vector3>() {
        @Override
        protected Vector3 newObject() {
            return new Vector3();
        }
    };

    /**
     * False from start until STEP_6. Most draw and update methods return at once while it is
     * false, and update does nothing once it is true.
     */
    public boolean ready = false;
    /**
     * Set from onTheGo by start. renderParallax draws only while it is set, and STEP_6 sets it for
     * every finished level.
     */
    public boolean previewMode = false;

    // generation runs as a state machine, one step per call of update
    private enum GenStep {STEP_1, STEP_1_1, STEP_2, GEO_TOLERANCE, STEP_3, OBSTACLES_1, OBSTACLES_2, OBSTACLES_3, WFC_INIT, WFC_INIT_2, WFC_TRY_CONSTRAINTS_1, WFC_TRY_CONSTRAINTS_2, FINISH_WFC, STEP_4, STEP_5, STEP_6 }
    /**
     * Null until start sets STEP_1. update must not run before start, because a switch on a null
     * enum throws NullPointerException.
     */
    private GenStep state = null;

    /**
     * Scratch circle in grid units; its contains call picks which cells of a square fall within
     * the radius.
     */
    private Circle tileMask = new Circle();

    private GameScreen game;
    /**
     * Null for a normal level. When set, it selects smaller pools and versus textures, and STEP_5
     * and STEP_6 take the three levels from its layer1..layer3.
     */
    private VersusPlayer versusPlayer;

    public IntGrid solidGrid; // terrain grid ... 0 empty, 1 solid
    public Grid<GameScreen.Slot> tileGrid; // holds visual data for terrain
    /**
     * Marked by markTiles and copied from geoGrid; STEP_3 makes every unmarked inner cell solid.
     */
    private BitGrid obstacleGrid; // cells kept free of terrain
    /**
     * Cells under the centre and the corners of the player's hit circle at each path point; STEP_3
     * never fills them, and the floor and ceiling matching keeps them empty.
     */
    public BitGrid geoGrid;
    /**
     * 3x3 squares around each path point; STEP_3 keeps the saw_level platforms off these cells.
     */
    public BitGrid safeGrid;
    /**
     * Sized gridSize by ROWS and cleared in STEP_1.
     */
    public IntGrid roofGrid;

    /**
     * Null for versus levels; every use in this class is behind a versusPlayer or previewMode
     * check.
     */
    public BiomeBackground biomeBackground;
    /**
     * Its planCandidates and validate run in STEP_3 on the filled terrain, before any obstacle is
     * placed.
     */
    public ObstaclePlanner obstaclePlanner;
    /**
     * Reset in STEP_1, built in STEP_4 and drawn after the tiles in renderTiles.
     */
    public SawLayer sawChains;
    /**
     * Cleared in STEP_2, filled by addEnvironment once the wfc finishes, and drawn by draw and
     * renderForeground.
     */
    public EnvironmentSpawner terrainSpawner;
    /**
     * Reset in STEP_4, updated through updateInput, and its play time is reset by setProgress.
     */
    public Hero hero;

    /**
     * Each spawner gets the same calls: reset, placement, progress, step, animate, refresh and
     * draw.
     */
    public PipeManager pipes;
    public SawSpawner saws;
    public RocketPlacer rockets;
    public ObstacleSpawner spikes;
    public ReelGroup lasers;

    private BitGrid wfcGrid; // cells the WFC terrain generator has to fill
    /**
     * Called by the wfc model for each tile it settles. It takes a slot from game.slotPool and
     * stores it in tileGrid, and STEP_1_1 of the next generation frees the slots again.
     */
    private WfcModel.TileCallback wfcListener;

    /**
     * Creates the parts of a level but generates nothing; start and the later update calls do that
     * work.
     */
    public LevelGenerator(GameScreen game, VersusPlayer versusPlayer) {
        this.game = game;
        this.versusPlayer = versusPlayer;

        // The grids are created empty here; STEP_1 and STEP_1_1 give them their real sizes for
        // each level.
        solidGrid = new IntGrid(game);
        tileGrid = new Grid<>(game);
        obstacleGrid = new BitGrid(game);
        geoGrid = new BitGrid(game);
        safeGrid = new BitGrid(game);
        roofGrid = new IntGrid(game);

        // biomeBackground exists only when there is no versusPlayer. update checks
        // versusPlayer == null before using it.
        if (versusPlayer == null) {
            biomeBackground = new BiomeBackground(game, this);
            biomeBackground.init();
        }

        // These four parts are built for every level and receive this generator.
        obstaclePlanner = new ObstaclePlanner(game, this);
        sawChains = new SawLayer(game, this);
        terrainSpawner = new EnvironmentSpawner(game, this);
        hero = new Hero(game, this);

        // versus levels use smaller pools
        if (versusPlayer != null) {
            // The numbers passed here are the pool sizes of each spawner.
            pipes = new PipeManager(game, this, 75);
            saws = new SawSpawner(game, this, 150);
            rockets = new RocketPlacer(game, this, 500);
            spikes = new ObstacleSpawner(game, this, 50);
            lasers = new ReelGroup(game, this, 20);
        } else {
            pipes = new PipeManager(game, this, 100);
            saws = new SawSpawner(game, this, 200);
            rockets = new RocketPlacer(game, this, 3500);
            spikes = new ObstacleSpawner(game, this, 100);
            lasers = new ReelGroup(game, this, 20);
        }

        // Resized in WFC_INIT to one cell wider and taller than solidGrid.
        wfcGrid = new BitGrid(game);
        wfcListener = new WfcModel.TileCallback() {
            @Override
            public void placeTile(int col, int row, TextureAtlas.AtlasRegion region, int orientation, int flipX) {
                // A slot already held at this cell is not freed here; STEP_1_1 frees the whole
                // grid before each generation.
                GameScreen.Slot slot = game.slotPool.obtain();
                slot.set(col, row, region, orientation, flipX);
                tileGrid.set(col, row, slot);
            }
        };
    }

    /**
     * Spawns the particle sprites placed at the static pipes.
     */
    private void buildVisuals() {
        // Old entities go back to their pool before new ones are obtained.
        for (Entity particle : particles) {
            particle.free();
        }
        particles.clear();
        // record the columns that hold a pipe
        geoFlags.clear();
        // The flags are rebuilt at solidGrid's width so that any pipe column can be indexed.
        for (int i = 0; i < solidGrid.getWidth(); i++) {
            geoFlags.add(false);
        }
        for (PipeObstacle pipe : pipes.staticPipes) {
            // The pipe's column is centerX / CELL, truncated; for example, centerX 500 gives 500 /
            // 49.09 = 10.18, so column 10.
            geoFlags.set((int) (pipe.centerX / CELL), true);
        }
        for (PipeObstacle pipe : pipes.normalPipes) {
            geoFlags.set((int) (pipe.centerX / CELL), true);
        }
        for (PipeObstacle pipe : pipes.staticPipes) {
            // Only about half of the static pipes get a particle. The cap particle is used when
            // blocksHole is set, or else on a further coin flip. All draws come from
            // game.rng.level, so adding or removing one changes the rest of the level for the
            // same seed.
            if (game.rng.level.nextBoolean()) {
                // True when a pipe stands one or two columns to the right of this one.
                boolean blocksHole = geoFlags.get((int) (pipe.centerX / CELL) + 1) || geoFlags.get((int) (pipe.centerX / CELL) + 2);

                // Taken from the entity pool; every branch below initialises it, and it is then
                // kept in particles.
                final Entity particle = Entity.obtain();
                // Short-circuit evaluation means the second coin is drawn only when blocksHole is
                // false, so the number of draws depends on the pipe layout.
                if (!blocksHole && !game.rng.level.nextBoolean()) {
                    float top = pipe.topY;
                    float bottom = pipe.bottomY;
                    // For example, top 1000, bottom 0, gapHeight 300 and gapOffset 0 give offset
                    // 500 - 150 = 350.
                    float offset = (top - bottom) / 2f - pipe.gapHeight / 2f + pipe.gapOffset;
                    if (versusPlayer != null) {
                        particle.init(game.spriteLibrary.gapParticleVersus, 20f + pipe.centerX,
                                bottom + offset - 72.799995F + 5f - game.rng.level.range(0f, (offset - 72.799995F) / 2f), 100.275F,
                                72.799995F, 0.5F, 0.5F, true, false, 0f, true, this);
                    } else {
                        particle.init(game.spriteLibrary.gapParticle, 20f + pipe.centerX,
                                bottom + offset - 72.799995F + 5f - game.rng.level.range(0f, (offset - 72.799995F) / 2f), 100.275F,
                                72.799995F, 0.5F, 0.5F, true, false, 0f, true, this);
                    }
                } else {
                    // Cap particles sit at the pipe's top, shifted left of its centre, and draw
                    // one more value in [180, 220] from game.rng.level.
                    final int CAPW = 150, CAPH = 150;
                    if (versusPlayer != null) {
                        particle.init(game.spriteLibrary.pipeParticleVersus, pipe.centerX + 13 - 150, pipe.topY, CAPW, CAPH, 1, 0, false, false, game.rng.level.range(180f, 220f), true, this);
                    } else {
                        particle.init(game.spriteLibrary.pipeParticle, pipe.centerX + 13 - 150, pipe.topY, CAPW, CAPH, 1, 0, false, false, game.rng.level.range(180f, 220f), true, this);
                    }
                }
                // Only entities added here are updated, drawn and scored.
                particles.add(particle);
            }
        }
    }

    /**
     * Marks the tolerance area around the geo points, in batches.
     * Returns true only once all geo points have been processed.
     */
    private boolean markGeoTolerance() {
        // Each begin is matched by an end with the same label, which brackets this work in
        // game.counterTable.
        game.counterTable.begin("create geo tolerance");
        boolean ret = true;
        int count = 0;
        // Resumes where the previous call stopped.
        for (int i = geoIndex; i < geoPoints.size; i++) {
            // markTiles returns (2t + 1) squared for tolerance t. At t = 3 each point costs 49, so
            // a call stops after 103 points (103 * 49 = 5047 > 5000).
            count += markTiles(geoPoints.get(i));
            // Advanced before the budget check, so the point just marked is not marked again at
            // the next call.
            geoIndex++;
            if (count > 5000.0F) { // work budget per call
                ret = false;
                break;
            }
        }
        game.counterTable.end("create geo tolerance");
        return ret;
    }

    /**
     * Marks the cells covered by the player's hit circle at every geo point in [geoGrid]
     * and a 3x3 square around it in [safeGrid].
     */
    private void markMinTolerance() {
        game.counterTable.begin("create min tolerance");
        // Runs once over all points; unlike markGeoTolerance, it has no work budget.
        for (PathGenerator.PathPoint point : geoPoints) {
            // x1 and x2 are the columns of the left and right edges of the hit circle. y1 is the
            // row of its upper edge and y2 of its lower edge.
            int x1 = (int) ((point.xPos + PlayerGoose.HITBOX_OFFSET.x - PlayerGoose.HITBOX_OFFSET.radius) / CELL);
            int x2 = (int) ((point.xPos + PlayerGoose.HITBOX_OFFSET.x + PlayerGoose.HITBOX_OFFSET.radius) / CELL);
            int y1 = (int) ((point.yPos + PlayerGoose.HITBOX_OFFSET.y + PlayerGoose.HITBOX_OFFSET.radius) / CELL);
            int y2 = (int) ((point.yPos + PlayerGoose.HITBOX_OFFSET.y - PlayerGoose.HITBOX_OFFSET.radius) / CELL);

            // Only the four corner cells of the circle's bounding box are marked, each one only
            // when it passes its bounds check.
            if (x1 >= 0 && y2 >= 0) geoGrid.set(x1, y2, true);
            if (x1 >= 0 && y1 < geoGrid.getHeight()) geoGrid.set(x1, y1, true);
            if (x2 < geoGrid.getWidth() && y2 >= 0) geoGrid.set(x2, y2, true);
            if (x2 < geoGrid.getWidth() && y1 < geoGrid.getHeight()) geoGrid.set(x2, y1, true);

            // mark center
            geoGrid.set((int) (point.xPos / CELL), (int) (point.yPos / CELL), true);

            // near the top or bottom border mark a circle around the point
            if (point.yPos < 100 || point.yPos > game.worldHeight - 100) {
                // Within 100 units of the bottom or top border, a filled circle of radius 3 cells
                // is marked instead.
                int centerCol = (int) (point.xPos / CELL), centerRow = (int) (point.yPos / CELL);
                // Circle.contains counts points on the edge, so (c + 3, r) is inside while (c + 3,
                // r + 1) is not, since 9 + 1 > 9.
                tileMask.set(centerCol, centerRow, 3);
                for (int a = -3; a < 4; a++) {
                    for (int b = -3; b < 4; b++) {
                        int cellX = a + centerCol;
                        if (cellX >= 0 && cellX < geoGrid.getWidth()) {
                            int cellY = b + centerRow;
                            if (cellY >= 0 && cellY < geoGrid.getHeight() && tileMask.contains(cellX, cellY)) {
                                geoGrid.set(cellX, cellY, true);
                            }
                        }
                    }
                }
            }

            // The same centre cell as above; the 3x3 square around it goes to safeGrid, clipped at
            // the grid edges.
            int ix = (int) (point.xPos / CELL);
            int iy = (int) (point.yPos / CELL);
            // mark square 3x3
            for (int a = -1; a < 2; a++) {
                for (int b = -1; b < 2; b++) {
                    int cellX = a + ix;
                    if (cellX >= 0 && cellX < safeGrid.getWidth()) {
                        int cellY = b + iy;
                        if (cellY >= 0 && cellY < safeGrid.getHeight()) {
                            safeGrid.set(cellX, cellY, true);
                        }
                    }
                }
            }
        }
        game.counterTable.end("create min tolerance");
    }

    // marks the cells around a point in [obstacleGrid], returns the number of cells visited
    private int markTiles(PathGenerator.PathPoint point) {
        int x = (int) (point.xPos / CELL);
        int y = (int) (point.yPos / CELL);
        // Two chances: if the first draw fails and the tolerance is 0, a second draw is made. So
        // the number of rng draws per point varies.
        if (game.rng.level.chance(game.levelConfig.toleranceChangeChance) || (toleranceLevel == 0 && game.rng.level.chance(game.levelConfig.toleranceChangeChance))) {
            // move the tolerance back and forth between min and max
            if (game.levelConfig.maxTolerance == game.levelConfig.minTolerance) {
                toleranceLevel = game.levelConfig.minTolerance;
            } else {
                // The direction flips at a bound before stepping, so the level bounces. With min 1
                // and max 3 moving up from 2, it goes 3, 2, 1, 2, and so on.
                if (movingUp && toleranceLevel == game.levelConfig.maxTolerance)
                    movingUp = !movingUp;
                else if (!movingUp && toleranceLevel == game.levelConfig.minTolerance)
                    movingUp = !movingUp;
                if (movingUp) {
                    toleranceLevel++;
                } else {
                    toleranceLevel--;
                }
            }
        }
        // Near the end of this pattern the tolerance shrinks by one per point, but never below
        // endTolerance.
        if (game.levelConfig.pattern.equals("special_rockets_left_to_right_medium") && point.xPos > levelLength - 2000) {
            toleranceLevel--;
            if (toleranceLevel < game.levelConfig.endTolerance) toleranceLevel = game.levelConfig.endTolerance;
        }

        // The circle is in grid units with radius toleranceLevel; at 0 only the centre cell can
        // pass.
        tileMask.set(x, y, toleranceLevel);
        int visited = 0;
        // visited counts every cell of the (2t + 1) by (2t + 1) square, including those skipped
        // below, so the budget counts the square and not the cells marked.
        for (int a = -toleranceLevel; a < toleranceLevel + 1; a++) {
            for (int b = -toleranceLevel; b < toleranceLevel + 1; b++) {
                visited++;
                int cellX = a + x;
                if (cellX >= 0 && cellX < obstacleGrid.getWidth()) {
                    // ignoreToleranceMask marks the full square. The mask test uses the unwrapped
                    // row, before the wrap below.
                    if (game.levelConfig.ignoreToleranceMask || tileMask.contains(cellX, b + y)) {
                        int cellY = b + y;
                        // Rows a full grid height or more outside the grid are dropped; the others
                        // wrap once. With 22 rows, row 23 becomes 1 and row -2 becomes 20.
                        if (cellY >= 2f * obstacleGrid.getHeight() || cellY <= -obstacleGrid.getHeight()) { // out of world bounds
                        } else {
                            // wrap vertically
                            if (cellY >= obstacleGrid.getHeight()) cellY -= obstacleGrid.getHeight();
                            else if (cellY < 0) cellY += obstacleGrid.getHeight();
                            obstacleGrid.set(cellX, cellY, true);
                        }
                    }
                }
            }
        }
        // The caller adds this count to its work budget.
        return visited;
    }

    // Spawns obstacles of this type into the world map, returns the width left over
    private float spawnObstacle(String type, float currentRemainingWidth, int layer) {
        // For an unknown type, 0 is returned and pickNew keeps its earlier value.
        float ret = 0;
        // The pipe and saw branches pass whether this is a versus level. The spawner's flag then
        // decides whether a new type is picked or this one continues at the next call.
        if (type.equals("pipe_normal")) {
            ret = pipes.placePipes(currentRemainingWidth, this, type, layer, versusPlayer != null);
            pickNew = pipes.spawnEnabled;
        } else if (type.equals("pipe_static")) {
            ret = pipes.placePipes(currentRemainingWidth, this, type, layer, versusPlayer != null);
            pickNew = pipes.spawnEnabled;
        } else if (type.equals("saw_up_down")) {
            ret = saws.placeSaws(currentRemainingWidth, this, type, layer, versusPlayer != null);
            pickNew = saws.canPlace;
        } else if (type.equals("saw_left_right")) {
            ret = saws.placeSaws(currentRemainingWidth, this, type, layer, versusPlayer != null);
            pickNew = saws.canPlace;
        } else if (type.equals("rocket_from_right")) {
            // The rocket branches take no versus flag, and pickNew follows rockets.needsReset.
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("rocket_from_right_acc")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("rocket_from_up")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("rocket_from_down")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("special_rockets_left_to_right_medium")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("special_rockets_left_to_right_slow")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("special_rockets_right_to_right")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("special_rockets_right_to_left")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("special_rockets_right_to_left_dist")) {
            ret = rockets.placeRockets(currentRemainingWidth, this, type, layer);
            pickNew = rockets.needsReset;
        } else if (type.equals("spikebar")) {
            // Spike bars and lasers always count as finished after one call.
            ret = spikes.place(currentRemainingWidth, this, type, layer, versusPlayer != null);
            pickNew = true;
        } else if (type.equals("lasers")) {
            ret = lasers.place(currentRemainingWidth, this, type, layer, versusPlayer != null);
            pickNew = true;
        }
        return ret;
    }

    public void updateObstacles(float alpha, int idleTicks, float stallTimer, float stallDuration) {
        // Does nothing until generation is complete.
        if (!ready) return;

        // With idleTicks below 2 the obstacles get stallTimer / stallDuration. Otherwise alpha is passed on
        // unchanged.
        if (idleTicks < 2) {
            // For example, stallTimer 0.3 with stallDuration 1.2 gives 0.25.
            float stallProgress = stallTimer / stallDuration;
            pipes.animate(stallProgress);
            saws.animate(stallProgress);
            rockets.animate(stallProgress);
            spikes.animate(stallProgress);
            lasers.animate(stallProgress);
        } else {
            pipes.animate(alpha);
            saws.animate(alpha);
            rockets.animate(alpha);
            spikes.animate(alpha);
            lasers.animate(alpha);
        }
    }

    // draws the terrain tiles visible in the view
    public void renderTiles(Rectangle view) {
        // Also skips saw chains, which are drawn at the end.
        if (!ready) return;

        // Columns are found from the view's left and right edges less scrollX, with one spare
        // column on the left and two on the right, clamped to [0, width]. For view.x 1000, width
        // 1920 and scrollX 0, this gives 20 - 1 = 19 to 59 + 2 = 61.
        int startx = com.badlogic.gdx.math.MathUtils.clamp((int) ((view.x - scrollX) / CELL) - 1, 0, tileGrid.getWidth());
        int endx = com.badlogic.gdx.math.MathUtils.clamp((int) ((view.x + view.width - scrollX) / CELL) + 2, 0, tileGrid.getWidth());
        for (int column = startx; column < endx; column++) {
            for (int k = 0; k < tileGrid.getHeight(); k++) {

                // Column c spans (c - 0.5) to (c + 0.5) CELL, so tiles sit centred on grid
                // corners, matching the wfc grid being one larger than solidGrid.
                float C = (column - 0.5f) * CELL, rowY = (k - 0.5f) * CELL;
                hitBox.set(scrollX + C, rowY, CELL, CELL);
                // This per-cell overlap test also skips rows outside the view.
                if (view.overlaps(hitBox)) {

                    GameScreen.Slot slot = tileGrid.get(column, k);
                    if (slot != null) {
                        TextureAtlas.AtlasRegion c = slot.texture;

                        // Scales the atlas region so that its original size fills one cell, and
                        // scales the trim offsets the same way.
                        final float stp = CELL / c.originalWidth;
                        final float stpy = CELL / c.originalHeight;

                        // Each quad is widened by 0.01 so adjacent tiles overlap slightly.
                        game.batch.draw(c, C + c.offsetX * stp + scrollX, rowY + c.offsetY * stpy, c.packedWidth * stp + 0.01f, c.packedHeight * stpy + 0.01f);
                    }
                }
            }
        }

        // Saw chains are drawn after the tiles, so they appear on top of them.
        sawChains.draw(view);
    }

    public void updateSprites(float dt, Rectangle view) {
        if (!ready) return;

        // An explicit iterator allows entries to be removed during the walk.
        Iterator<Entity> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Entity particle = iterator.next();
            // A true result means the entity has finished; it is removed from the list and
            // returned to its pool.
            if (particle.update(dt)) {
                iterator.remove();
                particle.free();
            }
        }

        // Drawing runs after pruning, so finished entities are not drawn.
        for (Entity particle : particles) {
            particle.draw(view);
        }
    }

    public void draw(Rectangle view) {
        if (!ready) return;

        terrainSpawner.drawBack(view);
    }

    public void renderForeground(Rectangle view) {
        if (!ready) return;

        terrainSpawner.drawFront(view);
    }

    public void flush() {
    }

    public void renderParallax(float dt) {
        if (!previewMode) return;

        biomeBackground.update(dt);
        biomeBackground.draw();
    }

    public void renderPipes(Rectangle view) {
        if (!ready) return;

        pipes.draw(view);
    }

    public void renderRockets(Rectangle view) {
        if (!ready) return;

        rockets.draw(view, versusPlayer != null);
    }

    public void renderSaws(Rectangle view) {
        if (!ready) return;

        saws.draw(view);
    }

    /**
     * Stretches the versus background region over w by h from the origin.
     */
    public void renderVersusBackdrop(float w, float h) {
        if (!ready) return;

        // The region name is fixed, so every versus level uses the same backdrop.
        TextureAtlas.AtlasRegion background = (TextureAtlas.AtlasRegion) game.skin.getRegion("biome_gras/versus_bg/versus_bg");
        game.ghoulRenderer.drawRect(background, 0, 0, w, h, null);
    }

    public void renderSpikes(Rectangle view) {
        if (!ready) return;

        spikes.draw(view, versusPlayer != null);
    }

    /**
     * Sets the offset absolutely, passes the same value to every spawner, and restarts the hero's
     * play time.
     */
    public void setProgress(int progress) {
        progressOffset = progress;
        pipes.setProgress(progressOffset);
        saws.setProgress(progressOffset);
        rockets.setProgress(progressOffset);
        spikes.setProgress(progressOffset);
        lasers.setProgress(progressOffset);

        // Only setProgress resets the play time; addProgress leaves it alone.
        hero.resetPlayTime();
    }

    // carryOver: progress continues from the current level
    public void start(int levelIndex, boolean onTheGo, boolean carryOver) {
        // Only queues the level; the work is done by later update calls. ready stays false
        // until STEP_6.
        this.levelIndex = levelIndex;

        // Clearing ready stops all drawing and updating of the old level until the new one is
        // built.
        ready = false;
        previewMode = onTheGo;
        this.carryOver = carryOver;
        // The other placement fields are reset in STEP_3.
        currentObstacle = 0;
        state = GenStep.STEP_1;

        // Registers this generator in game.levelGenerators.
        game.levelGenerators.add(this);
    }

    public void updateInput(float delta, GameScreen.GameState gameState) {
        if (!ready) return;

        hero.update(delta, gameState);
    }

    /**
     * Refreshes every spawner, but only on a finished level.
     */
    public void clearObstacles() {
        if (!ready) return;

        pipes.refresh();
        saws.refresh();
        rockets.refresh();
        spikes.refresh();
        lasers.refresh();
    }

    /**
     * Relative counterpart of setProgress; the hero's play time is left unchanged.
     */
    public void addProgress(int progress) {
        progressOffset += progress;
        pipes.addProgress(progress);
        saws.addProgress(progress);
        rockets.addProgress(progress);
        spikes.addProgress(progress);
        lasers.addProgress(progress);
    }

    /**
     * Rockets are the only spawner with a per-frame update here.
     */
    public void updateRockets(float delta, GameScreen.GameState gameState) {
        if (!ready) return;

        rockets.update(delta, gameState);
    }

    /**
     * progressOffset moves by the full stepDelta, but the spawners get it moved one step towards zero
     * when the matching flag is set. Example: GO_FORWARD with stepDelta 5 and stalled true adds 5 to
     * progressOffset and steps the spawners by 4.
     */
    public void onStateChange(float delta, GameScreen.GameState gameState, int stepDelta, boolean stalled, boolean justStalled) {
        if (!ready) return;

        // States not listed fall to default and leave both the progress and the spawners
        // untouched.
        switch (gameState) {
            // These states, like DEATH and OFFER_REVIVE below, step the spawners by 0 and leave
            // progressOffset unchanged.
            case INIT:
            case TRANSITION_MODE:
                pipes.step(0, gameState);
                saws.step(0, gameState);
                rockets.step(0, gameState);
                spikes.step(0, gameState);
                lasers.step(0, gameState);
                break;

            // REPLAY and INGAME_PLAYING add one tick to progressOffset but still step the spawners
            // by 0.
            case REPLAY:
                progressOffset++;
                pipes.step(0, gameState);
                saws.step(0, gameState);
                rockets.step(0, gameState);
                spikes.step(0, gameState);
                lasers.step(0, gameState);
                break;
            case INGAME_PLAYING:
                progressOffset++;
                pipes.step(0, gameState);
                saws.step(0, gameState);
                rockets.step(0, gameState);
                spikes.step(0, gameState);
                lasers.step(0, gameState);
                break;
            case GO_FORWARD:
                progressOffset += stepDelta;
                // For non-positive deltas, justStalled adds one instead. For example, -4 becomes
                // -3, and 0 becomes 1.
                if (stepDelta > 0) {
                    if (stalled) {stepDelta -= 1;}
                } else {
                    if (justStalled) {stepDelta += 1;}
                }

                pipes.step(stepDelta, gameState);
                saws.step(stepDelta, gameState);
                rockets.step(stepDelta, gameState);
                spikes.step(stepDelta, gameState);
                lasers.step(stepDelta, gameState);
                break;

            // Progress moves back by stepDelta, but the spawners get the adjusted delta with its
            // sign unchanged together with GO_BACK. So stepDelta 3 with stalled gives
            // progressOffset -3 and a spawner step of 2.
            case GO_BACK:
                progressOffset -= stepDelta;
                if (stepDelta > 0) {
                    if (stalled) {stepDelta -= 1;}
                } else {
                    if (justStalled) {stepDelta += 1;}
                }

                pipes.step(stepDelta, gameState);
                saws.step(stepDelta, gameState);
                rockets.step(stepDelta, gameState);
                spikes.step(stepDelta, gameState);
                lasers.step(stepDelta, gameState);
                break;

            case DEATH:
                pipes.step(0, gameState);
                saws.step(0, gameState);
                rockets.step(0, gameState);
                spikes.step(0, gameState);
                lasers.step(0, gameState);
                break;
            case OFFER_REVIVE:
                pipes.step(0, gameState);
                saws.step(0, gameState);
                rockets.step(0, gameState);
                spikes.step(0, gameState);
                lasers.step(0, gameState);
                break;
            default:
                break;
        }
    }

    // awards points for particles close to the player
    public void scoreNearbySprites() {
        if (!ready) return;

        float px, py;

        // In REPLAY the replay goose is measured instead of the player.
        if (game.gameState == GameScreen.GameState.REPLAY) {
            px = game.replayGoose.renderX;
            py = game.replayGoose.renderY;
        } else {
            px = game.playerGoose.renderX;
            py = game.playerGoose.renderY;
        }

        for (Entity particle : particles) {
            // The entity's world x is its x plus scrollX.
            float distance = MathUtils.distance(particle.x + scrollX, particle.y, px, py);

            // Entities ahead of the player score up to 1500 units away, those behind only up to
            // 1000. At distance 1200, one ahead adds 1 and one behind adds nothing. Points are
            // added again on every call.
            if (particle.x + scrollX >= px) {
                if (distance < 200) {
                    game.stats.proximityPoints += 10;
                } else if (distance < 500) {
                    game.stats.proximityPoints += 5;
                } else if (distance < 1500) {
                    game.stats.proximityPoints += 1;
                }
            } else {
                if (distance < 200) {
                    game.stats.proximityPoints += 10;
                } else if (distance < 500) {
                    game.stats.proximityPoints += 5;
                } else if (distance < 1000) {
                    game.stats.proximityPoints += 1;
                }
            }
        }
    }

    // Advances the level generation by one step.
    public void update(float time) {
        // Once ready, further calls do nothing; a new start is needed to build again.
        if (ready) return;

        switch (state) {
            // Seeds the generators, configures the level, simulates the path and resets all
            // per-level state.
            case STEP_1: {
                game.counterTable.begin("step_1");

                // The default level uses one fixed seed for both generators, so it comes out the
                // same every time.
                if (levelIndex <= 0) {
                    game.rng.level.setSeed(293592837423984L);
                    game.rng.secondary.setSeed(293592837423984L);
                    game.levelConfig.pattern = "default";
                    game.levelConfig.biome = "biome_1";
                } else {
                    // LEVEL mode seeds from the level index, with the secondary generator seeded
                    // from the next index. Other modes mix in the versus map data.
                    if (game.mode == GameScreen.GameMode.LEVEL) {
                        long seed = game.seedSource.seedFor(levelIndex);
                        game.rng.level.setSeed(seed);
                        game.rng.secondary.setSeed(game.seedSource.seedFor(levelIndex + 1));
                        game.levelConfig.generate(levelIndex);
                    } else {
                        long seed = game.seedSource.variantSeed(levelIndex, game.versusMatch.mapData);
                        game.rng.level.setSeed(seed);
                        long nextSeed = game.seedSource.seedFor(levelIndex + 1);
                        game.rng.secondary.setSeed(nextSeed);
                        game.levelConfig.generateFromMap(levelIndex, game.versusMatch.mapData);
                    }
                }

                // The path simulation runs only for real levels.
                if (levelIndex > 0) {
                    game.counterTable.begin("create playthrough do simulation");
                    game.pathGenerator.generate(this);
                    game.counterTable.end("create playthrough do simulation");
                }

                // the level length in grid units
                if (levelIndex <= 0) {
                    gridSize = 110;
                } else {
                    // For example, if length * SCROLL_SPEED is 4000, then 4000 / 49.09 = 81.48,
                    // giving 81 + 1 = 82 columns.
                    gridSize = (int) (game.levelConfig.length * PlayerGoose.SCROLL_SPEED / CELL) + 1;
                }
                levelLength = gridSize * CELL;
                // Number of 0.01 steps needed to cross levelLength at PlayerGoose.SCROLL_SPEED,
                // truncated, plus one.
                sliceCount = (int) (levelLength / PlayerGoose.SCROLL_SPEED / 0.01F) + 1;

                // Spawners and saw chains are reset before any marking, so nothing from the old
                // level remains.
                pipes.reset();
                saws.reset();
                rockets.reset();
                spikes.reset();
                lasers.reset();
                sawChains.reset();

                obstacleCells.clear();
                sceneCells.clear();
                trailCells.clear();
                wallCells.clear();
                staticBlocks.clear();
                // Lists go back to the pool before the map is cleared; otherwise they would be
                // lost to the pool.
                IntMap.Values<Array<Saw>> iter = layerBlocks.values();
                while (iter.hasNext) {
                    Array<Saw> block = iter.next();
                    block.clear();
                    blockListPool.free(block);
                }
                layerBlocks.clear();

                // All grids are gridSize columns by ROWS rows; tileGrid and wfcGrid get one more
                // in each direction.
                roofGrid.resize(gridSize, ROWS);
                roofGrid.clear();

                state = GenStep.STEP_1_1;
                game.counterTable.end("step_1");
                break;
            }

            case STEP_1_1: {
                game.counterTable.begin("step_1_1");
                // Each grid is resized and then cleared, so no marks carry over from the previous
                // level.
                obstacleGrid.resize(gridSize, ROWS);
                obstacleGrid.clear();
                geoGrid.resize(gridSize, ROWS);
                geoGrid.clear();
                safeGrid.resize(gridSize, ROWS);
                safeGrid.clear();

                solidGrid.resize(gridSize, ROWS);
                solidGrid.clear();
                // return the old tiles to the pool
                for (int i = 0; i < tileGrid.getWidth(); i++) {
                    // The old slots are freed while the grid still has its old size and contents.
                    for (int j = 0; j < tileGrid.getHeight(); j++) {
                        GameScreen.Slot temp = tileGrid.get(i, j);
                        if (temp != null) game.slotPool.free(temp);
                    }
                }
                // One larger in each direction because tiles sit on the corners of solidGrid
                // cells.
                tileGrid.resize(solidGrid.getWidth() + 1, solidGrid.getHeight() + 1);

                state = GenStep.STEP_2;
                game.counterTable.end("step_1_1");
                break;
            }

            case STEP_2: {
                game.counterTable.begin("step_2");
                // The default level has no path to protect.
                if (levelIndex > 0) {
                    markMinTolerance();
                }

                // A start at or above max walks down, and one at or below min walks up. A random
                // direction, which uses one rng draw, is chosen only in between.
                toleranceLevel = game.levelConfig.startTolerance;
                if (toleranceLevel >= game.levelConfig.maxTolerance) movingUp = false;
                else if (toleranceLevel <= game.levelConfig.minTolerance) movingUp = true;
                else movingUp = game.rng.level.nextBoolean();

                // markGeoTolerance starts from the first point.
                geoIndex = 0;
                terrainSpawner.clearAll();

                // The default level skips tolerance, terrain fill, obstacles and wfc, going
                // straight to visuals in STEP_4.
                if (levelIndex > 0) state = GenStep.GEO_TOLERANCE;
                else state = GenStep.STEP_4;

                game.counterTable.end("step_2");
                break;
            }

            // Stays in this state until markGeoTolerance has processed every point, one budget per
            // call.
            case GEO_TOLERANCE:
                if (markGeoTolerance()) {
                    game.counterTable.begin("geo_tolerance_end");

                    // Used for the final re-marking of the level's end.
                    toleranceLevel = game.levelConfig.endTolerance;

                    // mark the last points once more
                    for (int i = geoPoints.size - 1; i >= geoPoints.size - 10; i--) {
                        // Re-marks the last ten points with endTolerance, so the exit keeps that
                        // width.
                        markTiles(geoPoints.get(i));
                    }
                    // Path cells are copied in, so the fill below never covers them.
                    for (int x = 0; x < geoGrid.getWidth(); x++) {
                        for (int y = 0; y < geoGrid.getHeight(); y++) {
                            if (geoGrid.get(x, y)) obstacleGrid.set(x, y, true);
                        }
                    }

                    state = GenStep.STEP_3;
                    game.counterTable.end("geo_tolerance_end");
                }
                break;

            case STEP_3: {
                game.counterTable.begin("STEP_1_2");
                // fill everything that is not kept free
                for (int x = 1; x < solidGrid.getWidth() - 1; x++) {
                    // Columns 0 and the last column stay empty; every other cell not kept free
                    // becomes solid.
                    for (int y = 0; y < solidGrid.getHeight(); y++) {
                        if (obstacleGrid.get(x, y)) continue;
                        solidGrid.set(x, y, 1);
                    }
                }
                if (game.levelConfig.pattern.equals("saw_level")) {
                    // platforms every 5 columns, in two or three rows
                    boolean doubleMode = game.rng.level.nextBoolean();
                    // Platforms stand in columns that are multiples of 5, from 10 to width - 11.
                    // Two rows go at 6 and 15 (spacing 7), or three at 4, 10 and 16 (spacing 5),
                    // skipping path and safe cells.
                    for (int x = 10; x < solidGrid.getWidth() - 10; x++) {
                        if (x % 5 == 0) {
                            if (doubleMode) {
                                int spacing = (int) (ROWS / 3f);
                                int y = spacing - 1;
                                // Platform cells are also recorded in obstacleCells, and WFC_INIT
                                // removes them from solidGrid again.
                                if (!safeGrid.get(x, y) && !geoGrid.get(x, y)) {solidGrid.set(x, y, 1); obstacleCells.add(x * 10000 + y);}
                                y = spacing * 2 + 1;
                                if (!safeGrid.get(x, y) && !geoGrid.get(x, y)) {solidGrid.set(x, y, 1); obstacleCells.add(x * 10000 + y);}
                            } else {
                                int spacing = (int) (ROWS / 4f);
                                int y = spacing - 1;
                                if (!safeGrid.get(x, y) && !geoGrid.get(x, y)) {solidGrid.set(x, y, 1); obstacleCells.add(x * 10000 + y);}
                                y = spacing * 2;
                                if (!safeGrid.get(x, y) && !geoGrid.get(x, y)) {solidGrid.set(x, y, 1); obstacleCells.add(x * 10000 + y);}
                                y = spacing * 3 + 1;
                                if (!safeGrid.get(x, y) && !geoGrid.get(x, y)) {solidGrid.set(x, y, 1); obstacleCells.add(x * 10000 + y);}
                            }
                        }
                    }
                }
                // clear the start and end of the level
                int buffer = 6;
                // Clears rows 0 to 12 at both ends. The right loop starts at width - buffer - 1,
                // so it clears one column more.
                for (int y = 0; y < 13; y++) {
                    for (int x = 0; x < buffer; x++)
                        solidGrid.set(x, y, 0);
                    for (int x = solidGrid.getWidth() - buffer - 1; x < solidGrid.getWidth(); x++)
                        solidGrid.set(x, y, 0);
                    if (y < 6) {
                        // Over rows 0 to 5 the buffer grows by one with chance 0.5 after each row,
                        // and from row 6 it shrinks by one per row. With no growth, rows 0 to 6
                        // clear 6 columns and row 12 clears none.
                        if (game.rng.level.chance(0.5f))
                            buffer++;
                    } else {
                        buffer--;
                    }
                }

                // make floor and ceiling match, as the level wraps vertically
                for (int x = 6; x < solidGrid.getWidth() - 6; x++) {
                    // Where only row 0 is solid, the top row is filled, unless it is a path cell;
                    // in that case row 0 is emptied instead. Columns within 6 of either end are
                    // left alone.
                    if (solidGrid.get(x, 0) == 1 && solidGrid.get(x, solidGrid.getHeight() - 1) == 0) {
                        if (!geoGrid.get(x, solidGrid.getHeight() - 1))
                            solidGrid.set(x, solidGrid.getHeight() - 1, 1);
                        else
                            solidGrid.set(x, 0, 0);
                    }
                }
                // The mirror case: only the top row is solid.
                for (int x = 6; x < solidGrid.getWidth() - 6; x++) {
                    if (solidGrid.get(x, 0) == 0 && solidGrid.get(x, solidGrid.getHeight() - 1) == 1) {
                        if (!geoGrid.get(x, 0))
                            solidGrid.set(x, 0, 1);
                        else
                            solidGrid.set(x, solidGrid.getHeight() - 1, 0);
                    }
                }

                // The planner works on the filled terrain before obstacles are placed.
                obstaclePlanner.planCandidates();
                obstaclePlanner.validate();
                // The whole obstacle budget is reset here, so OBSTACLES_2 starts from a clean
                // state.
                remainingWidth = game.levelConfig.obstacleWidth;
                currentRemainingWidth = 0;
                currentTotalWidth = 0;
                currentObstacle = 0;
                preferNew = true;
                pickNew = true;

                // Emptied before the spawners place anything into it.
                game.spatialGrid.clear();

                state = GenStep.OBSTACLES_1;
                game.counterTable.end("STEP_1_2");
                break;
            }

            // Special rocket patterns call placeRockets with width 1 on each update and stay in
            // this state until needsReset is set.
            case OBSTACLES_1: {
                boolean advance = true;
                buffEnabled = true;
                if (game.levelConfig.pattern.equals("special_rockets_left_to_right_medium")) {
                    rockets.placeRockets(1, this, "special_rockets_left_to_right_medium", 0);
                    advance = rockets.needsReset;
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("special_rockets_left_to_right_slow")) {
                    rockets.placeRockets(1, this, "special_rockets_left_to_right_slow", 0);
                    advance = rockets.needsReset;
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("special_rockets_right_to_right")) {
                    rockets.placeRockets(1, this, "special_rockets_right_to_right", 0);
                    advance = rockets.needsReset;
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("special_rockets_right_to_left")) {
                    rockets.placeRockets(1, this, "special_rockets_right_to_left", 0);
                    advance = rockets.needsReset;
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("special_rockets_right_to_left_dist")) {
                    rockets.placeRockets(1, this, "special_rockets_right_to_left_dist", 0);
                    advance = rockets.needsReset;
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("rocket_chaos")) {
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("rocket_chaos_up_down")) {
                    buffEnabled = false;
                } else if (game.levelConfig.pattern.equals("lasers")) {
                    // Passes currentRemainingWidth, which is 0 after STEP_3, and a null type.
                    lasers.place(currentRemainingWidth, this, null, 0, versusPlayer != null);
                    buffEnabled = false;
                }

                // advance is false only while a special rocket pattern is unfinished.
                if (advance) state = GenStep.OBSTACLES_2;
                break;
            }

            case OBSTACLES_2: {
                // places the obstacles of each layer; returns to continue next call
                for (; currentObstacle < game.levelConfig.layers; currentObstacle++) {
                    // Layers are numbered from 1 for the spawners.
                    int layer = currentObstacle + 1;
                    if (preferNew) {
                        // distribute the remaining width over the remaining layers
                        currentRemainingWidth = remainingWidth / (game.levelConfig.layers - currentObstacle);
                        // For example, a width of 900 over 3 layers gives 300 to the first. If it
                        // leaves 50 unused, the 650 left over 2 layers gives 325 to the next.
                        remainingWidth -= currentRemainingWidth;
                    }
                    while (true) {
                        if (pickNew) {
                            // An empty row gives its whole share back.
                            if (game.levelConfig.rows.get(currentObstacle).size == 0) {
                                remainingWidth += currentRemainingWidth;
                                break;
                            }
                            // The share is split over the types still in the row. The size is
                            // taken before removal, so with 300 and three types the first gets
                            // 100.
                            currentTotalWidth = currentRemainingWidth / game.levelConfig.rows.get(currentObstacle).size;
                            int key = game.rng.level.randomInt(0, game.levelConfig.rows.get(currentObstacle).size - 1);
                            // Types are removed as they are drawn, so levelConfig.rows is used up
                            // by each generation.
                            obstacleType = game.levelConfig.rows.get(currentObstacle).removeIndex(key);
                        }

                        // Takes the type's allotment out of the layer's share; the spawner's
                        // unused return is added back below.
                        currentRemainingWidth -= currentTotalWidth;
                        currentTotalWidth = spawnObstacle(obstacleType, currentTotalWidth, layer);
                        currentRemainingWidth += currentTotalWidth;

                        // An unfinished spawner ends this update call with the type, the layer and
                        // the leftover width kept, and preferNew false stops a second share from
                        // being taken.
                        if (!pickNew) break;

                        // Once every type in the row is placed, the layer's unused width returns
                        // to the budget.
                        if (game.levelConfig.rows.get(currentObstacle).size == 0) {
                            remainingWidth += currentRemainingWidth;
                            break;
                        }
                    }

                    // Exits from inside the loop, leaving currentObstacle pointing at the same
                    // layer for the next call.
                    if (!pickNew) {
                        preferNew = false;
                        return;
                    }
                    preferNew = true;
                }

                // spend the remaining width on extra obstacles
                if (buffEnabled && remainingWidth > 0) {
                    // Extra types depend on the pattern: saw levels may get static pipes, pipe
                    // levels may get horizontal saws, and others get pipes, both saws and a rocket
                    // variant.
                    pipeTypes.clear();
                    if (game.levelConfig.pattern.equals("saw_level")) {
                        if (game.rng.level.nextBoolean()) pipeTypes.add("pipe_static");
                    } else if (game.levelConfig.pattern.equals("pipe_level")) {
                        if (game.rng.level.nextBoolean()) pipeTypes.add("saw_left_right");
                    } else {
                        pipeTypes.add("pipe_static");
                        pipeTypes.add("saw_up_down");
                        pipeTypes.add("saw_left_right");

                        // Below 0.25 it adds rockets from the right, below 0.75 rockets from up
                        // and down, and otherwise accelerating rockets from the right.
                        float cf = game.rng.level.nextFloat();
                        if (cf < 0.25f) pipeTypes.add("rocket_from_right");
                        else if (cf < 0.75f) {
                            pipeTypes.add("rocket_from_up");
                            pipeTypes.add("rocket_from_down");
                        } else pipeTypes.add("rocket_from_right_acc");
                    }
                    // This break leaves the switch, so the state is not overwritten below.
                    if (pipeTypes.size > 0) {
                        pickNew = true;
                        state = GenStep.OBSTACLES_3;
                        break;
                    }
                }
                state = GenStep.WFC_INIT;
                break;
            }

            case OBSTACLES_3: {
                game.counterTable.begin("OBSTACLES_3");
                // The middle layer: 3 layers give 1 + 1 = 2, and 4 layers give 3.
                int middleLayer = (int) (game.levelConfig.layers / 2f) + 1;
                if (pickNew) {
                    int key = game.rng.level.randomInt(0, pipeTypes.size - 1);
                    obstacleType = pipeTypes.removeIndex(key);
                }
                // The whole remaining budget goes to the current type, and its unused return
                // becomes the new budget.
                remainingWidth = spawnObstacle(obstacleType, remainingWidth, middleLayer);

                // Ends only when the type has finished and either the budget is spent or no type
                // is left; otherwise the same type or a new one follows at the next call.
                if (pickNew && (remainingWidth <= 0 || pipeTypes.size == 0)) state = GenStep.WFC_INIT;

                game.counterTable.end("OBSTACLES_3");
                break;
            }

            case WFC_INIT: {
                game.counterTable.begin("step3_part_1");

                // remove the cells spawned as obstacles from the terrain
                IntSet.IntSetIterator cells = obstacleCells.iterator();
                while (cells.hasNext) {
                    // Platform cells are decoded with / 10000 and % 10000 and emptied again.
                    int cell = cells.next();
                    int px = cell / 10000;
                    int py = cell % 10000;
                    solidGrid.set(px, py, 0);
                }

                wfcGrid.resize(solidGrid.getWidth() + 1, solidGrid.getHeight() + 1);
                wfcGrid.clear();
                wfcSlots.clear();
                // every solid cell touches 2x2 wfc cells
                for (int xx = 0; xx < solidGrid.getWidth(); xx++) {
                    // For example, solid cell (4, 21) marks (4, 21), (5, 21), (4, 22) and (5, 22).
                    // Being in the last row, it also marks (4, 0) and (5, 0) so the wrap lines up.
                    for (int yy = 0; yy < solidGrid.getHeight(); yy++) {
                        if (solidGrid.get(xx, yy) == 1) {
                            wfcGrid.set(xx, yy, true);
                            wfcGrid.set(xx + 1, yy, true);
                            wfcGrid.set(xx, yy + 1, true);
                            wfcGrid.set(xx + 1, yy + 1, true);
                            if (yy == 0) {
                                wfcGrid.set(xx, wfcGrid.getHeight() - 1, true);
                                wfcGrid.set(xx + 1, wfcGrid.getHeight() - 1, true);
                            }
                            if (yy == solidGrid.getHeight() - 1) {
                                wfcGrid.set(xx, 0, true);
                                wfcGrid.set(xx + 1, 0, true);
                            }
                        }
                    }
                }
                game.counterTable.end("step3_part_1");

                game.counterTable.begin("step3_part_2");
                // Any biome name other than the four listed builds grass tiles.
                if (game.levelConfig.biome.equals("wueste")) game.biomeBuilder.buildWueste(versusPlayer != null);
                else if (game.levelConfig.biome.equals("schloss")) game.biomeBuilder.buildSchloss(versusPlayer != null);
                else if (game.levelConfig.biome.equals("eis")) game.biomeBuilder.buildEis(versusPlayer != null);
                else if (game.levelConfig.biome.equals("lava")) game.biomeBuilder.buildLava(versusPlayer != null);
                else game.biomeBuilder.buildGras(versusPlayer != null);
                game.counterTable.end("step3_part_2");

                game.counterTable.begin("wfc_setup");
                // The wfc draws from game.rng.level, so its result depends on every draw made
                // before this point.
                game.wfcModel.startGeneration(wfcGrid, wfcListener, true, game.rng.level);
                game.counterTable.end("wfc_setup");
                state = GenStep.WFC_INIT_2;
                break;
            }

            case WFC_INIT_2:
                // Repeats until initStep reports done, then scans from column 1 and row 0.
                if (game.wfcModel.initStep()) {
                    wfcColumn = 1;
                    wfcRow = 0;
                    wfcTries = 0;
                    state = GenStep.WFC_TRY_CONSTRAINTS_1;
                }
                break;

            // Scans wfc cells column by column and constrains each by its four neighbouring solid
            // cells; it stops after more than 4 conflicts in one call and resumes there at the
            // next.
            case WFC_TRY_CONSTRAINTS_1: {
                game.counterTable.begin("wfcTryConstraints_part_1");

                // constrain each cell by the solid mask of its four neighbours
                int diff = 0;
                // diff starts again at 0 on each call, so the conflict limit applies per call.
                boolean tryIsOK = true;
                getWfcBrush:
                for (int x = wfcColumn; x < wfcGrid.getWidth() - 1; x++) {
                    for (int y = wfcRow; y < wfcGrid.getHeight(); y++) {
                        if (wfcGrid.get(x, y)) {
                            // xx and yy are the left and lower neighbours; for row 0 the lower one
                            // wraps to the last solid row.
                            int xx = x - 1, yy = y - 1;
                            if (y == 0) yy = solidGrid.getHeight() - 1;
                            int x2 = x, y2 = y;
                            // In the top wfc row, inner columns 7 to width - 8 wrap to solid row
                            // 0, while columns near the ends reuse yy.
                            if (y == wfcGrid.getHeight() - 1) {
                                if (x > 6 && x < wfcGrid.getWidth() - 7) y2 = 0;
                                else y2 = yy;
                            }

                            // Bit 1 is (x-1, y2), 2 is (x, y2), 4 is (x, yy) and 8 is (x-1, yy).
                            // For example, only (x, y2) solid gives 2, and all four give 15.
                            int code = solidGrid.get(xx, y2) + solidGrid.get(x2, y2) * 2 + solidGrid.get(x2, yy) * 4 + solidGrid.get(xx, yy) * 8;
                            if (code != 15) {
                                game.wfcModel.conflictCount = 0;
                                game.wfcModel.collapseAt(x, y, code, false);
                                diff += game.wfcModel.conflictCount;
                            }
                            if (code == 15) {
                                // Cells inside solid terrain are kept as prefab slots instead. For
                                // example, width 111 and (5, 3) give 338.
                                int slot = wfcGrid.getWidth() * y + x;
                                wfcSlots.add(slot);
                            }
                        }

                        // The position advances after each cell, so a stop resumes at the next
                        // cell.
                        if (y == wfcGrid.getHeight() - 1) {
                            wfcColumn++;
                            wfcRow = 0;
                        } else {
                            wfcRow++;
                        }
                        if (diff > 4.0F) {
                            tryIsOK = false;
                            break getWfcBrush;
                        }
                    }
                }

                game.counterTable.end("wfcTryConstraints_part_1");
                // Stays in this state after too many conflicts.
                if (!tryIsOK) break;

                // calc max total weight
                totalWeight = 0;
                // Summed once here, after the scan finishes.
                for (int n = 0; n < game.biomeBuilder.tiles.size; n++) {
                    BiomeBuilder.Tile selected = game.biomeBuilder.tiles.get(n);
                    totalWeight += selected.weight;
                }

                // Truncated, so fewer than 10 slots allow no attempts.
                maxTries = (int) (wfcSlots.size * 0.1f);
                state = GenStep.WFC_TRY_CONSTRAINTS_2;
                break;
            }

            case WFC_TRY_CONSTRAINTS_2: {
                game.counterTable.begin("wfcTryConstraints_part_2");
                // place randomly chosen prefabs on free slots
                int diff = 0;
                // Set only once all maxTries attempts have been used.
                boolean allTried = false;
                while (true) {
                    if (wfcTries >= maxTries) {
                        allTried = true;
                        break;
                    }
                    // Roulette pick: with weights 1 and 3 the thresholds are 0.25 and 1.0, so cf
                    // 0.4 picks the second tile. If rounding leaves cf above the last threshold,
                    // no tile is placed, but the try still counts.
                    float cf = game.rng.level.nextFloat();
                    float cw = 0;
                    for (int n = 0; n < game.biomeBuilder.tiles.size; n++) {
                        BiomeBuilder.Tile tile = game.biomeBuilder.tiles.get(n);
                        cw += tile.weight / totalWeight;
                        if (cf <= cw) {
                            // A random slot is removed, so it is never used twice.
                            int slot = wfcSlots.removeIndex(game.rng.level.randomInt(0, wfcSlots.size - 1));
                            int Y = slot / wfcGrid.getWidth();
                            // Decodes the slot: 338 / 111 = 3 and 338 - 333 = 5, which gives (5,
                            // 3).
                            int X = slot - wfcGrid.getWidth() * Y;
                            game.wfcModel.conflictCount = 0;
                            game.wfcModel.collapseAtTile(X, Y, tile.type, tile.cellX, tile.cellY);
                            diff += game.wfcModel.conflictCount;
                            break;
                        }
                    }
                    wfcTries++;

                    // More than 2.5 conflicts end this call; wfcTries is kept, so the next call
                    // continues the count.
                    if (diff > 2.5F) {
                        break;
                    }
                }
                game.counterTable.end("wfcTryConstraints_part_2");

                // The state stays until every try has been used.
                if (!allTried) break;
                state = GenStep.FINISH_WFC;
                break;
            }

            case FINISH_WFC: {
                game.counterTable.begin("finishWFC");
                // Runs the wfc model once per update until it reports done, then adds the
                // environment over the final tiles.
                boolean finished = game.wfcModel.runIteration();
                game.counterTable.end("finishWFC");

                if (finished) {
                    terrainSpawner.addEnvironment();
                    state = GenStep.STEP_4;
                }
                break;
            }

            case STEP_4: {
                game.counterTable.begin("step_4");

                // Saw chains, static-pipe particles and the hero are built after the terrain and
                // obstacles are final.
                sawChains.build(versusPlayer != null);
                buildVisuals();
                hero.reset();

                // The background is prepared only for a normal, non-preview level.
                if (versusPlayer == null && !previewMode) {
                    biomeBackground.prepare();
                }

                // checksum of the generated level
                checksum = 1;
                // Counts go in first, then the middle row (row 11 for 22 rows) of solidGrid column
                // by column.
                checksum = 31 * checksum + rockets.rockets.size;
                checksum = 31 * checksum + saws.saws.size;
                checksum = 31 * checksum + pipes.normalPipes.size;
                checksum = 31 * checksum + pipes.staticPipes.size;
                for (int x = 0; x < solidGrid.getWidth(); x++) {
                    checksum = 31 * checksum + solidGrid.get(x, solidGrid.getHeight() / 2);
                }
                // Same hash with long arithmetic, which wraps much later than the int version.
                checksum64 = 1L;
                checksum64 = 31L * checksum64 + rockets.rockets.size;
                checksum64 = 31L * checksum64 + saws.saws.size;
                checksum64 = 31L * checksum64 + pipes.normalPipes.size;
                checksum64 = 31L * checksum64 + pipes.staticPipes.size;
                for (int x = 0; x < solidGrid.getWidth(); x++) {
                    checksum64 = 31L * checksum64 + solidGrid.get(x, solidGrid.getHeight() / 2);
                }

                state = GenStep.STEP_5;
                game.counterTable.end("step_4");
                break;
            }

            case STEP_5: {
                game.counterTable.begin("step_5_part_1");

                // A normal level takes its neighbours from game, a versus level from its player's
                // three layers.
                LevelGenerator currentLevel, nextLevel, prevLevel;
                if (versusPlayer == null) {
                    currentLevel = game.activeLevel;
                    nextLevel = game.nextLevel;
                    prevLevel = game.previousLevel;
                } else {
                    currentLevel = versusPlayer.layer2;
                    nextLevel = versusPlayer.layer3;
                    prevLevel = versusPlayer.layer1;
                }

                // position the level ahead of or behind the current one
                if (this == prevLevel) {
                    // The previous level ends where the current one begins; in preview it is also
                    // shifted left by half the world width less the camera offset.
                    scrollX = -levelLength;
                    if (previewMode)
                        scrollX -= game.worldWidth / 2f - game.cameraOffsetX;
                    else if (versusPlayer == null)
                        biomeBackground.offsetX = -levelLength;

                    // The previous level's progress starts at its own sliceCount, plus the current
                    // level's when carryOver is set. STEP_6 aligns it again.
                    int progress = prevLevel.sliceCount;
                    if (carryOver) {
                        progress += currentLevel.sliceCount;
                    }
                    prevLevel.setProgress(progress);
                } else if (this == nextLevel) {
                    // The next level is placed using the current level's length and progress,
                    // so the current level has to be ready first.
                    if (!currentLevel.ready) {
                        System.out.println("LVL CURRENT NOT LOADED CAN NOT HAPPEN");
                        Gdx.app.exit();
                    }

                    // The next level starts at the current level's end, and its progress starts a
                    // whole current level behind.
                    nextLevel.scrollX = currentLevel.levelLength;
                    if (versusPlayer == null) nextLevel.biomeBackground.offsetX = currentLevel.levelLength;
                    nextLevel.setProgress(-currentLevel.sliceCount);
                } else if (this == currentLevel) {
                    // The current level's progress starts at 0.
                    currentLevel.setProgress(0);
                }

                state = GenStep.STEP_6;
                game.counterTable.end("step_5_part_1");
                break;
            }

            case STEP_6: {
                game.counterTable.begin("step_5_part_2");

                LevelGenerator currentLevel, nextLevel, prevLevel;
                if (versusPlayer == null) {
                    currentLevel = game.activeLevel;
                    nextLevel = game.nextLevel;
                    prevLevel = game.previousLevel;
                } else {
                    currentLevel = versusPlayer.layer2;
                    nextLevel = versusPlayer.layer3;
                    prevLevel = versusPlayer.layer1;
                }

                if (this == prevLevel) {
                    // Leaves prevLevel.progressOffset at exactly prevLevel.sliceCount +
                    // currentLevel.progressOffset, whatever STEP_5 set, so carryOver has no effect
                    // on the final value. The current progress is read again because it may have
                    // moved since STEP_5 ran on an earlier call. Example: sliceCount 900, current
                    // offset 250, previous offset 1700 after a carry-over give delta -550 and a result
                    // of 1150.
                    int delta = prevLevel.sliceCount + currentLevel.progressOffset - prevLevel.progressOffset;
                    // addProgress moves every spawner by the same delta as progressOffset.
                    prevLevel.addProgress(delta);
                }

                // Checked separately from the previous-level case, since this generator is
                // compared to each role in turn.
                if (this == nextLevel) {
                    if (!currentLevel.ready) {
                        System.out.println("LVL CURRENT NOT LOADED CAN NOT HAPPEN");
                        Gdx.app.exit();
                    }
                    // Same alignment for the next level: its progressOffset ends at
                    // currentLevel.progressOffset - currentLevel.sliceCount. Example: current
                    // offset 250, sliceCount 800 and next offset -800 give delta 250 and a result
                    // of -550.
                    int delta = -currentLevel.sliceCount + currentLevel.progressOffset - nextLevel.progressOffset;
                    nextLevel.addProgress(delta);
                }

                // From here on the draw and update methods run, and later update calls return at
                // once.
                ready = true;
                previewMode = true;
                game.counterTable.end("step_5_part_2");
                break;
            }

            default:
                break;
        }
    }
}

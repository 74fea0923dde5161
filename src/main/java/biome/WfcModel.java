/*
 * Fills the true cells of a BitGrid with tiles by Wave Function Collapse, reporting each placed
 * tile to a TileCallback. Tiles are first defined as variants with connector names, weights,
 * transitions, masks and render alternatives; initConnectors then turns matching names into
 * per-side lists of compatible tile keys. Generation runs in slices: startGeneration creates the
 * cells, initStep is called until it returns true, and runIteration is called until it returns
 * true. Each iteration collapses the lowest-entropy cell, propagates removals through per-cell
 * support counts, and re-sorts changed cells. collapseAt and collapseAtTile pin cells through the
 * same stack, queue and scratch arrays.
 */
package biome;

import app.game.GameScreen;
import app.ui.BitGrid;
import app.ui.Grid;
import app.seed.LongRandom;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Wave Function Collapse tile generator.
 * Directions are numbered 0 = left (x - 1), 1 = right (x + 1), 2 = up (y + 1), 3 = down (y - 1).
 */
public class WfcModel {

	/**
	 * Prepended to a tile name to find its region in the skin in initTile, so it must be set by
	 * loadTiles before any tile is defined.
	 */
	private String   tilesetPrefix;
	private long     lastStartMs, lastEndMs;
	/**
	 * Each initTile takes this value as the tile's index and increments it; the index addresses
	 * slots in Cell.supportCounts.
	 */
	private int      tileIdCounter;
	/**
	 * Picks between weighted entropy and a plain count of candidates in Cell.computeEntropy.
	 */
	private boolean  logEntropy;
	/**
	 * Phase flag and column cursor that let initStep resume where its last call stopped.
	 */
	private boolean  initPhase1Done;
	private int      phaseRow;
	/**
	 * Number of cells that propagate put back into the queue still undecided; runIteration resets
	 * it per step and sums it as its budget.
	 */
	public int       conflictCount;
	private int      tileSizeX, tileSizeY;
	/**
	 * Cells whose removedTiles still have to reach their neighbours; enqueue appends and propagate
	 * pops from the front, so cells are handled first in, first out.
	 */
	private LinkedList<Cell> propagationStack           = new LinkedList<>();
	/**
	 * Mirrors the stack's contents so that a cell is on the stack at most once.
	 */
	private ObjectSet<Cell> queuedCells                 = new ObjectSet<>();
	private CellQueue cellQueue                         = new CellQueue();
	/**
	 * Scratch lists reused by each collapse: candidate tile keys and their weights, kept at the
	 * same positions.
	 */
	private IntArray candidateTiles                      = new IntArray();
	private FloatArray candidateWeights                     = new FloatArray();
	/**
	 * Neighbour scratch for propagate, indexed by direction number.
	 */
	private Cell[] neighborCells                        = new Cell[4];
	private Cell pendingCellA = null, pendingCellB = null;
	private GameScreen game;
	private TileCallback tileCallback                   = null;
	private Grid<Cell> grid;
	/**
	 * Corner mask to the tile keys that collapseAt may keep for that mask.
	 */
	private IntMap<IntArray> allowedTilesByMask         = new IntMap();
	private LongRandom random                               = null;
	/**
	 * Scratch set of the tile keys about to be removed from a cell.
	 */
	private IntSet bitSetScratch                        = new IntSet();
	/**
	 * Input to restrictCell, filled by collapseAt and collapseAtTile with the keys to keep.
	 */
	private IntArray keptTiles                         = new IntArray();
	/**
	 * The pools recycle cells and definition objects between runs; startGeneration and reset hand
	 * them back.
	 */
	private Pool<Cell> cellPool                               = new Pool<Cell>() { @Override protected Cell newObject() { return new Cell(); } };
	/**
	 * Snapshot of every definition, used as the inner loop of initConnectors.
	 */
	private Array<TileInfo> connectorTiles             = new Array();
	/**
	 * Tiles gathered by addBlock until setWeights turns them into one weighted group.
	 */
	private Array<TileInfo> pendingTiles               = new Array();
	/**
	 * Default weight per tile key; maxCompatibleWeight uses it when no transition applies, and 1
	 * when the key has no entry.
	 */
	private IntFloatMap tileWeights                  = new IntFloatMap();
	/**
	 * Transitions of a tile key, two per direction pair added by addTransition, read by
	 * maxCompatibleWeight.
	 */
	private IntMap<Array<Constraint>> constraintsByTile = new IntMap();
	/**
	 * Key to definition; its keys form the starting possibility set of every cell.
	 */
	private IntMap<TileInfo> tileInfos                  = new IntMap();
	/**
	 * For a tile key, the alternative definitions drawn and their weights normalised to sum 1;
	 * chooseRegion uses them.
	 */
	private IntMap<Array<TileInfo>> tilesByPattern     = new IntMap();
	private IntMap<FloatArray> weightsByPattern          = new IntMap();
	/**
	 * Every definition that ran initTile, so reset can return each one to its pool.
	 */
	private Array<TileInfo> activeTiles                = new Array();
	/**
	 * Region drawn for each tile key; reset leaves it alone, so a region cached for a key stays
	 * across reloads.
	 */
	private IntMap<TextureAtlas.AtlasRegion> tileRegions      = new IntMap();
	private Pool<IntArray> intListPool                   = new Pool<IntArray>() { @Override protected IntArray newObject() { return new IntArray(); } };
	private Pool<Array<Constraint>> constraintListPool  = new Pool<Array<Constraint>>() { @Override protected Array<Constraint> newObject() { return new Array(); } };
	private Pool<Constraint> constraintPool               = new Pool<Constraint>() { @Override protected Constraint newObject() { return new Constraint(); } };
	private Pool<FloatArray> floatListPool                = new Pool<FloatArray>() { @Override protected FloatArray newObject() { return new FloatArray(); } };
	private Pool<Array<TileInfo>> tileListPool          = new Pool<Array<TileInfo>>() { @Override protected Array<TileInfo> newObject() { return new Array(); } };
	private Pool<TileInfo> tileInfoPool                   = new Pool<TileInfo>() { @Override protected TileInfo newObject() { return new TileInfo(); } };

	public WfcModel(GameScreen game) {
		this.game = game;
		this.grid = new Grid<Cell>(game);
	}

	/**
	 * WFC cell holding the set of tiles that are still possible.
	 */
	private class Cell {
		/**
		 * Grid position; also the last tie-breakers in the queue order so that distinct cells
		 * never compare equal.
		 */
		public int      gridX;
		public int      gridY;
		/**
		 * Random signed value so cells of equal entropy are ordered randomly instead of by
		 * position.
		 */
		public int      tieBreak;
		/**
		 * Sort key cached for the TreeSet; only CellQueue.add updates it, so a cell still in the
		 * queue keeps the value it was inserted with and can be found and removed.
		 */
		public float    entropy;
		/**
		 * Position within the pattern group picked by chooseRegion, handed to placeTile.
		 */
		public int      chosenIndex;
		/**
		 * Tile keys still allowed here; one key means collapsed.
		 */
		public IntSet possibleTiles = new IntSet();
		/**
		 * Keys removed since this cell was last propagated; propagate uses them and then clears
		 * the list.
		 */
		public IntArray removedTiles = new IntArray();
		public IntArray[] supportCounts = new IntArray[4]; // per direction, number of supporting tiles for each tile index

		/**
		 * Four support lists, one per direction, filled by resetPossibilities.
		 */
		public Cell() {
			for (int i1 = 0; i1 < 4; i1++) supportCounts[i1] = new IntArray();
		}

		/**
		 * Called only on collapsed cells. When the remaining key heads a pattern group, one member
		 * is drawn from the level generator by cumulative weight: weights 0.5, 0.3, 0.2 and a draw
		 * of 0.65 pass 0.5, reach 0.8 and pick index 1. Otherwise the key's own region is used
		 * with index 0.
		 */
		private TextureAtlas.AtlasRegion chooseRegion() {
			if (tilesByPattern.containsKey(possibleTiles.first())) {
				float f = game.rng.level.nextFloat();
				FloatArray weights = weightsByPattern.get(possibleTiles.first());
				float acc = 0;
				TileInfo chosen = null;
				for (int i1 = 0; i1 < weights.size; i1++) {
					acc += weights.get(i1);
					if (f <= acc) {
						chosen = tilesByPattern.get(possibleTiles.first()).get(i1);
						chosenIndex = i1;
						break;
					}
				}
				return tileRegions.get(tileKey(chosen.tileName, chosen.variantX, chosen.variantY));
			} else {
				TileInfo tile = tileInfos.get(possibleTiles.first());
				TextureAtlas.AtlasRegion result = tileRegions.get(tileKey(tile.tileName, tile.variantX, tile.variantY));
				chosenIndex = 0;
				return result;
			}
		}

		/** Computes entropy for this cell. */
		public void computeEntropy() {
			// With logEntropy, entropy is log(sum w) minus sum(w log w) divided by sum w, with w
			// from maxCompatibleWeight; two candidates of weight 1 give log 2, about 0.693.
			// Without it, entropy is the number of candidates.
			if (logEntropy) {
				IntSet.IntSetIterator set = possibleTiles.iterator();
				float sum = 0f;
				float sumLog = 0f;
				while (set.hasNext) {
					float w = maxCompatibleWeight(this, set.next());
					sum += w;
					sumLog += w * Math.log(w);
				}
				this.entropy = (float)Math.log(sum) - sumLog / sum;
			} else {
				entropy = possibleTiles.size;
			}
		}

		/** Resets possibilities and support counts. */
		public void resetPossibilities() {
			// Magnitude from 1 to Integer.MAX_VALUE, then a random sign.
			tieBreak = random.randomInt(1, Integer.MAX_VALUE);
			tieBreak = random.nextBoolean() ? -tieBreak : tieBreak;
			possibleTiles.clear();
			// Every defined tile key becomes possible again.
			IntMap.Values<TileInfo> vals = tileInfos.values();
			while (vals.hasNext) {
				TileInfo tile = vals.next();
				possibleTiles.add(tileKey(tile.tileName, tile.variantX, tile.variantY));
			}
			removedTiles.clear();
			// Each list is first sized to the number of keys with zeros, because set needs an
			// existing slot, so every TileInfo.index must be below that count.
			for (int i1 = 0; i1 < 4; i1++) {
				supportCounts[i1].clear();
				for (int i2 = 0; i2 < possibleTiles.size; i2++) {
					supportCounts[i1].add(0);
				}
			}
			// A tile's slot starts at the size of its compatibility list for that side. For
			// example, supportCounts[0] of tile t counts the tiles that may still sit to the left
			// and list t among their right tiles; propagate lowers it as they vanish.
			IntSet.IntSetIterator cursor = possibleTiles.iterator();
			while (cursor.hasNext) {
				int tile = cursor.next();
				TileInfo tref = tileInfos.get(tile);
				supportCounts[0].set(tref.index, tref.leftTiles.size);
				supportCounts[1].set(tref.index, tref.rightTiles.size);
				supportCounts[2].set(tref.index, tref.upTiles.size);
				supportCounts[3].set(tref.index, tref.downTiles.size);
			}
		}

	}

	/** Computes the maximum compatible weight for a tile. */
	private float maxCompatibleWeight(Cell cell, int tileKey) {
		// Among the transitions of the tile, it keeps the largest weight whose neighbour in that
		// direction is already collapsed to the transition's partner. Example: right to B with
		// weight 3 and left to C with weight 5, with only the right neighbour collapsed to B,
		// gives 3. If nothing matches, or no matching weight is above Float.MIN_VALUE, the tile's
		// default weight is returned.
		Array<Constraint> constraints = constraintsByTile.get(tileKey);
		float maxW = Float.MIN_VALUE;
		if (constraints != null) {
			for (Constraint constraint : constraints) {
				Cell neighbor = null;
				if (constraint.direction == 0 && cell.gridX > 0) {
					neighbor = grid.get(cell.gridX - 1, cell.gridY);
				} else if (constraint.direction == 1 && cell.gridX < grid.getWidth() - 1) {
					neighbor = grid.get(cell.gridX + 1, cell.gridY);
				} else if (constraint.direction == 2 && cell.gridY < grid.getHeight() - 1) {
					neighbor = grid.get(cell.gridX, cell.gridY + 1);
				} else if (constraint.direction == 3 && cell.gridY > 0) {
					neighbor = grid.get(cell.gridX, cell.gridY - 1);
				}
				if (neighbor != null && neighbor.possibleTiles.size == 1 && constraint.tileIndex == neighbor.possibleTiles.first()) {
					if (constraint.weight > maxW) maxW = constraint.weight;
				}
			}
		}
		return maxW == Float.MIN_VALUE ? tileWeights.get(tileKey, 1f) : maxW;
	}

	/**
	 * Called once per collapsed, non-empty cell by writeResult, in order of x and then y.
	 */
	public interface TileCallback {
		void placeTile(int x, int y, TextureAtlas.AtlasRegion region, int tileKey, int variantIndex);
	}

	/**
	 * One tile variant: its texture key, index, connector names per side and, after
	 * initConnectors, the keys of matching tiles per side.
	 */
	public class TileInfo {

		public String tileName;
		public int variantX, variantY;
		/**
		 * Slot used in Cell.supportCounts, taken from tileIdCounter.
		 */
		private int index;
		/**
		 * Connector names per side, compared by initConnectors and renamed by linkTextures.
		 */
		private Array<String> leftNames;
		private Array<String> rightNames;
		private Array<String> upNames;
		private Array<String> downNames;
		/**
		 * Keys of tiles that may sit on each side, filled by initConnectors and walked by
		 * propagate.
		 */
		private IntArray leftTiles;
		private IntArray rightTiles;
		private IntArray upTiles;
		private IntArray downTiles;
		public int variantCount;

		public TileInfo() {
			
			leftNames = new Array<>();
			rightNames = new Array<>();
			upNames = new Array<>();
			downNames = new Array<>();
			leftTiles = new IntArray();
			rightTiles = new IntArray();
			upTiles = new IntArray();
			downTiles = new IntArray();
		}

		/**
		 * Initializes a tile definition and slices its variants.
		 */
		public void initTile(String tileName, int variantX, int variantY) {
			// Registered in activeTiles so reset frees it. The name "" with variants -1, -1 stops
			// before any texture work.
			activeTiles.add(this);
			variantCount = 0;
			leftNames.clear();
			rightNames.clear();
			upNames.clear();
			downNames.clear();
			leftTiles.clear();
			rightTiles.clear();
			upTiles.clear();
			downTiles.clear();
			this.tileName = tileName;
			this.variantX = variantX;
			this.variantY = variantY;
			this.index = tileIdCounter;
			tileIdCounter++;

			if (tileName.equals("") && variantX == -1 && variantY == -1)
				return;

			game.textBuilder.clear();
			// The lookup uses tilesetPrefix plus the name, so loadTiles must run first.
			TextureAtlas.AtlasRegion texture = (TextureAtlas.AtlasRegion) game.skin.getRegion(game.textBuilder.append(tilesetPrefix).append(tileName).toString());
			int pad = (texture.originalWidth - texture.packedWidth);
			int pad2 = (texture.originalHeight - texture.packedHeight);
			int ox = (int)texture.offsetX;
			int oy = (int)texture.offsetY;
			int py = pad2 - oy;
			int px = pad - ox;
			int sx = tileSizeX, sy = tileSizeY;
			// The number of variants is the untrimmed width divided by the tile width; the same
			// count also decides which variant row is the last.
			variantCount = texture.originalWidth / sx;

			// A single variant uses the whole region; an existing entry for the key is never
			// replaced.
			if (variantCount == 1) {
				int gk = tileKey(tileName, variantX, variantY);
				if (!tileRegions.containsKey(gk))
					tileRegions.put(gk, texture);
			} else {
				// The packed region has its transparent border trimmed, so edge variants are
				// narrower: the first column loses the offset and the last loses the remaining
				// padding, and rows are treated in the same way.
				int regionW = sx;
				int regionH = sy;
				if (variantX == 0)
					regionW = sx - ox;
				if (variantX == variantCount - 1)
					regionW = sx - px;
				if (variantY == 0)
					regionH = sy - py;
				if (variantY == variantCount - 1)
					regionH = sy - oy;
				// Start of the variant inside the trimmed region. With a tile width of 16 and an
				// offset of 2, variant 2 starts at 16 - 2 + 1 * 16 = 30.
				int px2 = variantX == 0 ? 0 : sx - ox + (variantX - 1) * sx;
				int py2 = variantY == 0 ? 0 : sy - py + (variantY - 1) * sy;
				int gk = tileKey(tileName, variantX, variantY);
				if (!tileRegions.containsKey(gk)) {
					TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture.getTexture(), texture.getRegionX() + px2, texture.getRegionY() + py2, regionW, regionH);
					tileRegions.put(gk, region);
					// Restores the untrimmed size and sets the offsets so the trimmed piece is
					// drawn where it would sit in a full tile.
					region.originalWidth = sx;
					region.originalHeight = sy;
					region.packedWidth = regionW;
					region.packedHeight = regionH;
					if (variantX == 0)
						region.offsetX = ox;
					if (variantX == variantCount - 1)
						region.offsetX = 0;
					if (variantY == 0)
						region.offsetY = 0;
					if (variantY == variantCount - 1)
						region.offsetY = oy;
				}
			}
		}

	}

	/**
	 * Prioritizes cells by entropy and tie-breaks.
	 */
	private class CellQueue {

		private long startTimeMs, endTimeMs;
		/**
		 * Order is entropy, then tieBreak, then x, then y. A TreeSet treats a comparison of 0 as
		 * the same element, so the position fields keep separate cells from merging.
		 */
		private Comparator<Cell> cellOrder = new Comparator<Cell>() {
			@Override public int compare(Cell l, Cell r) {
				if (l.entropy > r.entropy)   return 1;
				if (l.entropy < r.entropy)   return -1;
				if (l.tieBreak > r.tieBreak) return 1;
				if (l.tieBreak < r.tieBreak) return -1;
				if (l.gridX > r.gridX)       return 1;
				if (l.gridX < r.gridX)       return -1;
				if (l.gridY > r.gridY)       return 1;
				if (l.gridY < r.gridY)       return -1;
				return 0;
			}
		};
		private TreeSet<Cell> cells = new TreeSet<>(cellOrder);

		public CellQueue() {
		}

		/**
		 * Recomputes entropy before inserting, so a cell already present must be removed first;
		 * propagate removes and adds in that order.
		 */
		public void add(Cell cell) {
			cell.computeEntropy();
			cells.add(cell);
		}

		public void clear() {
			cells.clear();
			startTimeMs = 0;
			endTimeMs = 0;
		}

		/**
		 * Lowest entropy first, or null when empty.
		 */
		public Cell pollLowest() {
			return cells.pollFirst();
		}

		public void remove(Cell c) {
			cells.remove(c);
		}

	}

	/**
	 * Builds a key for a tile name and variant.
	 */
	public int tileKey(String s, int x, int y) {
		// The name's hash times 1000 plus ten times x plus a hundred times y; a name hash h with x
		// = 2 and y = 1 gives h * 1000 + 120.
		return s.hashCode() * 1000 + x * 10 + y * 100;
	}

	/**
	 * tileIndex holds a tile key, not a TileInfo index; direction follows the numbering in the
	 * class comment.
	 */
	private class Constraint {
		int tileIndex;
		int direction;
		float weight;
	}

	/**
	 * Configures tileset size and resets internal state.
	 */
	public void loadTiles(String tilesetPrefix, int tileSizeX, int tileSizeY) {
		// Must come before any tile definition, since initTile reads the prefix and tile sizes.
		this.tilesetPrefix = tilesetPrefix;
		this.tileSizeX = tileSizeX;
		this.tileSizeY = tileSizeY;
		reset();
	}

	/**
	 * Returns definitions, groups, weight lists, transitions and mask lists to their pools.
	 * tileIdCounter, tileRegions and connectorTiles are not touched here.
	 */
	private void reset() {
		for (TileInfo tile : activeTiles) {
			tileInfoPool.free(tile);
		}
		activeTiles.clear();
		tileInfos.clear();
		for (Array<TileInfo> list : tilesByPattern.values()) {
			list.clear();
			tileListPool.free(list);
		}
		tilesByPattern.clear();
		for (FloatArray list : weightsByPattern.values()) {
			list.clear();
			floatListPool.free(list);
		}
		weightsByPattern.clear();
		pendingTiles.clear();
		tileWeights.clear();
		for (Array<Constraint> list : constraintsByTile.values()) {
			for (Constraint constraint : list) {
				constraintPool.free(constraint);
			}
			list.clear();
			constraintListPool.free(list);
		}
		constraintsByTile.clear();
		for (IntArray list : allowedTilesByMask.values()) {
			list.clear();
			intListPool.free(list);
		}
		allowedTilesByMask.clear();
	}

	/** Initializes WFC with a grid, a tile callback and a random generator. */
	public void startGeneration(BitGrid matrix, TileCallback tileCallback, boolean log, LongRandom random) {
		// Requires that initConnectors has run. Old cells go back to the pool, and a new cell is
		// placed only where the matrix is true; other positions stay null and count as having no
		// neighbour. Reused cells keep their old sets until initStep resets them.
		this.tileCallback = tileCallback;
		this.logEntropy = log;
		this.random = random;
		// Definitions created after this point take indices counted from 0 again.
		tileIdCounter = 0;
		lastStartMs = 0;
		lastEndMs = 0;
		for (int x = 0; x < grid.getWidth(); x++)
			for (int y = 0; y < grid.getHeight(); y++)
				if (grid.get(x, y) != null)
					cellPool.free(grid.get(x, y));
		grid.resize(matrix.getWidth(), matrix.getHeight());
		propagationStack.clear();
		queuedCells.clear();
		cellQueue.clear();

		for (int x = 0; x < matrix.getWidth(); x++)
			for (int y = 0; y < matrix.getHeight(); y++)
				if (matrix.get(x, y)) {
					Cell cell = cellPool.obtain();
					cell.gridX = x;
					cell.gridY = y;
					grid.set(x, y, cell);
				}

		phaseRow = 0;
		initPhase1Done = false;
	}

	/** Initializes one chunk of grid possibilities for incremental generation. */
	public boolean initStep() {
		// Walks columns from phaseRow. Phase 1 resets each cell and always returns false; after
		// its last column it switches to phase 2 and rewinds phaseRow. Phase 2 queues cells with
		// more than one possibility and returns true after the last column.
		int rRow = phaseRow;
		int cn = 0;
		if (!initPhase1Done) {
			game.counterTable.begin("wfc init p1");
			for (int x = rRow; x < grid.getWidth(); x++) {
				for (int y = 0; y < grid.getHeight(); y++) {
					Cell cell = grid.get(x, y);
					if (cell != null) {
						grid.get(x, y).resetPossibilities();
						cn++;
					}
				}
				phaseRow++;
				if (x == grid.getWidth() - 1) {
					initPhase1Done = true;
					phaseRow = 0;
					break;
				} else {
					// cell budget per call
					if (cn > 6.5F) {
						break;
					}
				}
			}
			game.counterTable.end("wfc init p1");
			return false;
		} else {

			boolean completed = false;
			game.counterTable.begin("wfc init p2");
			for (int x = rRow; x < grid.getWidth(); x++) {
				for (int y = 0; y < grid.getHeight(); y++) {
					Cell cell = grid.get(x, y);
					if (cell != null) {
						if (cell.possibleTiles.size > 1) {
							cellQueue.add(cell);
							cn++;
						}
					}
				}
				phaseRow++;
				if (x == grid.getWidth() - 1) {
					completed = true;
					break;
				} else {
					// cell budget per call
					if (cn > 17.0F) {
						break;
					}
				}
			}
			game.counterTable.end("wfc init p2");
			return completed;

		}
	}

	/**
	 * Returns false only when the queue is empty. A cell already down to one possibility is just
	 * dropped. Otherwise a candidate is drawn by normalised weight: weights 1 and 3 with r = 0.3
	 * pass 0.25 and stop at 1.0, picking the second. The other keys move to removedTiles and the
	 * cell goes on the propagation stack. If rounding leaves r above the last sum, the cell leaves
	 * the queue unchanged.
	 */
	private boolean collapseMinEntropyCell() {
		Cell cell = cellQueue.pollLowest();
		if (cell == null) return false;
		//some possible value is chosen and the others in the cell are removed
		if (cell.possibleTiles.size != 1) {
			candidateTiles.clear();
			candidateWeights.clear();
			for (IntSet.IntSetIterator it = cell.possibleTiles.iterator(); it.hasNext; ) {
				int tileIndex = it.next();
				candidateTiles.add(tileIndex);
			}

			for (int i = 0; i < candidateTiles.size; i++) {
				float w = maxCompatibleWeight(cell, candidateTiles.get(i));
				candidateWeights.add(w);
			}

			float totalWeight = 0;
			for (int i = 0; i < candidateWeights.size; i++) {
				totalWeight += candidateWeights.get(i);
			}
			float accum = 0f;
			float r = random.nextFloat();
			for (int i = 0; i < candidateTiles.size; i++) {
				accum += candidateWeights.get(i) / totalWeight;
				if (r <= accum) {
					bitSetScratch.clear();
					bitSetScratch.addAll(cell.possibleTiles);
					bitSetScratch.remove(candidateTiles.get(i));
					for (IntSet.IntSetIterator it = bitSetScratch.iterator(); it.hasNext; ) {
						int idx = it.next();
						cell.removedTiles.add(idx);
					}
					cell.possibleTiles.clear();
					cell.possibleTiles.add(candidateTiles.get(i));
					enqueue(cell);
					return true;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Renames a connector name on all four sides of every definition; it must run before
	 * initConnectors to change which tiles match.
	 */
	public void linkTextures(String fromName, String toName) {
		for (TileInfo info : tileInfos.values()) {
			if (info.leftNames.contains(fromName, false)) {
				info.leftNames.removeValue(fromName, false);
				info.leftNames.add(toName);
			}
			if (info.rightNames.contains(fromName, false)) {
				info.rightNames.removeValue(fromName, false);
				info.rightNames.add(toName);
			}
			if (info.upNames.contains(fromName, false)) {
				info.upNames.removeValue(fromName, false);
				info.upNames.add(toName);
			}
			if (info.downNames.contains(fromName, false)) {
				info.downNames.removeValue(fromName, false);
				info.downNames.add(toName);
			}
		}
	}

	/**
	 * Defines a tile variant with its connector names and allows it for a solid-corner mask.
	 */
	public void addMaskedTileVariant(String name, int x, int y, String left, String right, String up, String down, int cornerMask, String suffix) {
		// Defines the variant and also lists it for the mask used by collapseAt.
		addTileVariant(name, x, y, left, right, up, down, suffix);
		addAllowedTile(cornerMask, name, x, y);
	}

	/**
	 * Defines a tile variant; each connector name gets the suffix appended.
	 */
	public void addTileVariant(String name, int x, int y, String left, String right, String up, String down, String suffix) {
		// An existing definition is reused, so repeated calls for one key add more names per side,
		// and each name is stored once.
		int key = tileKey(name, x, y);
		TileInfo info;
		if (tileInfos.containsKey(key)) {
			info = tileInfos.get(key);
		} else {
			info = tileInfoPool.obtain();
			info.initTile(name, x, y);
			tileInfos.put(key, info);
		}
		// textBuilder is shared, so it is cleared before each name is built.
		game.textBuilder.clear();
		String leftName = game.textBuilder.append(left).append(suffix).toString();
		if (!info.leftNames.contains(leftName, false)) {
			info.leftNames.add(leftName);
		}
		game.textBuilder.clear();
		String rightName = game.textBuilder.append(right).append(suffix).toString();
		if (!info.rightNames.contains(rightName, false)) {
			info.rightNames.add(rightName);
		}
		game.textBuilder.clear();
		String upName = game.textBuilder.append(up).append(suffix).toString();
		if (!info.upNames.contains(upName, false)) {
			info.upNames.add(upName);
		}
		game.textBuilder.clear();
		String downName = game.textBuilder.append(down).append(suffix).toString();
		if (!info.downNames.contains(downName, false)) {
			info.downNames.add(downName);
		}
	}

	/**
	 * Sets the weight of every defined variant with x below lVariantX and y below lVariantY;
	 * arguments 3 and 2 cover six keys, and undefined keys are skipped.
	 */
	public void setBlockWeight(String tileSet, int lVariantX, int lVariantY, float weight) {
		for (int x = 0; x < lVariantX; x++)
			for (int y = 0; y < lVariantY; y++) {
				int k = tileKey(tileSet, x, y);
				if (tileInfos.containsKey(k))
					tileWeights.put(k, weight);
			}
	}

	/**
	 * Set the weight of a set of tile variants.
	 *
	 * @param lWeights corresponding to tileVariants in the same order.
	 */
	public void setWeights(float... lWeights) {

		// pendingTiles must not be empty. The group is filed under the first tile's key, and
		// weights are divided by their sum: 2, 1, 1 become 0.5, 0.25, 0.25. Calling again for a
		// key adds the new members to its list and replaces its weights.
		TileInfo ti = pendingTiles.get(0);
		int key = tileKey(ti.tileName, ti.variantX, ti.variantY);
		if (!tilesByPattern.containsKey(key)) {
			Array<TileInfo> list = tileListPool.obtain();
			list.clear();
			list.add(pendingTiles.get(0));
			tilesByPattern.put(key, list);
			FloatArray ll = floatListPool.obtain();
			ll.clear();
			weightsByPattern.put(key, ll);
		}
		for (int i = 1; i < pendingTiles.size; i++) {
			tilesByPattern.get(key).add(pendingTiles.get(i));
		}

		FloatArray weights = weightsByPattern.get(key);
		weights.clear();
		float weightSum = 0;
		for (int i = 0; i < lWeights.length; i++) {
			weightSum += lWeights[i];
		}
		for (float w : lWeights) {
			weights.add(w / weightSum);
		}
		pendingTiles.clear();
	}

	/**
	 * Sets weight for a single tile variant.
	 */
	public void setTileWeight(String name, int x, int y, float weight) {
		// Unlike setBlockWeight, it stores the weight even if the key has no definition.
		int n = tileKey(name, x, y);
		tileWeights.put(n, weight);
	}

	/**
	 * Pins a tile at a fixed grid location.
	 */
	public boolean collapseAtTile(int x, int y, String tileName, int tileX, int tileY) {
		// Returns false if the position has no cell or the tile is no longer possible there.
		// Otherwise the cell becomes that single tile and propagation runs at once.
		Cell cell = grid.get(x, y);
		if (cell == null) {
			return false;
		}

		keptTiles.clear();
		int tk = tileKey(tileName, tileX, tileY);
		if (cell.possibleTiles.contains(tk)) {
			keptTiles.add(tk);
		}
		return restrictCell(cell, true);
	}

	/**
	 * Restricts a cell to the tiles allowed for the given solid-corner mask.
	 */
	public boolean collapseAt(int x, int y, int cornerMask, boolean deleteMap) {
		// The mask must have been registered with addAllowedTile. With deleteMap false, every
		// allowed tile still possible is kept; with true, one of them is kept at random.
		Cell cell= grid.get(x,  y);
		if (cell == null) return false;

		keptTiles.clear();
		IntArray allowedTiles = allowedTilesByMask.get(cornerMask);
		for (int i=0; i<allowedTiles.size; i++) {
			int idx = allowedTiles.get(i);
			if (cell.possibleTiles.contains(idx))
				keptTiles.add(idx);
		}
		return restrictCell(cell, deleteMap);
	}

	/**
	 * Creates the list for a new mask and adds each key once.
	 */
	public void addAllowedTile(int cornerMask, String name, int x, int y) {
		int tk = tileKey(name, x, y);

		if (!allowedTilesByMask.containsKey(cornerMask)) {
			IntArray list = intListPool.obtain();
			list.clear();
			allowedTilesByMask.put(cornerMask, list);
		}
		if (!allowedTilesByMask.get(cornerMask).contains(tk)) {
			allowedTilesByMask.get(cornerMask).add(tk);
		}
	}

	/**
	 * Adds tile pending for weight assignment.
	 */
	public void addBlock(String s, int x, int y) {
		// The first block must name a defined variant and becomes the group key. Later blocks get
		// new definitions that only carry a region and index, and they are not added to tileInfos.
		if (pendingTiles.size == 0) {
			pendingTiles.add(tileInfos.get(tileKey(s, x, y)));
		} else {
			TileInfo info = tileInfoPool.obtain();
			info.initTile(s, x, y);
			pendingTiles.add(info);
		}
	}

	/**
	 * Adds adjacency constraints between two tile variants.
	 */
	public void addTransition(String tileA, int varAx, int varAy, String tileB, int varBx, int varBy, float weight, boolean horizontal, boolean vertical) {
		// Horizontal puts A left of B: A gets a right-side transition to B, and B gets a left-side
		// one to A. Vertical puts B below A: A gets direction 3 to B, and B gets direction 2 to A.
		// Both store the same weight for maxCompatibleWeight.
		int a = tileKey(tileA, varAx, varAy);
		int b = tileKey(tileB, varBx, varBy);
		if (horizontal) {
			Constraint cl = constraintPool.obtain();
			cl.direction = 1;
			cl.tileIndex = b;
			cl.weight = weight;
			Constraint cr = constraintPool.obtain();
			cr.direction = 0;
			cr.tileIndex = a;
			cr.weight = weight;
			if (!constraintsByTile.containsKey(a)) {
				Array<Constraint> clList = constraintListPool.obtain();
				clList.clear();
				constraintsByTile.put(a, clList);
			}
			constraintsByTile.get(a).add(cl);
			if (!constraintsByTile.containsKey(b)) {
				Array<Constraint> clList = constraintListPool.obtain();
				clList.clear();
				constraintsByTile.put(b, clList);
			}
			constraintsByTile.get(b).add(cr);
		}
		if (vertical) {
			Constraint cu = constraintPool.obtain();
			cu.direction = 3;
			cu.tileIndex = b;
			cu.weight = weight;
			Constraint cd = constraintPool.obtain();
			cd.direction = 2;
			cd.tileIndex = a;
			cd.weight = weight;
			if (!constraintsByTile.containsKey(a)) {
				Array<Constraint> clList = constraintListPool.obtain();
				clList.clear();
				constraintsByTile.put(a, clList);
			}
			constraintsByTile.get(a).add(cu);
			if (!constraintsByTile.containsKey(b)) {
				Array<Constraint> clList = constraintListPool.obtain();
				clList.clear();
				constraintsByTile.put(b, clList);
			}
			constraintsByTile.get(b).add(cd);
		}
		// checks that the constraints agree with the tiles' connector lists
		boolean contains = true;
		for (Constraint cref : constraintsByTile.get(a)) {
			int tileIndex = cref.tileIndex;
			TileInfo tref = tileInfos.get(a);
			if (cref.direction == 0) {
				if (!tref.leftTiles.contains(tileIndex))
					contains = false;
			} else if (cref.direction == 1) {
				if (!tref.rightTiles.contains(tileIndex))
					contains = false;
			} else if (cref.direction == 2) {
				if (!tref.upTiles.contains(tileIndex))
					contains = false;
			} else if (cref.direction == 3) {
				if (!tref.downTiles.contains(tileIndex))
					contains = false;
			}
		}
		for (Constraint cref : constraintsByTile.get(b)) {
			int tileIndex = cref.tileIndex;
			TileInfo tref = tileInfos.get(b);
			if (cref.direction == 0) {
				if (!tref.leftTiles.contains(tileIndex))
					contains = false;
			} else if (cref.direction == 1) {
				if (!tref.rightTiles.contains(tileIndex))
					contains = false;
			} else if (cref.direction == 2) {
				if (!tref.upTiles.contains(tileIndex))
					contains = false;
			} else if (cref.direction == 3) {
				if (!tref.downTiles.contains(tileIndex))
					contains = false;
			}
		}
	}

	/**
	 * Links every tile to the tiles whose connector names match on the opposite side.
	 */
	public void initConnectors() {
		game.counterTable.begin("finish init connectors");
		// This must run after every addTileVariant and linkTextures and before startGeneration, because
		// the support counts use these lists. The lists are only cleared by initTile, so a second
		// run appends the matches again. A tile can match itself.
		connectorTiles.clear();
		IntMap.Keys keys = tileInfos.keys();
		while (keys.hasNext) {
			int key = keys.next();
			connectorTiles.add(tileInfos.get(key));
		}
		IntMap.Keys tileKeys = tileInfos.keys();
		while (tileKeys.hasNext) {
			int key = tileKeys.next();
			TileInfo info = tileInfos.get(key);
			for (TileInfo other : connectorTiles) {
				// A right name of this tile that equals a left name of the other adds the other's
				// key; each equal pair adds it once, so two shared names list a key twice and also
				// double its support count.
				for (String name : info.rightNames) {
					for (String otherName : other.leftNames) {
						if (name.equals(otherName)) {
							info.rightTiles.add(tileKey(other.tileName, other.variantX, other.variantY));
						}
					}
				}
				for (String name : info.leftNames) {
					for (String otherName : other.rightNames) {
						if (name.equals(otherName)) {
							info.leftTiles.add(tileKey(other.tileName, other.variantX, other.variantY));
						}
					}
				}
				for (String name : info.upNames) {
					for (String otherName : other.downNames) {
						if (name.equals(otherName)) {
							info.upTiles.add(tileKey(other.tileName, other.variantX, other.variantY));
						}
					}
				}
				for (String name : info.downNames) {
					for (String otherName : other.upNames) {
						if (name.equals(otherName)) {
							info.downTiles.add(tileKey(other.tileName, other.variantX, other.variantY));
						}
					}
				}
			}
		}
		game.counterTable.end("finish init connectors");
	}

	/**
	 * Runs collapse and propagation steps until the grid is finished or the step budget is used up.
	 * Returns true once the result has been written.
	 */
	public boolean runIteration() {
		// Steps continue until the queue empties, which writes the result and returns true, or
		// until more than 8 re-queued cells have been summed. Example: steps re-queueing 3, 4 and
		// 2 reach 9 and return false; steps that re-queue nothing do not use up the budget.
		int visitedSinceInit = 0;
		do {
			conflictCount = 0;
			if (!collapseMinEntropyCell()) {
				pendingCellA = null;
				pendingCellB = null;
				game.counterTable.begin("initForRender");
				writeResult();
				game.counterTable.end("initForRender");
				return true;
			}

			propagate();
			visitedSinceInit += conflictCount;
			// step budget per call
		} while (!(visitedSinceInit > 8.0F));
		return false;
	}

	/** Writes the collapsed grid to the tile callback. */
	private void writeResult() {
		// Only cells with exactly one possibility are drawn, and the empty tile key "" with -1, -1
		// is skipped.
		for (int x = 0; x < grid.getWidth(); x++) {
			for (int y = 0; y < grid.getHeight(); y++) {
				Cell cell = grid.get(x, y);
				if (cell == null) continue;
				if (cell.possibleTiles.size == 1) {
					int n = cell.possibleTiles.first();
					if (n != tileKey("", -1, -1)) {
						TextureAtlas.AtlasRegion tex = cell.chooseRegion();
						tileCallback.placeTile(cell.gridX, cell.gridY, tex, n, cell.chosenIndex);
					}
				}
			}
		}
	}

	/** Propagates constraints from a collapsed cell to neighbors. */
	private boolean propagate() {
		// For each removed key, each undecided neighbour loses one support for every tile
		// compatible with that key on the shared side. Example: removing k from a cell, with k's
		// right list holding t, lowers the right neighbour's supportCounts[0] for t from 2 to 1; a
		// later removal takes it to 0, and t is removed and the neighbour queued. Collapsed
		// neighbours are skipped.
		while (propagationStack.size() != 0) {
			Cell current = propagationStack.pop();
			queuedCells.remove(current);
			neighborCells[0] = null;
			neighborCells[1] = null;
			neighborCells[2] = null;
			neighborCells[3] = null;

			if (current.gridX > 0) neighborCells[0] = grid.get(current.gridX - 1, current.gridY);
			if (current.gridX < grid.getWidth() - 1) neighborCells[1] = grid.get(current.gridX + 1, current.gridY);
			if (current.gridY < grid.getHeight() - 1) neighborCells[2] = grid.get(current.gridX, current.gridY + 1);
			if (current.gridY > 0) neighborCells[3] = grid.get(current.gridX, current.gridY - 1);
			for (int i = 0; i < current.removedTiles.size; i++) {
				int k = current.removedTiles.get(i);
				TileInfo info = tileInfos.get(k);
				for (int dir = 0; dir < 4; dir++) {
					Cell nb = neighborCells[dir];
					// Counts are lowered even for tiles already gone, so the == 0 test fires at
					// most once per count.
					if (nb == null || nb.possibleTiles.size <= 1) continue;
					IntArray tiles = null;
					int opposite = 1;
					if (dir == 0) {
						tiles = info.leftTiles;
						opposite = 1;
					} else if (dir == 1) {
						tiles = info.rightTiles;
						opposite = 0;
					} else if (dir == 2) {
						tiles = info.upTiles;
						opposite = 3;
					} else {
						tiles = info.downTiles;
						opposite = 2;
					}
					for (int j = 0; j < tiles.size; j++) {
						int tileIndex = tiles.get(j);
						TileInfo supporter = tileInfos.get(tileIndex);
						int idx = supporter.index;
						nb.supportCounts[opposite].set(idx, nb.supportCounts[opposite].get(idx) - 1);
						if (nb.supportCounts[opposite].get(idx) == 0 && nb.possibleTiles.contains(tileIndex)) {
							nb.possibleTiles.remove(tileIndex);
							nb.removedTiles.add(tileIndex);
							enqueue(nb);
						}
					}
				}
			}
			current.removedTiles.clear();
			// Remove and then add re-sorts the cell under its new entropy; cells with one or zero
			// possibilities leave the queue.
			cellQueue.remove(current);
			if (current.possibleTiles.size > 1) {
				cellQueue.add(current);
				conflictCount++;
			}
		}

		return true;
	}

	/**
	 * propagate takes a cell out of queuedCells when it pops it, so the cell can be queued again
	 * later.
	 */
	private void enqueue(Cell nb) {
		if (queuedCells.contains(nb)) return;
		queuedCells.add(nb);
		propagationStack.add(nb);
	}

	/** Restricts a cell to the listed tiles, or to a single random one of them. */
	private boolean restrictCell(Cell cell, boolean deleteMap) {
		// keptTiles holds the tiles to keep. If none of them is still
		// possible, the cell is left unchanged and false is returned.
		if (keptTiles.size > 0) {
			// The scratch set starts as all current possibilities and loses the kept ones, leaving
			// exactly the removed keys.
			bitSetScratch.clear();
			bitSetScratch.addAll(cell.possibleTiles);

			if (!deleteMap) {
				for(int i=0; i<keptTiles.size; i++) {
					int k = keptTiles.get(i);
					bitSetScratch.remove(k);
				}
				cell.possibleTiles.clear();
				cell.possibleTiles.addAll(keptTiles);
			} else {
				// With deleteMap, one kept tile is chosen by a random index into keptTiles.
				int i = keptTiles.get(random.randomInt(0, keptTiles.size-1));
				bitSetScratch.remove(i);
				cell.possibleTiles.clear();
				cell.possibleTiles.add(i);
			}

			for (IntSet.IntSetIterator it = bitSetScratch.iterator(); it.hasNext; ) {
				int bit = it.next();
				cell.removedTiles.add(bit);
			}

			// Propagation runs at once, so neighbours shrink before the next collapse or pin.
			enqueue(cell);
			propagate();
			return true;
		}
		return false;
	}

}

/*
 * Registers tile variants, block weights, transitions and decorations on the shared game.wfcModel
 * for one biome at a time, and picks a weighted decoration for a single grid slot. Every build
 * method starts with loadTiles and clearTiles, registers tile cells through addPrimaryTiles and
 * sometimes addSecondaryTiles, calls initConnectors, then sets addBlock groups with setWeights,
 * and finally sets block and tile weights. Tile, Decoration and Neighbor objects come from pools
 * owned by this instance and go back to them when a build resets the lists. buildGras is the only
 * method that fills decorationsByTile, which pickDecoration reads later through the slot's width
 * plus height.
 */
package biome;

import app.game.GameScreen;
import app.ui.Grid;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;

/**
 * Builds the tile set for one biome and keeps the decorations that pickDecoration draws from. Each build
 * method loads tiles, registers variants, weights and effects on game.wfcModel, and resets this
 * builder's pooled state.
 */
public class BiomeBuilder {

    /**
     * Pooled record of a weighted tile cell, filled only by addTile. All four fields are
     * overwritten on reuse, so a recycled instance keeps nothing from an earlier build.
     */
    public class Tile {
        public String type;
        public int cellX;
        public int cellY;
        public float weight;
    }

    /**
     * Public result list, emptied by clearTiles at the start of every build. After buildEis or
     * buildSchloss it stays empty; buildGras, buildLava and buildWueste each add exactly one
     * entry, the centre cell 1,1 of their secondary block_1 with weight 10.
     */
    public Array < Tile > tiles = new Array < Tile > ();
    /**
     * clearTiles returns every entry of tiles here before the list is emptied, so repeated builds
     * reuse Tile objects instead of allocating new ones.
     */
    private Pool < Tile > tilePool = new Pool < Tile > () {
        @Override
        protected Tile newObject () {
            return new Tile ();
        }
    };

    /**
     * Scratch list reused by every pickDecoration call. Its contents are valid only within one call.
     */
    private Array < Decoration > candidates = new Array < Decoration > ();
    /**
     * Maps a slot key (tile key plus variant index) to the decorations allowed on it. A single
     * decoration appears under ten consecutive keys. Keys are never removed; buildGras only
     * empties their lists.
     */
    private IntMap < Array < Decoration > > decorationsByTile = new IntMap < Array < Decoration > > ();
    /**
     * Owning list that holds each registered decoration exactly once, unlike decorationsByTile.
     * buildGras walks it to send every decoration and its neighbors back to the pools.
     */
    private Array < Decoration > decorations = new Array < Decoration > ();
    /**
     * Decoration does not implement Pool.Poolable, so a freed instance keeps its old field values.
     * Each block in buildGras sets every field, and buildGras empties the neighbors list before
     * freeing, so nothing stale leaks into a reused decoration.
     */
    private Pool < Decoration > decorationPool = new Pool < Decoration > () {
        @Override
        protected Decoration newObject () {
            return new Decoration ();
        }
    };
    /**
     * Neighbor objects are freed into this pool by buildGras before their decoration is freed;
     * addNeighbor is the only place that obtains them.
     */
    private Pool < Neighbor > neighborPool = new Pool < Neighbor > () {
        @Override
        protected Neighbor newObject () {
            return new Neighbor ();
        }
    };

    /**
     * Pooled condition of a decoration: the slot at (dx, dy) from the decorated slot must exist
     * and have width (its tile key) equal to tileKey.
     */
    public class Neighbor {
        /**
         * Offsets are added to the decorated slot's x and y in pickDecoration; for example dx -1,
         * dy 0 tests the slot directly to the left.
         */
        public int dx;
        public int dy;
        public int tileKey;
    }

    /**
     * Pooled description of one decoration kind. density is its weight in pickDecoration, against a
     * fixed weight of 100 for no decoration.
     */
    public class Decoration {
        /**
         * Of these fields, pickDecoration reads only density and neighbors; everything else is
         * only set in buildGras.
         */
        public String type;
        public TextureAtlas.AtlasRegion texture;
        public float xMin;
        public float xMax;
        public float yMin;
        public float yMax;
        public float minWidth;
        public float maxWidth;
        public boolean flipX;
        public boolean flipY;
        public boolean heightAsDensity;
        public float spawn;
        public float size;
        public float density;
        public float scale;
        public Array < Neighbor > neighbors = new Array < Neighbor > ();

        /**
         * Appends one more required neighbor. pickDecoration requires every entry to match, so
         * adding the same offset twice with different keys makes the decoration impossible to
         * pick. Duplicates are not filtered.
         */
        public void addNeighbor (int dx, int dy, int tileKey) {
            Neighbor neighbor = neighborPool.obtain ();
            neighbor.dx = dx;
            neighbor.dy = dy;
            neighbor.tileKey = tileKey;
            neighbors.add (neighbor);
        }
    }

    /**
     * Shared game state; this class reads wfcModel, textBuilder, rng.level, levelConfig and skin
     * through it.
     */
    private GameScreen game;

    /**
     * Only stores the screen. No tiles or decorations exist until one of the build methods runs.
     */
    public BiomeBuilder (GameScreen game) {
        this.game = game;
    }

    /**
     * Returns every Tile to tilePool, then empties the list. The order matters: clearing first
     * would lose the references that need freeing.
     */
    private void clearTiles () {
        for (Tile tile : tiles) {
            tilePool.free (tile);
        }
        tiles.clear ();
    }

    /**
     * Registers all cells of block_1, block_2 and both edge blocks under folderName without masks,
     * tagging each with secondaryMarker. The four connector strings per cell are identical to
     * those in addPrimaryTiles; only the masks differ.
     */
    private void addSecondaryTiles (String folderName, String secondaryMarker) {
        // Hauptblöcke für primären Tiletyp
        game.textBuilder.clear ();
        // The shared textBuilder is cleared before each path, so every path starts from folderName
        // alone.
        String path = game.textBuilder.append (folderName)
                .append ("/block_1").toString ();
        // block_1 is registered as a 3 by 3 grid of cells (x and y from 0 to 2). That matches the
        // 3, 3 passed to setBlockWeight for block_1.
        game.wfcModel.addTileVariant (path, 1, 1, "y2", "y2", "y1", "y1", secondaryMarker);
        // block_1 omits no cell: its centre 1,1 is added first and the eight border cells follow
        // in row order of y.
        game.wfcModel.addTileVariant (path, 0, 0, "x2", "a1", "x1", "a3", secondaryMarker);
        game.wfcModel.addTileVariant (path, 1, 0, "a1", "a1", "x1", "y1", secondaryMarker);
        game.wfcModel.addTileVariant (path, 2, 0, "a1", "x2", "x1", "a4", secondaryMarker);
        game.wfcModel.addTileVariant (path, 0, 1, "x2", "y2", "a3", "a3", secondaryMarker);
        game.wfcModel.addTileVariant (path, 2, 1, "y2", "x2", "a4", "a4", secondaryMarker);
        game.wfcModel.addTileVariant (path, 0, 2, "x2", "a2", "a3", "x1", secondaryMarker);
        game.wfcModel.addTileVariant (path, 1, 2, "a2", "a2", "y1", "x1", secondaryMarker);
        game.wfcModel.addTileVariant (path, 2, 2, "a2", "x2", "a4", "x1", secondaryMarker);
        // Hauptblöcke für sekundären Tiletyp
        game.textBuilder.clear ();
        path = game.textBuilder.append (folderName)
                .append ("/block_2").toString ();
        // block_2 is registered as 2 by 2 cells, matching setBlockWeight with 2, 2.
        game.wfcModel.addTileVariant (path, 0, 0, "y2", "a2", "y1", "a4", secondaryMarker);
        game.wfcModel.addTileVariant (path, 1, 0, "a2", "y2", "y1", "a3", secondaryMarker);
        game.wfcModel.addTileVariant (path, 0, 1, "y2", "a1", "a4", "y1", secondaryMarker);
        game.wfcModel.addTileVariant (path, 1, 1, "a1", "y2", "a3", "y1", secondaryMarker);
        // Kantenblöcke
        game.textBuilder.clear ();
        path = game.textBuilder.append (folderName)
                .append ("/block_edge_1").toString ();
        // Each edge block is a single cell, matching setBlockWeight with 1, 1.
        game.wfcModel.addTileVariant (path, 0, 0, "a2", "a1", "a4", "a3", secondaryMarker);
        game.textBuilder.clear ();
        path = game.textBuilder.append (folderName)
                .append ("/block_edge_2").toString ();
        game.wfcModel.addTileVariant (path, 0, 0, "a1", "a2", "a3", "a4", secondaryMarker);
    }

    /**
     * Registers the same cells and connector strings as addSecondaryTiles. The centre 1,1 of
     * block_1 stays unmasked, and every other cell goes through addMaskedTileVariant with a
     * four-bit mask.
     */
    private void addPrimaryTiles (String folderName, String secondaryMarker) {
        // Hauptblöcke für primären Tiletyp
        game.textBuilder.clear ();
        String path = game.textBuilder.append (folderName)
                .append ("/block_1").toString ();
        game.wfcModel.addTileVariant (path, 1, 1, "y2", "y2", "y1", "y1", secondaryMarker);
        // Masks of the block_1 corners (0b0100, 0b1000, 0b0010, 0b0001) are the bitwise
        // complements of the block_2 masks (0b1011, 0b0111, 0b1101, 0b1110), and each block_1 side
        // mask is the OR of its two adjacent corners, for example 0b1100 for cell 1,0.
        game.wfcModel.addMaskedTileVariant (path, 0, 0, "x2", "a1", "x1", "a3", 0b100, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 1, 0, "a1", "a1", "x1", "y1", 0b1100, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 2, 0, "a1", "x2", "x1", "a4", 0b1000, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 0, 1, "x2", "y2", "a3", "a3", 0b0110, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 2, 1, "y2", "x2", "a4", "a4", 0b1001, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 0, 2, "x2", "a2", "a3", "x1", 0b0010, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 1, 2, "a2", "a2", "y1", "x1", 0b0011, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 2, 2, "a2", "x2", "a4", "x1", 0b0001, secondaryMarker);
        // Hauptblöcke für sekundären Tiletyp
        game.textBuilder.clear ();
        path = game.textBuilder.append (folderName)
                .append ("/block_2").toString ();
        // Each block_2 cell takes the complement of one block_1 corner mask: 0b1011 here is the
        // complement of 0b0100 at block_1 cell 0,0.
        game.wfcModel.addMaskedTileVariant (path, 0, 0, "y2", "a2", "y1", "a4", 0b1011, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 1, 0, "a2", "y2", "y1", "a3", 0b0111, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 0, 1, "y2", "a1", "a4", "y1", 0b1101, secondaryMarker);
        game.wfcModel.addMaskedTileVariant (path, 1, 1, "a1", "y2", "a3", "y1", 0b1110, secondaryMarker);
        // Kantenblöcke
        game.textBuilder.clear ();
        path = game.textBuilder.append (folderName)
                .append ("/block_edge_1").toString ();
        // The two edge blocks use complementary masks, 0b0101 and 0b1010.
        game.wfcModel.addMaskedTileVariant (path, 0, 0, "a2", "a1", "a4", "a3", 0b0101, secondaryMarker);
        game.textBuilder.clear ();
        path = game.textBuilder.append (folderName)
                .append ("/block_edge_2").toString ();
        game.wfcModel.addMaskedTileVariant (path, 0, 0, "a1", "a2", "a3", "a4", 0b1010, secondaryMarker);
    }

    /**
     * Registers a decoration for the tile at cell x, y of baseTileType. Must run after the tiles
     * of that type are in game.wfcModel, because indexOf looks them up there.
     */
    private void addDecoration (String baseTileType, int x, int y, Decoration decoration) {
        // pickDecoration looks up width + height (tile key + variant). So only slots whose sum falls in tileOffset to
        // tileOffset + 9 can get this decoration.
        int tileOffset = game.wfcModel.tileKey (baseTileType, x, y);
        // Dekoration für die 10 aufeinanderfolgenden Tile-Indizes registrieren
        for (int offset = 0; offset < 10; offset++) {
            // Example: tileKey returns 40, so this decoration lands under keys 40 through 49. A
            // slot with width 40 and height 3 has key 43 and can pick it.
            int tileIndex = tileOffset + offset;
            // Lists are created once per key and then reused, because buildGras only clears them
            // and never removes keys.
            if (!decorationsByTile.containsKey (tileIndex))
                decorationsByTile.put (tileIndex, new Array < Decoration > ());
            // The same Decoration object is shared by all ten lists, so changing one of its fields
            // affects every key at once.
            decorationsByTile.get (tileIndex).add (decoration);
        }
        // Added once here even though it sits in up to ten decorationsByTile lists. This way it is freed
        // only once.
        decorations.add (decoration);
    }

    /**
     * Takes a Tile from the pool and overwrites all four fields, so a recycled object carries no
     * old values into tiles.
     */
    private void addTile (String type, int cellX, int cellY, float weight) {
        Tile tile = tilePool.obtain ();
        tile.type = type;
        tile.cellX = cellX;
        tile.cellY = cellY;
        tile.weight = weight;
        tiles.add (tile);
    }

    /**
     * Returns null, meaning no decoration, or one decoration allowed on this slot. The chance of
     * each candidate is its density out of 100 plus the sum of all candidate densities. The
     * returned object stays owned by this builder and is only valid until a later buildGras frees
     * it back to the pool.
     */
    public Decoration pickDecoration (GameScreen.Slot slot, Grid < GameScreen.Slot > grid) {
        // candidates is shared scratch space, so this method is not reentrant; a nested or
        // concurrent call would overwrite the list.
        candidates.clear ();
        // The key is tile key (width) + variant index (height), which is the index range addDecoration registers.
        Array < Decoration > dekosForTile = decorationsByTile.get (slot.width + slot.height);
        // null means no decoration was ever registered under this key.
        if (dekosForTile == null) return null;
        // An empty list means the key was registered by an earlier buildGras and then cleared,
        // with no refill for it yet.
        if (dekosForTile.size == 0) return null;
        for (Decoration d : dekosForTile) {
            // Test Nachbartype
            if (d.neighbors.size > 0) {
                // The neighbor test compares only the neighbor's width, its tile key, not width
                // plus height. Any variant of the matching tile therefore satisfies the condition.
                boolean neigborTypeFound = true;
                for (Neighbor n : d.neighbors) {
                    // A missing neighbor slot rejects the decoration just like a wrong tile key.
                    // Every listed neighbor must match.
                    if (grid.get (slot.x + n.dx, slot.y + n.dy) == null ||
                            grid.get (slot.x + n.dx, slot.y + n.dy).width != n.tileKey) {
                        // A single mismatch ends the check, since all neighbors must match.
                        neigborTypeFound = false;
                        break;
                    }
                }
                // Rejected decorations are skipped silently. Their density also stays out of
                // totalWeight, so the chance of getting no decoration rises when neighbors fail.
                if (neigborTypeFound == false) continue;
            }
            // Decorations without neighbors always reach this line and are always candidates.
            candidates.add (d);
        }
        // 100 is the fixed weight of placing nothing. With no candidates totalWeight stays 100, so
        // any threshold below 1 returns null on the next check.
        float totalWeight = 100f;
        for (Decoration d : candidates) {
            totalWeight += d.density;
        }
        // rng.level is shared with the level build, so every call advances the same random
        // sequence that chose tiles, and the order of calls changes the results.
        float threshold = game.rng.level.nextFloat ();
        // Example: candidates with densities 10 and 30 give totalWeight 140. A threshold below
        // 100/140, about 0.714, returns null.
        if (threshold < 100f / totalWeight) return null;
        float weight = 100f;
        for (int i = 0; i < candidates.size; i++) {
            Decoration tile = candidates.get (i);
            // The running sum starts at 100, so candidate i covers the band from the previous
            // cumulative weight up to this one, divided by totalWeight.
            weight += tile.density;
            // Continuing the example: the first candidate wins for a threshold below 110/140,
            // about 0.786; otherwise the second wins, up to 140/140.
            if (threshold < weight / totalWeight) return tile;
            // The last candidate is returned whenever it is reached, which covers float rounding
            // where the final weight/totalWeight comes out just below the threshold.
            if (i == candidates.size - 1) return tile;
        }
        // Reached only when candidates is empty and threshold is not below 1, so the loop never
        // runs.
        return null;
    }

    /**
     * Builds only a primary tile set with no secondary tiles, textures or transitions. The tiles
     * list stays empty, and decorations are left as the last buildGras set them.
     */
    public void buildEis (boolean vs) {
        // Basis Tiles
        if (vs)
            game.wfcModel.loadTiles ("biome_eis/tiles_vs/", 21, 21);
        else
            game.wfcModel.loadTiles ("biome_eis/tiles/", 60, 60);
        // Runs after loadTiles and before any variant is registered, so tiles never mixes entries
        // from two builds.
        clearTiles ();
        // addPrimaryTiles is called here without addSecondaryTiles, so only the masked primary
        // variants exist for this biome.
        addPrimaryTiles ("eis_luft_eis", "_1");
        // Lokale Variationen
        game.wfcModel.initConnectors ();
        // Each group starts with the base cell of block_1 and continues with variant blocks at
        // 0,0. The setWeights that follows gives one weight per block in that order; here 20 for
        // the base and 50 for each variant, so the base is chosen 20 times in 120.
        game.wfcModel.addBlock ("eis_luft_eis/block_1", 1, 1);
        game.wfcModel.addBlock ("eis_luft_eis/block_1_var_1_1_1", 0, 0);
        game.wfcModel.addBlock ("eis_luft_eis/block_1_var_1_1_2", 0, 0);
        game.wfcModel.setWeights (20f, 50f, 50f); // Gewichte
        game.wfcModel.addBlock ("eis_luft_eis/block_1", 0, 1);
        game.wfcModel.addBlock ("eis_luft_eis/block_1_var_0_1_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        game.wfcModel.addBlock ("eis_luft_eis/block_1", 1, 0);
        game.wfcModel.addBlock ("eis_luft_eis/block_1_var_1_0_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        game.wfcModel.addBlock ("eis_luft_eis/block_1", 1, 2);
        game.wfcModel.addBlock ("eis_luft_eis/block_1_var_1_2_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        game.wfcModel.addBlock ("eis_luft_eis/block_1", 2, 1);
        game.wfcModel.addBlock ("eis_luft_eis/block_1_var_2_1_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        // Tileeffekte
        game.wfcModel.setBlockWeight ("eis_luft_eis/block_1", 3, 3, 0.1f);
        // Dimensions match the cell grids that addPrimaryTiles registers: 3 by 3 for block_1, 2 by
        // 2 for block_2 and 1 by 1 for each edge block.
        game.wfcModel.setBlockWeight ("eis_luft_eis/block_2", 2, 2, 0.1f);
        game.wfcModel.setBlockWeight ("eis_luft_eis/block_edge_1", 1, 1, 0.1f);
        game.wfcModel.setBlockWeight ("eis_luft_eis/block_edge_2", 1, 1, 0.1f);
        // Sets the centre cell of block_1 to weight 10, against 0.1 for the rest of its block.
        game.wfcModel.setTileWeight ("eis_luft_eis/block_1", 1, 1, 10f);
    }

    /**
     * Combines a primary set chosen by the biome name with a secondary set chosen at random, so
     * four tile combinations are possible. It is also the only build that frees and rebuilds the
     * decorations pickDecoration uses.
     */
    public void buildGras (boolean vs) {
        // Basis Tiles
        if (vs)
            game.wfcModel.loadTiles ("biome_gras/tiles_vs/", 21, 21);
        else
            game.wfcModel.loadTiles ("biome_gras/tiles/", 60, 60);
        // Tiles are reset before any addTile below, so the one entry added later is the only one
        // in the list.
        clearTiles ();
        // True for every biome value other than exactly "biome_1"; a null biome throws here
        // because equals is called on it.
        boolean isFelsLevel = game.levelConfig.biome.equals ("biome_1") == false;
        // Drawn from the same rng.level sequence as everything else in the level build, and
        // independent of isFelsLevel.
        int rand = game.rng.level.randomInt (0, 1);
        // The primary and secondary sets both use markers "_1" and "_2", which the linkTextures
        // calls below refer to.
        if (isFelsLevel == false)
            addPrimaryTiles ("biome1_luft_erde", "_1");
        else
            addPrimaryTiles ("biome1_luft_stein", "_1");
        // rand 0 selects the erde secondary set and any other value selects the stein set, while
        // the later blocks test rand == 1 explicitly.
        if (rand == 0) {
            addSecondaryTiles ("biome1_erde_erde2", "_2");
        } else {
            addSecondaryTiles ("biome1_stein_stein2", "_2");
        }
        // Marker für "_x" und "_y" Texturen
        game.wfcModel.linkTextures ("x1_2", "y1_1");
        // Both links pair a "_2" name with a "_1" name, so they need the primary and secondary
        // tile sets registered first.
        game.wfcModel.linkTextures ("x2_2", "y2_1");
        // Lokale Variationen
        game.wfcModel.initConnectors ();
        // Only the chosen primary folder gets addBlock groups, and these groups must match the
        // folder passed to addPrimaryTiles above.
        if (isFelsLevel == false) {
            game.wfcModel.addBlock ("biome1_luft_erde/block_1", 1, 1);
            game.wfcModel.addBlock ("biome1_luft_erde/block_1_var_1_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_erde/block_1_var_1_1_2", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_erde/block_1_var_1_1_3", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_erde/block_1_var_1_1_4", 0, 0);
            // Five blocks, five weights: the base weighs 20 like the first three variants and the
            // fourth variant weighs 120, so that variant is picked 120 times out of 200.
            game.wfcModel.setWeights (20f, 20f, 20f, 20f, 120f); // Gewichte
            game.wfcModel.addBlock ("biome1_luft_erde/block_1", 1, 0);
            game.wfcModel.addBlock ("biome1_luft_erde/block_1_var_1_0_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_erde/block_1_var_1_0_2", 0, 0);
            game.wfcModel.setWeights (10f, 1f, 1f);
        }
        if (isFelsLevel == true) {
            game.wfcModel.addBlock ("biome1_luft_stein/block_1", 1, 1);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_1_2", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_1_3", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_1_4", 0, 0);
            game.wfcModel.setWeights (20f, 20f, 20f, 20f, 120f); // Gewichte
            game.wfcModel.addBlock ("biome1_luft_stein/block_1", 1, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_0_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_0_2", 0, 0);
            // The middle weight grows with heightFactor: 2 at 0, 4.5 at 0.5 and 7 at 1, while the
            // base and the last variant stay at 10.
            game.wfcModel.setWeights (10f, 2f + game.levelConfig.heightFactor * 5f, 10f);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1", 0, 1);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_0_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_0_1_2", 0, 0);
            game.wfcModel.setWeights (10f, 2f + game.levelConfig.heightFactor * 5f, 10f);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1", 1, 2);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_2_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_1_2_2", 0, 0);
            game.wfcModel.setWeights (10f, 2f + game.levelConfig.heightFactor * 5f, 10f);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1", 2, 1);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_2_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_luft_stein/block_1_var_2_1_2", 0, 0);
            game.wfcModel.setWeights (10f, 2f + game.levelConfig.heightFactor * 5f, 10f);
        }
        // The secondary addBlock groups follow the same rand split as addSecondaryTiles, so only
        // the folder that was registered gets blocks.
        if (rand == 0) {
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 1, 1);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_1_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_1_1_2", 0, 0);
            // The base weight here is 5 against 20 for each variant, so the base 1,1 cell is
            // chosen 5 times in 45 within this group.
            game.wfcModel.setWeights (5f, 20f, 20f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 0, 1);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_0_1_1", 0, 0);
            game.wfcModel.setWeights (20f, 20f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 1, 0);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_1_0_1", 0, 0);
            game.wfcModel.setWeights (20f, 20f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 1, 2);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_1_2_1", 0, 0);
            game.wfcModel.setWeights (20f, 20f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 2, 1);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_2_1_1", 0, 0);
            game.wfcModel.setWeights (20f, 20f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 0, 0);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_0_0_1", 0, 0);
            game.wfcModel.setWeights (20f, 10f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 2, 0);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_2_0_1", 0, 0);
            game.wfcModel.setWeights (20f, 10f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 2, 2);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_2_2_1", 0, 0);
            game.wfcModel.setWeights (20f, 10f);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1", 0, 2);
            game.wfcModel.addBlock ("biome1_erde_erde2/block_1_var_0_2_1", 0, 0);
            game.wfcModel.setWeights (20f, 10f);
        }
        // The stein set has groups only for the centre and the four side cells, not for the
        // corners that the erde set covers.
        if (rand == 1) {
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1", 1, 1);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_1_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_1_1_2", 0, 0);
            game.wfcModel.setWeights (10f, 10f, 10f);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1", 0, 1);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_0_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_0_1_2", 0, 0);
            game.wfcModel.setWeights (5f, 7f, 10f);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1", 1, 0);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_1_0_1", 0, 0);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_1_0_2", 0, 0);
            game.wfcModel.setWeights (5f, 7f, 10f);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1", 1, 2);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_1_2_1", 0, 0);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_1_2_2", 0, 0);
            game.wfcModel.setWeights (5f, 7f, 10f);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1", 2, 1);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_2_1_1", 0, 0);
            game.wfcModel.addBlock ("biome1_stein_stein2/block_1_var_2_1_2", 0, 0);
            game.wfcModel.setWeights (5f, 7f, 10f);
        }
        // Tileeffekte primary
        if (isFelsLevel == false) {
            // Same block and tile weights as the other biomes' primary sets, applied only to the
            // folder chosen by isFelsLevel.
            game.wfcModel.setBlockWeight ("biome1_luft_erde/block_1", 3, 3, 0.1f);
            game.wfcModel.setBlockWeight ("biome1_luft_erde/block_2", 2, 2, 0.1f);
            game.wfcModel.setBlockWeight ("biome1_luft_erde/block_edge_1", 1, 1, 0.1f);
            game.wfcModel.setBlockWeight ("biome1_luft_erde/block_edge_2", 1, 1, 0.1f);
            game.wfcModel.setTileWeight ("biome1_luft_erde/block_1", 1, 1, 10f);
        }
        if (isFelsLevel == true) {
            game.wfcModel.setBlockWeight ("biome1_luft_stein/block_1", 3, 3, 0.1f);
            game.wfcModel.setBlockWeight ("biome1_luft_stein/block_2", 2, 2, 0.1f);
            game.wfcModel.setBlockWeight ("biome1_luft_stein/block_edge_1", 1, 1, 0.1f);
            game.wfcModel.setBlockWeight ("biome1_luft_stein/block_edge_2", 1, 1, 0.1f);
            game.wfcModel.setTileWeight ("biome1_luft_stein/block_1", 1, 1, 10f);
        }
        // Tileeffekte secondary
        if (rand == 0) {
            // The centre of the secondary block_1 weighs 10, its four side cells 0.3, and the
            // corners keep whatever weight they had before.
            game.wfcModel.setTileWeight ("biome1_erde_erde2/block_1", 1, 1, 10f);
            game.wfcModel.setTileWeight ("biome1_erde_erde2/block_1", 0, 1, 0.3f);
            game.wfcModel.setTileWeight ("biome1_erde_erde2/block_1", 2, 1, 0.3f);
            game.wfcModel.setTileWeight ("biome1_erde_erde2/block_1", 1, 0, 0.3f);
            game.wfcModel.setTileWeight ("biome1_erde_erde2/block_1", 1, 2, 0.3f);
            // Each transition links two corner cells of block_1 with weight 0.01. The flags are
            // true,false when the pair differs in x and false,true when it differs in y.
            game.wfcModel.addTransition ("biome1_erde_erde2/block_1", 0, 0, "biome1_erde_erde2/block_1", 2, 0, 0.01f, true, false);
            game.wfcModel.addTransition ("biome1_erde_erde2/block_1", 0, 0, "biome1_erde_erde2/block_1", 0, 2, 0.01f, false, true);
            game.wfcModel.addTransition ("biome1_erde_erde2/block_1", 0, 2, "biome1_erde_erde2/block_1", 2, 2, 0.01f, true, false);
            game.wfcModel.addTransition ("biome1_erde_erde2/block_1", 2, 0, "biome1_erde_erde2/block_1", 2, 2, 0.01f, false, true);
            // Records the weighted centre cell of the chosen secondary block in tiles.
            addTile ("biome1_erde_erde2/block_1", 1, 1, 10f);
        }
        if (rand == 1) {
            game.wfcModel.setTileWeight ("biome1_stein_stein2/block_1", 1, 1, 10f);
            game.wfcModel.setTileWeight ("biome1_stein_stein2/block_1", 0, 1, 0.3f);
            game.wfcModel.setTileWeight ("biome1_stein_stein2/block_1", 2, 1, 0.3f);
            game.wfcModel.setTileWeight ("biome1_stein_stein2/block_1", 1, 0, 0.3f);
            game.wfcModel.setTileWeight ("biome1_stein_stein2/block_1", 1, 2, 0.3f);
            game.wfcModel.addTransition ("biome1_stein_stein2/block_1", 0, 0, "biome1_stein_stein2/block_1", 2, 0, 0.01f, true, false);
            game.wfcModel.addTransition ("biome1_stein_stein2/block_1", 0, 0, "biome1_stein_stein2/block_1", 0, 2, 0.01f, false, true);
            game.wfcModel.addTransition ("biome1_stein_stein2/block_1", 0, 2, "biome1_stein_stein2/block_1", 2, 2, 0.01f, true, false);
            game.wfcModel.addTransition ("biome1_stein_stein2/block_1", 2, 0, "biome1_stein_stein2/block_1", 2, 2, 0.01f, false, true);
            addTile ("biome1_stein_stein2/block_1", 1, 1, 10f);
        }
        // Dekoration
        for (Decoration dekoTile : decorations) {
            // Neighbors are freed and cleared before their decoration goes back to its pool;
            // otherwise a reused decoration would keep the old conditions.
            for (Neighbor neighbor : dekoTile.neighbors)
                neighborPool.free (neighbor);
            dekoTile.neighbors.clear ();
            // Each decoration is freed exactly once, because decorations holds it once even though
            // decorationsByTile lists it up to ten times.
            decorationPool.free (dekoTile);
        }
        // The list is emptied after the loop, because clearing it first would leave nothing to
        // free.
        decorations.clear ();
        // Keys stay in decorationsByTile but their lists are emptied. pickDecoration then returns null through
        // its empty-list check until the lists are filled again below.
        for (IntMap.Keys i = decorationsByTile.keys (); i.hasNext;) {
            // Clearing while iterating is fine because only list contents change, not the keys of
            // the map.
            int layerType = i.next ();
            decorationsByTile.get (layerType).clear ();
        }
        // Decorations read their regions from the skin under this prefix; vs switches to the
        // second prefix, in line with the tile folder chosen by loadTiles.
        String dekoPath = "environment/";
        if (vs)
            dekoPath = "environment_vs/";
        {
            // Each decoration block clears the shared textBuilder before building its region name,
            // for the same reason as the tile paths.
            game.textBuilder.clear ();
            // Every field of the pooled object is assigned below, so values left over from its
            // previous use do not matter.
            Decoration deco = decorationPool.obtain ();
            deco.type = "plant1";
            // The skin region is cast to AtlasRegion, so the named region must really be one, or
            // the cast throws ClassCastException.
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("plant1").toString ());
            deco.xMin = 0.0f;
            deco.xMax = 1.0f;
            deco.yMin = 0.5f;
            deco.yMax = 0.7f;
            deco.minWidth = 70f;
            // maxWidth grows with heightFactor: 140 at 0 and 152.5 at 0.5.
            deco.maxWidth = 140f + 25f * game.levelConfig.heightFactor;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            // Density rises with heightFactor: 10 at 0, 30 at 1. Against the fixed 100 in pickDecoration
            // this is the chance of being chosen.
            deco.density = 10f + 20f * game.levelConfig.heightFactor;
            // The pickDecoration comment gives density at heightFactor 0 and 1; at 0.5 it is 20,
            // so with no other candidate this plant is chosen about 20 times in 120.
            deco.scale = 0.5f;
            // plant1 and the first plant2 below both go to cell 1,2, so they compete for the same
            // slots and both their densities add to the total.
            addDecoration ("biome1_luft_erde/block_1", 1, 2, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "plant2";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("plant2").toString ());
            deco.xMin = 0.0f;
            deco.xMax = 1.0f;
            deco.yMin = 0.6f;
            deco.yMax = 0.8f;
            deco.minWidth = 70f;
            deco.maxWidth = 150f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            deco.density = 10f + 20f * game.levelConfig.heightFactor;
            deco.scale = 0.5f;
            // Second candidate for cell 1,2. With heightFactor 0.5 both plants weigh 20, giving
            // totalWeight 140 and no decoration with a chance of 100/140.
            addDecoration ("biome1_luft_erde/block_1", 1, 2, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "plant2";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("plant2").toString ());
            deco.xMin = 0.8f;
            deco.xMax = 1.0f;
            deco.yMin = 0.6f;
            deco.yMax = 0.6f;
            deco.minWidth = 60f;
            deco.maxWidth = 100f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            // Lower base density than the plants on cell 1,2: 3 at heightFactor 0 and 13 at 0.5.
            deco.density = 3f + 20f * game.levelConfig.heightFactor;
            deco.scale = 0.5f;
            // Placed on corner 0,0 with x between 0.8 and 1.0; the next block mirrors it on corner
            // 2,0 with x between 0.0 and 0.2.
            addDecoration ("biome1_luft_erde/block_1", 0, 0, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "plant2";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("plant2").toString ());
            deco.xMin = 0.0f;
            deco.xMax = 0.2f;
            deco.yMin = 0.6f;
            deco.yMax = 0.6f;
            deco.minWidth = 60f;
            deco.maxWidth = 100f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            deco.density = 3f + 20f * game.levelConfig.heightFactor;
            deco.scale = 0.5f;
            // Mirror of the previous decoration on the opposite corner, with the same density and
            // sizes.
            addDecoration ("biome1_luft_erde/block_1", 2, 0, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "rock_grass";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("rock_grass").toString ());
            deco.xMin = 0.4f;
            deco.xMax = 0.6f;
            deco.yMin = 1.0f;
            deco.yMax = 1.0f;
            deco.minWidth = 125f;
            deco.maxWidth = 125f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            // Density falls as heightFactor rises, the reverse of fence_grass: at heightFactor
            // 0.25 rock_grass weighs 25 and fence_grass 15.
            deco.density = 10f + 20f * (1f - game.levelConfig.heightFactor);
            // Both neighbor keys are read from wfcModel after the tiles are registered, the same
            // order addDecoration requires.
            deco.scale = 1.0f;
            // Placed only when both the left and the right slot have the tile key of luft_erde cell
            // 1,0.
            deco.addNeighbor (-1, 0, game.wfcModel.tileKey ("biome1_luft_erde/block_1", 1, 0));
            deco.addNeighbor (1, 0, game.wfcModel.tileKey ("biome1_luft_erde/block_1", 1, 0));
            // Shares cell 1,0 with fence_grass. When both neighbor tests pass they compete: at
            // heightFactor 0.25 totalWeight is 140, rock_grass wins with chance 25/140 and
            // fence_grass with 15/140.
            addDecoration ("biome1_luft_erde/block_1", 1, 0, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "fence_grass";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("fence_grass").toString ());
            deco.xMin = 0.4f;
            deco.xMax = 0.6f;
            deco.yMin = 1.0f;
            deco.yMax = 1.0f;
            deco.minWidth = 160f;
            deco.maxWidth = 160f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            deco.density = 10f + 20f * game.levelConfig.heightFactor;
            deco.scale = 1.0f;
            // Same neighbor condition as rock_grass, so on any slot the two either both qualify or
            // neither does.
            deco.addNeighbor (-1, 0, game.wfcModel.tileKey ("biome1_luft_erde/block_1", 1, 0));
            deco.addNeighbor (1, 0, game.wfcModel.tileKey ("biome1_luft_erde/block_1", 1, 0));
            // Second decoration on luft_erde cell 1,0; it adds to the same ten keys as rock_grass.
            addDecoration ("biome1_luft_erde/block_1", 1, 0, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "roots2";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("roots2").toString ());
            deco.xMin = 0.0f;
            deco.xMax = 1.0f;
            deco.yMin = 0.0f;
            deco.yMax = 1.0f;
            deco.minWidth = 90f;
            deco.maxWidth = 170f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            // A constant 4, unaffected by heightFactor, so roots2 is rare next to the fixed weight
            // of 100.
            deco.density = 4f;
            deco.scale = 1.5f;
            // Registered under the erde secondary key range even when rand chose the stein set.
            addDecoration ("biome1_erde_erde2/block_1", 1, 1, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "rock_big_2";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("rock_big_2").toString ());
            deco.xMin = 0.4f;
            deco.xMax = 0.6f;
            deco.yMin = 0.4f;
            deco.yMax = 0.6f;
            deco.minWidth = 90f;
            deco.maxWidth = 120f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0;
            deco.size = 0;
            // 14 at heightFactor 0 and 4 at 1, so on cell 1,1 it outweighs roots2 except at the
            // top of that range, where the two are equal.
            deco.density = 4f + 10f * (1f - game.levelConfig.heightFactor);
            deco.scale = 1.0f;
            // Competes with roots2 on the same erde cell 1,1.
            addDecoration ("biome1_erde_erde2/block_1", 1, 1, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "rock_grass_wo";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("rock_grass_wo").toString ());
            deco.xMin = 0.4f;
            deco.xMax = 0.6f;
            deco.yMin = 1.0f;
            deco.yMax = 1.0f;
            deco.minWidth = 125f;
            deco.maxWidth = 125f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            // Counterpart of rock_grass on the stein primary set, with the same density formula.
            deco.density = 10f + 20f * (1f - game.levelConfig.heightFactor);
            deco.scale = 1.0f;
            // Neighbor keys come from luft_stein, so this decoration only appears between stein
            // surface slots.
            deco.addNeighbor (-1, 0, game.wfcModel.tileKey ("biome1_luft_stein/block_1", 1, 0));
            deco.addNeighbor (1, 0, game.wfcModel.tileKey ("biome1_luft_stein/block_1", 1, 0));
            // Registered under luft_stein keys regardless of isFelsLevel.
            addDecoration ("biome1_luft_stein/block_1", 1, 0, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "fence_grass_wo";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("fence_grass_wo").toString ());
            deco.xMin = 0.4f;
            deco.xMax = 0.6f;
            // Sits at y 1.15 where fence_grass uses 1.0; otherwise the two are set up the same
            // way.
            deco.yMin = 1.15f;
            deco.yMax = 1.15f;
            deco.minWidth = 160f;
            deco.maxWidth = 160f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0f;
            deco.size = 0f;
            // Same density formula as fence_grass, rising with heightFactor while rock_grass_wo
            // falls.
            deco.density = 10f + 20f * game.levelConfig.heightFactor;
            deco.scale = 1.0f;
            // Same two-sided condition as rock_grass_wo, so both qualify on the same slots.
            deco.addNeighbor (-1, 0, game.wfcModel.tileKey ("biome1_luft_stein/block_1", 1, 0));
            deco.addNeighbor (1, 0, game.wfcModel.tileKey ("biome1_luft_stein/block_1", 1, 0));
            addDecoration ("biome1_luft_stein/block_1", 1, 0, deco);
        }
        {
            game.textBuilder.clear ();
            Decoration deco = decorationPool.obtain ();
            deco.type = "rock_big_stone";
            deco.texture = (TextureAtlas.AtlasRegion) game.skin.getRegion (game.textBuilder.append (dekoPath).append ("rock_big_stone").toString ());
            deco.xMin = 0.4f;
            deco.xMax = 0.6f;
            deco.yMin = 0.4f;
            deco.yMax = 0.6f;
            deco.minWidth = 90f;
            deco.maxWidth = 120f;
            deco.flipX = true;
            deco.flipY = false;
            deco.heightAsDensity = false;
            deco.spawn = 0;
            deco.size = 0;
            // 25 at heightFactor 0 and 5 at 1, higher than rock_big_2 for the same heightFactor.
            deco.density = 5f + 20f * (1f - game.levelConfig.heightFactor);
            deco.scale = 1.0f;
            // The only decoration registered for the stein secondary set.
            addDecoration ("biome1_stein_stein2/block_1", 1, 1, deco);
        }
    }

    /**
     * Uses a fixed primary and secondary set with no random choice, and follows the same register,
     * link, connect, block, weight order as buildGras. Decorations are not touched.
     */
    public void buildLava (boolean vs) {
        // Basis Tiles
        if (vs)
            game.wfcModel.loadTiles ("biome_lava/tiles_vs/", 21, 21);
        else
            game.wfcModel.loadTiles ("biome_lava/tiles/", 60, 60);
        // Resets tiles so the single addTile at the end is its only entry.
        clearTiles ();
        // Both tile sets are registered before linkTextures, which pairs names across the "_1" and
        // "_2" markers.
        addPrimaryTiles ("lava_luft_fels", "_1");
        addSecondaryTiles ("lava_fels_fels2", "_2");
        // Marker für "_x" und "_y" Texturen
        game.wfcModel.linkTextures ("x1_2", "y1_1");
        game.wfcModel.linkTextures ("x2_2", "y2_1");
        // Lokale Variationen
        game.wfcModel.initConnectors ();
        // First group: base cell 1,1 plus two variants, each weighing 20.
        game.wfcModel.addBlock ("lava_luft_fels/block_1", 1, 1);
        game.wfcModel.addBlock ("lava_luft_fels/block_1_var_1_1_1", 0, 0);
        game.wfcModel.addBlock ("lava_luft_fels/block_1_var_1_1_2", 0, 0);
        // Three weights for the three blocks above.
        game.wfcModel.setWeights (20f, 20f, 20f); // Gewichte
        game.wfcModel.addBlock ("lava_luft_fels/block_1", 0, 1);
        game.wfcModel.addBlock ("lava_luft_fels/block_1_var_0_1_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        game.wfcModel.addBlock ("lava_luft_fels/block_1", 1, 0);
        game.wfcModel.addBlock ("lava_luft_fels/block_1_var_1_0_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        game.wfcModel.addBlock ("lava_luft_fels/block_1", 1, 2);
        game.wfcModel.addBlock ("lava_luft_fels/block_1_var_1_2_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        game.wfcModel.addBlock ("lava_luft_fels/block_1", 2, 1);
        game.wfcModel.addBlock ("lava_luft_fels/block_1_var_2_1_1", 0, 0);
        game.wfcModel.setWeights (10f, 10f);
        // Tileeffekte primary
        game.wfcModel.setBlockWeight ("lava_luft_fels/block_1", 3, 3, 0.1f);
        // Edge and block weights of 0.1 make these cells far less likely than the centre cell,
        // which gets 10 below.
        game.wfcModel.setBlockWeight ("lava_luft_fels/block_2", 2, 2, 0.1f);
        game.wfcModel.setBlockWeight ("lava_luft_fels/block_edge_1", 1, 1, 0.1f);
        game.wfcModel.setBlockWeight ("lava_luft_fels/block_edge_2", 1, 1, 0.1f);
        // The centre cell of block_1 gets 10 against 0.1 for the rest of its block.
        game.wfcModel.setTileWeight ("lava_luft_fels/block_1", 1, 1, 10f);
        // Tileeffekte secondary
        game.wfcModel.setTileWeight ("lava_fels_fels2/block_1", 1, 1, 10f);
        // Side cells of the secondary block_1 get 0.3, the centre gets 10, and the corners are
        // left unchanged.
        game.wfcModel.setTileWeight ("lava_fels_fels2/block_1", 0, 1, 0.3f);
        game.wfcModel.setTileWeight ("lava_fels_fels2/block_1", 2, 1, 0.3f);
        game.wfcModel.setTileWeight ("lava_fels_fels2/block_1", 1, 0, 0.3f);
        game.wfcModel.setTileWeight ("lava_fels_fels2/block_1", 1, 2, 0.3f);
        // Same four corner transitions and flag pattern as in buildGras, here for lava_fels_fels2.
        game.wfcModel.addTransition ("lava_fels_fels2/block_1", 0, 0, "lava_fels_fels2/block_1", 2, 0, 0.01f, true, false);
        game.wfcModel.addTransition ("lava_fels_fels2/block_1", 0, 0, "lava_fels_fels2/block_1", 0, 2, 0.01f, false, true);
        game.wfcModel.addTransition ("lava_fels_fels2/block_1", 0, 2, "lava_fels_fels2/block_1", 2, 2, 0.01f, true, false);
        game.wfcModel.addTransition ("lava_fels_fels2/block_1", 2, 0, "lava_fels_fels2/block_1", 2, 2, 0.01f, false, true);
        // The only Tile recorded for this biome.
        addTile ("lava_fels_fels2/block_1", 1, 1, 10f);
    }

    /**
     * Registers only a primary set and its weights, with no variant blocks, links or secondary
     * tiles. tiles stays empty.
     */
    public void buildSchloss (boolean vs) {
        // Basis Tiles
        if (vs)
            game.wfcModel.loadTiles ("biome_schloss/tiles_vs/", 21, 21);
        else
            game.wfcModel.loadTiles ("biome_schloss/tiles/", 60, 60);
        // Still needed even though nothing is added to tiles later, so no entries from a previous
        // build remain.
        clearTiles ();
        // Without addSecondaryTiles, only masked primary variants exist, as in buildEis.
        addPrimaryTiles ("schloss_luft_mauer", "_1");
        // Tileeffekte primary
        game.wfcModel.initConnectors ();
        // initConnectors runs right before the weights here, because this biome has no addBlock
        // groups to place between them.
        game.wfcModel.setBlockWeight ("schloss_luft_mauer/block_1", 3, 3, 0.1f);
        game.wfcModel.setBlockWeight ("schloss_luft_mauer/block_2", 2, 2, 0.1f);
        game.wfcModel.setBlockWeight ("schloss_luft_mauer/block_edge_1", 1, 1, 0.1f);
        game.wfcModel.setBlockWeight ("schloss_luft_mauer/block_edge_2", 1, 1, 0.1f);
        // Same centre weight of 10 as in the other biomes.
        game.wfcModel.setTileWeight ("schloss_luft_mauer/block_1", 1, 1, 10f);
    }

    /**
     * Same shape as buildLava, with a different primary group layout and no side cell groups
     * beyond 1,0.
     */
    public void buildWueste (boolean vs) {
        // Basis Tiles
        if (vs)
            game.wfcModel.loadTiles ("biome_wueste/tiles_vs/", 21, 21);
        else
            game.wfcModel.loadTiles ("biome_wueste/tiles/", 60, 60);
        // Tiles are reset before the single addTile at the end.
        clearTiles ();
        // Primary and secondary sets both go in before linkTextures below.
        addPrimaryTiles ("wueste_luft_sand", "_1");
        // Registered unmasked with marker "_2".
        addSecondaryTiles ("wueste_sand_sand2", "_2");
        // Marker für "_x" und "_y" Texturen
        game.wfcModel.linkTextures ("x1_2", "y1_1");
        // Both links need tiles tagged "_1" and "_2", which the two calls above provide.
        game.wfcModel.linkTextures ("x2_2", "y2_1");
        // Lokale Variationen
        game.wfcModel.initConnectors ();
        // Four blocks in this group: the base cell 1,1 and three variants.
        game.wfcModel.addBlock ("wueste_luft_sand/block_1", 1, 1);
        game.wfcModel.addBlock ("wueste_luft_sand/block_1_var_1_1_1", 0, 0);
        game.wfcModel.addBlock ("wueste_luft_sand/block_1_var_1_1_2", 0, 0);
        game.wfcModel.addBlock ("wueste_luft_sand/block_1_var_1_1_3", 0, 0);
        // Four equal weights of 20, so each of the four blocks has the same chance.
        game.wfcModel.setWeights (20f, 20f, 20f, 20f); // Gewichte
        // Group for cell 1,0 with two variants.
        game.wfcModel.addBlock ("wueste_luft_sand/block_1", 1, 0);
        game.wfcModel.addBlock ("wueste_luft_sand/block_1_var_1_0_1", 0, 0);
        game.wfcModel.addBlock ("wueste_luft_sand/block_1_var_1_0_2", 0, 0);
        // The base weighs 10 and each variant 1, so a variant is chosen 2 times in 12.
        game.wfcModel.setWeights (10f, 1f, 1f);
        // Tileeffekte primary
        game.wfcModel.setBlockWeight ("wueste_luft_sand/block_1", 3, 3, 0.1f);
        // Same block weights as the other primary sets.
        game.wfcModel.setBlockWeight ("wueste_luft_sand/block_2", 2, 2, 0.1f);
        game.wfcModel.setBlockWeight ("wueste_luft_sand/block_edge_1", 1, 1, 0.1f);
        game.wfcModel.setBlockWeight ("wueste_luft_sand/block_edge_2", 1, 1, 0.1f);
        game.wfcModel.setTileWeight ("wueste_luft_sand/block_1", 1, 1, 10f);
        // Tileeffekte secondary
        game.wfcModel.setTileWeight ("wueste_sand_sand2/block_1", 1, 1, 10f);
        // Side cells 0.3 and centre 10 again, matching the other secondary sets.
        game.wfcModel.setTileWeight ("wueste_sand_sand2/block_1", 0, 1, 0.3f);
        game.wfcModel.setTileWeight ("wueste_sand_sand2/block_1", 2, 1, 0.3f);
        game.wfcModel.setTileWeight ("wueste_sand_sand2/block_1", 1, 0, 0.3f);
        game.wfcModel.setTileWeight ("wueste_sand_sand2/block_1", 1, 2, 0.3f);
        // Corner transitions with weight 0.01 and the same flag pattern as in buildLava.
        game.wfcModel.addTransition ("wueste_sand_sand2/block_1", 0, 0, "wueste_sand_sand2/block_1", 2, 0, 0.01f, true, false);
        game.wfcModel.addTransition ("wueste_sand_sand2/block_1", 0, 0, "wueste_sand_sand2/block_1", 0, 2, 0.01f, false, true);
        game.wfcModel.addTransition ("wueste_sand_sand2/block_1", 0, 2, "wueste_sand_sand2/block_1", 2, 2, 0.01f, true, false);
        game.wfcModel.addTransition ("wueste_sand_sand2/block_1", 2, 0, "wueste_sand_sand2/block_1", 2, 2, 0.01f, false, true);
        // Records the secondary centre cell, the single entry in tiles after this build.
        addTile ("wueste_sand_sand2/block_1", 1, 1, 10f);
    }
}

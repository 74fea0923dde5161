/*
 * Turns the level's recorded path points into obstacle candidates and returns them in a
 * pattern-specific order. planCandidates groups level.geoPoints by grid column and averages each
 * group into one pooled Candidate, placed on the path or at a fixed mid-height. getCandidates
 * stores the gap and sorts with one of three comparators, which read that gap and the level's
 * solidGrid and roofGrid. planCandidates must run first, and each run recycles the previous
 * candidates through the pool.
 */
package app.level;

import app.game.GameScreen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Plans obstacle candidate points from generated geo points.
 *
 * Ingests discrete path points into column buckets, builds merged candidates,
 * filters by roof/terrain, and returns the final obstacle candidate list.
 */

public class ObstaclePlanner {
    private GameScreen game;
    private LevelGenerator level;
    private IntMap<Array<PathGenerator.PathPoint>> buckets = new IntMap();
    private Array<Candidate> candidates = new Array();
    private Array<Candidate> filteredCandidates = new Array();
    /**
     * Candidates returned by an earlier getCandidates are handed back to this pool and reused on
     * the next planCandidates run.
     */
    private Pool<Candidate> candidatePool;
    private Comparator<Candidate> peakMiddleOrder;
    private Comparator<Candidate> rocketOrder;
    private Comparator<Candidate> linearOrder;
    /**
     * Set by getCandidates just before sorting; the peak comparators read it to find the target
     * column.
     */
    private int gap;

    public ObstaclePlanner(GameScreen game, LevelGenerator level) {
        this.candidatePool = new Pool<Candidate>() {
            @Override
            protected Candidate newObject() {
                return new Candidate();
            }
        };
        // Lower scores sort first: the score is the distance from a target column, cut to 1% for
        // even columns, multiplied by roof height times 100 for roofed cells, and multiplied by
        // 100000 outside a window around the target.
        this.peakMiddleOrder = new Comparator<Candidate>() {
            public int compare(Candidate p1, Candidate p2) {
                // Integer division rounds the target down to an even column: width 105, segments 4
                // and gap 3 give 105/5=21, 21*3=63, 63/2*2=62.
                int gapWidth = level.solidGrid.getWidth() / (game.levelConfig.segments + 1) * ObstaclePlanner.this.gap / 2 * 2;
                float dist1 = (float)Math.abs(gapWidth - p1.column);
                float dist2 = (float)Math.abs(gapWidth - p2.column);
                if (p1.column % 2 == 0) {
                    dist1 *= 0.01F;
                }

                if (p2.column % 2 == 0) {
                    dist2 *= 0.01F;
                }

                int roofHeight1 = level.roofGrid.get(p1.column, p1.row);
                // A candidate exactly on the target column keeps a score of 0, since no multiplier
                // can raise zero.
                if (roofHeight1 > 0) {
                    dist1 = dist1 * (float)roofHeight1 * 100.0F;
                }

                int roofHeight2 = level.roofGrid.get(p2.column, p2.row);
                if (roofHeight2 > 0) {
                    dist2 = dist2 * (float)roofHeight2 * 100.0F;
                }

                // Width 105 with 4 segments gives 105/4-10=16, so the window is 62±8, columns 54
                // to 70; segments of 0 would throw ArithmeticException here.
                int centerColumn = level.solidGrid.getWidth() / game.levelConfig.segments - 10;
                if ((float)p1.column < (float)gapWidth - (float)centerColumn / 2.0F || (float)p1.column > (float)gapWidth + (float)centerColumn / 2.0F) {
                    dist1 *= 100000.0F;
                }

                if ((float)p2.column < (float)gapWidth - (float)centerColumn / 2.0F || (float)p2.column > (float)gapWidth + (float)centerColumn / 2.0F) {
                    dist2 *= 100000.0F;
                }

                // Equal scores fall back to ascending slope, then yPos, then xPos.
                if (dist1 < dist2) {
                    return -1;
                } else if (dist1 > dist2) {
                    return 1;
                } else if (p1.slope < p2.slope) {
                    return -1;
                } else if (p1.slope > p2.slope) {
                    return 1;
                } else if (p1.yPos < p2.yPos) {
                    return -1;
                } else if (p1.yPos > p2.yPos) {
                    return 1;
                } else if (p1.xPos < p2.xPos) {
                    return -1;
                } else {
                    return p1.xPos > p2.xPos ? 1 : 0;
                }
            }
        };
        // Like peakMiddleOrder, but without the even-column bonus or the out-of-window penalty, so
        // only distance and roof height count.
        this.rocketOrder = new Comparator<Candidate>() {
            public int compare(Candidate p1, Candidate p2) {
                int gapWidth = level.solidGrid.getWidth() / (game.levelConfig.segments + 1) * ObstaclePlanner.this.gap / 2 * 2;
                float dist1 = (float)Math.abs(gapWidth - p1.column);
                float dist2 = (float)Math.abs(gapWidth - p2.column);
                int roofHeight1 = level.roofGrid.get(p1.column, p1.row);
                if (roofHeight1 > 0) {
                    dist1 = dist1 * (float)roofHeight1 * 100.0F;
                }

                int roofHeight2 = level.roofGrid.get(p2.column, p2.row);
                if (roofHeight2 > 0) {
                    dist2 = dist2 * (float)roofHeight2 * 100.0F;
                }

                if (dist1 < dist2) {
                    return -1;
                } else if (dist1 > dist2) {
                    return 1;
                } else if (p1.slope < p2.slope) {
                    return -1;
                } else if (p1.slope > p2.slope) {
                    return 1;
                } else if (p1.yPos < p2.yPos) {
                    return -1;
                } else if (p1.yPos > p2.yPos) {
                    return 1;
                } else if (p1.xPos < p2.xPos) {
                    return -1;
                } else {
                    return p1.xPos > p2.xPos ? 1 : 0;
                }
            }
        };
        // Orders left to right by xPos, then by slope and yPos; gap plays no part.
        this.linearOrder = new Comparator<Candidate>() {
            public int compare(Candidate p1, Candidate p2) {
                if (p1.xPos < p2.xPos) {
                    return -1;
                } else if (p1.xPos > p2.xPos) {
                    return 1;
                } else if (p1.slope < p2.slope) {
                    return -1;
                } else if (p1.slope > p2.slope) {
                    return 1;
                } else if (p1.yPos < p2.yPos) {
                    return -1;
                } else {
                    return p1.yPos > p2.yPos ? 1 : 0;
                }
            }
        };
        this.game = game;
        this.level = level;
    }

    public void planCandidates() {
        // Bucket arrays keep their keys and are only emptied, so later runs reuse them; the size
        // check below skips the empty ones.
        Iterator iterator = this.buckets.values().iterator();

        while(iterator.hasNext()) {
            Array<PathGenerator.PathPoint> bucket = (Array)iterator.next();
            bucket.clear();
        }

        iterator = this.candidates.iterator();

        while(iterator.hasNext()) {
            Candidate p = (Candidate)iterator.next();
            // Last run's candidates go back to the pool before the list is cleared, so obtain can
            // reuse them.
            this.candidatePool.free(p);
        }

        this.candidates.clear();

        // 49.090908F is the world size of one grid cell
        for(int i = 0; i < this.level.geoPoints.size; ++i) {
            PathGenerator.PathPoint p = (PathGenerator.PathPoint)this.level.geoPoints.get(i);
            // Truncating by the cell size gives the column, e.g. x 120 falls in column 2.
            int col = (int)(p.xPos / 49.090908F);
            if (!this.buckets.containsKey(col)) {
                this.buckets.put(col, new Array());
            }

            ((Array)this.buckets.get(col)).add(p);
        }

        // IntMap iteration does not follow column order, so candidates stay unordered until
        // getCandidates sorts them.
        IntMap.Entries entries = this.buckets.entries();

        outer:
        while(entries.hasNext) {
            int col = entries.next().key;
            Array<PathGenerator.PathPoint> bucket = (Array)this.buckets.get(col);
            if (bucket.size != 0) {
                float avgX = 0.0F;
                float avgY = 0.0F;
                float avgSlope = 0.0F;

                for(int p = 0; p < bucket.size; ++p) {
                    PathGenerator.PathPoint bp = (PathGenerator.PathPoint)bucket.get(p);
                    avgX += bp.xPos;
                    avgY += bp.yPos;
                    // The candidate's slope field receives the average of the points' time values.
                    avgSlope += bp.time;
                }

                avgX /= (float)bucket.size;
                avgY /= (float)bucket.size;
                avgSlope /= (float)bucket.size;
                // A group counts as one path when its average lies within 100 of the first point's
                // height: first y 200 with average 250 gives a ground candidate, while average 350
                // differs by 150 and goes to the elevated branch.
                if (!(Math.abs(avgY - ((PathGenerator.PathPoint)bucket.get(0)).yPos) > 100.0F)) {
                    Candidate c = (Candidate)this.candidatePool.obtain();
                    c.elevated = false;
                    c.xPos = avgX;
                    c.yPos = avgY;
                    c.slope = avgSlope;
                    c.column = (int)(avgX / 49.090908F);
                    c.row = (int)(c.yPos / 49.090908F);
                    this.candidates.add(c);
                } else {
                    // Skip columns that contain any solid cell
                    for(int row = 0; row < this.level.solidGrid.getHeight(); ++row) {
                        // avgX stays in the bucket's column because every point averaged lies in
                        // it.
                        if (this.level.solidGrid.get((int)(avgX / 49.090908F), row) == 1) {
                            continue outer;
                        }
                    }

                    Candidate c = (Candidate)this.candidatePool.obtain();
                    c.elevated = true;
                    c.xPos = avgX;
                    // Elevated candidates ignore the path height and sit 50 below mid-world; their
                    // row is derived from this height.
                    c.yPos = (float)this.game.worldHeight / 2.0F - 50.0F;
                    c.slope = avgSlope;
                    c.column = (int)(avgX / 49.090908F);
                    c.row = (int)(c.yPos / 49.090908F);
                    this.candidates.add(c);
                }
            }
        }

    }

    public void validate() {
    }

    /**
     * Sorts the shared candidates list in place and returns it, except for
     * PEAK_MIDDLE_ZERO_OBSTACLES, which returns a separate filtered list; any other value,
     * including null, returns candidates unsorted.
     */
    public Array<Candidate> getCandidates(ObstaclePlanner.ObstaclePattern pattern, int gap) {
        this.gap = gap;
        if (pattern == ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE) {
            this.candidates.sort(this.peakMiddleOrder);
        } else if (pattern == ObstaclePlanner.ObstaclePattern.LINEAR_FROM_START) {
            this.candidates.sort(this.linearOrder);
        } else if (pattern == ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ROCKET) {
            this.candidates.sort(this.rocketOrder);
        } else if (pattern == ObstaclePlanner.ObstaclePattern.PEAK_MIDDLE_ZERO_OBSTACLES) {
            // Copying leaves candidates and their order untouched; cells with a roof height above
            // 0 are removed before the peak-middle sort.
            this.filteredCandidates.clear();
            this.filteredCandidates.addAll(this.candidates);
            Iterator iterator = this.filteredCandidates.iterator();

            while(iterator.hasNext()) {
                Candidate c = (Candidate)iterator.next();
                if (this.level.roofGrid.get(c.column, c.row) > 0) {
                    iterator.remove();
                }
            }

            this.filteredCandidates.sort(this.peakMiddleOrder);
            return this.filteredCandidates;
        }

        return this.candidates;
    }

    /**
     * An inner class, so the pool's newObject creates instances bound to this planner.
     */
    public class Candidate {
        public float xPos;
        public float yPos;
        public float slope;
        public int column;
        public int row;
        public boolean elevated;
    }

    public static enum ObstaclePattern {
        PEAK_MIDDLE,
        LINEAR_FROM_START,
        PEAK_MIDDLE_ROCKET,
        PEAK_MIDDLE_ZERO_OBSTACLES;
    }
}

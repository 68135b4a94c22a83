/*
 * Holds one candidate match: an id, its counts array as passed, and two ResultPoints marking where
 * it starts and ends on one row. Equality and hash use the id alone, so candidates with equal ids
 * collapse in sets and maps.
 */
package app.stats;

import com.google.zxing.ResultPoint;

public final class Hypothesis {
    public final ResultPoint[] levels;
    public final int id;
    public final int[] counts;

    public Hypothesis(int id, int[] counts, int start, int end, int row) {
        this.id = id;
        this.counts = counts;
        this.levels = new ResultPoint[]{new ResultPoint(start, row), new ResultPoint(end, row)};
    }

    public ResultPoint[] getLevels() {
        return this.levels;
    }

    public int[] getCounts() {
        return this.counts;
    }

    public int getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Hypothesis)) {
            return false;
        } else {
            return this.id == ((Hypothesis)other).id;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}

/*
 * Gives one-dimensional ZXing readers shared scratch arrays for run counts and their errors, plus
 * static helpers that match counts to patterns, check their proportions and move by one the count
 * whose error is largest or smallest.
 */
package app.stats;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class DecodeState extends OneDReader {
    public final int[] counts = new int[4];
    public final int[] tallies = new int[8];
    public final float[] weights = new float[4];
    public final float[] scores = new float[4];
    /**
     * Fields initialise in declaration order, so tallies must come first; each half array holds 4.
     */
    public final int[] leftCounts = new int[tallies.length / 2];
    public final int[] rightCounts = new int[tallies.length / 2];

    /**
     * The getters return the arrays themselves, so callers fill and read them in place.
     */
    public final int[] getTallies() {
        return tallies;
    }

    public final int[] getCounts() {
        return counts;
    }

    public final int[] getRightCounts() {
        return rightCounts;
    }

    public final float[] getScores() {
        return scores;
    }

    public final int[] getLeftCounts() {
        return leftCounts;
    }

    public final float[] getWeights() {
        return weights;
    }

    /**
     * The first pattern under 0.2, with 0.45 passed as the per-element limit, wins, so earlier
     * patterns take precedence; no match throws.
     */
    public static int findBestMatch(int[] counters, int[][] patterns) throws NotFoundException {
        for(int index = 0; index < patterns.length; ++index) {
            if (patternMatchVariance(counters, patterns[index], 0.45F) < 0.2F) {
                return index;
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }

    public static int sum(int[] values) {
        int total = 0;

        for(int i = 0; i < values.length; ++i) {
            total += values[i];
        }

        return total;
    }

    // The first two elements must take a set share of the total, and no element may be ten times the smallest.
    public static boolean isValidRatio(int[] values) {
        boolean valid = false;
        int firstPair = values[0] + values[1];
        // Reads exactly the first four values: {10, 9, 2, 2} gives 19 / 23, about 0.83, and 10 is
        // under ten times 2, so it is valid.
        float ratio = (float) firstPair / (values[2] + firstPair + values[3]);

        if (ratio >= 0.7916667F && ratio <= 0.89285713F) {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;

            for(int value : values) {
                if (value > max)
                    max = value;
                if (value < min)
                    min = value;
            }

            if (max < min * 10) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Ties keep the earliest index; errors must be at least as long as values.
     */
    public static void decrementMin(int[] values, float[] errors) {
        int minIndex = 0;
        float minError = errors[0];

        for(int i = 1; i < values.length; ++i) {
            float error = errors[i];
            if (error < minError) {
                minIndex = i;
                minError = error;
            }
        }

        --values[minIndex];
    }

    public static void incrementMax(int[] values, float[] errors) {
        int maxIndex = 0;
        float maxError = errors[0];

        for(int i = 1; i < values.length; ++i) {
            float error = errors[i];
            if (error > maxError) {
                maxIndex = i;
                maxError = error;
            }
        }

        ++values[maxIndex];
    }
}

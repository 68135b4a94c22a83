/*
 * Pins down small helpers of the stats package with hand-worked numbers. It covers binomial
 * coefficients, counts of integer sequences ordered before a given one, how a four-value pattern
 * is matched or rejected, the ratio check, adjustments that move one unit between entries, and
 * Hypothesis equality.
 */
package app.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.NotFoundException;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StatsTest {

    @Test
    public void combinatoricsCountsTheSequencesBefore() {
        assertEquals(10, Combinatorics.binomial(5, 2));
        assertEquals(120, Combinatorics.binomial(10, 3));
        // Sum 5: (1,1,3), (1,2,2), (1,3,1), (2,1,2), (2,2,1) come before (3,1,1).
        assertEquals(5, Combinatorics.countSequences(new int[] {3, 1, 1}, 9, false));
        // No element over 2 leaves (1,2,2), (2,1,2), (2,2,1).
        assertEquals(3, Combinatorics.countSequences(new int[] {3, 1, 1}, 2, false));
        // Sum 6 before (3,2,1): 8 sequences, of which (2,2,2) alone has no narrow element.
        assertEquals(8, Combinatorics.countSequences(new int[] {3, 2, 1}, 9, false));
        // The true flag drops the one sequence with no narrow element, taking 8 down to 7.
        assertEquals(7, Combinatorics.countSequences(new int[] {3, 2, 1}, 9, true));
    }

    @Test
    public void decodeStateMatchesPatternsAndRatios() throws Exception {
        int[][] patterns = {{1, 1, 1, 1}, {1, 2, 3, 4}};
        // 3, 6, 9, 12 is three times the second pattern, so index 1 wins; four equal counts match
        // the all-ones pattern instead.
        assertEquals(1, DecodeState.findBestMatch(new int[] {3, 6, 9, 12}, patterns));
        assertEquals(0, DecodeState.findBestMatch(new int[] {5, 5, 5, 5}, patterns));
        // Counts proportional to neither pattern have no match and throw instead of returning an
        // index.
        assertThrows(NotFoundException.class, () -> DecodeState.findBestMatch(new int[] {9, 1, 9, 1}, patterns));

        assertTrue(DecodeState.isValidRatio(new int[] {10, 10, 2, 2}));
        assertFalse(DecodeState.isValidRatio(new int[] {10, 10, 0, 0}));
        assertFalse(DecodeState.isValidRatio(new int[] {20, 20, 9, 1}));
        assertFalse(DecodeState.isValidRatio(new int[] {0, 0, 0, 0}));

        int[] values = {5, 5, 5};
        DecodeState.decrementMin(values, new float[] {0.3f, 0.1f, 0.1f});
        DecodeState.incrementMax(values, new float[] {0.3f, 0.1f, 0.3f});
        // decrementMin took one from index 1, the first of the smallest 0.1 values, giving 5, 4,
        // 5; incrementMax added one at index 0, the first of the largest 0.3 values, giving 6, 4,
        // 5, so the total stays 15.
        assertArrayEquals(new int[] {6, 4, 5}, values);
        assertEquals(15, DecodeState.sum(values));
    }

    @Test
    public void hypothesesAreEqualById() {
        Hypothesis first = new Hypothesis(3, new int[] {1, 2}, 0, 10, 4);
        Set<Hypothesis> set = new HashSet<>();
        set.add(first);
        set.add(new Hypothesis(3, new int[] {7}, 5, 9, 1));
        // Equality goes by the first argument alone: a second Hypothesis with id 3 but every other
        // field different still collapses into the set.
        assertEquals(1, set.size());
        assertNotEquals(first, new Hypothesis(4, new int[] {1, 2}, 0, 10, 4));
    }
}
